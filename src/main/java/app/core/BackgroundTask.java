package app.core;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import me.zhanghai.android.materialprogressbar.R;

/**
 * A background task bound to a screen (activity, dialog or bottom sheet). doInBackground runs on a
 * worker; onSuccess2 runs on the main thread with its result, unless the screen is gone by then.
 * A failure in either ends in onError2, which shows the error's message. A blocking task keeps
 * the back key from closing the screen while it runs.
 */
public abstract class BackgroundTask<T> extends BackgroundTask2<T> {

    public final ActivityHost host;
    private final boolean blockBackPress;

    public BackgroundTask(ActivityHost host) {
        this(host, false);
    }

    public BackgroundTask(ActivityHost host, boolean blockBackPress) {
        this.host = host;
        this.blockBackPress = blockBackPress;
    }

    public ActivityHost getHost() {
        return host;
    }

    public void onSuccess2(T result) throws Throwable {
    }

    /**
     * Shows the error's message, or the generic error text when it has none, unless the screen
     * is gone.
     */
    public void onError2(Throwable error) {
        Activity activity = host.getActivity();
        if (activity == null || host.isActivityDestroyed()) {
            return;
        }
        String message = error != null ? error.getMessage() : null;
        Toast.makeText(activity, TextUtils.isEmpty(message) ? activity.getString(R.string.some_error_occurred) : message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public BackgroundTask<T> execute() {
        super.execute();
        return this;
    }

    @Override
    public void onPreExecute() {
        if (blockBackPress) {
            host.setDisableBackPress(true);
        }
    }

    @Override
    public void onPostExecute(T result) {
        if (host.isActivityDestroyed()) {
            return;
        }
        try {
            onSuccess2(result);
        } catch (Throwable e) {
            onError2(e);
        }
    }

    @Override
    public void onError(Throwable error) {
        if (host.isActivityDestroyed()) {
            return;
        }
        onError2(error);
    }

    @Override
    public void onCleanup() {
        if (blockBackPress) {
            host.setDisableBackPress(false);
        }
    }
}
