package idm.internet.download.manager;

import android.app.Activity;
import android.content.Context;

import com.aspsine.multithreaddownload.DownloadInfo;

import core.AppDialog;
import core.AppUtils;
import app.core.DownloadManager;
import app.core.ProgressTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Merges trackers from info into the prepared DownloadInfo, saves it, and starts the service with
 * false.
 */
public class AddDownloadTask extends ProgressTask<Void> {
    public final DownloadInfo info;
    public final List list;
    public final AppDialog dialog;
    public final PrepareDownloadTask prepareTask;

    public AddDownloadTask(PrepareDownloadTask prepareTask, Activity activity, DownloadInfo info, List list, AppDialog dialog) {
        super(activity);
        this.prepareTask = prepareTask;
        this.info = info;
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        String[] trackers;
        boolean edited = false;
        List<String> trackerList = new ArrayList<>();
        // The merged list starts from the prepared trackers. A null array gives an empty list.
        if (PrepareDownloadTask.getDownloadInfo(prepareTask).ۦۚۙ().getTrackers() != null) {
            Collections.addAll(trackerList, PrepareDownloadTask.getDownloadInfo(prepareTask).ۦۚۙ().getTrackers());
        }
        // Source trackers come from info.ۦۚۙ() only when info.ۦۢۛ() is true. If that yields null
        // or an empty array, info.ۦۚۡ() is used instead.
        if (info.ۦۢۛ()) {
            trackers = info.ۦۚۙ().getTrackers();
        } else {
            trackers = null;
        }
        if (trackers == null || trackers.length == 0) {
            trackers = info.ۦۚۡ();
        }
        if (trackers != null) {
            for (String checker : trackers) {
                // An entry is skipped if isValidTracker accepts it, if it is "REMOVE" or "ADD" in
                // any case, or if it is already listed. Example: with prepared {x} and source {x,
                // add, y}, where y fails isValidTracker, the result is {x, y}.
                if (AppUtils.isValidTracker(checker) || checker.equalsIgnoreCase("REMOVE") || checker.equalsIgnoreCase("ADD") || trackerList.contains(checker))
                    continue;
                trackerList.add(checker);
                edited = true;
            }
        }
        // The tracker array is only replaced when at least one entry was added.
        if (edited)
            PrepareDownloadTask.getDownloadInfo(prepareTask).ۦۚۙ().
                    setTrackers(trackerList.toArray(new String[0]));
        // A failed removal is ignored, so saving and starting still happen.
        try {
            DownloadManager.getInstance().removeDownloadUrl(info.ۦۛ۠());
        } catch (Throwable th) {
        }
        DownloadManager.getInstance().getDownloadManager2().
                saveDownload(PrepareDownloadTask.getDownloadInfo(prepareTask), list);
        DownloadService.
                startService(prepareTask.parent.mainActivity.getApplicationContext(),
                        PrepareDownloadTask.getDownloadInfo(prepareTask), false);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Context c = prepareTask.parent.mainActivity.getApplicationContext();
        AppUtils.showMessage(c, prepareTask.parent.mainActivity.getString(2131954090, PrepareDownloadTask.getDownloadInfo(prepareTask).ۦۘۗ()));
        dialog.dismiss();
    }
}
