/*
 * Interpolator that delegates to one shared cubic Bezier curve with control points (0.25, 0.1) and
 * (0.25, 1.0), starting slowly and settling gently near 1.
 */
package app.core;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

public final class PathInterpolatorWrapper implements Interpolator {
   public static final Interpolator interpolator = PathInterpolatorCompat.create(0.25F, 0.1F, 0.25F, 1.0F);

   @Override
   public float getInterpolation(float input) {
      return interpolator.getInterpolation(input);
   }
}
