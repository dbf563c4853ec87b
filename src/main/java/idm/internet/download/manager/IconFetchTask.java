/*
 * Fetches an icon for a URL at the given width and height in the background, then stores it in a
 * shared AtomicReference and refreshes the dialog with it. Because the reference is passed in,
 * code that holds the same reference can read the fetched icon after the task ends.
 */
package idm.internet.download.manager;

import android.app.Activity;

import app.core.ActivityHost;
import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.IconItem;

import java.util.concurrent.atomic.AtomicReference;

import me.zhanghai.android.materialprogressbar.R;

public class IconFetchTask extends BackgroundTask<IconItem>
{
  public final Activity activity;
  public final String url;
  public final int width;
  public final int height;
  public final String name;
  public final AtomicReference result;
  public final MaterialDialog dialog;

  public IconFetchTask(ActivityHost host, Activity activity, String url, int width, int height, String name, AtomicReference result, MaterialDialog dialog)
  {
    super(host);
    this.activity = activity;
    this.url = url;
    this.width = width;
    this.height = height;
    this.name = name;
    this.result = result;
    this.dialog = dialog;
  }

  @Override
  public void onSuccess2(IconItem result)
  {
    setIcon(result);
  }

  @Override
  public IconItem doInBackground()
  {
    // Whatever DownloadUtils.fetchIcon returns, including null, is handed on as the task's result.
    return DownloadUtils.fetchIcon(activity, url, width, height, name);
  }

  public void setIcon(final IconItem icon)
  {
    // A null icon is also stored, clearing any earlier one, and is then reported as an error
    // instead of updating the dialog.
    result.set(icon);
    if (result.get()!=null)
    {
      DownloadDialogs.updateIcon(activity, dialog, (IconItem) result.get());
    }
    else
    {
      AppUtils.showError(activity, activity.getString(R.string.some_error_occurred));
    }
  }
}
