/*
 * Extends CoordinatorLayout to mark up to two regions as excluded from system gestures after every
 * layout pass, on API 29 and newer. The left half and the right half each get a rectangle whose
 * height is a percentage from settings, anchored at the top or the bottom. A percentage of 0
 * leaves that side out. Because the rectangles are rebuilt on each layout, changes to the settings
 * or to the view size take effect on the next pass.
 */
package acr.browser.lightning.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import core.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class BrowserCoordinatorLayout extends CoordinatorLayout {
    public BrowserCoordinatorLayout(@NonNull Context context) {
        super(context);
    }

    public BrowserCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowserCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    // Excludes a configurable share of the left and right halves from system back gestures
    @RequiresApi(29)
    private void setSystemGestureExclusionRectsV29(int left, int top, int maxWidth, int maxHeight) {

        // A side left null is not excluded.
        Rect leftRect = null;
        Rect rightRect = null;

        if (AppUtils.getSettings(getContext()).getLeftGesturePercent() > 0) {
            if (AppUtils.getSettings(getContext()).isLeftGestureTopAnchored()) {
                // Dividing maxWidth by 2 splits the view at its midpoint. For example, with
                // maxHeight 2000 and 30 percent, the rectangle spans from top to 600. Multiplying
                // before dividing avoids integer truncation of the percentage.
                leftRect = new Rect(left, top, maxWidth / 2, maxHeight * AppUtils.getSettings(getContext()).getLeftGesturePercent() / 100);
            } else {
                // When bottom-anchored, the rectangle starts at maxHeight*(100-p)/100. With
                // maxHeight 2000 and 30 percent, it covers 1400 to 2000.
                leftRect = new Rect(left, maxHeight * (100 - AppUtils.getSettings(getContext()).getLeftGesturePercent()) / 100, maxWidth / 2, maxHeight);
            }
        }

        if (AppUtils.getSettings(getContext()).getRightGesturePercent() > 0) {
            if (AppUtils.getSettings(getContext()).isRightGestureTopAnchored()) {
                rightRect = new Rect(maxWidth / 2, top, maxWidth, maxHeight * AppUtils.getSettings(getContext()).getRightGesturePercent() / 100);
            } else {
                rightRect = new Rect(maxWidth / 2, maxHeight * (100 - AppUtils.getSettings(getContext()).getRightGesturePercent()) / 100, maxWidth, maxHeight);
            }
        }

        // When both percentages are 0, the empty list clears any exclusion set on an earlier pass.
        List<Rect> rects = new ArrayList<>(2);

        if (leftRect != null)
            rects.add(leftRect);

        if (rightRect != null)
            rects.add(rightRect);

        setSystemGestureExclusionRects(rects);
    }


    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The superclass lays out the children before the exclusion rectangles are computed.
        super.onLayout(changed, l, t, r, b);

        // The exclusion API exists only from Android Q (API 29), which the helper's @RequiresApi
        // also requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setSystemGestureExclusionRectsV29(l, t, r, b);
        }
    }
}
