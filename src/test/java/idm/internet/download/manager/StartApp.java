package idm.internet.download.manager;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import app.core.DownloadManager;
import com.aspsine.multithreaddownload.DownloadInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): runs the app under Robolectric, its host here. It builds the Application from the
 * manifest, starts the launcher activity, or the one given by -Dstart.activity (with -Dstart.action, -Dstart.data,
 * -Dstart.text), lets the main looper run, taps the buttons named by -Dstart.click (their texts, comma-separated),
 * prints the texts shown in the top window and the downloads the app holds, and writes target/start.png. As the device
 * does, it runs the services the app starts, and opens the screen that a finishing screen started.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /** The services running, by class: the system makes one of each and hands it every start. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
        String activity = System.getProperty("start.activity", "");
        if (activity.isEmpty()) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), 0);
            if (found.isEmpty()) {
                System.out.println("start: the manifest names no launcher activity");
                return;
            }
            activity = found.get(0).activityInfo.name;
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.setComponent(new ComponentName(pkg, activity.startsWith(".") ? pkg + activity : activity));
        String data = System.getProperty("start.data", "");
        if (!data.isEmpty()) intent.setData(Uri.parse(data));
        String text = System.getProperty("start.text", "");
        if (!text.isEmpty()) intent.putExtra(Intent.EXTRA_TEXT, text).setType("text/plain");
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("start: " + activity + " is not in the build yet (README, Out of the build)");
            return;
        }
        ActivityController<? extends Activity> screen = follow(Robolectric.buildActivity(type, intent).setup());
        // -Dstart.click: the texts of the buttons to tap, one after the other, as a user would
        for (String label : System.getProperty("start.click", "").split(",")) {
            if (label.isEmpty()) continue;
            View button = find(topWindow(), label.trim());
            if (button == null) {
                System.out.println("start: no view shows \"" + label.trim() + "\"");
                break;
            }
            System.out.println("start: tap \"" + label.trim() + "\"");
            button.performClick();
            screen = follow(screen);
        }
        View top = topWindow();
        System.out.println("start: " + screen.get().getClass().getName() + ", top window " + top.getClass().getName()
                + " (" + WindowManagerGlobal.getInstance().getViewRootNames().length + " windows)");
        print(top);
        for (Object stored : DownloadManager.getInstance().getDatabase().getDownloads()) {
            DownloadInfo info = (DownloadInfo) stored;
            System.out.println("start: download " + info.getFileName() + ": " + info.getStatusText(RuntimeEnvironment.getApplication(), true, true)
                    + ", " + String.format("%,d", new File(info.getFullPath()).length()) + " bytes in " + info.getDirectory());
        }
        Bitmap shot = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: screenshot target/start.png");
    }

    /**
     * Lets the looper run; where the screen finished after starting another, it is destroyed and the one it started
     * opens with its intent, as on a device. Returns the screen in front.
     */
    private static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> screen) throws Exception {
        runLooper();
        Intent next = null;
        for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            next = started;
        }
        if (!screen.get().isFinishing() || next == null || next.getComponent() == null) return screen;
        System.out.println("start: " + screen.get().getClass().getName() + " finished, opens " + next.getComponent().getClassName());
        screen.pause().stop().destroy();
        return follow(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
    }

    /**
     * The app's background tasks post their results to the main looper: let it run as a device would, at least 3 s and
     * then until for 1 s it has found nothing to do and no worker thread (the executors' pool threads) has been running
     * (at most 30 s).
     */
    private static void runLooper() throws Exception {
        long start = System.currentTimeMillis();
        int quiet = 0;
        while (System.currentTimeMillis() - start < 30000 && (System.currentTimeMillis() - start < 3000 || quiet < 10)) {
            Thread.sleep(100);
            boolean idle = Shadows.shadowOf(Looper.getMainLooper()).isIdle() && !workerRunning();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            quiet = idle && !runServices() ? quiet + 1 : 0;
        }
    }

    /**
     * The system's part for the services the app starts and stops: the first start creates the service, every start
     * runs its onStartCommand, stopService and stopSelf destroy it. Returns whether any start or stop was run.
     */
    private static boolean runServices() throws ClassNotFoundException {
        boolean ran = false;
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                System.out.println("start: service " + name + " runs");
                services.put(name, service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            service.withIntent(intent).startCommand(0, 1);
            ran = true;
        }
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) service.destroy();
            ran = true;
        }
        for (Map.Entry<String, ServiceController<? extends Service>> entry : Map.copyOf(services).entrySet()) {
            if (Shadows.shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                services.remove(entry.getKey()).destroy();
                ran = true;
            }
        }
        return ran;
    }

    private static boolean workerRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("pool-") && thread.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }

    /** The top window: the highest window type (a dialog stands above its activity, whichever was added first). */
    private static View topWindow() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        View top = null;
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (top == null || type(root) >= type(top)) top = root;
        }
        return top;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int type(View root) {
        ViewGroup.LayoutParams params = root.getLayoutParams();
        return params instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) params).type : 0;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
