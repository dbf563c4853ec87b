/*
 * A month adapter for the calendar date picker that makes every month view a DayView.
 */
package app.core;

import android.content.Context;

import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;

public class CustomMonthAdapter extends MonthAdapter {
    public CustomMonthAdapter(Context context, com.codetroopers.betterpickers.calendardatepicker.a controller) {
        super(context, controller);
    }

    @Override
    public com.codetroopers.betterpickers.calendardatepicker.c createMonthView(Context context) {
        return new DayView(context);
    }
}
