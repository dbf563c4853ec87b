package acr.browser.lightning.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Draws the stand-in icons shown where a site or an item has no image of its own.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * A width by height image filled with color (corners rounded by cornerRadius pixels; 0 gives a
     * square) with text centred on it in white or black, whichever reads better on the color.
     */
    @NonNull
    public static Bitmap getRoundedTextImage(@NonNull String text, int width, int height, @Nullable Integer color, int cornerRadius) {
        int fill = color != null ? color : Color.GRAY;
        Bitmap image = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fill);
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);
        drawCentredText(canvas, text, width, height, getTextColor(fill));
        return image;
    }

    /**
     * White on dark colors, black on light ones.
     */
    public static int getTextColor(int background) {
        double luminance = (0.299 * Color.red(background) + 0.587 * Color.green(background) + 0.114 * Color.blue(background)) / 255;
        return luminance > 0.6 ? Color.BLACK : Color.WHITE;
    }

    static void drawCentredText(@NonNull Canvas canvas, @NonNull String text, float width, float height, int textColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.min(width, height) * (text.length() > 2 ? 0.3f : 0.5f));
        float y = height / 2 - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, width / 2, y, paint);
    }
}
