/*
 * Static entry points that forward error, info and debug calls to one shared TaggedLogger created
 * with the tag "CommonLog", passing message, format and arguments through unchanged.
 */
package app.core;

public abstract class CommonLogger {
    public static final TaggedLogger logger = new TaggedLogger("CommonLog");

    public static void error(String msg, Throwable throwable) {
        logger.error(msg, throwable);
    }

    public static void info(String msg, String fmt, Object... args) {
        logger.info(msg, fmt, args);
    }

    public static void debug(String msg, String fmt, Object... args) {
        logger.debug(msg, fmt, args);
    }
}
