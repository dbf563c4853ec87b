/*
 * Buffers single and batch records taken from download results and writes them to the
 * DownloadManager database in chunks. Each add appends to the two lists and then runs a partial
 * flush that writes at most one 450-entry chunk per list. flushAll writes and clears everything
 * that remains. The persistent flag and the cancel signal are passed to the saves: both reach
 * saveRecords, and the cancel signal also reaches saveBatchRecords.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public class EventBatcher {

    public final boolean persistent;
    public final CancelSignal cancelSignal;

    public final List singleRecords;
    public final List batchRecords;

    public EventBatcher(boolean persistent, CancelSignal cancelSignal) {
        this.persistent = persistent;
        this.cancelSignal = cancelSignal;
        // A capacity of 451 fits the 450-entry threshold plus the one record a single add can push
        // past it.
        this.singleRecords = new ArrayList(451);
        this.batchRecords = new ArrayList(AppUtils.scaleFactor * 902);
    }

    public final void flush(boolean all) {
        if (all) {
            DownloadManager.getInstance().getDatabase().saveRecords(singleRecords, persistent, cancelSignal);
            singleRecords.clear();
            // Each list is cleared only after its save returns, so if a save throws, its records
            // stay buffered.
            DownloadManager.getInstance().getDatabase().saveBatchRecords(batchRecords, cancelSignal);
            batchRecords.clear();
        } else {
            // Only full chunks of 450 entries are written out here
            if (singleRecords.size() > 450) {
                List sub = singleRecords.subList(0, 450);
                DownloadManager.getInstance().getDatabase().saveRecords(sub, persistent, cancelSignal);
                // Clearing the subList view removes those 450 entries from the front of the
                // backing list. A list of exactly 450 is not written, since the check is strictly
                // greater.
                sub.clear();
            }
            if (batchRecords.size() > 450) {
                List sub = batchRecords.subList(0, 450);
                DownloadManager.getInstance().getDatabase().saveBatchRecords(sub, cancelSignal);
                // With 1000 batch records, one call saves 450 and leaves 550, which stays above
                // the threshold until the next add or flush writes another chunk.
                sub.clear();
            }
        }
    }

    /**
     * Drops all buffered records without saving; any Throwable from the first clear is ignored so
     * the second list is still cleared.
     */
    public void clearQuietly() {
        try {
            singleRecords.clear();
        } catch (Throwable ignored) {
        }
        try {
            batchRecords.clear();
        } catch (Throwable ignored) {
        }
    }

    public void add(DownloadResult rq) {
        if (rq.getRecord() != null) {
            singleRecords.add(rq.getRecord());
        }
        if (rq.getBatchRecords() != null) {
            batchRecords.addAll(rq.getBatchRecords());
        }
        flush(false);
    }

    public void flushAll() {
        flush(true);
    }
}
