// Stand-in for com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner (betterspinner library-material,
// built on android.support, which no registry serves; the app uses a fork that keeps the selected index): a
// drop-down list on an AutoCompleteTextView that cannot be typed into and opens its list on a tap.
package com.weiwangcn.betterspinner.library.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class MaterialBetterSpinner extends AppCompatAutoCompleteTextView {
    /** Asked before the list opens; returning true keeps it closed. */
    public interface Callback {
        boolean shouldBlockDropDown(View view);
    }

    private int selectedIndex = -1;
    private Callback callback;
    private AdapterView.OnItemClickListener itemClickListener;

    public MaterialBetterSpinner(Context context) {
        super(context);
        init();
    }

    public MaterialBetterSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialBetterSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setKeyListener(null);
        setCursorVisible(false);
        setThreshold(Integer.MAX_VALUE);
        super.setOnItemClickListener((parent, view, position, id) -> {
            selectedIndex = position;
            if (itemClickListener != null) {
                itemClickListener.onItemClick(parent, view, position, id);
            }
        });
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    /** A drop-down lists every entry whatever text it shows: position i is entry i, as a spinner's. */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled() && isClickable()) {
            if (callback != null && callback.shouldBlockDropDown(this)) {
                return true;
            }
            if (isPopupShowing()) {
                dismissDropDown();
            } else {
                requestFocus();
                showDropDown();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /** Selects the item at index and shows its text. */
    public void setSelectedIndexAndText(int index) {
        this.selectedIndex = index;
        ListAdapter adapter = getAdapter();
        if (adapter != null && index >= 0 && index < adapter.getCount()) {
            Object item = adapter.getItem(index);
            setText(item == null ? "" : item.toString(), false);
        }
    }

    /** Shows text and selects the item with that text (no item: index -1). */
    public void setSelectedText(String text) {
        setText(text, false);
        selectedIndex = -1;
        ListAdapter adapter = getAdapter();
        if (adapter != null && text != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item != null && text.equals(item.toString())) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    /** The colour of the underline and (lighter) of the hint. */
    public void setBaseColor(int color) {
        setBackgroundTintList(ColorStateList.valueOf(color));
        setHintTextColor((color & 0x00ffffff) | 0x61000000);
    }

    public void setMetTextColor(ColorStateList colors) {
        setTextColor(colors);
    }
}
