/*
 * Captures a download's info, chosen name and path, and the state of many dialog widgets, so that
 * the start can run later as a Runnable. run passes every captured value, in exactly the
 * constructor's parameter order, to the static DownloadStartListener.startDownload. The object
 * holds no logic beyond that hand-off, and every field is final and set once.
 */
package app.core;

import acr.browser.lightning.view.FileNameView;

import android.widget.SeekBar;
import android.widget.TextView;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import idm.internet.download.manager.DownloadStartListener;

import java.util.List;

public final class DownloadStarter implements Runnable {
    public final DownloadInfo downloadInfo;
    public final DownloadStartListener downloadListener;
    public final DownloadDialog intercept;
    public final List items;
    public final boolean flag;
    public final CheckBox checkBox1;
    public final CheckBox checkBox2;
    public final CheckBox checkBox3;
    public final CheckBox checkBox4;
    public final CheckBox checkBox5;
    public final SeekBar seekBar1;
    public final SeekBar seekBar2;
    public final MaterialEditText editText1;
    public final MaterialEditText editText2;
    public final SeekBar seekBar3;
    public final CheckBox checkBox6;
    public final MaterialEditText editText3;
    public final MaterialEditText editText4;
    public final CheckBox checkBox7;
    public final CheckBox checkBox8;
    public final CheckBox checkBox9;
    public final FileNameView fileNameView;
    public final String fileName;
    public final TextView statusView;
    public final String path;
    public final MaterialBetterSpinner spinner;

    /**
     * Each parameter goes to one field. Nothing is checked, so a null widget is stored as is and
     * reaches startDownload unchanged.
     */
    public DownloadStarter(DownloadStartListener downloadStartListener, DownloadInfo downloadInfo, FileNameView fileNameView, String str, TextView textView,
            String str2, MaterialBetterSpinner materialBetterSpinner, CheckBox checkBox,
            CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CheckBox checkBox5,
            SeekBar seekBar, SeekBar seekBar2, MaterialEditText editText, MaterialEditText editText2,
            SeekBar seekBar3, CheckBox checkBox6, MaterialEditText editText3, MaterialEditText editText4, boolean flag,
            List list, DownloadDialog intercept, DownloadDialog dialogState, CheckBox checkBox7, CheckBox checkBox8, CheckBox checkBox9) {
        this.downloadListener = downloadStartListener;
        this.downloadInfo = downloadInfo;
        this.fileNameView = fileNameView;
        this.fileName = str;
        this.statusView = textView;
        this.path = str2;
        this.spinner = materialBetterSpinner;
        this.checkBox1 = checkBox;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.checkBox4 = checkBox4;
        this.checkBox5 = checkBox5;
        this.seekBar1 = seekBar;
        this.seekBar2 = seekBar2;
        this.editText1 = editText;
        this.editText2 = editText2;
        this.seekBar3 = seekBar3;
        this.checkBox6 = checkBox6;
        this.editText3 = editText3;
        this.editText4 = editText4;
        this.flag = flag;
        this.items = list;
        this.intercept = intercept;
        this.dialogState = dialogState;
        this.checkBox7 = checkBox7;
        this.checkBox8 = checkBox8;
        this.checkBox9 = checkBox9;
    }

    /**
     * Declared after the constructor, but still final and assigned there, as Java allows. It is
     * passed as the second DownloadDialog argument, next to intercept.
     */
    public final DownloadDialog dialogState;

    @Override
    public final void run() {
        // Argument order must match startDownload's parameter list exactly. Many neighbours share
        // a type (nine CheckBoxes, three SeekBars, four MaterialEditTexts, two DownloadDialogs,
        // two Strings), so a swap would still compile but would pass the wrong value.
        DownloadStartListener.startDownload(this.downloadListener, this.downloadInfo, this.fileNameView, this.fileName, this.statusView, this.path, this.spinner, this.checkBox1, this.checkBox2, this.checkBox3, this.checkBox4, this.checkBox5, this.seekBar1, this.seekBar2, this.editText1, this.editText2, this.seekBar3, this.checkBox6, this.editText3, this.editText4, this.flag, this.items, this.intercept, this.dialogState, this.checkBox7, this.checkBox8, this.checkBox9);
    }
}
