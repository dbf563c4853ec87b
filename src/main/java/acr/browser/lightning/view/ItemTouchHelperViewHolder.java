package acr.browser.lightning.view;

/**
 * A row that shows when it is being dragged or swiped.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * The row was picked up for a drag or swipe.
     */
    void onItemSelected();

    /**
     * The drag or swipe is over; the row returns to its resting look.
     */
    void onItemClear();
}
