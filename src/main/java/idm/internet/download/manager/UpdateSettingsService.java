/*
 * Applies settings sent in an update intent: it filters the extras, writes the accepted ones as
 * string preferences in one batch, and broadcasts a settings refresh. An extra is kept if its key
 * is listed as boolean and the value is a Boolean or reads true/false, if its key has an integer
 * range and the value is an integer inside it, or otherwise if the value is a CharSequence. Intent
 * flags can silence the success toast, the error message, or both. Whatever the outcome, the
 * service ends its own process after handling the intent.
 */
package idm.internet.download.manager;

import app.core.AppSettings;
import acr.browser.lightning.app.BrowserApp;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import androidx.core.app.NotificationCompat;

import core.AppUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UpdateSettingsService extends IntentService {

    /**
     * Maps each key to an inclusive minimum (first) and maximum (second) checked in
     * onHandleIntent.
     */
    public static final Map<String, IntegerPair> INTEGER_RANGES  = createIntegerRanges();
    public static final Set<String>              BOOLEAN_KEYS   = createBooleanKeys();

    public static Map<String, IntegerPair> createIntegerRanges() {
        Map<String, IntegerPair> result = new HashMap<>();
        return result;
    }

    public static Set<String> createBooleanKeys() {
        Set<String> result = new HashSet<>();
        return result;
    }

    public UpdateSettingsService() {
        super("UpdateSettingsService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BrowserApp.initApp(getApplication(), getApplicationContext());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Declared before the try so that catch and finally can read them. With a null intent, all
        // quiet flags stay false and any error is shown.
        boolean quietMode = false, quietOnError = false, quietOnSuccess = false, foreground = false;
        try {
            foreground = showForegroundNotification(getString(2131954001));
            Map<String, String> changedPrefs = null;
            if (intent != null) {
                quietMode = intent.getBooleanExtra("quiet", false);
                quietOnError = intent.getBooleanExtra("quietOnError", false);
                quietOnSuccess = intent.getBooleanExtra("quietOnSuccess", false);
                // Extras are parsed only for this action. Any other action leaves changedPrefs
                // null and ends in the error path.
                if ("android.1dm.action.UPDATE_SETTINGS".equals(intent.getAction())) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        changedPrefs = new HashMap<>(extras.size());
                        for (String key : extras.keySet()) {
                            Object value = extras.get(key);
                            // Null-valued extras are dropped before any type check.
                            if (value == null)
                                continue;
                            String valueStr = value.toString();
                            if (BOOLEAN_KEYS.contains(key)) {
                                if (value instanceof Boolean ||
                                        "true".equalsIgnoreCase(valueStr) || "false".equalsIgnoreCase(valueStr))
                                    changedPrefs.put(key, valueStr);
                            }
                            else if (INTEGER_RANGES.containsKey(key)) {
                                // Example: with a range of 1 to 10, the value "5" is stored and
                                // "11" is silently dropped.
                                if (value instanceof Integer || AppUtils.isInteger(valueStr)) {
                                    IntegerPair range = INTEGER_RANGES.get(key);
                                    if (range != null) {
                                        int ivalue = Integer.parseInt(valueStr);
                                        if (ivalue >= range.getFirst() && ivalue <= range.getSecond())
                                            changedPrefs.put(key, valueStr);
                                    }
                                }
                            }
                            else {
                                // Unlisted keys accept only string-like values, so an Integer
                                // extra under such a key is dropped.
                                if (CharSequence.class.isAssignableFrom(value.getClass()))
                                    changedPrefs.put(key, valueStr);
                            }
                        }
                    }
                }
            }
            if (changedPrefs != null && changedPrefs.size() > 0) {
                AppSettings pref = AppUtils.getPreferences(getApplicationContext());
                //bulk editing
                pref.getStore().setAutoCommit(false);
                for (Map.Entry<String, String> entry : changedPrefs.entrySet())
                    pref.putString(entry.getKey(), entry.getValue());
                pref.getStore().setAutoCommit(true);
                if (!quietMode && !quietOnSuccess)
                    AppUtils.toast(this, getString(2131953974));
            }
            else {
                // Reached when no extra passed the filters, the action did not match, or the
                // intent was null. The refresh broadcast below is then skipped.
                throw new Exception(getString(2131953312, getString(2131951687)));
            }
            // Sent only after a successful write.
            sendBroadcast(new Intent("idm.internet.download.manager:action_refresh_settings"));
        }
        catch (Throwable e) {
            if (!quietMode && !quietOnError)
                AppUtils.showError(this, e.getMessage());
            e.printStackTrace();
        }
        finally {
            if (foreground)
                stopForeground(true);
            // The process is killed after each handled intent, on both success and failure.
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Returns true only when startForeground was called, so the finally block stops only a
     * foreground state this method started. Before Android 8 it always returns false.
     */
    public final boolean showForegroundNotification(CharSequence message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context    context    = getApplicationContext();
            boolean autoStartAllowed = DownloadUtils.canShowNotification(context);
            if (autoStartAllowed) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), DownloadUtils.getNotificationChannelId(this));
                builder.setContentTitle(message)
                        .setSmallIcon(2131231703);
                builder.setColor(Color.WHITE);
                builder.setWhen(System.currentTimeMillis());
                builder.setContentText(getString(2131953221));
                builder.setOngoing(true);
                startForeground(5, builder.build());
                return true;
            }
        }
        return false;
    }
}
