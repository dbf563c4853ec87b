/*
 * Stores a color as a hex string in the app's settings store instead of the preference framework's
 * own storage, shows it as summary text and a round swatch, and opens a color picker dialog on
 * click. Every getPersisted and persist override goes through AppUtils.getSettings under getKey();
 * on any exception a read returns the caller's default and a write returns false. Every
 * constructor calls readAttributes to load picker options and layouts. onBindView caches the row
 * views, which setEnabled, setPreviewColor, onColorSelected and applyTheme use later. The dialog
 * is tagged by key so that onAttachedToActivity can hand this listener back to a dialog the
 * fragment manager recreated.
 */
package idm.internet.download.manager;

import androidx.fragment.app.FragmentActivity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.rengwuxian.materialedittext.EImageView;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.LTextView;

import app.core.ColorSelectionListener;
import core.AppUtils;
import app.core.ColorSelectionListener2;

public class EColorPreference extends Preference implements ColorSelectionListener, ColorSelectionListener2 {

    /**
     * When false, clicks open nothing and no dialog listener is reattached.
     */
    public boolean showDialog;
    /**
     * Comes from the styleable's presets array, or ColorPickerDialog.MATERIAL_COLORS when none is
     * given.
     */
    public int[] presets;
    public int dialogType;
    public int titleResId;
    /**
     * The value 1 selects the alternate widget layout for the current shape; any other value
     * selects the default one.
     */
    public int previewSize;
    public int colorShape;
    public boolean allowColorShades;
    public boolean allowCustom;
    public boolean showAlphaSlider;
    public boolean showColorShades;

    /**
     * This and the other view fields stay null until onBindView runs, so methods that touch them
     * need a bound row.
     */
    public View swatchView;
    /**
     * Holds a theme that arrived before binding; onBindView applies it when themePending is set.
     */
    public Resources.Theme pendingTheme;
    /**
     * Raw string from XML or from setDefaultValue; parseColorOrDefault turns it into a color when
     * nothing is stored.
     */
    public String defaultValue;
    public View rootView;
    public EImageView iconView;
    public ETextView titleView;
    public LTextView summaryView;

    public EColorPreference(Context context) {
        super(context);
        readAttributes(null);
    }

    public EColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public EColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    @RequiresApi(21)
    public EColorPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    @Override
    public boolean getPersistedBoolean(boolean defaultReturnValue) {
        try {
            defaultReturnValue = AppUtils.getSettings(getContext()).getBoolean(getKey(), defaultReturnValue);
        } catch (Throwable e) {
        }
        return defaultReturnValue;
    }

    @Override
    public float getPersistedFloat(float defaultReturnValue) {
        try {
            defaultReturnValue = AppUtils.getSettings(getContext()).getFloat(getKey(), defaultReturnValue);
        } catch (Throwable e) {
        }
        return defaultReturnValue;
    }

    @Override
    public int getPersistedInt(int defaultReturnValue) {
        try {
            defaultReturnValue = AppUtils.getSettings(getContext()).getInt(getKey(), defaultReturnValue);
        } catch (Throwable e) {
        }
        return defaultReturnValue;
    }

    @Override
    public long getPersistedLong(long defaultReturnValue) {
        try {
            defaultReturnValue = AppUtils.getSettings(getContext()).getLong(getKey(), defaultReturnValue);
        } catch (Throwable e) {
        }
        return defaultReturnValue;
    }

    @Override
    public String getPersistedString(String defaultReturnValue) {
        try {
            defaultReturnValue = AppUtils.getSettings(getContext()).getString(getKey(), defaultReturnValue);
        } catch (Throwable e) {
        }
        return defaultReturnValue;
    }

