/*
 * Updates a label as the max-speed seek bar moves. Each position is shown as a bold formatted
 * rate, except the bar's far end, which shows the bold "max" text.
 */
package idm.internet.download.manager;

import android.text.Html;
import android.widget.SeekBar;
import android.widget.TextView;

import core.AppUtils;

public class MaxSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;
    public final TextView label;

    public MaxSizeSeekListener(MainActivity activity, TextView label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the top position shows the max text: with a bar max of 100, progress 100 gets it
        // while 99 is formatted as a rate.
        if (progress == seekBar.getMax()) {
            label.setText(Html.fromHtml(activity.getString(R.string.label_max_size,
                    "<b>" + activity.getString(me.zhanghai.android.materialprogressbar.R.string.max) + "</b>")));
        } else {
            // Every lower position, including 0, shows the rate the download gets (AppUtils.formatSpeed).
            label.setText(Html.fromHtml(activity.getString(R.string.label_max_size,
                    "<b>" + AppUtils.formatSpeed(activity, progress, false) + "</b>")));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
