// Stand-in for toan.android.floatingactionmenu.FloatingActionsMenu (com.github.toanvc:floatingactionmenu), which no
// registry serves: a vertical group whose main button (added last) shows and hides the other children.
package toan.android.floatingactionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class FloatingActionsMenu extends LinearLayout {
    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    private final FloatingActionButton mainButton;
    private boolean expanded;
    private OnFloatingActionsMenuUpdateListener listener;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike the library, this reads no custom attributes such as the expand direction or button
     * colours, so the menu always opens upward with a default main button.
     */
    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        mainButton = new FloatingActionButton(context);
        mainButton.setImageResource(android.R.drawable.ic_input_add);
        mainButton.setOnClickListener(v -> toggle());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(mainButton);
        updateChildren();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    /**
     * The children appear at once here, where the library animates them, and collapse hides them
     * the same way.
     */
    public void expand() {
        if (!expanded) {
            expanded = true;
            updateChildren();
            if (listener != null) {
                listener.onMenuExpanded();
            }
        }
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            updateChildren();
            if (listener != null) {
                listener.onMenuCollapsed();
            }
        }
    }

    /** The stand-in has no animation, so this is {@link #collapse()}. */
    public void collapseImmediately() {
        collapse();
    }

    /** Puts the buttons on the left edge instead of the right. */
    public void setAlignedLeft(boolean left) {
        setGravity((left ? Gravity.START : Gravity.END) | Gravity.BOTTOM);
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        this.listener = listener;
    }

    private void updateChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mainButton) {
                child.setVisibility(expanded ? VISIBLE : GONE);
            }
        }
        mainButton.setRotation(expanded ? 45f : 0f);
    }
}
