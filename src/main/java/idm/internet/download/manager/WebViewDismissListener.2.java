package idm.internet.download.manager;

import acr.browser.lightning.view.DismissListener;
import acr.browser.lightning.view.PinchWebview;

import android.content.DialogInterface;
import android.view.View;

import java.util.concurrent.ExecutorService;

/**
 * Tears down the web view and stops the executor when the dialog closes.
 */
public class WebViewDismissListener extends DismissListener
{

  public final PinchWebview webView;
  public final ExecutorService executor;

  public WebViewDismissListener(PinchWebview webView, ExecutorService executor)
  {
    this.webView = webView;
    this.executor = executor;
  }

  @Override
  public void onDialogDismiss(DialogInterface dialog)
  {
    // Separate try blocks, so a failure while tearing down the web view still lets the executor
    // shut down.
    try
    {
      webView.stopLoading();
      webView.onPause();
      webView.clearHistory();
      webView.setVisibility(View.GONE);
      webView.removeAllViews();
      webView.destroyDrawingCache();
      webView.destroy();
      webView.destroy2();
    }
    catch (Throwable er)
    {
    }
    try
    {
      // shutdown lets already submitted tasks finish but accepts no new ones.
      executor.shutdown();
    }
    catch (Throwable er)
    {
    }


  }
}
