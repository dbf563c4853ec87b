/*
 * Applies the icon choice made in a list dialog. The selected entry's type decides whether the
 * custom icon for iconName is removed or the icon held in result is saved. Saving moves a staged
 * PNG from icons/.tmp into icons, or deletes the stored PNG when the item has no path, then writes
 * the item as JSON to settings under "icon_item_" plus iconName. The tile component is then
 * enabled or disabled and the status is updated. onSuccess2 runs the callback, toasts on success,
 * broadcasts a tile update and dismisses the dialog.
 */
package idm.internet.download.manager;

import android.app.Activity;
import android.content.Intent;

import app.core.ActivityHost;
import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.IconItem;
import app.core.JsonHelper;
import app.core.TorrentFileEntry;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class IconSaveTask extends BackgroundTask<Boolean>
{
  public final List entries;
  public final MaterialDialog dialog;
  public final Activity activity;
  public final String iconName;
  public final AtomicReference result;
  public final Class tileClass;
  public final int position;
  public final Runnable callback;

  public IconSaveTask(ActivityHost host, List entries, MaterialDialog dialog, Activity activity, String iconName, AtomicReference result, Class tileClass, int position, Runnable callback)
  {
    super(host);
    this.entries = entries;
    this.dialog = dialog;
    this.activity = activity;
    this.iconName = iconName;
    this.result = result;
    this.tileClass = tileClass;
    this.position = position;
    this.callback = callback;
  }

  @Override
  public void onSuccess2(Boolean result)
  {
    if (callback != null) callback.run();
    if (AppUtils.toBooleanValue(result))
      AppUtils.toast(activity, activity.getString(2131952216));
    try
    {
      // The broadcast is sent even when saving failed, and any exception from sending is ignored
      // so the dialog is still dismissed.
      activity.sendBroadcast(new Intent("idm.internet.download.manager:action_tile_update"));
    }
    catch (Throwable ignored)
    {

    }
    dialog.dismiss();
  }

  @Override
  public Boolean doInBackground()
  {
    // The dialog's selected index picks an entry, and from here on the variable holds that entry's
    // type, not the index.
    int index = ((TorrentFileEntry) entries.get(dialog.getSelectedIndex())).getType();
    try
    {
      // type 16 drops the custom icon
      if (index == 16)
      {
        AppUtils.getSettings(activity).remove("icon_item_" + iconName);
      }
      else
      {
        IconItem item = (IconItem) result.get();
        // With no fetched icon in result, nothing is written, and the code goes on to the
        // component and status steps.
        if (item != null)
        {
          String iconDir = new File(activity.getFilesDir(), "icons").getAbsolutePath();
          String tempDir = new File(activity.getFilesDir(), "icons/.tmp").getAbsolutePath();
          if (item.getIconPath()==null)
          {
            // For an item with no path, any stored PNG of that name is deleted.
            AppUtils.deleteFile(iconDir, item.getName() + ".png");
          }
          else
          {
            File tempFile = new File(tempDir, item.getName() + ".png");
            // If no staged file exists, the current file in icons is left as it is.
            if (tempFile.exists())
            {
              AppUtils.moveFile(tempFile, new File(iconDir, item.getName() + ".png"));
              AppUtils.deleteFile(tempDir, item.getName() + ".png");
            }
          }
          AppUtils.getSettings(activity).putString("icon_item_" + iconName, JsonHelper.getGson().toJson(item));
        }
      }
    }
    catch (Throwable er)
    {
      // Any failure returns false before the component and status steps run.
      return false;
    }
    // Runs only when saving above did not throw. The flag is false only
    // when the icon was removed.
    boolean saved = DownloadUtils.setComponentEnabled(activity, tileClass, index != 16);
    // For type 16 the component is disabled (false is passed); for any other type it is enabled.
    AppUtils.getSettings(activity).updateStatus(position, index, true);
    return saved;
  }
}
