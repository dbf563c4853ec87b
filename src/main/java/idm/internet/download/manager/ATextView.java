/*
 * A MyTextView whose init applies the text color from AppUtils ad data, keeping the inherited
 * color when that color is null.
 */
package idm.internet.download.manager;

import android.content.Context;
import android.util.AttributeSet;

import core.AppUtils;

public class ATextView extends MyTextView {

    public ATextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ATextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context, AttributeSet attrs) {
        // Any failure while reading ad data is swallowed, which leaves the color from the
        // superclass untouched.
        try {
            Integer c = AppUtils.getAdData(context).getTextColor();
            if(c != null)
                setTextColor(c);
        } catch (Throwable e) {}
    }

}
