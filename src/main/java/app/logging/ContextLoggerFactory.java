/*
 * Creates one DelegatingLogger per name on first request, caches it in a concurrent map and hands
 * back that same instance afterwards; getLoggers copies the current instances and clear empties
 * the cache.
 */
package app.logging;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;


/**
 * Implementation of {@link AppLoggerFactory} that hands out one
 * DelegatingLogger per logger name.
 *
 */
public class ContextLoggerFactory implements AppLoggerFactory {

    final ConcurrentMap<String, DelegatingLogger> loggers = new ConcurrentHashMap<String, DelegatingLogger>();

    @Override
    public AppLogger getLogger(String name) {
        DelegatingLogger logger = loggers.get(name);
        if (logger == null) {
            logger = new DelegatingLogger(name);
            // If another thread stored a logger for this name first, its instance is kept, so each
            // name maps to exactly one logger.
            DelegatingLogger tmp = loggers.putIfAbsent(name, logger);
            if (tmp != null) {
                logger = tmp;
            }
        }
        return logger;
    }

    public List<DelegatingLogger> getLoggers() {
        return new ArrayList<DelegatingLogger>(loggers.values());
    }

    public void clear() {
        loggers.clear();
    }
}
