/*
 * Declares three ways to format a StackTraceElement as text; one of them takes a filtered flag.
 */
package app.core;

public interface StackTraceFormatter {
    String format(StackTraceElement stackTraceElement, boolean filtered);
    String formatElement(StackTraceElement stackTraceElement);
    String format(StackTraceElement stackTraceElement);
}
