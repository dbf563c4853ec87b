package com.moloco.sdk.internal.error.api;

/**
 * Interface for error observation and reporting.
 */
public interface ApiErrorListener {

    /**
     * Captures and reports a throwable exception, e.g. NullPointerException.
     */
    public abstract void reportThrowable(Throwable t);

    /**
     * Reports an error with module name, error message and error context.
     * @param module - Module name.
     * @param message - Error message description.
     * @param context - The error context containing additional information.
     */
    public abstract void reportError(String module, String message, com.moloco.sdk.internal.error.ErrorContext context);
}
