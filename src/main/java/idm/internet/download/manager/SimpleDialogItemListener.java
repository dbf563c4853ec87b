/*
 * Handles taps in a history popup for a URL field. Choosing an entry fills the field with plain
 * setText and closes the popup. The icon removes the entry from the popup at once, while the
 * database delete runs on the JsonHelper executor. Unlike DialogItemListener, it never touches
 * Downloader's text-changed flag.
 */
package idm.internet.download.manager;

import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.DownloadManager;
import app.core.IconListPopup;
import app.core.JsonHelper;

public class SimpleDialogItemListener implements IconListPopup.PopupListener {

  private final LinkListTask linkListTask;
  private final MaterialEditText urlField;

  public SimpleDialogItemListener(LinkListTask linkListTask, MaterialEditText urlField) {
    this.linkListTask = linkListTask;
    this.urlField = urlField;
  }


  @Override
  public void onItemClick(IconListPopup owner, int index, CharSequence item) {
    urlField.setEnabled(true);
    urlField.setText(item);
    try {
      owner.dismiss();
    } catch (Throwable th) {
      th.printStackTrace();
    }
  }


  @Override
  public void onIconClick(IconListPopup owner, int index, CharSequence item) {
    JsonHelper.getExecutor().execute(() -> removeFromHistory(item));
    owner.removeItem(index);
  }


  private static void removeFromHistory(CharSequence item) {
    DownloadManager.getInstance().getDatabase().removeHistory(item.toString());
  }


  @Override
  public void onDismiss(IconListPopup owner) {
  }


}
