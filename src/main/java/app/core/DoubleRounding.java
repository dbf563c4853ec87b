/*
 * Rounds finite doubles to integral values under each java.math.RoundingMode, either as a double
 * or as a range-checked long. roundToDouble rejects NaN and infinities, then decides per mode
 * using isMathematicalInt. isMathematicalInt tests whether a value has fractional bits by reading
 * its exponent and significand. roundToLong adds a check that the result fits in a long.
 */
package app.core;

import java.math.RoundingMode;

public abstract class DoubleRounding {

   public static double roundToDouble(double d, RoundingMode mode) {

      if (!DoubleBits.isFinite(d)) {
         throw new ArithmeticException("input is infinite or NaN");
      }

      switch (mode) {
         case UNNECESSARY:
            MathChecks.checkNoRounding(isMathematicalInt(d));
            return d;

         case FLOOR:

            // A cast truncates toward zero, so negative non-integers need one subtracted: -2.5
            // casts to -2 and becomes -3. Every double of magnitude 2^52 or more is integral, so
            // the cast only sees values that fit in a long.
            if ((d >= 0.0) || isMathematicalInt(d)) {
               return d;

            } else {
               return (long) d - 1L;
            }

         case CEILING:

            if ((d <= 0.0) || isMathematicalInt(d)) {
               return d;
            } else {
               return (long) d + 1L;
            }

         case DOWN:
            return d;

         case UP:

            if (isMathematicalInt(d)) {
               return d;
            } else {
               // Rounds away from zero: 2.3 becomes 2 + 1 = 3, and -2.3 becomes -2 - 1 = -3.
               return (long) d + (d > 0 ? 1 : -1);
            }

         case HALF_EVEN:
            // Math.rint already breaks ties toward the even neighbour, for example 2.5 gives 2.0
            // and 3.5 gives 4.0.
            return Math.rint(d);

         case HALF_UP: {
            double roundFloor = Math.rint(d);
            if (Math.abs(d - roundFloor) == 0.5) {
               // On an exact tie, adding 0.5 with the input's sign moves away from zero: 2.5 gives
               // 3.0 and -2.5 gives -3.0.
               return d + Math.copySign(0.5, d);
            } else {
               return roundFloor;
            }
         }

         case HALF_DOWN: {
            double roundFloor = Math.rint(d);

            if (Math.abs(d - roundFloor) == 0.5) {
               return d;
            } else {
               return roundFloor;
            }
         }
         default:
            throw new AssertionError();
      }
   }

   public static final double LN_2 = Math.log(2.0);

   public static final double[] BOUNDS = {1.0, 2.0922789888E13, 2.631308369336935E35, 1.2413915592536073E61, 1.2688693218588417E89, 7.156945704626381E118, 9.916779348709496E149, 1.974506857221074E182, 3.856204823625804E215, 5.5502938327393044E249, 4.7147236359920616E284};

   public static boolean isMathematicalInt(double d) {

      if (!DoubleBits.isFinite(d)) {
         return false;
      }

      if (d == 0.0) {
         return true;
      }

      int exponent = Math.getExponent(d);

      // Counts the binary places used after the leading bit; the value is integral when the
      // exponent covers them all. For 2.5 = 1.01b × 2^1 the lowest set fraction bit leaves 50
      // trailing zeros, so 52 - 50 = 2 > 1 and the value is not integral.
      int integerPartSize = 52 - Long.numberOfTrailingZeros(DoubleBits.getSignificand(d));

      return integerPartSize <= exponent;
   }

   public static long roundToLong(double d, RoundingMode mode) {
      double rounded = roundToDouble(d, mode);
      // Accepts rounded values in [-2^63, 2^63). Writing the lower bound as a difference below 1.0
      // lets exactly -2^63 pass.
      MathChecks.checkInRange(-9.223372036854776E18 - rounded < 1.0 & rounded < 9.223372036854776E18, d, mode);
      return (long) rounded;
   }
}
