// Stand-in for com.amazon.device.ads.DTBAdNetworkInfo (Amazon Publisher Services SDK), which no registry serves:
// names the mediation network of a bid request.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    private final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) {
        this.network = network;
    }
}
