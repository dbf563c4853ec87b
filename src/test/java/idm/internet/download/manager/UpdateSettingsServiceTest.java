/*
 * Checks that UpdateSettingsService, built by Robolectric and handed intents directly, writes a
 * string extra into AppSettings under the extra's key, and leaves the store without a string for
 * an extra that carries an int.
 */
package idm.internet.download.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AppSettings;

/** Another app changes a setting through UpdateSettingsService's UPDATE_SETTINGS intent. */
@RunWith(RobolectricTestRunner.class)
public class UpdateSettingsServiceTest {

    private Intent update() {
        // Each call builds a fresh intent, so the extras of one case never carry over into the
        // next.
        return new Intent("android.1dm.action.UPDATE_SETTINGS").putExtra("quiet", true);
    }

    @Test
    public void storesTextSettingsAndRefusesOtherValues() {
        Application app = RuntimeEnvironment.getApplication();
        UpdateSettingsService service = Robolectric.buildIntentService(UpdateSettingsService.class).create().get();

        // onHandleIntent runs on the test thread here, so the value can be read back straight
        // after it returns.
        service.onHandleIntent(update().putExtra("idm_pref_test_text", "from another app"));
        assertEquals("from another app", AppSettings.get(app).getString("idm_pref_test_text", null));

        // a number for a key the service does not know is no setting: nothing is stored
        service.onHandleIntent(update().putExtra("idm_pref_test_number", 7));
        // The null default tells "nothing stored" apart from any stored text.
        assertNull(AppSettings.get(app).getString("idm_pref_test_number", null));
    }
}
