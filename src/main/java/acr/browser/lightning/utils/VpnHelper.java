/*
 * Keeps one process-wide helper, created on first use by getInstance, that holds a
 * ServiceConnection for a VPN service and exposes start, stop and status calls. The
 * single-argument startVpn passes one activity as both the launching Activity and the
 * ActivityResultHost.
 */
package acr.browser.lightning.utils;

import acr.browser.lightning.activity.MyAppCompatActivity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.core.ActivityResultHost;
import android.net.VpnService;

public class VpnHelper {

    /**
     * Stays null until the first getInstance call creates the helper.
     */
    private static VpnHelper INSTANCE = null;

    private VpnService vpnServiceInstance;

    private final ServiceConnection serviceConnection;

    private VpnHelper() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
    }

    /**
     * The outer null test skips the lock once the helper exists. The inner test stops two threads
     * that both saw null from each building one.
     */
    public static VpnHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (VpnHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VpnHelper();
                }
            }
        }
        return INSTANCE;
    }

    public void startVpn(MyAppCompatActivity activity) throws Exception {
        // MyAppCompatActivity is passed in both roles, so it has to be an Activity and an
        // ActivityResultHost. Exceptions from the two-argument form reach the caller.
        startVpn(activity, activity);
    }

    public void startVpn(Activity activity, ActivityResultHost resultHost) throws Exception {
    }

    private void bindService(String serviceName) {
    }

    public boolean isVpnActive() {
        return false;
    }

    public void stopVpn() {
    }

}
