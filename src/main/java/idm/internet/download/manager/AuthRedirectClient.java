/*
 * Watches a WebView's navigations for the moment it reaches a configured redirect URL, then stops
 * that load and hands the URL to a TokenExchangeTask. Both shouldOverrideUrlLoading overloads
 * funnel into shouldOverrideUrl, so string-based and request-based callbacks behave the same. The
 * remaining fields are held so the task can read them back for the token request and its result.
 */
package idm.internet.download.manager;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.core.MaterialDialog;
import app.core.AppUtils;

import java.util.concurrent.atomic.AtomicReference;

public class AuthRedirectClient extends WebViewClient
{
  public final String redirectUrl;
  public final WebView webView;
  public final MaterialDialog dialog;
  public final Activity activity;
  public final String clientId;
  public final StringBuilder state;
  public final boolean flag;
  public final AtomicReference result;

  public AuthRedirectClient(String redirectUrl, WebView webView, MaterialDialog dialog, Activity activity, String clientId, StringBuilder state, boolean flag, AtomicReference result)
  {
    this.redirectUrl = redirectUrl;
    this.webView = webView;
    this.dialog = dialog;
    this.activity = activity;
    this.clientId = clientId;
    this.state = state;
    this.flag = flag;
    this.result = result;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    return shouldOverrideUrl(view, url);
  }

  public final boolean shouldOverrideUrl(WebView view, String url)
  {
    // Both sides go through AppUtils.normalizeUrl before comparing, so the match is on normalized
    // forms, not the raw text.
    if (AppUtils.normalizeUrl(url).equals(AppUtils.normalizeUrl(redirectUrl)))
    {
      // TokenExchangeTask enables the WebView again in onError2 if the exchange fails.
      webView.setEnabled(false);
      new TokenExchangeTask(this, dialog, url).execute();
      // Returning true cancels the WebView's own load of the redirect; any other URL returns false
      // and loads normally.
      return true;
    }
    return false;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
  {
    return shouldOverrideUrl(view, request.getUrl().toString());
  }
}
