package app.logging;

/**
 * This {@link AppLogger} is a convenience implementation that
 * always returns "NOP" as its name and discards all log requests.
 *
 */
public class NopLogger extends AbstractLogger {

    /** The unique instance of NopLogger. */
    public static final NopLogger INSTANCE = new NopLogger ();

    /**
     * Protected, so code outside the package uses INSTANCE. The inherited name field is never set,
     * because getName() is overridden.
     */
    protected NopLogger () {
        super ();
    }

    /**
     * Always return "NOP" as the name of this logger instance.
     * @return always "NOP"
     */
    @Override
    public String getName () {
        return "NOP";
    }

    /**
     * Returns false every time. All of these methods are final, so a subclass cannot bring output
     * back.
     */
    @Override
    public final boolean isDebugEnabled () {
        return false;
    }

    @Override
    public final void debug (String msg) {
        // NOP
    }

    @Override
    public final void debug (String format, Object arg) {
        // NOP
    }

    @Override
    public final void debug (String format, Object arg1, Object arg2) {
        // NOP
    }

    @Override
    public final void debug (String format, Object... argArray) {
        // NOP
    }

    @Override
    public final void debug (String msg, Throwable t) {
        // NOP
    }

    @Override
    public final void error (String msg, Throwable t) {
        // NOP
    }
}
