package app.logging;

import org.slf4j.Logger;

/**
 * <p>
 * DelegatingLogger is a proxy class that forwards all its calls to
 * a delegate, or to the NopLogger while no delegate is set.
 * </p>
 */
public class DelegatingLogger implements Logger {
    private final String name;
    /**
     * Volatile, so a delegate set on one thread is seen by logging calls on other threads without
     * locking.
     */
    private volatile Logger delegate;

    public DelegatingLogger(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean a() {
        return getDelegate().a();
    }

    @Override
    public void a(String msg) {
        getDelegate().a(msg);
    }

    @Override
    public void a(String format, Object arg) {
        getDelegate().a(format, arg);
    }

    @Override
    public void a(String format, Object arg1, Object arg2) {
        getDelegate().a(format, arg1, arg2);
    }

    @Override
    public void a(String format, Object... arguments) {
        getDelegate().a(format, arguments);
    }

    @Override
    public void a(String msg, Throwable t) {
        getDelegate().a(msg, t);
    }

    @Override
    public void b(String msg, Throwable t) {
        getDelegate().b(msg, t);
    }

    /**
     * Equality and hash use only the name, so two proxies with different delegates compare equal.
     * The name must not be null, or equals and hashCode throw NullPointerException.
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

    /**
     * Falls back to the shared NopLogger, so calls made before setDelegate are discarded.
     */
    Logger getDelegate() {
        return delegate != null ? delegate : NopLogger.INSTANCE;
    }

    /**
     * Passing null goes back to discarding output.
     */
    public void setDelegate(Logger delegate) {
        this.delegate = delegate;
    }
}
