/*
 * Deletes a list of file paths sent by intent on a background thread, running as a foreground
 * service on Android O and later, and stops itself when idle. onStartCommand accepts only the
 * delete-temp-files action with a non-empty path list; it submits deleteFiles to a cached thread
 * pool and keeps the Future in disposables. Every other start goes straight to stopIfIdle. After
 * each list, deleteFiles posts stopIfIdle to the main thread three seconds later, and it stops the
 * service once every tracked Future is done. onDestroy cancels pending callbacks and tasks, then
 * ends the whole process.
 */
package idm.internet.download.manager;

import acr.browser.lightning.app.BrowserApp;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.core.Disposables;
import app.core.SmartFile;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import me.zhanghai.android.materialprogressbar.R;

public class TempFilesDeletionService extends Service {

    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final Disposables disposables = new Disposables();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile and set once startForeground has run, so later starts skip the notification and
     * onDestroy knows to remove it.
     */
    public volatile boolean foreground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        BrowserApp.initApp(getApplication(), getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Pending idle checks and running deletions are cancelled before the process is killed
            // below.
            handler.removeCallbacksAndMessages(null);
            executor.shutdownNow();

            if (foreground) {
                stopForeground(true);
            }
        } catch (Throwable e) {

        }

        // Ends the whole app process, not just this service.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (!foreground) {
                // Before API 26 this returns false, so every start calls it again, with no effect.
                foreground = startForegroundNotification();
            }

            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals("idm.internet.download.manager:ACTION_DELETE_TEMP_FILES")) {

                        ArrayList<String> filePaths = intent.getStringArrayListExtra("extra_file_paths");

                        if (filePaths != null && filePaths.size() > 0) {
                            // An accepted list returns early, so the service stays up until the
                            // delayed idle check; if the system kills it, START_NOT_STICKY means
                            // it is not restarted.
                            disposables.add(executor.submit(() -> deleteFiles(intent, filePaths)));
                            return START_NOT_STICKY;
                        }
                    }
                }
            }

            stopIfIdle();

        } catch (Throwable e) {

            stopIfIdle();

        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Stops the service once no submitted deletion task is still running.
    public void stopIfIdle() {
        // Starts as idle; isBreak ends the walk at the first unfinished Future, and an empty set
        // counts as idle.
        AtomicBoolean result = new AtomicBoolean(true);
        disposables.iterate(new Disposables.TaskCallback() {
            @Override
            public boolean isBreak() {
                return !result.get();
            }

            @Override
            public void process(Object o) {
                checkFuture((Future) o);
            }

            public void checkFuture(Future future) {
                if (!future.isDone()) {
                    result.set(false);
                }
            }
        });

        if (result.get()) {
            stopSelf();
        }
    }

    public final void deleteFiles(Intent intent, ArrayList<String> filePaths) {

        // Quick deletion is the default when the extra is missing; each path is tried on its own,
        // so one failure does not stop the rest.
        final boolean fastDelete = intent.getBooleanExtra("extra_fast_file_delete", true);

        if (fastDelete) {
            for (String path : filePaths) {
                try {
                    new SmartFile(path).deleteQuick();
                } catch (Throwable ignored) {
                }
            }
        } else {
            for (String path : filePaths) {
                try {
                    new SmartFile(path).delete();
                } catch (Throwable ignored) {
                }
            }
        }

        filePaths.clear();

        try {
            // The idle check runs on the main looper after 3000 ms; if posting fails, the service
            // stops at once instead.
            handler.postDelayed(this::stopIfIdle, 3000);
        } catch (Throwable e) {
            stopSelf();
        }
    }

    public final boolean startForegroundNotification() {

        // Only API 26 and later go foreground, with a secret-visibility, alert-once notification
        // on the channel from DownloadUtils; on API 31 and later, FOREGROUND_SERVICE_IMMEDIATE
        // asks for the notification to be shown without delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), DownloadUtils.getNotificationChannelId(this));
            builder.setContentText(getString(R.string.deleting)).setSmallIcon(2131231715);
            builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
            builder.setWhen(java.lang.System.currentTimeMillis());
            builder.setContentTitle(getString(2131953177));
            builder.setOnlyAlertOnce(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
            }

            startForeground(4, builder.build());
            return true;
        }

        return false;
    }
}
