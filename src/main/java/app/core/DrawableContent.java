/*
 * Holds a drawable, a visibility flag and a category as an immutable value whose equality and hash
 * depend on all three fields.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import android.graphics.drawable.Drawable;

public final class DrawableContent extends AbstractBase2 {
    public final boolean visible;
    public final Drawable drawable;
    public final Category category;
    /**
     * Passes null to the AbstractBase2 constructor, then sets each final field once.
     */
    public DrawableContent(Drawable drawable, boolean visible, Category category) {
        super( null);
        this.drawable = drawable;
        this.visible = visible;
        this.category = category;
    }
    public final Drawable getDrawable() {
        return  drawable;
    }
    public final Category getCategory() {
        return  category;
    }
    public final boolean isVisible() {
        return visible;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Category is compared by identity, while drawable goes through Intrinsics.areEqual.
        return other instanceof DrawableContent && Intrinsics.areEqual(drawable,
                (Drawable) ((DrawableContent) other).drawable) && visible ==
                ((DrawableContent) other).visible &&
                category == ((DrawableContent) other).category;
    }

    /**
     * Mixes the three fields with the usual 31 multiplier; for example, visible contributes 1231
     * when true and 1237 when false, before the final multiply and the category hash are added.
     */
    @Override
    public int hashCode() {
        return (drawable.hashCode() * 31 + Boolean.hashCode(visible)) * 31 + category.hashCode();
    }
}
