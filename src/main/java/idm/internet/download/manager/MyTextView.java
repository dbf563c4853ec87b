/*
 * A TextView that takes its text colour from the app settings, tracks its textStyle and singleLine
 * values, and keeps its text across instance-state save and restore. onSaveInstanceState wraps the
 * parent state in a Bundle with the text, and onRestoreInstanceState unwraps it in the same keys.
 */
package idm.internet.download.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import core.AppUtils;

/**
 * A wrapper for TextView
 */
public class MyTextView extends AppCompatTextView
{
	/**
	 * Set from the XML textStyle in the two-argument constructor; the three-argument constructor
	 * stores defStyleAttr here instead.
	 */
	public int textStyle = 0;
	public boolean singleLine = false;
	
	public MyTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		try
		{
			// A missing or unparsable value maps to -1 and then to 0, so "1" gives 1. With null
			// attrs, the exception is caught and the field stays 0.
			String str = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
			int ts = AppUtils.toIntOrDefault(str, -1);
			textStyle = ts != -1 ? ts : 0;
		}
		catch (Exception e)
		{
			
		}
		init(context, attrs);
	}
	
	public MyTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.textStyle = defStyleAttr;
		init(context, attrs);
	}
	
	public void init(Context context, AttributeSet attrs)
	{
		try
		{
			Integer textColor = AppUtils.getSettings(context).getTextColor();
			// A null setting leaves the theme's text colour.
			if (textColor != null) setTextColor(textColor);
		}
		catch (Throwable e)
		{
			
		}
		if (attrs != null)
		{
			try
			{
				// The current field value is the default, so a layout without singleLine keeps
				// false.
				singleLine = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "singleLine", singleLine);
			}
			catch (Throwable e)
			{
				
			}
		}
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		try
		{
			if (state instanceof Bundle)
			{
				Bundle b = (Bundle) state;
				Parcelable pb = b.getParcelable("instanceState");
				String text = b.getString("text");
				// Empty saved text leaves the view's current text untouched.
				if (text != null && text.length() > 0) setText(text);
				// Unwrapping lets the parent receive its own state; a state that is not a Bundle
				// passes through unchanged.
				state = pb;
			}
		}
		catch (Exception e)
		{
		}
		super.onRestoreInstanceState(state);
	}
	
	@Override
	public Parcelable onSaveInstanceState()
	{
		Bundle b = new Bundle();
		b.putParcelable("instanceState", super.onSaveInstanceState());
		// Empty text is not stored, which is what makes restore skip setText.
		if (getText() != null && getText().length() > 0) b.putString("text", getText().toString());
		return b;
	}
	
	@Override
	public void setSingleLine()
	{
		super.setSingleLine();
		// Keeps the flag in step with the parent so that isSingleLineEnabled reports it.
		singleLine = true;
	}
	
	public boolean isSingleLineEnabled()
	{
		return singleLine;
	}
	
	@Override
	public void setSingleLine(boolean singleLine)
	{
		super.setSingleLine(singleLine);
		this.singleLine = singleLine;
	}
	
}
