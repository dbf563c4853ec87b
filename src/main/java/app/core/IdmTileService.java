/*
 * Base Quick Settings tile whose subclass picks an action number; a tap runs that action, and
 * every tile event redraws the tile. refreshTile binds to the download service if it is already
 * running, builds the icon item on a JsonHelper worker when it is missing or a rebuild is forced,
 * then draws through updateTileUi, posted back with postToMain. The service connection stores the
 * bound download service so the start and pause tiles can show as active while downloads run. A
 * receiver registered in onCreate forces an icon rebuild on each tile-update broadcast, and
 * onDestroy unbinds and unregisters.
 */
package app.core;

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
import android.preference.PreferenceActivity;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

import idm.internet.download.manager.AppSettingInfo;
import idm.internet.download.manager.DownloadService;
import idm.internet.download.manager.DownloadUtils;
import idm.internet.download.manager.IDMSettingsActivity;
import idm.internet.download.manager.IDMTileServiceQuaternary;
import idm.internet.download.manager.IDMTileServiceSecondary;
import idm.internet.download.manager.IDMTileServiceTertiary;
import idm.internet.download.manager.MainActivity;

public abstract class IdmTileService extends TileService {

    /**
     * Created by bindDownloadService and reused for later binds; disconnectService unbinds it and
     * sets it back to null.
     */
    public RemoteServiceConnection connection;
    /**
     * Set when the bind completes and null before that or after a disconnect; isDownloadRunning
     * treats null as not downloading.
     */
    public DownloadService2 downloadService;
    /**
     * Built by loadIconItem and read by updateTileUi; refreshTile builds it before the first draw,
     * and a null item there would only be logged by the catch.
     */
    public IconItem iconItem;
    /**
     * Only the tile-update action counts; it forces a full refresh that rebuilds the icon item,
     * and all other intents are ignored.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "idm.internet.download.manager:action_tile_update"
                    .equals(intent.getAction()))
                refreshTile(true);
        }
    };

    // Selects the tile's action; 16 disables this tile component on creation.
    public abstract int getActionId();

    /**
     * Shown as the tile subtitle on Android Q and later, after the icon item's subtitle prefix.
     */
    public abstract CharSequence getLabel();

    /**
     * Slot and info key are passed to createIconItem when this tile's icon item is built.
     */
    public abstract int getTileSlot();

    public abstract String getInfoKey();

    @Override
    public void onTileAdded() {
        refreshTile(false);
    }

