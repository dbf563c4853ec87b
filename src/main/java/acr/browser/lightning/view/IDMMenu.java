/*
 * Popup menu that lists IDMMenuItem entries in a ListView, either as a drop-down from an anchor
 * view or as a bottom menu placed at the bottom edge. The constructor stores the layout options,
 * wraps the items in an Adapter and calls initList once. initList inflates the root, sizes it,
 * sets backgrounds, the focus mode and an optional header, and wires the list. Clicking a row
 * reports the item through Callback.onItemClick and then dismisses. Because the popup is its own
 * dismiss listener, every dismissal reaches Callback.onDismiss. show() displays it, choosing
 * placement from bottomMenu and yOffset.
 */
package acr.browser.lightning.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import static app.core.AppUtils.dpToPx;
import static app.core.AppUtils.dpToPx;
import static app.core.AppUtils.getSettings;

import carbon.widget.CheckBox;

import com.rengwuxian.materialedittext.MaxScreenWidthLinearLayout;
import com.rengwuxian.materialedittext.PImageView;
import com.rengwuxian.materialedittext.PTextView;

import io.presage.R;

import java.util.List;

public class IDMMenu extends PopupWindow implements PopupWindow.OnDismissListener {
    /**
     * Row view types for Adapter. Type 0, the adapter default, is the plain text row, which is why
     * getViewTypeCount reports 4.
     */
    private static final int VIEW_TYPE_CHECKBOX          = 1;
    private static final int VIEW_TYPE_CHECKBOX_ICON     = 2;
    private static final int VIEW_TYPE_ICON              = 3;

    /**
     * setHeaderListeners is called once during construction with the inflated header view, and
     * only when a header layout id is given.
     */
    public interface Callback {
        void onDismiss(IDMMenu menu);

        void onItemClick(IDMMenuItem item);

        void setHeaderListeners(View headerLayout);
    }

    /**
     * Picks one of four row layouts from whether the item is checkable and whether icons are
     * enabled, reusing convertView through a holder kept in its tag.
     */
    public static class Adapter extends ArrayAdapter<IDMMenuItem> {
        private final boolean enableIcon;

        public Adapter(Context context, List<IDMMenuItem> items, boolean enableIcon) {
            super(context, 0, items);
            this.enableIcon = enableIcon;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            IDMMenuItem item = getItem(position);

            // For example, a checkable item with icons enabled gives type 2, a checkable item
            // without icons gives 1, a non-checkable item with icons gives 3, and a non-checkable
            // item without icons gives 0.
            if (item != null && item.isCheckable()) {
                return enableIcon ? VIEW_TYPE_CHECKBOX_ICON : VIEW_TYPE_CHECKBOX;
            }

            return enableIcon ? VIEW_TYPE_ICON : super.getItemViewType(position);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The ListView only offers a convertView of the same view type, so the cast of its tag
            // to the matching holder class holds.
            final int type = getItemViewType(position);
            IDMMenuItem item = getItem(position);

            if (type == VIEW_TYPE_CHECKBOX_ICON) {
                CheckableIconViewHolder holder;

                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(2131558650, parent, false);
                    holder = new CheckableIconViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (CheckableIconViewHolder) convertView.getTag();
                }

                if (item != null) {
                    holder.selection.setChecked(item.isChecked());
                    holder.text.setText(item.getTitle());

                    // A bitmap icon takes precedence over the resource icon id.
                    if (item.getIconBitmap() != null) {
                        holder.icon.setImageBitmap(item.getIconBitmap());
                    } else {
                        holder.icon.setImageResource(item.getIcon());
                    }
                }
            } else if (type == VIEW_TYPE_CHECKBOX) {
                CheckableViewHolder holder;

                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(2131558651, parent, false);
                    holder = new CheckableViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (CheckableViewHolder) convertView.getTag();
                }

                if (item != null) {
                    holder.selection.setChecked(item.isChecked());
                    holder.text.setText(item.getTitle());
                }
            } else if (type == VIEW_TYPE_ICON) {
                IconViewHolder holder;

                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(2131559041, parent, false);
                    holder = new IconViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (IconViewHolder) convertView.getTag();
                }

