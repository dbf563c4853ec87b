package app.core;

public abstract class AsciiCase {
    /**
     * Returns s itself when it holds no A-Z; otherwise it copies once and converts from the first
     * uppercase char onward.
     */
    public static String toLowerCase(String s) {
        int len = s.length();
        for (int i = 0; i < len; ++i) {
            char ch = s.charAt(i);
            if (isUpperCase(ch)) {
                char[] chars = s.toCharArray();
                for (; i < len; ++i) {
                    ch = chars[i];
                    if (isUpperCase(ch)) {
                        // XOR 32 flips bit 5, so 'A' (65) becomes 'a' (97).
                        chars[i] = (char) (ch ^ 32);
                    }
                }
                return String.valueOf(chars);
            }
        }
        return s;
    }

    public static String toUpperCase(String s) {
        int len = s.length();
        for (int i = 0; i < len; ++i) {
            char ch = s.charAt(i);
            if (isLowerCase(ch)) {
                char[] chars = s.toCharArray();
                for (; i < len; ++i) {
                    ch = chars[i];
                    if (isLowerCase(ch)) {
                        chars[i] = (char) (ch ^ 32);
                    }
                }
                return String.valueOf(chars);
            }
        }
        return s;
    }

    public static boolean isUpperCase(char ch) {
        // ASCII only: 65..90 is A..Z, and letters outside ASCII are never changed.
        return ch >= 65 && ch <= 90;
    }

    public static boolean isLowerCase(char ch) {
        return ch >= 97 && ch <= 122;
    }

    public static boolean equalsIgnoreCase(CharSequence s1, CharSequence s2) {
        // s1 is read before the identity check, so s1 must be non-null even when both arguments
        // are the same object.
        int len = s1.length();

        if (s1 == s2) {
            return true;
        }
        if (len != s2.length()) {
            return false;
        }
        for (int i = 0; i < len; ++i) {
            char ch1 = s1.charAt(i);
            char ch2 = s2.charAt(i);
            if (ch1 == ch2) {
                continue;
            }
            int d1 = letterIndex(ch1);
            // Unequal chars match only when both give the same letter index below 26; for example,
            // 'Q' and 'q' both give 16.
            if (d1 >= 26 || d1 != letterIndex(ch2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The lowercase index of the letter.
     * Setting bit 5 of the char maps an ASCII uppercase letter to its lowercase form;
     * the result is taken as a char, so anything below 'a' wraps to a large value.
     *
     * @param ch The character.
     * @return The lowercase index of the character.
     */
    public static int letterIndex(char ch) {
        // Example: '@' (64) | 0x20 = 96, and 96 - 97 = -1, which as a char is 65535 and so is
        // never below 26.
        return (char) ((ch | 0x20) - 'a');
    }
}
