/*
 * Returns a new Android WebView TracingConfig.Builder on each call.
 */
package app.core;

import android.webkit.TracingConfig;

public abstract class TracingConfigs {

    public static TracingConfig.Builder builder() {
        return new TracingConfig.Builder();
    }
}
