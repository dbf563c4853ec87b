/*
 * Shows the chosen thread count in a label while its seek bar moves.
 */
package idm.internet.download.manager;

import android.text.Html;
import android.widget.SeekBar;
import android.widget.TextView;

public class ThreadCountSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;
    public final TextView label;

    public ThreadCountSeekListener(MainActivity activity, TextView label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Positions are zero-based, so the label adds one: progress 0 shows 1 thread, and a bar
        // max of 15 tops out at 16.
        label.setText(Html.fromHtml(activity.getString(R.string.label_max_thread, "<b>" + (progress + 1) + "</b>")));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
