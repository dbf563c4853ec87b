/*
 * Drives a RecyclerView list of settings and navigation rows built from a list of SettingsItem
 * objects, and tracks where each row sits. allItems holds every row, and visibleItems holds the
 * rows currently laid out. indexMap links each row's id and pref key to an IntegerPair holding the
 * row's index in allItems and its index in visibleItems, or -1 if it is not shown. setMode fills
 * both visibleItems and indexMap, so every structural change must go through it with force set.
 * The inner view holders write user input back into each item and into app settings, then report
 * to the Listener.
 */
package idm.internet.download.manager;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.AppUtils;
import app.core.OptionAdapter;

import carbon.widget.CheckBox;

import com.rengwuxian.materialedittext.EImageView;
import com.rengwuxian.materialedittext.ESeekBar;
import com.rengwuxian.materialedittext.ESwitch;
import com.rengwuxian.materialedittext.ETextView;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import io.presage.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The adapter is also the touch listener for every seek bar it creates, so seek touches can be
 * routed to the Listener.
 */
public class ItemAdapter extends RecyclerView.Adapter implements View.OnTouchListener {


    /**
     * View type codes come in pairs: each odd code is the plain row, and the next even code is the
     * checkbox variant used in advanced mode. getItemViewType and onCreateViewHolder must agree on
     * these values.
     */
    private static final int CATEGORY = 1;
    private static final int CATEGORY_INVISIBLE = 2;
    private static final int TEXT = 3;
    private static final int TEXTINVISIBLE = 4;
    private static final int SEEK = 5;
    private static final int SEEKINVISIBLE = 6;
    private static final int SWITCH = 7;
    private static final int SWITCHINVISIBLE = 8;
    private static final int SPINNER = 9;
    private static final int SPINNERINVISIBLE = 10;
    private static final int TEXTICON = 11;
    private static final int TEXTICONINVISIBLE = 12;

    /**
     * Every SettingsItem row in list order, cast element by element; it comes from
     * DownloadUtils.loadSettings and is changed in place by insertItem, removeItem and
     * replaceItems.
     */
    public final List allItems;
    /**
     * The rows the RecyclerView shows; positions passed to holders and notify calls are indexes
     * into this list, not into allItems.
     */
    public final List visibleItems;
    /**
     * Background drawn behind the selected text or icon row; see the constructor for how it is
     * chosen.
     */
    public final Drawable highlight;
    /**
     * Color passed with setEnabled(boolean, int) to seek and spinner titles; it is computed once
     * from the text color, primary color and background alpha.
     */
    public final int tint;
    public final Listener listener;
    /**
     * Set by each preference write made from a row, so the owner can tell through isChanged
     * whether anything was saved.
     */
    public final AtomicBoolean changed = new AtomicBoolean(false);
    /**
     * Keyed by item id and, when present, also by pref key; both keys point to the same
     * IntegerPair. A later item with an equal key replaces the earlier entry.
     */
    public final Map indexMap = new HashMap();
    /**
     * When true, every row is shown with a checkbox so the user can choose which rows the normal
     * view keeps.
     */
    public boolean advancedMode;
    /**
     * Id of the highlighted navigation row; it starts on the "all" filter row built in
     * buildDrawerItems.
     */
    public String selectedKey = "nav_all_selection";

    public ItemAdapter(Context context, Listener listener) {
        this(context, listener, false);
    }

    /**
     * Loads the items before anything else because setMode at the end reads allItems to fill
     * visibleItems and indexMap.
     */
    public ItemAdapter(Context context, Listener listener, boolean advancedMode) {
        allItems = DownloadUtils.loadSettings(context);
        visibleItems = new ArrayList<>();
        this.listener = listener;
        this.advancedMode = advancedMode;
        // A null primary color means no custom color is set, so the highlight falls back to a
        // theme-dependent drawable resource.
        Integer color = AppUtils.getPrefs(context).getPrimaryColor();
        tint = AppUtils.getDisabledTextColor(AppUtils.getPrefs(context).getTextColor(), color, AppUtils.getPrefs(context).getBackgroundAlpha());
        if (color != null) {
            // Blends the primary color with factors 1.2 and 0.2 to get a tint that differs from
            // the plain primary color.
            highlight = new ColorDrawable(AppUtils.blendColor(color, 1.2f, 0.2f));
        } else {
            highlight = ContextCompat.getDrawable(context, AppUtils.isDarkTheme(context) ? 2131099941 : 2131099942);
        }
        // force is true because visibleItems is still empty here, even when advancedMode matches
        // the field set on the line above.
        setMode(advancedMode, true, false);
    }

