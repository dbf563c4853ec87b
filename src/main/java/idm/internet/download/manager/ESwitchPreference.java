/*
 * Provides a preference row with its own switch that repeats EPreference's tinting, deferred-theme
 * and storage logic, plus checked-state handling. Both row clicks and switch clicks update the
 * switch, then persist the boolean, refresh the row and recompute dependents unless the caller's
 * click listener consumes the click. The base class always gets this object as its click listener,
 * while the caller's click and change listeners are kept in fields and called by hand. A checked
 * state set before binding waits in pendingChecked until onBindView.
 */
package idm.internet.download.manager;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.RequiresApi;

import app.core.AppUtils;
import app.core.ColorSelectionListener;

import com.ironsource.adapters.aps.R;
import com.rengwuxian.materialedittext.EImageView;
import com.rengwuxian.materialedittext.ESwitch;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.LTextView;

public class ESwitchPreference extends Preference implements Preference.OnPreferenceClickListener, View.OnClickListener, ColorSelectionListener
{
    public ESwitch switchWidget;
    public EImageView iconView;
    public ETextView titleView;
    public View rootView;
    public LTextView summaryView;
    /**
     * This is the caller's listener, kept here because this class's setOnPreferenceClickListener
     * only stores it and never registers it with the base class.
     */
    public Preference.OnPreferenceClickListener clickListener;
    public Preference.OnPreferenceChangeListener changeListener;
    /**
     * Null means no pending value, and onBindView then loads the stored state instead.
     */
    public Boolean pendingChecked = null;
    /** The XML default; set by onGetDefaultValue while the super constructor runs, so no initializer here. */
    public boolean defaultValue;

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        try
        {
            if(AppUtils.getSettings(getContext()).isColorEnabled())
            {
                Integer startColor = AppUtils.getSettings(getContext()).getStartColor();
                Integer endColor = AppUtils.getSettings(getContext()).getEndColor();
                int alpha = AppUtils.getSettings(getContext()).getAlpha();

                int reactionColor = AppUtils.blendColor(endColor, startColor, alpha);
                int textColor = AppUtils.getTextColor(endColor, startColor, alpha);

                // Unlike the icon and labels, the switch receives both the reaction and the text
                // colour.
                switchWidget.applyEnabledState(enabled, reactionColor, textColor);

                iconView.applyEnabledState(enabled, reactionColor);
                titleView.setEnabled(enabled, reactionColor);
                summaryView.setEnabled(enabled, textColor);
            }
        }catch (Throwable ignored){}
    }

    @RequiresApi(21)
    public ESwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }

    public ESwitchPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public ESwitchPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initLayout();
    }

    public ESwitchPreference(Context context)
    {
        super(context);
        initLayout();
    }

    private void initLayout()
    {
        // switch preference row layout
        setLayoutResource(2131559090);
        // The call must go through super, because this class's own override would only store this
        // in clickListener and never register it.
        super.setOnPreferenceClickListener(this);
    }


    public boolean themePending = false;
    public Resources.Theme pendingTheme;

    @Override
    public void applyTheme(Resources.Theme theme)
    {
        if(rootView != null)
        {
            themePending = false;
            applyThemeToView(theme, rootView);
        }else {
            themePending = true;
            pendingTheme = theme;
        }
    }


    @Override
    public void onBindView(View rootView)
    {
        super.onBindView(rootView);
        this.rootView = rootView;

        switchWidget = rootView.findViewById(R.id.switchWidget);
        iconView = rootView.findViewById(android.R.id.icon);
        titleView = rootView.findViewById(android.R.id.title);
        summaryView = rootView.findViewById(android.R.id.summary);

        // Clicks on the switch itself go to onClick, separate from row clicks handled by
        // onPreferenceClick.
        switchWidget.setOnClickListener(this);

        // A pending value wins over storage and is then cleared, so later rebinds read storage
        // again. The pending value is only shown on the widget and is not persisted here.
        if(pendingChecked != null)
        {
            switchWidget.setChecked(pendingChecked);
            pendingChecked = null;
        }else {
            switchWidget.setChecked(getPersistedBoolean(defaultValue));
        }

        titleView.setSingleLine(false);

        // Dependents are recomputed now that switchWidget exists, since shouldDisableDependents
        // reads the widget's state once it is bound.
        notifyDependencyChange(shouldDisableDependents());
        if(AppUtils.getSettings(getContext()).isColorEnabled())
        {
            Integer startColor = AppUtils.getSettings(getContext()).getStartColor();
            Integer endColor = AppUtils.getSettings(getContext()).getEndColor();
            int alpha = AppUtils.getSettings(getContext()).getAlpha();

            int reactionColor = AppUtils.blendColor(endColor, startColor, alpha);
            int textColor = AppUtils.getTextColor(endColor, startColor, alpha);

            switchWidget.applyEnabledState(isEnabled(), reactionColor, textColor);

            iconView.applyEnabledState(isEnabled(), reactionColor);
            titleView.setEnabled(isEnabled(), reactionColor);
            summaryView.setEnabled(isEnabled(), textColor);
        }

        if(themePending)
        {
            themePending = false;
            applyThemeToView(pendingTheme, rootView);
        }
    }


    ///////////////////////////////////////////////////////////
