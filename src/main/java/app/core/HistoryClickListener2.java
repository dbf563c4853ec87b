/*
 * Binds a BrowserHistoryActivity, six AtomicInteger counters and two TextViews to a dialog click
 * listener. Each click forwards all of them, together with the dialog and the chosen Sentiment, to
 * the static BrowserHistoryActivity.handleDialogClick. The counters are the same AtomicInteger
 * objects that were passed in, so changes the handler makes to them are visible to any other
 * holder of those references.
 */
package app.core;

import acr.browser.lightning.activity.BrowserHistoryActivity;

import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

public final class HistoryClickListener2 implements MaterialDialog.AppDialogListener {
        public final BrowserHistoryActivity activity;
        public final AtomicInteger count1;
        public final AtomicInteger count2;
        public final AtomicInteger count3;
        public final AtomicInteger count4;
        public final AtomicInteger count5;
        public final AtomicInteger count6;
        public final TextView secondTextView;

        public final TextView textView;

        /**
         * The textView argument is stored as textView and textView2 as secondTextView, and onClick
         * passes them in that order.
         */
        public HistoryClickListener2(
                BrowserHistoryActivity browserHistoryActivity,
                AtomicInteger atomicInteger,
                AtomicInteger atomicInteger2,
                AtomicInteger atomicInteger3,
                AtomicInteger atomicInteger4,
                AtomicInteger atomicInteger5,
                AtomicInteger atomicInteger6,
                TextView textView,
                TextView textView2
        ) {
            this.activity = browserHistoryActivity;
            this.count1 = atomicInteger;
            this.count2 = atomicInteger2;
            this.count3 = atomicInteger3;
            this.count4 = atomicInteger4;
            this.count5 = atomicInteger5;
            this.count6 = atomicInteger6;
            this.textView = textView;
            this.secondTextView = textView2;
        }

        @Override
        public final void onClick(MaterialDialog dialog, Sentiment which) {
            // Arguments go in this order: activity, count1 to count6, textView, secondTextView,
            // dialog, which.
            BrowserHistoryActivity.handleDialogClick(this.activity, this.count1, this.count2, this.count3, this.count4, this.count5, this.count6, this.textView, this.secondTextView, dialog, which);
        }
}
