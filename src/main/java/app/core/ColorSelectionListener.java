package app.core;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.TextView;

/**
 * A preference row that follows a theme change of its screen: applyTheme(theme) recolours the
 * bound row at once, or keeps the theme until the row is bound.
 */
public interface ColorSelectionListener {

    void applyTheme(Resources.Theme theme);

    /**
     * Gives the row's title and summary the primary and secondary text colours of the theme.
     */
    default void applyThemeToView(Resources.Theme theme, View view) {
        if (theme == null || view == null) {
            return;
        }
        TypedArray a = theme.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary,
                android.R.attr.textColorSecondary});
        try {
            View title = view.findViewById(android.R.id.title);
            if (title instanceof TextView && a.hasValue(0)) {
                ((TextView) title).setTextColor(a.getColorStateList(0));
            }
            View summary = view.findViewById(android.R.id.summary);
            if (summary instanceof TextView && a.hasValue(1)) {
                ((TextView) summary).setTextColor(a.getColorStateList(1));
            }
        } finally {
            a.recycle();
        }
    }

    default void applyTheme(Resources.Theme theme, View view) {
        applyThemeToView(theme, view);
    }
}
