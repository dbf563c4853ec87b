/*
 * Click listener that binds a link-list task, its adapter, a shared running flag, a button, a text
 * view, a list view and two checkboxes, and forwards each click to the static
 * Downloader.LinkListTask.handleClick together with the clicked view. The listener only stores
 * what it is given and does no work itself.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import carbon.widget.CheckBox;

import idm.internet.download.manager.Downloader;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DownloadClickListener implements View.OnClickListener {
   public final Downloader.LinkListTask linkListTask;
   public final Downloader.LinkListTask.LinkAdapter linkAdapter;
   /**
    * Stored by reference, not copied, so this flag is the same object the creator holds and any
    * change made through either reference is seen by both.
    */
   public final AtomicBoolean running;
   public final Button button;
   public final TextView textView;
   public final ListView listView;
   public final CheckBox checkBox1;
   public final CheckBox checkBox2;

   public DownloadClickListener(
         final Downloader.LinkListTask linkListTask, final Downloader.LinkListTask.LinkAdapter linkAdapter, final AtomicBoolean running,
         final Button button, final TextView textView, final ListView listView, final CheckBox checkBox1, final CheckBox checkBox2
   ) {
      this.linkListTask = linkListTask;
      this.linkAdapter = linkAdapter;
      this.running = running;
      this.button = button;
      this.textView = textView;
      this.listView = listView;
      this.checkBox1 = checkBox1;
      this.checkBox2 = checkBox2;
   }

   @Override
   public final void onClick(final View v) {
      // Arguments keep the constructor's order, with the clicked view appended last.
      Downloader.LinkListTask.handleClick(
            linkListTask, linkAdapter, running, button, textView, listView, checkBox1, checkBox2, v
      );
   }
}
