/*
 * Reads and writes text settings through SharedPreferences and hides the version key from get,
 * put, remove-free listing and getAll. While isEnabled() answers false, put and remove collect in
 * one shared pending editor and report success; flush later commits that editor in one go. The
 * version is always written at once.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Settings kept in the app's private SharedPreferences file of the store's name; every value is
 * text. The layout version is kept under its own key in the same file.
 */
public class ContextStorage extends PreferenceStorage {

    private static final String VERSION_KEY = "prefs_store_version";

    private final Context context;
    private final SharedPreferences prefs;
    private SharedPreferences.Editor pending;

    public ContextStorage(Context context, String name, Type type) {
        super(name, type);
        // Holding the application context when one exists keeps the storage from holding on to a
        // screen.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public PrefEntry get(String key) {
        // Checking contains first makes an absent key give null rather than an entry with a null
        // value.
        if (key == null || VERSION_KEY.equals(key) || !prefs.contains(key)) {
            return null;
        }
        // Reading through getAll lets a value stored as another type, such as the int 5, come back
        // as its text "5".
        Object value = prefs.getAll().get(key);
        return new PrefEntry(key, value == null ? null : String.valueOf(value));
    }

    @Override
    public synchronized boolean put(String key, String value) {
        if (key == null || VERSION_KEY.equals(key)) {
            return false;
        }
        if (!isEnabled()) {
            // The editor is reused until flush, so every change made while disabled lands in a
            // single commit.
            if (pending == null) {
                pending = prefs.edit();
            }
            pending.putString(key, value);
            return true;
        }
        return prefs.edit().putString(key, value).commit();
    }

    @Override
    public synchronized boolean remove(String key) {
        if (!isEnabled()) {
            if (pending == null) {
                pending = prefs.edit();
            }
            pending.remove(key);
            return true;
        }
        return prefs.edit().remove(key).commit();
    }

    @Override
    public Collection<PrefEntry> getAll() {
        List<PrefEntry> entries = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (!VERSION_KEY.equals(entry.getKey())) {
                entries.add(new PrefEntry(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue())));
            }
        }
        return entries;
    }

    @Override
    public int getVersion() {
        // A file never versioned reads as 0.
        return prefs.getInt(VERSION_KEY, 0);
    }

    @Override
    public boolean setVersion(int version) {
        return prefs.edit().putInt(VERSION_KEY, version).commit();
    }

    @Override
    protected synchronized void flush() {
        if (pending != null) {
            pending.commit();
            // Clearing it lets the next disabled write start a fresh editor.
            pending = null;
        }
    }
}
