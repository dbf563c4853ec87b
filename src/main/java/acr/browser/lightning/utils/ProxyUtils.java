package acr.browser.lightning.utils;

import android.app.Activity;
import android.text.TextUtils;

import androidx.webkit.ProxyConfig;
import androidx.webkit.ProxyController;
import androidx.webkit.WebViewFeature;

import app.core.AppSettings;
import app.core.AppUtils;
import app.core.ProxyInfo;

/**
 * Routes the browser's web views through the proxy of the app's settings, when the proxy is on and
 * meant for the browser too, and back to a direct connection when it is not. The setting is
 * process-wide, so it is applied again only when it changed.
 */
public class ProxyUtils {

    private static String sApplied = "";

    /**
     * Applies the proxy setting before a page loads; force applies it even when it seems
     * unchanged. Does nothing where the WebView cannot override its proxy.
     */
    public void updateProxySettings(Activity activity, boolean force) {
        if (activity == null || !WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
            return;
        }
        AppSettings settings = AppUtils.getPreferences(activity);
        ProxyInfo proxy = settings.isProxyForBrowser() ? settings.getProxy() : null;
        String rule = (proxy == null || TextUtils.isEmpty(proxy.getHost())) ? ""
                : proxy.getPort() > 0 ? proxy.getHost() + ":" + proxy.getPort() : proxy.getHost();
        synchronized (ProxyUtils.class) {
            if (!force && rule.equals(sApplied)) {
                return;
            }
            sApplied = rule;
        }
        if (rule.isEmpty()) {
            ProxyController.getInstance().clearProxyOverride(Runnable::run, () -> { });
        } else {
            ProxyConfig config = new ProxyConfig.Builder().addProxyRule(rule).build();
            ProxyController.getInstance().setProxyOverride(config, Runnable::run, () -> { });
        }
    }
}
