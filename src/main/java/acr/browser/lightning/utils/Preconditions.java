package acr.browser.lightning.utils;

import androidx.annotation.Nullable;

/**
 * Argument checks that fail fast.
 */
public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Throws a RuntimeException when the object is null.
     */
    public static void checkNonNull(@Nullable Object object) {
        if (object == null) {
            throw new RuntimeException("Object must not be null");
        }
    }
}
