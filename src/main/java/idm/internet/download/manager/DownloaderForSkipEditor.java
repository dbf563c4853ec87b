/*
 * Shows the download dialog for the download passed in the launching intent, and acts as a minimal
 * ActivityHost for shared UI helpers. onCreate prepares shared download state and the browser app
 * and applies the dark theme when settings ask for it. When no other activity is counted, it also
 * registers a receiver that answers running-state and foreground queries through broadcast result
 * codes, rescans storage roots on media events, and notifies an already running download service.
 * handleIntent then shows the dialog, or reports an error and finishes. onDestroy sets the
 * destroyed flag, unregisters the receiver, and tells a running service that the main app stopped,
 * unless activities remain or keepRunning is set.
 */
package idm.internet.download.manager;

import acr.browser.lightning.app.BrowserApp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.BackgroundTask;
import app.core.ActivityHost;
import app.core.JsonHelper;
import app.core.AppSettings;
import core.AppUtils;
import app.core.DisableBackListener;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import me.zhanghai.android.materialprogressbar.R;

public class DownloaderForSkipEditor extends Activity implements
        ActivityHost, DisableBackListener {

    /**
     * When true, onBackPressed ignores the back key; callers toggle it through
     * setDisableBackPress.
     */
    public final AtomicBoolean disableBackPress = new AtomicBoolean(false);

    /**
     * Volatile so that threads other than the UI thread see the write made in onDestroy.
     */
    public volatile boolean destroyed = false;

    /**
     * Replies by setting the broadcast result code, which only senders of an ordered broadcast
     * read back; every exception is swallowed so a bad intent cannot crash the app.
     */
    public final BroadcastReceiver appStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (AppUtils.isEmpty(action)) {
                    return;
                }
                // Answers -1 (Activity.RESULT_OK) while this activity is alive and 0 once
                // onDestroy has set destroyed.
                if (action.compareTo("idm.internet.download.manager:action_check_app_running_state") == 0) {
                    if (isDestroyed(DownloaderForSkipEditor.this)) {
                        setResultCode(0);
                    } else {
                        setResultCode(-1);
                    }
                    return;
                }
                // Media mount and removal events rescan storage roots on the I/O executor, so the
                // receiver returns without blocking the main thread.
                if (AppUtils.isMediaEvent(action)) {
                    JsonHelper.getIoExecutor().execute(() -> AppUtils.getStorageRoots(context, true));
                    return;
                }
                // Reports the shared foreground flag from DownloadUtils: -1 when in foreground, 0
                // otherwise.
                if (action.compareTo("idm.internet.download.manager:ACTION_APP_IN_FOREGROUND") == 0) {
                    setResultCode(DownloadUtils.isAppForeground.get() ? -1 : 0);
                }
            } catch (Throwable e) {
            }
        }
    };

    @Override
    public void setDisableBackPress(boolean value) {
        disableBackPress.set(value);
    }

    @Override
    public View getAnchorView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public View getElevatedAnchorView() {
        return null;
    }

    @Override
    public View getDecorView() {
        return getWindow().getDecorView();
    }

    @Override
    public Fragment getFragment() {
        return null;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean isActivityDestroyed() {
        return destroyed;
    }

    @Override
    public void close() {
        finish();
    }

    /**
     * Cached on the first isDarkTheme call, so later settings changes are not seen by this
     * instance.
     */
    public Boolean darkTheme;

    @Override
    public boolean isDarkTheme() {

        if (darkTheme == null) {
            darkTheme = AppUtils.getSettings(this).isDarkTheme();
        }
        return darkTheme;
    }

    public static boolean isDestroyed(DownloaderForSkipEditor editor) {
        return editor.destroyed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is handled; resultCode and data are not read, and the task simply
        // reapplies whatever download path the settings now hold.
        if (requestCode == 122) {
            new BackgroundTask<Void>(this) {
                @Override
                public void onSuccess2(Void result) {

                }

                @Override
                public Void doInBackground() {
                    try {
                        // The settings read the stored preferences, so the download path taken
                        // here is the one just saved.
                        AppSettings reader = AppUtils
                                .getSettings(DownloaderForSkipEditor.this.getApplicationContext());
                        DownloadUtils.setDownloadPath(
                                DownloaderForSkipEditor.this.getApplicationContext(),
                                reader.getDownloadPath());
                    } catch (Throwable e) {
                    }
                    // Failures above are swallowed, so the task always completes with null and
                    // onSuccess2 has nothing to do.
                    return null;
                }
            }.execute();
        }
    }

    @Override
    public void onBackPressed() {
        if (disableBackPress.get()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        DownloadUtils.initialize();
        BrowserApp.initApp(getApplication(), getApplicationContext());
        if (isDarkTheme()) {
            // setTheme must come before super.onCreate so that views created afterwards use the
            // dark theme.
            setTheme(2132017466);
        }
        super.onCreate(bundle);
        destroyed = false;
        // Only runs when no activity is counted as open; activityCount is read here but not
        // changed.
        if (DownloadUtils.activityCount.get() <= 0) {
            IntentFilter intentFilter = new IntentFilter(
                    "idm.internet.download.manager:action_check_app_running_state");
            intentFilter.addAction("idm.internet.download.manager:ACTION_APP_IN_FOREGROUND");
            intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
            intentFilter.addAction("android.intent.action.MEDIA_REMOVED");
            intentFilter.addAction("android.intent.action.MEDIA_EJECT");
            intentFilter.addAction("intent.action.ACTION_DOWNLOAD_LOCATION_SELECTED");
            intentFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
            intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");

            AppUtils.registerReceiverCompat(this, appStateReceiver, intentFilter);
            // The service is only signalled if it is already running, so opening this screen never
            // starts it.
            if (DownloadUtils.isDownloadServiceRunning(getApplicationContext())) {
                DownloadUtils.startService(getApplicationContext(),
                        new Intent(getApplicationContext(), DownloadService.class)
                                .setAction("idm.internet.download.manager:action_main_app_started"));
            }
            AppUtils.scheduleCheck(getApplicationContext());
        }

        setTitle("");

        AppUtils.saveLastRun(System.currentTimeMillis());

        // Runs last, after the theme and receiver are in place, and may finish the activity
        // straight away.
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        try {
            // A null intent or a missing download info both reach the catch, which shows a generic
            // error and closes the activity.
            if (intent == null)
                throw new Exception(getString(R.string.some_error_occurred));
            DownloadInfo downloadInfo = intent
                    .getParcelableExtra("extra_download_info");
            // May be null when the extra is absent; it is passed to the dialog unchanged.
            ArrayList threadInfos = intent
                    .getParcelableArrayListExtra("extra_thread_infos");
            if (downloadInfo == null)
                throw new Exception(getString(R.string.some_error_occurred));
            DownloadDialogs.showDownloadDialog(
                    this,
                    intent.getBooleanExtra(
                            "extra_download_link_exists", false), downloadInfo, threadInfos,
                    intent.getBooleanExtra("extra_file_exists", false),
                    intent.getBooleanExtra("extra_download_file", false)
            );
        } catch (Throwable e) {
            // Vibrates for 200 ms only when the shouldRetry(true) setting returns true, before
            // showing the error message.
            if (AppUtils.getSettings(getApplicationContext()).shouldRetry(true)) {
                AppUtils.vibrate(getApplicationContext(), 200L);
            }
            AppUtils.showError(this, e.getMessage());
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so that running-state queries arriving during teardown
        // already get 0.
        destroyed = true;
        super.onDestroy();
        try {
            // Wrapped because the receiver is registered only when no activity was counted, and
            // unregistering a receiver that was never registered throws.
            unregisterReceiver(appStateReceiver);
        } catch (Throwable e) {
        }

        // Mirrors the start signal in onCreate, but is also skipped while
        // DownloadUtils.keepRunning is set.
        if (DownloadUtils.activityCount.get() <= 0 && !DownloadUtils.keepRunning) {
            try {
                if (DownloadUtils.isDownloadServiceRunning(getApplicationContext())) {
                    DownloadUtils.startService(getApplicationContext(),
                            new Intent(getApplicationContext(),
                                    DownloadService.class)
                                    .setAction("idm.internet.download.manager:action_main_app_stopped")
                    );
                }
            } catch (Exception e) {
            }
        }
    }

}
