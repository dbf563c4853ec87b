/*
 * Turns a UMP FormError into a ConsentManagerError chosen by its error code, with the message and
 * code in the text.
 */
package com.appodeal.consent.ump;

import com.appodeal.consent.ConsentManagerError;
import com.google.android.ump.FormError;

import app.core.Preconditions2;

import org.jetbrains.annotations.NotNull;

public final class FormErrorMapper {
    @NotNull
    public static final ConsentManagerError toConsentManagerError(@NotNull FormError formError) {
        Preconditions2.checkNotNullParameter(formError, "<this>");
        int errorCode = formError.getErrorCode();
        // Code 2 gives a RequestError and code 4 a TimeoutError. Any other code, such as 1 or 3,
        // falls to InternalError at the next branch.
        if (errorCode == 2) {
            return new ConsentManagerError.RequestError("[UMP] FormError: " + formError.getMessage() + ". Code: " + formError.getErrorCode(), null, 2, null);
        }
        if (errorCode != 4) {
            return new ConsentManagerError.InternalError("[UMP] FormError: " + formError.getMessage() + ". Code: " + formError.getErrorCode(), null, 2, null);
        }
        return new ConsentManagerError.TimeoutError("[UMP] FormError: " + formError.getMessage() + ". Code: " + formError.getErrorCode());
    }
}
