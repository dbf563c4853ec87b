/*
 * Mutable model for one menu entry: its key, position, ids, icon, titles and its visible, enabled,
 * selected, checkable and checked flags. Only selected, index and key carry Gson @Expose with
 * short serialized names, so with a Gson instance that excludes fields lacking @Expose, those
 * three alone are written and read. Setters return the item itself so calls can be chained, and
 * getCopy copies a collection field by field.
 */
package acr.browser.lightning.view;

import android.graphics.Bitmap;

import static app.core.AppUtils.firstNonEmpty;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IDMMenuItem {
    private boolean visible;
    private boolean enabled;
    /**
     * Serialized under the short name given, which stored JSON relies on; changing the annotation
     * value stops existing data from being read into this field.
     */
    @Expose
    @SerializedName("s")
    private boolean selected;
    private boolean checked;
    private boolean checkable;

    @Expose
    @SerializedName("i")
    private int index;

    @Expose
    @SerializedName("k")
    private String key;

    private int defIndex;
    private int icon;
    private int id;

    private Bitmap iconBitmap;

    private CharSequence title;
    private CharSequence titleForSelectionWindow;

    /**
     * Leaves index at -1 and every flag false; the other fields take Java defaults of 0 or null.
     */
    public IDMMenuItem() {
        index = -1;
    }

    /**
     * Short form: defIndex equals index, no icon or bitmap, selected, visible and enabled, neither
     * checkable nor checked.
     */
    public IDMMenuItem(String key, int index, int id, CharSequence title) {
        this(key, index, index, id, 0, null, title, null, true, false, true, true, false);
    }

    public IDMMenuItem(String key, int index, int defIndex, int id, int icon, Bitmap iconBitmap, CharSequence title,
                       CharSequence titleForSelectionWindow, boolean selected, boolean checkable, boolean visible,
                       boolean enabled, boolean checked) {
        this.visible = visible;
        this.enabled = enabled;
        this.selected = selected;
        this.checked = checked;
        this.checkable = checkable;
        this.key = key;
        this.index = index;
        this.defIndex = defIndex;
        this.icon = icon;
        this.id = id;
        this.iconBitmap = iconBitmap;
        this.title = title;
        this.titleForSelectionWindow = titleForSelectionWindow;
    }

    /**
     * Each entry gets a new item object, but the bitmap and title references are shared. Changing
     * a copy's flags leaves the source alone, while changes made to the shared Bitmap object show
     * in both.
     */
    public static List<IDMMenuItem> getCopy(Collection<IDMMenuItem> source) {
        List<IDMMenuItem> list = new ArrayList<>(source.size());
        for (IDMMenuItem item : source) {
            list.add(new IDMMenuItem(
                    item.key, item.index, item.defIndex, item.id, item.icon, item.iconBitmap, item.title,
                    item.titleForSelectionWindow, item.selected, item.checkable, item.visible,
                    item.enabled, item.checked));
        }
        return list;
    }

    public int getDefIndex() {
        return defIndex;
    }

    public int getIcon() {
        return icon;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getKey() {
        return key;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getTitleForSelectionWindow() {
        return firstNonEmpty(titleForSelectionWindow, title);
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * This and the other setters return this, so calls can be chained.
     */
    public IDMMenuItem setCheckable(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    public IDMMenuItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public IDMMenuItem setDefIndex(int defIndex) {
        this.defIndex = defIndex;
        return this;
    }

    public IDMMenuItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public IDMMenuItem setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public IDMMenuItem setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
        return this;
    }

    public IDMMenuItem setId(int id) {
        this.id = id;
        return this;
    }

    public IDMMenuItem setIndex(int index) {
        this.index = index;
        return this;
    }

    public IDMMenuItem setKey(String key) {
        this.key = key;
        return this;
    }

    public IDMMenuItem setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public IDMMenuItem setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public IDMMenuItem setTitleForSelectionWindow(CharSequence titleForSelectionWindow) {
        this.titleForSelectionWindow = titleForSelectionWindow;
        return this;
    }

    public IDMMenuItem setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
