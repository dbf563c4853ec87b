/*
 * Click listener that captures a data-usage dialog, a set of active downloads and three text views
 * at construction, then on each click hands all of them, with the clicked view last, to the static
 * DataUsageDialog.onDataUsageClick. It keeps no state beyond these final references.
 */
package app.core;

import acr.browser.lightning.dialog.DataUsageDialog;

import android.view.View;
import android.widget.TextView;

public final class DataUsageClickListener implements View.OnClickListener {
   public final DataUsageDialog dialog;
   public final ActiveDownloadSet activeDownloads;
   public final TextView text1;
   public final TextView text2;
   public final TextView text3;

   public DataUsageClickListener(
         final DataUsageDialog dialog, final ActiveDownloadSet activeDownloads, final TextView text1, final TextView text2,
         final TextView text3
   ) {
      this.dialog = dialog;
      this.activeDownloads = activeDownloads;
      this.text1 = text1;
      this.text2 = text2;
      this.text3 = text3;
   }

   @Override
   public final void onClick(final View v) {
      DataUsageDialog.onDataUsageClick(this.dialog, this.activeDownloads, this.text1, this.text2, this.text3, v);
   }
}
