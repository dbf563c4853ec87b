/*
 * Provides a preference row for picking a ringtone. A click opens a RingtonePicker seeded with the
 * stored path or, failing that, the XML default. The chosen path is then persisted while its
 * display name becomes the summary.
 */
package idm.internet.download.manager;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;

import androidx.annotation.RequiresApi;

public class ERingtonePreference extends EPreference
{
    @RequiresApi(21)
    public ERingtonePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupClick(context);
    }

    public ERingtonePreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setupClick(context);
    }

    public ERingtonePreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupClick(context);
    }

    public ERingtonePreference(Context context)
    {
        super(context);
        setupClick(context);
    }

    /**
     * This holds the default from XML via onGetDefaultValue or from setDefaultValue. A non-String
     * default leaves it null.
     */
    public String defaultRingtone;
    @Override
    public Object onGetDefaultValue(TypedArray a, int index)
    {
        defaultRingtone = a.getString(index);
        return defaultRingtone;
    }

    @Override
    public void setDefaultValue(Object defaultValue)
    {
        super.setDefaultValue(defaultValue);

        defaultRingtone = defaultValue instanceof String ? defaultValue.toString() : null;
    }


    public final void updateRingtone(String ringtonePath, String ringtoneName)
    {
        // Only the path is stored, through EPreference's storage overrides. The name is just shown
        // as the summary and is not saved here.
        persistString(ringtonePath);
        setSummary(ringtoneName);
    }

    public final boolean onRingtoneClick(Context context, Preference preference)
    {
        // The picker starts from the stored path, or from defaultRingtone when nothing is stored.
        // Its result callback persists the new choice.
        new RingtonePicker(getActivity(context), getTitle(), getPersistedString(defaultRingtone), (ringtonePath, ringtoneName)-> updateRingtone(ringtonePath, ringtoneName)).showDialog();
        return true;
    }

    public final void setupClick(Context context)
    {
        // Each constructor calls this, so a click listener set later through
        // setOnPreferenceClickListener replaces the ringtone picker.
        setOnPreferenceClickListener(preference -> onRingtoneClick(context, preference));
    }

}
