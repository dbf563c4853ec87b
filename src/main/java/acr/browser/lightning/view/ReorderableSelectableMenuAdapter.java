/*
 * Shows a list of IDMMenuItem entries as checkbox rows that are toggled by tapping and reordered
 * by long-press dragging, changing the caller's list in place. Each drag step swaps both the two
 * items' positions and their index values, and setOrder then renumbers every index from its
 * position. A touch helper calls onItemMove, onItemDismiss and onItemIdle, and getItems and
 * hasSelection let the caller read the result.
 */
package acr.browser.lightning.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.CheckBox;

import io.presage.R;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ReorderableSelectableMenuAdapter extends RecyclerView.Adapter<ReorderableSelectableMenuAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    private final List<IDMMenuItem> mValues;
    /**
     * Starts false, so the first onItemIdle rebinds every row even if nothing was dragged; each
     * move clears it again.
     */
    private final AtomicBoolean settled = new AtomicBoolean(false);
    private final boolean darkTheme;

    public ReorderableSelectableMenuAdapter(@NonNull List<IDMMenuItem> items, boolean darkTheme) {
        mValues = items;
        this.darkTheme = darkTheme;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public List<IDMMenuItem> getItems() {
        return mValues;
    }

    /**
     * Returns false for an empty list.
     */
    public boolean hasSelection() {
        for (IDMMenuItem item : mValues) {
            if (item.isSelected())
                return true;
        }
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isMovable(int position) {
        return true;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        IDMMenuItem o = mValues.get(position);
        holder.selection.setChecked(o.isSelected());
        holder.selection.setText(o.getTitleForSelectionWindow());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final ViewHolder holder = new ViewHolder(inflater.inflate(2131559061, parent, false));
        // A tap flips the item's selected flag and rebinds that row.
        holder.itemView.setOnClickListener(view -> {
            int pos = holder.getAdapterPosition();
            IDMMenuItem n = mValues.get(pos);
            n.setSelected(!n.isSelected());
            notifyItemChanged(pos);
        });
        return holder;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removing an item leaves the others' index values unchanged until setOrder runs.
        mValues.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemIdle() {
        if (!settled.get()) {
            settled.set(true);
            if (getItemCount() > 0)
                notifyItemRangeChanged(0, getItemCount()); // rebind all rows once dragging has settled
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        settled.set(false);
        IDMMenuItem from = mValues.get(fromPosition);
        IDMMenuItem to = mValues.get(toPosition);
        // Items with index 3 and 5 exchange values when swapped, so each index follows its
        // position rather than its item.
        int fromIndex = from.getIndex();
        from.setIndex(to.getIndex());
        to.setIndex(fromIndex);
        Collections.swap(mValues, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);
        return true;
    }

    /**
     * Renumbers indices from the current order, so the first item gets 0 and the fourth gets 3.
     */
    public void setOrder() {
        for (int i = 0; i < mValues.size(); i++)
            mValues.get(i).setIndex(i);
    }

    /**
     * Inner class so it can read the adapter's darkTheme for the drag highlight.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public CardView contentView;
        public CheckBox selection;

        public ViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            selection = itemView.findViewById(R.id.select);
        }

        @Override
        public void onItemClear() {
            contentView.setForeground(null);
        }

        @Override
        public void onItemSelected() {
            contentView.setForeground(ContextCompat.getDrawable(contentView.getContext(), darkTheme ? 2131100723 : 2131100724));
        }
    }
}
