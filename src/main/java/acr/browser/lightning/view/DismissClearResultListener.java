/*
 * When the dialog is dismissed, passes null to setActivityResultListener on the view's activity,
 * but only if that activity is an ActivityResultHost; other activities are left untouched.
 */
package acr.browser.lightning.view;

import android.content.DialogInterface;

import app.core.ActivityResultHost;

class DismissClearResultListener extends DismissListener{
    public DismissClearResultListener(IDMDownloadListener downloadListener) {
        super();
        this.downloadListener = downloadListener;
    }

    final IDMDownloadListener downloadListener;

    @Override
    public void onDialogDismiss(DialogInterface dialog) {
        if(downloadListener.mLightningView.getAppActivity() instanceof ActivityResultHost)
            ((ActivityResultHost) downloadListener.mLightningView.getAppActivity())
                    .setActivityResultListener(null);
    }
}
