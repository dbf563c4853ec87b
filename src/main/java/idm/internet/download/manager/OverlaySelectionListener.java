/*
 * Saves a multi-choice dialog's selection into an EPreference. The chosen indices, sorted
 * ascending, are persisted as a comma-separated string. The matching entry labels, joined by a
 * comma and a space, become the summary. No selection stores and shows an empty string.
 */
package idm.internet.download.manager;

import app.core.Sentiment;
import app.core.MaterialDialog;

import java.util.Arrays;

public class OverlaySelectionListener implements MaterialDialog.AppDialogListener {
    public final IDMSettingsActivity.OverlayPreferenceFragment fragment;
    public final EPreference preference;
    public final String[] entries;

    public OverlaySelectionListener(IDMSettingsActivity.OverlayPreferenceFragment fragment,
                                    EPreference preference, String[] entries) {
        this.fragment = fragment;
        this.preference = preference;
        this.entries = entries;
    }

    @Override
    public void onClick(MaterialDialog dialog, Sentiment which) {
        Integer[] status = dialog.getSelectedIndices();
        if(status != null && status.length != 0) {
            // Sorting makes the stored value independent of tap order. For example, picking 2 then
            // 0 from entries {A, B, C} persists "0,2" and shows "A, C".
            Arrays.sort(status);
            StringBuilder valueBuilder = new StringBuilder();
            StringBuilder labelBuilder = new StringBuilder();
            for(int item: status) {
                if(valueBuilder.length() > 0) {
                    valueBuilder.append(",");
                }
                valueBuilder.append(item);
                if(labelBuilder.length() > 0) {
                    labelBuilder.append(", ");
                }
                // Each selected index must lie within entries, so entries has to match the
                // dialog's item list or this throws ArrayIndexOutOfBoundsException.
                labelBuilder.append(entries[item]);
            }
            preference.setSummary(labelBuilder.toString());
            preference.persistString(valueBuilder.toString());
        } else {
            preference.setSummary("");
            preference.persistString("");
        }
    }
}
