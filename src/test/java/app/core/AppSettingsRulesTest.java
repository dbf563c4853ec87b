package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings a new download reads: parts per download and the download folder. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void partsAndFolderDefaultsAndTheKeysTheScreensWrite() {
        AppSettings settings = AppUtils.getSettings(app);
        try {
            // "idm_pref_download_part" is the parts seek bar's zero-based value (default 7)
            settings.remove("idm_pref_download_part");
            assertEquals(8, settings.getThreadCount());
            settings.putInt("idm_pref_download_part", 15);
            assertEquals(16, settings.getThreadCount());
            settings.putString("idm_pref_download_part", "3");
            assertEquals(4, settings.getThreadCount());
            // the grabber's parallel requests (setThreadCount) leave the parts alone
            settings.setThreadCount(2, true);
            assertEquals(4, settings.getThreadCount());
            assertEquals(2, settings.getExecutorThreads());

            // the folder is empty until chosen; the fallback is the shared Download folder
            settings.remove("download_folder_new");
            assertEquals("", settings.getDownloadFolder());
            assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath(), settings.getDownloadRoot(true));
            // MainActivity and the folder picker write the key directly
            settings.putString("download_folder_new", "/sdcard/Download");
            assertEquals("/sdcard/Download", settings.getDownloadFolder());
            settings.setDownloadPath("/sdcard/Movies");
            assertEquals("/sdcard/Movies", settings.getString("download_folder_new", null));
        } finally {
            settings.remove("idm_pref_download_part");
            settings.remove("idm_pref_grabber_threads");
            settings.remove("download_folder_new");
        }
    }
}
