/*
 * Creates Material Snackbars whose action text is white (-1 is opaque 0xFFFFFFFF) and whose
 * message is capped at a line count. All overloads funnel into makeSnackbar, with a default of
 * 5000 ms and eight lines.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.afollestad.materialdialogs.internal.MDRootLayout;
import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;

public abstract class SnackbarUtils {

    public static Snackbar make(View view, CharSequence text) {
        return make(view, text, 5000);
    }

    public static Snackbar make(View view, int resId, int duration) {
        // Resolves the string resource through the view's context before delegating.
        CharSequence text = view.getContext().getString(resId);
        return make(view, text, duration);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return makeSnackbar(view, text, duration, 8);
    }

    public static Snackbar makeAnchored(View view, CharSequence text, View anchorView) {
        Snackbar snackbar = make(view, text, 5000);
        if (anchorView == null) return snackbar;
        View snackbarView = snackbar.getView();
        // One unit above the anchor's elevation draws the snackbar over that view.
        float elevation = ViewCompat.getElevation(anchorView) + 1f;
        ViewCompat.setElevation(snackbarView, elevation);
        return snackbar;
    }

    public static Snackbar makeSnackbar(View view, CharSequence text, int duration, int maxLines) {
        // Inside a dialog root, custom durations fall back to LENGTH_SHORT
        Snackbar snackbar = Snackbar.make(view, text, view instanceof MDRootLayout && duration !=
                -2 && duration != 0 && duration != -1 ? -1 :
                duration).setActionTextColor(-1);
        try {
            // Any failure in this lookup is caught, leaving the default line limit.
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setMaxLines(maxLines);
        } catch (Throwable e) {

        }
        return snackbar;
    }
}
