package idm.internet.download.manager;

import android.app.Activity;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.MaterialDialog;
import app.core.DownloadManager2;
import app.core.ProgressTask;
import app.core.AppUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Applies the edited decryption key and IV (the "folder" and "name" fields) to every qualifying
 * download, then refreshes the list and closes the dialog.
 */
public class RemoveDownloadsTask extends ProgressTask<Void> {
    public final MaterialEditText folderField;
    public final Collection downloads;
    public final MaterialEditText nameField;
    public final MaterialDialog dialog;
    public String folder;
    public String name;
    public final EditDownloadDialogTask task;

    public RemoveDownloadsTask(EditDownloadDialogTask task, Activity activity, MaterialEditText folderField, MaterialEditText nameField, Collection downloads, MaterialDialog dialog) {
        super(activity);
        this.task = task;
        this.folderField = folderField;
        this.nameField = nameField;
        this.downloads = downloads;
        this.dialog = dialog;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // The fields are read here, so doInBackground works from plain strings and doesn't touch
        // the views.
        folder = MainActivity.readFolder(folderField);
        name = MainActivity.readName(nameField);
    }

    @Override
    public Void doInBackground() {
        // Only downloads whose isWorkingOrStreamable() is true are included. The set drops repeated getKey() values, so
        // each is passed once.
        Set set = new HashSet<>(downloads.size());
        for (DownloadInfo d : (Collection<DownloadInfo>) downloads) {
            if (d.isWorkingOrStreamable()) {
                set.add(d.getKey());
            }
        }
        DownloadManager2.getInstance(task.fragment.getActivity()).updateM3u8Keys(set, folder, name);
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // updateList runs before super.onPostExecute, and the dialog is dismissed last.
        AppUtils.toast(task.fragment.getActivity(), task.fragment.getString(R.string.updated_successfully));
        MainActivity.DownloadListFragment.callReload(task.fragment, false, true);
        super.onPostExecute(result);
        dialog.dismiss();
    }
}
