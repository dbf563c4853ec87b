// Stand-in for com.amazon.device.ads.DTBAdUtil (Amazon Publisher Services SDK), which no registry serves: converts
// a size in dp to device pixels with the screen density.
package com.amazon.device.ads;

import android.content.res.Resources;

public final class DTBAdUtil {
    private DTBAdUtil() {
    }

    public static int sizeToDevicePixels(int size) {
        return Math.round(size * Resources.getSystem().getDisplayMetrics().density);
    }
}
