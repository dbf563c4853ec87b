/*
 * Ties a modal progress dialog to a background task. The constructor builds the dialog so that it
 * is not cancelable and ignores outside touches. When cancellable is true it adds a negative
 * button that cancels the task and dismisses the dialog. Subclasses supply doInBackground.
 * Success, error, cleanup and a button cancel all end in dismissDialog, while the framework's
 * onCancelled callback does nothing. Errors also show a toast unless setEnableErrorToast(false)
 * was called.
 */
package app.core;

import android.app.Activity;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import me.zhanghai.android.materialprogressbar.R;

public abstract class ProgressTask<T> extends BackgroundTask2 {

    private final Activity mActivity;
    private final MaterialDialog dialog;
    private boolean enableErrorToast = true;

    @Override
    public abstract T doInBackground() throws Throwable;

    public ProgressTask(Activity activity) {
        this(activity, false, -1);
    }

    public ProgressTask(Activity activity, boolean cancellable) {
        this(activity, cancellable, -1);
    }

    public ProgressTask(Activity activity, boolean cancellable, int iconAttr) {
        this(activity, cancellable, iconAttr, activity.getString(R.string.activity_manager_memory_usage));
    }

    public ProgressTask(Activity activity, boolean cancellable, int iconAttr, CharSequence initialTitle) {
        this.mActivity = activity;

        // A negative iconAttr selects indeterminate progress with maximum 0: -1 gives
        // progress(true, 0, false), while 100 gives progress(false, 100, true).
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this.mActivity)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .progress(iconAttr < 0, Math.max(iconAttr, 0), iconAttr >= 0)
                .title(initialTitle)
                .content(this.mActivity.getString(com.ironsource.adapters.aps.R.string.please_wait));

        // Without this branch the dialog offers no button to stop the task.
        if (cancellable) {
            builder.negativeText(this.mActivity.getString(R.string.cancel));
            builder.onNegative(this::onDialogCancel);
        }

        dialog = builder.build();
    }

    /**
     * Cancels the task first, then dismisses through onCancelled2; the dialog and button arguments
     * are not read.
     */
    private void onDialogCancel(MaterialDialog dialog, Sentiment which) {
        cancel();
        onCancelled2();
    }

    @Override
    public void onCancelled(Object params, @Nullable Throwable err) {
        onCancelled((Void) null, err);
    }

    public final void onCancelled(Void params,  @Nullable Throwable err) {
        // will not have anything
    }

    @Override
    @CallSuper
    public void onError(Throwable e) {
        // A null throwable shows the generic error string instead of a message.
        if (enableErrorToast) {
            AppUtils.toast(mActivity, e != null ? e.getMessage() : mActivity.getString(R.string.some_error_occurred));
        }

        // The dialog is dismissed whether or not a toast was shown.
        dismissDialog();
    }

    @CallSuper
    public void onCancelled2() {
        dismissDialog();
    }

    @Override
    @CallSuper
    public void onCleanup() {
        dismissDialog();
    }

    public MaterialDialog getDialog() {
        return dialog;
    }

    public void setDialogTitle(CharSequence title) {
        if (dialog == null) {
            return;
        }

        // Posts the change to the UI thread, so it can be called from the background work.
        mActivity.runOnUiThread(() -> applyDialogTitle(title));
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public ProgressTask<T> setEnableErrorToast(boolean enable) {
        enableErrorToast = enable;

        return this;
    }

    public final void applyDialogTitle(CharSequence title) {
        dialog.setTitle(title);
    }

    public final void dismissDialog() {
        // Any failure from dismiss is swallowed, so several callbacks can call this in a row
        // without throwing.
        try {
            dialog.dismiss();
        } catch (Throwable ignored) {}
    }

    @Override
    public void onPostExecute(Object result) {
        onPostExecute((Void) null);
    }

    public void onPostExecute(Void aVoid) {
        dismissDialog();
    }
}
