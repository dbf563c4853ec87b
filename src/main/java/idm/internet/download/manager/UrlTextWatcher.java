/*
 * Watches an editable field. After each change it refreshes the file-name hint through
 * DownloadUtils, then raises Downloader's shared text-changed flag when the change counts as a
 * user edit. This watcher only ever sets the flag to true and never clears it.
 */
package idm.internet.download.manager;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import core.AppUtils;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

public class UrlTextWatcher implements TextWatcher {

  private final Downloader downloader;
  private final TextView hintView;
  private final MaterialEditText textField;
  private final DownloadInfo info;


  public UrlTextWatcher(Downloader downloader, TextView hintView, MaterialEditText textField, DownloadInfo info) {
    this.downloader = downloader;
    this.hintView = hintView;
    this.textField = textField;
    this.info = info;
  }


  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }


  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }


  @Override
  public void afterTextChanged(Editable s) {
    // The hint is refreshed for every change, programmatic ones included, before the flag check.
    DownloadUtils.updateFileNameView(downloader, hintView, s);
    // The flag is left alone when textField.isSettingText() is true or the text still matches info.getDirectory().
    if (!textField.isSettingText() && !AppUtils.isSameName(s, info.getDirectory())) {
      Downloader.getTextChangedFlag(downloader).set(true);
    }
  }


}
