/*
 * Carries a download dialog's two buttons, its views, text field and panel, the download's info,
 * the dialog itself and the owning activity, all fixed at construction. When the dialog is shown
 * it hands every one of them, in constructor order, to MainActivity.onDownloadDialogShow, adding
 * the shown DialogInterface as the last argument. It keeps no other state and does no work besides
 * this forwarding.
 */
package app.core;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

import idm.internet.download.manager.MainActivity;

public final class DownloadDialogShowListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final MaterialDialog materialDialog;

    public final AppCompatButton secondButton ;
        public final AppCompatButton button;
        public final View view;
        public final MaterialEditText editText;
        public final DownloadInfo info;
        public final View panel ;
        public final TextView textView ;public DownloadDialogShowListener(MainActivity activity, AppCompatButton button, DownloadInfo info, TextView textView, AppCompatButton secondButton, View view, MaterialEditText editText, View panel, MaterialDialog materialDialog) {
        this.activity = activity;
        this.button = button;
        this.info = info;
        this.textView = textView;
        this.secondButton = secondButton;
        this.view = view;
        this.editText = editText;
        this.panel = panel;
        this.materialDialog = materialDialog;
    }

    @Override
    final public void onShow(DialogInterface dialog) {
        MainActivity.onDownloadDialogShow(activity,  button, info, textView, secondButton, view, editText, panel, materialDialog, dialog);
    }
}
