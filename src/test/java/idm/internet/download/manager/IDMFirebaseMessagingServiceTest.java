/*
 * Drives IDMFirebaseMessagingService under Robolectric by handing it RemoteMessage bundles that
 * carry a "cmd" and a JSON "data" string. It then checks what came out: the notifications recorded
 * by Robolectric's NotificationManager shadow, and the values stored in AppSettings. setUp builds
 * a fresh service for each test. push is the single way messages go in, and shown reads back
 * everything posted so far.
 */
package idm.internet.download.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.core.AppSettings;
import app.core.AppUtils;

/** Push messages reach IDMFirebaseMessagingService: a promo becomes a notification, pushed settings are stored. */
@RunWith(RobolectricTestRunner.class)
public class IDMFirebaseMessagingServiceTest {
    private Application app;
    private IDMFirebaseMessagingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate, so it is in the started state it would be in
        // before the system hands it a message.
        service = Robolectric.buildService(IDMFirebaseMessagingService.class).create().get();
    }

    /**
     * Both keys are always set; data is the raw JSON text the service reads for the command.
     */
    private void push(String cmd, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("cmd", cmd);
        bundle.putString("data", data);
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    /**
     * Returns every notification posted during this test, so counts add up across several pushes
     * in one test.
     */
    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void promoBecomesNotificationWithItsActions() {
        push("show_notification", "{\"title\":\"New version\",\"description\":\"Faster downloads\","
                + "\"resourceUrl\":\"http://127.0.0.1/news\",\"action1Text\":\"Open\",\"action1Url\":\"http://127.0.0.1/a\","
                + "\"action2Text\":\"No link\"}");

        assertEquals(1, shown().size());
        Notification notification = shown().get(0);
        assertEquals("New version", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Faster downloads", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The payload gives a resourceUrl, and the notification is expected to have a tap target.
        assertTrue(notification.contentIntent != null);
        // the second action has a label but nothing to open, so only the first is added
        assertEquals(1, notification.actions.length);
        assertEquals("Open", notification.actions[0].title.toString());
    }

    @Test
    public void promoWaitsUntilTheAppWasAwayLongEnoughAndRespectsOptOut() {
        // The app was opened just now, and 86400000 ms is one day, so the promo must not show yet.
        AppUtils.setLastOpenTime(System.currentTimeMillis());
        push("show_notification", "{\"title\":\"Come back\",\"maxLastOpenTimeInterval\":86400000}");
        assertEquals(0, shown().size());

        // Two days away is more than the one-day interval, so the count goes from 0 to 1.
        AppUtils.setLastOpenTime(System.currentTimeMillis() - 2 * 86400000L);
        push("show_notification", "{\"title\":\"Come back\",\"maxLastOpenTimeInterval\":86400000}");
        assertEquals(1, shown().size());

        // The key is "noo_" followed by the promo's notification_code; with it set, the count
        // stays at 1 because shown() is cumulative.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("noo_promo7", true).commit();
        push("show_notification", "{\"title\":\"Opted out\",\"notification_code\":\"promo7\"}");
        assertEquals(1, shown().size());
    }

    @Test
    public void pushedSettingsAreStoredOnlyFromConfigsThatApply() {
        // There are three configs: the first applies, the second carries minSupportedVersion
        // 999999 and is expected to be skipped, and the third has no values to store.
        push("set_settings", "[{\"values\":{\"idm_pref_pushed\":\"yes\"}},"
                + "{\"minSupportedVersion\":999999,\"values\":{\"idm_pref_newer_build_only\":\"yes\"}},"
                + "{\"values\":{}}]");

        assertEquals("yes", AppSettings.get(app).getString("idm_pref_pushed", null));
        assertNull(AppSettings.get(app).getString("idm_pref_newer_build_only", null));
        // The sync flag is expected to be set even though one config was skipped.
        assertTrue(AppSettings.get(app).getBoolean("settings_synced", false));
    }
}
