// Stand-in for com.amazon.device.ads.DTBAdRequest (Amazon Publisher Services SDK), which no registry serves: a bid
// request; it never reaches a network and every load fails at once with "no fill".
package com.amazon.device.ads;

import java.util.Arrays;
import java.util.List;

public class DTBAdRequest {
    private final DTBAdNetworkInfo networkInfo;
    private List<DTBAdSize> sizes;

    public DTBAdRequest(DTBAdNetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = Arrays.asList(sizes);
    }

    public void loadAd(DTBAdCallback callback) {
        callback.onFailure(new AdError("no fill"));
    }
}
