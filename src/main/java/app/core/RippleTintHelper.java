/*
 * Recolours a drawable's ripple when the drawable is a RippleDrawable, and leaves any other
 * drawable, or null, unchanged because instanceof is false for both.
 */
package app.core;

public abstract class RippleTintHelper
{
    public static void setRippleColor (final android.graphics.drawable.Drawable drawable, final int color)
    {
        if (drawable instanceof android.graphics.drawable.RippleDrawable)
        {
            final android.graphics.drawable.RippleDrawable rippleDrawable = (android.graphics.drawable.RippleDrawable) drawable;
            // valueOf builds a single-colour state list, so the ripple uses the same colour in
            // every state.
            rippleDrawable.setColor(android.content.res.ColorStateList.valueOf(color));
        }
    }
}
