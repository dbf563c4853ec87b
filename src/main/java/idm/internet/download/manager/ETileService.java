/*
 * A base quick-settings tile whose subclasses supply a tile type, key, group and subtitle, and the
 * type number decides both how the tile is drawn and what a tap does. Tile-added and
 * start-listening callbacks, taps, service connection changes and the tile-update broadcast all
 * lead into refreshTile. refreshTile binds to the download service if it is already running, loads
 * the tile configuration off the UI thread when needed, and then redraws on the UI thread. The
 * shared fields hold the loaded configuration, the service connection, and the remote
 * download-control handle that the connection sets and clears.
 */
package idm.internet.download.manager;

import app.core.AppSettings;
import acr.browser.lightning.activity.BrowserLauncherInternal;
import acr.browser.lightning.activity.IncognitoBrowserNewTabLauncherInternal;
import acr.browser.lightning.activity.NormalBrowserNewTabLauncherInternal;
import acr.browser.lightning.app.BrowserApp;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

import internal.AppUtils;
import internal.DownloadControl;
import internal.TaskExecutor;
import internal.TileConfig;

/**
 * Subclasses provide the four abstract getters. getTileType is called again on every refresh and
 * tap rather than cached.
 */
public abstract class ETileService extends TileService {

    /**
     * Null until the first background load in initTileConfigAndRun. refreshTile treats null as a
     * signal to load it before drawing.
     */
    public TileConfig tileConfig;
    /**
     * Created on first use in bindDownloadService and reset to null by unbindConnection, so the
     * same instance is reused across repeated bind calls.
     */
    public TileServiceConnection connection;
    /**
     * Written only by the connection callbacks: set on connect and null while disconnected.
     * isDownloading treats null as not downloading.
     */
    public DownloadControl downloadControl;

