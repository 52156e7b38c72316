package app.logging;

/**
 * Hands out loggers by name; {@link #getLogger(Class)} gives the app's shared DelegatingLogger for a class.
 */
public interface AppLoggerFactory {

    ContextLoggerFactory CONTEXT = new ContextLoggerFactory();

    AppLogger getLogger(String name);

    static AppLogger getLogger(Class<?> clazz) {
        return CONTEXT.getLogger(clazz.getName());
    }
}
