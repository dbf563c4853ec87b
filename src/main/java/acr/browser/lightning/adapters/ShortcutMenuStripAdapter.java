/*
 * A RecyclerView adapter that shows a strip of shortcut menu items as icons, with or without
 * labels, and passes clicks and long clicks to a MenuStripCallback. getItemViewType picks a view
 * type from gravity and enableLabel, onCreateViewHolder turns it into a layout and holder
 * subclass, and onBindViewHolder sets flexbox grow and shrink, icon, tint, label and disabled
 * state. The values list is kept by reference and changed in place by clear, replaceAndNotify and
 * toggleMenuItemStateAndNotify, each sending its own notify call. Items are looked up by id and,
 * unless both the given URL and the item's icon source are empty, by matching icon source too.
 */
package acr.browser.lightning.adapters;

import acr.browser.lightning.utils.MenuStripCallback;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;

import core.AppUtils;
import app.core.MenuItem2;

import io.presage.R;

import java.util.List;

public class ShortcutMenuStripAdapter extends RecyclerView.Adapter<ShortcutMenuStripAdapter.ViewHolder> {

    /**
     * View types handed from getItemViewType to onCreateViewHolder; the unlabelled default type
     * comes from the base adapter and lands in the final fallback of onCreateViewHolder.
     */
    private static final int VIEW_TYPE_LABEL = 1;
    private static final int VIEW_TYPE_FILL = 2;//view-type_fill_no-label
    private static final int VIEW_TYPE_FIT = 3;//view-type_no-fill_no-label
    private static final int VIEW_TYPE_LABEL_FILL = 4;//view-type_fill_label
    private static final int VIEW_TYPE_LABEL_FIT = 5;//view-type_no-fill_label

    private final boolean incognito;
    private final int gravity;
    /**
     * Caller's minimum item size along the strip axis; zero or less means the resource defaults
     * below are used instead.
     */
    private final int minItemHeightOrWidth;
    /**
     * Default thickness for labelled items, read once in the constructor from an integer resource
     * through AppUtils.dp.
     */
    private final int defMinItemWidthHeight;
    private final int defMinItemWidthHeightNoLabel;
    private final boolean enableLabel;
    private final int iconColor;
    private final int textColor;
    private final boolean dakTheme;
    /**
     * Used for its width or height when binding fill items and for its recycled view pool in
     * clear.
     */
    private final RecyclerView recyclerView;
    /**
     * Chooses whether thickness is applied as minimum width or minimum height, and which layouts
     * are inflated.
     */
    private final boolean horizontal;
    private final MenuStripCallback callback;
    private final List<MenuItem2> values;

    public ShortcutMenuStripAdapter(boolean incognito, RecyclerView recyclerView, final List<MenuItem2> values, MenuStripCallback callback, boolean horizontal, int iconColor, int textColor, boolean dakTheme, boolean enableLabel, int gravity, int minItemHeightOrWidth) {
        this.incognito = incognito;
        this.values = values;
        this.callback = callback;
        this.horizontal = horizontal;
        this.textColor = textColor;
        this.iconColor = iconColor;
        this.dakTheme = dakTheme;
        this.enableLabel = enableLabel;
        this.gravity = gravity;
        this.minItemHeightOrWidth = minItemHeightOrWidth;
        this.recyclerView = recyclerView;
        defMinItemWidthHeight = AppUtils.dp(recyclerView.getContext().getResources().getInteger(R.integer.def_icon_shortcuts_size));
        defMinItemWidthHeightNoLabel = AppUtils.dp(recyclerView.getContext().getResources().getInteger(R.integer.def_icon_shortcuts_size_no_label));
    }

    /**
     * Removal is only notified when there was something to remove; the recycled pool is cleared
     * even on an empty list, so later binds use newly created holders.
     */
    public void clear(){
        final int count = values.size();
        if(count > 0){
            values.clear();
            notifyItemRangeRemoved(0, count);
        }
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    // gravity 5: items fill the strip, gravity 6: items keep their size
    @Override
    public int getItemViewType(int position) {
        // The type depends only on adapter fields, so every position gets the same type.
        if(gravity == 5) return enableLabel ? VIEW_TYPE_LABEL_FILL : VIEW_TYPE_FILL;
        if(gravity == 6) return enableLabel ? VIEW_TYPE_LABEL_FIT : VIEW_TYPE_FIT;
        return enableLabel ? VIEW_TYPE_LABEL : super.getItemViewType(position);
    }

    /**
     * Base holder; minThickness records the last minimum so setMinThickness can skip repeat calls.
     * When no caller minimum is set, the default is recorded but not applied to the view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public int minThickness = 0;
        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            if(minItemHeightOrWidth > 0) {
                minThickness = minItemHeightOrWidth;
                if(horizontal)
                    view.setMinimumWidth(minItemHeightOrWidth);
                else
                    view.setMinimumHeight(minItemHeightOrWidth);
            }
            else
                minThickness = defMinItemWidthHeightNoLabel;
            // getAdapterPosition can be NO_POSITION while the item is being removed, so the click
            // is ignored rather than indexing values with it; the long click then returns false
            // and is not consumed.
            view.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if(position == RecyclerView.NO_POSITION) return;
                callback.onClick(ShortcutMenuStripAdapter.this, position, values.get(position));
            });
            view.setOnLongClickListener(v -> {
                int position = getAdapterPosition();
                if(position == RecyclerView.NO_POSITION) return false;
                return callback.onLongClick(ShortcutMenuStripAdapter.this, icon, position, values.get(position));
            });
        }
        /**
         * Only touches the view when the value differs, writing width for horizontal strips and
         * height otherwise.
         */
        public void setMinThickness(int thickness){
            if(minThickness != thickness){
                minThickness = thickness;
                if(horizontal)
                    itemView.setMinimumWidth(thickness);
                else
                    itemView.setMinimumHeight(thickness);
            }
        }
    }