    /**
     * Any failure here, including a null tile from getQsTile, is caught and logged, so a refresh
     * never throws to its caller.
     */
    private void updateTileUi(final int tileType) {
        try {
            boolean downloading;
            Tile tile = getQsTile();
            // Tile subtitles exist only on Android 10 (Q) and later, so older devices show the
            // label alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                CharSequence subtitle = AppUtils.resolveText(tileConfig.getSubtitleFormat(), getTileSubtitle());
                tile.setSubtitle(subtitle);
            }
            // Types 1 and 2 are active while the bound service reports activity, and type 3
            // mirrors the stored smart-download flag. Every other type is always drawn inactive.
            switch (tileType) {
                case 1:
                    tile.setLabel(AppUtils.resolveText(tileConfig.getLabelFormat(), getString(2131953931)));
                    tile.setIcon(tileConfig.getIcon(this));
                    downloading = isDownloading();
                    tile.setState(downloading ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
                    tile.updateTile();
                    break;
                case 2:
                    tile.setLabel(AppUtils.resolveText(tileConfig.getLabelFormat(), getString(2131953935)));
                    tile.setIcon(tileConfig.getIcon(this));
                    downloading = isDownloading();
                    tile.setState(downloading ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
                    tile.updateTile();
                    break;

                case 3: {
                    // When smart download is on but the download service is not running, drawing
                    // the tile also starts that service.
                    boolean smartDownload = AppUtils.getPreferences(this).getBoolean("idm_pref_smart_download", false);
                    if (smartDownload && !DownloadUtils.isDownloadServiceRunning(this)) {
                        DownloadUtils.startService(this, new Intent(this, DownloadService.class));
                    }
                    tile.setLabel(AppUtils.resolveText(tileConfig.getLabelFormat(), getString(2131953896)));
                    tile.setIcon(tileConfig.getIcon(this));
                    tile.setState(smartDownload ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
                    tile.updateTile();
                    break;
                }

                case 6:
                case 7:
                case 13:
                    tile.setLabel(AppUtils.resolveText(tileConfig.getLabelFormat(), getString(2131951919)));
                    tile.setIcon(tileConfig.getIcon(this));
                    tile.setState(Tile.STATE_INACTIVE);
                    tile.updateTile();
                    break;
                case 8:
                case 9:
                case 14:
                    tile.setLabel(AppUtils.resolveText(tileConfig.getLabelFormat(), getString(2131952942)));
                    tile.setIcon(tileConfig.getIcon(this));
                    tile.setState(Tile.STATE_INACTIVE);
                    tile.updateTile();
                    break;
                case 10:
                case 11:
                case 12:
                    // One case shared by three types, with the label resource picked by type: 11
                    // and 12 each get their own, and 10 gets the remaining one.
                    tile.setLabel(AppUtils.resolveText(tileConfig.getLabelFormat(),
                            getString(tileType == 11 ? 2131952429 : tileType == 12 ? 2131952437 : 2131952430)));
                    tile.setIcon(tileConfig.getIcon(this));
                    tile.setState(Tile.STATE_INACTIVE);
                    tile.updateTile();
                    break;
                case 15:
                    tile.setLabel(AppUtils.resolveText(tileConfig.getLabelFormat(), getString(2131953592)));
                    tile.setIcon(tileConfig.getIcon(this));
                    tile.setState(Tile.STATE_INACTIVE);
                    tile.updateTile();
                    break;
                // Covers type 4, type 5 and every unlisted type such as 16. Only type 4 gets a
                // different label.
                default:
                    tile.setLabel(AppUtils.resolveText(
                                                                                    tileConfig.getLabelFormat(),
                                                                                    getString(tileType == 4 ? 2131952278 : 2131953221)));
                    tile.setIcon(tileConfig.getIcon(this));
                    tile.setState(Tile.STATE_INACTIVE);
                    tile.updateTile();
                    break;
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a background thread started by refreshTile. postRun is posted to the UI thread only
     * after tileConfig is assigned, so the redraw always sees the freshly loaded configuration.
     */
    private void initTileConfigAndRun(int tileType, Runnable postRun) {
        tileConfig = DownloadUtils.loadTileConfig(this, getTileKey(), getTileGroup(), tileType, null);
        TaskExecutor.getInstance().runOnUiThread(postRun);
    }

    public abstract int getTileType();

    public abstract String getTileKey();

    public abstract CharSequence getTileSubtitle();

    public abstract int getTileGroup();

    @Override
    public final void onCreate() {
        super.onCreate();
        // App-wide initialisation runs before the receiver is registered or any tile work starts.
        BrowserApp.initApp(getApplication(), getApplicationContext());
        try {
            // A registration failure is only logged, so creation still goes on to the type check.
            registerReceiver(updateReceiver, new IntentFilter("idm.internet.download.manager:action_tile_update"));
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            int tileType = getTileType();
            // Type 16 passes false to turn off this service's own component.
            if (tileType == 16) {
                DownloadUtils.setComponentEnabled(this, getClass(), false);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Unbinding comes first. An unregister failure, for example when registration failed in
        // onCreate, is ignored so that super.onDestroy still runs.
        unbindConnection();
        try {
            unregisterReceiver(updateReceiver);
        }
        catch (Throwable ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onClick() {
        try {
            // Each type maps to one action. Afterwards refreshTile(false) redraws, so tiles whose
            // state follows settings or downloads reflect the tap. Any error is shown to the user
            // rather than thrown.
            int tileType = getTileType();
            Intent intentExt;
            Context dcExt;
            switch (tileType) {
                case 1:
                    DownloadService.startAllDownloads(getApplicationContext());
                    break;
                case 2:
                    DownloadService.pauseAll(getApplicationContext());
                    break;
                case 3: {
                    AppSettings pref = AppUtils.getPreferences(this);
                    // Comparing with !true yields the negation of the stored flag, so a stored
                    // false becomes true and a stored true becomes false. The new value is saved
                    // first and then passed to the service.
                    boolean smartDownload = pref.getBoolean("idm_pref_smart_download", false) == !true;
                    pref.putBoolean("idm_pref_smart_download", smartDownload);
                    DownloadService.toggleSmartDownload(getApplicationContext(), smartDownload);
                }
                break;
                case 4:
                    Context context = getApplicationContext();
                    // Type 4 opens the downloader with the clipboard URL-list flag. Type 15 below
                    // uses the same activity with the read-aloud flag instead.
                    Intent downloaderIntent = new Intent(context, Downloader.class)
                                                      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                      .putExtra("extra_url_list_from_clipboard", true);
                    startActivityAndCollapse(downloaderIntent);
                    break;
                case 5:
                    startActivityAndCollapse(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case 6:
                    // Types 6 to 9 all start the same launcher. extra_data selects the normal or
                    // incognito screen, and types 7 and 9 add the clipboard URL-list flag.
                    intentExt = new Intent(this, BrowserLauncherInternal.class)
                                        .putExtra("extra_data", "MainActivity")
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .putExtra("extra_called_from_within_app", true);
                    startActivityAndCollapse(intentExt);
                    break;
                case 7:
                    intentExt = new Intent(this, BrowserLauncherInternal.class)
                                        .putExtra("extra_data", "MainActivity")
                                        .putExtra("extra_url_list_from_clipboard", true)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .putExtra("extra_called_from_within_app", true);
                    startActivityAndCollapse(intentExt);
                    break;
                case 8:
                    intentExt = new Intent(this, BrowserLauncherInternal.class)
                                        .putExtra("extra_data", "IncognitoActivity")
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .putExtra("extra_called_from_within_app", true);
                    startActivityAndCollapse(intentExt);
                    break;
                case 9:
                    intentExt = new Intent(this, BrowserLauncherInternal.class)
                                        .putExtra("extra_data", "IncognitoActivity")
                                        .putExtra("extra_url_list_from_clipboard", true)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .putExtra("extra_called_from_within_app", true);
                    startActivityAndCollapse(intentExt);
                    break;
                case 10:
                    // Type 10 sends both broadcasts, type 11 only the service-stopped one with
                    // close_app, and type 12 only the exit one.
                    sendExitBroadcast();
                    sendServiceStopped();
                    break;
                case 11:
                    sendServiceStopped();
                    break;
                case 12:
                    sendExitBroadcast();
                    break;
                case 13:
                    startActivityAndCollapse(new Intent(this, NormalBrowserNewTabLauncherInternal.class)
                                       .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                       .putExtra("extra_called_from_within_app", true));
                    break;
                case 14:
                    startActivityAndCollapse(new Intent(this, IncognitoBrowserNewTabLauncherInternal.class)
                                       .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                       .putExtra("extra_called_from_within_app", true));
                    break;
                case 15:
                    dcExt = getApplicationContext();
                    intentExt = new Intent(dcExt, Downloader.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .putExtra("extra_read_aloud_url_from_clipboard", true);
                    startActivityAndCollapse(intentExt);
                    break;
                default: {
                    Bundle args = new Bundle();
                    AppSettingInfo info = new AppSettingInfo();
                    // Each tile variant opens its own settings entry
                    if (this instanceof IDMTileServiceQuaternary) {
                        info.setType(5);
                    }
                    else if (this instanceof IDMTileServiceTertiary) {
                        info.setType(4);
                    }
                    else if (this instanceof IDMTileServiceSecondary) {
                        info.setType(3);
                    }
                    else { //primary
                        info.setType(2);
                    }
                    args.putParcelable("ext_app_setting", info);
                    Intent intent = new Intent(this, IDMSettingsActivity.class)
                                            .putExtra(":android:show_fragment", IDMSettingsActivity.FRAGMENT_NAME)
                                            .putExtra(":android:show_fragment_args", args)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityAndCollapse(intent);
                }
            }
            // Runs after every handled type, including those that only launch an activity.
            refreshTile(false);
        }
        catch (Throwable e) {
            AppUtils.showErrorMessage(this, e.getMessage());
        }
    }

    /**
     * An inner class, so its callbacks write the outer service's downloadControl field and redraw
     * that same tile.
     */
    public class TileServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The binder is wrapped as a DownloadControl proxy, and the redraw lets types 1
                // and 2 show the current downloading state.
                downloadControl = DownloadControl.Stub.asInterface(service);
                refreshTile(false);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("AddServiceConnection", "onServiceDisconnected");
            // Clearing the handle makes isDownloading return false, so the redraw shows the tile
            // inactive.
            downloadControl = null;
            refreshTile(false);
        }
    }

    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any sender of this action makes every registered tile reload its configuration
            // instead of reusing the cached one.
            if (intent != null && "idm.internet.download.manager:action_tile_update".equals(intent.getAction())) {
                refreshTile(true);
            }
        }
    };

    public void refreshTile(boolean forceReload) {
        try {
            int tileType = getTileType();
            // Binding is attempted only when the service is already running. Otherwise
            // downloadControl keeps its current value.
            if (DownloadUtils.isDownloadServiceRunning(this)) {
                bindDownloadService();
            }
            // The type is read once, so the configuration load and the redraw both use the same
            // value.
            final Runnable r = () -> updateTileUi(tileType);
            // Without a reload, the redraw runs right away on the calling thread.
            if (tileConfig == null || forceReload) {
                // Load the tile configuration in the background, then update the tile on the UI thread
                TaskExecutor.getInstance().runInBackground(() -> ETileService.this.initTileConfigAndRun(tileType, r));
            }
            else {
                r.run();
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStartListening() {
        refreshTile(false);
    }

    @Override
    public void onTileAdded() {
        refreshTile(false);
    }

    /**
     * Once connection is null, further calls do nothing. Errors from unbindService are swallowed.
     */
    public final void unbindConnection() {
        try {
            if (connection != null) {
                unbindService(connection);
                connection = null;
            }
        }
        catch (Throwable ignored) {
        }
    }

    public final void sendExitBroadcast() {
        sendBroadcast(new Intent("idm.internet.download.manager:action_exit_service_tile"));
    }

    public final void bindDownloadService() {
        try {
            if (connection == null) {
                connection = new TileServiceConnection();
            }
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), DownloadService.class.getName());
            // A flags value of 0 omits BIND_AUTO_CREATE, so this binding does not start the
            // service by itself.
            bindService(intent, connection, 0);
        }
        catch (Throwable ignored) {
        }
    }

    public final boolean isDownloading() {
        try {
            // The remote call can throw when the service side fails. That case is logged and
            // reported as not downloading.
            return downloadControl != null && downloadControl.isActive();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void sendServiceStopped() {
        // close_app is set to true on every service-stopped broadcast sent from the tile.
        sendBroadcast(new Intent("idm.internet.download.manager:action_service_stopped").putExtra("close_app", true));
    }

}
