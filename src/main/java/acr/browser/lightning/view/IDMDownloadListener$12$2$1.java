/*
 * Merges the trackers of a newly requested torrent into an already stored torrent download, then
 * starts that stored entry again. doInBackground builds the combined tracker list, deletes the new
 * request's store entry, saves the existing entry and passes it to DownloadService. onPostExecute
 * shows a toast unless silent mode is on, closes mainDialog, and may close the tab.
 */
package acr.browser.lightning.view;

import android.app.Activity;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.DownloadStore;
import app.core.ProgressTask;

import idm.internet.download.manager.DownloadService;
import idm.internet.download.manager.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class IDMDownloadListener$12$2$1 extends ProgressTask {
    final IDMDownloadListener$12$2 outer;
    final DownloadInfo downloadInfo;
    final MaterialDialog mainDialog;

    public IDMDownloadListener$12$2$1(IDMDownloadListener$12$2 outer, Activity context, DownloadInfo downloadInfo, MaterialDialog mainDialog) {
        super(context);
        this.outer = outer;
        this.downloadInfo = downloadInfo;
        this.mainDialog = mainDialog;
    }

    @Override
    public Void doInBackground() throws Throwable {
        // Starts from the existing trackers, so new URLs are appended after them.
        List<String> trackers = new ArrayList<>();
        if(outer.existingTorrentDownloadInfo.getTorrent().getTrackers() != null) {
            Collections.addAll(trackers, outer.existingTorrentDownloadInfo.getTorrent().getTrackers());
        }
        // Extra URLs come from the new torrent's trackers. If it has none, or the download is not
        // a torrent, its file list is used instead.
        String trackersAdd[] = downloadInfo.isTorrent() ? downloadInfo.getTorrent().getTrackers() : null;
        if(trackersAdd == null || trackersAdd.length == 0) {
            trackersAdd = downloadInfo.getFileList();
        }
        boolean update = false;
        if(trackersAdd != null) {
            for(String trackerUrl : trackersAdd) {
                // Skips blank entries, the words REMOVE and ADD in any case, and URLs already
                // listed; contains is case-sensitive. Example: existing [a] plus new [a, REMOVE,
                // b] gives [a, b] with update true.
                if(!AppUtils.isBlank(trackerUrl) &&
                        !trackerUrl.equalsIgnoreCase("REMOVE") &&
                        !trackerUrl.equalsIgnoreCase("ADD") &&
                        !trackers.contains(trackerUrl)) {
                    trackers.add(trackerUrl);
                    update = true;
                }
            }
        }
        // The stored tracker array is replaced only when at least one URL was added.
        if(update) {
            outer.existingTorrentDownloadInfo.getTorrent().setTrackers(trackers.toArray(new String[0]));
        }
        // Any failure while deleting the new request's entry is ignored, so the save and the start
        // still run.
        try {
            DownloadStore.getInstance().deleteDownload(downloadInfo.getKey());
        }catch (Throwable ignored){}
        DownloadStore.getInstance().getDatabase().save(outer.existingTorrentDownloadInfo);
        DownloadService.download(outer.outer.listener.mLightningView.getAppActivity(), outer.existingTorrentDownloadInfo, false);
        return null;
    }

    @Override
    public void onPostExecute(Void arg) {
        super.onPostExecute(arg);
        if (!AppUtils.getSettings(outer.outer.listener.mLightningView.getAppActivity()).isSilent()) {
            AppUtils.toast(outer.outer.listener.mLightningView.getAppActivity(), outer.outer.listener.mLightningView.getAppActivity().getString(R.string.started_processing_download_msg, outer.existingTorrentDownloadInfo.getFileName()));
        }
        mainDialog.dismiss();
        if(AppUtils.getSettings(outer.outer.listener.mLightningView.getAppActivity()).isCloseTabAfterDownload()) {
            outer.outer.listener.mLightningView.getBrowserPresenter().deleteTab(outer.outer.listener.mLightningView);
        }
    }
}
