/*
 * Click listener that passes the clicked view to the activity's static onCountersClick handler. It
 * also passes a history activity, three shared atomic counters and a text view, all captured at
 * construction. It keeps no state beyond those references, so every click sees the counters'
 * current values.
 */
package app.core;

import acr.browser.lightning.activity.BrowserHistoryActivity;

import android.view.View;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

public final class HistoryClickListener implements View.OnClickListener {
    public final BrowserHistoryActivity activity;
    public final AtomicInteger firstCounter;
    public final AtomicInteger secondCounter;
    public final AtomicInteger thirdCounter;
    public final TextView textView;

    /**
     * The three AtomicIntegers are stored by reference, so changes onCountersClick makes to them
     * persist across clicks and are seen by every other holder.
     */
    public HistoryClickListener(BrowserHistoryActivity activity, AtomicInteger atomicInteger, AtomicInteger atomicInteger2, AtomicInteger atomicInteger3, TextView textView) {
        this.activity = activity;
        this.firstCounter = atomicInteger;
        this.secondCounter = atomicInteger2;
        this.thirdCounter = atomicInteger3;
        this.textView = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BrowserHistoryActivity.onCountersClick(this.activity, this.firstCounter, this.secondCounter, this.thirdCounter, this.textView, view);
    }
}
