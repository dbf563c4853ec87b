/*
 * Turns a view click into a call to a static handler on the history activity. The constructor
 * captures the activity, three atomic counters and a text view by reference. Each click passes
 * these along with the clicked view, so the caller and the handler share the same counter objects.
 */
package app.core;

import acr.browser.lightning.activity.BrowserHistoryActivity;

import android.view.View;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

public final class HistoryClickListener3 implements View.OnClickListener{

	public final BrowserHistoryActivity activity;
	public final AtomicInteger counter;
	public final AtomicInteger counter1;
	public final AtomicInteger counter2;
	public final TextView textView;

	public HistoryClickListener3(final BrowserHistoryActivity activity, final AtomicInteger counter,
							final AtomicInteger counter1, final AtomicInteger counter2,
							final TextView textView) {

		this.activity = activity;
		this.counter = counter;
		this.counter1 = counter1;
		this.counter2 = counter2;
		this.textView = textView;
	}

	@Override
	public final void onClick(final View view) {
		// The listener holds no logic of its own; everything it captured is forwarded together
		// with the view that was clicked.
		BrowserHistoryActivity.onCounterViewClick(this.activity, this.counter, this.counter1, this.counter2, this.textView, view);
	}
}
