// Stand-in for com.amazon.device.ads.DTBAdResponse (Amazon Publisher Services SDK), which no registry serves: a bid
// won for a slot. No bid request succeeds here, so none is ever made.
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdResponse {
    final String pricePoint;

    DTBAdResponse(String pricePoint) {
        this.pricePoint = pricePoint;
    }

    public Bundle getRenderingBundle(boolean forBanner) {
        return new Bundle();
    }
}
