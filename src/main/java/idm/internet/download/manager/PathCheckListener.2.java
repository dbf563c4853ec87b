package idm.internet.download.manager;

import android.widget.CompoundButton;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import core.AppUtils;

/**
 * Switches between the settings' save path and temp path. The chosen base goes into both builders
 * and the name field is rebuilt from it.
 */
public class PathCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final MainActivity mainActivity;
    private final MaterialBetterSpinner spinner;
    private final DownloadInfo info;
    private final StringBuilder savePath;
    private final StringBuilder savePathCopy;
    private final MaterialEditText nameField;

    public PathCheckListener(MainActivity mainActivity, MaterialBetterSpinner spinner, DownloadInfo info, final StringBuilder savePath, final StringBuilder savePathCopy,
                             final MaterialEditText nameField) {
        this.mainActivity = mainActivity;
        this.spinner = spinner;
        this.info = info;
        this.savePath = savePath;
        this.savePathCopy = savePathCopy;
        this.nameField = nameField;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean b) {
        // Clears the user-edited flag, since the name field is about to be rebuilt.
        MainActivity.getNameEdited(mainActivity).set(false);
        // rebuild path
        if (b) {
            // Checked uses the save path.
            String path = AppUtils.buildFileName(mainActivity.getApplicationContext(), AppUtils.getSettings(mainActivity.getApplicationContext()).getSavePath(true),
                    AppUtils.resolvePath(spinner.getTag(), info.ۦۛ۟()), info.ۦ۠ۙ());
            // After either branch, savePath and savePathCopy hold the same base path.
            savePath.setLength(0);
            savePath.append(AppUtils.getSettings(mainActivity.getApplicationContext()).getSavePath(true));
            savePathCopy.setLength(0);
            savePathCopy.append(AppUtils.getSettings(mainActivity.getApplicationContext()).getSavePath(true));
            nameField.setTextProgrammatically(path);
        } else {
            // Unchecked uses the temp path.
            String path = AppUtils.buildFileName(mainActivity.getApplicationContext(), AppUtils.getSettings(mainActivity.getApplicationContext()).getTempPath(true),
                    AppUtils.resolvePath(spinner.getTag(), info.ۦۛ۟()), info.ۦ۠ۙ());
            savePath.setLength(0);
            savePath.append(AppUtils.getSettings(mainActivity.getApplicationContext()).getTempPath(true));
            savePathCopy.setLength(0);
            savePathCopy.append(AppUtils.getSettings(mainActivity.getApplicationContext()).getTempPath(true));
            nameField.setTextProgrammatically(path);
        }
    }
}
