/*
 * Gson-mapped record of an id, a URL and a selected flag, each field serialized under its own name
 * and marked with Expose.
 */
package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SelectionItem {
    @SerializedName("url")
    @Expose()
    private String url;
    @SerializedName("id")
    @Expose()
    private int id;
    @SerializedName("selection")
    @Expose()
    private boolean selection;

    public SelectionItem() {
    }

    public void setSelection(boolean selection) {
        this.selection = selection;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return this.url;
    }

    public int getId() {
        return this.id;
    }

    public boolean isSelection() {
        return this.selection;
    }

    public SelectionItem(int id, String url, boolean selection) {
        this.id = id;
        this.url = url;
        this.selection = selection;
    }

    /**
     * Integer form of the flag: any positive value means selected, so 1 gives true, while 0 and -1
     * give false.
     */
    public SelectionItem(int id, String url, int selection) {
        this.id = id;
        this.url = url;
        this.selection = selection > 0;
    }
}
