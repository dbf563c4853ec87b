/*
 * Floating action button that tints its background from the app's accent color when constructed,
 * and carries an int data field for callers.
 */
package idm.internet.download.manager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.AppUtils;

public class EFloatingActionButton extends FloatingActionButton
{

    public EFloatingActionButton(android.content.Context context, android.util.AttributeSet attr)
    {
        super(context, attr);
		applyBackgroundTint(context);
    }

    public EFloatingActionButton(android.content.Context context, android.util.AttributeSet attr, int t)
    {
        super(context, attr, t);
		applyBackgroundTint(context);
    }
	
	/**
	 * Looks up the color under the accent key. A partly transparent color is split so the view
	 * alpha carries the transparency and the tint is opaque: 0x80FF0000 gives 128/255 ≈ 0.50 and
	 * tint 0xFFFF0000.
	 */
	public final void applyBackgroundTint(Context context){
		try {
			Integer color=AppUtils.getSettings(context).lookupColor(AppUtils.getSettings(context).getAccentKey());
			if(color!=null){
				float alpha = Color.alpha(color.intValue());
				if (alpha > 0 && alpha < 255) {
					setAlpha(alpha / 255);
					setBackgroundTintList(ColorStateList.valueOf(color.intValue() | 0xff000000));
				} else {
					setBackgroundTintList(ColorStateList.valueOf(color));
				}
			}
		} catch (Throwable error) {}
	}
	
	public int data;

	public int getData(){
		return data;
	}

	public void setData(int data){
		this.data = data;
	}
}
