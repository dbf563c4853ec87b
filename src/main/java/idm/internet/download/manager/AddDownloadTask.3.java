package idm.internet.download.manager;

import android.app.Activity;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.ActivityHost;
import app.core.AppDialog;
import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.DownloadEngine;

import java.util.List;

class AddDownloadTask extends BackgroundTask<Void> {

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

    AddDownloadTask(ActivityHost host, DownloadInfo info, boolean restart, boolean resume, List existing, boolean startService, Runnable callback, boolean notifyUser, Activity activity, AppDialog dialog, ActivityHost ownerHost) {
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
        // A fresh notification is built from info before it is saved.
        info.ۦۡۛ(false, false).ۦۥۢ(AppUtils.createNotification(AppUtils.context(), info, false));
        try {
            // Removing any running copy may fail if there is none, and that failure is ignored.
            DownloadEngine.getInstance().removeById(info.ۦۛ۠());
        } catch (Throwable ignore0) {
        }
        try {
            // The restart step is best effort. A failure here still lets the insert go ahead.
            if (restart)
                DownloadEngine.getInstance().getDatabase().startDownload(0L, AppUtils.fileOf(info.ۦۛۢ()), info.ۦۛۘ(), info.ۦۙۨ(), resume);
        } catch (Throwable ignore1) {
        }
        // The record is inserted before the service starts, so the service can find it.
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
        // No toast when the quiet preference is on. The message differs depending on whether the
        // service was started.
        if (notifyUser && !AppUtils.getPrefs(AppUtils.context()).isQuiet()) {
            AppUtils.showToast(AppUtils.context(), activity.getString(startService ? 2131952358 : 2131951732, info.ۦۘۗ()));
        }
        DownloadDialogs.dismissAndFinish(dialog, ownerHost);
    }
}
