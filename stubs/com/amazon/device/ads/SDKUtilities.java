// Stand-in for com.amazon.device.ads.SDKUtilities (Amazon Publisher Services SDK), which no registry serves: reads
// the price point of a won bid.
package com.amazon.device.ads;

public final class SDKUtilities {
    private SDKUtilities() {
    }

    public static String getPricePoint(DTBAdResponse response) {
        return response.pricePoint;
    }
}
