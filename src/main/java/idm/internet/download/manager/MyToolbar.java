/*
 * A Toolbar that colours itself from the app settings and reports flings as swipes. Both
 * constructors run applyTheme, which sets the background colour and, when an icon colour exists,
 * tints the title, the collapse icon and the overflow icon. The setNavigationIcon and
 * setOverflowIcon overrides tint incoming drawables with the same colour. setSwipeListener creates
 * or drops the gesture detector that onInterceptTouchEvent feeds, and onFling turns the fling into
 * one of four directions.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.OnSwipeListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GestureDetectorCompat;

import com.amazon.aps.ads.R;

import core.AppUtils;

import java.lang.reflect.Field;

public class MyToolbar extends Toolbar implements GestureDetector.OnGestureListener
{
	public GestureDetectorCompat gestureDetector;
	/**
	 * Passed to getIconColor on each icon lookup; applyTheme resets it to null, so a value set
	 * afterwards affects only later icon setters.
	 */
	public Integer colorOverride;
	public OnSwipeListener swipeListener;
	
	public MyToolbar(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		applyTheme(context, attrs, R.attr.toolbarStyle);
	}
	
	private void applyTheme(Context context, AttributeSet attrs, int defStyleAttr)
	{
		// The styled attributes are obtained and recycled without any value being read from them.
		TypedArray a = context.obtainStyledAttributes(attrs, idm.internet.download.manager.R.styleable
				.toolbarAttrs, defStyleAttr, 0);
		try
		{
			colorOverride = null;
		} finally
		{
			a.recycle();
		}
		try
		{
			Integer backColor = AppUtils.getSettings(context).getToolbarColor();
			Integer iconColor = AppUtils.getSettings(context).getIconColor(colorOverride);
			if (backColor != null)
			{
				setBackgroundColor(backColor);
			}
			if (iconColor != null)
			{
				setTitleTextColor(iconColor);
				// fix collapse icon color
				try
				{
					// Reflection on the private androidx field; if it is missing or cannot be set,
					// the catch leaves the default collapse icon.
					Field mCollapseIcon = Toolbar.class.getDeclaredField("mCollapseIcon");
					mCollapseIcon.setAccessible(true);
					// mutate keeps the colour filter from reaching other users of the same
					// drawable.
					Drawable drawable = context.getResources().getDrawable(idm.internet.download.manager.R.drawable.ic_arrow_back).mutate();
					drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
					mCollapseIcon.set(this, drawable);
				}
				catch (Throwable e) {}
				// applyOverflowIcon goes to super directly, skipping the settings lookup in this
				// class's setOverflowIcon override.
				applyOverflowIcon(ResourcesCompat.getDrawable(context.getResources(), idm.internet.download.manager.R.drawable.ic_more_vert, null), iconColor);
			}
			else
			{
				// Without an icon colour, the plain overflow drawable replaces the theme's icon
				// only when useDefaultOverflow is true.
				boolean defaultOverflow = AppUtils.useDefaultOverflow(context);
				if (defaultOverflow) setOverflowIcon(ResourcesCompat.getDrawable(context.getResources(), idm.internet.download.manager.R.drawable.ic_more_vert, null));
			}
		}
		catch (Throwable e){}
	}
	
	public MyToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		applyTheme(context, attrs, defStyleAttr);
	}
	
	public OnSwipeListener getSwipeListener()
	{
		return swipeListener;
	}
	
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent e)
	{
	
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e)
	{
	
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		boolean result = false;
		try
		{
			// For example, a fling from (10,50) to (200,60) gives diffX 190 and diffY 10. It
			// counts as horizontal, and with velocityX above 100 it is a right swipe.
			float diffY = e2.getY() - e1.getY();
			float diffX = e2.getX() - e1.getX();
			// When the horizontal and vertical distances are equal, the fling is treated as
			// vertical.
			if (Math.abs(diffX) > Math.abs(diffY))
			{
				if (Math.abs(diffX) > 100.0F && Math.abs(velocityX) > 100.0F)
				{
					if (diffX > 0)
					{
						// Without a listener the result stays false, so the event is not consumed.
						if (swipeListener != null) result = swipeListener.onSwipeRight(this);
					}
					else
					{
						if (swipeListener != null) result = swipeListener.onSwipeLeft(this);
					}
				}
			}
			else
			{
				if (Math.abs(diffY) > 100.0F && Math.abs(velocityY) > 100.0F)
				{
					if (diffY > 0)
					{
						if (swipeListener != null) result = swipeListener.onSwipeBottom(this);
					}
					else
					{
						if (swipeListener != null) result = swipeListener.onSwipeTop(this);
					}
				}
			}
		}
		catch (Throwable e)
		{
		
		}
		return result;
	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// The detector exists only while a swipe listener is set; a true result intercepts the
		// gesture from child views.
		if (gestureDetector != null)
		{
			if (gestureDetector.onTouchEvent(ev))
			{
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public void setNavigationIcon(@Nullable Drawable icon)
	{
		Integer iconColor = AppUtils.getSettings(getContext()).getIconColor(colorOverride);
		// A null icon or a missing colour passes to super untinted.
		if (icon != null && iconColor != null)
		{
			icon.mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
		super.setNavigationIcon(icon);
	}
	
	@Override
	public void setOverflowIcon(@Nullable Drawable icon)
	{
		Integer iconColor = AppUtils.getSettings(getContext()).getIconColor(colorOverride);
		if (icon != null && iconColor != null)
		{
			icon.mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
		}
		super.setOverflowIcon(icon);
	}
	
	/**
	 * Tints the current overflow icon with the given colour, bypassing the settings colour.
	 */
	public void setOverflowIconColor(int colorInt)
	{
		Drawable drawable = getOverflowIcon();
		if (drawable != null)
		{
			drawable.mutate().setColorFilter(colorInt, PorterDuff.Mode.SRC_IN);
		}
	}
	
	public void setSwipeListener(OnSwipeListener swipeListener)
	{
		this.swipeListener = swipeListener;
		if (swipeListener != null)
		{
			// An existing detector is reused when the listener changes.
			if (gestureDetector == null)
			{
				gestureDetector = new GestureDetectorCompat(getContext(), this);
			}
		}
		else
		{
			// Clearing the listener drops the detector, so touch interception falls back to the
			// parent.
			gestureDetector = null;
		}
	}
	
	public void setTitleStyle(int maxLines, int ts)
	{
		// Reaches the private title view by reflection; if no title view exists yet, or the field
		// is absent, nothing changes. ts goes to setTextSize, whose default unit is sp.
		String name = "mTitleTextView";
		try
		{
			Field mTitleTextView = Toolbar.class.getDeclaredField(name);
			mTitleTextView.setAccessible(true);
			TextView titleView = (TextView) mTitleTextView.get(this);
			if (titleView != null)
			{
				titleView.setSingleLine(false);
				titleView.setMaxLines(maxLines);
				titleView.setTextSize(ts);
			}
		}
		catch (Throwable e){}
	}
	
	public void applyOverflowIcon(Drawable drawable, Integer iconColor)
	{
		// If either the drawable or the colour is null, the current overflow icon is kept.
		if (drawable != null && iconColor != null)
		{
			drawable.mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
			super.setOverflowIcon(drawable);
		}
	}
	
}