//    HOOK PREFERENCE SUPPORT
//    HOOK PREFERENCE SUPPORT
    ///////////////////////////////////////////////////////////

    @Override
    public boolean getPersistedBoolean(boolean defaultReturnValue)
    {
        boolean out = defaultReturnValue;
        try {out = AppUtils.getPrefs(getContext()).getBoolean(getKey(), defaultReturnValue);}
        catch (Throwable ignored) { }
        return out;
    }

    @Override
    public float getPersistedFloat(float defaultReturnValue)
    {
        float out = defaultReturnValue;
        try {out = AppUtils.getPrefs(getContext()).getFloat(getKey(), defaultReturnValue);}
        catch (Throwable ignored) { }
        return out;
    }

    @Override
    public int getPersistedInt(int defaultReturnValue)
    {
        int out = defaultReturnValue;
        try {out = AppUtils.getPrefs(getContext()).getInt(getKey(), defaultReturnValue);}
        catch (Throwable ignored) { }
        return out;
    }

    @Override
    public long getPersistedLong(long defaultReturnValue)
    {
        long out = defaultReturnValue;
        try {out = AppUtils.getPrefs(getContext()).getLong(getKey(), defaultReturnValue);}
        catch (Throwable ignored) { }
        return out;
    }

    @Override
    public String getPersistedString(String defaultReturnValue)
    {
        String out = defaultReturnValue;
        try {out = AppUtils.getPrefs(getContext()).getString(getKey(), defaultReturnValue);}
        catch (Throwable ignored){ }
        return out;
    }

    ///////////////////////////////////////////////////////////
//    PERSISTAN SUPPORT
//    PERSISTAN SUPPORT
    ///////////////////////////////////////////////////////////
    @Override
    public boolean persistBoolean(boolean value)
    {
        try {
            return AppUtils.getPrefs(getContext()).putBoolean(getKey(), value);
        }catch (Throwable ignored){ }
        return false;
    }

    @Override
    public boolean persistFloat(float value)
    {
        try {
            return AppUtils.getPrefs(getContext()).putFloat(getKey(), value);
        }catch (Throwable ignored){ }
        return false;
    }

    @Override
    public boolean persistInt(int value)
    {
        try {
            return AppUtils.getPrefs(getContext()).putInt(getKey(), value);
        }catch (Throwable ignored){ }
        return false;
    }

    @Override
    public boolean persistLong(long value)
    {
        try {
            return AppUtils.getPrefs(getContext()).putLong(getKey(), value);
        }catch (Throwable ignored){ }
        return false;
    }

    @Override
    public boolean persistString(String value)
    {
        try {
            return AppUtils.getPrefs(getContext()).putString(getKey(), value);
        }catch (Throwable ignored){ }
        return false;
    }

    ///////////////////////////////////////////////////////////
