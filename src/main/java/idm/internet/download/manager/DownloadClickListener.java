/*
 * Confirms a download dialog by reading the name and URL fields and starting the preparation work.
 * onClick reads both fields once, wraps a call to startDownload in a Runnable and hands it to
 * DownloadClickTorrentTask, which decides when to run it. startDownload rejects an empty name or
 * URL text by showing a message in errorView. Otherwise it passes every dialog widget, flag and
 * list on to DownloadClickPrepareTask. runStartDownload lets other code reach startDownload
 * through a listener instance. The widgets are shared with the dialog: this class reads them and
 * hands them on, and the shown code never replaces them.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.FileNameView;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import app.core.MaterialDialog;
import core.AppUtils;
import app.core.Sentiment;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadClickListener implements MaterialDialog.AppDialogListener {

    /**
     * Each field is final and is set once by the constructor from the dialog that built this
     * listener. onClick reads the fields again on every click, so later changes to widget state
     * are picked up but the flags and list stay as captured.
     */
    public final StringBuilder builder;
    public final MaterialEditText nameEdit;
    public final boolean flag1;
    public final boolean flag;
    public final CheckBox checkBox8;
    public final List list;
    public final CheckBox checkBox7;

    public final FileNameView fileNameView;
    public final DownloadInfo info;
    public final MainActivity mainActivity;
    public final CheckBox checkBox;
    public final CheckBox checkBox1;
    public final CheckBox checkBox2;
    public final CheckBox checkBox3;
    public final CheckBox checkBox4;
    public final TextView errorView;
    public final MaterialEditText urlEdit;
    public final MaterialDialog dialog;
    public final SeekBar seekBar;
    public final SeekBar seekBar1;
    public final MaterialEditText editText;
    public final MaterialEditText editText1;
    public final SeekBar seekBarspinner;
    public final MaterialBetterSpinner folderSpinner;
    public final CheckBox checkBox6;
    public final AtomicBoolean running;
    public final CheckBox checkBox5;
    public final MaterialEditText editText3;
    public final MaterialEditText editText2;


    /**
     * Copies each argument into the field of the same name. The parameter order differs from the
     * field declaration order, so callers must follow this signature rather than the field list.
     */
    public DownloadClickListener(MainActivity mainActivity,
                                 MaterialEditText nameEdit,
                                 MaterialEditText urlEdit,
                                 DownloadInfo info,
                                 FileNameView fileNameView,
                                 TextView errorView,
                                 MaterialBetterSpinner folderSpinner,
                                 CheckBox checkBox,
                                 CheckBox checkBox1,
                                 CheckBox checkBox2,
                                 CheckBox checkBox3,
                                 CheckBox checkBox4,
                                 SeekBar seekBar,
                                 SeekBar seekBar1,
                                 MaterialEditText editText,
                                 MaterialEditText editText1,
                                 SeekBar seekBarspinner,
                                 CheckBox checkBox5,
                                 MaterialEditText editText2,
                                 MaterialEditText editText3,
                                 boolean flag,
                                 List list,
                                 MaterialDialog dialog,
                                 CheckBox checkBox6,
                                 AtomicBoolean running,
                                 CheckBox checkBox7,
                                 CheckBox checkBox8, boolean flag1, StringBuilder builder) {
        this.mainActivity = mainActivity;
        this.nameEdit = nameEdit;
        this.urlEdit = urlEdit;
        this.info = info;
        this.fileNameView = fileNameView;
        this.errorView = errorView;
        this.folderSpinner = folderSpinner;
        this.checkBox = checkBox;
        this.checkBox1 = checkBox1;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.checkBox4 = checkBox4;
        this.seekBar = seekBar;
        this.seekBar1 = seekBar1;
        this.editText = editText;
        this.editText1 = editText1;
        this.seekBarspinner = seekBarspinner;
        this.checkBox5 = checkBox5;
        this.editText2 = editText2;
        this.editText3 = editText3;
        this.flag = flag;
        this.list = list;
        this.dialog = dialog;
        this.checkBox6 = checkBox6;
        this.running = running;
        this.checkBox7 = checkBox7;
        this.checkBox8 = checkBox8;
        this.flag1 = flag1;
        this.builder = builder;
    }

    // Static entry point that forwards to startDownload.
    public static void runStartDownload(DownloadClickListener listener, DownloadInfo info, FileNameView fileNameView, String fileName, TextView errorView, String torrentUrl, MaterialBetterSpinner folderSpinner, CheckBox checkBox, CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, SeekBar seekBar, SeekBar seekBarSpinner, MaterialEditText editText, MaterialEditText editText1, SeekBar seekBar1, CheckBox checkBox5, MaterialEditText editText2, MaterialEditText editText3, boolean flag, List list, MaterialDialog newDialog, MaterialDialog dialog, CheckBox checkBox6, AtomicBoolean running, CheckBox checkBox7, CheckBox checkBox8, boolean flag1) {
        // Forwards every argument in the same position as startDownload's own parameter list, so
        // the two signatures must change together. It adds no checks of its own.
        listener.startDownload(info, fileNameView, fileName, errorView, torrentUrl, folderSpinner, checkBox, checkBox1, checkBox2, checkBox3, checkBox4, seekBar, seekBarSpinner, editText, editText1, seekBar1, checkBox5, editText2, editText3, flag, list, newDialog, dialog, checkBox6, running, checkBox7, checkBox8, flag1);
    }

    @Override
    public void onClick(MaterialDialog dialog, Sentiment which) {
        // The file name is read once here, at click time. The runnable and the torrent task both
        // get this snapshot, so edits made after the click do not reach them.
        String name = AppUtils.getText(nameEdit);
        // The local is called folder, but it holds the text of urlEdit and is passed to
        // startDownload as torrentUrl.
        String folder = AppUtils.getText(urlEdit);
        // The clicked dialog argument fills the newDialog parameter, and the field this.dialog
        // fills the dialog parameter. Positions do not follow names for the seek bars: field
        // seekBar1 fills parameter seekBarSpinner, and field seekBarspinner fills parameter
        // seekBar1.
        Runnable ct = () -> startDownload(info, fileNameView, name, errorView, folder, folderSpinner, checkBox, checkBox1, checkBox2, checkBox3, checkBox4, seekBar, seekBar1, editText, editText1, seekBarspinner, checkBox5, editText2, editText3, flag, list, dialog, this.dialog, checkBox6, running, checkBox7, checkBox8, flag1);
        // The runnable is only built here. It is handed to DownloadClickTorrentTask together with
        // the name, which runs it when done.
        new DownloadClickTorrentTask(this, mainActivity, name, ct).execute();
    }

    /**
     * Checks that the file name and the torrentUrl text are non-empty, then starts
     * DownloadClickPrepareTask. Both strings must be non-null, because length() is called on them. On
     * an empty value the error is shown in errorView and no task starts.
     */
    public final void startDownload(DownloadInfo info, FileNameView fileNameView, String fileName, TextView errorView, String torrentUrl, MaterialBetterSpinner folderSpinner, CheckBox checkBox, CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, SeekBar seekBar, SeekBar seekBarSpinner, MaterialEditText editText, MaterialEditText editText1, SeekBar seekBar1, CheckBox checkBox5, MaterialEditText editText2, MaterialEditText editText3, boolean flag, List list, MaterialDialog newDialog, MaterialDialog dialog, CheckBox checkBox6, AtomicBoolean running, CheckBox checkBox7, CheckBox checkBox8, boolean flag1) {
        // This runs before the empty checks, so fileNameView is re-enabled even when the method
        // returns early. That happens when info.isTorrent() is false or there is no connection.
        if (!info.isTorrent() || !AppUtils.isConnected())
            fileNameView.setEnabled(true);
        // The name is checked before the URL, so when both are empty only the name message is
        // shown. The message is two resource strings joined by ": ".
        if (fileName.length() == 0) {
            errorView.setText(mainActivity.getString(2131954034) + ": " + mainActivity.getString(2131952452));
            // The tag is reset to an empty string each time an error is shown.
            errorView.setTag("");
            errorView.setVisibility(View.VISIBLE);
            return;
        }

        // This check is reached only with a non-empty name. It uses the same first string as the
        // name check and a different second one.
        if (torrentUrl.length() == 0) {
            errorView.setText(mainActivity.getString(2131954034) + ": " + mainActivity.getString(2131952453));
            errorView.setTag("");
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        // errorView, newDialog and dialog move to later positions here than in startDownload's own
        // parameter list, so match arguments against DownloadClickPrepareTask's constructor and
        // not against this method.
        DownloadClickPrepareTask preTask = new DownloadClickPrepareTask(this, mainActivity, true, info, torrentUrl, folderSpinner, fileName,
                fileNameView, checkBox, checkBox1, checkBox2, checkBox3, checkBox4, seekBar,
                seekBarSpinner, editText, editText1, seekBar1, checkBox5, editText2, editText3,
                flag, list, errorView, newDialog, dialog, checkBox6, running, checkBox7, checkBox8, flag1);
        // The error toast setting is applied to the task before execute is called.
        preTask.setEnableErrorToast(false).execute();
    }

}
