/*
 * Drives the per-site rule screens through their own views under Robolectric, then checks both the
 * database rows they write and how the download engine behaves with those rules. Each test keeps
 * its activity in `screen` and any running download service in `service`, so `tearDown` can close
 * them even when an assertion fails. `tearDown` then wipes the rule tables and reloads the
 * engine's cached rules. The download tests share a path: save a `DownloadInfo`, send it to
 * `DownloadService`, then hand every started-service intent to one service controller. Most waits
 * go through `runUntil`, because lists, dialogs and engine caches fill in asynchronously.
 */
package idm.internet.download.manager;

import static idm.internet.download.manager.TestViews.findList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import acr.browser.lightning.activity.WebSiteSettingsActivity;
import acr.browser.lightning.activity.WebsiteSettingsListActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.core.AppSettings;
import app.core.DomainPartLimit;
import app.core.DownloadConfig;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.Sentiment;

import com.aspsine.multithreaddownload.DownloadInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import static idm.internet.download.manager.TestViews.runUntil;

/** The per-site rules screens: saved site logins, website download limits, domain part limits, website settings. */
@RunWith(RobolectricTestRunner.class)
public class SiteRulesTest {
    /**
     * The test application; popup windows and started services are read from its shadow.
     */
    private Application app;
    /**
     * Set as soon as a screen is built and cleared once a test destroys it itself, so teardown
     * never destroys a screen twice.
     */
    private ActivityController<?> screen;
    /**
     * Created from the first intent sent to the service and reused for every later one.
     */
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        // Each test gets fresh preferences, but the `AppSettings` singleton would still hold an
        // earlier test's, so it is cleared by reflection.
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Static context and activity left by an earlier test's screens.
        DownloadUtils.appContext = null;
        DownloadUtils.activity = null;
        app = RuntimeEnvironment.getApplication();
    }

    /** The database outlives a test: the rules added here go, and so do the engine's copies of them. */
    @After
    public void tearDown() {
        // Screen and service are stopped first, so neither is still working while the tables are
        // emptied.
        if (screen != null) screen.pause().stop().destroy();
        if (service != null) service.destroy();
        DownloadManager.getInstance().getDatabase().deleteAllWebsiteDownloadLimits();
        DownloadManager.getInstance().getDatabase().clearCredentials();
        DownloadManager.getInstance().getDatabase().clearDomainPartLimit();
        DownloadManager.getInstance().getDatabase().clearSiteSettings();
        // The reloads come after the clears, so the engine re-reads empty tables rather than
        // keeping rows from this test.
        core.AppUtils.refreshWebsiteLimit(true);
        core.AppUtils.refreshCredentials(true);
        core.AppUtils.refreshDomainPartLimit(true);
    }


    /** The dialog now showing that holds the given view. */
    private static MaterialDialog dialogWith(int id) throws InterruptedException {
        // Requiring the view to be present skips any earlier dialog that is still the latest but
        // is not the one wanted.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the entry with the given title in the popup menu now showing. */
    private void tapPopupEntry(String title) throws InterruptedException {
        // The popup shows asynchronously after its menu button is tapped.
        runUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView entries = findList(popup.getContentView());
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            // A fresh row view is built from the adapter, since the popup's list may not be laid
            // out and may have no child views to pass to the click.
            View entry = entries.getAdapter().getView(i, null, entries);
            // Entries are matched by their text form, so the first entry whose item prints as the
            // title is tapped.
            if (title.equals(String.valueOf(entries.getAdapter().getItem(i)))) {
                entries.performItemClick(entry, i, entries.getAdapter().getItemId(i));
                return;
            }
        }
        // Reached only when no entry matches, so a renamed menu entry fails loudly here.
        throw new AssertionError("no popup entry " + title);
    }

    @Test
    public void deletingASavedLoginRemovesItFromTheListAndTheStore() throws Exception {
        // a login stored as a download's password dialog stores it
        DownloadManager.getInstance().getDatabase().saveCredential(0L, "example.com", "anna", "secret", false);
        // `setup()` runs create, start and resume, so the saved logins begin loading at once.
        ActivityController<SavedPasswords> controller = Robolectric.buildActivity(SavedPasswords.class).setup();
        screen = controller;
        SavedPasswords activity = controller.get();
        // The adapter count alone is not enough; the row must also be laid out before its views
        // can be read and its menu button tapped.
        runUntil(() -> activity.adapter.getCount() == 1 && activity.listView.getVisibility() == View.VISIBLE
                && activity.listView.getChildCount() == 1);
        View row = activity.listView.getChildAt(0);
        assertEquals("example.com", ((TextView) row.findViewById(R.id.domain)).getText().toString());

        row.findViewById(R.id.menu_button).performClick();
        tapPopupEntry(activity.getString(R.string.delete));
        // Choosing delete from the popup opens a confirmation dialog; the login is removed only
        // after its positive button is pressed.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(Sentiment.POSITIVE).performClick();

        // The list emptying shows the screen updated; the database check after it shows the row
        // itself went.
        runUntil(() -> activity.adapter.getCount() == 0 && activity.emptyView.getVisibility() == View.VISIBLE);
        assertTrue(DownloadManager.getInstance().getDatabase().getCredentialsMap().isEmpty());
    }

    @Test
    public void aSiteAddedWithPlusIsListedOnceItsSettingsAreSaved() throws Exception {
        ActivityController<WebsiteSettingsListActivity> controller = Robolectric.buildActivity(WebsiteSettingsListActivity.class).setup();
        screen = controller;
        WebsiteSettingsListActivity activity = controller.get();
        View fab = activity.findViewById(R.id.fab);
        runUntil(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("https://example.org/page");
        dialog.getActionButton(Sentiment.POSITIVE).performClick();

        // Typing a URL and confirming starts the site settings screen for a result instead of
        // adding a row directly.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The settings screen is built from that exact intent, so it receives the site the list
        // screen passed along.
        WebSiteSettingsActivity settings = Robolectric.buildActivity(WebSiteSettingsActivity.class, request.intent).setup().get();
        View save = settings.findViewById(R.id.site_settings_save);
        // Save becomes enabled only once the page has loaded.
        runUntil(save::isEnabled);
        ((RadioButton) settings.findViewById(R.id.site_settings_ad_block_off)).setChecked(true);
        save.performClick();
        runUntil(settings::isFinishing);
        // Robolectric does not pass results between separately built activities, so the result
        // code and intent are delivered to the list screen by hand.
        shadowOf(activity).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        RecyclerView list = activity.findViewById(R.id.list);
        runUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        // A full URL was typed, but the row shows only the host.
        assertEquals("example.org", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText().toString());
    }

    /** Runs the service for each intent the app sent to it, as the system would. */
    private void runStartedService() {
        Intent intent;
        // Drains every queued intent, since one action can start the service several times.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create();
            // Each intent goes to the same service instance, as the system would deliver repeated
            // starts.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /**
     * Sets up a download of the test server's file with the given part count, in its own temporary
     * folder so two downloads never write the same file.
     */
    private DownloadInfo download(TestServer server, int parts) throws Exception {
        DownloadInfo info = new DownloadInfo(true);
        info.setUrl(server.url("/file.bin"));
        info.setDirectory(Files.createTempDirectory("dl").toFile().getAbsolutePath());
        info.setFileName("out.bin");
        info.setWifiOnly(false);
        info.setThreadCount(parts, true);
        // Saved before the service is told to start it, so the database row exists when the engine
        // looks the download up by key.
        DownloadManager.getInstance().getDatabase().saveInfoAndThreads(info, null);
        DownloadService.download(app, info, true);
        runStartedService();
        return info;
    }

    private static boolean completed(DownloadInfo info) {
        // Reads the stored row by key, since the engine updates its own copy and not the object
        // the test holds.
        return DownloadManager.getInstance().getDatabase().getDownloadInfo(info.getKey()).isCompleted();
    }

    @Test
    public void aWebsiteLimitAddedOnTheScreenIsListedAndQueuesTheSecondDownloadFromThatSite() throws Exception {
        // Closing the server at the end of the block stops it even when the test fails.
        try (TestServer server = new TestServer()) {
            ActivityController<WebsiteDownloadLimit> controller = Robolectric.buildActivity(WebsiteDownloadLimit.class).setup();
            screen = controller;
            WebsiteDownloadLimit activity = controller.get();
            runUntil(() -> activity.addButton.getVisibility() == View.VISIBLE);
            activity.addButton.performClick();
            MaterialDialog dialog = dialogWith(R.id.DomainEdit);
            ((EditText) dialog.findViewById(R.id.DomainEdit)).setText(server.url("/file.bin"));
            ((EditText) dialog.findViewById(R.id.LimitEdit)).setText("1");
            // After this tap the stored rule is a download-link rule and not a referer one, as the
            // assertions below check.
            dialog.findViewById(R.id.EnableBox).performClick();
            dialog.getActionButton(Sentiment.POSITIVE).performClick();

            runUntil(() -> activity.adapter.getCount() == 1 && activity.listView.getChildCount() == 1);
            assertFalse(dialog.isShowing());
            DownloadConfig stored = (DownloadConfig) DownloadManager.getInstance().getDatabase().getWebsiteDownloadLimits().get("127.0.0.1");
            assertEquals(1, stored.getLimit());
            assertTrue(stored.isDownloadLink());
            assertFalse(stored.isRefererLink());
            View row = activity.listView.getChildAt(0);
            assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.domain)).getText().toString());

            // closing the screen hands the limits to the engine
            controller.pause().stop().destroy();
            screen = null;
            // The engine receives the rules asynchronously after the screen closes, so the test
            // polls until a rule matches the URL.
            runUntil(() -> core.AppUtils.findFilterRule(server.url("/file.bin")) != null);

            List<Intent> received = new ArrayList<>();
            app.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    received.add(intent);
                }
            }, new IntentFilter("idm.internet.download.manager:action_download_broad_cast"), Context.RECEIVER_NOT_EXPORTED);
            // A small per-request delay keeps the first download running while the second is sent.
            server.delayMs = 5;
            DownloadInfo first = download(server, 2);
            // Once the server has served bytes, the first download is known to be active.
            runUntil(() -> server.served.get() > 0);
            DownloadInfo second = download(server, 2);
            // Broadcasts are matched by key, so only a status reported for the second download
            // counts.
            runUntil(() -> received.stream().anyMatch(i -> second.getKey().equals(((DownloadInfo) i.getParcelableExtra("extra_download_info")).getKey())
                    && ((DownloadInfo) i.getParcelableExtra("extra_download_info")).getStatus() == 116));
            // With a limit of 1, the first download must still be unfinished when the second
            // reaches that status.
            assertFalse(completed(first));
            // the queued one starts when the first ends
            server.delayMs = 0;
            runUntil(() -> {
                // Started-service intents are drained inside the poll, so any start the engine
                // sends when the first download ends is run too.
                runStartedService();
                return completed(first) && completed(second);
            });
            // The queued download wrote the whole file once it finally ran.
            assertTrue(new File(second.getDirectory(), "out.bin").length() == server.data.length);
        }
    }

    @Test
    public void aDomainPartLimitAddedOnTheScreenIsListedAndCapsTheDownloadsParts() throws Exception {
        try (TestServer server = new TestServer()) {
            ActivityController<DomainPartLimitActivity> controller = Robolectric.buildActivity(DomainPartLimitActivity.class).setup();
            screen = controller;
            DomainPartLimitActivity activity = controller.get();
            runUntil(() -> activity.fab.getVisibility() == View.VISIBLE);
            activity.fab.performClick();
            MaterialDialog dialog = dialogWith(R.id.part_limit);
            ((EditText) dialog.findViewById(R.id.domain)).setText(server.url("/file.bin").toUpperCase());
            ((EditText) dialog.findViewById(R.id.part_limit)).setText("2");
            // This tap turns the subdomain option on, which the stored row then shows as true.
            dialog.findViewById(R.id.use_for_subdomain).performClick();
            dialog.getActionButton(Sentiment.POSITIVE).performClick();

            runUntil(() -> activity.adapter.getCount() == 1 && activity.listView.getChildCount() == 1);
            assertFalse(dialog.isShowing());
            DomainPartLimit stored = (DomainPartLimit) DownloadManager.getInstance().getDatabase().getDomainPartLimits().get("127.0.0.1");
            assertEquals(2, stored.getPartLimit());
            assertTrue(stored.isUseForSubdomain());
            View row = activity.listView.getChildAt(0);
            assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.domain)).getText().toString());

            // closing the screen hands the limits to the engine: a download asking for 8 parts gets 2
            controller.pause().stop().destroy();
            screen = null;
            // The engine's map is filled asynchronously after the screen closes.
            runUntil(() -> core.AppUtils.domainPartLimits.containsKey("127.0.0.1"));
            DownloadInfo info = download(server, 8);
            runUntil(() -> completed(info));
            // Each part sends its own range request; the whole-file request "bytes=0-" is not a
            // part and is left out. An uncapped download asking for 8 parts would send up to 8
            // such ranges, but the limit of 2 allows at most 2.
            assertTrue("parts: " + server.ranges, server.ranges.stream().filter(r -> r.startsWith("bytes=") && !r.equals("bytes=0-")).count() <= 2);
        }
    }
}
