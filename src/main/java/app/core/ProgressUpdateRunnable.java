/*
 * Captures every argument of one DownloadConnectListener.update call so that the call can be
 * deferred and run wherever a Runnable is accepted. The constructor stores each value in a final
 * field. run passes those fields back to update in the same order and adds nothing of its own.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

import idm.internet.download.manager.DownloadConnectListener;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class ProgressUpdateRunnable implements Runnable {
   public final int position;
   public final DownloadInfo info;
   public final TextView statusView;
   public final DownloadException exception;
   public final DownloadConnectListener listener;
   public final DialogState dialogState;
   public final MaterialEditText nameField;
   public final MaterialEditText urlField;
   public final MaterialProgressBar progressBar;
   public final long delay;
   public final AppCompatButton positiveButton;
   public final AppCompatButton negativeButton;
   public final View container;
   public final View footer;
   public final List items;

   /**
    * The parameters come in the same order as update's arguments, so a new value needs a field, a
    * constructor parameter and a matching argument in run.
    */
   public ProgressUpdateRunnable(DownloadConnectListener listener, DialogState dialogState, MaterialEditText nameField, MaterialEditText urlField, MaterialProgressBar progressBar, int position, DownloadInfo info, TextView statusView, DownloadException exception, long delay, AppCompatButton positiveButton, AppCompatButton negativeButton, View container, View footer, List items) {
      this.listener = listener;
      this.dialogState = dialogState;
      this.nameField = nameField;
      this.urlField = urlField;
      this.progressBar = progressBar;
      this.position = position;
      this.info = info;
      this.statusView = statusView;
      this.exception = exception;
      this.delay = delay;
      this.positiveButton = positiveButton;
      this.negativeButton = negativeButton;
      this.container = container;
      this.footer = footer;
      this.items = items;
   }

   /**
    * Each call repeats update with the same captured references; nothing is cleared after a run.
    */
   @Override
   public final void run() {
      DownloadConnectListener.update(listener, dialogState, nameField, urlField, progressBar, position, info, statusView, exception, delay, positiveButton, negativeButton, container, footer, items);
   }
}
