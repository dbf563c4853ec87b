package app.core;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One tab of the download list in the user's order: its id ("1".."10"), its place, whether it is
 * shown, and an optional name (null: the id stands for it). Stored as JSON in the tab settings.
 */
public class SortItem implements SelectableOption {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("position")
    private int position;
    @Expose
    @SerializedName("selected")
    private boolean selected;
    @Expose
    @SerializedName("name")
    private String name;

    public SortItem(String id, int position, boolean selected, String name) {
        this.id = id;
        this.position = position;
        this.selected = selected;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The entry the reorder dialog shows for this tab. */
    public SortItem getItem() {
        return this;
    }

    @Override
    public CharSequence getName(Context context) {
        return name != null ? name : id;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void setOrderId(int orderId) {
        this.position = orderId;
    }
}
