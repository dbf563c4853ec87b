package app.core;

import android.text.TextUtils;

import java.util.HashMap;

public class PreferenceReader {


    public final HashMap values;

    public PreferenceReader(HashMap values)
    {
        this.values = values;
    }
    public HashMap getValues() {
        return values;
    }

    public boolean containsKey(String key)
    {
        return values.containsKey(key);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        try {
            String str = getString(key);
            if (TextUtils.isEmpty(str)) {
                return defValue;
            }
            return Integer.parseInt(str);

        } catch (Exception e) {
            return defValue;
        }
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        try {
            String str = (String) values.get(key);
            if (TextUtils.isEmpty(str)) {
                return defValue;
            } else if(str.equalsIgnoreCase("true"))
            {
                return true;
            }
            else if(str.equalsIgnoreCase("false"))
            {
                return false;
            }
            else{
                return defValue;
            }
        } catch (Exception e) {
            return defValue;
        }
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        try {
            return values.containsKey(key) ? (String)values.get(key) : defValue;
        } catch (Exception e) {
            return defValue;
        }
    }

    public long getLong(String key, long defValue) {
        try {
            String str = getString(key);
            if (TextUtils.isEmpty(str)) {
                return defValue;
            }
            return Long.parseLong(str);

        } catch (Exception e) {
            return defValue;
        }
    }
}
