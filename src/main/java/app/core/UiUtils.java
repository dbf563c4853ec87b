/*
 * Static helpers for reading a theme attribute, scaling a colour's alpha, and converting dp or sp
 * to pixels with the context's display metrics.
 */
package app.core;

import kotlin.Unit;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public abstract class UiUtils {

    public static int resolveThemeAttribute(Context context, String str) {
        Resources.Theme theme = context.getTheme();
        // Returns -1 when there is no theme or the attribute name is unknown. -1 is also the value
        // of opaque white, so the two cases look the same.
        if (theme == null) {
            return -1;
        }
        TypedValue typedValue = new TypedValue();
        int identifier = context.getResources().getIdentifier(str, "attr", context.getPackageName());
        if (identifier == 0) {
            return -1;
        }
        theme.resolveAttribute(identifier, typedValue, true);
        return typedValue.data;
    }

    public static int applyAlpha(int i, float f) {
        float f2;
        // Takes the top 8 bits as alpha and clamps the factor to the range 0 to 1. Example:
        // 0x80FF0000 with 0.5 gives 128*0.5=64, so the result is 0x40FF0000.
        int i2 = (i >>> 24) & 255;
        if (f > 1.0f) {
            f2 = 1.0f;
        } else if (f > 0.0f) {
            f2 = f;
        } else {
            f2 = 0.0f;
        }
        return (i & 16777215) | (((int) (((float) i2) * f2)) << 24);
    }

    public static int dpToPx(Context context, int i) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP and unit 2 (below) is COMPLEX_UNIT_SP; the cast to
        // int truncates the result toward zero.
        return (int) TypedValue.applyDimension(1, (float) i, context.getResources().getDisplayMetrics());
    }

    public static int spToPx(Context context, int i) {
        return (int) TypedValue.applyDimension(2, (float) i, context.getResources().getDisplayMetrics());
    }
}
