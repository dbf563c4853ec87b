// Stand-in for com.amazon.device.ads.DTBAdCallback (Amazon Publisher Services SDK), which no registry serves: the
// result of a bid request.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError adError);

    void onSuccess(DTBAdResponse adResponse);
}
