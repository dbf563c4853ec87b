/*
 * Shows or hides a layout as a checkbox toggles, and records in a shared flag that it was turned
 * on.
 */
package idm.internet.download.manager;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.concurrent.atomic.AtomicBoolean;

public class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    public final LinearLayout layout;
    public final AtomicBoolean passwordChanged;

    public VisibilityToggleListener(MainActivity activity, LinearLayout layout,
                                    AtomicBoolean passwordChanged) {
        this.activity = activity;
        this.layout = layout;
        this.passwordChanged = passwordChanged;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            layout.setVisibility(View.VISIBLE);
            passwordChanged.set(true);
        } else {
            // GONE hides the layout without keeping its space. The flag is left true once any
            // check has set it.
            layout.setVisibility(View.GONE);
        }
    }
}
