/*
 * Converts an epoch-millisecond timestamp, or the current time when none is given, into a
 * GmtDateTime by reading each field from a java.util.Calendar. The overload that takes no calendar
 * builds a GMT calendar with the root locale and passes it on, so its fields are in GMT.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateTimeUtils {
    public static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    // Bit 0 of mask set means the timestamp argument was omitted (current time is used)
    public static GmtDateTime toDateTimeDefault(Long timestamp, int mask, Object marker) {
        if ((mask & 1) != 0) {
            timestamp = null;
        }
        return toDateTime(timestamp);
    }

    public static final GmtDateTime toDateTime(Long timestamp) {
        Calendar instance = Calendar.getInstance(GMT, Locale.ROOT);
        Intrinsics.checkNotNull(instance);
        return toDateTime(instance, timestamp);
    }

    public static final GmtDateTime toDateTime(Calendar calendar, Long timestamp) {
        Intrinsics.checkNotNullParameter(calendar, "<this>");
        // A null timestamp leaves the calendar's current time in place; for a fresh calendar from
        // getInstance that is the current moment.
        if (timestamp != null) {
            calendar.setTimeInMillis(timestamp.longValue());
        }
        // ZONE_OFFSET plus DST_OFFSET; both are zero in the shared GMT zone, so the stored millis
        // equal the epoch time, while a calendar in another zone shifts them to local time.
        int offset = calendar.get(15) + calendar.get(16);
        int seconds = calendar.get(13);
        int minutes = calendar.get(12);
        int hours = calendar.get(11);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); adding 5 modulo 7 gives Monday 0,
        // Tuesday 1 and Sunday 6.
        Weekday dayOfWeek = Weekday.Companion.from((calendar.get(7) + 5) % 7);
        int dayOfMonth = calendar.get(5);
        int dayOfYear = calendar.get(6);
        // MONTH is zero-based, so January passes 0 to MonthOfYear.from.
        MonthOfYear month = MonthOfYear.Companion.from(calendar.get(2));
        int year = calendar.get(1);
        return new GmtDateTime(seconds, minutes, hours, dayOfWeek, dayOfMonth, dayOfYear, month, year, calendar.getTimeInMillis() + offset);
    }
}
