/*
 * Builds a platform WindowInsetsAnimation from a type mask, interpolator and duration, adding no
 * logic of its own.
 */
package app.core;

import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class WindowInsetsAnimationFactory {
    public static WindowInsetsAnimation create(int typeMask, Interpolator interpolator, long duration) {
        return new WindowInsetsAnimation(typeMask, interpolator, duration);
    }
}
