/*
 * Forwards each string helper to StringCompat, and sanitize and getVersion to RuntimeInfo, adding
 * no logic of its own. Every argument, including mask and marker, passes through unchanged, so
 * results and failures come entirely from those classes.
 */
package app.core;

public abstract class StringUtilsKt {
    public static final String joinStrings(String s, String s1) {
        return StringCompat.join(s, s1);
    }

    public static final boolean hasFlag(String s, boolean checkEmpty) {
        return StringCompat.check(s, checkEmpty);
    }

    public static final String sanitize(String s) {
        return RuntimeInfo.sanitize(s);
    }

    /**
     * mask and marker are handed over as received; this layer applies no default values itself.
     */
    public static int indexOfWithDefault(String string, int startIndex, int endIndex, int defaultValue, int mask, Object marker) {
        return StringCompat.indexOfWithDefault(string, startIndex, endIndex, defaultValue, mask, marker);
    }

    public static long parseLongWithDefault(String string, long min, long max, long defaultValue, int mask, Object marker) {
        return StringCompat.parseLongWithDefault(string, min, max, defaultValue, mask, marker);
    }

    public static final int indexOf(String string, int startIndex, int endIndex, int defaultValue) {
        return StringCompat.indexOf(string, startIndex, endIndex, defaultValue);
    }

    public static final int getVersion() {
        return RuntimeInfo.getVersion();
    }

    public static final long parseLong(String string, long radix, long startIndex, long defaultValue) {
        return StringCompat.parseLong(string, radix, startIndex, defaultValue);
    }
}
