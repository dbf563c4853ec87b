/*
 * Extends RecyclerView with an optional vertical divider read from XML attributes, and a nested
 * adapter wrapper that places a header row, a footer row, both or neither around a list of items.
 * HeaderFooterAdapter keeps one backing row list with placeholder slots for the header and footer,
 * and exposes the item part as a subList view. It builds an inner RecyclerView.Adapter that maps
 * outer row positions to item positions by subtracting one when a header exists. Subclasses supply
 * header and footer views and ItemViewHolder instances; each ItemViewHolder creates a
 * WrapperViewHolder that the inner adapter hands to RecyclerView and unwraps on bind and lifecycle
 * callbacks. Edits through add, update, remove and clear keep an optional unfiltered copy in step
 * and send notifications shifted to outer positions.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView that supports {@link RecyclerView.ViewHolder} header and footer {@link View views} besides the
 * regular items.
 */
public class HeaderFooterRecyclerView extends RecyclerView {
    /**
     * Inflation constructor; it passes 0 as the default style attribute when reading the divider
     * attributes.
     */
    public HeaderFooterRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    /**
     * Adds at most one vertical DividerItemDecoration. A divider drawable wins; otherwise a solid
     * color strip is built only when both a positive dividerHeight and a dividerColor are given.
     * With neither, no decoration is added.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HeaderFooterRecyclerView, defStyleAttr, 0);
        try {
            Drawable divider = ta.getDrawable(R.styleable.HeaderFooterRecyclerView_divider);
            if (divider != null) {
                final DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
                decoration.setDrawable(divider);
                addItemDecoration(decoration);
            } else {
                int dividerHeight = ta.getDimensionPixelSize(R.styleable.HeaderFooterRecyclerView_dividerHeight, 0);
                if (dividerHeight > 0) {
                    // -1 is the fallback when dividerColor is absent, and that value skips the
                    // decoration.
                    int dividerColor = ta.getColor(R.styleable.HeaderFooterRecyclerView_dividerColor, -1);
                    if (dividerColor != -1) {
                        // Both gradient stops use the same color, so the drawable paints one flat
                        // color.
                        GradientDrawable gd = new GradientDrawable(
                                GradientDrawable.Orientation.TOP_BOTTOM,
                                new int[]{dividerColor, dividerColor});
                        // DividerItemDecoration uses the drawable's intrinsic height as the gap
                        // and line thickness, so a dividerHeight of 2px gives a 2px line. Width 0
                        // is enough because the decoration stretches the drawable across the row.
                        gd.setSize(0, dividerHeight);

                        final DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
                        decoration.setDrawable(gd);
                        addItemDecoration(decoration);
                    }
                }
            }
        } finally {
            // Runs even if reading an attribute throws, so the TypedArray is always recycled.
            ta.recycle();
        }
    }

    public HeaderFooterRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    /**
     * Not itself a RecyclerView.Adapter: getAdapter returns the inner adapter that is set on the
     * RecyclerView, while this class works in item-relative positions and owns the data
     * operations.
     */
    public static abstract class HeaderFooterAdapter {
        /**
         * Negative view types reserved for the header and footer rows; getValidItemViewType throws
         * if a subclass returns either one for an item.
         */
        private static final int VIEW_HOLDER_HEADER = -99999;
        private static final int VIEW_HOLDER_FOOTER = -99998;

        public enum ViewType {
            HEADER_FOOTER,
            HEADER,
            FOOTER
        }

        /**
         * Fixed for the adapter's life; every position mapping checks whether a header exists
         * (shift by one) and whether a footer exists (last outer row).
         */
        private final HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType mType;
        /**
         * mAdapterData is the full row list including placeholder slots; mValues is a view of only
         * the item rows inside it; mOriginalValues is an unfiltered copy, or null when copying was
         * not requested, which makes filter do nothing and indexOfOriginal return -1.
         */
        private final List<Object> mAdapterData, mValues, mOriginalValues;
        private final RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

        // ******************** Abstract Stuff ********************//

        public abstract View getHeaderView(HeaderFooterRecyclerView.HeaderFooterAdapter adapter, LayoutInflater inflater, ViewGroup viewGroup);

        public abstract View getFooterView(HeaderFooterRecyclerView.HeaderFooterAdapter adapter, LayoutInflater inflater, ViewGroup viewGroup);

        public abstract Object getItemInstance();

