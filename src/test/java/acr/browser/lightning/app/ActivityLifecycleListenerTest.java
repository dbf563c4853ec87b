package acr.browser.lightning.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import acr.browser.lightning.activity.UrlToAppMappingActivity;
import app.core.AppUtils;
import idm.internet.download.manager.DownloadUtils;

/** BrowserApp's lifecycle listener follows the app to the front and back. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleListenerTest {

    @Test
    public void appComingToTheFrontIsForegroundAndCountsAsOpened() {
        // the host's part: Android creates the manifest's providers when the process starts
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "idm.internet.download.manager.lifecycle-process");
        long before = System.currentTimeMillis();
        ActivityController<UrlToAppMappingActivity> controller = Robolectric.buildActivity(UrlToAppMappingActivity.class).setup();

        assertTrue(DownloadUtils.isAppForeground.get());
        assertTrue(AppUtils.getLastOpenTime() >= before);
        // the screen shown is the one the helpers without an activity use
        assertTrue(DownloadUtils.activity == controller.get());

        controller.pause().stop();
        // the process counts as stopped a moment after its last screen stops
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(DownloadUtils.isAppForeground.get());
    }
}
