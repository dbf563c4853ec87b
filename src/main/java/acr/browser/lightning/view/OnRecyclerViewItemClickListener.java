package acr.browser.lightning.view;

/**
 * Told when a row of a list is tapped: its position and its item.
 */
public interface OnRecyclerViewItemClickListener<T> {
    void onItemClick(int position, T item);
}
