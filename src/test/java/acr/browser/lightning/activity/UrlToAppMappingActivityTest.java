/*
 * Tests the URL-to-app mapping screen under Robolectric. Two mappings are written straight into
 * the database and the activity is started. The test then waits for the RecyclerView to show the
 * mappings, checks the first row's sort order and confirms delete-all through the dialog.
 * Background work is awaited with waitFor, and rows reads the table directly, so the end state is
 * checked in storage as well as in the adapter.
 */
package acr.browser.lightning.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.adapters.aps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.core.DownloadManager2;
import app.core.MaterialDialog;
import app.core.Sentiment;

/** The "open URL in app" list: its records come from the database, and delete-all empties the table. */
@RunWith(RobolectricTestRunner.class)
public class UrlToAppMappingActivityTest {

    /**
     * Polls up to 200 times, 25 ms apart (about five seconds). Each round idles the main looper so
     * results posted back from background work are delivered. The closing assert fails the test if
     * the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Counts stored rows by querying the mapping table directly; try-with-resources closes the
     * cursor even if getCount throws.
     */
    private static int rows(Application app) {
        try (Cursor cursor = DownloadManager2.getInstance(app).queryTable("url_app_mapping_details", null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void listsStoredMappingsByDomainAndDeletesThemAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> mappings = new LinkedHashMap<>();
        mappings.put("video.example", "com.example.video");
        mappings.put("audio.example", "com.example.audio");
        // The video mapping is inserted first, so an audio-first list shows that the screen sorts
        // rather than keeping insertion order.
        DownloadManager2.getInstance(app).saveAll(mappings);

        UrlToAppMappingActivity activity = Robolectric.buildActivity(UrlToAppMappingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Measuring and laying out the list creates the view holders that
        // findViewHolderForAdapterPosition looks up.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // the stored sort is by domain, ascending
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertTrue(((TextView) first.itemView.findViewById(R.id.name)).getText().toString().startsWith("audio.example"));

        // delete with nothing ticked offers to delete every record
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(Sentiment.POSITIVE).performClick();
        // The test waits for both counts, because the adapter and the table can each reach zero
        // before the other.
        waitFor(() -> rows(app) == 0 && list.getAdapter().getItemCount() == 0);
        assertEquals(0, rows(app));
    }
}
