/*
 * One-shot activity that disables the MainActivityLauncher component, stores a launch mode through
 * setLaunchMode(0, true), shows a done toast and finishes even when a step throws.
 */
package acr.browser.lightning.activity;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import core.AppUtils;

import idm.internet.download.manager.R;

public class DisableMainActivityLauncher extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // DONT_KILL_APP keeps the running process alive while the component is switched off.
            getPackageManager().setComponentEnabledSetting(new ComponentName(this, MainActivityLauncher.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            AppUtils.getPreferences(getApplicationContext()).setLaunchMode(0, true);
            AppUtils.toast(getApplicationContext(), getString(R.string.done));
        } catch (Throwable e) {
            AppUtils.showError(getApplicationContext(), e.getMessage());
        } finally {
            finish();
        }
    }

}
