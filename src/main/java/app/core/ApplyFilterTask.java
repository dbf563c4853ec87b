/*
 * Packages a call to DownloadConnectListener.applyFilter as a Runnable so it can be handed to
 * whatever runs it later. The constructor captures every argument in final fields, and run
 * forwards them unchanged in one static call. The list, widgets and dialog are held by reference,
 * so applyFilter sees their state when run executes, not when the task was built.
 */
package app.core;

import idm.internet.download.manager.DownloadConnectListener;

import android.widget.SeekBar;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;

import idm.internet.download.manager.MainActivity;

import java.util.List;

public final class ApplyFilterTask implements Runnable {
    public final DownloadConnectListener listener;
    public final List items;
    public final DownloadInfo info;
    public final String name;
    public final CheckBox checkBox1;
    public final CheckBox checkBox2;
    public final CheckBox checkBox3;
    public final CheckBox checkBox4;
    public final CheckBox checkBox5;
    public final SeekBar seekBar;
    public final int position;
    public final String tag;
    public final int start;
    public final int end;
    public final FilterDialog dialog;

    /**
     * Only stores its arguments and does no validation, so null values reach applyFilter as they
     * are.
     */
    public ApplyFilterTask(DownloadConnectListener listener, List items, DownloadInfo info, String name,
                    CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4,
                    CheckBox checkBox5, SeekBar seekBar, int position, String tag, int start, int end,
                    FilterDialog dialog) {
        this.listener = listener;
        this.items = items;
        this.info = info;
        this.name = name;
        this.checkBox1 = checkBox1;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.checkBox4 = checkBox4;
        this.checkBox5 = checkBox5;
        this.seekBar = seekBar;
        this.position = position;
        this.tag = tag;
        this.start = start;
        this.end = end;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Arguments are positional: name and tag are both Strings, and position, start and end are
        // all ints, so a reordering here still compiles but sends values to the wrong parameters.
        DownloadConnectListener.applyFilter(this.listener, this.items, this.info, this.name, this.checkBox1, this.checkBox2, this.checkBox3, this.checkBox4, this.checkBox5, this.seekBar, this.position, this.tag, this.start, this.end, this.dialog);
    }
}
