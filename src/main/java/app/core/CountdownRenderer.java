/*
 * Builds and fills circular countdown views for a view factory. createView makes a
 * CircleCountdownView, createModel chooses its ProgressModel, and bindView puts a fixed embedded
 * image on the view through renderImage. The click listener is only handed to the BaseViewFactory
 * constructor. bindView expects views produced by createView because it casts to
 * CircleCountdownView.
 */
package app.core;

import android.content.Context;
import android.view.View;

import com.explorestack.iab.vast.view.CircleCountdownView;

public class CountdownRenderer extends BaseViewFactory {

    public CountdownRenderer(View.OnClickListener clickListener) {
        super(clickListener);
    }

    /**
     * The image comes from an embedded encoded string that is passed to Placeholders.decodeImage
     * on every call, so every model gets the same picture.
     */
    public void renderImage(Context context, CircleCountdownView view, ProgressModel progressModel) {
        view.setImage(Placeholders.decodeImage("iVBORw0KGgoAAAANSUhEUgAAAJAAAACQCAMAAADQmBKKAAAAw1BMVEUAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAABAcKsgAAAAQXRSTlMAJJeDLG/7//NAr9/Dv6tHGO8cYxRbDFOjS7u3y/d7BNef67PjIHeTz9swj0M401co52vHi3NPp5sQNH9nXzwIhxbEf6oAAAOpSURBVHgB7M5FAcAwAMDAcUYd+9e6Zy2kcAquKUBVVVXVdv3QiIwTzIvoA8Aq+zDLPmD7YPtg+2D7YPtg+2D7YPtg+2D7YPtg+2D7YPtg+2D7sG17OLrxvCSf6N7HR/KJwvupPsD0t2uX28rjABSGN9YNhCO4lnKQ44K73f9Njc+kpQyWtHR9i+c38tbbNMl8AV4r8izxUhneqvBc1RC8VOPZzLoVjF1IaiTgGeuel3jKBa2omQ1aEVuFoBWlfC9qdxL555fWazMoRQL/CNXfAlEkIL1/tOn2+uhrkYDDZ4kuDV+LBHZ8fV+3SGCX9Wy6inzcjwTcOlXueIFvRQL7/DTplPCtSGCvbo8OouBXkcBpRS/wqUjgxKKED0UHg9AVPm00WXQ4CI8NnzaaLDochE6cdglfigQO6NNuAD+KBA65o13Xj6LDQR2TNkP4UFTBQSPaNC3vi4wxDrIGtCnCW+Pq5BNHdA1KVQRAkpKRwfWNaVPH9VlNSgIB8EGbT1xflDbPCIAapSkCoE8phQAIUWoiCAxKMwTAG6U5AqBK6QcBEKYUQQCMKE0QsMtZDQHwHrSrWUc1KDptiMpiBl3mlO4unFtGspeAJmVKSZxtyX+ku9BjRekJ55ql3atX0ULpPLSk1NF/YhwpfXsFLe6VfnLq3uCqUpQelDaZgBZtSmu1W+AONMgo/mKa0hIaZGlTUHvUnOjep78V37D2oM6KK47IvFPvHWdC+UExTSmpd4uZG9XxCkahKKQ+HhOjznPjC21iyg92NEJQkjNpE8JFkhpXUYQaRtDe9a2id4M2Dzqe7FixcDHnmOernlMHt8pPZOp3M3fUsqZDJm16G1zsgXbNDi6Sa1DbiOcr7WoWLrBJaXxhNqZDGBeY0KEMJVU6TCy10Vf1O5lcmw6pGc5ilejQzEHR2qBDI4MzzFJ0WkHZiE69d5ws1KBTFRok6RRfWjhNP+3JdJSZ4I7vBE7QTXFHswst5gZ33YdwxMY9OcZcQ5MlXcztDAc8RtJ0+YE2K4Mu5v/PB45OTbrVodFDnDytqVAOC+6zgFbzHvcyU6Vtv/iVwaaTyI+Gk4HJvYw8NAs1qCC9hnaPA17srQsPFFq8UOoR3sj2eIF0H56ZDQ2eq5WBl7pVnqVXhNfKbzxZ+mMG723qTZ5ExGbwh/U5Pd5U+7Hgo824FD9Us/2Cf2RTk3v0SvlHXEshWl5uJ4M2aYha9SkSyyeiCAJrhl/Tzc3Nzc3Nzc3N7+6ZjDHKAbJeAAAAAElFTkSuQmCC"));
    }

    @Override
    public CircleCountdownView createView(Context context, ProgressModel progressModel) {
        // Each call returns a new view, and the context is the only input it uses.
        return new CircleCountdownView(context);
    }

    @Override
    public ProgressModel createModel(Context context, ProgressModel progressModel) {
        // Null, or any type other than the exact case-sensitive string repeatfill, falls back to
        // the shared default. For example, a type of RepeatFill returns Placeholders.DEFAULT.
        if (progressModel == null || !"repeatfill".equals(progressModel.getType())) {
            return Placeholders.DEFAULT;
        }
        // Only the enabled flag is set on this fresh model before withProgress combines it with
        // the default, so nothing but the type of the incoming model is read.
        ProgressModel repeatFillModel = new ProgressModel();
        repeatFillModel.setEnabled(Boolean.TRUE);
        return Placeholders.DEFAULT.withProgress(repeatFillModel);
    }

    @Override
    public void bindView(Context context, View view, ProgressModel progressModel) {
        // A view of any other class makes this cast throw ClassCastException.
        renderImage(context, ((CircleCountdownView) view), progressModel);
    }
}