    /**
     * A dialog fragment restored by the fragment manager does not keep its listener, so it is
     * looked up by tag and pointed back at this preference; the cast assumes the context is a
     * FragmentActivity.
     */
    @Override
    public void onAttachedToActivity() {
        super.onAttachedToActivity();
        if (showDialog) {
            ColorPickerDialog fragment = (ColorPickerDialog) ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentByTag(dialogTag());
            if (fragment != null) {
                fragment.setColorPickerDialogListener(this);
            }
        }
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        rootView = view;

        iconView = view.findViewById(android.R.id.icon);
        titleView = view.findViewById(android.R.id.title);
        summaryView = view.findViewById(android.R.id.summary);
        swatchView = view.findViewById(R.id.color_swatch);

        // Lets long titles wrap instead of being cut to one line.
        titleView.setSingleLine(false);

        // With custom colors on, the icon and title are tinted with a blend of the accent and
        // primary colors at the stored alpha, and the summary gets a contrasting text color.
        if (AppUtils.getSettings(getContext()).isCustomColorEnabled()) {
            Integer primary = AppUtils.getSettings(getContext()).getPrimaryColor();
            Integer accent = AppUtils.getSettings(getContext()).getAccentColor();
            int alpha = AppUtils.getSettings(getContext()).getAlphaValue();

            int background = AppUtils.blendColors(accent, primary, alpha);
            int contrast = AppUtils.getTextColor(accent, primary, alpha);

            iconView.applyEnabledState(isEnabled(), background);

            titleView.setEnabled(isEnabled(), background);
            summaryView.setEnabled(isEnabled(), contrast);
        }

        // An empty or unparseable stored value falls back to a per-key default, so the summary
        // always shows a valid hex string.
        int color1 = parseColorOrDefault(getPersistedString(defaultValue));
        String hexColor = AppUtils.formatColor(color1);
        summaryView.setText(hexColor);
        setPreviewColor(color1);

        ColorPanelView colorPanelView = (ColorPanelView) view.findViewById(R.id.color_panel);
        if (colorPanelView != null) colorPanelView.setColor(color1);

        // Applies a theme that applyTheme deferred because the row was not bound yet; the flag is
        // cleared first so the theme is applied only once.
        if (this.themePending) {
            this.themePending = false;
            this.applyTheme(this.pendingTheme, this.rootView);
        }
    }

