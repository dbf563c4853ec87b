/*
 * List preference that shows its entries as a single-choice list in an app.core MaterialDialog,
 * and stores every persisted value through AppUtils.getPreferences under getKey(). showDialog
 * preselects the current value's entry. It maps a picked index, or the dialog's selected index, to
 * getEntryValues and sets the value only after callChangeListener accepts it. onBindView caches
 * the row's icon, title and summary views, which setEnabled colors and applyTheme themes. A theme
 * sent before binding waits in theme and pendingTheme until the next bind.
 */
package idm.internet.download.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.rengwuxian.materialedittext.EImageView;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.LTextView;

import app.core.MaterialDialog;
import app.core.ColorSelectionListener;
import app.core.Sentiment;
import core.AppUtils;

import java.lang.reflect.Method;

public class EListPreference extends ListPreference implements ColorSelectionListener
{
	public Resources.Theme theme;
	public MaterialDialog dialog;
	/**
	 * Set while a theme is waiting because no view is bound; onBindView applies theme and clears
	 * the flag.
	 */
	public boolean pendingTheme = false;
	public View rootView;
	public EImageView iconView;
	public ETextView titleView;
	public LTextView summaryView;
	
	@RequiresApi(21)
	public EListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);

		initLayout();
	}

	@RequiresApi(21)
	public EListPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		initLayout();
	}

	public EListPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initLayout();
	}

	public EListPreference(Context context)
	{
		super(context);

		initLayout();
	}

	/**
	 * Every constructor calls this so all rows use the same single-line layout.
	 */
	private void initLayout()
	{
		setLayoutResource(R.layout.custom_dialog_preference_single_line);
	}

	/**
	 * With a bound view the theme is applied at once; otherwise it is stored, and pendingTheme
	 * makes the next onBindView apply it.
	 */
	@Override
	public void applyTheme(Resources.Theme theme)
	{
		if (rootView != null) {
			pendingTheme = false;
			applyTheme(theme, rootView);
		}
		else
		{
			pendingTheme = true;
			this.theme = theme;
		}
	}

	/**
	 * This and notifyChange both run the change listener with the new value and report whether it
	 * was accepted. The item callback uses this one and the positive button uses the other.
	 */
	public static boolean notifyChangeFromItem(EListPreference listPref, Object newValue)
	{
		return listPref.callChangeListener(newValue);
	}

	public static boolean notifyChange(EListPreference listPref, Object newValue)
	{
		return listPref.callChangeListener(newValue);
	}

	@Override
	public void showDialog(Bundle state)
	{
		// findIndexOfValue gives -1 when the current value matches no entry value.
		int selectedIndex = findIndexOfValue(getValue());
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
			.title(AppUtils.firstNonEmpty(getDialogTitle(),getTitle()))
			.icon(getDialogIcon())
			.positiveText(getPositiveButtonText())
			.negativeText(getNegativeButtonText())
			.items(getEntries())
			.itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice(){
				@Override
				public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
				{
					// A pick is stored at once if the listener accepts it, by mapping the row
					// index to its entry value: picking row 2 stores getEntryValues()[2].
					try {
						String value = getEntryValues()[which].toString();
						if (notifyChangeFromItem(EListPreference.this, value)) {
							setValue(value);
						}
					}catch (Exception e){}
					return false;
				}
			}).onPositive(new MaterialDialog.AppDialogListener(){
				@Override
				public void onClick(MaterialDialog dialog, Sentiment which){
					try {
						// Stores the value at the dialog's selected index. An index outside the
						// entry values throws, is caught, and leaves the value unchanged.
						String value = getEntryValues()[dialog.getSelectedIndex()].toString();
						if (notifyChange(EListPreference.this, value)) {
							setValue(value);
						}
					}catch (Exception e){}
				}
			}).tag(this)
			.content(getDialogMessage());
			
		PreferenceManager manager = getPreferenceManager();
		// If this reflective registration fails, the error is swallowed and the dialog is still
		// shown.
		try {
			// Hidden API: lets onActivityDestroy be called for this preference
			Method method = manager.getClass().getDeclaredMethod("registerOnActivityDestroyListener", PreferenceManager.OnActivityDestroyListener.class);
			method.setAccessible(true);
			method.invoke(manager, this);
		}catch (Throwable t){}
		
		dialog=builder.build();
		// Framework-saved state, null on a first open, is applied to the new dialog before it is
		// shown.
		if (state != null)
			dialog.onRestoreInstanceState(state);
			
		dialog.show();
	}

	@Override
	public Dialog getDialog()
	{
		return dialog;
	}

	@Override
	public void onBindView(View view)
	{
		super.onBindView(view);
		// The casts need the icon, title and summary ids in the row layout to be an EImageView,
		// ETextView and LTextView. These views are kept for setEnabled and applyTheme.
		this.rootView = view;
		iconView = (EImageView)view.findViewById(android.R.id.icon);
		titleView = (ETextView)view.findViewById(android.R.id.title);
		summaryView = (LTextView)view.findViewById(android.R.id.summary);
		titleView.setSingleLine(false);
		// With the app theme on, the icon and title get the blend of the secondary and primary
		// colors at the stored alpha, and the summary gets the color from AppUtils.getTextColor.
		if (AppUtils.getSettings(getContext()).isThemeEnabled()) {
			Integer color_accent = AppUtils.getSettings(getContext()).getPrimaryColor();
			Integer color_primary = AppUtils.getSettings(getContext()).getSecondaryColor();
			int alpha = AppUtils.getSettings(getContext()).getAlpha();
			int color = AppUtils.blendColors(color_primary, color_accent, alpha);
			int color2 = AppUtils.getTextColor(color_primary, color_accent, alpha);
			iconView.applyEnabledState(isEnabled(), color);
			titleView.setEnabled(isEnabled(), color);
			summaryView.setEnabled(isEnabled(), color2);
		}
		if(pendingTheme){
			pendingTheme = false;
			applyTheme(theme, rootView);
		}
	}

	/**
	 * Each persisted getter and setter reads or writes the AppUtils.getPreferences store under
	 * getKey(). On any throwable, a getter returns its default and a setter returns false.
	 */
	@Override
	public boolean getPersistedBoolean(boolean defaultReturnValue)
	{
		try{
			return AppUtils.getPreferences(getContext()).getBoolean(getKey(), defaultReturnValue);
		}catch(Throwable error){}
		return defaultReturnValue;
	}

	@Override
	public boolean persistBoolean(boolean value)
	{
		try{
			return AppUtils.getPreferences(getContext()).putBoolean(getKey(), value);
		}catch(Throwable error){}
		return false;
	}

	@Override
	public float getPersistedFloat(float defaultReturnValue)
	{
		try{
			return AppUtils.getPreferences(getContext()).getFloat(getKey(), defaultReturnValue);
		}catch(Throwable error){}
		return defaultReturnValue;
	}

	@Override
	public boolean persistFloat(float value)
	{
		try{
			return AppUtils.getPreferences(getContext()).putFloat(getKey(), value);
		}catch(Throwable error){}
		return false;
	}

	@Override
	public int getPersistedInt(int defaultReturnValue)
	{
		try{
			return AppUtils.getPreferences(getContext()).getInt(getKey(), defaultReturnValue);
		}catch(Throwable error){}
		return defaultReturnValue;
	}

	@Override
	public boolean persistInt(int value)
	{
		try{
			return AppUtils.getPreferences(getContext()).putInt(getKey(), value);
		}catch(Throwable error){}
		return false;
	}

	@Override
	public long getPersistedLong(long defaultReturnValue)
	{
		try{
			return AppUtils.getPreferences(getContext()).getLong(getKey(), defaultReturnValue);
		}catch(Throwable error){}
		return defaultReturnValue;
	}

	@Override
	public boolean persistLong(long value)
	{
		try{
			return AppUtils.getPreferences(getContext()).putLong(getKey(), value);
		}catch(Throwable error){}
		return false;
	}

	@Override
	public String getPersistedString(String defaultReturnValue)
	{
		try{
			return AppUtils.getPreferences(getContext()).getString(getKey(), defaultReturnValue);
		}catch(Throwable error){}
		return defaultReturnValue;
	}

	@Override
	public boolean persistString(String value)
	{
		try{
			return AppUtils.getPreferences(getContext()).putString(getKey(), value);
		}catch(Throwable error){}
		return false;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// The views are recolored as in onBindView. Before the first bind they are null, so the
		// error is caught and only the base enabled state changes.
		super.setEnabled(enabled);
		
		try {
			if (AppUtils.getSettings(getContext()).isThemeEnabled()) {
				Integer color_accent = AppUtils.getSettings(getContext()).getPrimaryColor();
				Integer color_primary = AppUtils.getSettings(getContext()).getSecondaryColor();
				int alpha = AppUtils.getSettings(getContext()).getAlpha();
				int color = AppUtils.blendColors(color_primary, color_accent, alpha);
				int color2 = AppUtils.getTextColor(color_primary, color_accent, alpha);
				iconView.applyEnabledState(enabled, color);
				titleView.setEnabled(enabled, color);
				summaryView.setEnabled(enabled, color2);
			}
		}catch(Throwable error){}
		
	}

	@Override
	public void onSetInitialValue(boolean restoreValue, Object defaultValue)
	{
		// restoreValue is ignored: the persisted string is always read with defaultValue as the
		// fallback, and defaultValue must be a String or null for the cast.
		setValue(getPersistedString((String) defaultValue));
	}
}
