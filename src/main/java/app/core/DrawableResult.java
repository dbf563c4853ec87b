/*
 * Immutable pairing of a drawable with a flag telling whether it was sampled. The pair has value
 * equality, so two results match when both fields match.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import android.graphics.drawable.Drawable;

public final class DrawableResult {
    public final Drawable drawable;
    public final boolean isSampled;

    public DrawableResult(Drawable drawable, boolean isSampled) {
        this.drawable = drawable;
        this.isSampled = isSampled;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DrawableResult)) return false;
        DrawableResult drawableResult = (DrawableResult) obj;
        // Intrinsics.areEqual lets two null drawables compare as equal.
        return Intrinsics.areEqual(this.drawable, drawableResult.drawable) && this.isSampled == drawableResult.isSampled;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination. For example, a drawable hash h with isSampled
        // true gives h*31 + 1231, since Boolean.hashCode(true) is 1231 (false is 1237).
        return (drawable.hashCode() * 31) + Boolean.hashCode(isSampled);
    }

    public final boolean isSampled() {
        return this.isSampled;
    }

    public final Drawable getDrawable() {
        return this.drawable;
    }
}
