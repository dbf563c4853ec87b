/*
 * A mutable row model for settings and drawer lists. Static factories build one row per ItemType,
 * filling only the fields that type uses, and the rest is read and written through getters and
 * setters. Several accessors are aliases over one field; getValue, getIntValue and
 * getSelectedValue all read selectedValue, so a change made through one is seen through all.
 * Switch state lives in checked, checkedOn and checkedOff, and isCheckedFor picks between the last
 * two.
 */
package idm.internet.download.manager;

import android.content.Context;

import core.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsItem {
    public ItemType type;
    public String title;
    public String summary;
    /**
     * isHiddenIn tests checked outside the advanced mode; isCheckedFor reads checkedOn for true
     * and checkedOff for false.
     */
    public boolean checked;
    public boolean checkedOn;
    public boolean checkedOff;
    /**
     * entries are the labels shown and values are the stored strings, matched by position.
     */
    public List entries;
    public List values;
    public int iconRes;
    public int endIconRes;
    public CharSequence text;
    /**
     * Holds a dropdown's chosen index (-1 when none), a seek's current position, or the int behind
     * getValue, depending on the type.
     */
    public int selectedValue;
    /**
     * enabled and visible start true, so only rows turned off need a setter.
     */
    public boolean enabled = true;
    public boolean visible = true;
    public boolean collapsible = false;
    public boolean highlighted = false;
    /**
     * Holds a seek row's maximum, not its position.
     */
    public int seekValue;
    /**
     * Counts only in the non-advanced branch of isHiddenIn.
     */
    public boolean hidden;

    /**
     * Builds a TEXT-like row plus a second icon, which getEndIconRes reads.
     */
    public static SettingsItem textWithEndIcon(String title, CharSequence text, int iconRes, int endIconRes) {
        SettingsItem settingsItem = new SettingsItem();
        settingsItem.type = ItemType.TEXTWITHENDICON;
        settingsItem.title = title;
        settingsItem.text = text;
        settingsItem.iconRes = iconRes;
        settingsItem.endIconRes = endIconRes;
        return settingsItem;
    }

    public static SettingsItem seek(String title, String summary,
                                    CharSequence text, int seekMax, int selectedValue) {
        SettingsItem settingsItem = new SettingsItem();
        settingsItem.type = ItemType.SEEK;
        settingsItem.title = title;
        settingsItem.summary = summary;
        settingsItem.text = text;
        settingsItem.seekValue = seekMax;
        settingsItem.selectedValue = selectedValue;
        return settingsItem;
    }

    public static SettingsItem text(String title, CharSequence text, int iconRes) {
        SettingsItem settingsItem = new SettingsItem();
        settingsItem.type = ItemType.TEXT;
        settingsItem.title = title;
        settingsItem.text = text;
        settingsItem.iconRes = iconRes;
        return settingsItem;
    }

    /**
     * Sets both checked and checkedOn to isChecked and leaves checkedOff false.
     */
    public static SettingsItem switchItem(String title, String summary,
                                          CharSequence text, boolean isChecked) {
        SettingsItem settingsItem = new SettingsItem();
        settingsItem.type = ItemType.SWITCH;
        settingsItem.title = title;
        settingsItem.summary = summary;
        settingsItem.text = text;
        settingsItem.checked = isChecked;
        settingsItem.checkedOn = isChecked;
        return settingsItem;
    }

    /**
     * selectedValue becomes an index. It is -1 when selectedValue is null. When values exists it
     * is the position in values, or -1 if absent; "b" in [a, b, c] gives 1. Otherwise the string
     * is parsed by AppUtils.parseInt with -1 as the fallback.
     */
    public static SettingsItem dropdown(String title, String summary,
                                        CharSequence text, List entries,
                                        List values, String selectedValue) {
        SettingsItem dropdown = new SettingsItem();
        dropdown.type = ItemType.DROPDOWN;
        dropdown.title = title;
        dropdown.summary = summary;
        dropdown.text = text;
        dropdown.entries = entries;
        dropdown.values = values;
        dropdown.selectedValue = selectedValue == null ? -1 : (values != null ?
                values.indexOf(selectedValue) : AppUtils.parseInt(selectedValue, -1));
        return dropdown;
    }

    /**
     * Both string arrays are copied into new ArrayLists, so the lists are resizable.
     * String.valueOf turns a null selectedValue into the text "null", so dropdown looks that text
     * up in values instead of taking its null branch.
     */
    public static SettingsItem dropdownFromResources(Context context, String title, String summary,
                                                     CharSequence text, int itemRes, int valIds, String selectedValue) {
        return dropdown(title, summary, text, new ArrayList(Arrays.asList(
                context.getResources().getStringArray(itemRes))),
                new ArrayList(Arrays.asList(
                        context.getResources().getStringArray(valIds))), String.valueOf(selectedValue));
    }

    public static SettingsItem header(String title, String summary, CharSequence text) {
        SettingsItem header = new SettingsItem();
        header.type = ItemType.HEADER;
        header.title = title;
        header.summary = summary;
        header.text = text;
        return header;
    }

    /**
     * Returns the row for chaining, as setSelectedValue, setChecked, setEnabled, setId and
     * setPrefKey do; the void setters do not chain.
     */
    public SettingsItem setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public CharSequence getText() {
        return text;
    }

    public ItemType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getSelectedValue() {
        return selectedValue;
    }

    public int getSeekValue() {
        return seekValue;
    }

    public String getSummary() {
        return summary;
    }

    public List getEntries() {
        return entries;
    }

    public List getValues() {
        return values;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getEndIconRes() {
        return endIconRes;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public SettingsItem setSelectedValue(int selectedValue) {
        this.selectedValue = selectedValue;
        return this;
    }

    public void setHidden(boolean isHidden) {
        this.hidden = isHidden;
    }

    public void setCheckedOff(boolean checkedOff) {
        this.checkedOff = checkedOff;
    }

    public void setCheckedOn(boolean checkedOn) {
        this.checkedOn = checkedOn;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public void setText(CharSequence charSequence) {
        this.text = charSequence;
    }

    public boolean isCheckedOn() {
        return checkedOn;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isCheckedFor(boolean visible) {
        return visible ? checkedOn : checkedOff;
    }

    public SettingsItem setChecked(boolean isChecked) {
        this.checked = isChecked;
        return this;
    }

    public SettingsItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isCollapsible() {
        return collapsible;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isCheckedOff() {
        return checkedOff;
    }

    /** The drawer's row id (e.g. "nav_all_selection") and the preference the row writes. */
    public String id;
    public String prefKey;
    /** Chosen to be shown in the normal mode; stored under the id. */
    public boolean selected = true;
    /** Expanded in the advanced mode. */
    public boolean advanced;
    /** A locked row keeps its stored value when its control moves: set while the adapter binds the row (setUpdating). */
    public boolean locked;
    /** Set while the adapter binds the row, so the control's listeners ignore the change. */
    public boolean suppressed;

    /** A text row of the drawer with its id, text and icon. */
    public static SettingsItem create(String id, CharSequence text, int iconRes) {
        // The id also becomes the title, because text() takes it as its title argument.
        SettingsItem item = text(id, text, iconRes);
        item.id = id;
        return item;
    }

    public String getId() {
        return id;
    }

    public SettingsItem setId(String id) {
        this.id = id;
        return this;
    }

    public String getPrefKey() {
        return prefKey;
    }

    /**
     * Reads the same field as getPrefKey.
     */
    public String getKey() {
        return prefKey;
    }

    public SettingsItem setPrefKey(String prefKey) {
        this.prefKey = prefKey;
        return this;
    }

    /**
     * Stores the String form of the value and keeps null as null; setSummary does the same.
     */
    public void setTitle(CharSequence title) {
        this.title = title != null ? title.toString() : null;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary != null ? summary.toString() : null;
    }

    public int getValue() {
        return selectedValue;
    }

    public int getIntValue() {
        return selectedValue;
    }

    /**
     * Writes the same field as setSelectedValue, but returns nothing.
     */
    public void setValue(int value) {
        this.selectedValue = value;
    }

    /** A seek row keeps its maximum in seekValue. */
    public int getMax() {
        return seekValue;
    }

    /**
     * getOptions and getOptionValues return the same lists as getEntries and getValues.
     */
    public List getOptions() {
        return entries;
    }

    public List getOptionValues() {
        return values;
    }

    public int getStartIcon() {
        return iconRes;
    }

    /**
     * isOn and setOn use checkedOn, the same field as isCheckedOn and setCheckedOn.
     */
    public boolean isOn() {
        return checkedOn;
    }

    public void setOn(boolean on) {
        this.checkedOn = on;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isAdvanced() {
        return advanced;
    }

    public void setAdvanced(boolean advanced) {
        this.advanced = advanced;
    }

    /** Collapsed rows are hidden: in the advanced mode by the advanced flag, else by checked. */
    public boolean isHiddenIn(boolean advancedMode) {
        // Outside the advanced mode the hidden flag also hides a row: checked true with hidden
        // true gives true. In the advanced mode, hidden and checked are ignored.
        return advancedMode ? !advanced : !checked || hidden;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    /**
     * There is no separate updating field; this writes locked, which isLocked reads.
     */
    public void setUpdating(boolean updating) {
        this.locked = updating;
    }

    /**
     * Each factory sets exactly one of these; create reuses text() and so yields TEXT.
     */
    public enum ItemType {
        HEADER, TEXT, TEXTWITHENDICON, SEEK, SWITCH, DROPDOWN
    }
}
