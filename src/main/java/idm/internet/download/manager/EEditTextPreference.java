/*
 * Preference that edits a text value in an app.core MaterialDialog instead of the platform dialog,
 * and stores every persisted value through AppUtils.getPreferences under getKey(). showDialog
 * builds the dialog from the preference's title, icon, buttons and persisted string. It limits
 * input length by key or by the edit text's length filter, and commits text only after
 * callChangeListener accepts it. onBindView caches the row's icon, title and summary views, which
 * setEnabled and applyTheme reuse later. A theme that arrives before binding is held in theme and
 * pendingTheme until the next bind.
 */
package idm.internet.download.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.text.InputFilter;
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

public class EEditTextPreference extends EditTextPreference implements ColorSelectionListener
{
	public Resources.Theme theme;
	/**
	 * Last dialog built by showDialog and returned by getDialog; it stays null until the dialog is
	 * first shown.
	 */
	public MaterialDialog dialog;
	/**
	 * Set when applyTheme runs before any view is bound; onBindView then applies the stored theme
	 * to the new view and clears the flag.
	 */
	public boolean pendingTheme=false;
	public View rootView;
	public ETextView titleView;
	public EImageView iconView;
	public LTextView summaryView;
	/**
	 * Hint set through setCustomHint; resolveHint puts it ahead of the edit text's own hint.
	 */
	public CharSequence customHint;
	
