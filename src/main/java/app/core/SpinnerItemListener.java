/*
 * Forwards each click on the category drop-down to MainActivity.onSpinnerItemSelected, together
 * with the objects given at construction. The listener keeps no state beyond these references.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import idm.internet.download.manager.MainActivity;

/**
 * The category drop-down of the add dialog: a chosen category sets the download's folder for it.
 */
public class SpinnerItemListener implements AdapterView.OnItemClickListener {

    private final MainActivity activity;
    private final Integer[] categories;
    private final MaterialBetterSpinner spinner;
    /**
     * oldPath and newPath are the caller's own StringBuilder instances, not copies, so any edit
     * made to them during a click is visible to whoever built this listener.
     */
    private final StringBuilder oldPath;
    private final StringBuilder newPath;
    private final DownloadInfo info;
    private final MaterialEditText pathInput;

    public SpinnerItemListener(MainActivity activity, Integer[] categories, MaterialBetterSpinner spinner, StringBuilder oldPath, StringBuilder newPath, DownloadInfo info, MaterialEditText pathInput) {
        this.activity = activity;
        this.categories = categories;
        this.spinner = spinner;
        this.oldPath = oldPath;
        this.newPath = newPath;
        this.info = info;
        this.pathInput = pathInput;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position and id pass through unchanged; matching the position to an entry of
        // categories is left to the activity.
        activity.onSpinnerItemSelected(categories, spinner, oldPath, newPath, info, pathInput, parent, view, position, id);
    }
}
