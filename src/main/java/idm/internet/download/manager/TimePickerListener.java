/*
 * Writes a time picked in a radial time picker into a TextView. A picked time becomes formatted
 * text, with minutes since midnight stored as the tag. Clearing the picker empties the text and
 * sets the tag to -1.
 */
package idm.internet.download.manager;

import android.widget.TextView;

import app.core.AppUtils;

public class TimePickerListener implements com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment.OnTimeSetListener {
    public final MainActivity.DownloadListFragment fragment;
    public final TextView timeView;

    public TimePickerListener(MainActivity.DownloadListFragment f, TextView timeView) {
        this.fragment = f;
        this.timeView = timeView;
    }

    @Override
    public void onTimeSet(com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
        // The tag holds minutes since midnight, -1 when cleared
        int m = hourOfDay * 60 + minute;
        // For example, 14:05 gives 14*60+5 = 845, and valid picker times fall in the range 0 to
        // 1439.
        timeView.setText(AppUtils.formatTime(m));
        timeView.setTag(m);
    }

    @Override
    public void onTimeCleared(com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment dialog) {
        timeView.setText("");
        // The value -1 lies below 0, so a cleared tag cannot be mistaken for a real time.
        timeView.setTag(-1);
    }
}
