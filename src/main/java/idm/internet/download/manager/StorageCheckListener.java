/*
 * Moves a download between the default and the alternate storage directory from settings when a
 * compound button toggles. Both branches run the same steps with a different directory: clear the
 * shared text-changed flag, build the display path, overwrite both pathBuilder and
 * defaultPathBuilder with the bare directory, then put the display path in the field. Since both
 * builders end up equal, a later reset of pathBuilder from defaultPathBuilder gives back the
 * directory chosen here.
 */
package idm.internet.download.manager;

import android.widget.CompoundButton;

import core.AppUtils;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

public class StorageCheckListener implements CompoundButton.OnCheckedChangeListener {

  private final Downloader downloader;
  private final MaterialBetterSpinner folderSpinner;
  private final DownloadInfo info;
  private final StringBuilder pathBuilder;
  private final StringBuilder defaultPathBuilder;
  private final MaterialEditText pathField;

  public StorageCheckListener(Downloader downloader, MaterialBetterSpinner folderSpinner, DownloadInfo info, StringBuilder pathBuilder, StringBuilder defaultPathBuilder, MaterialEditText pathField) {
    this.downloader = downloader;
    this.folderSpinner = folderSpinner;
    this.info = info;
    this.pathBuilder = pathBuilder;
    this.defaultPathBuilder = defaultPathBuilder;
    this.pathField = pathField;
  }


  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Cleared on both branches before the field is rewritten.
    Downloader.getTextChangedFlag(downloader).set(false);
    // Checked uses getDefaultDir(true), unchecked uses getAltDir(true). The builders get the bare
    // directory, while the field shows it formatted with the folder and info.isHidden().
    if (isChecked) {
      // Settings are looked up again for each use, three times per branch, always with true.
      String path = AppUtils.buildFileName(downloader.getApplicationContext(), AppUtils.getSettings(downloader.getApplicationContext()).getDefaultDir(true),
        AppUtils.resolvePath(folderSpinner.getTag(), info.getCategory()), info.isHidden());
      pathBuilder.setLength(0);
      pathBuilder.append(AppUtils.getSettings(downloader.getApplicationContext()).getDefaultDir(true));
      defaultPathBuilder.setLength(0);
      defaultPathBuilder.append(AppUtils.getSettings(downloader.getApplicationContext()).getDefaultDir(true));
      // The field is updated last, once both builders already hold the new directory.
      pathField.setTextProgrammatically(path);
    } else {
      String path = AppUtils.buildFileName(downloader.getApplicationContext(), AppUtils.getSettings(downloader.getApplicationContext()).getAltDir(true),
        AppUtils.resolvePath(folderSpinner.getTag(), info.getCategory()), info.isHidden());
      pathBuilder.setLength(0);
      pathBuilder.append(AppUtils.getSettings(downloader.getApplicationContext()).getAltDir(true));
      defaultPathBuilder.setLength(0);
      defaultPathBuilder.append(AppUtils.getSettings(downloader.getApplicationContext()).getAltDir(true));
      // Same order as the checked branch, so the builders and the field always agree on one
      // directory.
      pathField.setTextProgrammatically(path);
    }
  }


}
