/*
 * A text view for preference titles that uses the configured text color when one is set, otherwise
 * records its own default color, and switches between that color and a disabled color supplied by
 * the caller in setEnabled.
 */
package idm.internet.download.manager;

import android.content.Context;
import android.util.AttributeSet;

import app.core.AppUtils;

public class TitleTextView extends MyTextView {

    public Integer titleColor;

    public TitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TitleTextView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
    }

    @Override
    public void init(Context context, AttributeSet attributeSet) {
        try {
            titleColor = AppUtils.getSettings(context).getTextColor();
            // titleColor is filled in both branches, so setEnabled(true) can restore it after a
            // disabled color.
            if (titleColor != null)
                setTextColor(titleColor);
            else
                titleColor = getTextColors().getDefaultColor();
        } catch (Throwable e) {
        }
    }

    public void setEnabled(boolean enabled, int disabledTextColor) {
        super.setEnabled(enabled);
        try {
            if (!enabled) {
                setTextColor(disabledTextColor);
            } else if (titleColor != null) {
                setTextColor(titleColor);
            }
        } catch (Exception e) {
        }
    }
}
