package acr.browser.lightning.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;

/**
 * Works around framework leaks that keep a destroyed activity in memory.
 */
public final class MemoryLeakUtils {

    private MemoryLeakUtils() {
    }

    /**
     * Before Android 7 the input method manager keeps the last view that was to get focus
     * (mNextServedView) after its activity is gone; drops it when it belongs to the activity.
     */
    public static void clearNextServedView(@NonNull Activity activity, @NonNull Application application) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return;
        }
        try {
            InputMethodManager manager = (InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager == null) {
                return;
            }
            Field field = InputMethodManager.class.getDeclaredField("mNextServedView");
            field.setAccessible(true);
            Object view = field.get(manager);
            if (view instanceof View && ((View) view).getContext() == activity) {
                field.set(manager, null);
            }
        } catch (Throwable ignored) {
        }
    }
}