    @Override
    public void onClick() {
        super.onClick();
        // The current stored color seeds the dialog so that it opens on the existing choice.
        int color = parseColorOrDefault(getPersistedString(defaultValue));
        if (showDialog) {
            ColorPickerDialog fragment = ColorPickerDialog.newBuilder().setDialogType(dialogType).setDialogTitle(titleResId).setColorShape(colorShape).setPresets(presets).setAllowCustom(allowCustom)
                    .setAllowPresets(allowColorShades).setShowAlphaSlider(showAlphaSlider).setShowColorShades(showColorShades)
                    .setColor(color).create();

            fragment.setColorPickerDialogListener(this);
            fragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), dialogTag());
        }
    }

    @Override
    public void onDialogCancelClicked(int dialogId) {

    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        String hexColor = AppUtils.formatColor(color);
        // A change listener that returns false vetoes the color, and nothing is updated or stored.
        if (!callChangeListener(hexColor)) {
            return;
        }
        summaryView.setText(hexColor);
        setPreviewColor(color);
        // The row is updated before the value is persisted, and notifyChanged then makes the list
        // rebind the row.
        persistString(hexColor);
        notifyChanged();
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        try {
            // Also cached in defaultValue, so parseColorOrDefault has a fallback before anything
            // is stored.
            defaultValue = a.getString(index);
        } catch (Throwable e) {
        }
        return defaultValue;
    }

    @Override
    public boolean persistBoolean(boolean value) {
        boolean ret = false;
        try {
            ret = AppUtils.getSettings(getContext()).putBoolean(getKey(), value);
        } catch (Throwable e) {
        }
        return ret;
    }

    @Override
    public boolean persistFloat(float value) {
        boolean ret = false;
        try {
            ret = AppUtils.getSettings(getContext()).putFloat(getKey(), value);
        } catch (Throwable e) {
        }
        return ret;
    }

    @Override
    public boolean persistInt(int value) {
        boolean ret = false;
        try {
            ret = AppUtils.getSettings(getContext()).putInt(getKey(), value);
        } catch (Throwable e) {
        }
        return ret;
    }

    @Override
    public boolean persistLong(long value) {
        boolean ret = false;
        try {
            ret = AppUtils.getSettings(getContext()).putLong(getKey(), value);
        } catch (Throwable e) {
        }
        return ret;
    }

    @Override
    public boolean persistString(String value) {
        boolean ret = false;
        try {
            ret = AppUtils.getSettings(getContext()).putString(getKey(), value);
        } catch (Throwable e) {
        }
        return ret;
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        super.setDefaultValue(defaultValue);
        try {
            // A value that is not a String becomes "", which parseColorOrDefault treats as empty
            // and so uses the per-key fallback.
            this.defaultValue = (defaultValue != null && defaultValue instanceof String ? String.valueOf(defaultValue) : "");
        } catch (Throwable e) {
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Before onBindView the view fields are null; the resulting exception is swallowed, so
        // only the base enabled state changes.
        try {
            if (AppUtils.getSettings(getContext()).isCustomColorEnabled()) {
                Integer primary = AppUtils.getSettings(getContext()).getPrimaryColor();
                Integer accent = AppUtils.getSettings(getContext()).getAccentColor();
                int alpha = AppUtils.getSettings(getContext()).getAlphaValue();

                int background = AppUtils.blendColors(accent, primary, alpha);
                int contrast = AppUtils.getTextColor(accent, primary, alpha);

                iconView.applyEnabledState(enabled, background);

                titleView.setEnabled(enabled, background);
                summaryView.setEnabled(enabled, contrast);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Keyed per preference so that several color preferences on one screen keep separate dialog
     * tags.
     */
    public String dialogTag() {
        return "color_" + getKey();
    }

    /**
     * Example: "#FF0000" parses to red; "" or "xyz" falls through to the key check, where
     * "idm_pref_overlay_text_color" gives -1 (Color.WHITE) and an unmatched key keeps -16777216
     * (Color.BLACK).
     */
    public final int parseColorOrDefault(String color) {
        int primaryColor = -16777216;
        try {
            if (!AppUtils.isEmpty(color)) {
                return Color.parseColor(color);
            }
        } catch (Throwable e) {
        }
        try {
            if (!AppUtils.isEmpty(getKey())) {
                if (getKey().equals("idm_pref_overlay_text_color")) {
                    primaryColor = -1;
                } else if (getKey().equals("idm_pref_background_color_overlay")) {
                    primaryColor = getContext().getResources().getColor(2131100677);
                } else if (getKey().equals("idm_pref_progressbar_color_overlay")) {
                    primaryColor = getContext().getResources().getColor(2131100678);
                }
            }
        } catch (Throwable e) {
        }
        return primaryColor;
    }

    /**
     * The styleable is read by raw index; with null attrs, each get call returns the default given
     * here.
     */
    public final void readAttributes(AttributeSet attrs) {
        setLayoutResource(2131558652);
        setPersistent(true);
        TypedArray a;
        a = getContext().obtainStyledAttributes(attrs, com.jaredrummler.android.colorpicker.R.styleable.ColorPreference);
        showDialog = a.getBoolean(9, true);
        dialogType = a.getInt(5, 1);
        colorShape = a.getInt(3, 1);
        allowCustom = a.getBoolean(1, true);
        allowColorShades = a.getBoolean(0, true);
        showAlphaSlider = a.getBoolean(7, false);
        showColorShades = a.getBoolean(8, true);
        previewSize = a.getInt(6, 0);
        int presetsId = a.getResourceId(2, 0);
        titleResId = a.getResourceId(4, 2131952113);
        if (presetsId != 0) {
            presets = getContext().getResources().getIntArray(presetsId);
        } else {
            presets = ColorPickerDialog.MATERIAL_COLORS;
        }
        // The widget layout is chosen from four options by shape, where 1 is one family, and then
        // by preview size.
        if (colorShape == 1) {
            setWidgetLayoutResource(previewSize == 1 ? 2131558662 : 2131558661);
        } else {
            setWidgetLayoutResource(previewSize == 1 ? 2131558664 : 2131558663);
        }

        // The TypedArray must be recycled once read, and nothing reads it after this point.
        a.recycle();
    }

    public void setPreviewColor(int color) {
        // Needs a bound row, because swatchView is null before onBindView.
        swatchView.setBackgroundDrawable(createSwatch(color));
    }

    public boolean themePending = false;

    // Applies the theme now if the view is bound, otherwise on the next bind
    @Override
    public void applyTheme(android.content.res.Resources.Theme theme) {
        View view = rootView;
        if (rootView != null) {
            this.themePending = false;
            this.applyTheme(theme, view);
        } else {
            // Only the latest theme is kept; onBindView consumes it on the next bind.
            this.themePending = true;
            this.pendingTheme = theme;
        }

    }

    /**
     * Builds a 36 dp oval with a 1 px stroke that contrasts with what shows through it.
     */
    public GradientDrawable createSwatch(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        int size = AppUtils.dpToPx(getContext(), 36);
        drawable.setSize(size, size);
        drawable.setColor(color);
        Integer primary = AppUtils.getSettings(getContext()).getPrimaryColor();
        // A fully transparent color shows the background, so the stroke is picked against the
        // primary color instead. For example, alpha 0 with a light primary gives a black stroke.
        // With no primary color set, the color itself decides.
        if (Color.alpha(color) == 0 && primary != null) {
            if (AppUtils.isLightColor(primary, false)) {
                drawable.setStroke(1, Color.BLACK);
            } else {
                drawable.setStroke(1, Color.WHITE);
            }
        } else {
            if (AppUtils.isLightColor(color, false)) {
                drawable.setStroke(1, Color.BLACK);
            } else {
                drawable.setStroke(1, Color.WHITE);
            }
        }
        return drawable;
    }

}
