/*
 * Shows the connection count picked on a seek bar, bolded inside a string resource on the given
 * text view; touch start and stop need no handling.
 */
package idm.internet.download.manager;

import android.text.Html;
import android.widget.SeekBar;
import android.widget.TextView;

public class ThreadCountListener implements SeekBar.OnSeekBarChangeListener {

  private final Downloader downloader;
  private final TextView countView;

  public ThreadCountListener(Downloader downloader, TextView countView) {
    this.downloader = downloader;
    this.countView = countView;
  }


  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Progress starts at zero while the count starts at one, so progress 0 shows 1 and progress 7
    // shows 8.
    countView.setText(Html.fromHtml(downloader.getString(R.string.number_of_connections, "<b>" + (progress + 1) + "</b>")));
  }


  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }


  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }


}
