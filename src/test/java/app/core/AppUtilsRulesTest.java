package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.aspsine.multithreaddownload.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;

/** The rules of app.core.AppUtils that the download path rests on. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sizes in the list and the service notification; the speed-limit slider's labels. */
    @Test
    public void formatsSizesAndSpeedLimits() {
        assertEquals("0.00B", AppUtils.formatSize(false, 0));
        assertEquals("512.00B", AppUtils.formatSize(false, 512));
        assertEquals("1.50KB", AppUtils.formatSize(false, 1536));
        assertEquals("1.50MB", AppUtils.formatSize(true, 1536 * 1024));
        assertEquals("5.00GB", AppUtils.formatSize(false, 5L << 30));
        // slider index 10 while downloading is 40 KB/s; 100 and above is no limit
        assertEquals("40.0KB/s", AppUtils.formatSpeed(app, 10, true));
        assertEquals(app.getString(idm.internet.download.manager.R.string.speed_unlimited),
                AppUtils.formatSpeed(app, 100, true));
    }

    /** getFileName (the engine's and the restart's name choice): a name taken on disk or handed out before is numbered. */
    @Test
    public void fileNamesStayUniqueInTheirFolder() throws Exception {
        File dir = Files.createTempDirectory("names").toFile();
        assertTrue(new File(dir, "movie.mp4").createNewFile());
        assertEquals("movie_1.mp4", AppUtils.getFileName(app, info(dir, "movie.mp4"), false));

        String first = AppUtils.getFileName(app, info(dir, "clip.mp4"), false);
        String second = AppUtils.getFileName(app, info(dir, "clip.mp4"), false);
        assertEquals("clip.mp4", first);
        assertNotEquals(first, second);
        assertEquals("clip_1.mp4", second);
    }

    /** isSamePath decides whether the engine moves a file onto its target. */
    @Test
    public void samePathComparesWholePaths() {
        assertTrue(AppUtils.isSamePath("/sdcard/Download/a.bin", "/SDCARD/Download/a.bin"));
        assertFalse(AppUtils.isSamePath("/sdcard/Download/a/b.bin", "/sdcard/Download/ab.bin"));
        assertFalse(AppUtils.isSamePath("/sdcard/Download/a.bin", "/sdcard/Download/b.bin"));
        assertTrue(AppUtils.isSamePath(null, ""));
        assertFalse(AppUtils.isSamePath("/sdcard/a.bin", null));
    }

    /** The folder a new download is saved to: by category under the download folder, as the settings say. */
    @Test
    public void downloadFolderFollowsCategoryAndLayout() {
        AppSettings settings = AppUtils.getSettings(app);
        String root = "/sdcard/Download";
        assertEquals(root + "/Videos", AppUtils.buildDownloadPath(app, root, 4, false));
        assertEquals(root + "/Compressed", AppUtils.buildDownloadPath(app, root, 1, false));
        assertEquals(root + "/Videos", AppUtils.buildDownloadPath(app, root, 9, false));
        assertEquals(root + "/Others", AppUtils.buildDownloadPath(app, root, 7, false));
        assertEquals(root + "/.hidden", AppUtils.buildDownloadPath(app, root, 4, true));
        settings.putBoolean("idm_pref_videos_folder", false);
        assertEquals(root + "/Subtitles", AppUtils.buildDownloadPath(app, root, 9, false));
        // cataloguing off (the storage dialog's check box): General, or the chosen folder itself
        settings.setCataloguingDisabled(true);
        assertEquals(root + "/General", AppUtils.buildDownloadPath(app, root, 4, false));
        settings.setCustomFolder(true);
        assertEquals(root, AppUtils.buildDownloadPath(app, root, 4, true));
        for (String key : new String[]{"idm_pref_disable_cataloguing", "idm_pref_videos_folder", "download_folder_strict"}) {
            settings.remove(key);
        }
    }

    /** Names typed or taken from a page lose the characters a file system refuses; links and hosts as the service reads them. */
    @Test
    public void cleansNamesAndReadsLinks() {
        assertEquals("abc.mp4", AppUtils.sanitizeFileName("a/b:c?.mp4"));
        assertEquals("my clip.mp4", AppUtils.sanitizeFileName("  my   clip.mp4 "));
        assertEquals("name", AppUtils.sanitizeFileName("name..."));
        assertTrue(AppUtils.isWebUrl(" HTTPS://example.com/a"));
        assertTrue(AppUtils.isWebUrl("www2.example.com"));
        assertFalse(AppUtils.isWebUrl("ftp://example.com/a"));
        assertEquals("example.com", AppUtils.extractHost("https://www.Example.com/path/file.bin"));
        assertTrue(AppUtils.isDirectUrl("http://example.com/dir/file.bin"));
        assertFalse(AppUtils.isDirectUrl("http://example.com/"));
        // the guard the service's link intake starts with
        assertFalse(AppUtils.isInvalidUrl("https://example.com/file.bin"));
        assertTrue(AppUtils.isInvalidUrl(" "));
    }

    /** The Digest login the download path answers a 401 with: each header for one server nonce counts up. */
    @Test
    public void digestNonceCountGrowsForTheSameNonce() throws Exception {
        RedirectResolver resolver = RedirectResolver.fromHeaders(Collections.singletonMap("WWW-Authenticate",
                Collections.singletonList("Digest realm=\"files\", qop=\"auth\", nonce=\"abc123\""))).setUsername("user").setPassword("secret");
        assertTrue(resolver.generateResponse("GET", "/a.bin").contains("nc=00000001"));
        assertTrue(resolver.generateResponse("GET", "/a.bin").contains("nc=00000002"));
    }

    /** fixPath tidies the folder a download is saved in; its link and cookies stay as they were. */
    @Test
    public void fixPathNormalizesTheFolderOnly() {
        DownloadInfo download = new DownloadInfo(true).setDirectory("/sdcard//Download/").setUrl("http://example.com/a.bin").setCookies("id=1");
        AppUtils.fixPath(download);
        assertEquals("/sdcard/Download", download.getDirectory());
        assertEquals("http://example.com/a.bin", download.getUrl());
        assertEquals("id=1", download.getCookies());
    }

    /** The daily server check: a day stored late last year (a larger day number) still asks again. */
    @Test
    public void serverCheckRunsAgainAfterTheYearTurns() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        AppUtils.getPrefs(app).setInt("server_check_day", today + 1);
        assertTrue(AppUtils.needsServerCheck(app));
        AppUtils.getPrefs(app).setInt("server_check_day", today);
        assertFalse(AppUtils.needsServerCheck(app));
        AppUtils.getPrefs(app).remove("server_check_day");
    }

    private static DownloadInfo info(File dir, String name) {
        return new DownloadInfo(true).setDirectory(dir.getAbsolutePath()).setFileName(name);
    }
}
