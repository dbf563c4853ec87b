/*
 * Opens MainActivity with the new-tab extra, then finishes. REORDER_TO_FRONT brings an existing
 * instance in the task forward instead of stacking another one, and failures are reported through
 * showError.
 */
package acr.browser.lightning.activity;

import android.content.Intent;
import android.os.Bundle;

import core.AppUtils;

public class NormalBrowserNewTabLauncherInternal extends MyAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("extra_open_new_tab", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("extra_called_from_within_app", true);

            startActivity(intent);
        } catch (Throwable e) {
            AppUtils.showError(getApplicationContext(), e.getMessage());
        } finally {
            finish();
        }
    }
}
