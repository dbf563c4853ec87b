/*
 * Captures an activity, two views, a position, a count and two flags so that a later run call can
 * pass them, together with its result, to BrowserActivity.applyResult.
 */
package app.core;

import acr.browser.lightning.activity.BrowserActivity;

import android.view.View;

import com.rengwuxian.materialedittext.ERecyclerView;

public final class BrowserCallback implements Callback2 {
    public final BrowserActivity activity;
    public final boolean flag;
    public final View view;
    public final ERecyclerView recyclerView;
    public final int position;
    public final int count;
    public final boolean flag2;

    public BrowserCallback(BrowserActivity activity, boolean flag, View view, ERecyclerView recyclerView, int position, int count, boolean flag2) {
        this.activity = activity;
        this.flag = flag;
        this.view = view;
        this.recyclerView = recyclerView;
        this.position = position;
        this.count = count;
        this.flag2 = flag2;
    }

    @Override public final void run(Object result) {
        // The result is cast to Integer, so a non-null result of any other type throws
        // ClassCastException here.
        BrowserActivity.applyResult(activity, flag, view, recyclerView, position, count, flag2, (Integer) result);
    }
}
