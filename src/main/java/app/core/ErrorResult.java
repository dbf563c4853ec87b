/*
 * Failed image result that carries an optional error drawable, the request that failed and the
 * throwable that caused the failure. Equality and hashing cover all three fields.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import android.graphics.drawable.Drawable;

public final class ErrorResult extends ImageResult {
    public final Drawable drawable;
    public final ImageRequest request;
    public final Throwable throwable;

    public ErrorResult(Drawable drawable, ImageRequest imageRequest, Throwable th) {
        // The superclass receives null here, and every field is stored by this class itself.
        super(null);
        this.drawable = drawable;
        this.request = imageRequest;
        this.throwable = th;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ErrorResult)) return false;
        ErrorResult errorResult = (ErrorResult) obj;
        // Each field is compared with the null-safe Intrinsics.areEqual, so null drawables on both
        // sides still match.
        return Intrinsics.areEqual(getDrawable(), errorResult.getDrawable()) && Intrinsics.areEqual(getRequest(), errorResult.getRequest()) && Intrinsics.areEqual(this.throwable, errorResult.throwable);
    }

    @Override
    public int hashCode() {
        Drawable drawable = getDrawable();
        // Only the drawable is null-checked here, where it contributes 0. request and throwable
        // must be non-null or hashCode throws. Layout: (d*31 + r)*31 + t.
        return ((((drawable != null ? drawable.hashCode() : 0) * 31) + getRequest().hashCode()) * 31) + this.throwable.hashCode();
    }

    @Override
    public ImageRequest getRequest() {
        return this.request;
    }

    @Override
    public Drawable getDrawable() {
        return this.drawable;
    }
}
