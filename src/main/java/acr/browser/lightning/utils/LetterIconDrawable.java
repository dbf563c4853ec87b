/*
 * Draws a filled circle of one color with text centred on it, sized by its bounds rather than by
 * mSize, which is only the size it reports to layouts. The text's color comes from
 * DrawableUtils.getTextColor, white or black by the circle color's luminance.
 */
package acr.browser.lightning.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A round icon of one color with a letter on it (the history list's icon for a site without a
 * favicon, by the first letter of its domain).
 */
public class LetterIconDrawable extends Drawable {

    @NonNull
    private final String mText;
    private final int mColor;
    private final int mSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LetterIconDrawable(@NonNull String text, int color, int size) {
        mText = text;
        mColor = color;
        mSize = size;
        mPaint.setColor(color);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        float width = bounds.width(), height = bounds.height();
        // The translate lets the circle and text be drawn from 0,0; restore returns the caller's
        // canvas to its prior state.
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        // The radius is half the shorter side, so 48×32 bounds give a radius-16 circle centred at
        // 24,16.
        canvas.drawCircle(width / 2, height / 2, Math.min(width, height) / 2, mPaint);
        DrawableUtils.drawCentredText(canvas, mText, width, height, DrawableUtils.getTextColor(mColor));
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the circle's paint takes the alpha; drawCentredText draws the text with its own
        // paint.
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle stay undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
