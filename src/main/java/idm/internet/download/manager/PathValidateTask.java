/*
 * Checks a user-typed storage path on a background thread and, if the path passes, stores it as
 * the download path. doInBackground returns a message for a rejected path. onSuccess2 passes that
 * result to showResult, which either saves the path and closes the input dialog or shows the
 * message in an error dialog.
 */
package idm.internet.download.manager;

import android.text.TextUtils;
import android.view.View;

import carbon.widget.RadioButton;

import app.core.ActivityHost;
import app.core.MaterialDialog;
import core.AppUtils;
import app.core.BackgroundTask;
import app.core.SmartFile;

public class PathValidateTask extends BackgroundTask<CharSequence> {
    public final ChangePathClickListener click;
    public final SmartFile file;
    public final MaterialDialog dialog;
    public final RadioButton radio;

    public PathValidateTask(ChangePathClickListener click, ActivityHost host, SmartFile file, MaterialDialog dialog, RadioButton radio) {
        super(host);
        this.click = click;
        this.file = file;
        this.dialog = dialog;
        this.radio = radio;
    }

    @Override
    public void onSuccess2(CharSequence result) {
        showResult(result);
    }

    // Returns an error message, or null when the path is accepted.
    @Override
    public CharSequence doInBackground() {
        CharSequence result = null;
        try {
            // A path passes this first check if it is one of the storage roots found on the device
            // or is a directory; anything else gets the invalid-card message.
            if (AppUtils.findStorageRoots(click.activity.getApplicationContext(), null).contains(file.getPath()) || file.isDirectory()) {
                // These top-level system folders are rejected even though they are directories,
                // e.g. "/storage/emulated" fails while "/storage/emulated/0/Download" goes on to
                // the write check.
                if (AppUtils.equalsAny(file.getPath(), "/", "/storage", "/storage/emulated", "/mnt", "/mnt/shell", "/mnt/shell/emulated")) {
                    result = click.activity.getString(R.string.invalid_card);
                } else {
                    if (AppUtils.isWritable(click.activity.getApplicationContext(), file.getPath())) {
                        result = click.activity.getString(R.string.path_is_writable);
                    }
                }
            } else {
                result = click.activity.getString(R.string.invalid_card);
            }
        } catch (Throwable e) {
            // An exception's message becomes the result, or the invalid-card text through
            // AppUtils.fallbackMessage.
            result = AppUtils.fallbackMessage(e.getMessage(), click.activity.getString(R.string.invalid_card));
        }
        return result;
    }

    public void showResult(CharSequence result) {
        // Null or empty means the path is accepted. It goes to both the settings and the
        // "external_card_path" preference, which prefills the input dialog next time.
        if (TextUtils.isEmpty(result)) {
            AppUtils.getSettings(click.activity.getApplicationContext()).setDownloadPath(file.getPath());
            AppUtils.getPrefs(click.activity.getApplicationContext())
                    .putString("external_card_path", file.getPath());
            dialog.dismiss();
            radio.setVisibility(View.VISIBLE);
        } else {
            new MaterialDialog.Builder(click.activity)
                    .title(click.activity.getString(R.string.error) + "!")
                    .content(result)
                    .positiveText(click.activity.getString(R.string.ok))
                    .show();
        }
    }
}
