package acr.browser.lightning.view;

/**
 * An adapter whose rows can be dragged to a new place or swiped away; SimpleItemTouchHelperCallback
 * asks it what is allowed and tells it what happened.
 */
public interface ItemTouchHelperAdapter {

    /**
     * A row was dragged from one position to another; true when the adapter moved it.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * The row at the position was swiped away.
     */
    void onItemDismiss(int position);

    /**
     * The drag or swipe has ended.
     */
    void onItemIdle();

    boolean isMovable(int position);

    boolean isLongPressDragEnabled();

    boolean isItemViewSwipeEnabled();
}
