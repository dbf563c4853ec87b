/*
 * Turns a list of SelectableOption items into RecyclerView rows that can be long-press dragged to
 * reorder. Rows can also be tapped to toggle selection, filtered by name, and shown with no icon,
 * a fixed icon or an icon the user picks. When filtering is on, mOriginalValues holds the full
 * list and mValues the visible part, and both are changed in place, so the caller's list is the
 * one edited. A touch helper drives onItemMove, onItemDismiss and onItemIdle, while moves,
 * removals, resets, saving and setOrder all work on the full list. For editable icons,
 * initIconPicker must be called so a picked image is scaled, saved as a PNG and attached to its
 * row; destroy removes that listener again.
 */
package acr.browser.lightning.view;

import acr.browser.lightning.dialog.ReorderableSelectableDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.CheckBox;

import com.rengwuxian.materialedittext.ETextView;

import app.core.BackgroundTask;
import app.core.ActivityHost;
import app.core.SmartFile;
import app.core.SelectableOption;
import app.core.ActivityResultHost;
import core.AppUtils;

import io.presage.R;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * T must be a SelectableOption so each row can read its name, icons, selection, disabled state and
 * order id.
 */
public class ReorderableSelectableAdapter<T extends SelectableOption> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Each rows-with-checkbox type is the even number just above its no-checkbox partner (2/1,
     * 4/3, 6/5); getItemViewType picks one from iconType and enableSelection, and
     * onCreateViewHolder maps it to a holder class and layout.
     */
    private static final int VIEW_TYPE_ICON_EDITABLE_SELECTABLE = 2;
    private static final int VIEW_TYPE_ICON_VIEWABLE_SELECTABLE = 4;
    private static final int VIEW_TYPE_ICON_NONE_SELECTABLE = 6;
    private static final int VIEW_TYPE_ICON_EDITABLE = 1;
    private static final int VIEW_TYPE_ICON_VIEWABLE = 3;
    private static final int VIEW_TYPE_ICON_NONE = 5;

    /**
     * Held weakly so the adapter does not keep the activity alive; getActivity returns null once
     * it is gone or destroy has cleared it.
     */
    private final WeakReference<Activity> activityWeakReference;
    private final List<T> mValues;
    private final boolean darkTheme;
    /**
     * Full unfiltered list, present only when filters are enabled; null means mValues is the whole
     * list.
     */
    private final List<T> mOriginalValues;
    private final boolean enableSelection;
    private final TextView noRecord;
    private final ReorderableSelectableDialog.IconType iconType;
    /**
     * When non-null, resource icons are tinted with this color and user bitmaps have the tint
     * cleared; when null icons are left as they are.
     */
    private final Integer customIconColor;
    /**
     * The first fixTopNRecords positions can neither be dragged nor have other rows dropped into
     * them; zero or less turns this off.
     */
    private final int fixTopNRecords;
    /**
     * Set false by every move and back to true by onItemIdle, so the full rebind runs once per
     * drag rather than once per step.
     */
    private boolean settled = true;

    public ReorderableSelectableAdapter(@NonNull Activity _context, @NonNull List<T> items, boolean darkTheme, boolean enableSelection, boolean enableFilters, ReorderableSelectableDialog.IconType iconType, TextView noRecord, int fixTopNRecords) {
        activityWeakReference = new WeakReference<>(_context);
        mValues = items;
        this.darkTheme = darkTheme;
        this.enableSelection = enableSelection;
        // A separate copy is needed because search clears and refills mValues; without it hidden
        // items would be lost.
        mOriginalValues = enableFilters ? new ArrayList<>(items) : null;
        this.noRecord = noRecord;
        this.iconType = iconType;
        if (noRecord != null)
            noRecord.setTextColor(AppUtils.getTextColor(AppUtils.getAppContext()));
        // The empty label is shown only when the starting list has no items.
        setVisibility(noRecord, items.size() == 0 ? View.VISIBLE : View.GONE);
        customIconColor = AppUtils.getPreferences(_context).getCustomIconColor();
        this.fixTopNRecords = fixTopNRecords;
    }

    /**
     * Returns true only when the visibility actually changed; a null view is ignored and returns
     * false.
     */
    public static boolean setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
            return true;
        }
        return false;
    }

    /**
     * The listener is cleared only for EDITABLE, the one case where initIconPicker installs it.
     */
    public void destroy() {
        Activity activity = getActivity();
        if (iconType == ReorderableSelectableDialog.IconType.EDITABLE && activity instanceof ActivityResultHost)
            ((ActivityResultHost) activity).setActivityResultListener(null);
        activityWeakReference.clear();
    }

    public Activity getActivity() {
        return activityWeakReference != null ? activityWeakReference.get() : null;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public int getItemViewType(int position) {

        // For example, VIEWABLE with selection enabled gives 4, and any other icon type without
        // selection gives 5.
        return iconType == ReorderableSelectableDialog.IconType.EDITABLE ? (enableSelection ? VIEW_TYPE_ICON_EDITABLE_SELECTABLE : VIEW_TYPE_ICON_EDITABLE) :
                iconType == ReorderableSelectableDialog.IconType.VIEWABLE ? (enableSelection ? VIEW_TYPE_ICON_VIEWABLE_SELECTABLE : VIEW_TYPE_ICON_VIEWABLE)
                        : (enableSelection ? VIEW_TYPE_ICON_NONE_SELECTABLE : VIEW_TYPE_ICON_NONE);
    }

    /**
     * Returns the full list when filtering, so items hidden by the current search are still saved,
     * with all moves and removals applied.
     */
    public List<T> getItemsForSave() {
        return (List<T>) AppUtils.firstNonNull(mOriginalValues, mValues);
    }

    /**
     * Always true when selection is disabled; otherwise the full list is scanned, so a selected
     * item hidden by the search still counts.
     */
    public boolean hasSelection() {
        if (enableSelection) {
            for (SelectableOption item : mOriginalValues != null ? mOriginalValues : mValues) {
                if (item.isSelected())
                    return true;
            }
            return false;
        }
        return true;
    }

    /**
     * The dialog is preferred as host for the background task, then the activity; with neither,
     * nothing is installed.
     */
    public void initIconPicker(DialogInterface self, String iconFolderName) {
        final Activity activity = getActivity();
        ActivityHost host;
        if (self instanceof ActivityHost)
            host = (ActivityHost) self;
        else if (activity instanceof ActivityHost)
            host = (ActivityHost) activity;
        else return;
        if (iconType == ReorderableSelectableDialog.IconType.EDITABLE && activity instanceof ActivityResultHost)
            ((ActivityResultHost) activity).setActivityResultListener((requestCode, resultCode, data) -> {
                try {
                    // The request code is the adapter position passed to startActivityForResult,
                    // so codes outside the current list are ignored and the item is looked up in
                    // the visible list.
                    if (data != null && data.getData() != null && requestCode >= 0 && requestCode < mValues.size()) {
                        final T item = mValues.get(requestCode);
                        new BackgroundTask<Void>(host) {
                            SmartFile file = null;

                            @Override
                            public Void doInBackground() throws Throwable {
                                OutputStream outputStream = null;
                                try {
                                    // Falls back to the application context if the activity is
                                    // gone by the time the task runs.
                                    SmartFile outputFolder = new SmartFile(((Context) AppUtils.firstNonNull(ReorderableSelectableAdapter.this.getActivity(), AppUtils.getAppContext())).getFilesDir(), iconFolderName);
                                    //noinspection ResultOfMethodCallIgnored
                                    outputFolder.mkdirs();
                                    // The file is named after the item's icon key, so picking
                                    // again for the same item replaces its earlier icon file.
                                    file = new SmartFile(outputFolder, item.getIconKey() + ".png");
                                    // The picked image is scaled to a 24 dp square before being
                                    // saved and shown.
                                    int size = (int) AppUtils.dpToPx(24.0f);
                                    Bitmap bmp = AppUtils.scaleBitmap(MediaStore.Images.Media.getBitmap(((Context) AppUtils.firstNonNull(ReorderableSelectableAdapter.this.getActivity(), AppUtils.getAppContext())).getContentResolver(), data.getData()), size, size);
                                    outputStream = file.openOutputStream();
                                    bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                    item.setIconBitmap(bmp);
                                } catch (Throwable e) {
                                    AppUtils.closeQuietly(outputStream);
                                    AppUtils.deleteQuietly(file);
                                    throw e;
                                } finally {
                                    AppUtils.closeQuietly(outputStream);
                                }
                                return null;
                            }

                            @Override
                            public void onCancelled(Void doInBackgroundResult, @Nullable Throwable error) {
                                // A cancelled task removes whatever file it may have written.
                                AppUtils.deleteQuietly(file);
                            }

                            @Override
                            public void onSuccess2(Void doInBackgroundResult) throws Throwable {
                                // Rebinds the row so the new bitmap replaces the resource icon.
                                ReorderableSelectableAdapter.this.notifyItemChanged(requestCode);
                            }
                        }.execute();
                    }
                } catch (Throwable e) {
                    // Errors raised while reading the result or starting the task are shown as a
                    // toast instead of propagating.
                    AppUtils.toast(getActivity(), e.getMessage());
                    e.printStackTrace();
                }
                return true;
            });
    }

    @Override
    public boolean isMovable(int position) {
        // With fixTopNRecords of 2, positions 0 and 1 are locked; while a search hides items, the
        // two lists differ in size and no row can move.
        if (fixTopNRecords > 0 && position < fixTopNRecords)
            return false;
        return mOriginalValues == null || mValues.size() == mOriginalValues.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The holder type was chosen from the view type, so only one branch applies; plain
        // ViewHolder rows show just the name.
        T o = mValues.get(position);
        if (holder instanceof IconViewHolder) {
            IconViewHolder iconHolder = (IconViewHolder) holder;
            iconHolder.selection.setText(o.getName(iconHolder.selection.getContext()));
            // A user bitmap has any tint cleared so it keeps its own colors, while a resource icon
            // is tinted, because holders are reused between rows.
            if (o.getIconBitmap() != null) {
                if (customIconColor != null)
                    iconHolder.icon.clearColorFilter();
                iconHolder.icon.setImageBitmap(o.getIconBitmap());
            } else {
                if (customIconColor != null)
                    iconHolder.icon.setColorFilter(customIconColor);
                iconHolder.icon.setImageResource(darkTheme ? o.getIconResDark() : o.getIconResLight());
            }
        } else if (holder instanceof SelectableIconViewHolder) {
            SelectableIconViewHolder iconHolder = (SelectableIconViewHolder) holder;
            // Disabled items are drawn disabled, and the row click handler also ignores them.
            iconHolder.selection.setChecked(o.isSelected());
            iconHolder.selection.setEnabled(!o.isDisabled());
            iconHolder.itemView.setEnabled(!o.isDisabled());
            ((TextView) AppUtils.firstNonNull(iconHolder.title, iconHolder.selection)).setText(o.getName(iconHolder.selection.getContext()));
            if (o.getIconBitmap() != null) {
                if (customIconColor != null)
                    iconHolder.icon.clearColorFilter();
                iconHolder.icon.setImageBitmap(o.getIconBitmap());
            } else {
                if (customIconColor != null)
                    iconHolder.icon.setColorFilter(customIconColor);
                iconHolder.icon.setImageResource(darkTheme ? o.getIconResDark() : o.getIconResLight());
            }
        } else if (holder instanceof SelectableViewHolder) {
            SelectableViewHolder selectableHolder = (SelectableViewHolder) holder;
            selectableHolder.selection.setChecked(o.isSelected());
            selectableHolder.selection.setEnabled(!o.isDisabled());
            selectableHolder.itemView.setEnabled(!o.isDisabled());
            selectableHolder.selection.setText(o.getName(selectableHolder.selection.getContext()));
        } else if (holder instanceof ViewHolder) {
            ViewHolder simpleHolder = (ViewHolder) holder;
            simpleHolder.selection.setText(o.getName(simpleHolder.selection.getContext()));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        // The layout id passed to each holder must hold the views its constructor looks up.
        if (viewType == VIEW_TYPE_ICON_EDITABLE_SELECTABLE) {
            holder = new SelectableIconEditableViewHolder(inflater.inflate(2131559063, parent, false), darkTheme);
        } else if (viewType == VIEW_TYPE_ICON_VIEWABLE_SELECTABLE) {
            holder = new SelectableIconViewHolder(inflater.inflate(2131559062, parent, false), darkTheme);
        } else if (viewType == VIEW_TYPE_ICON_NONE_SELECTABLE) {
            holder = new SelectableViewHolder(inflater.inflate(2131559061, parent, false), darkTheme);
        } else if (viewType == VIEW_TYPE_ICON_EDITABLE) {
            holder = new IconEditableViewHolder(inflater.inflate(2131559059, parent, false), darkTheme);
        } else if (viewType == VIEW_TYPE_ICON_VIEWABLE) {
            holder = new IconViewHolder(inflater.inflate(2131559058, parent, false), darkTheme);
        } else {
            holder = new ViewHolder(inflater.inflate(2131559057, parent, false), darkTheme);
        }
        RecyclerView.ViewHolder fHolder = holder;
        // Every row type toggles selection on click, even those without a checkbox; a negative
        // position means the holder is no longer bound, for example during removal.
        holder.itemView.setOnClickListener(view -> {
            int pos = fHolder.getAdapterPosition();
            if (pos < 0)
                return;
            SelectableOption item = mValues.get(pos);
            if (item.isDisabled())
                return;
            item.setSelected(!item.isSelected());
            notifyItemChanged(pos);
        });
        return holder;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removed by index from the visible list, then by the same object from the full list, so
        // both stay in step.
        T item = mValues.remove(position);
        if (mOriginalValues != null)
            mOriginalValues.remove(item);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemIdle() {
        // Rebinding every row after the drag ends refreshes rows whose content changed while they
        // were moved.
        if (!settled) {
            settled = true;
            if (getItemCount() > 0)
                notifyItemRangeChanged(0, getItemCount()); // rebind all rows once dragging has settled
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        settled = false;
        // A drop into the locked top block is refused and nothing changes, though settled has
        // already been cleared.
        if (fixTopNRecords > 0 && toPosition < fixTopNRecords)
            return false;
        if (mOriginalValues != null)
            Collections.swap(mOriginalValues, fromPosition, toPosition);
        Collections.swap(mValues, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Both swapped rows are also rebound so they show their current item.
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);
        return true;
    }

    public void reset(Context context) {
        for (SelectableOption item : (mOriginalValues != null ? mOriginalValues : mValues)) {
            // Clears every selection except on disabled items: a disabled selected item stays
            // selected, an enabled selected item becomes unselected.
            item.setSelected(item.isDisabled() && item.isSelected());
        }
        // If a search is hiding items, searching with null text restores the full list and sends
        // its own notifications.
        if (mOriginalValues != null && mOriginalValues.size() != mValues.size())
            search(context, null);
        else
            notifyDataSetChanged();
    }

    /**
     * Does nothing when filters are off. Otherwise the visible list is emptied and reported
     * removed, then refilled with items whose name contains the text, ignoring case, and reported
     * inserted; for example "Ab" matches "Cabin".
     */
    public void search(Context context, String newText) {
        if (mOriginalValues == null)
            return;

        int count = mValues.size();
        mValues.clear();
        if (count > 0)
            notifyItemRangeRemoved(0, count);
        if (TextUtils.isEmpty(newText))
            mValues.addAll(mOriginalValues);
        else {
            // Both the query and each name are lowercased, so matching is case-insensitive.
            newText = newText.toLowerCase();
            List<T> tmp = new ArrayList<>(mOriginalValues.size());
            for (T item : mOriginalValues) {
                // Items with no name never match a non-empty query.
                CharSequence title = item.getName(context);
                if (title != null && title.toString().toLowerCase().contains(newText))
                    tmp.add(item);
            }
            mValues.addAll(tmp);
            tmp.clear();
        }
        if (mValues.size() > 0)
            notifyItemRangeInserted(0, mValues.size());
        // The empty label tracks the filtered result, so a search with no matches shows it.
        setVisibility(noRecord, mValues.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Writes each item's position in the full list as its order id, so the third item gets 2.
     */
    public void setOrder() {
        final List<T> source = mOriginalValues != null ? mOriginalValues : mValues;
        for (int i = 0; i < source.size(); i++)
            source.get(i).setOrderId(i);
    }

    /**
     * Swiping is off, so onItemDismiss is not triggered by swipe gestures.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    /**
     * Not static because its buttons need getActivity, mValues and notifyItemChanged.
     */
    public class SelectableIconEditableViewHolder extends SelectableIconViewHolder {
        public ImageView icon;

        public SelectableIconEditableViewHolder(View itemView, boolean darkTheme) {
            super(itemView, darkTheme);
            icon = itemView.findViewById(R.id.icon);
            this.title = itemView.findViewById(R.id.title);
            itemView.findViewById(R.id.select_icon).setOnClickListener(view -> {
                Activity activity = getActivity();
                if (activity != null) {
                    int pos = getAdapterPosition();
                    if (pos < 0)
                        return;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    // The row position is the request code, which the initIconPicker listener uses
                    // to find the item.
                    activity.startActivityForResult(Intent.createChooser(intent, view.getContext().getString(2131953709)), pos);
                }
            });
            itemView.findViewById(R.id.clear_icon).setOnClickListener(view -> {
                int pos = getAdapterPosition();
                if (pos < 0)
                    return;
                // Clearing the bitmap makes the row fall back to the theme's resource icon; the
                // saved file is not deleted here.
                mValues.get(pos).setIconBitmap(null);
                notifyItemChanged(pos);
            });
        }
    }

    /**
     * title stays null here, so the name is written onto the checkbox.
     */
    public static class SelectableIconViewHolder extends SelectableViewHolder {
        public ImageView icon;
        public TextView title;

        public SelectableIconViewHolder(View itemView, boolean darkTheme) {
            super(itemView, darkTheme);
            icon = itemView.findViewById(R.id.icon);
        }
    }

    /**
     * Used for rows that have a checkbox; the card foreground is set while the row is being
     * dragged and cleared when it is released.
     */
    public static class SelectableViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public CardView contentView;
        public CheckBox selection;
        private boolean darkTheme;

        public SelectableViewHolder(View itemView, boolean darkTheme) {
            super(itemView);
            this.darkTheme = darkTheme;
            contentView = itemView.findViewById(R.id.content);
            selection = itemView.findViewById(R.id.select);
        }

        @Override
        public void onItemClear() {
            contentView.setForeground(null);
        }

        @Override
        public void onItemSelected() {
            // The highlight drawable is chosen by theme.
            contentView.setForeground(ContextCompat.getDrawable(contentView.getContext(), darkTheme ? 2131100723 : 2131100724));
        }
    }

    /**
     * Same icon pick and clear buttons as the selectable editable holder, for rows without a
     * checkbox.
     */
    public class IconEditableViewHolder extends IconViewHolder {
        public ImageView icon;

        public IconEditableViewHolder(View itemView, boolean darkTheme) {
            super(itemView, darkTheme);
            icon = itemView.findViewById(R.id.icon);
            itemView.findViewById(R.id.select_icon).setOnClickListener(view -> {
                Activity activity = getActivity();
                if (activity != null) {
                    int pos = getAdapterPosition();
                    if (pos < 0)
                        return;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    activity.startActivityForResult(Intent.createChooser(intent, view.getContext().getString(2131953709)), pos);
                }
            });
            itemView.findViewById(R.id.clear_icon).setOnClickListener(view -> {
                int pos = getAdapterPosition();
                if (pos < 0)
                    return;
                mValues.get(pos).setIconBitmap(null);
                notifyItemChanged(pos);
            });
        }
    }

    public static class IconViewHolder extends ViewHolder {
        public ImageView icon;

        public IconViewHolder(View itemView, boolean darkTheme) {
            super(itemView, darkTheme);
            icon = itemView.findViewById(R.id.icon);
        }
    }

    /**
     * Used for rows without a checkbox; the name goes on a text view and the card gets the same
     * drag highlight.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public CardView contentView;
        public ETextView selection;
        private boolean darkTheme;

        public ViewHolder(View itemView, boolean darkTheme) {
            super(itemView);
            this.darkTheme = darkTheme;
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
