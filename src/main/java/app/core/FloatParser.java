/*
 * Parses a decimal float, with optional sign, fraction and e or E exponent, from a slice of a
 * string, returning Float.NaN for rejected text or a magnitude outside its range. Digits build a
 * long mantissa while a separate decimal exponent tracks the point and deferred zeros, and the
 * result is the mantissa scaled through the power-of-ten tables. parseFloat leaves the position
 * field at the first unconsumed character for getPosition to read, so each instance handles one
 * parse at a time.
 */
package app.core;

public class FloatParser {

    public int position;

    /**
     * Entry i holds 10 to the power i, for i from 0 to 38.
     */
    public static final float[] POSITIVE_POWERS_OF_TEN = new float[] {
        1.0f,
        10.0f,
        100.0f,
        1000.0f,
        10000.0f,
        100000.0f,
        1000000.0f,
        10000000.0f,
        100000000.0f,
        1000000000.0f,
        10000000000.0f,
        100000000000.0f,
        1000000000000.0f,
        10000000000000.0f,
        100000000000000.0f,
        1000000000000000.0f,
        10000000000000000.0f,
        100000000000000000.0f,
        1.0E18f,
        1.0E19f,
        1.0E20f,
        1.0E21f,
        1.0E22f,
        1.0E23f,
        1.0E24f,
        1.0E25f,
        1.0E26f,
        1.0E27f,
        1.0E28f,
        1.0E29f,
        1.0E30f,
        1.0E31f,
        1.0E32f,
        1.0E33f,
        1.0E34f,
        1.0E35f,
        1.0E36f,
        1.0E37f,
        1.0E38f,
    };

    /**
     * Entry i holds 10 to the power minus i, indexed by a negative exponent's absolute value.
     */
    public static final float[] NEGATIVE_POWERS_OF_TEN = new float[] {
        1.0f,
        0.1f,
        0.01f,
        0.001f,
        1.0E-4f,
        1.0E-5f,
        1.0E-6f,
        1.0E-7f,
        1.0E-8f,
        1.0E-9f,
        1.0E-10f,
        1.0E-11f,
        1.0E-12f,
        1.0E-13f,
        1.0E-14f,
        1.0E-15f,
        1.0E-16f,
        1.0E-17f,
        1.0E-18f,
        1.0E-19f,
        1.0E-20f,
        1.0E-21f,
        1.0E-22f,
        1.0E-23f,
        1.0E-24f,
        1.0E-25f,
        1.0E-26f,
        1.0E-27f,
        1.0E-28f,
        1.0E-29f,
        1.0E-30f,
        1.0E-31f,
        1.0E-32f,
        1.0E-33f,
        1.0E-34f,
        1.0E-35f,
        1.0E-36f,
        1.0E-37f,
        1.0E-38f,
    };

    /**
     * Equals Long.MAX_VALUE / 10; a mantissa above it would overflow when multiplied by 10.
     */
    public static long limit = 922337203685477580L;

