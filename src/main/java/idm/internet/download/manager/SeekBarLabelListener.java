/*
 * Keeps a speed-limit label in step with a seek bar: each progress change rewrites it as the
 * max_speed string with a bold value, and touch-tracking events do nothing.
 */
package idm.internet.download.manager;

import android.text.Html;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.AppUtils;

public class SeekBarLabelListener implements SeekBar.OnSeekBarChangeListener {
    private final TextView label;

    final MainActivity mainActivity;


    public SeekBarLabelListener(MainActivity mainActivity, TextView label) {
        this.mainActivity = mainActivity;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The top position stands for no limit: at getMax() the bold value is the max string, and
        // any lower progress, e.g. 50, is formatted by AppUtils.formatSpeed.
        if (progress == seekBar.getMax()) {
            label.setText(Html.fromHtml(mainActivity.getString(R.string.max_speed,
                    "<b>" + mainActivity.getString(R.string.max) + "</b>")));
        } else
            label.setText(Html.fromHtml(mainActivity.getString(R.string.max_speed,
                    "<b>" + AppUtils.formatSpeed(mainActivity, progress, true) + "</b>")));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
