/*
 * Provides a preference row with a fixed layout that tints its icon, title and summary from the
 * app's colour settings and can apply a theme either right away or once the row is bound.
 * onBindView grabs the row's views and stores the root; until that has run, applyTheme only
 * records the theme, and onBindView applies it afterwards. Every stored value is read and written
 * through AppUtils.getPrefs under getKey() instead of the base class storage. Read failures fall
 * back to the caller's default, and write failures return false.
 */
package idm.internet.download.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.RequiresApi;

import app.core.AppUtils;
import app.core.ColorSelectionListener;

import com.rengwuxian.materialedittext.EImageView;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.LTextView;

public class EPreference extends Preference implements ColorSelectionListener
{
    /**
     * These stay null until onBindView runs. A setEnabled call before binding then throws inside
     * its catch-all and skips the tint, and onBindView tints again later from isEnabled().
     */
    public EImageView iconView;
    public ETextView titleView;
    public View rootView;
    public LTextView summaryView;



    @Override
    public void setEnabled(boolean enabled)
    {
        // The base call runs first, so isEnabled() already holds the new state for any later bind,
        // even if tinting below fails.
        super.setEnabled(enabled);
        try
        {
            if(AppUtils.getSettings(getContext()).isColorEnabled())
            {
                Integer startColor = AppUtils.getSettings(getContext()).getStartColor();
                Integer endColor = AppUtils.getSettings(getContext()).getEndColor();
                int alpha = AppUtils.getSettings(getContext()).getAlpha();

                // The reaction colour tints the icon and title. The text colour from getTextColor
                // tints only the summary. Both are built from the same end colour, start colour
                // and alpha.
                int reactionColor = AppUtils.blendColor(endColor, startColor, alpha);
                int textColor = AppUtils.getTextColor(endColor, startColor, alpha);

                iconView.applyEnabledState(enabled, reactionColor);
                titleView.setEnabled(enabled, reactionColor);
                summaryView.setEnabled(enabled, textColor);
            }
        }catch (Throwable ignored){}
    }

    /**
     * The four-argument Preference constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(21)
    public EPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Every constructor calls initLayout after super, so the layout resource is set before the
        // framework creates the row's view.
        initLayout();
    }

    public EPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public EPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initLayout();
    }

    public EPreference(Context context)
    {
        super(context);
        initLayout();
    }

    private void initLayout()
    {
        // preference row layout
        setLayoutResource(2131559020);
    }

    /**
     * This static helper only delegates to AppUtils. ERingtonePreference uses it to get a host
     * activity for its picker dialog.
     */
    public static Activity getActivity(Context context)
    {
        return AppUtils.getActivity(context);
    }



    /**
     * If applyTheme arrives while rootView is still null, the theme is parked here and onBindView
     * replays it.
     */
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
        // rootView is saved before anything else, so later applyTheme calls go straight to
        // applyThemeToView instead of being deferred.
        this.rootView = rootView;

        iconView = rootView.findViewById(android.R.id.icon);
        titleView = rootView.findViewById(android.R.id.title);
        summaryView = rootView.findViewById(android.R.id.summary);

        // This lets long titles wrap onto several lines.
        titleView.setSingleLine(false);

        // This is the same tinting as setEnabled, but driven by the current isEnabled() because
        // binding may happen long after the state was set.
        if(AppUtils.getSettings(getContext()).isColorEnabled())
        {
            Integer startColor = AppUtils.getSettings(getContext()).getStartColor();
            Integer endColor = AppUtils.getSettings(getContext()).getEndColor();
            int alpha = AppUtils.getSettings(getContext()).getAlpha();

            int reactionColor = AppUtils.blendColor(endColor, startColor, alpha);
            int textColor = AppUtils.getTextColor(endColor, startColor, alpha);

            iconView.applyEnabledState(isEnabled(), reactionColor);
            titleView.setEnabled(isEnabled(), reactionColor);
            summaryView.setEnabled(isEnabled(), textColor);
        }


        if(themePending)
        {
            // The flag is cleared before the theme is applied, so a later rebind does not replay
            // the same pending theme.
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
        // A missing key gives defaultReturnValue. Any throwable from AppUtils.getPrefs or the
        // lookup is swallowed and also yields the default, so callers never see an exception.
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
        // The write goes straight to AppUtils.getPrefs under getKey(). The put result is returned
        // as-is, and false is returned only if the call throws.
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


}
