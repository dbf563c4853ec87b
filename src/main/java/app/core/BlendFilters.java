/*
 * Builds a BlendModeColorFilter from a colour and a blend mode; that class needs API 29.
 */
package app.core;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;

public abstract class BlendFilters {
  public static BlendModeColorFilter createColorFilter(int color, BlendMode mode) {
    return new BlendModeColorFilter(color, mode);
  }
}
