// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK), which no registry serves: the size of a banner in dp.
package com.google.android.gms.ads;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
