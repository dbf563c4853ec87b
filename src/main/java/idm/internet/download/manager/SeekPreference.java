/*
 * A preference row with a seek bar that stores one integer through AppUtils.getPrefs and shows it
 * as text in one of several display modes. Each constructor sets the row layout and reads the
 * limits and display options, from XML attributes or from fixed defaults. onBindView loads the
 * stored value, clamps it to [minValue, maxValue] and wires the seek bar with the value, title,
 * summary and info views. A drag changes progress through setProgressValue and is persisted only
 * when the touch ends. The info button opens a number dialog whose result onInputResult maps back
 * to a progress index, and a theme given before binding waits in pendingTheme until onBindView.
 */
package idm.internet.download.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.Preference;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.RequiresApi;

import com.ironsource.adapters.aps.R;
import com.rengwuxian.materialedittext.EImageView;
import com.rengwuxian.materialedittext.ESeekBar;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.LTextView;

import app.core.AppUtils;
import app.core.ColorSelectionListener;
import app.core.MaterialDialog;
import app.core.Sentiment;

public class SeekPreference extends Preference implements SeekBar.OnSeekBarChangeListener, ColorSelectionListener {

    /**
     * Lower bound for progress, enforced in code by the clamps in onBindView and setProgressValue;
     * the seek bar itself is given only a maximum.
     */
    public int minValue;
    public int maxValue;
    /**
     * Seek bar position, not the number shown; updateValueText and onInfoClick turn it into the
     * displayed value.
     */
    public int progress;
    /**
     * When above 1, the shown and typed values are progress times this, and typed values are
     * divided by it on the way back.
     */
    public int multiplier;
    public boolean showPercent = false;
    /**
     * When false, the number shown is progress + 1, so position 0 reads as 1.
     */
    public boolean zeroIndexed = false;
    /**
     * Selects AppUtils speed formatting for display and buffer-size index conversion for typed
     * input, taking precedence over every other display mode.
     */
    public boolean speedMode = false;
    public boolean speedBytes = false;
    public String unit;
    /**
     * Read only from XML, so it stays null when there are no attributes; when set, it replaces the
     * number at or below minValue.
     */
    public String zeroText;
    public ETextView valueText;
    public ETextView titleView;
    public EImageView infoButton;
    public LTextView summaryView;
    public ESeekBar seekBar;
    /**
     * Non-null once onBindView has run, which is how applyTheme decides between applying a theme
     * now and deferring it.
     */
    public View boundView;
    /**
     * Only the latest theme passed to applyTheme before binding is kept; themePending tells
     * onBindView to apply it.
     */
    public Resources.Theme pendingTheme;
    public boolean themePending = false;

    public SeekPreference(Context context) {
        super(context);
        initAttributes(null);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SeekPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initAttributes(attrs);
    }

