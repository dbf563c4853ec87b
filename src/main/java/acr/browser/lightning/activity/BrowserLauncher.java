/*
 * Trampoline activity that sends the incoming launch intent on to the normal browser, the
 * incognito browser or the theme preview, then finishes itself on every path. Launch flags are
 * cleared except for the launched-from-history flag, and forwarded browser intents are tagged as
 * coming from within the app.
 */
package acr.browser.lightning.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import core.AppUtils;

import idm.internet.download.manager.CustomThemePreviewActivity;

public class BrowserLauncher extends MyAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Intent intent = getIntent();

            // A null intent becomes an empty one; otherwise every flag is dropped except
            // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY, so the incoming launch flags do not carry over
            // to the target.
            if(intent == null)
                intent = new Intent();
            else if((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            } else {
                intent.setFlags(0);
            }

            // Works on a copy, so processIntent leaves the forwarded intent unchanged.
            Intent intentNew = new Intent(intent);
            AppUtils.processIntent(intentNew, null, false, false);

            // Theme URIs go to the preview screen with the processed copy; the return still passes
            // through finally, so this launcher finishes.
            if(AppUtils.isThemeUri(intentNew.getData())) {
                intentNew.setClass(getApplicationContext(), CustomThemePreviewActivity.class);
                startActivity(intentNew);
                return;
            }

            // Without extra_data, MainActivity is chosen if it is the current browser class, or if
            // the current class is not IncognitoActivity and incognito is not locked; otherwise
            // IncognitoActivity is chosen. For example, current IncognitoActivity with no extra
            // gives IncognitoActivity. With extra_data, only the exact text "IncognitoActivity"
            // selects incognito.
            String incognitoLaunch = intent.getStringExtra("extra_data");
            Class<?> activityClass = TextUtils.isEmpty(incognitoLaunch)
                    ? (MainActivity.class.equals(BrowserActivity.getCurrentBrowserClass())
                    || (!IncognitoActivity.class.equals(BrowserActivity.getCurrentBrowserClass())
                    && !AppUtils.getPreferences(getApplicationContext()).isIncognitoLocked()))
                    ? MainActivity.class
                    : IncognitoActivity.class
                    : (incognitoLaunch.equals("IncognitoActivity"))
                    ? IncognitoActivity.class : MainActivity.class;

            intent.setClass(getApplicationContext(), activityClass).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("extra_called_from_within_app", true);

            startActivity(intent);
        } catch (Throwable e) {
            // Any failure is reported through showError.
            AppUtils.showError(getApplicationContext(), e.getMessage());
        } finally {
            finish();
        }
    }
}
