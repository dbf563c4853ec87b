/*
 * Formats durations and writes fine-level log lines. formatNanos rounds a nanosecond count to
 * whole µs, ms or s, choosing the unit from the magnitude, and left-pads the result to six
 * characters. log only delegates to logDetail, which writes "tag callable: stats" with the
 * callable padded to a fixed width.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;
import java.util.logging.Logger;

public abstract class LogUtils {
   public static final String formatNanos(long ns) {
      String formatted;
      // Negative values subtract half a unit because integer division truncates toward zero, so
      // halves round away from zero; -1_500_000 ns gives (-2_000_000)/1_000_000 = -2 ms.
      if (ns <= -999500000L) {
         formatted = (ns - 500000000L) / 1000000000L + " s ";
      } else if (ns <= -999500L) {
         formatted = (ns - 500000L) / 1000000L + " ms";
      } else if (ns <= 0L) {
         formatted = (ns - 500L) / 1000L + " \u00b5s";
      } else if (ns < 999500L) {
         formatted = (ns + 500L) / 1000L + " \u00b5s";
      } else if (ns < 999500000L) {
         // The 999_500 threshold keeps rounding from printing 1000 µs: 999_499 gives 999 µs, while
         // 999_500 gives (1_499_500)/1_000_000 = 1 ms.
         formatted = (ns + 500000L) / 1000000L + " ms";
      } else {
         formatted = (ns + 500000000L) / 1000000000L + " s ";
      }

      EmptyMarker marker = EmptyMarker.INSTANCE;
      String padded = String.format("%6s", Arrays.copyOf(new Object[]{formatted}, 1));
      Intrinsics.checkNotNullExpressionValue(padded, "format(format, *args)");
      return padded;
   }

   public static final void log(Stats stats, Named tag, String callable) {
      logDetail(stats, tag, callable);
   }

   public static final void logDetail(Stats stats, Named tag, String callable) {
      Logger logger = LogRegistry.Companion.getLogger();
      StringBuilder message = (new StringBuilder()).append(tag.getName()).append(' ');
      EmptyMarker marker = EmptyMarker.INSTANCE;
      // %-22s left-aligns the callable name and pads it to 22 characters; longer names are not
      // cut.
      String padded = String.format("%-22s", Arrays.copyOf(new Object[]{callable}, 1));
      Intrinsics.checkNotNullExpressionValue(padded, "format(format, *args)");
      logger.fine(message.append(padded).append(": ").append(stats.getName()).toString());
   }
}
