/*
 * Models one selectable menu entry or shortcut, holding its id, key, icon sources, title resource,
 * subtitle and state flags. Fields tagged @Expose carry one-letter serialized names a through g
 * for Gson, the icon bitmap is transient, and key, the resource ids, subtitle, disabled and
 * selected have no @Expose tag. Most setters return this so calls chain, copy rebuilds an entry
 * from the constructor values, and the table-column accessors near the end are aliases over the
 * same fields rather than separate state.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class MenuItem2 implements SelectableOption {
    @Expose
    @SerializedName(value = "a")
    protected int id;
    public String key;
    @Expose
    @SerializedName(value = "b")
    protected String iconSource;
    @Expose
    @SerializedName(value = "c")
    protected int orderId;
    @Expose
    @SerializedName(value = "d")
    protected boolean persistent;
    @Expose
    @SerializedName(value = "e")
    protected boolean checkable;
    /**
     * A web page shortcut opens its page in a new tab.
     */
    @Expose
    @SerializedName(value = "f")
    protected boolean newTab;
    /**
     * The custom icon image is tinted with the strip's icon color like the built-in icons.
     */
    @Expose
    @SerializedName(value = "g")
    protected boolean iconTint;
    public int iconResLight;
    public int iconResDark;
    public int titleRes;
    public String subtitle;
    public transient Bitmap iconBitmap; // drawn from the icon file; the backup writes the file itself
    public boolean disabled;
    public boolean selected;

    /**
     * Sets every field except orderId, newTab and iconTint, which keep their defaults of 0 and
     * false; copy sets the two flags afterwards.
     */
    public MenuItem2(int id, String key, String iconSource, boolean checkable, int iconResLight, int iconResDark, int titleRes, String subtitle, Bitmap iconBitmap, boolean persistent) {
        this.disabled = false;
        this.selected = false;
        this.id = id;
        this.key = key;
        this.iconSource = iconSource;
        this.checkable = checkable;
        this.iconResLight = iconResLight;
        this.iconResDark = iconResDark;
        this.titleRes = titleRes;
        this.subtitle = subtitle;
        this.iconBitmap = iconBitmap;
        this.persistent = persistent;
    }

    /**
     * Leaves all fields at their defaults; the explicit assignments only restate 0 and false.
     */
    public MenuItem2() {
        this.titleRes = 0;
        this.disabled = false;
        this.selected = false;
    }

    @Override
    public CharSequence getName(Context context) {
        // Three cases: without a title resource only the subtitle is shown, passed through
        // nullToEmpty; with a title but an empty subtitle only the title; otherwise both joined by
        // a spaced dash, so title Share with subtitle Home gives Share - Home.
        if (this.titleRes == 0) {
            return StringHelper.nullToEmpty(this.subtitle);
        }
        if (TextUtils.isEmpty(this.subtitle)) {
            return context.getString(this.titleRes);
        }
        return TextUtils.concat(context.getString(this.titleRes), " - ", this.subtitle).toString();
    }

    @Override
    public Bitmap getIconBitmap() {
        return this.iconBitmap;
    }

    @Override
    public MenuItem2 setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
        return this;
    }

    @Override
    public String getIconKey() {
        // The key is the id, an underscore and the hash code of the icon source; only for id 73 is
        // a non-null source lowercased with Locale.ROOT first, so sources ABC and abc share one
        // key there but not under any other id.
        return this.id + "_" + ((this.iconSource == null || this.id != 73) ? StringHelper.nullToEmpty(this.iconSource) : this.iconSource.toLowerCase(Locale.ROOT)).hashCode();
    }

    @Override
    public int getIconResDark() {
        return this.iconResDark;
    }

    @Override
    public int getIconResLight() {
        return this.iconResLight;
    }

    @Override
    public boolean isDisabled() {
        return this.disabled;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public MenuItem2 subtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public MenuItem2 titleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public MenuItem2 iconResDark(int iconResDark) {
        this.iconResDark = iconResDark;
        return this;
    }

    public MenuItem2 checkable(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    public MenuItem2 disabled(boolean disabled) {
        this.disabled = disabled;
        return this;
    }

    public MenuItem2 key(String key) {
        this.key = key;
        return this;
    }

    public MenuItem2 iconResLight(int iconResLight) {
        this.iconResLight = iconResLight;
        return this;
    }

    public String getKey() {
        return this.key;
    }

    public int getOrderId() {
        return this.orderId;
    }

    public boolean isCheckable() {
        return this.checkable;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public MenuItem2 iconSource(String iconSource) {
        this.iconSource = iconSource;
        return this;
    }

    public boolean isPersistent() {
        return this.persistent;
    }

    public MenuItem2 id(int id) {
        this.id = id;
        return this;
    }

    public int getId() {
        return this.id;
    }

    /**
     * The copy shares the same Bitmap reference and gets orderId, disabled and selected back at 0
     * and false, because the constructor does not take them.
     */
    public MenuItem2 copy() {
        return new MenuItem2(this.id, this.key, this.iconSource, this.checkable, this.iconResLight, this.iconResDark, this.titleRes, this.subtitle, this.iconBitmap, this.persistent)
                .setNewTab(this.newTab).setUsesIconTint(this.iconTint);
    }

    public String getIconSource() {
        return this.iconSource;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public boolean isNewTab() {
        return this.newTab;
    }

    public MenuItem2 setNewTab(boolean newTab) {
        this.newTab = newTab;
        return this;
    }

    public boolean usesIconTint() {
        return this.iconTint;
    }

    public MenuItem2 setUsesIconTint(boolean iconTint) {
        this.iconTint = iconTint;
        return this;
    }

    // The columns of the shortcut strip table: action_id is the id, label the subtitle, data the
    // key (a bookmarklet's uuid or a page address, also the icon source), data2 opens in a new
    // tab, apply_icon_color tints the icon.
    public int getActionId() {
        return this.id;
    }

    public MenuItem2 setActionId(int actionId) {
        this.id = actionId;
        return this;
    }

    public String getLabel() {
        return this.subtitle;
    }

    public MenuItem2 setLabel(String label) {
        this.subtitle = label;
        return this;
    }

    public String getData() {
        // Prefers the key and falls back to the icon source only when the key is null, so setData
        // followed by key(null) still returns the data.
        return this.key != null ? this.key : this.iconSource;
    }

    public MenuItem2 setData(String data) {
        this.key = data;
        // Both fields receive the value, so getKey and getIconSource agree right after this call.
        this.iconSource = data;
        return this;
    }

    public boolean isData2() {
        // data2 and the new-tab flag are one field, so isData2 and isNewTab always agree.
        return this.newTab;
    }

    public MenuItem2 setData2(boolean data2) {
        this.newTab = data2;
        return this;
    }

    public boolean isApplyIconColor() {
        return this.iconTint;
    }

    public MenuItem2 setApplyIconColor(boolean applyIconColor) {
        this.iconTint = applyIconColor;
        return this;
    }
}
