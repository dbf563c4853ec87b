package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.regex.Pattern;

/**
 * An entry of a searchable pick list: its name and second line, its icon (a bitmap or a
 * drawable), whether it is picked, and whether it matches a search.
 */
public interface ListSelection {

    /**
     * Told which entry was picked: its position in the list shown, its position in the whole
     * list, and the entry.
     */
    interface ListSelectionListener<T> {
        void onItemSelected(int position, int originalPosition, T item);
    }

    CharSequence getName();

    CharSequence getSubName();

    Bitmap getIconBitmap();

    Drawable getIconDrawable();

    boolean isSelected();

    void setSelected(boolean selected);

    boolean isMatch(Pattern pattern);
}
