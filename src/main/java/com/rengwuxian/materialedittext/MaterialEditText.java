package com.rengwuxian.materialedittext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.ViewCompat;

/**
 * The app's text field: an edit text that the code can fill without the user typing, that tells
 * the highest number of characters it takes, and whose underline colour can be set.
 */
public class MaterialEditText extends AppCompatEditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fills the field from code, e.g. with a name found for a link, and puts the cursor after the
     * text, where the user goes on typing.
     */
    public void setTextProgrammatically(CharSequence text) {
        settingText = true;
        try {
        setText(text);
        setSelection(length());
        } finally {
            settingText = false;
        }
    }

    /** True while setTextProgrammatically sets the text, so text watchers can tell it from typing. */
    public boolean settingText;

    public boolean isSettingText() {
        return settingText;
    }

    /**
     * The length limit set on the field (android:maxLength); Integer.MAX_VALUE when it has none.
     */
    public int getMaxCharacters() {
        InputFilter[] filters = getFilters();
        if (filters != null) {
            for (InputFilter filter : filters) {
                if (filter instanceof InputFilter.LengthFilter) {
                    return ((InputFilter.LengthFilter) filter).getMax();
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Colours the underline of the field.
     */
    public void setBaseColor(@ColorInt int color) {
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color));
    }

    private Integer underlineColor;

    public void setUnderlineColor(@ColorInt int color) {
        underlineColor = color;
        setBaseColor(color);
    }

    /**
     * The colour last set on the underline; before that, the theme's colour for idle controls.
     */
    @ColorInt
    public int getUnderlineColor() {
        if (underlineColor != null) {
            return underlineColor;
        }
        android.content.res.TypedArray a = getContext().obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorControlNormal});
        try {
            return a.getColor(0, getCurrentHintTextColor());
        } finally {
            a.recycle();
        }
    }
}
