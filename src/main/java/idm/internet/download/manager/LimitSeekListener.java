/*
 * Shows the main speed limit picked on a seek bar, bolded inside the speed_limit string on the
 * given text view. The top position shows the max label, and other positions go to
 * AppUtils.formatSpeed with false, where the alternate-limit listener passes true.
 */
package idm.internet.download.manager;

import android.text.Html;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.AppUtils;

import me.zhanghai.android.materialprogressbar.R;

public class LimitSeekListener implements SeekBar.OnSeekBarChangeListener {

  private final Downloader downloader;
  private final TextView limitView;

  public LimitSeekListener(Downloader downloader, TextView limitView) {
    this.downloader = downloader;
    this.limitView = limitView;
  }


  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Compared with getMax on each change: with a max of 50, progress 50 shows the max label and 0
    // to 49 show a speed.
    if (progress == seekBar.getMax()) {
      limitView.setText(Html.fromHtml(downloader.getString(idm.internet.download.manager.R.string.speed_limit,
        "<b>" + downloader.getString(R.string.max) + "</b>")));
    } else {
      limitView.setText(Html.fromHtml(downloader.getString(idm.internet.download.manager.R.string.speed_limit,
        "<b>" + AppUtils.formatSpeed(downloader, progress, false) + "</b>")));
    }
  }


  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }


  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }


}
