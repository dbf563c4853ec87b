/*
 * Folds the trackers of a newly requested download into the stored torrent download that already
 * matches it, then drops the new download's file, saves the stored entry and broadcasts it. All of
 * that runs in doInBackground. onPostExecute shows a toast unless toasts are suppressed, closes
 * the main dialog and may close the tab.
 */
package acr.browser.lightning.view;

import android.app.Activity;

import com.aspsine.multithreaddownload.DownloadInfo;

import core.DownloadController;
import app.core.MaterialDialog;
import app.core.ProgressTask;
import core.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class MergeTrackersTask extends ProgressTask{
    public MergeTrackersTask(ExistingDownloadChoice existingDownloadChoice, Activity activity, DownloadInfo downloadInfo, MaterialDialog mainDialog){
        super(activity);
        this.existingChoice = existingDownloadChoice;
        this.downloadInfo = downloadInfo;
        this.mainDialog = mainDialog;
    }
    /**
     * Supplies existingTorrentDownloadInfo, whose torrent receives the merged list, and choice,
     * which reaches the listener, view and activity.
     */
    final ExistingDownloadChoice existingChoice;
    final DownloadInfo downloadInfo;
    final MaterialDialog mainDialog;

    @Override
    public Void doInBackground() throws Throwable {
        // Set only when at least one new tracker is added, so the torrent's tracker array is
        // replaced only when it changes.
        boolean modified = false;
        List<String> trackers = new ArrayList<>();
        if(existingChoice.existingTorrentDownloadInfo.getTorrent().getTrackers() != null)
            Collections.addAll(trackers, existingChoice.existingTorrentDownloadInfo.getTorrent().getTrackers());
        // Prefer the torrent's own trackers, fall back to the download's tracker list
        String[] freshTrackers = downloadInfo.isTorrent() ?
                downloadInfo.getTorrent().getTrackers() : null;
        // An empty array is treated like null, so getFileList() is used whenever the torrent yields no
        // trackers.
        if(freshTrackers == null || freshTrackers.length == 0)
            freshTrackers = downloadInfo.getFileList();
        if(freshTrackers != null){
            for(String url : freshTrackers){
                // Skip blank entries and the REMOVE/ADD markers
                if(AppUtils.isBlank(url) || url.equalsIgnoreCase("REMOVE") || url.equalsIgnoreCase("ADD")) continue;
                if(!trackers.contains(url)) {
                    modified = true;
                    trackers.add(url);
                }
            }
        }
        if(modified){
            existingChoice.existingTorrentDownloadInfo.getTorrent().setTrackers(trackers.toArray(new String[0]));
        }
        // The new download's own file is removed by its key; any failure is swallowed so the
        // stored entry is still saved.
        try {
            DownloadController.getInstance().deleteFile(downloadInfo.getKey());
        } catch (Throwable e) {
        }
        // Saved even when modified stays false, so the broadcast below always follows a save.
        DownloadController.getInstance().getDatabase()
                .saveDownload(existingChoice.existingTorrentDownloadInfo);
        existingChoice.choice.downloadListener.sendBroadCast(existingChoice.existingTorrentDownloadInfo);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (!AppUtils.getPreferences(existingChoice.choice.downloadListener.mLightningView.getAppActivity()).
                isToastsSuppressed())
            AppUtils.toast(existingChoice.choice.downloadListener.
                            mLightningView.getAppActivity(),
                    existingChoice.choice.downloadListener.
                            mLightningView.getAppActivity().
                            getString(R.string.has_been_requested_to_be_updated, existingChoice.existingTorrentDownloadInfo.getFileName()));
        mainDialog.dismiss();
        if (AppUtils.getPreferences(existingChoice.choice.downloadListener.
                mLightningView.getAppActivity()).isCloseTabAfterDownload()) {
            existingChoice.choice.downloadListener.mLightningView.
                    getBrowserPresenter().deleteTab(existingChoice.choice.downloadListener.mLightningView);
        }
    }
}
