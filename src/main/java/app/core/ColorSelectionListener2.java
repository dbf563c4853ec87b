package app.core;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

/**
 * Listens to the color picker dialog: a color chosen, the dialog closed, and its cancel button
 * (which the screens use to clear the color).
 */
public interface ColorSelectionListener2 extends ColorPickerDialogListener {
    void onDialogCancelClicked(int dialogId);
}
