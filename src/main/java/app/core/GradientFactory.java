/*
 * Forwards its nine arguments unchanged and in order to the RadialGradient constructor that takes
 * long-packed colors, a float position array and a tile mode. It returns the new shader.
 */
package app.core;

import android.graphics.RadialGradient;
import android.graphics.Shader;

public abstract class GradientFactory {

    public static RadialGradient createRadialGradient(
            float centerX,
            float centerY,
            float startX,
            float startY,
            float endX,
            float endY,
            long[] colors,
            float[] positions,
            Shader.TileMode tile
    ) {
        return new RadialGradient(
                centerX,
                centerY,
                startX,
                startY,
                endX,
                endY,
                colors,
                positions,
                tile
        );
    }
}
