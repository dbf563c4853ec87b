package idm.internet.download.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests look up in the shown windows, and their wait for the screens. */
final class TestViews {
    private TestViews() {
    }

    /** Lets the main looper run until the condition holds (the screens' tasks finish on worker threads). */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !condition.getAsBoolean(); ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        assertTrue("the screen did not get there in time", condition.getAsBoolean());
    }

    /** The first list in the view's tree, or null. */
    static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list of the popup menu that shows (a list of menu items in one of the windows), or null. */
    static ListView shownMenu(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = null;
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View root : windows.getViews()) {
            ListView found = findList(root);
            if (found != null && found.getAdapter() != null && found.getAdapter().getCount() > 0
                    && found.getAdapter().getItem(0) instanceof MenuItem) menu = found;
        }
        return menu;
    }
}