    /**
     * Rebuilds the visible list only when the mode actually changes or force is set; insertItem,
     * removeItem and setFilterExpanded pass force so the row lists are rebuilt after structural
     * changes. notify controls whether a full notifyDataSetChanged follows.
     */
    public void setMode(boolean advancedMode, boolean force, boolean notify) {

        if (this.advancedMode != advancedMode || force) {

            this.advancedMode = advancedMode;
            // rebuild only appends, so the visible list must be emptied here first.
            visibleItems.clear();
            // In advanced mode every item is visible, so each IntegerPair carries the same value
            // twice, for example (3, 3) for the fourth item.
            if (advancedMode) {
                indexMap.clear();
                int i = -1;
                for (Object object : allItems) {
                    SettingsItem item = (SettingsItem) object;
                    ++i;
                    // Clears each item's advanced flag so header toggles in this mode start from a
                    // known state.
                    item.setAdvanced(false);
                    IntegerPair indexes = new IntegerPair(i, i);
                    indexMap.put(item.getId(), indexes);
                    if (!TextUtils.isEmpty(item.getPrefKey())) indexMap.put(item.getPrefKey(), indexes);
                }
                visibleItems.addAll(allItems);
            } else {
                // rebuild clears indexMap itself and applies the header and selection rules.
                rebuild();
            }
            if (notify) notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    /**
     * Chooses the holder type from the item's type and the mode; any type not listed, including
     * plain text, maps to TEXT or TEXTINVISIBLE. In advanced mode each type returns its checkbox
     * variant, so a mode switch needs notifyDataSetChanged to swap the holders.
     */
    @Override
    public int getItemViewType(int position) {
        SettingsItem item = (SettingsItem) visibleItems.get(position);
        if (item.getType() == SettingsItem.ItemType.HEADER) return advancedMode ? CATEGORY_INVISIBLE : CATEGORY;
        else if (item.getType() == SettingsItem.ItemType.SEEK)return advancedMode ? SEEKINVISIBLE : SEEK;
        else if (item.getType() == SettingsItem.ItemType.SWITCH)return advancedMode ? SWITCHINVISIBLE : SWITCH;
        else if (item.getType() == SettingsItem.ItemType.DROPDOWN)return advancedMode ? SPINNERINVISIBLE : SPINNER;
        else if (item.getType() == SettingsItem.ItemType.TEXTWITHENDICON)return advancedMode ? TEXTICONINVISIBLE : TEXTICON;
        else return advancedMode ? TEXTINVISIBLE : TEXT;
    }

    /**
     * Copies one item's state onto a recycled holder. Each widget update is wrapped in a flag on
     * the item so the change listeners can tell a programmatic set from user input.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingsItem item = (SettingsItem) visibleItems.get(position);
        if (holder instanceof Selectable) {
            // Suppression makes the checkbox listener skip its settings write while the box is
            // only being brought in line with the item.
            item.setSuppressed(true);
            ((Selectable) holder).setSelected(item.isSelected());
            item.setSuppressed(false);
        }
        // Headers always keep their height. Their end icon shows whether the header is hidden in
        // the current mode, and the drawable is picked by both that state and the theme.
        if (holder instanceof TitleHolder) {
            TitleHolder titleHolder = (TitleHolder) holder;
            titleHolder.title.setEndDrawable(AppUtils.isDarkTheme(titleHolder.title.getContext()) 
            ? (item.isHiddenIn(advancedMode) ? 2131231402 : 2131231354) 
            : (item.isHiddenIn(advancedMode) ? 2131231403 : 2131231355));
            titleHolder.title.setText(item.getTitle());
        } else {
            // Rows other than headers are collapsed to height 0 instead of being removed, so
            // positions in visibleItems stay stable. Layout params are reset only when the height
            // really changes to avoid extra layout passes.
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp!=null) {
                if (item.isHiddenIn(advancedMode)) {
                    if (lp.height != 0) {
                        lp.height = 0;
                        holder.itemView.setLayoutParams(lp);
                    }
                } else {
                    if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        holder.itemView.setLayoutParams(lp);
                    }
                }
            }
            if (holder instanceof SeekHolder) {
                SeekHolder seekHolder = (SeekHolder) holder;

                seekHolder.title.setText(item.getTitle());

                // The max must be set before the progress, because a SeekBar clamps the progress
                // to its max. For example, with an old max of 15 and a value of 20, setting the
                // progress first would store 15.
                if (seekHolder.seekBar.getMax() != item.getMax()) {
                    seekHolder.seekBar.setMax(item.getMax());
                    item.setUpdating(true);
                    seekHolder.seekBar.setProgress(item.getValue());
                    item.setUpdating(false);
                } else if (seekHolder.seekBar.getProgress() != item.getValue()) {
                    item.setUpdating(true);
                    seekHolder.seekBar.setProgress(item.getValue());
                    item.setUpdating(false);
                }

                seekHolder.title.setEnabled(item.isEnabled(), tint);
                seekHolder.seekBar.setEnabled(item.isEnabled());

            } else if (holder instanceof SwitchHolder) {
                SwitchHolder switchHolder = (SwitchHolder) holder;
                switchHolder.switchView.setText(item.getTitle());
                // The updating flag is raised only while the switch is being set from the item,
                // not from the user.
                item.setUpdating(true);
                switchHolder.setOn(item.isOn());
                item.setUpdating(false);
                switchHolder.switchView.setEnabled(item.isEnabled());
            }  else if (holder instanceof TextHolder) {

                TextHolder textHolder = (TextHolder) holder;
                textHolder.title.setText(item.getTitle());
                textHolder.title.setStartDrawable(item.getStartIcon());
                // Hidden rows skip the highlight step. A row is highlighted only when selectedKey
                // is non-empty and equals the item's id.
                if (!item.isHiddenIn(advancedMode))
                    textHolder.title.select(!TextUtils.isEmpty(selectedKey) && selectedKey.equals(item.getId()), highlight);
               
            } else if (holder instanceof IconHolder) {

                IconHolder iconHolder = (IconHolder) holder;
                iconHolder.title.setText(item.getTitle());
                iconHolder.title.setStartDrawable(item.getStartIcon());
                iconHolder.icon.setImageResource(item.getIconRes());

                if (!item.isHiddenIn(advancedMode))
                    iconHolder.title.select(!TextUtils.isEmpty(selectedKey) && selectedKey.equals(item.getId()), highlight);

            } else if (holder instanceof SpinnerHolder) {
                SpinnerHolder spinnerHolder = (SpinnerHolder) holder;

                spinnerHolder.title.setText(item.getTitle());

                // A fresh OptionAdapter is built on every bind from the item's options and the
                // current accent color; the index is then restored while the updating flag is
                // still raised.
                item.setUpdating(true);
                spinnerHolder.spinner.setAdapter(new OptionAdapter(spinnerHolder.spinner.getContext(),
                        AppUtils.getPrefs(spinnerHolder.spinner.getContext()).getAccentColor(), item.getOptions()));
                spinnerHolder.setIndex(item.getValue());
                item.setUpdating(false);

                spinnerHolder.spinner.setEnabled(item.isEnabled());
                spinnerHolder.title.setEnabled(item.isEnabled(), tint);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because the RecyclerView attaches the row view itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case CATEGORY:
                return new TitleHolder(inflater.inflate(2131558969, parent, false));
            case CATEGORY_INVISIBLE:
                return new CheckableTitleHolder(inflater.inflate(2131558970, parent, false));
            case TEXTINVISIBLE:
                return new CheckableTextHolder(inflater.inflate(2131558976, parent, false));
            case SEEK:
                return new SeekHolder(inflater.inflate(2131558971, parent, false));
            case SEEKINVISIBLE:
                return new CheckableSeekHolder(inflater.inflate(2131558972, parent, false));
            case SWITCH:
                return new SwitchHolder(inflater.inflate(2131558973, parent, false));
            case SWITCHINVISIBLE:
                return new CheckableSwitchHolder(inflater.inflate(2131558974, parent, false));
            case SPINNER:
                return new SpinnerHolder(inflater.inflate(2131558967, parent, false));
            case SPINNERINVISIBLE:
                return new CheckableSpinnerHolder(inflater.inflate(2131558968, parent, false));
            case TEXTICON:
                return new IconHolder(inflater.inflate(2131558977, parent, false));
            case TEXTICONINVISIBLE:
                return new CheckableIconHolder(inflater.inflate(2131558978, parent, false));
            // TEXT and any unknown view type fall through to the plain text holder.
            default:
                return new TextHolder(inflater.inflate(2131558975, parent, false));
        }
    }

    /**
     * Forwards touches only from seek bars. The listener's boolean decides whether the event is
     * consumed; without a listener, false lets the seek bar handle the touch normally.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (listener != null && view instanceof ESeekBar) {
            return listener.onSeekTouch(this, ((ESeekBar) view), event);
        }
        return false;
    }

    /**
     * Fills visibleItems for normal mode. It only appends, so callers go through setMode, which
     * empties the list first. Every item still gets an indexMap entry, even when it stays hidden.
     */
    public final void rebuild() {

        indexMap.clear();
        SettingsItem lastHeader = null;
        // j counts the visible rows so far, so ++j gives each added row its position in
        // visibleItems.
        int j = -1;

        // An item is shown only when it and its nearest preceding header are both selected, or
        // under any header while filtersExpanded is set; items before the first header are never
        // shown. Example: A (selected), a1 (selected), a2 (not), B (not), b1 (selected) gives
        // visible [A, a1] with visible indexes 0 and 1, while a2, B and b1 keep -1.
        for (int i = 0; i < allItems.size(); i++) {
            SettingsItem item = (SettingsItem) allItems.get(i);
            // The visible index starts at -1 and is overwritten only if the item is added below.
            IntegerPair indexes = new IntegerPair(i, -1);
            indexMap.put(item.getId(), indexes);
            if (!TextUtils.isEmpty(item.getPrefKey()))
                indexMap.put(item.getPrefKey(), indexes);

            if (item.getType() == SettingsItem.ItemType.HEADER) {
                if (item.isSelected() || filtersExpanded) {
                    indexes.setVisibleIndex(++j);
                    visibleItems.add(item);
                }
                // Tracked even when the header itself is not shown, so that its rows stay hidden
                // unless filtersExpanded is set.
                lastHeader = item;
            } else {
                if (lastHeader != null && (lastHeader.isSelected() && item.isSelected() || filtersExpanded)) {
                    indexes.setVisibleIndex(++j);
                    visibleItems.add(item);
                }
            }
        }
    }

    /**
     * Returns the value just stored. No rows are refreshed here, unlike selectItem.
     */
    public String setSelectedKey(String selectedKey) {
        return this.selectedKey = selectedKey;
    }

    public String getSelectedKey() {
        return selectedKey;
    }

    /**
     * Moves the highlight to id and refreshes only the two rows affected. If id is unknown or not
     * visible, only the key is stored, so no row is refreshed, including the row that was
     * highlighted before.
     */
    public void selectItem(String id) {

        IntegerPair indexes = (IntegerPair) indexMap.get(id);

        if (indexes != null && indexes.getVisibleIndex() >= 0) {

            // The old key is read from indexMap before selectedKey is overwritten; otherwise the
            // previously highlighted row would not be redrawn and would keep its highlight.
            if (!TextUtils.isEmpty(selectedKey)) {
                IntegerPair prevIndexes = (IntegerPair) indexMap.get(selectedKey);
                selectedKey = id;
                if (prevIndexes != null && prevIndexes.getVisibleIndex() >= 0)
                    notifyItemChanged(prevIndexes.getVisibleIndex());
            } else {
                selectedKey = id;
            }

            // The newly selected row is refreshed last, after the previous one.
            notifyItemChanged(indexes.getVisibleIndex());
        } else {
            selectedKey = id;
        }
    }

    /**
     * Adds item after the row refId, or after nearRefId when that key is known. For example, with
     * refId at index 4 the item goes to index 5, and with nearRefId at index 7 it goes to 8; if
     * that index is at or past the end, it is appended. An id already in indexMap, or an unknown
     * refId, returns false and changes nothing.
     */
    public boolean insertItem(String refId, String nearRefId, SettingsItem item, boolean visibleNow) {

        if (!indexMap.containsKey(item.getId())) {

            IntegerPair indexes = (IntegerPair) indexMap.get(refId);

            // Besides a known refId, the slot it points to in allItems must also hold an item.
            if (indexes != null && indexes.getIndex() >= 0 && allItems.get(indexes.getIndex()) != null) {

                int index = indexes.getIndex() + 1;

                // nearRefId is optional; an empty or unknown value keeps the position next to
                // refId.
                if (!TextUtils.isEmpty(nearRefId)) {

                    IntegerPair refIndexes = (IntegerPair) indexMap.get(nearRefId);

                    if (refIndexes != null && refIndexes.getIndex() >= 0)
                        index = refIndexes.getIndex() + 1;
                }

                if (index >= allItems.size())
                    allItems.add(item);
                else
                    allItems.add(index, item);

                // When visibleNow is false, indexMap and visibleItems are left as they were until
                // a later forced setMode.
                if (visibleNow)
                    setMode(advancedMode, true, true);

                return true;
            }
        }
        return false;
    }

    /**
     * Removes by the stored full index. When visibleNow is set, the lists are rebuilt without a
     * notify call, so the caller issues the RecyclerView update. Returns false for an unknown id.
     */
    public boolean removeItem(String id, boolean visibleNow) {

        IntegerPair indexes = (IntegerPair) indexMap.get(id);

        if (indexes != null && indexes.getIndex() >= 0) {

            allItems.remove(indexes.getIndex());

            if (visibleNow)
                setMode(advancedMode, true, false);

            return true;
        }
        return false;
    }

    /**
     * Looks the item up in allItems, so a row that is not shown is still updated. Only a visible
     * row gets a redraw, and only when the state really changes.
     */
    public void setSwitchState(String id, boolean isOn) {

        IntegerPair indexes = (IntegerPair) indexMap.get(id);

        if (indexes != null && indexes.getIndex() >= 0) {
            SettingsItem item = (SettingsItem) allItems.get(indexes.getIndex());
            if (item.isOn() != isOn) {
                item.setOn(isOn);
                if (indexes.getVisibleIndex() >= 0)
                    notifyItemChanged(indexes.getVisibleIndex());
            }
        }
    }

    /**
     * isSameText is used for the comparison, so an unchanged title causes no redraw.
     */
    public void setItemTitle(String id, CharSequence title) {

        IntegerPair indexes = (IntegerPair) indexMap.get(id);

        if (indexes != null && indexes.getIndex() >= 0) {
            SettingsItem item = (SettingsItem) allItems.get(indexes.getIndex());
            if (!AppUtils.isSameText(title, item.getTitle())) {
                item.setTitle(title);
                if (indexes.getVisibleIndex() >= 0)
                    notifyItemChanged(indexes.getVisibleIndex());
            }
        }
    }

    /**
     * Disabled rows are still drawn; onBindViewHolder greys the title with tint and disables the
     * widget.
     */
    public void setItemEnabled(String id, boolean enabled) {

        IntegerPair indexes = (IntegerPair) indexMap.get(id);

        if (indexes != null && indexes.getIndex() >= 0) {

            SettingsItem item = (SettingsItem) allItems.get(indexes.getIndex());

            if (item.isEnabled() != enabled) {
                item.setEnabled(enabled);
                if (indexes.getVisibleIndex() >= 0)
                    notifyItemChanged(indexes.getVisibleIndex());
            }
        }
    }

    /**
     * Empty or null ids are rejected before the map lookup.
     */
    public boolean isVisibleKey(String id) {

        if (TextUtils.isEmpty(id))
            return false;

        IntegerPair indexes = (IntegerPair) indexMap.get(id);

        return indexes != null && indexes.getVisibleIndex() >= 0;
    }

    /**
     * Stored in an AtomicBoolean, so the flag can be read from any thread that holds the adapter.
     */
    public void setChanged(boolean changed) {
        this.changed.set(changed);
    }

    public boolean isChanged() {
        return changed.get();
    }

    /**
     * Only swaps the contents of allItems. indexMap and visibleItems keep their old entries until
     * setMode is called with force.
     */
    public void replaceItems(List items) {
        allItems.clear();
        allItems.addAll(items);
    }

    /**
     * Called when a drag ends, so the setting is written once per gesture rather than on each
     * progress step. Items without a pref key are not saved.
     */
    public void commitSeek(SettingsItem item, SeekBar seekBar) {

        if (!AppUtils.isBlank(item.getPrefKey())) {
            AppUtils.getSettings(seekBar.getContext()).putInt(item.getPrefKey(), item.getValue());
            setChanged(true);
        }
    }

    public void onIconClicked(SettingsItem item) {
        if (listener != null)
            listener.onIconClick(this, item);
    }

    public void onTextClicked(SettingsItem item, TextView view) {
        if (listener != null)
            listener.onTextClick(this, item, view);
    }

    /**
     * Text and icon row title clicks reach the listener only while the adapter is enabled; the
     * icon click path does not check this flag.
     */
    public void onItemClicked(SettingsItem item) {
        if (listener != null && enabled)
            listener.onItemClick(this, item);
    }

    /**
     * changed is computed by the holder before the item value is updated, so the listener hears
     * only about a real change of choice. The preference is still written each time an option is
     * picked.
     */
    public void onSpinnerChanged(SettingsItem item, MaterialBetterSpinner spinner, boolean changed) {

        if (!AppUtils.isBlank(item.getPrefKey())) {
            List values = item.getOptionValues();
            // With option values, the value string at the chosen index is stored; without them,
            // the raw index is stored as an int.
            if (values != null && values.size() > 0) {
                // stores the selected option's value, or an empty one if the index is out of range
                String value = item.getValue() >= 0 && item.getValue() < values.size() ? (String) values.get(item.getValue()) : "";
                AppUtils.getSettings(spinner.getContext()).putString(item.getPrefKey(), value);
            } else {
                AppUtils.getSettings(spinner.getContext()).putInt(item.getPrefKey(), item.getValue());
            }
            setChanged(true);
        }

        if (listener != null && changed)
            listener.onSpinnerSelected(this, item, spinner);
    }

    /**
     * The item's on state is set by the holder before this call, so the stored boolean is the new
     * switch position.
     */
    public void onSwitchChanged(SettingsItem item, ESwitch switchView) {

        if (!AppUtils.isBlank(item.getPrefKey())) {
            AppUtils.getSettings(switchView.getContext()).putBoolean(item.getPrefKey(), item.isOn());
            setChanged(true);
        }

        if (listener != null)
            listener.onSwitchChanged(this, item);
    }

    /** The item stored under an id or pref key, or null. */
    public SettingsItem getNavItem(String id) {
        // An empty id skips the lookup and yields null.
        IntegerPair indexes = TextUtils.isEmpty(id) ? null : (IntegerPair) indexMap.get(id);
        return indexes != null && indexes.getIndex() >= 0 ? (SettingsItem) allItems.get(indexes.getIndex()) : null;
    }

    /** The drawer rows show counts in their titles; same rule as setItemTitle. */
    public void setNavLabel(String id, CharSequence label) {
        setItemTitle(id, label);
    }

    /** Sets the text shown under an item's title, e.g. the download folder. */
    public void notifyChange(String id, CharSequence text) {
        // Looks the item up by id or pref key, and redraws only when the text differs and the row
        // is visible.
        IntegerPair indexes = (IntegerPair) indexMap.get(id);
        if (indexes != null && indexes.getIndex() >= 0) {
            SettingsItem item = (SettingsItem) allItems.get(indexes.getIndex());
            if (!AppUtils.isSameText(text, item.getText())) {
                item.setText(text);
                if (indexes.getVisibleIndex() >= 0)
                    notifyItemChanged(indexes.getVisibleIndex());
            }
        }
    }

    /** Whether a filter row (or the header of a filter section) is chosen to be shown. */
    public boolean isFilterSelected(String id) {
        SettingsItem item = getNavItem(id);
        return item != null && item.isSelected();
    }

    /**
     * All three must hold: the item exists, it is chosen to be shown, and it is enabled.
     */
    public boolean isFilterEnabled(String id) {
        SettingsItem item = getNavItem(id);
        return item != null && item.isSelected() && item.isEnabled();
    }

    /** Dependent rows are enabled or disabled with the switch they follow. */
    public void setItemChecked(String id, boolean enabled) {
        setItemEnabled(id, enabled);
    }

    public String getCurrentFilter() {
        return selectedKey;
    }

    public void setSelection(String id) {
        selectItem(id);
    }

    /** The id itself when an item has it, else the current selection. */
    public String resolveKey(String id) {
        // Falls back to the current selection for ids with no row, so callers always get a key
        // that can be highlighted.
        return indexMap.containsKey(id) ? id : selectedKey;
    }

    /**
     * True once loadSettings or replaceItems has supplied at least one row.
     */
    public boolean isLoaded() {
        return !allItems.isEmpty();
    }

    /** While saving, the rows must not write preferences of their own. */
    public boolean saving;

    public void setSaving(boolean saving) {
        this.saving = saving;
    }

    public boolean isSelectionMode() {
        return advancedMode;
    }

    /**
     * force is false, so asking for the current mode again does nothing; a real change rebuilds
     * and notifies.
     */
    public void setSelectionMode(boolean selectionMode) {
        setMode(selectionMode, false, true);
    }

    /** The filter rows are shown expanded (every row) or only as chosen. */
    public boolean filtersExpanded;

    /**
     * Forces a rebuild, because rebuild reads filtersExpanded for every header and row.
     */
    public void setFilterExpanded(boolean expanded, boolean force, boolean notify) {
        if (filtersExpanded != expanded || force) {
            filtersExpanded = expanded;
            setMode(advancedMode, true, notify);
        }
    }

    public void updateItem(String id, CharSequence text) {
        notifyChange(id, text);
    }

    /** While disabled (e.g. the list is being rebuilt) the rows take no clicks. */
    public boolean enabled = true;

    /**
     * Triggers a full redraw.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    /**
     * The rows of the main screen's drawer, in their order: the type and time filters, the
     * download options, the notification options and the app's screens. Each section starts with
     * a header whose expanded state is stored under its pref key; whether a row is shown at all is
     * stored under the row's id. DownloadUtils.loadSettings hands this list to the adapter.
     */
    public static List buildDrawerItems(Context context) {
        // Each section starts with addHeader, and every addRow call after it receives that header
        // until the next addHeader call.
        app.core.AppSettings settings = app.core.AppSettings.get(context);
        List items = new ArrayList();
        SettingsItem header = addHeader(items, settings, "nav_types_header", "idm_pref_show_file_types_filter", "File types");
        addRow(items, settings, header, SettingsItem.create("nav_all_selection", null, 0), context.getString(2131952494));
        // The torrent filter row is built only when the disable_torrent setting is false.
        if (!settings.getBoolean("disable_torrent", false))
            addRow(items, settings, header, SettingsItem.create("nav_torrent_selection", null, 0), context.getString(2131954079));
        addRow(items, settings, header, SettingsItem.create("nav_compressed_selection", null, 0), context.getString(2131952059));
        addRow(items, settings, header, SettingsItem.create("nav_document_selection", null, 0), context.getString(2131952293));
        addRow(items, settings, header, SettingsItem.create("nav_music_selection", null, 0), context.getString(2131953175));
        addRow(items, settings, header, SettingsItem.create("nav_video_selection", null, 0), context.getString(2131954306));
        addRow(items, settings, header, SettingsItem.create("nav_subtitle_selection", null, 0), context.getString(2131953927));
        addRow(items, settings, header, SettingsItem.create("nav_photo_selection", null, 0), context.getString(2131953385));
        addRow(items, settings, header, SettingsItem.create("nav_program_selection", null, 0), context.getString(2131953461));
        addRow(items, settings, header, SettingsItem.create("nav_other_selection", null, 0), context.getString(2131953339));
        header = addHeader(items, settings, "nav_time_header", "idm_pref_show_time_filter", "Time");
        addRow(items, settings, header, SettingsItem.create("nav_today_selection", null, 0), context.getString(com.ironsource.adapters.aps.R.string.today));
        addRow(items, settings, header, SettingsItem.create("nav_week_selection", null, 0), context.getString(2131954009));
        addRow(items, settings, header, SettingsItem.create("nav_month_selection", null, 0), context.getString(2131954008));
        addRow(items, settings, header, SettingsItem.create("nav_year_selection", null, 0), context.getString(2131954010));
        addRow(items, settings, header, SettingsItem.create("nav_all_time_selection", null, 0), context.getString(2131951752));
        header = addHeader(items, settings, "nav_download_header", "idm_pref_show_download_options", "Download");
        // The location row gets its text from DownloadUtils.getLocation at build time;
        // notifyChange can replace it later.
        addRow(items, settings, header, SettingsItem.create("nav_download_location_selection", DownloadUtils.getLocation(context), 0), "Download location");
        // Each seek row has a maximum and a default value, and reads its current value from its
        // pref key: 15 and 2 here, 31 and 7 for parts, 100 and 100 for both speed rows.
        addRow(items, settings, header, SettingsItem.seek("Concurrent downloads", null, null, 15, settings.getInt("idm_pref_download_count", 2)).setId("nav_download_count_selection").setPrefKey("idm_pref_download_count"), null);
        addRow(items, settings, header, SettingsItem.seek("Parts", null, null, 31, settings.getInt("idm_pref_download_part", 7)).setId("nav_number_parts_selection").setPrefKey("idm_pref_download_part"), null);
        // switchRow reads each switch state from its pref key with its own default; Retry, both
        // wake locks, notifications and sound default to on.
        addRow(items, settings, header, switchRow(settings, "nav_speed_limit_selection", "idm_pref_speed_limiter", "Speed limiter", false), null);
        addRow(items, settings, header, switchRow(settings, "nav_speed_limit_cascade_selection", "idm_pref_speed_limiter_cascade", "Limit each download", false), null);
        addRow(items, settings, header, SettingsItem.seek("Download speed", null, null, 100, settings.getInt("idm_pref_speed_limit", 100)).setId("nav_download_speed_limit_selection").setPrefKey("idm_pref_speed_limit"), null);
        addRow(items, settings, header, SettingsItem.seek("Upload speed", null, null, 100, settings.getInt("idm_pref_up_speed_limit", 100)).setId("nav_upload_speed_limit_selection").setPrefKey("idm_pref_up_speed_limit"), null);
        addRow(items, settings, header, switchRow(settings, "nav_smart_download_selection", "idm_pref_smart_download", "Smart download", false), null);
        header = addHeader(items, settings, "nav_options_header", "idm_pref_show_options", "Options");
        addRow(items, settings, header, switchRow(settings, "nav_wifi_only_selection", "idm_pref_wifi_only", "Wi-Fi only", false), null);
        addRow(items, settings, header, switchRow(settings, "nav_advance_download_method_selection", "idm_pref_advance_download_method", "Advanced download method", false), null);
        addRow(items, settings, header, switchRow(settings, "nav_disable_cataloguing_selection", "idm_pref_disable_cataloguing", "No cataloguing", false), null);
        addRow(items, settings, header, switchRow(settings, "nav_use_proxy_selection", "idm_pref_proxy", "Proxy", false), null);
        addRow(items, settings, header, switchRow(settings, "nav_disable_torrent_support_selection", "disable_torrent", "No torrents", false), null);
        addRow(items, settings, header, switchRow(settings, "nav_retry_selection", "idm_pref_retry", "Retry", true), null);
        addRow(items, settings, header, switchRow(settings, "nav_create_empty_file_selection", "idm_pref_create_empty_file", "Create the file first", false), null);
        addRow(items, settings, header, switchRow(settings, "nav_wake_lock_selection", "idm_pref_wake_lock", "Keep the CPU awake", true), null);
        addRow(items, settings, header, switchRow(settings, "nav_wifi_lock_selection", "idm_pref_wifi_lock", "Keep Wi-Fi awake", true), null);
        addRow(items, settings, header, switchRow(settings, "nav_seed_finished_torrent_selection", "seed_finished_torrent", "Seed finished torrents", false), null);
        header = addHeader(items, settings, "nav_notifications_header", "idm_pref_show_notifications", "Notifications");
        addRow(items, settings, header, switchRow(settings, "nav_enable_notifications_selection", "idm_pref_notifications", "Notifications", true), null);
        addRow(items, settings, header, switchRow(settings, "nav_play_sound_selection", "idm_pref_sound", "Sound", true), null);
        addRow(items, settings, header, switchRow(settings, "nav_vibrate_selection", "idm_pref_vibrate", "Vibrate", false), null);
        header = addHeader(items, settings, "nav_app_settings_header", "idm_pref_show_app_settings", "App");
        // Each entry is an id and a literal title; the loop turns every pair into a plain row
        // under the App header.
        String[][] screens = {{"nav_settings_selection", "Settings"}, {"nav_browser_selection", "Browser"}, {"nav_grabber_selection", "Grabber"},
                {"nav_batch_download_selection", "Batch download"}, {"nav_saved_pages_selection", "Saved pages"}, {"nav_password_manager_selection", "Passwords"},
                {"nav_host_management_selection", "Hosts"}, {"nav_storage_info_selection", "Storage"}, {"nav_share_selection", "Share"},
                {"nav_tutorials_selection", "Tutorial"}, {"nav_faq_selection", "FAQ"}, {"nav_translate_selection", "Translate"},
                {"nav_follow_me_selection", "Follow"}, {"nav_exit_selection", "Exit"}};
        for (String[] screen : screens) {
            addRow(items, settings, header, SettingsItem.create(screen[0], null, 0), screen[1]);
        }
        return items;
    }

    /**
     * The header's checked state comes from its pref key, and its selected state comes from its
     * id; both default to true.
     */
    private static SettingsItem addHeader(List items, app.core.AppSettings settings, String id, String prefKey, String title) {
        SettingsItem header = SettingsItem.header(title, null, null).setId(id).setPrefKey(prefKey);
        header.setChecked(settings.getBoolean(prefKey, true));
        header.setSelected(settings.getBoolean(id, true));
        items.add(header);
        return header;
    }

    /**
     * A null title keeps the title the item was created with, which is how the seek and switch
     * rows keep theirs.
     */
    private static void addRow(List items, app.core.AppSettings settings, SettingsItem header, SettingsItem item, String title) {
        if (title != null) {
            item.setTitle(title);
        }
        // A row starts with its header's checked state, so rows in a collapsed section start
        // collapsed too.
        item.setChecked(header.isChecked());
        // Whether a row is chosen to be shown is stored under the row id and defaults to true,
        // matching what the checkbox holders write.
        item.setSelected(settings.getBoolean(item.getId(), true));
        items.add(item);
    }

    private static SettingsItem switchRow(app.core.AppSettings settings, String id, String prefKey, String title, boolean defValue) {
        return SettingsItem.switchItem(title, null, null, settings.getBoolean(prefKey, defValue)).setId(id).setPrefKey(prefKey);
    }

    /**
     * Callbacks that the adapter calls after it has updated the item and any preference, except
     * onSeekTouch, which gets raw touches.
     */
    public interface Listener {
        void onItemClick(ItemAdapter adapter, SettingsItem item);

        void onTextClick(ItemAdapter adapter, SettingsItem item, TextView sender);

        void onIconClick(ItemAdapter adapter, SettingsItem item);

        boolean onSeekTouch(ItemAdapter adapter, SeekBar element, MotionEvent event);

        void onSpinnerSelected(ItemAdapter adapter, SettingsItem item, MaterialBetterSpinner spinner);

        void onSwitchChanged(ItemAdapter adapter, SettingsItem item);
    }

    /**
     * Implemented by every checkbox variant, so onBindViewHolder can sync the box without knowing
     * the concrete holder type.
     */
    public interface Selectable {
        void setSelected(boolean selected);
    }

    /**
     * Plain icon row; clicks on the title and on the icon go to separate adapter callbacks.
     */
    public class IconHolder extends RecyclerView.ViewHolder {

        public ETextView title;
        public EImageView icon;

        public IconHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);

            title.setOnClickListener(view -> {
                // getAdapterPosition returns RecyclerView.NO_POSITION, which is negative, while
                // the holder is not bound to a settled position, so such clicks are dropped.
                int position = getAdapterPosition();
                if (position < 0) return;

                SettingsItem item = (SettingsItem) visibleItems.get(position);
                onItemClicked(item);
            });

            icon.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (position < 0) return;

                SettingsItem item = (SettingsItem) visibleItems.get(position);
                onIconClicked(item);
            });
        }
    }

    /**
     * Advanced-mode icon row. Every checkbox holder shares the same pattern: a user toggle stores
     * the item's selected state under its id, and binding updates are suppressed.
     */
    public class CheckableIconHolder extends IconHolder implements Selectable {
        public CheckBox checkBox;

        public CheckableIconHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(2131363812);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                int position = getAdapterPosition();
                if (position < 0) return;
                SettingsItem item = (SettingsItem) visibleItems.get(position);
                // Skipped while onBindViewHolder is only syncing the box, so binding writes
                // nothing to settings.
                if (!item.isSuppressed()) {
                    item.setSelected(isChecked);
                    AppUtils.getSettings(buttonView.getContext()).putBoolean(item.getId(), isChecked);
                }
            });
        }

        /**
         * setChecked is called only when the state differs, so a bind with no change fires no
         * listener.
         */
        @Override
        public void setSelected(boolean selected) {
            if (selected != checkBox.isChecked())
                checkBox.setChecked(selected);
        }
    }

    /**
     * Plain text row; a title click goes to onItemClicked, which respects the adapter's enabled
     * flag.
     */
    public class TextHolder extends RecyclerView.ViewHolder {

        public ETextView title;

        public TextHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            title.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (position < 0) return;

                SettingsItem item = (SettingsItem) visibleItems.get(position);
                onItemClicked(item);
            });
        }
    }

    /**
     * Checkbox variant of the text row used in advanced mode.
     */
    public class CheckableTextHolder extends TextHolder implements Selectable {
        public CheckBox checkBox;

        public CheckableTextHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(2131363812);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                int position = getAdapterPosition();
                if (position < 0) return;
                SettingsItem item = (SettingsItem) visibleItems.get(position);
                if (!item.isSuppressed()) {
                    item.setSelected(isChecked);
                    AppUtils.getSettings(buttonView.getContext()).putBoolean(item.getId(), isChecked);
                }
            });
        }

        @Override
        public void setSelected(boolean selected) {
            if (selected != checkBox.isChecked())
                checkBox.setChecked(selected);
        }
    }

    /**
     * Switch row; user toggles update the item and are saved through onSwitchChanged.
     */
    public class SwitchHolder extends RecyclerView.ViewHolder {

        public ESwitch switchView;

        public SwitchHolder(View itemView) {
            super(itemView);
            switchView = itemView.findViewById(2131362577);
            switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                int position = getAdapterPosition();
                if (position < 0) return;

                SettingsItem item = (SettingsItem) visibleItems.get(position);
                // Locked items ignore the toggle: neither the item nor the preference changes, but
                // the switch widget itself still shows the new position.
                if (!item.isLocked()) {
                    item.setOn(isChecked);
                    onSwitchChanged(item, (ESwitch) buttonView);
                }
            });
        }

        /**
         * Only real changes reach setChecked, so binding does not re-enter the listener with the
         * same value.
         */
        public void setOn(boolean value) {
            if (value != switchView.isChecked())
                switchView.setChecked(value);
        }
    }

    /**
     * Checkbox variant of the switch row; its checkbox stores the row's selected state, not the
     * switch state.
     */
    public class CheckableSwitchHolder extends SwitchHolder implements Selectable {

        public CheckBox checkBox;

        public CheckableSwitchHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(2131363812);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                int position = getAdapterPosition();
                if (position < 0) return;
                SettingsItem item = (SettingsItem) visibleItems.get(position);
                if (!item.isSuppressed()) {
                    item.setSelected(isChecked);
                    AppUtils.getSettings(buttonView.getContext()).putBoolean(item.getId(), isChecked);
                }
            });
        }

        @Override
        public void setSelected(boolean selected) {
            if (selected != checkBox.isChecked())
                checkBox.setChecked(selected);
        }
    }

    /**
     * Seek row: drag steps update the item and notify through onTextClicked, and the preference is
     * written only when the drag ends.
     */
    public class SeekHolder extends RecyclerView.ViewHolder {

        public ETextView title;
        public ESeekBar seekBar;

        public SeekHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            seekBar =  itemView.findViewById(2131363791);
            // Routes raw touches to ItemAdapter.onTouch and on to Listener.onSeekTouch.
            seekBar.setOnTouchListener(ItemAdapter.this);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Ignores programmatic progress changes, such as those made in
                    // onBindViewHolder.
                    if (fromUser) {
                        int position = getAdapterPosition();
                        if (position < 0) return;

                        SettingsItem item = (SettingsItem) visibleItems.get(position);
                        if (!item.isLocked()) {
                            item.setValue(progress);
                            onTextClicked(item, title);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // Commits the value even for locked items, in which case the stored value is the
                // one the item already held.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int position = getAdapterPosition();
                    if (position < 0) return;

                    SettingsItem item = (SettingsItem) visibleItems.get(position);
                    commitSeek(item, seekBar);
                }
            });
        }
    }

    /**
     * Checkbox variant of the seek row for advanced mode.
     */
    public class CheckableSeekHolder extends SeekHolder implements Selectable {

        public CheckBox checkBox;

        public CheckableSeekHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(2131363812);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                int position = getAdapterPosition();
                if (position < 0) return;

                SettingsItem item = (SettingsItem) visibleItems.get(position);
                if (!item.isSuppressed()) {
                    item.setSelected(isChecked);
                    AppUtils.getSettings(buttonView.getContext()).putBoolean(item.getId(), isChecked);
                }
            });
        }

        @Override
        public void setSelected(boolean selected) {
            if (selected != checkBox.isChecked())
                checkBox.setChecked(selected);
        }
    }

    /**
     * Dropdown row; choosing an option updates the item's index and hands the choice to
     * onSpinnerChanged.
     */
    public class SpinnerHolder extends RecyclerView.ViewHolder {

        public ETextView title;
        public MaterialBetterSpinner spinner;

        public SpinnerHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            spinner = itemView.findViewById(2131362573);
            // A null accent color leaves the spinner's default base color.
            Integer accentColor = AppUtils.getPrefs(itemView.getContext()).getAccentColor();
            if(accentColor!=null)spinner.setBaseColor(accentColor);
            spinner.setOnItemClickListener((parent, view, position, id) -> onItemSelected(parent, view, position, id));
        }

        /**
         * Sets both the index and the shown text, which onBindViewHolder needs after it replaces
         * the adapter.
         */
        public void setIndex(int index) {
            spinner.setSelectedIndexAndText(index);
        }

        public final void onItemSelected(AdapterView parent, View view, int position, long id) {

            // The spinner's own index is updated before the lookups, so it shows the choice even
            // if the row position or lock check rejects it.
            spinner.setSelectedIndex(position);

            int itemPosition = getAdapterPosition();
            if (itemPosition < 0) return;

            SettingsItem item = (SettingsItem) visibleItems.get(itemPosition);
            if (!item.isLocked()) {

                // Computed before setValue, since afterwards the two would always be equal.
                boolean changed = position != item.getValue();

                item.setValue(position);
                onSpinnerChanged(item, spinner, changed);
            }
        }
    }

    /**
     * Checkbox variant of the dropdown row for advanced mode.
     */
    public class CheckableSpinnerHolder extends SpinnerHolder implements Selectable {
        public CheckBox checkBox;

        public CheckableSpinnerHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(2131363812);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                int position = getAdapterPosition();
                if (position < 0) return;
                SettingsItem item = (SettingsItem) visibleItems.get(position);
                if (!item.isSuppressed()) {
                    item.setSelected(isChecked);
                    AppUtils.getSettings(buttonView.getContext()).putBoolean(item.getId(), isChecked);
                }
            });
        }

        @Override
        public void setSelected(boolean selected) {
            if (selected != checkBox.isChecked())
                checkBox.setChecked(selected);
        }
    }

    /**
     * Section header row; a click collapses or expands the rows that follow it, up to the next
     * header.
     */
    public class TitleHolder extends RecyclerView.ViewHolder {

        public ETextView title;

        public TitleHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            title.setOnClickListener(view -> {

                int position = getAdapterPosition();
                if (position < 0) return;

                SettingsItem settingsItem = (SettingsItem) visibleItems.get(position);

                // In advanced mode the advanced flag is toggled and copied into checked; in normal
                // mode checked is toggled directly. Either way, checked is what gets saved.
                if (advancedMode) {
                    settingsItem.setAdvanced(!settingsItem.isAdvanced());
                    settingsItem.setChecked(settingsItem.isAdvanced());
                } else {
                    settingsItem.setChecked(!settingsItem.isChecked());
                }

                // The new state is saved under the header's pref key, the key addHeader reads it
                // from at startup.
                AppUtils.getSettings(view.getContext()).putBoolean(settingsItem.getPrefKey(), settingsItem.isChecked());
                notifyItemChanged(position);

                // apply the header's state to the items up to the next header
                int start = position + 1, affected = -1;
                // Walks forward from the row after the header and stops at the next header. For
                // example, a header at 3 with the next header at 7 changes rows 4, 5 and 6, so
                // affected is 3.
                for (int i = start; i < getItemCount(); i++) {
                    SettingsItem item = (SettingsItem) visibleItems.get(i);

                    if (item.getType() == SettingsItem.ItemType.HEADER) {
                        affected = i - position - 1;
                        break;
                    }

                    item.setChecked(settingsItem.isChecked());

                    if (advancedMode)
                        item.setAdvanced(settingsItem.isChecked());
                }

                // With no later header, the range runs to the end. For example, 10 rows with the
                // header at 3 gives affected = 10 - 3 - 1 = 6.
                if (affected < 0) {
                    affected = getItemCount() - position - 1;
                }

                // A header at the last position has no rows, so no range update is sent.
                if (affected > 0) {
                    notifyItemRangeChanged(start, affected);
                }
            });
        }
    }

    /**
     * Checkbox variant of the header for advanced mode; its checkbox stores whether the whole
     * section is chosen, which rebuild checks before showing any of its rows.
     */
    public class CheckableTitleHolder extends TitleHolder implements Selectable {

        public CheckBox checkBox;

        public CheckableTitleHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(2131363812);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                int position = getAdapterPosition();
                if (position < 0) return;
                SettingsItem item = (SettingsItem) visibleItems.get(position);
                if (!item.isSuppressed()) {
                    item.setSelected(isChecked);
                    AppUtils.getSettings(buttonView.getContext()).putBoolean(item.getId(), isChecked);
                }
            });
        }

        @Override
        public void setSelected(boolean selected) {
            if (selected != checkBox.isChecked())
                checkBox.setChecked(selected);
        }
    }

}
