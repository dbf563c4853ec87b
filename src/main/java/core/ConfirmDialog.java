package core;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.core.MaterialDialog;

/**
 * The "rate the app" prompt of the main screen. Every call of showIfNeeded counts one launch; the
 * prompt comes once the app has been installed a number of days and launched a number of times,
 * then again after the reminder interval when the user chose "later". "No" ends it for good, and
 * so does rating.
 */
public class ConfirmDialog {

    private static final String KEY_FIRST_LAUNCH = "rate_first_launch";
    private static final String KEY_LAUNCHES = "rate_launch_count";
    private static final String KEY_REMIND_AT = "rate_remind_at";
    private static final String KEY_DONE = "rate_done";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Activity activity;
    private int minDays = 5;
    private int minLaunches = 3;
    private int remindDays = 6;
    private int remindLaunches = 4;
    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private CharSequence neutralText;

    public ConfirmDialog(Activity activity) {
        this.activity = activity;
    }

    /** Days installed and launches before the first prompt, then days and launches between reminders. */
    public void setThresholds(int minDays, int minLaunches, int remindDays, int remindLaunches) {
        this.minDays = minDays;
        this.minLaunches = minLaunches;
        this.remindDays = remindDays;
        this.remindLaunches = remindLaunches;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setPositiveText(CharSequence positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(CharSequence negativeText) {
        this.negativeText = negativeText;
    }

    /** An empty text leaves out the "later" button. */
    public void setNeutralText(CharSequence neutralText) {
        this.neutralText = neutralText;
    }

    /** Counts this launch and shows the prompt when it is due; true when it was shown. */
    public boolean showIfNeeded() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        if (prefs.getBoolean(KEY_DONE, false)) {
            return false;
        }
        long now = System.currentTimeMillis();
        long first = prefs.getLong(KEY_FIRST_LAUNCH, 0L);
        if (first == 0L) {
            first = now;
        }
        int launches = prefs.getInt(KEY_LAUNCHES, 0) + 1;
        long remindAt = prefs.getLong(KEY_REMIND_AT, 0L);
        prefs.edit().putLong(KEY_FIRST_LAUNCH, first).putInt(KEY_LAUNCHES, launches).apply();
        boolean due = remindAt > 0L ? now >= remindAt && launches >= remindLaunches
                : now - first >= minDays * DAY && launches >= minLaunches;
        if (!due || activity.isFinishing()) {
            return false;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity).title(title).content(message)
                .positiveText(positiveText).negativeText(negativeText)
                .onPositive((dialog, which) -> {
                    prefs.edit().putBoolean(KEY_DONE, true).apply();
                    openStorePage();
                })
                .onNegative((dialog, which) -> prefs.edit().putBoolean(KEY_DONE, true).apply());
        if (!TextUtils.isEmpty(neutralText)) {
            builder.neutralText(neutralText).onNeutral((dialog, which) -> remindLater(prefs));
        }
        builder.cancelListener(dialog -> remindLater(prefs)).show();
        return true;
    }

    private void remindLater(SharedPreferences prefs) {
        prefs.edit().putLong(KEY_REMIND_AT, System.currentTimeMillis() + remindDays * DAY).putInt(KEY_LAUNCHES, 0).apply();
    }

    private void openStorePage() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (Throwable e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            } catch (Throwable ignored) {
            }
        }
    }
}
