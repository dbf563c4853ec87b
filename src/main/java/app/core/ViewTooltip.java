package app.core;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A tooltip pointing at a view. Its bounds are the view's rectangle on screen, read once the view
 * has been laid out.
 */
public class ViewTooltip extends TooltipBuilder {
    public final View view;

    public ViewTooltip(View view, CharSequence title, CharSequence description) {
        super(title, description);
        if (view == null) {
            throw new IllegalArgumentException("Given null view to target");
        }
        this.view = view;
    }

    @Override
    public void show(final Runnable postBuild) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            readBounds();
            postBuild.run();
            return;
        }
        // Not laid out yet: wait for the first layout pass, then read the bounds once.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                    return;
                }
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                readBounds();
                postBuild.run();
            }
        });
    }

    private void readBounds() {
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        targetBounds = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
