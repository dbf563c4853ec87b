/*
 * Resolves an image size from the screen: resolve ignores its continuation, takes the larger of
 * the display's pixel width and height, and uses that one dimension for both sides, so a 1080x2400
 * screen gives a 2400 by 2400 size. Two loaders are equal when their contexts are equal, and
 * hashCode follows the context to match.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.util.DisplayMetrics;

import kotlin.coroutines.Continuation;

public final class DisplayMetricsLoader implements SourceHandle {
    public final Context context;

    public DisplayMetricsLoader(Context context) {
        this.context = context;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return (o instanceof DisplayMetricsLoader) && Intrinsics.areEqual(this.context, ((DisplayMetricsLoader) o).context);
    }

    @Override
    public int hashCode() {
        return this.context.hashCode();
    }

    @Override
    public Object resolve(Continuation continuation) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        SizeDimension.SizeSpec dimension = SizeFactory.of(Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels));
        return new ImageSize(dimension, dimension);
    }
}