    /**
     * The Fill and Fit subclasses add no state; onBindViewHolder tells them apart with instanceof
     * to choose flex behaviour.
     */
    public class FillViewHolder extends ViewHolder {
        public FillViewHolder(View view) {
            super(view);
        }
    }

    public class FitViewHolder extends ViewHolder {
        public FitViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Stores the label's default text colour at creation so binding can restore it when textColor
     * is 0.
     */
    public class LabelViewHolder extends ViewHolder {
        public TextView label;
        public int defLabelColor = 0;
        public LabelViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.label);
            if(label != null && label.getTextColors() != null)
                defLabelColor = label.getTextColors().getDefaultColor();
            // Replaces the unlabelled default set by the base constructor with the labelled one.
            if (minItemHeightOrWidth <= 0)
                minThickness = defMinItemWidthHeight;
        }
    }

    public class FillLabelViewHolder extends LabelViewHolder {
        public FillLabelViewHolder(View view) {
            super(view);
        }
    }

    public class FitLabelViewHolder extends LabelViewHolder {
        public FitLabelViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Returns true for the first item with this id whose icon source matches. Example: url null
     * and icon source "" are both empty, so it matches; url "a" against icon source "b" is skipped
     * unless AppUtils.isSameString reports them the same.
     */
    public boolean hasAction(int id, final String url) {
        for(int i = 0; i < values.size(); i++) {
            final MenuItem2 action = values.get(i);
            if(action.getId() == id) {
                if(!(TextUtils.isEmpty(url) && TextUtils.isEmpty(action.getIconSource())) && !AppUtils.isSameString(action.getIconSource(), url)) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a full removal and then a full insertion rather than a diff, so every visible item is
     * rebound; the items are copied into values with addAll.
     */
    public void replaceAndNotify(@NonNull List<MenuItem2> items){
        final int oldSize = values.size();
        if(oldSize > 0){
            values.clear();
            notifyItemRangeRemoved(0, oldSize);
        }
        final int newSize = items.size();
        if(newSize > 0){
            values.addAll(items);
            notifyItemRangeInserted(0, values.size());
        }
    }

    /**
     * Empty or null text hides the view with GONE; visibility is only set when it actually
     * changes.
     */
    public void setTextWithVisibility(TextView tv, CharSequence text){
        tv.setText(text);
        final int state = TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE;
        if(tv.getVisibility() != state)
            tv.setVisibility(state);
    }

    /**
     * Uses the same id and icon source match as hasAction and stops at the first match, even if
     * its state already equals isDisabled; only a real change triggers notifyItemChanged.
     */
    public void toggleMenuItemStateAndNotify(int id, final String url, boolean isDisabled) {
        for(int i = 0; i < values.size(); i++) {
            final MenuItem2 action = values.get(i);
            if(action.getId() == id) {
                if(!(TextUtils.isEmpty(url) && TextUtils.isEmpty(action.getIconSource())) && !AppUtils.isSameString(action.getIconSource(), url)) continue;
                if(isDisabled != action.isDisabled()) {
                    action.disabled(isDisabled);
                    notifyItemChanged(i);
                }
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final MenuItem2 menuItem = values.get(position);
        if (holder instanceof FillViewHolder || holder instanceof FillLabelViewHolder) {
            if(holder.itemView.getLayoutParams() instanceof FlexboxLayoutManager.LayoutParams) {
                // Strip length along its axis; this is 0 before the RecyclerView has been laid
                // out.
                final int recyclerSize = horizontal ? recyclerView.getWidth() : recyclerView.getHeight();
                FlexboxLayoutManager.LayoutParams lp = (FlexboxLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                if(recyclerSize > 0) {
                    // Example: no caller minimum, labels on, default 60 px, 5 items give 300 < 400
                    // px strip, so items grow to fill; 8 items give 480 ≥ 400, so growth is off
                    // and items may shrink.
                    int iconSize = minItemHeightOrWidth > 0 ? minItemHeightOrWidth : (enableLabel ? defMinItemWidthHeight : defMinItemWidthHeightNoLabel);
                    if(iconSize * getItemCount() < recyclerSize) {
                        lp.setFlexGrow(1.0f);
                        lp.setFlexShrink(1.0f);
                        // When items grow, a caller minimum is swapped for the resource default,
                        // so the holder's minimum drops back to the default size.
                        if (minItemHeightOrWidth > 0) {
                            iconSize = enableLabel ? defMinItemWidthHeight : defMinItemWidthHeightNoLabel;
                            holder.setMinThickness(iconSize);
                        }
                    }
                    else {
                        lp.setFlexGrow(0.0f);
                        lp.setFlexShrink(1.0f);
                        if (minItemHeightOrWidth > 0)
                            holder.setMinThickness(minItemHeightOrWidth);
                    }
                }
                else {
                    // Before layout the size is unknown, so items are allowed to grow as if there
                    // were room.
                    lp.setFlexGrow(1.0f);
                    lp.setFlexShrink(1.0f);
                    if (minItemHeightOrWidth > 0) {
                        final int iconSize = enableLabel ? defMinItemWidthHeight : defMinItemWidthHeightNoLabel;
                        holder.setMinThickness(iconSize);
                    }
                }
            }
        }
        else if(holder instanceof FitViewHolder || holder instanceof FitLabelViewHolder){
            if(holder.itemView.getLayoutParams() instanceof FlexboxLayoutManager.LayoutParams) {
                FlexboxLayoutManager.LayoutParams lp = (FlexboxLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                // Fit items never grow, only shrink.
                lp.setFlexGrow(0.0f);
                lp.setFlexShrink(1.0f);
            }
        }
        // Bitmap icons are tinted only if the item asks for it and iconColor is non-zero;
        // otherwise any filter is cleared when iconColor is non-zero.
        if(menuItem.getIconBitmap() != null) {
            if(menuItem.usesIconTint()){
                if(iconColor != 0)
                    holder.icon.setColorFilter(iconColor);
            }
            else if(iconColor != 0)
                holder.icon.clearColorFilter();
            holder.icon.setImageBitmap(menuItem.getIconBitmap());
        }
        else {
            int iconLight;
            int iconDark;
            // item 4 shows the incognito icon while incognito is on
            if (menuItem.getId() == 4 && incognito)
            {
                iconLight = R.drawable.ic_action_incognito_enabled;
                iconDark = R.drawable.ic_action_incognito_disabled_dark;
            }
            else {
                iconLight = menuItem.getIconResLight();
                iconDark = menuItem.getIconResDark();
            }
            // With a tint colour set, the dark resource is used for both themes and then tinted.
            if(iconColor != 0) {
                holder.icon.setColorFilter(iconColor);
                iconLight = iconDark;
            }
            holder.icon.setImageResource(dakTheme ? iconDark : iconLight);
        }
        // Disabled items are drawn at half opacity; the same rule is applied to the label below.
        holder.icon.setAlpha(menuItem.isDisabled() ? .5f : 1f);
        if(holder instanceof LabelViewHolder){
            final LabelViewHolder lab = (LabelViewHolder)holder;
            if (lab.label != null) {
                // Label colour precedence: textColor if non-zero, else the colour stored when the
                // holder was created.
                if (textColor != 0)
                    lab.label.setTextColor(textColor);
                else if (lab.defLabelColor != 0)
                    lab.label.setTextColor(lab.defLabelColor);
                setTextWithVisibility(lab.label, menuItem.getSubtitle());
                lab.label.setAlpha(menuItem.isDisabled() ? .5f : 1f);
            }
        }
        // Disabling the item view keeps the disabled look in step with the item's enabled state.
        holder.itemView.setEnabled(!menuItem.isDisabled());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Labelled types share one layout pair and unlabelled types another; the horizontal flag
        // picks the variant within each pair.
        if(VIEW_TYPE_LABEL_FILL == viewType)
            return new FillLabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(horizontal ? R.layout.list_icon_label_behavior_tint_v : R.layout.list_item_icon_label_tint, parent, false));
        else if(VIEW_TYPE_LABEL_FIT == viewType)
            return new FitLabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(horizontal ? R.layout.list_icon_label_behavior_tint_v : R.layout.list_item_icon_label_tint, parent, false));
        else if(VIEW_TYPE_LABEL == viewType)
            return new LabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(horizontal ? R.layout.list_icon_label_behavior_tint_v : R.layout.list_item_icon_label_tint, parent, false));
        else if(VIEW_TYPE_FILL == viewType)
            return new FillViewHolder(LayoutInflater.from(parent.getContext()).inflate(horizontal ? R.layout.list_icon_fill_tint_v : R.layout.list_item_icon_tint, parent, false));
        else if(VIEW_TYPE_FIT == viewType)
            return new FitViewHolder(LayoutInflater.from(parent.getContext()).inflate(horizontal ? R.layout.list_icon_fill_tint_v : R.layout.list_item_icon_tint, parent, false));
        // Handles the base adapter's default type when labels are off and gravity is neither 5 nor
        // 6.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(horizontal ? R.layout.list_icon_fill_tint_v : R.layout.list_item_icon_tint, parent, false));
    }

}
