/*
 * A text view for preference summaries that takes a muted color, blended from the configured text
 * color or from its own default color when none is set. setEnabled switches between that color and
 * a disabled color supplied by the caller.
 */
package idm.internet.download.manager;

import android.content.Context;
import android.util.AttributeSet;

import app.core.AppUtils;

public class SummaryTextView extends MyTextView {

    public Integer summaryColor;

    public SummaryTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SummaryTextView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
    }

    @Override
    public void init(Context context, AttributeSet attributeSet) {
        try {
            Integer titleColor = AppUtils.getSettings(context).getTextColor();
            if (titleColor != null) {
                // The blended result is cached so that setEnabled can restore it after showing the
                // disabled color.
                summaryColor = AppUtils.blendColor(titleColor, 0.7f, 0.2f);
            } else {
                summaryColor = AppUtils.blendColor(getTextColors().getDefaultColor(), 0.7f, 0.2f);
            }
            setTextColor(summaryColor);
        } catch (Throwable e) {
        }
    }

    public void setEnabled(boolean enabled, int disabledTextColor) {
        super.setEnabled(enabled);
        try {
            if (!enabled) {
                setTextColor(disabledTextColor);
            } else if (summaryColor != null) {
                setTextColor(summaryColor);
            }
        } catch (Exception e) {
        }
    }

}
