/*
 * Adds one mutable flag to SearchView. The flag starts false and changes only through its setter,
 * and the view itself never reads it.
 */
package acr.browser.lightning.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;

public class ESearchView extends SearchView {

    /**
     * Nothing resets this flag automatically, so a caller that sets it must clear it again.
     */
    private boolean programmaticCollapse = false;

    public ESearchView(@NonNull Context context) {
        super(context);
    }

    public boolean isProgrammaticCollapse() {
        return programmaticCollapse;
    }

    public void setProgrammaticCollapse(boolean programmaticCollapse) {
        this.programmaticCollapse = programmaticCollapse;
    }

    public ESearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ESearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
