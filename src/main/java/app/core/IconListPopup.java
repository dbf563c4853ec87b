/*
 * Shows a dropdown popup under an anchor view that lists text items, each with an optional icon.
 * It reports item clicks, icon clicks and dismissal to a PopupListener. The constructor builds a
 * PopupAdapter over the caller's lists. init then sets up a RecyclerView with that adapter and a
 * rounded background that depends on the theme. removeItem deletes rows through the adapter and
 * closes the popup once none are left; with no listener, any click just dismisses it.
 */
package app.core;

import com.rengwuxian.materialedittext.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rengwuxian.materialedittext.PImageView;
import com.rengwuxian.materialedittext.PTextView;

import java.util.List;

public class IconListPopup extends PopupWindow implements PopupWindow.OnDismissListener {

    /**
     * null means follow AppUtils.isDarkTheme for the context. init reads this field during
     * construction, so a value set later only affects later createBackground calls.
     */
    public Boolean darkTheme;

    public IconListPopup(@NonNull final Context context, @NonNull final View anchorView, @NonNull final List<CharSequence> items, @Nullable final Drawable icon, @Nullable final PopupListener listener) {
        // Uses only the single shared icon, with no per-item icons and left alignment.
        this(context, anchorView, items, icon, null, false, listener);
    }

    public IconListPopup setDarkTheme(Boolean darkTheme) {
        this.darkTheme = darkTheme;
        return this;
    }

    public final View anchorView;
    public final PopupAdapter adapter;

    @Override
    public void onDismiss() {
        if (adapter.listener != null) {
            // Runs on every dismissal, including the one removeItem triggers when the list becomes
            // empty.
            adapter.listener.onDismiss(IconListPopup.this);
        }
    }

