package idm.internet.download.manager;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.DownloadCallback2;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A stream picked from the list opens the main screen's add dialog with its parts, ready to start
 * (its link is not asked again); onFinish refreshes the list. Cancel and dismiss events are ignored.
 */
public class FinishCallback implements DownloadCallback2 {


    final DownloadConnectListener connectListener;

    public FinishCallback(DownloadConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    @Override
    public void showAddDialog(DownloadInfo info, List threads, String key, boolean torrent) {
        connectListener.mainActivity.processDownload(info, threads, new AtomicBoolean(false), true, null, null, false, false, false);
    }

    @Override
    public void onFinish(boolean newTasksAdded) {
        // Refreshes only when the run added tasks, so a run that added nothing causes no reload.
        if (newTasksAdded)
            connectListener.mainActivity.new RefreshTask(false, false).execute();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onDismiss() {

    }
}
