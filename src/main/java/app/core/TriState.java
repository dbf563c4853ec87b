package app.core;

import android.content.Context;

import idm.internet.download.manager.R;

/**
 * Whether the server of a download accepts range requests (can resume): not asked yet, yes or no.
 * The database keeps it as 0, 1 and 2 (column "resume"); a Parcel keeps the ordinal.
 */
public enum TriState {
    NONE, YES, NO;

    // The value stored in the "resume" column and in the export.
    public int getValue() {
        return this == YES ? 1 : this == NO ? 2 : 0;
    }

    public String getLabel(Context context) {
        return context.getString(this == YES ? R.string.yes : this == NO ? R.string.no : R.string.unknown);
    }
}