//    DEFAULT VALUE SUPPORT
//    DEFAULT VALUE SUPPORT
    ///////////////////////////////////////////////////////////

    @Override
    public Object onGetDefaultValue(TypedArray a, int index)
    {
        // A missing or unreadable attribute falls back to false.
        defaultValue = a.getBoolean(index, false);
        return defaultValue;
    }

    @Override
    public void setDefaultValue(Object defaultValue)
    {
        super.setDefaultValue(defaultValue);
        // Anything other than a Boolean becomes false. For example, the String "true" gives false.
        this.defaultValue = defaultValue != null && defaultValue instanceof Boolean ? (Boolean) defaultValue : false;
    }


    ///////////////////////////////////////////////////////////
//    CLICK SUPPORT
//    CLICK SUPPORT
    ///////////////////////////////////////////////////////////
    @Override
    public void setOnPreferenceChangeListener(Preference.OnPreferenceChangeListener onPreferenceChangeListener)
    {
        // The base class never sees this listener, so it fires only from onClick or
        // onPreferenceClick, after the value is already persisted. Its return value is ignored and
        // cannot veto the change.
        this.changeListener = onPreferenceChangeListener;
    }

    @Override
    public void setOnPreferenceClickListener(Preference.OnPreferenceClickListener onPreferenceClickListener)
    {
        this.clickListener = onPreferenceClickListener;
    }

    @Override
    public void onClick(View v)
    {
        // v is the switch registered in onBindView, so the cast holds. Its checked state is copied
        // onto switchWidget.
        switchWidget.setChecked(((ESwitch)v).isChecked());

        // If clickListener returns true, the click is consumed: the widget shows the new state,
        // but nothing is persisted and the change listener is not called.
        if(clickListener == null || !clickListener.onPreferenceClick(ESwitchPreference.this))
        {
            notifyCheckedChanged(switchWidget.isChecked());
            if(changeListener != null)
                changeListener.onPreferenceChange(ESwitchPreference.this, switchWidget.isChecked());
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // A row click toggles the switch here, for example from off to on, then follows the same
        // path as a direct switch click. Returning true marks the click as handled.
        switchWidget.setChecked(!switchWidget.isChecked());

        if(clickListener == null || !clickListener.onPreferenceClick(ESwitchPreference.this))
        {
            notifyCheckedChanged(switchWidget.isChecked());
            if(changeListener != null)
                changeListener.onPreferenceChange(ESwitchPreference.this, switchWidget.isChecked());
        }
        return true;
    }



    ///////////////////////////////////////////////////////////
//    SWITCH PREFERENCE SUPPORT
//    SWITCH PREFERENCE SUPPORT
    ///////////////////////////////////////////////////////////
    @Override
    public boolean shouldDisableDependents()
    {
        // Before binding, this defers to the base class rule. After binding, it follows the switch
        // via shouldDisable.
        if(switchWidget == null)
            return super.shouldDisableDependents();
        else {
            return shouldDisable(switchWidget.isChecked());
        }
    }

    public void setChecked(boolean checked)
    {
        // When bound, the new state is shown and persisted at once. Otherwise it is held for
        // onBindView, with no storage write until then.
        if(switchWidget != null)
        {
            switchWidget.setChecked(checked);
            notifyCheckedChanged(checked);
        }else
            pendingChecked = checked;

    }

    /**
     * Before binding, this reads storage with defaultValue and ignores any pendingChecked value.
     * After binding, the widget is the source.
     */
    public boolean isChecked()
    {
        if(switchWidget == null)
            return getPersistedBoolean(defaultValue);
        return switchWidget.isChecked();
    }

    /**
     * notifyChanged asks for the row to be refreshed, and onBindView reloads the checked state
     * from storage. persistBoolean then writes the value, and dependents are updated from the same
     * checked flag.
     */
    public final void notifyCheckedChanged(boolean checked)
    {
        notifyChanged();
        persistBoolean(checked);
        notifyDependencyChange(shouldDisable(checked));
    }

    /**
     * getKey() must be non-null here. For use_random_port the rule is inverted: checked and
     * enabled gives true, which disables dependents. For any other key, checked and enabled gives
     * false, while unchecked or a disabled row gives true.
     */
    public boolean shouldDisable(boolean checked)
    {
        if(getKey().equals("use_random_port"))
            return checked && isEnabled() ? true : false;
        return !checked || !isEnabled() ? true : false;
    }
}
