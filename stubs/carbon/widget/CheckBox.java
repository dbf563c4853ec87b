// Stand-in for carbon.widget.CheckBox of the Carbon widget library (tk.zielony:carbon), which no registry serves.
// Only the members the app calls; the view is the framework's check box.
package carbon.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

public class CheckBox extends android.widget.CheckBox {
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /** Sets the checked state without calling the checked-change listener. */
    public void setCheckedProgrammatically(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(checkedChangeListener);
    }

    /** Checked and shown: a box the screen keeps hidden counts as unchecked. */
    public boolean isCheckedAndVisible() {
        return getVisibility() == View.VISIBLE && isChecked();
    }

    /** Tints the box with the given colour. */
    public CheckBox setButtonTintColor(int color) {
        setButtonTintList(ColorStateList.valueOf(color));
        return this;
    }

    public void setEnabled(Context context, boolean enabled) {
        setEnabled(enabled);
    }
}
