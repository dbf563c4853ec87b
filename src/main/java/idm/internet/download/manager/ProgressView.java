/*
 * A horizontal progress bar view that draws either one filled rectangle for overall progress or
 * one segment per part, each filled by its own fraction. setListPercentThreadDownload copies
 * per-part fractions from a map into percentList, sized by numPart at the time of the call, so
 * setNumPart has to come first. onDraw reads those fractions back through getPercentAt. When
 * respectGlobalCustomProgressHeight is set, the app's custom height settings narrow the vertical
 * band of the fill. Colors come from XML attributes, and the background comes from app settings.
 */
package idm.internet.download.manager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import core.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProgressView extends LinearLayout {

    /**
     * Holds one Float per part, with the index matching the part number; the list is raw, so
     * getPercentAt casts on read.
     */
    public final List percentList = new ArrayList<>();

    public int progressColor = 0;
    public Paint fillPaint;
    public Paint separatorPaint;
    public int defaultProgressColor = 0;

    public int defaultColorRes = R.color.progress_not_fill;
    public float progressPercent = 0.2f;

    public int numPart;
    /**
     * Filled on first use by get3DpInPx, so the dp conversion runs only once.
     */
    public Integer cached3DpPx = null;

    public boolean respectGlobalCustomProgressHeight = false;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private int get3DpInPx() {
        if (cached3DpPx == null) {
            cached3DpPx = AppUtils.dp(3f);
        }
        return cached3DpPx;
    }

    @Override
    public void onDraw(Canvas canvas) {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(progressColor);

        float right = getWidth();
        float pivotY;
        float rightY;

        // rightY is the top edge of the fill and pivotY its bottom edge; every branch below sets
        // both.
        if(respectGlobalCustomProgressHeight) {
            int customValue = AppUtils.getSettings(getContext()).getCustomProgressHeight();
            if (customValue > 0) {
                // Special behaviour if user is using custom progress bar height
                if(AppUtils.getSettings(getContext()).isCustomProgressHeightFromBottom()) {
                    // Measure from bottom
                    float bottomY = getHeight() - get3DpInPx();
                    // Example: height 40 and a 3dp inset of 6px give bottomY 34. A customValue of
                    // 10 yields a band from 24 to 34, while a customValue of 50 does not fit and
                    // the band runs from 0 to 34.
                    if((float)customValue < bottomY) {
                        rightY = bottomY - customValue;
                    } else {
                        rightY = 0;
                    }
                    pivotY = bottomY;
                } else {
                    // Measure from top
                    int topY = customValue + get3DpInPx();
                    // Example: customValue 10 plus a 6px inset gives topY 16. On a 40px view the
                    // band then runs from 6 to 16; if topY reaches the height, the band covers 0
                    // to the full height.
                    if (topY < getHeight()) {
                        pivotY = topY;
                    } else {
                        pivotY = getHeight();
                    }
                    if(topY < getHeight()) {
                        rightY = get3DpInPx();
                    } else {
                        rightY = 0;
                    }
                }
            } else {
                rightY = 0;
                pivotY = getHeight();
            }
        } else {
            // Fallback to default
            rightY = 0;
            pivotY = getHeight();
        }

        // A numPart of 0 or 1 ignores percentList and scales one bar by progressPercent.
        if (numPart <= 1) {
            canvas.drawRect(0f, rightY, right * progressPercent, pivotY, fillPaint);
        } else {
            // Example: width 300 with 3 parts gives 100px per part, so part 1 at 0.5 fills from
            // 100 to 150.
            float proportionParts = right / numPart;
            for (int i = 0; i < numPart; i++) {
                if (i == 0) {
                    canvas.drawRect(proportionParts * i,
                            rightY,
                            (proportionParts * i) + (proportionParts * getPercentAt(i)),
                            pivotY,
                            fillPaint);
                } else {
                    // When the previous part is complete, no separator is drawn, so adjacent
                    // finished parts merge into one continuous fill.
                    if (getPercentAt(i - 1) == 1.0f) {
                        canvas.drawRect(proportionParts * i,
                                rightY,
                                (proportionParts * i) + (proportionParts * getPercentAt(i)),
                                pivotY,
                                fillPaint);
                    } else {
                        // The 1px separator spans from 0 rather than rightY, so it stays full
                        // height even when a custom height narrows the fill; the fill after it is
                        // shifted right by that pixel.
                        canvas.drawRect(proportionParts * i,
                                0,
                                (proportionParts * i) + 1.0f,
                                pivotY,
                                separatorPaint);
                        canvas.drawRect(
                                (proportionParts * i) + 1.0f,
                                rightY,
                                (proportionParts * i) + 1.0f + (proportionParts * getPercentAt(i)),
                                pivotY,
                                fillPaint);
                    }
                }
            }
        }
    }

    public void setListPercentThreadDownload(Map<Integer, Float> per) {
        // The list is rebuilt on every call: keys missing from the map become 0, and a null value
        // stored under a present key is later read as 0 by getPercentAt.
        percentList.clear();
        try {
            if (per == null) {
                for (int i = 0; i < numPart; i++) {
                    percentList.add(0f);
                }
            } else {
                for (int i = 0; i < numPart; i++) {
                    if (!per.containsKey(i)) {
                        percentList.add(0f);
                    } else {
                        Float aFloat = per.get(i);
                        percentList.add(aFloat);
                    }
                }
            }
        } catch (NullPointerException npe) {
            // Only a null map triggers a rebuild of all zeros here; in the other case the list
            // keeps whatever entries were added before the exception.
            if (per == null) {
                percentList.clear();
                for (int i = 0; i < numPart; i++) {
                    percentList.add(0f);
                }
            }
        }
    }

    /**
     * Does not redraw or resize percentList, so setListPercentThreadDownload must be called
     * afterwards for the new count to take effect.
     */
    public void setNumPart(int numPart) {
        this.numPart = numPart;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
        requestLayout();
    }

    public void setProgressPercent(float progressPercent) {
        this.progressPercent = progressPercent;
        invalidate();
        requestLayout();
    }

    public void setRespectGlobalCustomProgressHeightSettings(boolean respectGlobalCustomProgressHeight) {
        this.respectGlobalCustomProgressHeight = respectGlobalCustomProgressHeight;
    }

    public void setProgressColor(int progressColor, boolean isDefault) {
        if (isDefault) {
            this.defaultProgressColor = progressColor;
        }
        setProgressColor(progressColor);
    }

    public void resetProgressColor() {
        // Does not invalidate, so the restored color appears only on the next redraw.
        this.progressColor = defaultProgressColor;
    }

    public final void initView(Context context, AttributeSet attrs) {
        try {
            // ViewGroups skip onDraw by default, so without this line the bar would never be
            // painted.
            setWillNotDraw(false);
            numPart = 1;

            fillPaint = new Paint();

            separatorPaint = new Paint();
            separatorPaint.setStyle(Paint.Style.FILL);
            separatorPaint.setAntiAlias(true);
            separatorPaint.setColor(context.getResources().getColor(defaultColorRes));

            if (attrs != null) {
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressView, 0, 0);
                try {
                    // Attribute 0 is the color and attribute 1 the percent, defaulting to 0.2.
                    // Setting both color fields lets resetProgressColor return to the XML color.
                    defaultProgressColor = progressColor = a.getInteger(0, 0);
                    progressPercent = a.getFloat(1, 0.2f);
                } finally {
                    a.recycle();
                }
            }

            // A null setting leaves the background from the layout or theme untouched.
            Integer bg = AppUtils.getSettings(context).getBackgroundColor();
            if (bg != null) {
                setBackgroundColor(bg);
            }

        } catch (Throwable t) {
            // Initialization failures are ignored
        }
    }

    public final float getPercentAt(int i) {
        // Out-of-range indexes return 0, so parts beyond the list's size, or drawing before any
        // list is set, show as empty.
        if (i < 0 || i >= percentList.size()) {
            return 0f;
        } else {
            Float val = (Float) percentList.get(i);
            return val != null ? val : 0f;
        }
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void applyBackground(Context context) {
        Integer bg = AppUtils.getSettings(context).getBackgroundColor();
        if (bg != null) {
            setBackgroundColor(bg);
        } else {
            // Clears any background when the settings hold no color.
            setBackgroundResource(0);
        }
    }
}
