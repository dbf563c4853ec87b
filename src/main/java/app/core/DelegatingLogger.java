/*
 * Forwards trace and debug calls to a logger that can be set at any time. While none is set, the
 * flag given at construction picks the target: the shared no-op logger, or a QueuedLogger created
 * on first use over the supplied event queue. Equality and hash codes depend only on the name. A
 * separate log path finds a public log(LogRecord) method on the current logger by reflection and
 * caches the result of that lookup.
 */
package app.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Queue;

public class DelegatingLogger implements NamedSettable {
    public final String name;
    /**
     * Volatile so that a logger set on one thread is seen by resolveLogger on others; null means
     * no logger is set yet.
     */
    public volatile NamedSettable logger;
    public final boolean useNopWhenAbsent;
    /**
     * Null until hasLogMethod first runs; after that it holds whether the lookup found the method.
     */
    public Boolean hasLogMethod;
    public Method logMethod;
    public QueuedLogger queuedLogger;
    public Queue eventQueue;

    public DelegatingLogger(String name, Queue eventQueue, boolean useNopWhenAbsent) {
        this.name = name;
        this.eventQueue = eventQueue;
        this.useNopWhenAbsent = useNopWhenAbsent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DelegatingLogger that = (DelegatingLogger) o;
        if (!this.name.equals(that.name)) {
            return false;
        }
        return true;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    /**
     * The first call reads the class of the current logger, so a logger must be set by then. Both
     * the answer and the method are cached from that class.
     */
    public boolean hasLogMethod() {
        Boolean bool = this.hasLogMethod;
        if (bool != null) {
            return bool;
        }
        try {
            this.logMethod = this.logger.getClass().getMethod("log", LogRecord.class);
            this.hasLogMethod = Boolean.TRUE;
            return Boolean.TRUE;
        } catch (NoSuchMethodException e) {
            this.hasLogMethod = Boolean.FALSE;
            return Boolean.FALSE;
        }
    }

    public boolean isNopLogger() {
        return this.logger instanceof NopLogger;
    }

    /**
     * Created on first use and reused by later calls, so every queued event goes through one
     * wrapper over the same queue.
     */
    public final NamedSettable getQueuedLogger() {
        if (this.queuedLogger == null) {
            this.queuedLogger = new QueuedLogger(this, this.eventQueue);
        }
        return this.queuedLogger;
    }

    public void setLogger(NamedSettable logger) {
        this.logger = logger;
    }

    public boolean isUnset() {
        return this.logger == null;
    }

    /**
     * Reflection failures are caught and ignored, so the record is dropped without any signal to
     * the caller.
     */
    public void log(LogRecord record) {
        if (hasLogMethod()) {
            try {
                this.logMethod.invoke(this.logger, new Object[]{record});
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            }
        }
    }

    /**
     * A set logger is used whenever one is present; the choice between the no-op logger and the
     * queue applies only while it is null.
     */
    public NamedSettable resolveLogger() {
        NamedSettable namedSettable = this.logger;
        if (namedSettable != null) {
            return namedSettable;
        }
        if (this.useNopWhenAbsent) {
            return NopLogger.INSTANCE;
        }
        return getQueuedLogger();
    }

    @Override
    public void trace(String message) {
        resolveLogger().trace(message);
    }

    @Override
    public void debug(String message) {
        resolveLogger().debug(message);
    }
}
