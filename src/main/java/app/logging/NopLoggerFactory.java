package app.logging;


/**
 * NopLoggerFactory is a trivial implementation of {@link AppLoggerFactory}
 * which always returns the unique instance of NopLogger.
 *
 */
public class NopLoggerFactory implements AppLoggerFactory {
    /**
     * The name is ignored; every call returns the one shared INSTANCE.
     */
    @Override
    public AppLogger getLogger (String name) {
        return NopLogger.INSTANCE;
    }
}
