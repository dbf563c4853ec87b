/*
 * Builds lookup tables for escaping characters in JSON string literals and uses them to append a
 * quoted, escaped string. It also parses a boolean without regard to case.
 */
package app.core;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class JsonEscaper {
    public static final String[] ESCAPES;
    public static final byte[] ESCAPE_FLAGS;

    /**
     * Matching ignores case, so "TRUE" yields true, "False" yields false, and anything else, such
     * as "yes", yields null.
     */
    public static final Boolean toBooleanOrNull(String value) {
        Intrinsics.checkNotNullParameter(value, "<this>");
        if (StringsKt.equals(value, "true", true)) {
            return Boolean.valueOf(true);
        }
        return StringsKt.equals(value, "false", true) ? Boolean.valueOf(false) : null;
    }

    static {
        // Size 93 covers every code up to the backslash (92), the highest character escaped;
        // characters beyond the table are never escaped.
        String[] escapes = new String[93];
        int i = 0;
        int i2 = 0;
        while (i2 < 32) {
            int i3 = i2;
            StringBuilder builder = new StringBuilder();
            builder.append("\\u").append(hexDigit(i3 >> 12));
            builder.append(hexDigit(i3 >> 8));
            builder.append(hexDigit(i3 >> 4));
            builder.append(hexDigit(i3));
            escapes[i2] = builder.toString();
            i2++;
        }
        escapes[34] = "\\\"";
        escapes[92] = "\\\\";
        escapes[9] = "\\t";
        escapes[8] = "\\b";
        escapes[10] = "\\n";
        escapes[13] = "\\r";
        escapes[12] = "\\f";
        ESCAPES = escapes;
        byte[] flags = new byte[93];
        while (i < 32) {
            flags[i] = (byte) 1;
            i++;
        }
        flags[34] = (byte) 34;
        flags[92] = (byte) 92;
        flags[9] = (byte) 116;
        flags[8] = (byte) 98;
        flags[10] = (byte) 110;
        flags[13] = (byte) 114;
        flags[12] = (byte) 102;
        ESCAPE_FLAGS = flags;
    }

    /**
     * Maps the low four bits to a lowercase hex digit: 5 gives 5+48, which is '5', and 10 gives
     * 10+87, which is 'a'.
     */
    public static final char hexDigit(int value) {
        int digit = value & 15;
        char hex = digit < 10 ? (char) (digit + 48) : (char) (digit + 87);
        return hex;
    }

    public static final String[] getESCAPES() {
        return ESCAPES;
    }

    public static final byte[] getESCAPE_FLAGS() {
        return ESCAPE_FLAGS;
    }

    /**
     * Unescaped runs are copied in bulk between escapes; for a"b the builder receives a, then \",
     * and then the tail b, giving "a\"b".
     */
    public static final void appendQuoted(StringBuilder builder, String str) {
        Intrinsics.checkNotNullParameter(builder, "<this>");
        Intrinsics.checkNotNullParameter(str, "value");
        builder.append('\"');
        String string = str;
        int lastPos = 0;
        int length = str.length();
        int i = 0;
        while (i < length) {
            int i2 = i;
            char it = string.charAt(i2);
            String[] strArr = ESCAPES;
            if (it >= strArr.length || strArr[it] == null) {
                i = i2 + 1;
            } else {
                builder.append(string, lastPos, i2);
                builder.append(strArr[it]);
                lastPos = i2 + 1;
                i = i2 + 1;
            }
        }
        // lastPos stays 0 when nothing was escaped, so the whole string is appended in one call.
        if (lastPos != 0) {
            builder.append(string, lastPos, str.length());
        } else {
            builder.append(str);
        }
        builder.append('\"');
    }
}
