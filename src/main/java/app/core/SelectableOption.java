package app.core;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * An entry of a list the user picks from and may reorder (menu items, bookmarklets, options):
 * its label, whether it can be picked, whether it is picked, and its place in the order. Entries
 * with an icon (a custom image, stored under its icon key, or light and dark theme resources)
 * override the icon members; the others show none.
 */
public interface SelectableOption {
    CharSequence getName(Context context);

    boolean isDisabled();

    boolean isSelected();

    void setSelected(boolean selected);

    void setOrderId(int orderId);

    default Bitmap getIconBitmap() {
        return null;
    }

    default SelectableOption setIconBitmap(Bitmap iconBitmap) {
        return this;
    }

    default String getIconKey() {
        return null;
    }

    default int getIconResLight() {
        return 0;
    }

    default int getIconResDark() {
        return 0;
    }
}