    @Override
    public void onClick() {
        // Every action runs inside this try, so an exception from any case is shown to the user
        // through AppUtils.showError instead of escaping the click.
        try {
            switch (getActionId()) {
                case 1: {
                    // Actions 1 and 2 go straight to DownloadService with the application context
                    // rather than the tile service.
                    DownloadService.startAll(getApplicationContext(), -1);
                    break;
                }

                case 2: {
                    DownloadService.pauseAll(getApplicationContext());
                    break;
                }

                case 3: {
                    // Action 3 flips the stored smart download flag, which defaults to false so
                    // the first tap turns it on, saves it, then passes the new value to
                    // DownloadService.
                    boolean isSmart = !AppUtils.getPreferences(this).getBoolean("idm_pref_smart_download", false);
                    AppUtils.getPreferences(this).putBoolean("idm_pref_smart_download", isSmart);
                    DownloadService.toggleSmartDownload(getApplicationContext(), isSmart);
                    break;
                }

                case 4: {
                    // Action 4 opens the clipboard intent marked to read a URL list; NEW_TASK is
                    // needed because a service has no activity task to start into.
                    Intent intent = DownloadUtils.newClipboardIntent(getApplicationContext()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("extra_url_list_from_clipboard", true);
                    DownloadUtils.launchIntent(this, intent);
                    break;
                }

                case 5: {
                    Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    DownloadUtils.launchIntent(this, intent);

                    break;
                }

                case 6: {
                    // Actions 6 to 9 open the browser launcher: 6 and 7 with MainActivity as
                    // extra_data, 8 and 9 with IncognitoActivity, and 7 and 9 also asking for the
                    // clipboard URL list.
                    Intent intent = new Intent(this, BrowserLauncherInternal.class)
                            .putExtra("extra_data", "MainActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("extra_called_from_within_app", true);
                    DownloadUtils.launchIntent(this, intent);

                    break;
                }

                case 7: {
                    Intent intent = new Intent(this, BrowserLauncherInternal.class)
                            .putExtra("extra_data", "MainActivity")
                            .putExtra("extra_url_list_from_clipboard", true)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("extra_called_from_within_app", true);
                    DownloadUtils.launchIntent(this, intent);

                    break;
                }

                case 8: {
                    Intent intent = new Intent(this, BrowserLauncherInternal.class)
                            .putExtra("extra_data", "IncognitoActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("extra_called_from_within_app", true);
                    DownloadUtils.launchIntent(this, intent);

                    break;
                }

                case 9: {
                    Intent intent = new Intent(this, BrowserLauncherInternal.class)
                            .putExtra("extra_data", "IncognitoActivity")
                            .putExtra("extra_url_list_from_clipboard", true)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("extra_called_from_within_app", true);
                    DownloadUtils.launchIntent(this, intent);

                    break;
                }

                case 10: {
                    // Action 10 sends both the exit and the service-stopped broadcasts; action 11
                    // sends only the second and action 12 only the first.
                    sendExitBroadcast();
                    sendServiceStoppedBroadcast();
                    break;
                }

                case 11: {
                    sendServiceStoppedBroadcast();
                    break;
                }

                case 12: {
                    sendExitBroadcast();
                    break;
                }

                case 13: {
                    // Actions 13 and 14 open a new tab through the normal or the incognito new-tab
                    // launcher.
                    Intent i = new Intent(this, NormalBrowserNewTabLauncherInternal.class
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("extra_called_from_within_app", true);
                    DownloadUtils.launchIntent(this, i);

                    break;
                }

                case 14: {
                    Intent i = new Intent(this, IncognitoBrowserNewTabLauncherInternal.class
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("extra_called_from_within_app", true);
                    DownloadUtils.launchIntent(this, i);

                    break;
                }

                case 15: {
                    // Action 15 opens the clipboard intent marked to read a clipboard URL aloud.
                    Intent intent = DownloadUtils.newClipboardIntent(getApplicationContext()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("extra_read_aloud_url_from_clipboard", true);
                    DownloadUtils.launchIntent(this, intent);
                    break;
                }

                default: {
                    // Every other id, including 5-free gaps such as 0 or 16, opens the settings
                    // screen; the setting mode is 5, 4 or 3 for the quaternary, tertiary or
                    // secondary tile classes and 2 for any other subclass.
                    Bundle extras = new Bundle();
                    AppSettingInfo appSettingInfo = new AppSettingInfo();
                    if (this instanceof IDMTileServiceQuaternary) {
                        appSettingInfo.setSettingMode(5);
                    } else if (this instanceof IDMTileServiceTertiary) {
                        appSettingInfo.setSettingMode(4);
                    } else if (this instanceof IDMTileServiceSecondary) {
                        appSettingInfo.setSettingMode(3);
                    } else {
                        appSettingInfo.setSettingMode(2);
                    }

                    extras.putParcelable("ext_app_setting", appSettingInfo);
                    DownloadUtils.launchIntent(this,
                            new Intent(this, IDMSettingsActivity.class)
                                    .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, IDMSettingsActivity.FRAGMENT_NAME)
                                    .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, extras)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                }

            }

            // Redraws after the action without rebuilding the icon, so a toggle such as action 3
            // shows its new state at once.
            refreshTile(false);
        } catch (Throwable throwable) {
            AppUtils.showError(this, throwable.getMessage());
        }

    }

    @Override
    public void onStartListening() {
        refreshTile(false);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        BrowserApp.initApp(getApplication(), getApplicationContext());
        try {
            // A failed registration is only logged; the tile keeps working but no longer reacts to
            // tile-update broadcasts.
            AppUtils.registerReceiverCompat(this, receiver, new IntentFilter("idm.internet.download.manager:action_tile_update"));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            // A tile whose action is 16 disables its own service component as soon as it is
            // created; any failure is logged and ignored.
            if (getActionId() == 16) {
                DownloadUtils.setComponentEnabled(this, getClass(), false);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // Unbinds first, then unregisters; an unregister error, as when registration failed in
        // onCreate, is swallowed.
        disconnectService();
        try {
            unregisterReceiver(receiver);
        } catch (Throwable ignored) {
        }
        super.onDestroy();
    }


    public final void disconnectService() {
        try {
            if (connection != null) {
                // Clearing the connection after unbinding makes a second disconnect do nothing and
                // lets a later bind create a new one; downloadService itself is left as it was.
                unbindService(connection);
                connection = null;
            }
        } catch (Throwable ignored) {
        }
    }

    public void refreshTile(boolean forceRefreshIconItem
    ) {

        try {
            // The action id also selects the icon and label, passed to createIconItem and
            // updateTileUi.
            final int icon =
                    getActionId();
            // Binds only when the download service is already running, so a refresh alone never
            // starts the service through the bind.
            if (DownloadUtils.isDownloadServiceRunning(this)) {
                bindDownloadService();
            }

            Runnable runnable =
                    () -> updateTileUi(icon);
            // On first use or when forced, the icon item is built on the JsonHelper executor and
            // the draw waits for it; otherwise the tile is drawn at once with the cached item.
            if (iconItem == null || forceRefreshIconItem) {
                JsonHelper.getInstance().execute(() ->
                        loadIconItem(icon, runnable));
            } else {
                runnable.run();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    public final void updateTileUi(int iconInt) {

        try {
            // getQsTile can return null when the tile is not currently bound; that case ends in
            // the catch below and is only logged.
            Tile tile = getQsTile();
            // Subtitles exist only from Android Q, so older versions show the label alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                tile.setSubtitle(AppUtils.combine(iconItem.getSubtitlePrefix(), getLabel()));

            // Each case sets a label made from the icon item's prefix and a string resource, the
            // icon, and a state; only actions 1, 2 and 3 can be drawn as active.
            switch (iconInt) {
                case 10: {
                    tile.setLabel(AppUtils.combine(iconItem.getLabelPrefix(), getString(2131952498)));
                    tile.setIcon(
                            iconItem.getIcon(
                                    this
                            )
                    );
                    tile.setState(Tile.STATE_INACTIVE);
                    tile.updateTile();
                    break;
                }

                case 11: {

                    tile.setLabel(AppUtils.combine(iconItem.getLabelPrefix(), getString(2131952497)));
                    tile.setIcon(
                            iconItem.getIcon(
                                    this
                            )
                    );
                    tile.setState(Tile.STATE_INACTIVE);
                    tile.updateTile();
                    break;
                }

                case 12: {

                    tile.setLabel(AppUtils.combine(iconItem.getLabelPrefix(), getString(2131952505)));
                    tile.setIcon(
                            iconItem.getIcon(
                                    this
                            )
                    );
                    tile.setState(Tile.STATE_INACTIVE);
                    tile.updateTile();
                    break;
                }

                case 6:
                case 7:
                case 13: {
                    tile.setLabel(AppUtils.combine(iconItem.getLabelPrefix(), getString(2131951932)));
                    tile.setIcon(
                            iconItem.getIcon(
                                    this
                            )
                    );
                    tile.setState(Tile.STATE_INACTIVE);
                    tile.updateTile();
                    break;
                }

                case 1: {
                    tile.setLabel(AppUtils.combine(iconItem.getLabelPrefix(), getString(2131953885)));
                    tile.setIcon(
                            iconItem.getIcon(
                                    this
                            )
                    );
                    // Start and pause tiles show active only while a bound download service
                    // reports downloading, so they stay inactive until the bind completes.
                    tile.setState(isDownloadRunning() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
                    tile.updateTile();
                    break;
                }

                case 2: {
                    tile.setLabel(AppUtils.combine(iconItem.getLabelPrefix(), getString(2131953889)));
                    tile.setIcon(
                            iconItem.getIcon(
                                    this
                            )
                    );
                    tile.setState(isDownloadRunning() ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
                    tile.updateTile();
                    break;
                }

                case 3: {
                    // Drawing this tile also starts the download service when smart download is on
                    // and the service is not running, so a plain refresh can start it.
                    boolean isSmartEnabled = AppUtils.getPreferences(this).getBoolean("idm_pref_smart_download", false);
                    if (isSmartEnabled && !DownloadUtils.isDownloadServiceRunning(this)) {
                        DownloadUtils.startService(this, new Intent(this, DownloadService.class));
                    }
                    tile.setLabel(AppUtils.combine(iconItem.getLabelPrefix(), getString(2131953852)));
                    tile.setIcon(iconItem.getIcon(
                            this
                    ));
                    tile.setState(isSmartEnabled ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
                    tile.updateTile();
                    break;
                }

                case 15: {
                    tile.setLabel(AppUtils.combine(iconItem.getLabelPrefix(), getString(2131953530)));
                    tile.setIcon(
                            iconItem.getIcon(
                                    this
                            )
                    );
                    tile.setState(Tile.STATE_INACTIVE);
                    tile.updateTile();
                    break;
                }

                case 8:
                case 9:
                case 14: {
                    tile.setLabel(AppUtils.combine(iconItem.getLabelPrefix(), this.getString(2131952838)));
                    tile.setIcon(
                            iconItem.getIcon(
                                    this
                            )
                    );
                    tile.setState(Tile.STATE_INACTIVE);
                    tile.updateTile();
                    break;
                }

                default: {
                    // Covers action 4 and every id not listed above, such as 5 or 16; only 4 gets
                    // its own label string.
                    tile.setLabel(AppUtils.combine(iconItem.getLabelPrefix(), this.getString(
                            iconInt == 4 ? 2131952326 : 2131953177
                    )));
                    tile.setIcon(
                            iconItem.getIcon(
                                    this
                            )
                    );
                    tile.setState(Tile.STATE_INACTIVE);
                    tile.updateTile();
                    break;
                }
            }


        } catch (Throwable throwable) {
            throwable.printStackTrace();

        }
    }


    public final void loadIconItem(int iconInt,
                                   Runnable callback
    ) {
        // Runs on the JsonHelper executor and replaces the shared icon item, then posts the draw
        // through postToMain so the tile is updated only after iconItem is set.
        iconItem = DownloadUtils.createIconItem(
                this,
                getInfoKey(),
                getTileSlot(),
                iconInt,
                null
        );

        JsonHelper.getInstance().postToMain(callback
        );
    }


    public final void sendExitBroadcast() {
        sendBroadcast(new Intent("idm.internet.download.manager:action_exit_service_tile"));
    }


    /**
     * The connection is created once and reused; any bind error is swallowed, leaving
     * downloadService unchanged.
     */
    public final void bindDownloadService() {
        try {
            if (connection == null) {
                connection = new RemoteServiceConnection();
            }
            Intent intent = new Intent();
            intent.setClassName(this.getPackageName(), DownloadService.class.getName());
            // Flags of 0 leave out BIND_AUTO_CREATE, so the bind connects only to a service that
            // is already running and never creates it.
            bindService(intent, connection, 0);
        } catch (Throwable t) {
        }
    }

    /**
     * Returns false when no service is bound or when the remote call throws, and the throwable is
     * logged.
     */
    public final boolean isDownloadRunning() {
        try {
            return downloadService != null && downloadService.isDownloading();
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }


    public final void sendServiceStoppedBroadcast() {
        sendBroadcast(new Intent("idm.internet.download.manager:action_service_stopped").putExtra("close_app", true));
    }

    public class RemoteServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                // Wraps the binder in the DownloadService2 interface and redraws so the start and
                // pause tiles pick up the running state.
                downloadService = DownloadService2.DownloadServiceStub.asInterface(iBinder);
                refreshTile(false);

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

            Log.e("AddServiceConnection", "onServiceDisconnected");

            // With the reference cleared, isDownloadRunning returns false and the redraw shows the
            // start and pause tiles as inactive.
            downloadService = null;

            refreshTile(false);

        }
    }


}
