/*
 * Selectable option with an id, a display name, a selected flag and an order position. Gson maps
 * the annotated id, selected and order fields to short keys. name has no Expose annotation, so it
 * is left out whenever Gson is set to require Expose and must be set again after loading.
 */
package app.core;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OptionItem implements SelectableOption {

    @Expose
    @SerializedName("a")
    private String id;
    public CharSequence name;
    @Expose
    @SerializedName("b")
    private boolean selected;
    @Expose
    @SerializedName("c")
    private int orderId;

    public int getOrderId() {
        return orderId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    @Override
    public CharSequence getName(Context context) {
        // Ignores the context and returns the stored name, which may be null.
        return name;
    }

    @Override
    public boolean isDisabled() {
        // An option of this type is never disabled.
        return false;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setName(CharSequence name) {
        this.name = name;
    }
}
