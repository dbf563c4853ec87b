/*
 * Switches a download's save path between an editable form and a locked, hidden-aware form when a
 * compound button changes. Each toggle stores the checked state as info's hidden flag, clears the
 * shared text-changed flag, resets pathBuilder to defaultPathBuilder, and rebuilds the shown path
 * with AppUtils.buildFileName from the default path, the folder spinner's tag, the category and
 * the hidden flag. The path field and its browse and clear icons can be used only while the button
 * is unchecked.
 */
package idm.internet.download.manager;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import core.AppUtils;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

public class PathCheckListener implements CompoundButton.OnCheckedChangeListener {

  private final Downloader downloader;
  private final DownloadInfo info;
  private final StringBuilder pathBuilder;
  private final StringBuilder defaultPathBuilder;
  private final MaterialBetterSpinner folderSpinner;
  private final MaterialEditText pathField;
  private final ImageView browseIcon;
  private final ImageView clearIcon;


  public PathCheckListener(Downloader downloader, DownloadInfo info, StringBuilder pathBuilder,
    StringBuilder defaultPathBuilder, MaterialBetterSpinner folderSpinner,
    MaterialEditText pathField, ImageView browseIcon, ImageView clearIcon) {
    this.downloader = downloader;
    this.info = info;
    this.pathBuilder = pathBuilder;
    this.defaultPathBuilder = defaultPathBuilder;
    this.folderSpinner = folderSpinner;
    this.pathField = pathField;
    this.browseIcon = browseIcon;
    this.clearIcon = clearIcon;
  }


  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Must come first because buildFileName below reads info.isHidden().
    info.setHidden(isChecked);
    Downloader.getTextChangedFlag(downloader).set(false);
    // Any path held in pathBuilder is dropped, so both toggle directions start again from the
    // default directory.
    pathBuilder.setLength(0);
    pathBuilder.append(this.defaultPathBuilder);
    String text = AppUtils.buildFileName(downloader.getApplicationContext(),
      this.defaultPathBuilder.toString(), AppUtils.resolvePath(folderSpinner.getTag(), info.getCategory()),
      info.isHidden());
    // Checked locks the field and hides both icons, so the generated path cannot be edited or
    // browsed.
    if (isChecked) {
      pathField.setEnabled(false);
      browseIcon.setVisibility(View.GONE);
      clearIcon.setVisibility(View.GONE);
    } else {
      pathField.setEnabled(true);
      browseIcon.setVisibility(View.VISIBLE);
      clearIcon.setVisibility(View.VISIBLE);
    }
    // The text is written only after the enabled state and icons are settled.
    pathField.setTextProgrammatically(text);
  }


}
