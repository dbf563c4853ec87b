package idm.internet.download.manager;

import android.app.Activity;
import android.app.Dialog;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;

import core.AppDialog;
import core.AppUtils;
import app.core.DownloadManager;
import app.core.ProgressTask;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConfirmDownloadTask extends ProgressTask<Void> {
    public final DownloadInfo info;
    public final boolean flag;
    public final CheckBox checkBox;
    public final AtomicBoolean running;
    public final CheckBox checkBox1;
    public final List list;
    public final Dialog dialog;
    public final AppDialog appDialog;
    public final PrepareDownloadTask prepareTask;

    /**
     * checkBox1 is stored as checkBox and checkBox11 as checkBox1. Callers must keep this order.
     */
    public ConfirmDownloadTask(PrepareDownloadTask task, Activity activity, DownloadInfo info, boolean flag, CheckBox checkBox1, AtomicBoolean atomicBoolean, CheckBox checkBox11, List list, Dialog dialog, AppDialog dialog1) {
        super(activity);
        prepareTask = task;
        this.info = info;
        this.flag = flag;
        this.checkBox = checkBox1;
        this.running = atomicBoolean;
        this.checkBox1 = checkBox11;
        this.list = list;
        this.dialog = dialog;
        this.appDialog = dialog1;
    }

    @Override
    public Void doInBackground() {
        // The request built by buildFileName is set before saving, so the saved download carries
        // it.
        info.ۦۡۛ(false, flag).setRequest(AppUtils.buildFileName(prepareTask.parent.mainActivity.getApplicationContext(),
                info, true));
        try {
            DownloadManager.getInstance().removeDownloadUrl(info.ۦۛ۠());
        } catch (Throwable th) {

        }
        try {
            // addDownload needs checkBox checked and running true. A failure here does not stop
            // the save and start.
            if (checkBox.isChecked() && running.get()) {
                DownloadManager.getInstance().getDownloadManager2().addDownload(0L,
                        AppUtils.getFolderName(info.ۦۛۢ()), info.ۦۛۘ(),
                        info.ۦۙۨ(), checkBox1.isChecked());
            }
        } catch (Exception th) {

        }
        DownloadManager.getInstance().getDownloadManager2().saveDownload(info, list);
        DownloadService.startService(prepareTask.parent.mainActivity.getApplicationContext(), info,
                false);
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // dialog may be null and is skipped then. appDialog is always dismissed, so it must not be
        // null.
        if (dialog != null) {
            dialog.dismiss();
        }
        appDialog.dismiss();
    }
}
