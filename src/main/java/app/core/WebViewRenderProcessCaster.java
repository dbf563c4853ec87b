/*
 * Casts an object to WebViewRenderProcessClient; any other type throws ClassCastException, while
 * null passes through.
 */
package app.core;

import android.webkit.WebViewRenderProcessClient;

public abstract class WebViewRenderProcessCaster {
    public static WebViewRenderProcessClient cast(Object o) {
        return (WebViewRenderProcessClient) o;
    }
}
