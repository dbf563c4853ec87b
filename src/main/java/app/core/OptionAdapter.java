package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The option list of a drop-down (MaterialBetterSpinner): one line a choice, drawn in the text
 * color the settings give for drop-downs, or the theme's color when none is set.
 */
public class OptionAdapter extends ArrayAdapter {

    public final Integer textColor;

    public OptionAdapter(Context context, Integer textColor, List options) {
        super(context, android.R.layout.simple_dropdown_item_1line, options);
        this.textColor = textColor;
    }

    public OptionAdapter(Context context, Integer textColor, Object[] options) {
        super(context, android.R.layout.simple_dropdown_item_1line, options);
        this.textColor = textColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return tint(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return tint(super.getDropDownView(position, convertView, parent));
    }

    private View tint(View view) {
        if (textColor != null && view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
        }
        return view;
    }
}
