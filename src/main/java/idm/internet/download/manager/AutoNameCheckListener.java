/*
 * Reacts to the auto-name checkbox. It stores the checked state as the download's hidden flag and
 * copies the typed name into the shared savedName builder. It then rebuilds the file name for the
 * chosen destination and shows it in the name field, which stays locked while the box is checked.
 */
package idm.internet.download.manager;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import core.AppUtils;

public class AutoNameCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final StringBuilder currentName;
    private final MaterialEditText nameField;
    private final ImageView iconView;
    private final ImageView otherIconView;
    private final MainActivity mainActivity;
    private final DownloadInfo info;

    private final StringBuilder savedName;
    private final MaterialBetterSpinner spinner;

    public AutoNameCheckListener(MainActivity mainActivity, DownloadInfo info, StringBuilder savedName, final StringBuilder currentName,
                                 final MaterialBetterSpinner dest,
                                 final MaterialEditText nameField, final ImageView iconView, final ImageView otherIcon) {
        this.mainActivity = mainActivity;
        this.info = info;
        this.savedName = savedName;
        this.currentName = currentName;
        this.spinner = dest;
        this.nameField = nameField;
        this.iconView = iconView;
        this.otherIconView = otherIcon;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean b) {
        // Set first, because buildFileName below reads info.isHidden() and must see the new state.
        info.setHidden(b);
        MainActivity.getNameEdited(mainActivity).set(false);
        // savedName is the caller's own builder, so clearing and refilling it in place lets the
        // caller read the copy taken here.
        savedName.setLength(0);
        savedName.append(currentName);
        String name = AppUtils.buildFileName(mainActivity.getApplicationContext(),
                currentName.toString(), AppUtils.resolvePath(spinner.getTag(), info.getCategory()), info.isHidden());
        if (b) {
            nameField.setEnabled(false);
            iconView.setVisibility(View.GONE);
            otherIconView.setVisibility(View.GONE);
        } else {
            nameField.setEnabled(true);
            iconView.setVisibility(View.VISIBLE);
            otherIconView.setVisibility(View.VISIBLE);
        }
        // Written after the enabled state and icons are updated, so the field shows the rebuilt
        // name in both branches.
        nameField.setTextProgrammatically(name);
    }
}