    public SeekPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(attrs);
    }

    public SeekPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(attrs);
    }

    /**
     * Runs in every constructor; a null attribute set means loadAttributes falls back to its fixed
     * defaults.
     */
    private void initAttributes(AttributeSet attrs) {
        setLayoutResource(2131559074);

        loadAttributes(attrs);
    }

    @Override
    public boolean getPersistedBoolean(boolean def) {
        // Reads go through AppUtils.getPrefs with the preference key, and any throwable returns
        // the caller's default; each getPersisted override below follows this pattern.
        try {
            return AppUtils.getPrefs(getContext()).getBoolean(getKey(), def);
        } catch (Throwable ignored) {
        }
        return def;
    }

    @Override
    public float getPersistedFloat(float def) {
        try {
            return AppUtils.getPrefs(getContext()).getFloat(getKey(), def);
        } catch (Throwable ignored) {
        }
        return def;
    }

    @Override
    public int getPersistedInt(int def) {
        try {
            return AppUtils.getPrefs(getContext()).getInt(getKey(), def);
        } catch (Throwable ignored) {
        }
        return def;
    }

    @Override
    public long getPersistedLong(long def) {
        try {
            return AppUtils.getPrefs(getContext()).getLong(getKey(), def);
        } catch (Throwable ignored) {
        }
        return def;
    }

    @Override
    public String getPersistedString(String defaultReturnValue) {
        try {
            return AppUtils.getPrefs(getContext()).getString(getKey(), defaultReturnValue);
        } catch (Throwable ignored) {
        }
        return defaultReturnValue;
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        // Recorded first, so that a theme arriving later is applied directly by applyTheme instead
        // of being deferred.
        boundView = view;

        // A stored value replaces the XML default or the last in-memory value, then the clamp
        // keeps it in range; for example, a stored 150 with maxValue 100 becomes 100.
        progress = getPersistedInt(progress);

        if (progress < minValue)
            progress = minValue;

        if (progress > maxValue)
            progress = maxValue;

        valueText = view.findViewById(R.id.seekbar_value);
        seekBar = view.findViewById(R.id.seekbar);
        infoButton = view.findViewById(R.id.info_btn);

        // The listener is attached before setProgress, but onProgressChanged ignores changes that
        // do not come from the user, so this call does not run setProgressValue.
        seekBar.setMax(maxValue);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(progress);

        updateValueText();

        titleView = view.findViewById(android.R.id.title);
        summaryView = view.findViewById(android.R.id.summary);
        titleView.setSingleLine(false);

        // With the custom theme, title and disabled colors are blended from accent, primary and
        // background alpha and passed to each view's own enabled-state method; setEnabled repeats
        // this block.
        if (AppUtils.getSettings(getContext()).isCustomTheme()) {
            Integer primary = AppUtils.getSettings(getContext()).getPrimaryColor();
            Integer accent = AppUtils.getSettings(getContext()).getAccentColor();
            int alpha = AppUtils.getSettings(getContext()).getBackgroundAlpha();
            int titleColor = AppUtils.blendColors(accent, primary, alpha);
            int disabledTextColor = AppUtils.getDisabledTextColor(accent, primary, alpha);

            titleView.setEnabled(isEnabled(), titleColor);
            summaryView.setEnabled(isEnabled(), disabledTextColor);
            valueText.setEnabled(isEnabled(), disabledTextColor);
            infoButton.applyEnabledState(isEnabled(), titleColor);
        }

        infoButton.setOnClickListener(v -> onInfoClick(v));


        // The flag is cleared before the deferred theme is applied, so a later bind does not apply
        // it a second time.
        if (themePending) {
            themePending = false;
            applyThemeToView(pendingTheme, boundView);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int newValue, boolean fromUser) {
        // Only user drags pass; they update progress and the value text, and nothing is stored
        // until onStopTrackingTouch.
        if (!fromUser) {
            return;
        }

        setProgressValue(newValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A drag is stored once, at release, and only then are the view refreshed and the change
        // listener called; the listener's boolean result is not used.
        persistInt(progress);

        notifyChanged();

        callChangeListener(progress);
    }

    @Override
    public boolean persistBoolean(boolean value) {
        // Writes use the same store and key as the getPersisted overrides, and any throwable makes
        // them return false instead of propagating.
        try {
            return AppUtils.getPrefs(getContext()).putBoolean(getKey(), value);
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    public boolean persistFloat(float value) {
        try {
            return AppUtils.getPrefs(getContext()).putFloat(getKey(), value);
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    public boolean persistInt(int value) {
        try {
            return AppUtils.getPrefs(getContext()).putInt(getKey(), value);
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    public boolean persistLong(long value) {
        try {
            return AppUtils.getPrefs(getContext()).putLong(getKey(), value);
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    public boolean persistString(String value) {
        try {
            return AppUtils.getPrefs(getContext()).putString(getKey(), value);
        } catch (Throwable ignored) {
        }
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The views are null until the first onBindView, so enabling earlier throws here, the
        // catch absorbs it, and only the framework's enabled state changes.
        try {

            if (AppUtils.getSettings(getContext()).isCustomTheme()) {
                Integer primary = AppUtils.getSettings(getContext()).getPrimaryColor();
                Integer accent = AppUtils.getSettings(getContext()).getAccentColor();
                int alpha = AppUtils.getSettings(getContext()).getBackgroundAlpha();
                int titleColor = AppUtils.blendColors(accent, primary, alpha);
                int disabledTextColor = AppUtils.getDisabledTextColor(accent, primary, alpha);

                titleView.setEnabled(enabled, titleColor);
                summaryView.setEnabled(enabled, disabledTextColor);
                valueText.setEnabled(enabled, disabledTextColor);
                infoButton.applyEnabledState(enabled, titleColor);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Clamps newValue to [minValue, maxValue] and returns true only when that changes progress, so
     * callers persist only real changes; with max 100 and progress 100, an input of 250 clamps to
     * 100 and returns false. It neither moves the seek bar nor persists.
     */
    public boolean setProgressValue(int newValue) {

        if (newValue < minValue) {
            newValue = minValue;
        }

        if (newValue > maxValue) {
            newValue = maxValue;
        }

        if (progress != newValue) {

            progress = newValue;

            updateValueText();
            return true;
        }
        return false;
    }

    /**
     * Only the field changes; the seek bar's maximum and the clamp of progress catch up at the
     * next onBindView.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public final void onInfoClick(View view) {
        Activity activity = EPreference.getActivity(getContext());

        // The dialog needs an Activity; without one, only a toast is shown.
        if (activity == null) {
            AppUtils.toast(AppUtils.getAppContext(), view.getContext().getString(2131953863));
            return;
        }

        // Turns progress into the number the user sees, as updateValueText does: multiplier 5 with
        // progress 4 gives 20, and one-based progress 9 gives 10. prefill stays null, leaving the
        // field empty, when progress and minValue are both 0, or both -1 in the one-based branch.
        String prefill = null;
        if (speedMode) {
            prefill = String.valueOf(AppUtils.indexToBufferSize(progress, speedBytes));
        } else if (multiplier > 1) {
            if (progress != 0 || minValue != 0)
                prefill = String.valueOf(progress * multiplier);
        } else {
            if (zeroIndexed) {
                if (progress != 0 || minValue != 0)
                    prefill = String.valueOf(progress);
            } else {
                if (progress != -1 || minValue != -1)
                    prefill = String.valueOf(progress + 1);
            }
        }

        // Speed mode always labels the field in KB/s; otherwise a non-empty unit is added in
        // parentheses.
        CharSequence title = speedMode
                ? TextUtils.concat(getTitle(), " (KB/s)")
                : (TextUtils.isEmpty(unit) ? getTitle() : TextUtils.concat(getTitle(), " (", unit, ")"));

        new MaterialDialog.Builder(activity)
                .title(title)
                .input(null, prefill, true, (dialog1, input) -> ignoreInput(dialog1, input))
                .inputRange(0, 10)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .positiveText(2131951688)
                .negativeText(2131951665)
                .onPositive((dialog1, which) -> onInputResult(view, dialog1, which))
                .show();
    }

    // The entered value is read when the positive button is pressed.
    public static void ignoreInput(MaterialDialog dialog, CharSequence input) {
    }

    public void loadAttributes(AttributeSet attrs) {

        // Defaults without attributes: progress 1, range 0 to 100, multiplier 1, plain one-based
        // numbering and an empty unit.
        if (attrs == null) {
            progress = 1;
            minValue = 0;
            maxValue = 100;
            multiplier = 1;
            showPercent = false;
            zeroIndexed = false;
            unit = "";
            speedMode = false;
            speedBytes = false;
        } else {

            TypedArray a = getContext().obtainStyledAttributes(attrs, idm.internet.download.manager.R.styleable.SeekPreference);
            try {
                minValue = a.getInt(6, 0);
                maxValue = a.getInt(5, 100);
                multiplier = a.getInt(11, 1);
                showPercent = a.getBoolean(8, false);
                zeroIndexed = a.getBoolean(7, false);
                unit = a.getString(10);
                speedMode = a.getBoolean(9, false);
                speedBytes = a.getBoolean(12, false);
                zeroText = a.getString(4);
                // The starting progress comes from the integer android:defaultValue attribute, or
                // 1 when it is absent; onBindView then overrides it with any stored value.
                progress = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 1);
            } finally {
                // Recycling in finally releases the TypedArray even when a read throws.
                a.recycle();
            }
        }
    }

    /**
     * Precedence is speed mode, then zeroText at or below minValue, then the multiplied value,
     * then the plain value. For example, progress 4 with multiplier 5 and unit MB gives "20 MB".
     * It writes to valueText, so it runs only after onBindView has found that view.
     */
    public final void updateValueText() {

        if (speedMode) {
            valueText.setText(AppUtils.formatSpeed(getContext(), progress, speedBytes));
        } else if (!TextUtils.isEmpty(zeroText) && progress <= minValue) {
            valueText.setText(zeroText);
        } else if (multiplier > 1) {
            if (AppUtils.isBlank(unit)) {
                valueText.setText(String.valueOf(progress * multiplier) + percentSuffix());
            } else {
                valueText.setText(String.valueOf(progress * multiplier) + " " + unit + percentSuffix());
            }
        } else {
            if (AppUtils.isBlank(unit)) {
                valueText.setText(String.valueOf(zeroIndexed ? progress : (1 + progress)) + percentSuffix());
            } else {
                valueText.setText(String.valueOf(zeroIndexed ? progress : (1 + progress)) + " " + unit + percentSuffix());
            }
        }
    }

    public final void onInputResult(View view, MaterialDialog dialog, Sentiment which) {
        try {

            // minValue is the fallback passed to AppUtils.parseLong, and values above
            // Integer.MAX_VALUE are capped before the narrowing cast.
            int newValue = (int) Math.min(AppUtils.parseLong(dialog.getInputEditText().getText(), minValue), Integer.MAX_VALUE);

            // Reverses the display mapping. Speed values go through bufferSizeToIndex, and
            // multiplied values are divided with truncation, so 23 with multiplier 5 gives 4.
            // One-based values drop by one, while numbers above maxValue are left for
            // setProgressValue to clamp: with max 100, 100 becomes 99 and 150 becomes 100.
            if (speedMode) {
                newValue = AppUtils.bufferSizeToIndex(newValue, speedBytes);
            } else if (multiplier > 1) {
                newValue = newValue / multiplier;
            } else if (!zeroIndexed) {
                if (newValue <= maxValue) {
                    newValue = newValue - 1;
                }
            }

            // Unlike a drag, an accepted entry moves the bar and persists at once; an entry that
            // clamps to the current value does nothing.
            if (setProgressValue(newValue)) {
                seekBar.setProgress(progress);
                persistInt(progress);
                notifyChanged();
                callChangeListener(progress);
            }

        } catch (Throwable e) {
            // Any failure, including a view that was never bound, is reported as a toast showing
            // the exception message.
            AppUtils.toast(view.getContext(), e.getMessage());
        }
    }

    public final String percentSuffix() {

        // The percentage is progress over maxValue, ignoring minValue and multiplier, so progress
        // 25 of 200 gives 12.5 before formatting; a maxValue of 0 or below returns an empty string
        // instead of dividing.
        if (showPercent && maxValue > 0) {
            return " (" + AppUtils.formatDouble(100.0d * ((double) progress / (double) maxValue), 1) + "%)";
        }

        return "";
    }

    @Override
    public void applyTheme(Resources.Theme theme) {
        // A bound view gets the theme at once; otherwise the theme is stored for onBindView.
        if (boundView != null) {
            themePending = false;
            applyThemeToView(theme, boundView);
        } else {
            themePending = true;
            pendingTheme = theme;
        }
    }

}
