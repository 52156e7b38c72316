/*
 * Forwards every logging call to a delegate that can be swapped at any time; until one is set, or
 * after null is set, calls reach the shared no-op logger, so nothing is written and isDebugEnabled
 * returns false.
 */
package app.logging;


/**
 * <p>
 * DelegatingLogger is a proxy class that forwards all its calls to
 * a delegate, or to the NopLogger while no delegate is set.
 * </p>
 */
public class DelegatingLogger implements AppLogger {
    private final String name;
    /**
     * Volatile so that a delegate set on one thread is seen by threads already logging through
     * this proxy.
     */
    private volatile AppLogger delegate;

    public DelegatingLogger(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean isDebugEnabled() {
        return getDelegate().isDebugEnabled();
    }

    @Override
    public void debug(String msg) {
        getDelegate().debug(msg);
    }

    @Override
    public void debug(String format, Object arg) {
        getDelegate().debug(format, arg);
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        getDelegate().debug(format, arg1, arg2);
    }

    @Override
    public void debug(String format, Object... arguments) {
        getDelegate().debug(format, arguments);
    }

    @Override
    public void debug(String msg, Throwable t) {
        getDelegate().debug(msg, t);
    }

    @Override
    public void error(String msg, Throwable t) {
        getDelegate().error(msg, t);
    }

    /**
     * Equality and hash code use only the name, so two proxies with the same name are equal
     * whatever their delegates; a null name makes both throw.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DelegatingLogger that = (DelegatingLogger) o;

        return this.name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    AppLogger getDelegate() {
        return delegate != null ? delegate : NopLogger.INSTANCE;
    }

    public void setDelegate(AppLogger delegate) {
        this.delegate = delegate;
    }
}
