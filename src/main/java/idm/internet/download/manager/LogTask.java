/*
 * Builds a bug-report text file and then offers to open or share it. The background step writes
 * device information, any earlier crash log from the cache directory and a dump of the current
 * logcat output into a new file. onPostExecute then either toasts errorMessage or shows a dialog
 * naming the file. On failure, or when logcat yields no lines, the partial file is deleted and
 * errorMessage is set, which tells onPostExecute which path to take.
 */
package idm.internet.download.manager;

import android.app.Activity;
import android.text.TextUtils;

import app.core.AppDeviceInfo;
import app.core.MaterialDialog;
import core.AppUtils;
import app.core.ProgressTask;
import app.core.SmartFile;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Calendar;

public class LogTask extends ProgressTask<Void> {
    /**
     * Kept so onCancelled2 can stop the running logcat process.
     */
    private Process process;
    final MainActivity mainActivity;

    public LogTask(MainActivity mainActivity, Activity activity, boolean cancelable, int message) {
        super(activity, cancelable, message);
        this.mainActivity = mainActivity;
    }

    private String errorMessage;
    private SmartFile logFile;

    /**
     * Static accessor for the report file, which stays null until doInBackground has chosen it.
     */
    public static SmartFile getItem(LogTask task) {
        return task.logFile;
    }

    @Override
    public void onCancelled2() {
        super.onCancelled2();

        try {
            if (process != null) {
                // Destroying the process closes its output, which ends the read loop in
                // doInBackground, either at end of stream or through an exception handled there.
                process.destroy();
            }

        } catch (Throwable e) {
            // nothing
        }
    }

    @Override
    public Void doInBackground() {
        OutputStream out = null;
        try {
            SmartFile dir = new SmartFile(AppUtils.getSettings(mainActivity.getApplicationContext()).getLogRoot(), "logs");
            dir.mkdirs();
            // Falls back to the app's cache directory when the configured log folder cannot be
            // written, for example if mkdirs failed.
            if (!dir.isWritable()) {
                dir = new SmartFile(mainActivity.getCacheDir());
            }
            logFile = new SmartFile(dir, "1DM_log_" + System.currentTimeMillis() + ".txt");
            out = logFile.openOutputStream();

            // The -d flag makes logcat dump the current buffer and exit, so readLine below
            // eventually returns null instead of blocking.
            process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader logReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            // write device info
            out.write(new AppDeviceInfo(mainActivity.getApplicationContext()).describe(app.core.AppUtils.needsBatteryExemption(mainActivity.getApplicationContext())).getBytes("UTF-8"));
            out.write("\n-------------------------------------------\n".getBytes("UTF-8"));

            // write old crash logs
            SmartFile crashLog = new SmartFile(mainActivity.getApplicationContext().getCacheDir(), "idm_crash.log");
            if (crashLog.exists()) {
                out.write("Old crash logs: ".getBytes("UTF-8"));
                out.write(DownloadUtils.formatDate(mainActivity.getApplicationContext(), AppUtils.toCalendar(crashLog.getLastModified(false))).toString().getBytes("UTF-8"));
                out.write("\n...........................................\n".getBytes("UTF-8"));
                InputStream in = null;
                // Read errors in the old crash log are ignored, so the report still gets the
                // logcat part.
                try {
                    byte[] tmp = new byte[8192];
                    in = crashLog.openInputStream();
                    while (true) {
                        int len = in.read(tmp);
                        if (len == -1) {
                            break;
                        }
                        out.write(tmp, 0, len);
                    }
                } catch (Throwable e) {
                    // nothing
                }
                AppUtils.closeQuietly(in);

                out.write("\n-------------------------------------------\n".getBytes("UTF-8"));
            }

            // write current log
            out.write("Current logcat: ".getBytes("UTF-8"));
            out.write(DownloadUtils.formatDateWithLocale(AppUtils.getLocale(), Calendar.getInstance()).toString().getBytes("UTF-8"));
            out.write("\n...........................................\n".getBytes("UTF-8"));
            // Stays false unless logcat produced at least one line; an empty dump counts as a
            // failure.
            boolean success = false;
            while (true) {
                String line = logReader.readLine();
                if (line == null) {
                    break;
                }
                out.write(line.getBytes("UTF-8"));
                out.write("\n".getBytes("UTF-8"));
                success = true;
            }
            try {
                process.destroy();
            } catch (Throwable e) {
                // nothing
            }
            if (!logFile.exists()) {
                errorMessage = mainActivity.getString(R.string.io_error);

            } else if (!success) {
                errorMessage = mainActivity.getString(R.string.no_log);
                // The stream is closed before the delete, so the file is not held open.
                AppUtils.closeQuietly(out);
                logFile.delete();
            }

        } catch (Throwable e) {

            try {
                // process is still null if the failure came before exec; the resulting exception
                // is swallowed here.
                process.destroy();
            } catch (Throwable e1) {
                // nothing
            }

            if (logFile != null) {
                AppUtils.closeQuietly(out);
                logFile.delete();
            }
            // Falls back to the generic I/O message when the exception has no text.
            errorMessage = TextUtils.isEmpty(e.getMessage()) ? mainActivity.getString(R.string.io_error) : e.getMessage();
            return null;

        } finally {
            AppUtils.closeQuietly(out);
        }

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);

        // A non-empty errorMessage means doInBackground failed or found no log; otherwise logFile
        // is the finished report.
        if (!TextUtils.isEmpty(errorMessage)) {
            AppUtils.toast(mainActivity.getApplicationContext(), errorMessage);
        } else {
            new MaterialDialog.Builder(mainActivity)
                    .title(R.string.bug_report)
                    .cancelable(false)
                    .content(mainActivity.getBoldString(R.string.bug_report_msg, logFile.getName()))
                    .positiveText(R.string.open)
                    .negativeText(R.string.share)
                    .neutralText(R.string.close)
                    .onPositive(new OpenFileClickListener(this))
                    .onNegative(new ShareDialogClickListener(this))
                    .show();
        }
    }

}
