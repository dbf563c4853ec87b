/*
 * Android input filter that blocks an edit when the text it would produce parses to a number above
 * 100. It rebuilds the resulting text, lets through partial entries that cannot parse yet, and
 * drops the inserted text on any parse failure.
 */
package app.core;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

public class MaxValueInputFilter implements InputFilter {

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            if (!TextUtils.isEmpty(dest)) {
                StringBuilder builder = new StringBuilder(dest);
                // Applies the proposed replacement to a copy of the current text; with dest "9",
                // inserting "5" at position 1 gives "95".
                builder.replace(dstart, dend, source.subSequence(start, end).toString());
                // Clearing the field, or leaving only ".", is let through since parseDouble would fail.
                if (builder.length() == 0 || builder.toString().equals(".")) {
                    return source;
                }
                double input = Double.parseDouble(builder.toString());
                // 100 itself passes; 100.5 is refused by returning an empty string, which drops
                // the inserted text.
                if (input > 100) {
                    return "";
                }
            } else {
                // With an empty field only the new text is checked.
                if (!TextUtils.isEmpty(source)) {
                    if (source.equals(".")) {
                        return source;
                    }
                    double input = Double.parseDouble(source.toString());
                    if (input > 100) {
                        return "";
                    }
                }
            }
        } catch (Throwable t) {
            // Any parse failure, such as "-" or "abc", drops the input.
            return "";
        }
        return source;
    }
}
