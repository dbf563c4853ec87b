package idm.internet.download.manager;

import android.app.Activity;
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
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): runs the app under Robolectric, its host here. It builds the Application from the
 * manifest, starts the launcher activity, or the one given by -Dstart.activity (with -Dstart.action, -Dstart.data,
 * -Dstart.text), lets the main looper run, taps the buttons named by -Dstart.click (their texts, comma-separated),
 * prints the texts shown in the top window and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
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
        Robolectric.buildActivity(type, intent).setup();
        runLooper();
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
            runLooper();
        }
        View top = topWindow();
        System.out.println("start: " + activity + ", top window " + top.getClass().getName()
                + " (" + WindowManagerGlobal.getInstance().getViewRootNames().length + " windows)");
        print(top);
        Bitmap shot = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: screenshot target/start.png");
    }

    /**
     * The app's background tasks post their results to the main looper: let it run as a device would, at least 3 s and
     * then until for 1 s it has found nothing to do and no worker thread (the executors' pool threads) has been running
     * (at most 30 s).
     */
    private static void runLooper() throws InterruptedException {
        long start = System.currentTimeMillis();
        int quiet = 0;
        while (System.currentTimeMillis() - start < 30000 && (System.currentTimeMillis() - start < 3000 || quiet < 10)) {
            Thread.sleep(100);
            boolean idle = Shadows.shadowOf(Looper.getMainLooper()).isIdle() && !workerRunning();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            quiet = idle ? quiet + 1 : 0;
        }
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
