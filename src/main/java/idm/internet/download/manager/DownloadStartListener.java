/*
 * Handles the positive click of the download dialog by reading the name and URL texts and handing
 * TorrentLinkTask a callback that later runs validateAndStart. validateAndStart re-enables the
 * file name view in some cases, and it stops with a message in errorView when the name or URL is
 * empty. Otherwise it passes the dialog widgets, the clicked dialog and parentDialog to
 * DownloadPrepareTask and runs it. The constructor only stores the references it receives, and
 * onClick forwards those fields as arguments rather than reading them inside validateAndStart.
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

import core.AppUtils;
import app.core.MaterialDialog;
import app.core.Sentiment;

import java.util.List;

/**
 * Start listener for download dialog
 */
public class DownloadStartListener implements MaterialDialog.AppDialogListener {

    /**
     * Supplies the error strings and is handed to both TorrentLinkTask and DownloadPrepareTask.
     */
    public final Downloader downloader;
    public final MaterialEditText nameInput, urlInput;
    public final DownloadInfo info;
    public final FileNameView fileNameView;
    public final TextView errorView;
    public final MaterialBetterSpinner spinner;
    public final CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5;
    public final SeekBar seekBar1, seekBar2;
    public final MaterialEditText textInput1, textInput2;
    public final SeekBar seekBar3;
    public final CheckBox checkBox6;
    public final MaterialEditText textInput3, textInput4;
    public final boolean flag;
    public final List tags;
    public final MaterialDialog parentDialog;
    public final CheckBox checkBox7, checkBox8, checkBox9;
    public final StringBuilder builder;

    /**
     * Each argument is assigned to the field of the same name, so the listener holds references to
     * the caller's widgets, list and builder rather than values read from them.
     */
    public DownloadStartListener(Downloader downloader, MaterialEditText nameInput, MaterialEditText urlInput, DownloadInfo info,
                                 FileNameView fileNameView, TextView errorView, MaterialBetterSpinner spinner, CheckBox checkBox1,
                                 CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CheckBox checkBox5, SeekBar seekBar1,
                                 SeekBar seekBar2, MaterialEditText textInput1, MaterialEditText textInput2, SeekBar seekBar3,
                                 CheckBox checkBox6, MaterialEditText textInput3, MaterialEditText textInput4, boolean flag,
                                 List tags, MaterialDialog parentDialog, CheckBox checkBox7, CheckBox checkBox8, CheckBox checkBox9,
                                 StringBuilder builder) {
        this.downloader = downloader;
        this.nameInput = nameInput;
        this.urlInput = urlInput;
        this.info = info;
        this.fileNameView = fileNameView;
        this.errorView = errorView;
        this.spinner = spinner;
        this.checkBox1 = checkBox1;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.checkBox4 = checkBox4;
        this.checkBox5 = checkBox5;
        this.seekBar1 = seekBar1;
        this.seekBar2 = seekBar2;
        this.textInput1 = textInput1;
        this.textInput2 = textInput2;
        this.seekBar3 = seekBar3;
        this.checkBox6 = checkBox6;
        this.textInput3 = textInput3;
        this.textInput4 = textInput4;
        this.flag = flag;
        this.tags = tags;
        this.parentDialog = parentDialog;
        this.checkBox7 = checkBox7;
        this.checkBox8 = checkBox8;
        this.checkBox9 = checkBox9;
        this.builder = builder;
    }

    @Override
    public void onClick(MaterialDialog dialog, Sentiment which) {


        //Start download
        final String name = AppUtils.getText(nameInput);
        // Both texts are read once, at click time, so the callback below validates these captured
        // values even if the fields change while TorrentLinkTask is running.
        final String url = AppUtils.getText(urlInput);

        // Validation does not run here; it happens only when TorrentLinkTask invokes this
        // callback. The dialog passed to onClick goes in as the dialog argument, kept apart from
        // the stored parentDialog.
        TorrentLinkTask torrentTask = new TorrentLinkTask(this, downloader, name, () -> validateAndStart(info, fileNameView, name,
                errorView, url, spinner, checkBox1, checkBox2, checkBox3, checkBox4, checkBox5,
                seekBar1, seekBar2, textInput1, textInput2, seekBar3, checkBox6, textInput3,
                textInput4, flag, tags, dialog, parentDialog, checkBox7, checkBox8, checkBox9
        ));
        // onClick returns right after starting the task, so any error is reported later through
        // errorView rather than from the click handler.
        torrentTask.execute();

    }


    /**
     * The parameters mirror the stored fields, plus the dialog that was clicked. The method either
     * shows one error and returns, or hands everything to DownloadPrepareTask.
     */
    public final void validateAndStart(final DownloadInfo info, FileNameView fileNameView, final String name, TextView errorView, final String url,
                                 MaterialBetterSpinner spinner, final CheckBox checkBox1, CheckBox checkBox2, final CheckBox checkBox3, final CheckBox checkBox4,
                                 final CheckBox checkBox5, SeekBar seekBar1, SeekBar seekBar2, final MaterialEditText textInput1, final MaterialEditText textInput2,
                                 SeekBar seekBar3, final CheckBox checkBox6, final MaterialEditText textInput3, final MaterialEditText textInput4, boolean flag,
                                 List tags, MaterialDialog dialog, MaterialDialog parentDialog, CheckBox checkBox7, CheckBox checkBox8, CheckBox checkBox9) {

        // This runs before validation, so the file name view is re-enabled even when an error
        // below stops the start. It happens when isTorrent() is false or the device is offline.
        if (!info.isTorrent() || !AppUtils.isConnected()) {
            fileNameView.setEnabled(true);
        }

        // The name is checked before the URL, so when both are empty only the enter-name error is
        // shown; the user fixes the name and then sees the URL error on the next click.
        if (name.length() == 0) {
            errorView.setText(downloader.getString(R.string.error) + ": " + downloader.getString(R.string.enter_name));
            errorView.setTag("");
            errorView.setVisibility(View.VISIBLE);
            return;
        }

        // The URL check repeats the name check's three steps: it sets the text, clears the tag and
        // shows the view.
        if (url.length() == 0) {
            errorView.setText(downloader.getString(R.string.error) + ": " + downloader.getString(R.string.enter_url));
            errorView.setTag("");
            errorView.setVisibility(View.VISIBLE);
            return;
        }

        // setEnableErrorToast(false) is applied before execute, so it is already set when the task
        // starts. Both dialogs and errorView are passed on, so the prepare step can report errors
        // or close the dialogs itself.
        new DownloadPrepareTask(this, downloader, true, info, url,
                spinner, name, fileNameView, checkBox1, checkBox2, checkBox3, checkBox4, checkBox5,
                seekBar1, seekBar2, textInput1, textInput2, seekBar3, checkBox6, textInput3, textInput4,
                flag, tags, errorView, dialog, parentDialog, checkBox7, checkBox8, checkBox9)
                .setEnableErrorToast(false).execute();
    }

}