    /**
     * length is an exclusive end index, not a count: parsing "x1.5" uses start 1 and length 4.
     */
    public float parseFloat(String str, int start, int length) {
        position = start;
        if (start >= length) {
            return Float.NaN;
        }

        boolean negative = false;
        switch (str.charAt(start)) {
            case '+':
                position++;
                break;
            case '-':
                negative = true;
                position++;
                break;
        }
        int digitsStart = position;
        long mantissa = 0;
        int numDigits = 0;
        int exponent = 0;
        int numLeadingZeroes = 0;
        boolean foundDecimalPoint = false;
        int decimalPointPosition = 0;
        while (position < length) {
            int c = str.charAt(position);
            if (c == '0') {
                // Leading zeros, including those after the point as in "0.05", add nothing to the
                // mantissa but are counted for the exponent.
                if (numDigits == 0) {
                    numLeadingZeroes++;
                } else {
                    // Trailing zeroes are only applied once another non-zero digit follows
                    exponent++;
                }
            } else if (c >= '1' && c <= '9') {
                // Deferred zeros are folded in now: in "105" the zero leaves exponent 1, so 1
                // becomes 10 before 5 is appended.
                numDigits += exponent;
                while (exponent > 0) {
                    if (mantissa > limit) {
                        return Float.NaN;
                    }
                    mantissa *= 10;
                    exponent--;
                }
                if (mantissa > limit) {
                    return Float.NaN;
                }
                mantissa = (mantissa * 10) + (c - '0');
                numDigits++;
                // The limit check still lets mantissa * 10 + digit pass Long.MAX_VALUE; the wrap
                // to a negative value is caught here.
                if (mantissa < 0) {
                    return Float.NaN;
                }
            } else {
                if (c != '.' || foundDecimalPoint) {
                    break;
                }
                decimalPointPosition = position - digitsStart;
                foundDecimalPoint = true;
            }
            position++;
        }
        // A point with no digits after it, as in "5." or "5.e3", is rejected.
        if (foundDecimalPoint && position == digitsStart + decimalPointPosition + 1) {
            return Float.NaN;
        }
        // Only zeros, as in "00.0", count as one digit so the value comes out as zero.
        if (numDigits == 0) {
            if (numLeadingZeroes == 0) {
                return Float.NaN;
            }
            numDigits = 1;
        }
        // The point's offset replaces the deferred-zero count: "10.5" gives 2 - 0 - 3 = -1, so 105
        // becomes 10.5.
        if (foundDecimalPoint) {
            exponent = decimalPointPosition - numLeadingZeroes - numDigits;
        }
        if (position < length) {
            char charAt = str.charAt(position);
            if (charAt == 'E' || charAt == 'e') {
                int i3 = position + 1;
                position = i3;
                if (i3 == length) {
                    return Float.NaN;
                }
                boolean exponentNegative = false;
                boolean noExponent = false;
                switch (str.charAt(i3)) {
                    case '+':
                        position++;
                        break;
                    case '-':
                        exponentNegative = true;
                        position++;
                        break;
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        break;
                    default:
                        // No sign or digit after the 'e': step back so the number ends before it
                        // and the 'e' stays unconsumed.
                        position--;
                        noExponent = true;
                        break;
                }
                if (!noExponent) {
                    int exponentStart = position;
                    int exponentValue = 0;
                    while (position < length) {
                        int digit = str.charAt(position);
                        if (digit < '0' || digit > '9') {
                            break;
                        }
                        if (exponentValue > (Integer.MAX_VALUE - 9) / 10) {
                            return Float.NaN;
                        }
                        exponentValue = (exponentValue * 10) + (digit - '0');
                        position++;
                    }
                    // A sign with no digits, as in "1e+", fails.
                    if (position == exponentStart) {
                        return Float.NaN;
                    }
                    if (exponentNegative) {
                        exponent -= exponentValue;
                    } else {
                        exponent += exponentValue;
                    }
                }
            }
        }
        // This is the decimal magnitude: "1.5e3" has mantissa 15, exponent 2 and numDigits 2,
        // giving 4, and 15 * 100 = 1500.
        int exponent3 = numDigits + exponent;
        // Outside this window the result is NaN, not infinity or zero.
        if (exponent3 <= 39 && exponent3 >= -44) {
            float result = (float) mantissa;
            if (mantissa != 0) {
                if (exponent < 0) {
                    // Scale in two steps so the index stays within the lookup table
                    if (exponent < -38) {
                        // For exponent -40, scale by 1e-20 in double, leaving -20 to index the
                        // table.
                        result = (float) (result * 1.0E-20d);
                        exponent += 20;
                    }
                    result *= NEGATIVE_POWERS_OF_TEN[-exponent];
                } else if (exponent > 0) {
                    result *= POSITIVE_POWERS_OF_TEN[exponent];
                }
            }
            return negative ? -result : result;
        }
        return Float.NaN;
    }

    /**
     * After a NaN result, position is wherever parsing stopped rather than the end of a number.
     */
    public int getPosition() {
        return position;
    }
}
