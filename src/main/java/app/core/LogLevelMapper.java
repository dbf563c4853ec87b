/*
 * Maps java.util.logging levels to three ints: above INFO gives 5, INFO gives 4 and anything lower
 * gives 3. For example, WARNING gives 5 and FINE gives 3; priorityOf returns the same value.
 */
package app.core;

import java.util.logging.Level;
import java.util.logging.LogRecord;

public abstract class LogLevelMapper {

    public static final int severityOf(LogRecord logRecord) {
        return (logRecord.getLevel().intValue() > Level.INFO.intValue())
                ? 5
                : (logRecord.getLevel().intValue() == Level.INFO.intValue())
                    ? 4
                    : 3;
    }

    public static final int priorityOf(LogRecord logRecord) {
        return severityOf(logRecord);
    }
}
