/*
 * In doInBackground it merges announce URLs into the torrent of the record returned by
 * DownloadPrepareTask.getSiteInfo. It then saves that record together with sites and starts it
 * through DownloadService. The merge starts from that record's own URLs and adds entries from
 * info's torrent, or from info.getFileList() when those are absent. Blanks, the REMOVE and ADD
 * markers and duplicates are skipped. The task under info's key is removed before the save.
 * onPostExecute shows a toast naming the file unless the preferences are silent, then dismisses
 * dialog.
 */
package idm.internet.download.manager;

import android.app.Activity;
import android.content.Context;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;
import app.core.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SiteListTask extends ProgressTask<Void> {

    public final DownloadPrepareTask prepareTask;
    public final DownloadInfo info;

    public final List sites;
    public final MaterialDialog dialog;

    public SiteListTask(DownloadPrepareTask task, Activity activity, DownloadInfo downloadInfo, List list, MaterialDialog waitDialog) {
        super(activity);
        this.prepareTask = task;
        this.info = downloadInfo;
        this.sites = list;
        this.dialog = waitDialog;
    }


    @Override
    public Void doInBackground() {

        String[] candidates;
        boolean changed = false;
        List merged = new ArrayList();
        // A null array leaves merged empty, so every candidate below counts as new.
        if (DownloadPrepareTask.getSiteInfo(prepareTask).getTorrent().getAnnounceUrls() != null) {
            Collections.addAll(merged, DownloadPrepareTask.getSiteInfo(prepareTask).getTorrent().getAnnounceUrls());
        }

        if (info.isTorrent()) {
            candidates = info.getTorrent().getAnnounceUrls();
        } else {
            candidates = null;
        }
        // The fallback to info.getFileList() applies both when info.isTorrent() is false and when its list is
        // empty.
        if (candidates == null || candidates.length == 0) {
            candidates = info.getFileList();
        }

        // Add new entries, skipping blanks and the REMOVE/ADD markers
        if (candidates != null) {
            for (String entry : candidates) {
                // The markers are matched ignoring case, but contains is case-sensitive. For
                // existing [a] and candidates [a, "add", " ", A], only A is added and changed is
                // set.
                if (!AppUtils.isBlank(entry) && !entry.equalsIgnoreCase("REMOVE") && !entry.equalsIgnoreCase("ADD") && !merged.contains(entry)) {
                    merged.add(entry);
                    changed = true;
                }
            }
        }
        // The array is written back only when something was added, so with nothing new the
        // record's array stays as it was, null included.
        if (changed) {
            DownloadPrepareTask.getSiteInfo(prepareTask).getTorrent().setAnnounceUrls((String[]) merged.toArray(new String[0]));
        }

        // A failure to remove the old task is ignored, so the save and the start still go ahead.
        try {
            DownloadManager.getInstance().removeTask(info.getKey());
        } catch (Throwable ignored) {
        }

        // The record and sites are saved before DownloadService.download is called, in that order.
        DownloadManager.getInstance().getDatabase().saveInfoAndThreads(DownloadPrepareTask.getSiteInfo(prepareTask), sites);
        DownloadService.download(prepareTask.parent.downloader.getApplicationContext(), DownloadPrepareTask.getSiteInfo(prepareTask), false);
        return null;
    }


    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (!AppUtils.getPrefs(prepareTask.parent.downloader.getApplicationContext()).isSilent()) {
            Context applicationContext = prepareTask.parent.downloader.getApplicationContext();
            Context context = prepareTask.parent.downloader;
            Object[] formatArgs = new Object[1];
            formatArgs[0] = DownloadPrepareTask.getSiteInfo(prepareTask).getFileName();
            AppUtils.toast(applicationContext, context.getString(R.string.toast_menu_add_all, formatArgs));
        }
        // The dismiss runs whether or not a toast was shown.
        dialog.dismiss();
    }
}