        public abstract HeaderFooterRecyclerView.ItemViewHolder onCreateViewHolder(HeaderFooterRecyclerView.HeaderFooterAdapter adapter, ViewGroup viewGroup, int i);

        public abstract void onBindViewHolder(HeaderFooterRecyclerView.HeaderFooterAdapter adapter, HeaderFooterRecyclerView.ItemViewHolder viewHolder, int i);

        // ******************** Constructor ********************//

        public HeaderFooterAdapter(HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType type, List items, boolean doCopy) {
            // Builds the row list in the order header placeholder, items, footer placeholder;
            // getItemInstance supplies the placeholder objects, which are never bound because
            // header and footer holders skip binding.
            mType = type;
            // A capacity of size plus two covers both placeholder slots.
            mAdapterData = new ArrayList<>(items.size() + 2);
            if (type == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER_FOOTER || type == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER) {
                mAdapterData.add(getItemInstance());
            }
            // We put the whole collection content to mAdapterData. Any change made through mValues gets propagated.
            mAdapterData.addAll(items);
            if (type == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER_FOOTER || type == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.FOOTER) {
                mAdapterData.add(getItemInstance());
            }

            if (type == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER_FOOTER) {
                // The subList keeps the item range between the placeholders, so adding through
                // mValues inserts before the footer slot. Example: items [a, b] with HEADER_FOOTER
                // give rows [H, a, b, F] and mValues [a, b]; adding c yields [H, a, b, c, F].
                // Structural changes must go through mValues, because changing mAdapterData
                // directly invalidates an ArrayList subList view.
                mValues = mAdapterData.subList(1, mAdapterData.size() - 1);
            } else if (type == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER) {
                mValues = mAdapterData.subList(1, mAdapterData.size());
            } else if (type == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.FOOTER) {
                mValues = mAdapterData.subList(0, mAdapterData.size() - 1);
            } else {
                // With no header or footer, the item list is the row list itself.
                mValues = mAdapterData;
            }
            // The copy is taken from mValues, so it holds only items, never placeholders.
            mOriginalValues = doCopy ? new ArrayList<>(mValues) : null;
            // Inner adapter handed to RecyclerView; it works in outer row positions, while the
            // enclosing class's abstract callbacks receive item positions.
            mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public int getItemCount() {
                    // Counts placeholder rows too, so it exceeds getItemCount by the number of
                    // header and footer slots.
                    return mAdapterData.size();
                }

                @Override
                public int getItemViewType(int position) {
                    int viewType;

                    // Row 0 is the header and the last row is the footer; item rows pass position
                    // minus one so subclasses see item indexes. Example: with 3 items, rows 0 to 4
                    // map to header, items 0 to 2, footer.
                    if (mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER_FOOTER) {
                        if (position == 0) {
                            viewType = VIEW_HOLDER_HEADER;
                        } else if (position == mAdapterData.size() - 1) {
                            viewType = VIEW_HOLDER_FOOTER;
                        } else {
                            viewType = getValidItemViewType(position - 1);
                        }
                    } else if (mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER) {
                        viewType = position == 0 ? VIEW_HOLDER_HEADER : getValidItemViewType(position - 1);
                    } else if (mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.FOOTER) {
                        // A footer-only list needs no shift, since its items start at row 0.
                        viewType = position == mAdapterData.size() - 1 ? VIEW_HOLDER_FOOTER : getValidItemViewType(position);
                    } else {
                        viewType = getValidItemViewType(position);
                    }

                    return viewType;
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    // Header and footer holders are not wrappers, so they are never bound; their
                    // content comes entirely from getHeaderView and getFooterView.
                    if (holder instanceof HeaderFooterRecyclerView.WrapperViewHolder) {
                        HeaderFooterRecyclerView.HeaderFooterAdapter.this.onBindViewHolder(
                                HeaderFooterRecyclerView.HeaderFooterAdapter.this,
                                HeaderFooterRecyclerView.WrapperViewHolder.getItemHolder((HeaderFooterRecyclerView.WrapperViewHolder) holder),
                                mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER_FOOTER || mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER ? position - 1 : position
                        );
                    }
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                    if (viewType == VIEW_HOLDER_HEADER) {
                        return new HeaderFooterRecyclerView.HeaderViewHolder(getHeaderView(HeaderFooterRecyclerView.HeaderFooterAdapter.this, layoutInflater, parent));
                    } else if (viewType == VIEW_HOLDER_FOOTER) {
                        return new HeaderFooterRecyclerView.FooterViewHolder(getFooterView(HeaderFooterRecyclerView.HeaderFooterAdapter.this, layoutInflater, parent));
                    } else {
                        // setType records the list layout on the item holder so its
                        // getAdapterPosition can undo the header shift; RecyclerView receives the
                        // wrapped holder, not the subclass holder.
                        return HeaderFooterRecyclerView.HeaderFooterAdapter.this.onCreateViewHolder(HeaderFooterRecyclerView.HeaderFooterAdapter.this, parent, viewType).setType(mType).mViewHolder;
                    }
                }

                @Override
                public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
                    HeaderFooterRecyclerView.HeaderFooterAdapter.this.onAttachedToRecyclerView(recyclerView);
                }

