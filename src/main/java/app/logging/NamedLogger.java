package app.logging;

import java.io.Serializable;

import org.slf4j.Logger;

/**
 * A NamedLogger is a {@link Logger} implementation which
 * holds the name of the logger.
 *
 */
abstract class NamedLogger implements Logger, Serializable {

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
