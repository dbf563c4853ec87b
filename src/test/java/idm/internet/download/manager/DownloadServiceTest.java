package idm.internet.download.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.aspsine.multithreaddownload.DownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.core.DownloadManager;

/** action_download through DownloadService: a URL on 127.0.0.1 becomes a file, a record and a broadcast. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private TestServer server;
    private Application app;
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        server.close();
    }

    private DownloadInfo add(String path, int parts) throws Exception {
        DownloadInfo info = new DownloadInfo(true);
        info.setUrl(server.url(path));
        info.setDirectory(Files.createTempDirectory("dl").toFile().getAbsolutePath());
        info.setFileName("out.bin");
        info.setWifiOnly(false);
        info.setThreadCount(parts, true);
        DownloadManager.getInstance().getDatabase().saveInfoAndThreads(info, null);
        DownloadService.download(app, info, true);
        runStartedService();
        return info;
    }

    /** Runs the service for each intent the app sent to it, as the system would. */
    private void runStartedService() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DownloadInfo stored(DownloadInfo info) {
        return DownloadManager.getInstance().getDatabase().getDownloadInfo(info.getKey());
    }

    @Test
    public void downloadsInPartsAndKeepsTheRecord() throws Exception {
        DownloadInfo info = add("/file.bin", 4);
        await(() -> stored(info).isCompleted());

        assertArrayEquals(server.data, Files.readAllBytes(new File(info.getDirectory(), "out.bin").toPath()));
        assertTrue("parts: " + server.ranges, server.ranges.stream().filter(r -> r.startsWith("bytes=")).count() >= 2);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> "idm.internet.download.manager:action_download_finished_minimal".equals(i.getAction())));
        service.destroy();
        service = null;
        assertTrue(stored(info).isCompleted());
    }

    @Test
    public void notFoundEndsInTheErrorState() throws Exception {
        DownloadInfo info = add("/missing.bin", 4);
        await(() -> stored(info).getStatus() == 121);
    }
}
