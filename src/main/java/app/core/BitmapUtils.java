/*
 * Sizes Android bitmaps and normalizes their pixel configs, guarding configs that exist only from
 * API level 26. getSizeInBytes prefers the platform allocation count and falls back to width times
 * height times getBytesPerPixel, while validateConfig and getNonNullConfig map null or hardware
 * configs to ARGB_8888.
 */
package app.core;

import android.graphics.Bitmap;
import android.os.Build;

/**
 * Low level bitmap utils and helpers.
 */
public abstract class BitmapUtils {
    public static final boolean isHardware(Bitmap.Config config) {
        // The SDK check runs first, so HARDWARE is only referenced on API 26 or later, where that
        // constant exists.
        return (Build.VERSION.SDK_INT >= 26) && (config == Bitmap.Config.HARDWARE);
    }

    public static final int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        } else if ((config == Bitmap.Config.RGB_565) || (config == Bitmap.Config.ARGB_4444)) {
            return 2;
        } else if (Build.VERSION.SDK_INT >= 26 && config == Bitmap.Config.RGBA_F16) {
            return 8;
        }
        // Any config not matched above, including ARGB_8888 and null, counts as 4 bytes.
        return 4;
    }

    public static final Bitmap.Config getNonNullConfig(Bitmap bitmap) {
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    public static final int getSizeInBytes(Bitmap bitmap) {
        final int bitmapSize;
        if (bitmap.isRecycled()) {
            // A recycled bitmap is rejected before any size query.
            throw new IllegalStateException(
                    "Cannot obtain size for recycled bitmap: " + bitmap + " [" + bitmap.getWidth()
                            + " x " + bitmap.getHeight() + "] + " + bitmap.getConfig());
        }
        try {
            bitmapSize = bitmap.getAllocationByteCount();
        } catch (Exception e) {
            // Fall back to an estimate from the dimensions and the pixel format
            final int bytesPerPixel = getBytesPerPixel(bitmap.getConfig());
            // For example, a 100 x 50 RGB_565 bitmap gives 100 * 50 * 2 = 10000 bytes.
            return bitmap.getWidth() * bitmap.getHeight() * bytesPerPixel;
        }
        return bitmapSize;
    }

    public static final Bitmap.Config validateConfig(Bitmap.Config originalConfig) {
        // Null and hardware configs are replaced by ARGB_8888
        return (originalConfig == null
                || isHardware(originalConfig))
                ? Bitmap.Config.ARGB_8888
                : originalConfig;
    }
}
