/*
 * Returns a context wrapper whose resources use the requested language. If that fails, it updates
 * the existing resources in place and returns a wrapper of the untouched context; an empty tag or
 * "default" in any case skips all locale changes.
 */
package acr.browser.lightning.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import app.core.AppUtils;

import java.util.Locale;

public class IDMContextWrapper {

    public static ContextWrapper wrap(Context context, String lang) {
        if (AppUtils.isEmpty(lang) || (lang.compareToIgnoreCase("default") == 0)) {
            return new ContextWrapper(context);
        }
        // A tag like pt_BR gives language pt and country BR; any parts after the second are
        // ignored.
        Locale loc = (lang.contains("_")
                ? new Locale(lang.split("_")[0], lang.split("_")[1])
                : new Locale(lang));
        // Changes the process-wide default locale, even if the configuration steps below fail.
        Locale.setDefault(loc);

        Configuration cfg;
        // From API 26 on, the configuration object is used as returned rather than copied before
        // setLocale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cfg = context.getResources().getConfiguration();
        } else {
            cfg = new Configuration(context.getResources().getConfiguration());
        }
        cfg.setLocale(loc);

        try {
            ContextWrapper ret = new ContextWrapper(context.createConfigurationContext(cfg));
            return ret;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Fall back to updating the existing resources in place
        try {
            context.getResources().updateConfiguration(cfg, context.getResources().getDisplayMetrics());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return new ContextWrapper(context);
    }
}
