/*
 * Mutable log record that implements LogEntry by holding tag, message, throwable, arguments, name,
 * timestamp, marker and logger in public fields, each filled by a plain setter. The logger is the
 * only field with a getter.
 */
package app.core;

public class LogEvent implements LogEntry {

    public String tag;
    public String message;
    public Throwable throwable;
    public Object[] args;
    public String name;
    public long timestamp;
    public LogMarker marker;
    public DelegatingLogger logger;

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The given context is discarded; no field stores it, so it cannot be read back from the
     * event.
     */
    public void setContext(LogContext context) {
    }

    public void setLogger(DelegatingLogger logger) {
        this.logger = logger;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }

    public DelegatingLogger getLogger() {
        return this.logger;
    }

    public void setMarker(LogMarker marker) {
        this.marker = marker;
    }
}
