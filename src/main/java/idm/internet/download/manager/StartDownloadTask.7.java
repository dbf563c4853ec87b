package idm.internet.download.manager;

import android.app.Activity;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.ActivityHost;
import app.core.AppDialog;
import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.DownloadEngine;

import java.util.List;

class StartDownloadTask extends BackgroundTask<Void> {

    private final DownloadInfo info;
    private final boolean restart;
    private final boolean resume;
    private final List existing;
    private final boolean startService;
    private final Runnable callback;
    private final boolean notifyUser;
    private final Activity activity;
    private final AppDialog dialog;
    private final ActivityHost ownerHost;

    StartDownloadTask(ActivityHost host, DownloadInfo info, boolean restart, boolean resume, List existing, boolean startService, Runnable callback, boolean notifyUser, Activity activity, AppDialog dialog, ActivityHost ownerHost) {
        super(host);
        this.info = info;
        this.restart = restart;
        this.resume = resume;
        this.existing = existing;
        this.startService = startService;
        this.callback = callback;
        this.notifyUser = notifyUser;
        this.activity = activity;
        this.dialog = dialog;
        this.ownerHost = ownerHost;
    }

    @Override
    public Void doInBackground() {
        // Unlike AddDownloadTask, this updates the status and renames the record, instead of
        // building a new notification.
        info.ۦۡۛ(false, false);
        AppUtils.updateStatus(AppUtils.context(), info, true);
        // The rename comes before the running copy is removed and the record is inserted again.
        DownloadEngine.getInstance().getDatabase().rename(info.ۦۗۛ(), info.ۦۘۗ());
        try {
            // Removal errors are ignored, since there may be nothing running with this id.
            DownloadEngine.getInstance().removeById(info.ۦۛ۠());
        } catch (Throwable ignore) {
        }
        try {
            // The restart step is best effort. Its failure does not stop the insert that follows.
            if (restart)
                DownloadEngine.getInstance().getDatabase().startDownload(0L, AppUtils.fileOf(info.ۦۛۢ()), info.ۦۛۘ(), info.ۦۙۨ(), resume);
        } catch (Throwable ignore) {
        }
        // The record must exist before DownloadService starts with info.
        DownloadEngine.getInstance().getDatabase().insert(info, existing);
        if (startService) {
            DownloadService.start(AppUtils.context(), info, false);
        }
        return null;
    }

    @Override
    public void onSuccess2(Void result) {
        if (callback != null)
            callback.run();
        // The toast is skipped in quiet mode. Which message it shows depends on startService.
        if (notifyUser && !AppUtils.getPrefs(AppUtils.context()).isQuiet()) {
            AppUtils.showToast(AppUtils.context(), activity.getString(startService ? 2131952358 : 2131951732, info.ۦۘۗ()));
        }
        DownloadDialogs.dismissAndFinish(dialog, ownerHost);
    }
}
