/*
 * Builds Material Snackbars with a white action text color and a message that can wrap to five
 * lines. The resource overload resolves the string and delegates to the text overload; the line
 * limit is applied best-effort.
 */
package acr.browser.lightning.view;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;

public class ESnackbar {
    public static final int NUMBER_OF_LINES = 5;

    public static Snackbar make(View root, int textRes, int duration) {
        return make(root, root.getContext().getString(textRes), duration);
    }

    public static Snackbar make(View root, CharSequence text, int duration) {
        Snackbar snackbar = Snackbar.make(root, text, duration);
        // -1 is the color int with every ARGB bit set, that is opaque white.
        snackbar.setActionTextColor(-1);
        // Any failure finding or casting the text view is swallowed, so the snackbar is still
        // returned with the default line limit; the literal 5 matches NUMBER_OF_LINES.
        try {
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(5);
        } catch (Throwable th) {
        }
        return snackbar;
    }
}
