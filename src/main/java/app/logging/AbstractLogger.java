package app.logging;


/**
 * Base logger whose string form shows the class name and the logger name.
 */
public abstract class AbstractLogger extends NamedLogger implements AppLogger {

    public AbstractLogger () {
        super ();
    }

    /**
     * Gives e.g. "app.logging.NopLogger(NOP)"; the name comes from getName(), so an override of it
     * shows here.
     */
    @Override
    public String toString () {
        StringBuilder buf = new StringBuilder ();
        buf.append (this.getClass ().getName ());
        buf.append ("(");
        buf.append (getName ());
        buf.append (")");
        return buf.toString ();
    }
}
