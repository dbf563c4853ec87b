package app.core;

/**
 * String-backed preference reader layered on PrefsSource. Every typed getter goes through
 * getString, which reads an entry via getEntry and substitutes an empty string when the key is
 * absent or lookup fails; numeric and boolean getters then parse that text and return the caller's
 * default on any parse failure. Errors never propagate from these getters.
 */
public abstract class PrefsStore extends PrefsSource {
    public PrefsStore(PrefsData prefs, int mode) {
        super(prefs, mode);
    }

    /**
     * Returns the entry's value, or val when the entry is missing or getEntry or the cast throws.
     */
    public String getStringOr(String key, String val) {
        try {
            PrefEntry entry = (PrefEntry) getEntry(key);
            if (entry == null) {
                return val;
            }
            return entry.getValue();
        } catch (Exception e) {
            return val;
        }
    }

    @Override
    public String toString() {
        // Produces text such as "Store(@1a2b3c){name=main}", using the runtime subclass name.
        return getClass().getSimpleName() + '(' + "@" + Integer.toHexString(hashCode()) + "){" + "name=" + getName() + '}';
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * An absent key gives "" and parseInt throws, so the default is returned; "42" gives 42, "4x"
     * gives val.
     */
    public int getInt(String key, int val) {
        try {
            String str = getString(key);
            if (str != null) {
                val = Integer.parseInt(str);
            }
        } catch (Throwable ignored) {
        }
        return val;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * Absent keys map to an empty string, so callers see "" rather than null from this path.
     */
    public String getString(String key) {
        return getStringOr(key, "");
    }

    /**
     * True only when getEntry returns non-null without throwing; an exception counts as absent.
     */
    public boolean contains(String key) {
        boolean ret = false;
        try {
            if (getEntry(key) != null) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Same fallback as getInt: "" or unparseable text leaves val; "9000000000" parses since it
     * fits a long.
     */
    public long getLong(String key, long val) {
        try {
            String str = getString(key);
            if (str != null) {
                val = Long.parseLong(str);
            }
        } catch (Throwable ignored) {
        }
        return val;
    }

    /**
     * The cast assumes getPrefs returns PrefsData and fails with ClassCastException otherwise.
     */
    public String getName() {
        return ((PrefsData) getPrefs()).getName();
    }

    /**
     * Only "true" or "false", in any letter case, change the result; "TRUE" gives true, while
     * "yes" or "" give val.
     */
    public boolean getBoolean(String key, boolean val) {
        boolean ret = val;
        try {
            String str = getString(key);
            if (str == null) {
                ret = val;
            } else if (str.equalsIgnoreCase("true")) {
                ret = true;
            } else if (str.equalsIgnoreCase("false")) {
                ret = false;
            } else {
                ret = val;
            }
        } catch (Exception ignored) {
        }
        return ret;
    }

    /**
     * Text such as "1.5" parses to 1.5f; "" or bad text leave val.
     */
    public float getFloat(String key, float val) {
        try {
            String str = getString(key);
            if (str != null) {
                val = Float.parseFloat(str);
            }
        } catch (Throwable ignored) {
        }
        return val;
    }

}
