package com.moloco.sdk.internal.error;

/**
 * Interface for reporting errors
 */
public interface ErrorReporter {
    /**
     * Reports an error with an optional context
     * @param message The error message
     * @param context The error context containing additional information
     */
    public abstract void reportError(String message, com.moloco.sdk.internal.error.ErrorContext context);

    /**
     * Default-argument helper for reportError; uses a default context when none is given.
     */
    public abstract class ErrorReporterDefaults {
        /**
         * A mask with bit value 2 set means the caller omitted context. Any passed context is then
         * replaced with a new ErrorContext. A non-null marker always throws.
         */
        public static void reportError(ErrorReporter reporter, String message, com.moloco.sdk.internal.error.ErrorContext context, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: reportError");
            }
            if ((mask & 2) != 0) {
                context = new com.moloco.sdk.internal.error.ErrorContext(null, 1, null);
            }
            reporter.reportError(message, context);
        }
    }
}
