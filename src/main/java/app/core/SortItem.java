package app.core;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import idm.internet.download.manager.R;

/**
 * One tab of the download list in the user's order: its id ("1".."10"), its place, whether it is
 * shown, and an optional name (null: the title of the downloads its id selects). Stored as JSON in the tab settings.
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

    /** The tab's title: its stored name, else the title of the downloads its id selects. */
    @Override
    public CharSequence getName(Context context) {
        if (name != null) return name;
        switch (id) {
            case "1": return context.getString(R.string.download_tab_all);
            case "2": return context.getString(R.string.download_tab_unpaused);
            case "3": return context.getString(R.string.download_tab_running);
            case "4": return context.getString(R.string.download_tab_waiting);
            case "5": return context.getString(R.string.download_tab_unfinished);
            case "6": return context.getString(R.string.download_tab_completed);
            case "7": return context.getString(R.string.download_tab_paused);
            case "8": return context.getString(R.string.download_tab_failed);
            case "9": return context.getString(R.string.download_tab_scheduled);
            case "10": return context.getString(R.string.download_tab_scheduler);
            case "11": return context.getString(R.string.download_tab_partial);
            default: return id;
        }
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
