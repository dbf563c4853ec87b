package com.appodeal.consent.logger;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConsentLogger {

    /**
     * Same as the two-argument form with no throwable.
     */
    public static void log(final String message) {
        log(message, null);
    }

    public static void log(@NotNull final String message, @Nullable final Throwable throwable) {
        // Long messages keep only their first 100 and last 20 characters
        final String trimmedMessage;
        // Over 200 characters, a 250-character message becomes 100 + 3 + 20 = 123 characters.
        if (message.length() > 200) {
            trimmedMessage = StringsKt.take(message, 100) + "..." + StringsKt.takeLast(message, 20);
        } else {
            trimmedMessage = message;
        }

        // The line is built but not written anywhere
        new StringBuilder().append(trimmedMessage).append(", thread ").append(Thread.currentThread());
    }

}
