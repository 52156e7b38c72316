package app.logging;

/**
 * The logging calls the app makes: debug output and errors.
 */
public interface AppLogger {

    boolean isDebugEnabled();

    void debug(String msg);

    void debug(String format, Object arg);

    void debug(String format, Object arg1, Object arg2);

    void debug(String format, Object... arguments);

    void debug(String msg, Throwable t);

    void error(String msg, Throwable t);
}
