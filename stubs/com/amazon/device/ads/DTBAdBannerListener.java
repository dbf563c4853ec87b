// Stand-in for com.amazon.device.ads.DTBAdBannerListener (Amazon Publisher Services SDK), which no registry serves:
// the events of a banner view.
package com.amazon.device.ads;

import android.view.View;

public interface DTBAdBannerListener {
    void onAdLoaded(View view);

    void onAdFailed(View view);

    void onAdClicked(View view);

    void onAdOpen(View view);

    void onAdClosed(View view);

    void onAdLeftApplication(View view);

    void onImpressionFired(View view);
}
