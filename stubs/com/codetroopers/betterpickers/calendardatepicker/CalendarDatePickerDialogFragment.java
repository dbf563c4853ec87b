// Stand-in for com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment (betterpickers, built
// on android.support, which no registry serves; the app uses a fork with a reset button): a date dialog on the
// framework's DatePickerDialog.
package com.codetroopers.betterpickers.calendardatepicker;

import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class CalendarDatePickerDialogFragment extends DialogFragment {
    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth);

        void onReset(CalendarDatePickerDialogFragment dialog);
    }

    private OnDateSetListener listener;
    private String doneText;
    private boolean resetEnabled;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;

    public CalendarDatePickerDialogFragment() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        monthOfYear = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public CalendarDatePickerDialogFragment setDoneText(String doneText) {
        this.doneText = doneText;
        return this;
    }

    /** Adds a button that clears the date (OnDateSetListener.onReset). */
    public CalendarDatePickerDialogFragment setResetEnabled(boolean resetEnabled) {
        this.resetEnabled = resetEnabled;
        return this;
    }

    public CalendarDatePickerDialogFragment setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
        return this;
    }

    public CalendarDatePickerDialogFragment setPreselectedDate(int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The date fields are read only when the dialog is built, so setPreselectedDate has no
        // effect on a dialog that is already showing.
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), (view, y, m, d) -> {
            year = y;
            monthOfYear = m;
            dayOfMonth = d;
            if (listener != null) {
                listener.onDateSet(this, y, m, d);
            }
        }, year, monthOfYear, dayOfMonth);
        if (doneText != null) {
            // Passing the dialog as the click listener keeps DatePickerDialog's own handling, so
            // the renamed button still delivers the picked date to the callback above.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, doneText, dialog);
        }
        if (resetEnabled) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Reset",
                    (d, which) -> {
                        if (listener != null) {
                            listener.onReset(this);
                        }
                    });
        }
        return dialog;
    }
}