                @Override
                public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
                    HeaderFooterRecyclerView.HeaderFooterAdapter.this.onDetachedFromRecyclerView(recyclerView);
                }

                @Override
                public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
                    // Lifecycle callbacks are forwarded only for item rows, unwrapped to the
                    // subclass's ItemViewHolder.
                    if (holder instanceof HeaderFooterRecyclerView.WrapperViewHolder) {
                        HeaderFooterRecyclerView.HeaderFooterAdapter.this.onViewAttachedToWindow(((HeaderFooterRecyclerView.WrapperViewHolder) holder).itemHolder);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
                    if (holder instanceof HeaderFooterRecyclerView.WrapperViewHolder) {
                        HeaderFooterRecyclerView.HeaderFooterAdapter.this.onViewDetachedFromWindow(((HeaderFooterRecyclerView.WrapperViewHolder) holder).itemHolder);
                    }
                }

                @Override
                public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
                    if (holder instanceof HeaderFooterRecyclerView.WrapperViewHolder) {
                        return HeaderFooterRecyclerView.HeaderFooterAdapter.this.onFailedToRecycleView(((HeaderFooterRecyclerView.WrapperViewHolder) holder).itemHolder);
                    }
                    // Header and footer holders fall back to RecyclerView's default answer.
                    return super.onFailedToRecycleView(holder);
                }

                @Override
                public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
                    if (holder instanceof HeaderFooterRecyclerView.WrapperViewHolder) {
                        HeaderFooterRecyclerView.HeaderFooterAdapter.this.onViewRecycled(((HeaderFooterRecyclerView.WrapperViewHolder) holder).itemHolder);
                    }
                }
            };
        }

        // ******************** Overridable Stuff ********************//

        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        }

        public void onViewAttachedToWindow(@NonNull HeaderFooterRecyclerView.ItemViewHolder holder) {
        }

        public void onViewDetachedFromWindow(@NonNull HeaderFooterRecyclerView.ItemViewHolder holder) {

        }

        /**
         * Returning false means RecyclerView will not reuse a holder whose view failed to recycle.
         */
        public boolean onFailedToRecycleView(@NonNull HeaderFooterRecyclerView.ItemViewHolder holder) {
            return false;
        }

        public void onViewRecycled(@NonNull HeaderFooterRecyclerView.ItemViewHolder holder) {
        }

        /**
         * Item view type by item position; any value except the two reserved negatives is allowed,
         * and the default puts every item in one type.
         */
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Called by filter for each unfiltered item; returning true hides that item. A subclass
         * that passes doCopy as true and calls filter must override this, or the first call
         * throws.
         */
        public boolean shouldFilterItem(Object item) {
            String errorMsg = "Filtering is enabled but shouldFilterItem is not overridden";
            throw new RuntimeException(errorMsg);
        }

        // ******************** Public Stuff ********************//

        public final List<Object> getValues() {
            // Live view of the items: changes made here alter the displayed rows but send no
            // notification.
            return mValues;
        }

        public void setHasStableIds(boolean hasStableIds) {
            mAdapter.setHasStableIds(hasStableIds);
        }

        /**
         * Translates an item position to its outer row before asking the inner adapter for an id.
         */
        public long getItemId(int position) {
            return (mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER_FOOTER || mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER) ?
                    mAdapter.getItemId(position + 1) :
                    mAdapter.getItemId(position);
        }

        public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
            mAdapter.registerAdapterDataObserver(observer);
        }

        public void unregisterAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
            mAdapter.unregisterAdapterDataObserver(observer);
        }

        @CallSuper
        public void destroy() {
            // Clearing mValues also removes the item rows from mAdapterData; the following clear
            // then drops the placeholders, leaving zero rows. Overrides must call super.
            if (mOriginalValues != null) {
                mOriginalValues.clear();
            }
            mValues.clear();
            mAdapterData.clear();
        }

        // ******************** Public Shadow Stuff ********************//

        public final RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
            return mAdapter;
        }

        public final Object getItem(int position) {
            // Item-relative: position 0 is the first item, never the header.
            return mValues.get(position);
        }

        public final int getItemCount() {
            // Counts items only, excluding header and footer rows.
            return mValues.size();
        }

        public final boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        public final boolean hasObservers() {
            return mAdapter.hasObservers();
        }

        public final void notifyDataSetChanged() {
            mAdapter.notifyDataSetChanged();
        }

        public final void notifyItemChanged(int position) {
            // Each notify method adds one to item positions when a header occupies row 0, so the
            // event reaches the right row: notifyItemChanged(0) with a header refreshes outer row
            // 1. Item counts pass through unchanged.
            if (mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER_FOOTER || mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER) {
                mAdapter.notifyItemChanged(position + 1);
            } else {
                mAdapter.notifyItemChanged(position);
            }
        }

        public final void notifyItemChanged(int position, @Nullable Object payload) {
            if (mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER_FOOTER || mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER) {
                mAdapter.notifyItemChanged(position + 1, payload);
            } else {
                mAdapter.notifyItemChanged(position, payload);
            }
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            if (mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER_FOOTER || mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER) {
                mAdapter.notifyItemRangeChanged(positionStart + 1, itemCount);
            } else {
                mAdapter.notifyItemRangeChanged(positionStart, itemCount);
            }
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            if (mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER_FOOTER || mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER) {
                mAdapter.notifyItemRangeChanged(positionStart + 1, itemCount, payload);
            } else {
                mAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            if (mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER_FOOTER || mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER) {
                // Both ends of a move are shifted.
                mAdapter.notifyItemMoved(fromPosition + 1, toPosition + 1);
            } else {
                mAdapter.notifyItemMoved(fromPosition, toPosition);
            }
        }

        public final void notifyItemInserted(int position) {
            if (mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER_FOOTER || mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER) {
                mAdapter.notifyItemInserted(position + 1);
            } else {
                mAdapter.notifyItemInserted(position);
            }
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            if (mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER_FOOTER || mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER) {
                mAdapter.notifyItemRangeInserted(positionStart + 1, itemCount);
            } else {
                mAdapter.notifyItemRangeInserted(positionStart, itemCount);
            }
        }

        public final void notifyItemRemoved(int position) {
            if (mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER_FOOTER || mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER) {
                mAdapter.notifyItemRemoved(position + 1);
            } else {
                mAdapter.notifyItemRemoved(position);
            }
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            if (mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER_FOOTER || mType == HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER) {
                mAdapter.notifyItemRangeRemoved(positionStart + 1, itemCount);
            } else {
                mAdapter.notifyItemRangeRemoved(positionStart, itemCount);
            }
        }

        public final void add(Object t, boolean notifyDataSetChanged) {
            // Appends after the last item, before any footer, and at the end of the unfiltered
            // copy; the notification uses the new last item index.
            if (mOriginalValues != null) {
                mOriginalValues.add(t);
            }
            mValues.add(t);
            if (notifyDataSetChanged) notifyItemInserted(getItemCount() - 1);
        }

        public final void add(int i, Object t, boolean notifyDataSetChanged) {
            if (mOriginalValues != null) {
                // getItem(i) runs before the insert, so the new item goes into the copy just ahead
                // of the item it displaces. indexOf finds the first equal element, so with
                // duplicate items the position chosen in the copy may differ.
                mOriginalValues.add(indexOfOriginal(getItem(i)), t);
            }
            mValues.add(i, t);
            if (notifyDataSetChanged) notifyItemInserted(i);
        }

        public final void addAll(@NonNull Collection<Object> collection, boolean notifyDataSetChanged) {
            if (mOriginalValues != null) {
                mOriginalValues.addAll(collection);
            }
            // Captured before adding so the range starts at the first new item: 4 items plus 3 new
            // ones notify range (4, 3), shifted to outer row 5 when a header exists.
            int startPos = getItemCount();
            mValues.addAll(collection);
            if (notifyDataSetChanged) notifyItemRangeInserted(startPos, collection.size());
        }

        public final void update(int i, Object t, boolean notifyDataSetChanged) {
            if (mOriginalValues != null) {
                // The old item at i is found in the copy by equality and replaced there as well.
                mOriginalValues.set(indexOfOriginal(getItem(i)), t);
            }
            mValues.set(i, t);
            if (notifyDataSetChanged) notifyItemChanged(i);
        }

        public final void remove(int i, boolean notifyDataSetChanged) {
            if (mOriginalValues != null) {
                // indexOfOriginal returns an int, so this uses List.remove by index and drops the
                // first element in the copy equal to the item at i.
                mOriginalValues.remove(indexOfOriginal(getItem(i)));
            }
            mValues.remove(i);
            if (notifyDataSetChanged) notifyItemRemoved(i);
        }

        public final void clear(boolean notifyDataSetChanged) {
            if (mOriginalValues != null) {
                mOriginalValues.clear();
            }
            // The count is read before clearing so the removal range covers every former item,
            // while header and footer rows stay.
            int count = getItemCount();
            mValues.clear();
            if (notifyDataSetChanged) notifyItemRangeRemoved(0, count);
        }

        public final void filter() {
            // Without a copy there is nothing to rebuild from, so filtering is skipped.
            if (mOriginalValues == null) return;
            // Only mValues is cleared, so header and footer rows stay; items come back from the
            // copy when shouldFilterItem returns false, in copy order, followed by a full refresh.
            mValues.clear();
            for (Object o : mOriginalValues) {
                if (!shouldFilterItem(o)) mValues.add(o);
            }
            notifyDataSetChanged();
        }

        // ******************** Helper Stuff ********************//

        public final int indexOfOriginal(Object o) {
            // Matches by equals and returns the first hit.
            return mOriginalValues == null ? -1 : mOriginalValues.indexOf(o);
        }

        public final int getValidItemViewType(int position) {
            // Passes the item position straight to the subclass and throws if it returns a
            // reserved type, since onCreateViewHolder would then build a header or footer for an
            // item row.
            int viewType = getItemViewType(position);
            if (viewType == VIEW_HOLDER_HEADER || viewType == VIEW_HOLDER_FOOTER) {
                String errorMsg = TextUtils.concat(
                        "ViewType ",
                        String.valueOf(VIEW_HOLDER_HEADER),
                        " and ",
                        String.valueOf(VIEW_HOLDER_FOOTER),
                        " are reserved for header and footer"
                ).toString();
                throw new RuntimeException(errorMsg);
            }
            return viewType;
        }
    }

    public final static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public final static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Subclass holder that is not a RecyclerView.ViewHolder itself; it owns the WrapperViewHolder
     * that RecyclerView manages, and the two refer to each other.
     */
    public static abstract class ItemViewHolder {
        private final HeaderFooterRecyclerView.WrapperViewHolder mViewHolder;
        private HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType mType;

        public ItemViewHolder(View itemView) {
            mViewHolder = new HeaderFooterRecyclerView.WrapperViewHolder(this, itemView);
        }

        public final int getAdapterPosition() {
            // Converts the wrapper's outer position to an item position by subtracting one when a
            // header exists; NO_POSITION passes through unchanged. Until setType runs, mType is
            // null and no shift is applied.
            int pos = mViewHolder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION ||
                (
                    mType != HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER_FOOTER &&
                    mType != HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER
                )
            ) {
                return pos;
            } else {
                return pos - 1;
            }
        }

        public View getItemView() {
            return mViewHolder.itemView;
        }

        /**
         * Returns this so holder creation can chain setType and reach the wrapper in one
         * expression.
         */
        public final HeaderFooterRecyclerView.ItemViewHolder setType(HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType type) {
            mType = type;
            return this;
        }
    }

    /**
     * The only holder type whose rows are bound; the instanceof checks against it separate item
     * rows from header and footer rows.
     */
    public static class WrapperViewHolder extends RecyclerView.ViewHolder {
        public final HeaderFooterRecyclerView.ItemViewHolder itemHolder;

        public WrapperViewHolder(HeaderFooterRecyclerView.ItemViewHolder itemHolder, View itemView) {
            super(itemView);
            this.itemHolder = itemHolder;
        }

        public static HeaderFooterRecyclerView.ItemViewHolder getItemHolder(HeaderFooterRecyclerView.WrapperViewHolder wrapperViewHolder) {
            return wrapperViewHolder.itemHolder;
        }
    }
}
