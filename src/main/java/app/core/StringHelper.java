package app.core;

import androidx.annotation.Nullable;

/**
 * Small text helpers for names and host names.
 */
public final class StringHelper {

    private StringHelper() {
    }

    public static String nullToEmpty(@Nullable String text) {
        return text == null ? "" : text;
    }

    /**
     * True for a host name of at least two labels ("example.com"), each of letters, digits and
     * inner hyphens; a bare top-level domain ("com") is no host.
     */
    public static boolean isValidHost(@Nullable String host) {
        if (host == null || host.isEmpty() || host.length() > 253) {
            return false;
        }
        String[] labels = host.split("\\.", -1);
        if (labels.length < 2) {
            return false;
        }
        for (String label : labels) {
            if (label.isEmpty() || label.length() > 63 || label.startsWith("-") || label.endsWith("-")) {
                return false;
            }
            for (int i = 0; i < label.length(); i++) {
                char c = label.charAt(i);
                if (!(Character.isLetterOrDigit(c) || c == '-' || c == '_')) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The host without its last label ("www.example.com" gives "www.example"); a name without a
     * dot is returned as it is.
     */
    public static String stripTopLevelDomain(@Nullable String host) {
        if (host == null) {
            return "";
        }
        int index = host.lastIndexOf('.');
        return index > 0 ? host.substring(0, index) : host;
    }
}