                if (item != null) {
                    holder.text.setText(item.getTitle());
                    if (item.getIconBitmap() != null) {
                        holder.icon.setImageBitmap(item.getIconBitmap());
                    } else {
                        holder.icon.setImageResource(item.getIcon());
                    }
                }
            } else {
                ViewHolder holder;

                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(2131559055, parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                if (item != null) {
                    holder.text.setText(item.getTitle());
                }
            }

            return convertView;
        }
    }

    public static class CheckableIconViewHolder extends CheckableViewHolder {
        public PImageView icon;

        public CheckableIconViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
        }
    }

    /**
     * Extends RecyclerView.ViewHolder only as a container for the found child views; the list
     * adapter keeps it in the row tag.
     */
    public static class CheckableViewHolder extends RecyclerView.ViewHolder {
        public PTextView text;
        public CheckBox  selection;

        public CheckableViewHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            selection = itemView.findViewById(R.id.menu_item_check);
        }
    }

    public static class IconViewHolder extends ViewHolder {
        public PImageView icon;

        public IconViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public PTextView text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
        }
    }

    private final Adapter adapter;
    private final boolean bottomMenu;
    private final Callback callback;
    private final boolean darkTheme;
    private final View anchor;
    /**
     * parentWidth and maxHeight apply only when positive; yOffset applies only when non-zero, and
     * only to the drop-down form.
     */
    private final int parentWidth, maxHeight, yOffset;

    public IDMMenu(@NonNull Context context, boolean darkTheme, @LayoutRes int headerLayoutId, int parentWidth, int maxHeight,
                   @NonNull View anchorView, boolean bottomMenu, boolean usePageIcon, int yOffset, @NonNull List<IDMMenuItem> items,
                   @Nullable Callback callback) {
        super(context);
        // The animation style is chosen from both the layout direction and the menu form.
        if (isRTL(context)) {
            setAnimationStyle(bottomMenu ? 2132017532 : 2132017534);
        } else {
            setAnimationStyle(bottomMenu ? 2132017531 : 2132017533);
        }

        this.darkTheme = darkTheme;
        this.parentWidth = parentWidth;
        this.maxHeight = maxHeight;
        this.anchor = anchorView;
        this.bottomMenu = bottomMenu;
        this.yOffset = yOffset;
        this.callback = callback;
        this.adapter = new Adapter(context, items, usePageIcon);

        initList(context, headerLayoutId);
    }

    /**
     * Builds a two-layer background with a 12 dp radius: a translucent gray layer beneath the fill
     * color. The fill is inset by 2 px for the bottom menu and 1 px otherwise, so the gray shows
     * as a thin outline.
     */
    private LayerDrawable getLayerBackground(Context context, @ColorInt int color) {
        final float cornerRadius = dpToPx(12.0F);

        GradientDrawable bg = new GradientDrawable();
        GradientDrawable bg2 = new GradientDrawable();
        bg.setColor(Color.parseColor(darkTheme ? "#80323232" : "#80bebebe"));
        bg2.setColor(color);
        bg.setCornerRadius(cornerRadius);
        bg2.setCornerRadius(cornerRadius);
        LayerDrawable layer = new LayerDrawable(new Drawable[]{bg, bg2});
        int l = bottomMenu ? 2 : 1;
        layer.setLayerInset(1, l, l, l, l);

        return layer;
    }

    private void initList(Context context, @LayoutRes int headerLayoutId) {
        // The bottom and drop-down forms inflate different root layouts.
        MaxScreenWidthLinearLayout root = (MaxScreenWidthLinearLayout) LayoutInflater.from(context).inflate(bottomMenu ? 2131558926 : 2131558925, null);
        // With a known parent width, the root's own minimum and percentage widths are zeroed. The
        // popup width becomes the smaller of 70% of the parent and a dimension plus 30 dp, e.g. a
        // 1000 px parent caps it at 700 px.
        if (this.parentWidth > 0) {
            root.setMinWidth(0.0F);
            root.setWidthPercent(0.0F);
            setWidth((int) Math.min(this.parentWidth * 0.7f, context.getResources().getDimensionPixelSize(2131166010) + (int) dpToPx(30.0F)));
        } else {
            setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A menu color from settings overrides the theme default; null means no custom color is
        // set.
        @ColorInt Integer customColor = getSettings(context).getMenuBackgroundColor();
        // The bottom menu fills the height and draws its card background on the inner content
        // view, with a separate background on the popup itself. The drop-down form puts the card
        // background directly on the popup.
        if (this.bottomMenu) {
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            root.findViewById(R.id.itemClose).setOnClickListener(v -> dismiss());

            MaxScreenWidthLinearLayout content = (MaxScreenWidthLinearLayout) root.findViewById(R.id.content);
            if (customColor != null) {
                content.setBackgroundDrawable(getLayerBackground(context, customColor));
            } else {
                content.setBackgroundDrawable(getLayerBackground(context, Color.parseColor(darkTheme ? "#ff303030" : "#ffffff")));
            }

            if (this.maxHeight > 0) {
                content.setMaxHeight(this.maxHeight);
            }
            setBackgroundDrawable(ContextCompat.getDrawable(context, 2131100754));
        } else {
            if (this.maxHeight > 0) {
                root.setMaxHeight(this.maxHeight);
            }
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            if (customColor != null) {
                setBackgroundDrawable(getLayerBackground(context, customColor));
            } else {
                setBackgroundDrawable(getLayerBackground(context, Color.parseColor(darkTheme ? "#ff303030" : "#ffffff")));
            }
        }

        // When settings ask for the keyboard, the bottom menu is made non-focusable with
        // INPUT_METHOD_NEEDED and made outside-touchable, instead of taking focus like the other
        // cases.
        if (this.bottomMenu && getSettings(context).isKeyboardNeeded()) {
            setInputMethodMode(INPUT_METHOD_NEEDED);
            setFocusable(false);
            setOutsideTouchable(true);
        } else {
            setFocusable(true);
        }
        setOnDismissListener(this);

        ViewStub headerStub = root.findViewById(R.id.header);
        // A zero layout id means no header, so the stub is hidden rather than inflated.
        if (headerLayoutId != 0) {
            headerStub.setLayoutResource(headerLayoutId);
            View headerLayout = headerStub.inflate();

            if (this.callback != null) {
                this.callback.setHeaderListeners(headerLayout);
            }
        } else {
            headerStub.setVisibility(View.GONE);
        }

        ListView list = root.findViewById(R.id.listView);
        // The bottom menu stacks rows from the bottom, so a short list sits against the bottom
        // edge.
        list.setStackFromBottom(bottomMenu);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (IDMMenu.this.callback != null) {
                IDMMenu.this.callback.onItemClick(IDMMenu.this.adapter.getItem(position));
            }

            // Dismissal comes after the click callback, so onItemClick runs before onDismiss.
            dismiss();
        });
        list.setAdapter(this.adapter);

        // The 30 dp elevation is converted to pixels and truncated to a whole number.
        setElevation((int) dpToPx(30.0F));

        setContentView(root);
    }

    /**
     * Any failure while reading the configuration is treated as left-to-right.
     */
    private boolean isRTL(@NonNull Context context) {
        boolean rtl = false;

        try {
            rtl =  context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        } catch (Throwable e) {
        }

        return rtl;
    }

    @Override
    public void onDismiss() {
        if (this.callback != null) {
            this.callback.onDismiss(this);
        }
    }

    /**
     * The bottom menu is shown at the bottom end corner of the anchor's window. A drop-down with a
     * yOffset aligns to the top end in right-to-left layouts; in left-to-right layouts it passes
     * the screen width as the x offset. Any exception from either call falls back to a plain
     * drop-down with no offset.
     */
    public void show(@NonNull Context context) {
        if (this.bottomMenu) {
            super.showAtLocation(this.anchor, Gravity.BOTTOM | (isRTL(context) ? Gravity.START : Gravity.END), 0, 0);
        } else {
            if (this.yOffset != 0) {
                try {
                    if (isRTL(context)) {
                        super.showAsDropDown(anchor, 0, this.yOffset, Gravity.TOP | Gravity.END);
                    } else {
                        super.showAsDropDown(anchor, isRTL(context) ? 0 : anchor.getContext().getResources().getDisplayMetrics().widthPixels, this.yOffset);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    super.showAsDropDown(this.anchor);
                }
            } else {
                super.showAsDropDown(this.anchor);
            }
        }
    }
}
