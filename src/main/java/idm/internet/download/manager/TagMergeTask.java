/*
 * Merges tracker URLs into the torrent of prepareTask's download info, then replaces the stored
 * download and starts it through DownloadService. The merge runs in the background, keeps the
 * existing announce URLs in their order and adds new ones after them. The old entry is removed by
 * the key of the constructor's info, and the merged info is saved with the tags list as its thread
 * list. onPostExecute shows a start toast unless the silent preference is set, then dismisses the
 * dialog.
 */
package idm.internet.download.manager;

import android.app.Activity;

import com.aspsine.multithreaddownload.DownloadInfo;

import core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Task to merge new torrent trackers into the download info, then save and start the download
 */
public class TagMergeTask extends ProgressTask<Void> {
    public final PrepareDownloadTask prepareTask;
    public final DownloadInfo info;
    public final List tags;
    public final MaterialDialog dialog;

    public TagMergeTask(PrepareDownloadTask prepareTask, Activity context, DownloadInfo info, List tags, MaterialDialog dialog) {
        super(context);
        this.prepareTask = prepareTask;
        this.info = info;
        this.tags = tags;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        // Starts from the announce URLs already on the prepared info, so they keep their order
        // ahead of any new trackers.
        List trList = new ArrayList();
        if (PrepareDownloadTask.getInfo(prepareTask).getTorrent().getAnnounceUrls() != null) {
            Collections.addAll(trList, PrepareDownloadTask.getInfo(prepareTask).getTorrent().getAnnounceUrls());
        }
        // Stays false unless a new tracker is appended, so the announce URLs are rewritten only
        // when something changed.
        boolean update = false;
        // Trackers come from info.getTorrent() only when isTorrent() is true; a null or empty array falls back
        // to getFileList().
        String trackers[] = info.isTorrent() ? info.getTorrent().getAnnounceUrls() : null;
        if (trackers == null || trackers.length == 0) {
            trackers = info.getFileList();
        }

        if (trackers != null) {
            for (String tracker : trackers) {
                // Skips blank entries, the words REMOVE and ADD in any case, and URLs already in
                // the list; contains is case-sensitive. For example, existing [a] merged with [a,
                // add, b] gives [a, b] and sets update.
                if (AppUtils.isBlank(tracker) || tracker.equalsIgnoreCase("REMOVE") || tracker.equalsIgnoreCase("ADD") || trList.contains(tracker)) {
                    continue;
                }
                trList.add(tracker);
                update = true;
            }
        }
        if (update) {
            PrepareDownloadTask.getInfo(prepareTask).getTorrent().setAnnounceUrls((String[]) trList.toArray(new String[0]));
        }

        try {
            // Removal uses this task's own info key; a failure is ignored, so the save and start
            // still happen.
            DownloadManager.getInstance().removeDownload(info.getKey());
        } catch (Throwable e) {
        }

        DownloadManager.getInstance().getDatabase().saveInfoAndThreads(PrepareDownloadTask.getInfo(prepareTask), tags);
        DownloadService.download(prepareTask.outer.downloader.getApplicationContext(), PrepareDownloadTask.getInfo(prepareTask), false);
        return null;


    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (!AppUtils.getPrefs(prepareTask.outer.downloader.getApplicationContext()).isSilent()) {
            AppUtils.toast(prepareTask.outer.downloader.getApplicationContext(),
                    prepareTask.outer.downloader.getString(2131954090,
                            PrepareDownloadTask.getInfo(prepareTask).getFileName()));
        }
        dialog.dismiss();
    }
}
