/*
 * Converts a Drawable into a Bitmap with a requested config and size. It returns the drawable's
 * own bitmap when the drawable is a BitmapDrawable, the config matches, and either reuse is
 * allowed or the bitmap already needs a scale of exactly 1. Otherwise it measures the drawable,
 * scales it with ScaleCalculator against the target, and draws it into a new bitmap. In both
 * paths, an original-size request resolves the target to the source's own dimensions.
 */
package app.core;

import kotlin.math.MathKt;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class DrawableBitmapConverter {
    public static final DrawableBitmapConverter INSTANCE = new DrawableBitmapConverter();

    public final boolean isSameConfig(Bitmap bitmap, Bitmap.Config config) {
        return bitmap.getConfig() == BitmapUtils.toNativeConfig(config);
    }

    public final Bitmap toBitmap(Drawable drawable, Bitmap.Config config, ImageSize size, ScaleMode scale, boolean useExisting) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap existing = ((BitmapDrawable) drawable).getBitmap();
            // Both checks must pass. With useExisting true, only the config decides.
            if (isSameConfig(existing, config) && isSizeMatching(useExisting, existing, size, scale)) {
                return existing;
            }
        }
        Drawable drawableMutate = drawable.mutate();
        int intrinsicWidth = DrawableSizes.getIntrinsicWidth(drawableMutate);
        // Drawables without an intrinsic size report zero or a negative value (a ColorDrawable
        // reports -1), so each missing side falls back to 512.
        if (intrinsicWidth <= 0) {
            intrinsicWidth = 512;
        }
        int intrinsicHeight = DrawableSizes.getIntrinsicHeight(drawableMutate);
        if (intrinsicHeight <= 0) {
            intrinsicHeight = 512;
        }
        // Example: a 100x50 drawable where computeScale returns 2.0 gives roundToInt(200.0) by
        // roundToInt(100.0), a 200x100 bitmap.
        double scale2 = ScaleCalculator.computeScale(intrinsicWidth, intrinsicHeight, SizeUtils.isOriginalSize(size) ? intrinsicWidth : DrawableSizes.resolveDimension(size.getWidth(), scale), SizeUtils.isOriginalSize(size) ? intrinsicHeight : DrawableSizes.resolveDimension(size.getHeight(), scale), scale);
        int width = MathKt.roundToInt(((double) intrinsicWidth) * scale2);
        int height = MathKt.roundToInt(scale2 * ((double) intrinsicHeight));
        Bitmap bitmap = Bitmap.createBitmap(width, height, BitmapUtils.toNativeConfig(config));
        // Draw at the target size, then restore the drawable's original bounds
        Rect bounds = drawableMutate.getBounds();
        int oldLeft = bounds.left;
        int oldTop = bounds.top;
        int oldRight = bounds.right;
        int oldBottom = bounds.bottom;
        // The bounds must cover the whole bitmap, or the drawable paints only part of it.
        drawableMutate.setBounds(0, 0, width, height);
        drawableMutate.draw(new Canvas(bitmap));
        drawableMutate.setBounds(oldLeft, oldTop, oldRight, oldBottom);
        return bitmap;
    }

    /**
     * Reuse allowed means a match at once. Otherwise a bitmap matches only when its scale to the
     * target is exactly 1.0.
     */
    public final boolean isSizeMatching(boolean useExistingIfPossible, Bitmap bitmap, ImageSize size, ScaleMode scale) {
        if (useExistingIfPossible) {
            return true;
        }
        double scale2 = ScaleCalculator.computeScale(bitmap.getWidth(), bitmap.getHeight(), SizeUtils.isOriginalSize(size) ? bitmap.getWidth() : DrawableSizes.resolveDimension(size.getWidth(), scale), SizeUtils.isOriginalSize(size) ? bitmap.getHeight() : DrawableSizes.resolveDimension(size.getHeight(), scale), scale);
        return scale2 == 1.0d;
    }
}
