package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The app's toast for Android versions before R, where a toast may still be placed: the text at
 * the given gravity and horizontal offset (the icon and tint options are not used by the plain
 * text toast).
 */
public final class CustomToast {
    private CustomToast() {
    }

    public static Toast make(Context context, CharSequence text, Drawable icon, int gravity, int xOffset, int duration,
                             boolean withIcon, boolean tint) {
        Toast toast = Toast.makeText(context, text, duration);
        if (gravity != 0 && gravity != Gravity.NO_GRAVITY) {
            toast.setGravity(gravity, xOffset, 0);
        }
        return toast;
    }
}
