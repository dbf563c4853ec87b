/*
 * Reacts to taps in a popup of history entries tied to a URL field, with deletions handed to the
 * JsonHelper executor.
 */
package idm.internet.download.manager;

import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.DownloadManager;
import app.core.IconListPopup;
import app.core.JsonHelper;

/**
 * Picking a history entry fills the URL field; tapping its icon deletes it from the history store and
 * drops it from the list.
 */
public class DialogItemListener implements IconListPopup.PopupListener {

  private final Downloader downloader;
  private final MaterialEditText urlField;

  public DialogItemListener(Downloader downloader, MaterialEditText urlField) {
    this.downloader = downloader;
    this.urlField = urlField;
  }


  @Override
  public void onItemClick(IconListPopup popup, int index, CharSequence item) {
    // The shared text-changed flag is raised here because the field below is filled with
    // setTextProgrammatically rather than typed in.
    Downloader.getTextChangedFlag(downloader).set(true);
    urlField.setEnabled(true);
    urlField.setTextProgrammatically(item);
    // A dismiss failure is printed and swallowed, so the chosen text stays in the field either
    // way.
    try {
      popup.dismiss();
    } catch (Throwable th) {
      th.printStackTrace();
    }
  }


  @Override
  public void onDismiss(IconListPopup popup) {

  }


  @Override
  public void onIconClick(IconListPopup popup, int index, CharSequence item) {
    // The row leaves the popup at once, while the database delete runs later on the executor, so
    // the list does not wait on storage.
    JsonHelper.getExecutor().execute(() -> removeFromHistory(item));
    popup.removeItem(index);
  }


  /**
   * Static, so the lambda above needs no instance; the entry is turned into a String before it is
   * passed to removeHistory.
   */
  public static void removeFromHistory(CharSequence item) {
    DownloadManager.getInstance().getDatabase().removeHistory(item.toString());
  }


}
