package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Moves one value of a SharedPreferences file into a PrefsSource under a new key, as text; the old
 * value is removed once it was written.
 */
public class SharedPreferencesImport implements Migration {

    private final SharedPreferences prefs;
    private final String sharedPrefsKey;
    private final String key;

    public SharedPreferencesImport(Context context, String sharedPrefsName, String sharedPrefsKey, String key) {
        this.prefs = context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
        this.sharedPrefsKey = sharedPrefsKey;
        this.key = key;
    }

    @Override
    public boolean shouldMigrate() {
        return prefs.contains(sharedPrefsKey);
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        Object value = prefs.getAll().get(sharedPrefsKey);
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public void onPostMigrate(boolean migrated) {
        if (migrated) {
            prefs.edit().remove(sharedPrefsKey).apply();
        }
    }
}
