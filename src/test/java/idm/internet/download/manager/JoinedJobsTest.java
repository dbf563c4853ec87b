/*
 * Drives the accessibility settings page and the shortcut strip screen through the taps a user
 * would make, under Robolectric at a fixed phone size. Before each test, freshSettings drops the
 * AppSettings singleton and the DownloadUtils statics, so every test starts from Robolectric's
 * fresh preferences. openAccessibilityPage launches SettingsActivity straight onto that page.
 * tapRow clicks a preference's row, and runUntil from TestViews waits out asynchronous work such
 * as icon loading. Each test then reopens the screen to check that the choice was saved.
 */
package idm.internet.download.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import acr.browser.lightning.activity.SettingsActivity;
import acr.browser.lightning.activity.ShortcutMenuStripSettingsActivity;
import acr.browser.lightning.fragment.AccessibilitySettingsFragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.CompoundButton;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import app.core.AppSettings;
import app.core.MaterialDialog;
import app.core.Sentiment;
import app.core.TooltipIconKey;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import static idm.internet.download.manager.TestViews.runUntil;

/** Jobs of classes that joined the build late, driven through the screens a user opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JoinedJobsTest {

    @Before
    public void freshSettings() throws Exception {
        // The singleton lives in a private static field; setting it to null through reflection
        // makes the next AppSettings.get build a new instance on this test's preferences.
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // These statics would otherwise still point at an activity and context from an earlier
        // test.
        DownloadUtils.appContext = null;
        DownloadUtils.activity = null;
    }

    /**
     * Runs the tasks already posted to the main looper, such as click handlers and summary
     * updates.
     */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * Each getLatestDialog call re-reads the newest dialog; instanceof is false on null, so the
     * checks short-circuit safely before the casts.
     */
    private static boolean shortcutDialogShown() {
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.selectList) != null;
    }

    /**
     * Matches the preference by identity, and uses getChildAt(i), which assumes the list is
     * unscrolled so child index equals adapter position; throws if no row holds it.
     */
    private static void tapRow(ListView rows, Preference preference) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) == preference) {
                rows.performItemClick(rows.getChildAt(i), i, rows.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row for " + preference.getKey());
    }

    private static PreferenceFragment openAccessibilityPage() {
        // The ":android:show_fragment" extra tells the PreferenceActivity to open this fragment
        // directly instead of the header list.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                        .putExtra(":android:show_fragment", SettingsActivity.TAB_ACCESSIBILITY_FRAGMENT_NAME)).setup().get();
        idle();
        // The page is expected to be the only, and so the first, fragment.
        PreferenceFragment page = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
        assertTrue(page instanceof AccessibilitySettingsFragment);
        return page;
    }

    @Test
    public void addressBarShortcutsChosenOnTheAccessibilityPageAreSavedAndListed() throws Exception {
        PreferenceFragment page = openAccessibilityPage();
        Preference shortcuts = page.findPreference("shortcuts_address_bar");
        // nothing chosen yet
        assertEquals(page.getString(R.string.state_disabled), shortcuts.getSummary().toString());

        tapRow(page.getView().findViewById(android.R.id.list), shortcuts);
        // the icons are read first, then the list of shortcuts opens
        runUntil(JoinedJobsTest::shortcutDialogShown);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.getCustomView().findViewById(R.id.selectList);
        // Rows get view holders only once laid out; the 1000x4000 area is tall enough for row 1 to
        // exist.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // row 0 is the download counter, which is never stored; row 1 is the first shortcut
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // The summary is updated asynchronously after confirming, so the next line waits for it to
        // change.
        dialog.getActionButton(Sentiment.POSITIVE).performClick();
        runUntil(() -> !shortcuts.getSummary().toString().equals(page.getString(R.string.state_disabled)));

        // Exactly one shortcut is stored, because only row 1 was ticked.
        java.util.List<TooltipIconKey> saved = DownloadUtils.getAllShortcuts();
        assertEquals(1, saved.size());
        String name = shortcuts.getSummary().toString();
        assertTrue(!name.isEmpty() && !name.equals(page.getString(R.string.state_disabled)));

        // the page opened again lists the saved shortcut
        assertEquals(name, openAccessibilityPage().findPreference("shortcuts_address_bar").getSummary().toString());
    }

    /** Opens the shortcut strip's settings from the accessibility page's row and waits for the strip to load. */
    private static ShortcutMenuStripSettingsActivity openShortcutStripSettings() throws Exception {
        PreferenceFragment page = openAccessibilityPage();
        tapRow(page.getView().findViewById(android.R.id.list), page.findPreference("shortcut_menu_strip"));
        // Robolectric records the started intent but does not launch it, so the screen is built
        // from that intent.
        Intent intent = Shadows.shadowOf(page.getActivity()).getNextStartedActivity();
        ShortcutMenuStripSettingsActivity screen = Robolectric.buildActivity(ShortcutMenuStripSettingsActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The adapter is set only after the strip finishes loading, and the rows are laid out
        // after that.
        runUntil(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return screen;
    }

    @Test
    public void shortcutStripSwitchedOnIsSavedByOk() throws Exception {
        ShortcutMenuStripSettingsActivity screen = openShortcutStripSettings();
        CompoundButton enable = screen.findViewById(R.id.enable);
        // With fresh settings the strip starts switched off.
        assertFalse(enable.isChecked());
        enable.performClick();
        screen.findViewById(R.id.ok_fab).performClick();
        // OK saves the setting and finishes the screen; waiting for finish ensures the value is
        // stored before reopening.
        runUntil(screen::isFinishing);

        // A newly opened screen reads the stored value, so a checked switch proves it was saved.
        assertTrue(((CompoundButton) openShortcutStripSettings().findViewById(R.id.enable)).isChecked());
    }
}
