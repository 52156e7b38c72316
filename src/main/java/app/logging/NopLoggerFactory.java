package app.logging;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

/**
 * NopLoggerFactory is a trivial implementation of {@link ILoggerFactory}
 * which always returns the unique instance of NopLogger.
 *
 */
public class NopLoggerFactory implements ILoggerFactory {
    /**
     * The name is ignored; every call returns the one shared INSTANCE.
     */
    @Override
    public Logger getLogger (String name) {
        return NopLogger.INSTANCE;
    }
}
