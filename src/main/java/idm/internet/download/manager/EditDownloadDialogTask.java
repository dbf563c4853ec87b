/*
 * Edits the stream decryption key and IV of the selected downloads. doInBackground reads the
 * stored values only when exactly one download is selected, and onSuccess2 then builds a dialog
 * with those values prefilled. Apply passes the fields and the selection to RemoveDownloadsTask,
 * which writes them back and closes the dialog. Cancel reloads the list and dismisses the dialog.
 * With several downloads selected, or with no stored thread info, the fields start empty.
 */
package idm.internet.download.manager;

import android.view.View;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.ActivityHost;
import app.core.MaterialDialog;
import app.core.BackgroundTask;
import app.core.DownloadManager2;
import app.core.Sentiment;
import app.core.UrlResult;

import java.util.Collection;

/**
 * Loads the current decryption key and IV (shown in the "folder" and "name" fields) for the
 * selected downloads, then shows the edit dialog with Apply and Cancel.
 */
public class EditDownloadDialogTask extends BackgroundTask<UrlResult> {
    /**
     * A raw collection whose elements are cast to DownloadInfo, both here and in
     * RemoveDownloadsTask.
     */
    public final Collection downloads;
    public final MainActivity.DownloadListFragment fragment;

    public EditDownloadDialogTask(MainActivity.DownloadListFragment f, ActivityHost support, Collection downloads) {
        super(support);
        this.fragment = f;
        this.downloads = downloads;
    }

    @Override
    public void onSuccess2(UrlResult result) {
        showEditDialog(result);
    }

    public void showEditDialog(UrlResult result) {
        View v = fragment.getLayoutInflater().inflate(R.layout.download_edit_dialog, null);
        MaterialEditText folderField = v.findViewById(R.id.folder);
        MaterialEditText nameField = v.findViewById(R.id.name);
        // A null result, from a multi-selection or from missing thread info, leaves both fields
        // blank.
        if (result != null) {
            folderField.setText((CharSequence) result.getFolder());
            nameField.setText((CharSequence) result.getName());
        }
        // Back presses and outside touches cannot close the dialog, so it closes only through
        // Apply or Cancel.
        new MaterialDialog.Builder(fragment.getActivity())
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .title(R.string.edit_download)
                .customView(v, false)
                .positiveText(fragment.getString(R.string.apply))
                .negativeText(fragment.getString(R.string.cancel))
                .onPositive((dialog, which) -> runRemoveDownloads(folderField, nameField, downloads, dialog, which))
                .onNegative((dialog, which) -> cancelEdit(dialog, which))
                .show();
    }

    public final void cancelEdit(MaterialDialog dialog, Sentiment which) {
        MainActivity.DownloadListFragment.callReload(fragment, false, true);
        dialog.dismiss();
    }

    @Override
    public UrlResult doInBackground() {
        // With zero selections, or two or more, this method returns null and the dialog opens with
        // empty fields.
        if (downloads.size() == 1) {
            DownloadInfo inf = (DownloadInfo) downloads.iterator().next();
            // Reads the thread info at index 0 for this download's getKey(). When there is none, the
            // result is null.
            ThreadInfo threadInfo = DownloadManager2.getInstance(fragment.getActivity()).getThreadInfo(inf.getKey(), 0);
            if (threadInfo != null) {
                // The key goes into the folder slot and the IV into the name slot, which matches
                // how showEditDialog fills the two fields.
                return new UrlResult<>(threadInfo.getM3u8Key(), threadInfo.getM3u8Iv());
            }
        }
        return null;
    }

    public final void runRemoveDownloads(MaterialEditText folderField, MaterialEditText nameField, Collection downloads, MaterialDialog dialog, Sentiment which) {
        // The dialog is left open here, and RemoveDownloadsTask dismisses it after the values are
        // written.
        new RemoveDownloadsTask(this, fragment.getActivity(), folderField, nameField, downloads, dialog).execute();
    }
}
