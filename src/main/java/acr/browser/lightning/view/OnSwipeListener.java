package acr.browser.lightning.view;

import android.view.View;

/**
 * Told when the user swipes over a view; each method answers whether it used the swipe.
 */
public interface OnSwipeListener {
    boolean onSwipeLeft(View view);

    boolean onSwipeRight(View view);

    boolean onSwipeTop(View view);

    boolean onSwipeBottom(View view);
}
