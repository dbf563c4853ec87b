/*
 * Draws a text view over a filled circle framed by a ring. The setters update the two paints, and
 * the ring is the band where the larger stroke circle shows around the smaller fill circle.
 */
package acr.browser.lightning.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CircularTextView extends AppCompatTextView {

    final Paint circlePaint = new Paint();
    final Paint strokePaint = new Paint();

    int solidColor;
    int strokeColor;

    private float strokeWidth;

    public CircularTextView(Context context) {
        super(context);
        init();
    }

    /**
     * The color fields are still 0 when the constructors call this, so both paints start fully
     * transparent until a color setter runs.
     */
    private void init() {
        circlePaint.setColor(solidColor);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        strokePaint.setColor(strokeColor);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        // The square side is the larger dimension: a 40x60 view gives 60 and radius 30.
        int textHeight = Math.max(getHeight(), getWidth());
        int radius = textHeight/2;

        setHeight(textHeight);
        setWidth(textHeight);

        canvas.drawCircle(radius, radius, radius, strokePaint);
        // Shrinking by strokeWidth leaves the ring: radius 30 with width 3 shows a 3-pixel stroke
        // band.
        canvas.drawCircle(radius, radius, radius-strokeWidth, circlePaint);

        super.draw(canvas);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unrecognized string.
     */
    public void setSolidColor(String color) {
        solidColor = Color.parseColor(color);
        circlePaint.setColor(solidColor);
    }


    public void setStrokeColor(String color) {
        strokeColor = Color.parseColor(color);
        strokePaint.setColor(strokeColor);
    }

    /**
     * Converts dp to pixels: 2 dp at density 3.0 gives 6.
     */
    public void setStrokeWidth(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        strokeWidth = (float) dp * scale;
    }

    public void setSolidColor(int color) {
        solidColor = color;
        circlePaint.setColor(solidColor);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        strokePaint.setColor(strokeColor);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
}
