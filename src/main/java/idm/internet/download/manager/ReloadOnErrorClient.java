/*
 * Reloads a LightningView and dismisses a dialog when a page load in the watched WebView ends,
 * whether it finishes or fails. Errors count only when their URL is the page currently shown or
 * retryUrl, so failures of other requests do not trigger it.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.LightningView;

import android.content.DialogInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ReloadOnErrorClient extends WebViewClient
{
  public final LightningView view;
  public final DialogInterface dialog;
  public final String retryUrl;

  public ReloadOnErrorClient(LightningView view, DialogInterface dialog, String retryUrl)
{
  this.view = view;
  this.dialog = dialog;
  this.retryUrl = retryUrl;
}

  @Override
  public void onPageFinished(WebView view, String url)
  {
    super.onPageFinished(view, url);
    reloadAndDismiss();
  }

  @Override
  public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
  {
    try
    {
      String url = request.getUrl().toString();
      // Errors for other URLs fall through to the default handling without a reload.
      if (url.equals(view.getUrl()) || url.equals(retryUrl))
      {
        reloadAndDismiss();
      }
    }
    catch (Throwable er)
    {
      // do nothing
    }
    super.onReceivedError(view, request, error);
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
    try
    {
      // A null failingUrl throws here and the exception is swallowed, so nothing is reloaded.
      if (failingUrl.equals(view.getUrl()) || failingUrl.equals(retryUrl))
      {
        reloadAndDismiss();
      }
    }
    catch (Throwable er)
    {
      // do nothing
    }
    super.onReceivedError(view, errorCode, description, failingUrl);
  }

  public final void reloadAndDismiss()
  {
    // The stored LightningView is reloaded, not the WebView passed to the callbacks. No flag
    // records an earlier call, so each call from either callback reloads and dismisses again.
    this.view.reload();
    DialogInterface dialog = this.dialog;
    dialog.dismiss();
  }
}
