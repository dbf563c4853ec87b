/*
 * Card view whose corner radius follows half its measured height, giving fully rounded ends at any
 * size.
 */
package acr.browser.lightning.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

public class HalfRadiusCardView extends CardView {
    public HalfRadiusCardView(@NonNull Context context) {
        super(context);
    }

    public HalfRadiusCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HalfRadiusCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float radius = (float) getMeasuredHeight() / 2;

        // The radius is reset only when its integer part changes. For example, a height of 41
        // gives 20.5, which matches a current radius of 20.0 and is left alone; a height of zero
        // is skipped.
        if (radius > 0 && ((int) getRadius()) != ((int) radius)) {
            setRadius(radius);
        }
    }
}
