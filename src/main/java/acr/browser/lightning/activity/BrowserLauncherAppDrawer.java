/*
 * Abstract trampoline that forwards the launch intent to the activity its subclass names, then
 * always finishes itself. Flags are cleared except for the launched-from-history flag, and the
 * intent is tagged as coming from within the app and reorders an existing target to the front.
 */
package acr.browser.lightning.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import core.AppUtils;

public abstract class BrowserLauncherAppDrawer extends MyAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Intent intent = getIntent();

            if(intent == null)
                intent = new Intent();
            else if((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            } else {
                intent.setFlags(0);
            }

            intent.setClass(getApplicationContext(), getActivityClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("extra_called_from_within_app", true);
            startActivity(intent);
        } catch (Throwable e) {
            AppUtils.showError(getApplicationContext(), e.getMessage());
        } finally {
            finish();
        }
    }

    /**
     * Called during onCreate after super.onCreate; the result is used as the intent's target
     * class.
     */
    public abstract Class<? extends Activity> getActivityClass();
}
