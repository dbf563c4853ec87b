/*
 * Handles confirmation of a rename dialog for a download. The name is rejected with an inline
 * error if it has forbidden characters, is empty, matches the current name ignoring case, or is
 * over 230 bytes. A valid name is then checked for an existing file in the download's directory on
 * a background task, and an overwrite prompt appears when AppUtils.shouldConfirmOverwrite says so.
 * Confirming closes the rename dialog and runs the Task2 through SingleStringTask with the new
 * name, and the string it returns goes to the Callback2.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.FileNameView;

import android.app.Activity;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.ActivityHost;
import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.Callback2;
import app.core.Sentiment;
import app.core.Task2;

import java.util.HashSet;
import java.util.Set;

public class FileNameConfirmListener implements MaterialDialog.AppDialogListener
{

    private final FileNameView view;
    private final Activity activity;
    private final DownloadInfo info;
    private final ActivityHost host;
    private final Task2 task;
    private final Callback2 callback;

    public FileNameConfirmListener(FileNameView view, Activity activity, DownloadInfo info, ActivityHost host, Task2 task, Callback2 callback) {
        this.view = view;
        this.activity = activity;
        this.info = info;
        this.host = host;
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void onClick(MaterialDialog dialog, Sentiment action) {

        String fileName = view.getFileName();

        Set<String> invalid = new HashSet<String>();
        // Tests each character against the 14 forbidden ones. The set keeps each offender once, so
        // "a?b?c*" yields ? and *, in no fixed order.
        for (int i=0;i<fileName.length();i++) {

            for (int j = 0; j < 14; j++) {
                if(fileName.charAt(i)==("|\\?*\":/'!“”‘’#").charAt(j)) {
                    invalid.add(Character.toString(("|\\?*\":/'!“”‘’#").charAt(j)));
                    break;
                }
            }
        }

        if(invalid.size()>0) {
            // The error lists the offending characters separated by spaces, padded with two spaces
            // on each side.
            view.setError(activity.getString(R.string.valid_file_msg,TextUtils.concat("  ", TextUtils.join(" ", invalid), "  ")));
            return;
        }

        // The name with its extension is what gets checked from here on and passed to the task;
        // the character scan above used getFileName.
        String fileNameWithExtension = view.getFileNameWithExtension();
        if(fileNameWithExtension.length() == 0) {

            view.setError(activity.getString(R.string.invalid,activity.getString(R.string.file_name).toLowerCase()));
        }
        else if(fileNameWithExtension.equalsIgnoreCase(info.getFileName())) {

            // Reusing the current name, even in different case, is treated as no change.
            view.setError(activity.getString(R.string.diff_file_name));
        }
        else {

            try {
                // Counts bytes in the platform charset (UTF-8 on Android), not characters. For
                // example, 100 “ characters take 300 bytes and exceed 230.
                int length = fileNameWithExtension.getBytes().length;
                if(length > 230) {
                    view.setError(activity.getString(R.string.long_name,230));
                    return;
                }
            } catch (Throwable ignored) {}

            // Wrapped in a Runnable so the direct path and the overwrite prompt both run the same
            // step.
            Runnable onConfirmed =  ()-> runTask(host,task,callback,fileNameWithExtension);

            new BackgroundTask<Boolean>(host) {

                @Override
                public Boolean doInBackground() {
                    // The file-existence check runs off the main thread; its result arrives in
                    // onSuccess2.
                    return AppUtils.fileExistsAt(info.getDirectory(), fileNameWithExtension);
                }

                @Override
                public void onSuccess2(Boolean result) {

                    // Continue on the prompt closes the original rename dialog, not only the
                    // prompt, and then starts the task.
                    if(AppUtils.shouldConfirmOverwrite(result)) {

                        new MaterialDialog.Builder(activity).cancelable(false)
                                .title(R.string.name)
                                .positiveText(R.string.continue_)
                                .negativeText(R.string.cancel)
                                .neutralText(R.string.edit)
                                .onPositive((d,oi)->dismissThenRun(dialog,onConfirmed,d,oi))
                                .show();
                    }
                    else {

                        // With no prompt needed, the dialog closes and the task starts at once.
                        dialog.dismiss();
                        onConfirmed.run();
                    }
                }
            }.execute();
        }
    }

    /**
     * Shaped to fit the onPositive callback; d1 is the rename dialog that gets dismissed before
     * the action runs.
     */
    private static void dismissThenRun(MaterialDialog d1, Runnable runnable, MaterialDialog d, Sentiment oi) {
        d1.dismiss();
        runnable.run();
    }

    /**
     * The task receives the new name as its input, and its string result goes to the callback.
     */
    private void runTask(ActivityHost host, Task2 task, Callback2 callback, String fileNameWithExtension) {
        new SingleStringTask(this,host,task,callback).withInput(fileNameWithExtension).execute();
    }
}
