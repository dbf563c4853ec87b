/*
 * Captures every argument of one ConnectionListener.startDownload call at construction and replays
 * them unchanged when run. The call can then be handed to anything that accepts a Runnable. The
 * download list, the info, the text, five checkboxes, the seek bar, the speed, the path, the start
 * and end values, the AtomicBoolean and the dialog all travel together.
 */
package app.core;

import android.widget.SeekBar;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;

import idm.internet.download.manager.ConnectionListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Передаёт сохранённые значения в ConnectionListener.startDownload.
 */
public final class DownloadRunnable implements Runnable {

    public final ConnectionListener connectionListener;

    public final List items;

    public final DownloadInfo downloadInfo;

    public final String text;

    public final CheckBox checkBox;

    public final CheckBox checkBox3;

    public final CheckBox checkBox4;

    public final CheckBox checkBox5;

    public final CheckBox checkBox6;

    public final SeekBar seekBar;

    public final int speed;

    public final String path;

    public final int start;

    public final int end;

    /**
     * The same AtomicBoolean instance reaches startDownload, so a flag set through it is visible
     * to every holder of that reference.
     */
    public final AtomicBoolean recorder;

    public final MaterialDialog pm;

    /**
     * Stores each argument as given, with no null checks and no copies, so the list, the widgets
     * and the AtomicBoolean stay shared with the caller.
     */
    public DownloadRunnable(ConnectionListener connectionListener, List items,
            DownloadInfo downloadInfo, String text,
            CheckBox checkBox, CheckBox checkBox3, CheckBox checkBox4, CheckBox checkBox5,
            CheckBox checkBox6, SeekBar seekBar, int speed, String path, int start,
            int end, AtomicBoolean recorder, MaterialDialog pm) {
        this.connectionListener = connectionListener;
        this.items = items;
        this.downloadInfo = downloadInfo;
        this.text = text;
        this.checkBox = checkBox;
        this.checkBox3 = checkBox3;
        this.checkBox4 = checkBox4;
        this.checkBox5 = checkBox5;
        this.checkBox6 = checkBox6;
        this.seekBar = seekBar;
        this.speed = speed;
        this.path = path;
        this.start = start;
        this.end = end;
        this.recorder = recorder;
        this.pm = pm;
    }

    /**
     * Arguments must follow startDownload's parameter order. Swapping speed, start and end, or the
     * checkboxes, would go unnoticed by the compiler.
     */
    @Override
    public final void run() {
        connectionListener.startDownload(items, downloadInfo, text,
                checkBox, checkBox3, checkBox4, checkBox5, checkBox6, seekBar, speed, path, start,
                end, recorder, pm);
    }
}
