package app.logging;

import java.io.Serializable;


/**
 * A NamedLogger is a {@link AppLogger} implementation which
 * holds the name of the logger.
 *
 */
abstract class NamedLogger implements AppLogger, Serializable {

    /**
     * The name of this logger instance.
     *
     * @serial
     */
    protected String name;

    NamedLogger () {
        super ();
    }

    /**
     * Returns null until a subclass assigns name, since nothing in this class sets it.
     */
    public String getName () {
        return name;
    }
}
