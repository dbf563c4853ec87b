/*
 * Writes a preferred color space onto decoder options so that later bitmap decodes made with those
 * options request it.
 */
package app.core;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public abstract class BitmapOptionsUtil {

    public static void setPreferredColorSpace(
            BitmapFactory.Options options,
            ColorSpace inPreferredColorSpace
    ) {
        options.inPreferredColorSpace = inPreferredColorSpace;
    }

}
