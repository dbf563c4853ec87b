/*
 * DrawerLayout that carries one extra boolean, willBeClosed, which starts false and changes only
 * through its setter; the layout itself never reads it.
 */
package acr.browser.lightning.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

public class IDMDrawerLayout extends DrawerLayout {
    private boolean willBeClosed = false;

    public IDMDrawerLayout(@NonNull Context context) {
        super(context);
    }

    public IDMDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IDMDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isWillBeClosed() {
        return willBeClosed;
    }

    public void setWillBeClosed(boolean willBeClosed) {
        this.willBeClosed = willBeClosed;
    }
}
