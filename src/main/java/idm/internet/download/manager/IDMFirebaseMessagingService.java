/*
 * Receives push messages and dispatches on the data field "cmd", compared without regard to case;
 * an empty or unknown command is ignored. "rf_config" parses the "data" payload into a map, saves
 * four block-rule lists and reapplies settings. "show_notification" turns the payload into a
 * promotional notification whose body and up to three action buttons open PendingIntents from
 * buildIntent. "set_settings" copies key/value pairs from available ad configs into preferences
 * and reapplies them. Each handler trims "data" first; rf_config clears the stored
 * "server_check_day" when its payload is empty or fails to process.
 */
package idm.internet.download.manager;

import app.core.AppSettings;
import acr.browser.lightning.app.BrowserApp;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.reflect.TypeToken;

import app.core.AppUtils;
import app.core.JsonHelper;
import app.core.PromoNotification;
import app.core.AdConfig;

import java.util.List;
import java.util.Map;

public class IDMFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets up shared app state before any message arrives, because the handlers below depend
        // on app-wide helpers such as AppUtils.prefs and DownloadUtils.
        BrowserApp.initApp(getApplication(), getApplicationContext());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // This outer catch swallows every Throwable, including malformed JSON from Gson, so a bad
        // message is only logged and cannot crash the service.
        try {
            // getData() is the message's string payload map; a missing "cmd" yields null, which
            // TextUtils.isEmpty treats as empty, so such a message is ignored.
            String cmd = message.getData().get("cmd");
            if(!TextUtils.isEmpty(cmd)) {
                if(cmd.equalsIgnoreCase("rf_config")) {
                    // refresh server configuration
                    String data = message.getData().get("data");
                    // Trimming before the emptiness check makes a whitespace-only payload count as
                    // empty, which sends it to the else branch that clears "server_check_day".
                    if(data != null) {
                        data = data.trim();
                    }
                    if(!TextUtils.isEmpty(data)) {
                        try {
                            Map<String, String> parts = AppUtils.parseRemoteMap(
                                    getApplicationContext(), 30249, data);
                            // An empty parsed map skips saving block rules, but settings are still
                            // reapplied below. Any of the four keys may be absent, in which case
                            // null is passed for that list.
                            if(parts.size() > 0) {
                                DownloadUtils.saveBlockRules(
                                        parts.get("b_i_list"),
                                        parts.get("b_e_list"),
                                        parts.get("b_d_list"),
                                        parts.get("b_r_list")
                                );
                            }
                            // Reapplying has its own try, so a failure here is only logged and
                            // does not reach the catch below that removes "server_check_day".
                            try {
                                DownloadUtils.applySettings(getApplicationContext());
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                        } catch (Throwable ex) {
                            // Any failure while parsing the map or saving rules removes the
                            // "server_check_day" preference. A failure of that removal is itself
                            // only logged.
                            try {
                                AppUtils.prefs(getApplicationContext()).remove(
                                        "server_check_day"
                                );
                            } catch (Throwable ex1) {
                                ex1.printStackTrace();
                            }
                        }
                    } else {
                        // An empty payload gets the same treatment as a failed parse:
                        // "server_check_day" is removed.
                        try {
                            AppUtils.prefs(getApplicationContext()).remove(
                                    "server_check_day"
                            );
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if(cmd.equalsIgnoreCase("show_notification")) {
                    String data = message.getData().get("data");
                    if(data != null) {
                        data = data.trim();
                    }
                    if(!TextUtils.isEmpty(data)) {
                        PromoNotification promo = JsonHelper.gson().fromJson(
                                data, PromoNotification.class);
                        // The notification is posted only if the promo's isApplicable check
                        // accepts it for this context; otherwise the message has no visible
                        // effect.
                        if(promo.isApplicable(getApplicationContext())) {
                            NotificationManagerCompat manager =
                                    NotificationManagerCompat.from(getApplicationContext());
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                                    getApplicationContext(), "idm_svr_notification");
                            builder.setWhen(System.currentTimeMillis());
                            // The launcher bitmap serves both as the collapsed large icon and as
                            // the big-picture style's large icon.
                            Bitmap notificationIcon = BitmapFactory.decodeResource(
                                    getResources(), R.mipmap.ic_launcher);
                            builder.setContentTitle(promo.getTitle())
                                    .setContentText(promo.getDescription())
                                    .setLargeIcon(notificationIcon)
                                    .setSmallIcon(R.drawable.glyphicons_cloud_safe_white)
                                    .setOngoing(false)
                                    .setAutoCancel(true)
                                    .setOnlyAlertOnce(true);
                            // show big picture notification if an image is available
                            Bitmap imageBmp = AppUtils.fetchBitmap(promo.getImageUrl());
                            // Without a bitmap, the big-text style is used instead. It repeats the
                            // title as summary text and shows the description as expanded text
                            // when one is present.
                            if(imageBmp != null) {
                                NotificationCompat.BigPictureStyle bigPictureStyle =
                                        new NotificationCompat.BigPictureStyle();
                                bigPictureStyle.setBigContentTitle(promo.getTitle())
                                        .bigPicture(imageBmp)
                                        .bigLargeIcon(notificationIcon);
                                if(!TextUtils.isEmpty(promo.getDescription())) {
                                    bigPictureStyle.setSummaryText(promo.getDescription());
                                }
                                builder.setStyle(bigPictureStyle);
                            } else {
                                NotificationCompat.BigTextStyle bigTextStyle =
                                        new NotificationCompat.BigTextStyle();
                                bigTextStyle.setBigContentTitle(promo.getTitle());
                                bigTextStyle.setSummaryText(promo.getTitle());
                                if(!TextUtils.isEmpty(promo.getDescription())) {
                                    bigTextStyle.bigText(promo.getDescription());
                                }
                                builder.setStyle(bigTextStyle);
                            }
                            // set content intent
                            PendingIntent intent = buildIntent(promo.getResourceUrl(),
                                    promo.getResourceOpenPackage(), promo.getResourceOpenClass(), 50, promo);
                            // Request codes 50 for the body and 51 to 53 for the three actions
                            // keep the PendingIntents distinct. That way FLAG_UPDATE_CURRENT in
                            // buildIntent does not make one overwrite another's intent data.
                            if(intent != null) {
                                builder.setContentIntent(intent);
                            }
                            // set content intent action 1
                            if(!TextUtils.isEmpty(promo.getAction1Text())) {
                                // An action button is added only when its text is non-empty and
                                // buildIntent returns a PendingIntent, i.e. at least one of its
                                // URL, package or class is set.
                                intent = buildIntent(promo.getAction1Url(),
                                        promo.getAction1OpenPackage(), promo.getAction1OpenClass(), 51, promo);
                                if(intent != null) {
                                    builder.addAction(new NotificationCompat.Action(
                                            0, promo.getAction1Text(), intent));
                                }
                            }
                            // set content intent action 2
                            if(!TextUtils.isEmpty(promo.getAction2Text())) {
                                intent = buildIntent(promo.getAction2Url(),
                                        promo.getAction2OpenPackage(), promo.getAction2OpenClass(), 52, promo);
                                if(intent != null) {
                                    builder.addAction(new NotificationCompat.Action(
                                            0, promo.getAction2Text(), intent));
                                }
                            }
                            // set content intent action 3
                            if(!TextUtils.isEmpty(promo.getAction3Text())) {
                                intent = buildIntent(promo.getAction3Url(),
                                        promo.getAction3OpenPackage(), promo.getAction3OpenClass(), 53, promo);
                                if(intent != null) {
                                    builder.addAction(new NotificationCompat.Action(
                                            0, promo.getAction3Text(), intent));
                                }
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                // From API S onward this asks that the notification be shown at
                                // once, rather than deferred, if it is tied to a foreground
                                // service.
                                builder.setForegroundServiceBehavior(NotificationCompat
                                        .FOREGROUND_SERVICE_IMMEDIATE);
                            }
                            // Each post takes a fresh id from the shared counter, so successive
                            // promos appear as separate notifications instead of replacing one
                            // another.
                            manager.notify(DownloadUtils.notificationIds.getAndIncrement(),
                                    builder.build());
                        }
                    }
                } else if(cmd.equalsIgnoreCase("set_settings")) {
                    String data = message.getData().get("data");
                    if(data != null) {
                        data = data.trim();
                    }
                    if(!TextUtils.isEmpty(data)) {
                        // The payload must be a JSON array of AdConfig objects. The anonymous
                        // TypeToken subclass keeps the generic element type available to Gson.
                        List<AdConfig> result = JsonHelper.gson().fromJson(data,
                                new TypeToken<List<AdConfig>>() {
                                }.getType()
                        );
                        AppSettings prefs = AppUtils.prefs(getApplicationContext());
                        boolean changed = false;
                        // Only configs whose isAvailable accepts this context are applied, and
                        // entries with an empty key are skipped. A later config writes over an
                        // earlier one that uses the same key.
                        for(AdConfig ad: result) {
                            if(ad.isAvailable(getApplicationContext())) {
                                Map<String, String> settings = ad.getValues();
                                for (Map.Entry<String, String> entry : settings.entrySet()) {
                                    if (!TextUtils.isEmpty(entry.getKey())) {
                                        prefs.putString(entry.getKey(), entry.getValue());
                                        changed = true;
                                    }
                                }
                            }
                        }
                        // The settings are marked as synced and reapplied only if at least one
                        // value was written; an array of only unavailable configs changes nothing.
                        if(changed) {
                            AppUtils.setSettingsSynced(getApplicationContext(), true);
                            try {
                                DownloadUtils.applySettings(getApplicationContext());
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The refreshed token is neither stored nor sent here; only the base implementation runs.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    /**
     * Builds an ACTION_VIEW activity PendingIntent and returns null when url, pkg and cls are all
     * empty. An installed pkg with cls becomes an explicit component; without cls it becomes a
     * package restriction. A pkg that is not installed is ignored, leaving an implicit intent for
     * the URL. A cls given without pkg is not used for targeting. Example: url set, pkg not
     * installed, cls empty → a plain view intent for that URI.
     */
    public final PendingIntent buildIntent(String url, String pkg, String cls, int pi,
                                           PromoNotification promo) {
        if(TextUtils.isEmpty(url) && TextUtils.isEmpty(pkg) && TextUtils.isEmpty(cls)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if(!TextUtils.isEmpty(pkg)) {
            if(AppUtils.isPackageInstalled(getApplicationContext(), pkg)) {
                if(!TextUtils.isEmpty(cls)) {
                    intent.setComponent(new ComponentName(pkg, cls));
                } else {
                    intent.setPackage(pkg);
                }
            }
        }
        if(!TextUtils.isEmpty(url)) {
            intent.setData(Uri.parse(url));
        }
        // opt out
        if(NotificationOptOutActivity.class.getName().equals(cls) && promo != null) {
            // Opt-out extras are attached only when cls names NotificationOptOutActivity and a
            // promo was supplied, so that activity can tell which notification the user is opting
            // out of.
            intent.putExtra("notification_code", promo.getNotificationCode());
            intent.putExtra("notification_name", promo.getNotificationName());
        }
        // The request code pi separates this PendingIntent from the others. FLAG_UPDATE_CURRENT,
        // passed through AppUtils.withImmutableFlag, makes a repeat call with the same code
        // replace the earlier intent's extras.
        return PendingIntent.getActivity(this, pi, intent,
                AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
