/*
 * Packages every input of a download-start dialog into one Runnable, so that the call to
 * Downloader.StartListener.startDownload can be deferred and later made with exactly the captured
 * values. The constructor only stores its twenty-seven arguments in final fields, with no checks
 * and no copies. The run method passes them on in the same order. Nothing is computed here, and
 * all behaviour lives in startDownload.
 */
package app.core;

import idm.internet.download.manager.Downloader;

public final class DownloadRunnable3 implements java.lang.Runnable
{
    public final Downloader.StartListener listener;
    public final com.aspsine.multithreaddownload.DownloadInfo downloadInfo;
    public final java.lang.String url;
    public final com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner spinner;
    public final java.lang.String fileName;
    public final acr.browser.lightning.view.FileNameView fileNameView;
    /**
     * Several fields share a type: nine CheckBoxes, three SeekBars, four MaterialEditTexts and two
     * DialogStates. Their order here mirrors the constructor and the startDownload argument list,
     * and swapping two same-typed values would still compile.
     */
    public final carbon.widget.CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5;
    public final android.widget.SeekBar seekBar1, seekBar2;
    public final com.rengwuxian.materialedittext.MaterialEditText editText1, editText2;
    public final android.widget.SeekBar seekBar3;
    public final carbon.widget.CheckBox checkBox6;
    public final com.rengwuxian.materialedittext.MaterialEditText editText3, editText4;
    public final boolean flag;
    /**
     * This is a raw List, so the types of its elements are not checked at compile time here.
     */
    public final java.util.List list;
    public final android.widget.TextView textView;
    public final DialogState dialogState, dialogState2;
    public final carbon.widget.CheckBox checkBox7, checkBox8, checkBox9;

    /**
     * Widgets are stored by reference and not read here. Whatever startDownload reads from them
     * therefore reflects their state when run executes, not when this object was built.
     */
    public DownloadRunnable3 (
        final Downloader.StartListener listener,
        final com.aspsine.multithreaddownload.DownloadInfo downloadInfo,
        final java.lang.String url,
        final com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner spinner,
        final java.lang.String fileName,
        final acr.browser.lightning.view.FileNameView fileNameView,
        final carbon.widget.CheckBox checkBox1,
        final carbon.widget.CheckBox checkBox2,
        final carbon.widget.CheckBox checkBox3,
        final carbon.widget.CheckBox checkBox4,
        final carbon.widget.CheckBox checkBox5,
        final android.widget.SeekBar seekBar1,
        final android.widget.SeekBar seekBar2,
        final com.rengwuxian.materialedittext.MaterialEditText editText1,
        final com.rengwuxian.materialedittext.MaterialEditText editText2,
        final android.widget.SeekBar seekBar3,
        final carbon.widget.CheckBox checkBox6,
        final com.rengwuxian.materialedittext.MaterialEditText editText3,
        final com.rengwuxian.materialedittext.MaterialEditText editText4,
        final boolean flag,
        final java.util.List list,
        final android.widget.TextView textView,
        final DialogState dialogState,
        final DialogState dialogState2,
        final carbon.widget.CheckBox checkBox7,
        final carbon.widget.CheckBox checkBox8,
        final carbon.widget.CheckBox checkBox9)
    {
        this.listener = listener;
        this.downloadInfo = downloadInfo;
        this.url = url;
        this.spinner = spinner;
        this.fileName = fileName;
        this.fileNameView = fileNameView;
        this.checkBox1 = checkBox1;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.checkBox4 = checkBox4;
        this.checkBox5 = checkBox5;
        this.seekBar1 = seekBar1;
        this.seekBar2 = seekBar2;
        this.editText1 = editText1;
        this.editText2 = editText2;
        this.seekBar3 = seekBar3;
        this.checkBox6 = checkBox6;
        this.editText3 = editText3;
        this.editText4 = editText4;
        this.flag = flag;
        this.list = list;
        this.textView = textView;
        this.dialogState = dialogState;
        this.dialogState2 = dialogState2;
        this.checkBox7 = checkBox7;
        this.checkBox8 = checkBox8;
        this.checkBox9 = checkBox9;
    }

    @Override
    public final void run ()
    {
        // startDownload is a static method on Downloader.StartListener that takes the listener as
        // its first argument, so the listener is passed explicitly rather than used as the call
        // target. The argument order must match its parameter order exactly, because same-typed
        // arguments can be swapped without a compile error.
        Downloader.StartListener.startDownload
            (listener, downloadInfo, url, spinner, fileName, fileNameView, checkBox1, checkBox2, checkBox3, checkBox4, checkBox5,
                seekBar1, seekBar2, editText1, editText2, seekBar3, checkBox6, editText3, editText4, flag, list, textView, dialogState,
                dialogState2, checkBox7, checkBox8, checkBox9);
    }
}
