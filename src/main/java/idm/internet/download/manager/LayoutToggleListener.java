/*
 * Ties a layout's visibility to a compound button: checked shows it, and unchecked sets GONE, so
 * the hidden layout gives up its space instead of leaving a blank gap.
 */
package idm.internet.download.manager;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

public class LayoutToggleListener implements CompoundButton.OnCheckedChangeListener {

  private final Downloader downloader;
  private final LinearLayout layout;

  public LayoutToggleListener(Downloader downloader, LinearLayout layout) {
    this.downloader = downloader;
    this.layout = layout;
  }


  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    if (isChecked) {
      layout.setVisibility(View.VISIBLE);
    } else {
      layout.setVisibility(View.GONE);
    }
  }


}
