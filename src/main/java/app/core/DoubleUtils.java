/*
 * Checks whether a double is finite and extracts its full 53-bit significand from the raw IEEE 754
 * bits.
 */
package app.core;

public abstract class DoubleUtils {
    public static boolean isNormal(double x) {
        return Math.getExponent(x) <= 1023; // Math.getExponent(NaN or Infinity)=1024
    }

    public static long significand(double d) {
        Validate.checkArgument(isNormal(d), "not a normal value");
        int exponent = Math.getExponent(d);
        long bits = Double.doubleToRawLongBits(d);
        long significand = bits & 0xfffffffffffffL;
        // Zero and subnormals keep the stored fraction shifted left once; other values gain the
        // implicit leading bit, so 1.0 yields 1L << 52.
        return (exponent == -1023) ? (significand << 1) : (significand | (1L << 52));
    }
}