    public void removeItem(int position) {
        adapter.remove(position);
        // Checked after the removal, so removing the last row closes the popup; a failure while
        // dismissing is only printed.
        if (adapter.getItemCount() == 0) {
            try {
                super.dismiss();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public void show() {
        // Places the popup below the anchor, aligned to its bottom-left corner.
        super.showAsDropDown(anchorView);
    }

    public final LayerDrawable createBackground(@NonNull final Context context, int backgroundColor) {
        // Both layers share an 8 dp radius, so their corners line up.
        float cornerRadiusPx = AppUtils.dpToPx(8f);

        GradientDrawable outerBg = new GradientDrawable();
        GradientDrawable innerBg = new GradientDrawable();
        // The outer layer is a translucent grey, darker in dark theme, that shows as the border.
        outerBg.setColor(Color.parseColor((darkTheme != null ? darkTheme : AppUtils.isDarkTheme(context)) ? "#80323232" : "#80bebebe"));
        innerBg.setColor(backgroundColor);
        outerBg.setCornerRadius(cornerRadiusPx);
        innerBg.setCornerRadius(cornerRadiusPx);

        Drawable[] layers = {outerBg, innerBg};
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // Insetting layer 1 by 1 px on every side leaves a 1 px ring of the outer layer visible
        // around the inner fill.
        layerDrawable.setLayerInset(1, 1, 1, 1, 1);

        return layerDrawable;
    }

    public final void init(final Context context) {
        // The popup is its own dismiss listener, so onDismiss can forward to the adapter's
        // listener.
        setOnDismissListener(this);
        final RecyclerView recyclerView = new RecyclerView(context);
        // At least 150 dp wide even for short labels, while the popup itself wraps its content.
        recyclerView.setMinimumWidth(AppUtils.dp(150f));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(recyclerView);

        // A background colour from the settings replaces the theme default for the fill; the
        // border still follows the theme.
        final Integer backgroundColor = AppUtils.getSettings(context).getBackgroundColor();
        if (backgroundColor != null) {
            setBackgroundDrawable(createBackground(context, backgroundColor));
        } else {
            Boolean isDarkTheme = darkTheme != null ? darkTheme : AppUtils.isDarkTheme(context);
            setBackgroundDrawable(createBackground(context, Color.parseColor(isDarkTheme ? "#ff303030" : "#efefef")));
        }

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        recyclerView.setAdapter(adapter);
    }

    public IconListPopup(@NonNull final Context context, @NonNull final View anchorView, @NonNull final List<CharSequence> items, @Nullable final Drawable icon, @Nullable final List<Integer> additionalIcons, boolean alignRight, @Nullable final PopupListener listener) {
        super(context);
        this.anchorView = anchorView;
        // The adapter is created before init, because init attaches it to the RecyclerView.
        this.adapter = new PopupAdapter(this, items, icon, additionalIcons, alignRight, listener);
        init(context);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public PTextView textView;
        public PImageView imageView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // Both item layouts must contain these ids, since the views are used later without
            // null checks.
            textView = itemView.findViewById(R.id.icon_list_text);
            imageView = itemView.findViewById(R.id.icon_list_icon);
        }
    }

    public static class PopupAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        public final Drawable icon;
        public final List<CharSequence> items;
        /**
         * Per-position drawable resource ids; 0, or a position past the end, means that row has no
         * icon.
         */
        public final List<Integer> icons;
        public final boolean alignRight;
        public final PopupListener listener;
        public final IconListPopup popup;

        public PopupAdapter(final IconListPopup popup, @NonNull final List<CharSequence> items, @Nullable final Drawable icon, @Nullable final List<Integer> additionalIcons, boolean alignRight, @Nullable final PopupListener listener) {
            this.popup = popup;
            // Stored by reference, so remove also changes the caller's lists.
            this.items = items;
            this.icon = icon;
            this.icons = additionalIcons;
            this.alignRight = alignRight;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * The icon entry at the same position is removed only when icons has an entry there. A
         * shorter icons list stays aligned, since missing entries already mean no icon.
         */
        public void remove(int position) {
            items.remove(position);
            if (icons != null && position < icons.size()) icons.remove(position);
            notifyItemRemoved(position);
        }

        public void bindItem(@NonNull ItemViewHolder holder, final int position) {
            holder.textView.setText(items.get(position));
            // When icons is null or empty, only the text is set, and the image keeps the state
            // onCreateViewHolder gave it.
            if (icons != null && icons.size() > 0) {
                // Example: with icons [a, 0], row 0 shows icon a with a 5 dp text margin, while
                // rows 1 and 2 get no image and a 15 dp margin.
                final int icon = position < icons.size() ? icons.get(position) : 0;
                if (icon != 0) {
                    holder.imageView.setImageResource(icon);
                    // The margin goes on the side where the icon sits, chosen by alignRight.
                    if (alignRight) setRightMargin(holder.textView, 5);
                    else setLeftMargin(holder.textView, 5);
                    setVisibility(holder.imageView, View.VISIBLE);
                } else {
                    if (alignRight) setRightMargin(holder.textView, 15);
                    else setLeftMargin(holder.textView, 15);
                    setVisibility(holder.imageView, View.GONE);
                }
            }
        }

        public final void setRightMargin(View view, int marginDp) {
            try {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    int margin = AppUtils.dp(marginDp);
                    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) layoutParams;
                    // Layout params are reapplied only when the margin differs, since
                    // setLayoutParams requests a new layout; views without margin params are left
                    // unchanged.
                    if (margins.rightMargin != margin) {
                        margins.rightMargin = margin;
                        view.setLayoutParams(margins);
                    }
                }
            } catch (Throwable th) {
                // do nothing;
            }
        }

        public final void setLeftMargin(View view, int marginDp) {
            try {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    int margin = AppUtils.dp(marginDp);
                    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) layoutParams;
                    if (margins.leftMargin != margin) {
                        margins.leftMargin = margin;
                        view.setLayoutParams(margins);
                    }
                }
            } catch (Throwable th) {
                // do nothing;
            }
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // alignRight picks the layout that puts the icon on the right.
            final ItemViewHolder holder = new ItemViewHolder(inflater.inflate(alignRight ? R.layout.icon_list_item_right : R.layout.icon_list_item, parent, false));
            // A shared drawable or any per-position icons makes the image visible and clickable;
            // bindItem may then replace the image or hide it for each row.
            if (icon != null || (icons != null && icons.size() > 0)) {
                if (icon != null) {
                    holder.imageView.setImageDrawable(icon);
                }
                if (alignRight) setRightMargin(holder.textView, 5);
                else setLeftMargin(holder.textView, 5);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setOnClickListener(v -> {
                    if (listener != null) {
                        // The position is read at click time rather than at creation, because
                        // removals shift rows. An invalid position (-1 or past the end) triggers a
                        // full refresh instead of a callback while rows remain.
                        int pos = holder.getAdapterPosition();
                        if (pos >= 0 && pos < items.size()) {
                            listener.onIconClick(popup, pos, items.get(pos));
                        } else if (items.size() > 0) {
                            notifyDataSetChanged();
                        }
                    } else {
                        // Without a listener, a click simply closes the popup.
                        try {
                            popup.dismiss();
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                });
            }

            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    int pos = holder.getAdapterPosition();
                    if (pos >= 0 && pos < items.size()) {
                        listener.onItemClick(popup, pos, items.get(pos));
                    } else if (items.size() > 0) {
                        notifyDataSetChanged();
                    }
                } else {
                    try {
                        popup.dismiss();
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            });
            return holder;
        }
    }

    static public boolean setVisibility(@Nullable final View view, int newVisibility) {
        return setVisibilityIfChanged(view, newVisibility);
    }

    static public boolean setVisibilityIfChanged(@Nullable final View view, int newVisibility) {
        // Changes the visibility only when it differs and returns whether a change was made; a
        // null view is ignored.
        if (view != null && view.getVisibility() != newVisibility) {
            view.setVisibility(newVisibility);
            return true;
        }
        return false;
    }


    public interface PopupListener {
        /**
         * position and item refer to the row as it stands at the moment of the click.
         */
        void onItemClick(IconListPopup popup, int position, CharSequence item);

        void onIconClick(IconListPopup popup, int position, CharSequence item);

        void onDismiss(IconListPopup popup);
    }
}