	@RequiresApi(21)
	public EEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);

		initLayout();
	}

	public EEditTextPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		initLayout();
	}

	public EEditTextPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initLayout();
	}

	public EEditTextPreference(Context context)
	{
		super(context);

		initLayout();
	}

	/**
	 * Passes customHint and the inner edit text's hint to AppUtils.firstNonEmpty; if reading them
	 * throws, the dialog gets an empty hint.
	 */
	private CharSequence resolveHint()
	{
		try{
			return AppUtils.firstNonEmpty(customHint, getEditText().getHint());
		}catch(Throwable error){}
		return "";
	}
	
	/**
	 * Copies the inner edit text's input type so the dialog field takes the same kind of input, or
	 * 0 if it cannot be read.
	 */
	private int inputType()
	{
		try {
			return getEditText().getInputType();
		}catch(Throwable error){}
		return 0;
	}
	
	/**
	 * Runs the preference's change listener with the new value and returns whether the change was
	 * accepted; the positive-button handler calls it before storing text.
	 */
	public static boolean notifyChange(EEditTextPreference preference, Object newValue)
	{
		return preference.callChangeListener(newValue);
	}
	
	public void setCustomHint(CharSequence hint)
	{
		customHint = hint;
	}
	
	/**
	 * Scans the edit text's filters and returns the max of the first LengthFilter, so a filter of
	 * 20 gives 20. With no such filter, or on any error, it returns 0, which showDialog treats as
	 * no limit.
	 */
	public final int getMaxLength()
	{
		try {
			InputFilter[] f = getEditText().getFilters();
			for(InputFilter filter : f){
				if(filter instanceof InputFilter.LengthFilter){
					return ((InputFilter.LengthFilter) filter).getMax();
				}
			}
		}catch(Throwable error){}
		return 0;
	}
	
	public final boolean isExcludeExtensionsKey()
	{
		try {
			if(AppUtils.isEmpty(getKey())) return false;
			return getKey().equals("idm_pref_smart_download_exclude_extensions");
		}catch(Exception e)
		{}
		return false;
	}
	
	/**
	 * True only for the three proxy-port keys below; an empty key returns false before any
	 * comparison.
	 */
	public final boolean isPortKey()
	{
		try {
			if(AppUtils.isEmpty(getKey())) return false;
			return getKey().equals("idm_pref_proxy_port") ||
				getKey().equals("custom_port_number") ||
				getKey().equals("proxyPort");
		}catch(Exception e)
		{}
		return false;
	}
	
	/**
	 * All four constructors call this so every instance uses the same single-line row layout.
	 */
	public final void initLayout()
	{
		setLayoutResource(R.layout.custom_dialog_preference_single_line);
	}

	@Override
	public void showDialog(Bundle state)
	{
		// Each call builds a new dialog. The title falls back from the dialog title to the
		// preference title, and the field starts with the persisted string, or empty when none is
		// stored.
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this.getContext())
			.title(AppUtils.firstNonEmpty(getDialogTitle(),getTitle()))
			.icon(getDialogIcon())
			.positiveText(getPositiveButtonText())
			.negativeText(getNegativeButtonText())
			.inputType(inputType())
			.input(resolveHint(), getPersistedString(""), true, new MaterialDialog.InputCallback(){
				@Override
				public void onInput(MaterialDialog p1, CharSequence p2)
				{
					
				}
			})
			.onPositive(new MaterialDialog.AppDialogListener(){
				@Override
				public void onClick(MaterialDialog dialog, Sentiment which)
				{
					// Text is stored only when the change listener accepts it; any exception here
					// leaves the stored value unchanged.
					try {
						String text = dialog.getInputEditText().getText().toString();
						if (EEditTextPreference.notifyChange(EEditTextPreference.this, text)) {
							EEditTextPreference.this.setText(text);
						}
					}catch(Exception e)
					{}
				}
			}).tag(this)
			.content(getDialogMessage());
			
		// Port keys get a range of 0 to 5 characters, enough for 65535, whatever filter the edit
		// text has; other keys use the LengthFilter max only when it is positive.
		if(isPortKey()){
			builder.inputRange(0,5);
		}else{
			int max=getMaxLength();
			if (max > 0){
				builder.inputRange(0,max);
			}
		}
		if(isExcludeExtensionsKey()){
			builder.alwaysCallInputCallback(true);
		}	
		
		PreferenceManager manager = getPreferenceManager();
		// Any failure of this reflective registration is swallowed, so the dialog is still built
		// and shown.
		try {
			// Hidden API: lets onActivityDestroy be called for this preference
			Method method = manager.getClass().getDeclaredMethod("registerOnActivityDestroyListener", PreferenceManager.OnActivityDestroyListener.class);
			method.setAccessible(true);
			method.invoke(manager, this);
		}catch (Throwable t){}
		
		// Framework-saved state is applied to the fresh dialog before it is shown; on a first open
		// the state is null and this step is skipped.
		dialog=builder.build();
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
		// setEnabled and applyTheme reuse these cached views. The casts need the row's icon, title
		// and summary ids to hold an EImageView, ETextView and LTextView.
		this.rootView = view;
		iconView = (EImageView)view.findViewById(android.R.id.icon);
		titleView = (ETextView)view.findViewById(android.R.id.title);
		summaryView = (LTextView)view.findViewById(android.R.id.summary);
		
		titleView.setSingleLine(false);
		
		// With the app theme on, the secondary and primary colors are blended at the stored alpha
		// for the icon and title, and AppUtils.getTextColor gives the summary color. Each view
		// gets the current enabled state together with its color.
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
		
		// A theme that arrived before this view existed is applied now, once.
		if(pendingTheme){
			pendingTheme = false;
			applyTheme(theme, rootView);
		}
	}

	/**
	 * Each persisted getter and setter below reads or writes the AppUtils.getPreferences store
	 * under getKey(). On any throwable, a getter returns the default it was given and a setter
	 * returns false.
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
		// Recolors the cached views for the new state with the same colors as onBindView. Before
		// the first bind the views are null, so the error is caught and only the base enabled
		// state changes.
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
		// restoreValue is ignored: the persisted string is always read, with defaultValue as the
		// fallback, and defaultValue must be a String or null for the cast.
		setText(getPersistedString((String) defaultValue));
	}

	@Override
	public void applyTheme(Resources.Theme theme)
	{
		// With a bound view the theme is applied at once; otherwise it is stored, and pendingTheme
		// makes onBindView apply it.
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
}
