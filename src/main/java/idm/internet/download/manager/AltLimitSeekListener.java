/*
 * Shows the alternate speed limit picked on a seek bar, bolded inside a formatted string resource
 * on the given text view. The bar's top position shows the max label, and any other position is
 * passed to AppUtils.formatSpeed with true as its third argument. Touch start and stop need no
 * handling.
 */
package idm.internet.download.manager;

import android.text.Html;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.AppUtils;

import me.zhanghai.android.materialprogressbar.R;

public class AltLimitSeekListener implements SeekBar.OnSeekBarChangeListener {

  private final Downloader downloader;
  private final TextView limitView;

  public AltLimitSeekListener(Downloader downloader, TextView limitView) {
    this.downloader = downloader;
    this.limitView = limitView;
  }


  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // getMax is read on every change, so with a max of 100 only progress 100 shows the max label,
    // while 0 to 99 show a formatted speed.
    if (progress == seekBar.getMax()) {
      limitView.setText(Html.fromHtml(downloader.getString(idm.internet.download.manager.R.string.alt_speed_limit_prog,
        "<b>" + downloader.getString(R.string.max) + "</b>")));
    } else {
      limitView.setText(Html.fromHtml(downloader.getString(idm.internet.download.manager.R.string.alt_speed_limit_prog,
        "<b>" + AppUtils.formatSpeed(downloader, progress, true) + "</b>")));
    }
  }


  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }


  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }


}
