/*
 * Chooses which start-page builder to run for a LightningView from the WebView major version: 103
 * or higher uses StartPage, and anything lower uses StartPage2. When the quick version lookup
 * returns null, the version is read in a background task and the choice is made in its completion
 * callback.
 */
package acr.browser.lightning.constant;

import acr.browser.lightning.view.LightningView;

import android.app.Application;

import androidx.annotation.NonNull;

import app.core.AppUtils;
import app.core.Callback2;
import app.core.JsonHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class StartPageHelper {
    public static void execute(LightningView view, @NonNull Application application, boolean incognito) {

        Integer version = AppUtils.findWebViewMajorVersion();
        // Major version 103 and above use StartPage, older ones StartPage2
        Callback2<Integer> callback = result -> {

            if (result >= 103) {
                new StartPage(view, application, incognito)
                        .execute();
            } else {
                new StartPage2(view, application, incognito)
                        .execute();
            }
        };
        // A known version makes the choice synchronously on the caller's thread.
        if (version != null) {
            callback.run(version);
        } else {
            // The AtomicInteger hands the value from the background task to the completion
            // callback. If it still holds its initial 0, the callback picks StartPage2.
            AtomicInteger userResult = new AtomicInteger(0);
            JsonHelper.getInstance()
                    .runAsync(() -> userResult.set(AppUtils.readWebViewMajorVersion(application)),
                            () -> callback.run(userResult.get()));
        }

    }
}
