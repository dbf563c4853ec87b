// Stand-in for com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment (betterpickers, built on
// android.support, which no registry serves; the app uses a fork that can clear the time): a time dialog on the
// framework's TimePickerDialog.
package com.codetroopers.betterpickers.radialtimepicker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class RadialTimePickerDialogFragment extends DialogFragment {
    public interface OnTimeSetListener {
        void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute);

        void onTimeCleared(RadialTimePickerDialogFragment dialog);
    }

    private OnTimeSetListener listener;

    public RadialTimePickerDialogFragment setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(requireContext(), (view, h, m) -> {
            if (listener != null) {
                listener.onTimeSet(this, h, m);
            }
        }, 0, 0, true);
    }
}
