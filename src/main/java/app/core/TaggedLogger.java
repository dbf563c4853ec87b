/*
 * Formats log messages with a tag prefix and sends them to logcat and to registered listeners. One
 * static level, shared by every instance and starting at error, decides which levels are loggable;
 * listeners belong to each instance. log() does nothing for an empty message and formats only when
 * the level passes or listeners exist. It then writes to logcat when loggable and notifies
 * listeners when any are present.
 */
package app.core;

import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaggedLogger {
    public final String tag;
    public final List listeners;
    public static Level2 globalLevel;

    public TaggedLogger(String tag) {
        this.tag = tag;
        this.listeners = new CopyOnWriteArrayList();
    }

    /**
     * True when output would go anywhere: the level passes the global threshold or at least one
     * listener is registered.
     */
    public final boolean shouldLog(Level2 level) {
        return this.isLoggable(level) || this.hasListeners();
    }

    public final boolean hasListeners() {
        return !this.listeners.isEmpty();
    }

    public final boolean isLoggable(Level2 level) {
        Level2 globalLevel = TaggedLogger.globalLevel;
        // Higher values are more severe. With the global level at warning (3), warning and error
        // pass while debug (1) does not. A null global level blocks every level.
        return null != globalLevel && globalLevel.getValue() <= level.getValue();
    }

    // Only errors reach logcat
    public final void logToLogcat(Level2 level, String message) {
        switch (level) {
            case error:
                Log.e(this.tag, message);
                break;
            default:
                break;
        }

    }

    /**
     * Changes the threshold for all instances, not just this one.
     */
    public void setLevel(Level2 level) {
        String.format("Changing logging level. From: %s, To: %s", globalLevel, level);
        globalLevel = level;
    }

    public Level2 getLevel() {
        return globalLevel;
    }

    public boolean isDebugEnabled() {
        return this.shouldLog(Level2.debug);
    }

    public void debug(String tag, String message, Object... args) {
        this.log(Level2.debug, tag, message, args);
    }

    public void warning(String tag, String message, Object... args) {
        this.log(Level2.warning, tag, message, args);
    }

    public boolean isErrorEnabled() {
        return this.shouldLog(Level2.error);
    }

    /**
     * Logs only the throwable's toString, without its stack trace.
     */
    public void error(String tag, Throwable e) {
        this.log(Level2.error, tag, e.toString());
    }

    public void error(String tag, String message, Object... args) {
        this.log(Level2.error, tag, message, args);
    }

    public static String format(String tag, String message, Object... args) {
        String formattedMessage = formatMessage(tag, message);
        // Arguments are applied to the text after the tag is added, so a % in the tag also counts
        // as a format specifier. E.g. tag "net", message "got %d" and argument 5 give "[net] got
        // 5". If formatting throws, the tagged text is returned unformatted.
        if (null != args && 0 != args.length) {
            try {
                formattedMessage = String.format(formattedMessage, args);
            } catch (Throwable e) {
            }
        }

        return formattedMessage;
    }

    public static String formatMessage(String tag, String message) {
        return String.format("[%s] %s", tag, message);
    }

    public final void log(Level2 level, String tag, String message, Object... args) {
        if (!TextUtils.isEmpty(message)) {
            boolean loggable = this.isLoggable(level);
            boolean hasListeners = this.hasListeners();
            if (loggable || hasListeners) {
                String formattedMessage = format(tag, message, args);
                if (loggable) {
                    this.logToLogcat(level, formattedMessage);
                }

                if (hasListeners) {
                    this.notifyListeners(level, formattedMessage);
                }

            }
        }
    }

    // The listener type is not available, so any registered listener ends in a NullPointerException
    public final void notifyListeners(Level2 level, String message) {
        Iterator iterator = this.listeners.iterator();
        if (iterator.hasNext()) {
            LogListenerCheck.check(iterator.next());
            throw null;
        }
    }

    static {
        globalLevel = Level2.error;
    }

    public static enum Level2 {
        debug(1),
        info(2),
        warning(3),
        error(4),
        none(5);

        public final int value;

        private Level2(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
