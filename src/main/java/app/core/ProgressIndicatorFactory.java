package app.core;

import android.content.Context;
import android.view.View;

import com.explorestack.iab.utils.CircularProgressBar;

/**
 * View factory that makes a circular progress bar and uses no placeholder; the click listener is
 * passed on to BaseViewFactory.
 */
public class ProgressIndicatorFactory extends BaseViewFactory<CircularProgressBar, ProgressModel> {

    public ProgressIndicatorFactory(View.OnClickListener onClickListener) {
        super(onClickListener);
    }

    @Override
    public CircularProgressBar createView(Context context, ProgressModel model) {
        return new CircularProgressBar(context);
    }

    @Override
    public ProgressModel createPlaceholder(Context context, ProgressModel model) {
        // Returns Placeholders.NONE whatever the input.
        return Placeholders.NONE;
    }
}
