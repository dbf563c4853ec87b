package app.core;

import android.view.WindowInsets;

public abstract class WindowInsetsFactory {
    /**
     * Each call returns a new, empty builder.
     */
    public static WindowInsets.Builder newBuilder() {
        return new WindowInsets.Builder();
    }
}
