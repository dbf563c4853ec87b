// Stand-in for com.amazon.device.ads.DTBAdView (Amazon Publisher Services SDK), which no registry serves: the view
// that renders a won bid. Nothing is ever rendered: fetching tells the listener the ad failed.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class DTBAdView extends FrameLayout {
    private final DTBAdBannerListener listener;

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
        this.listener = listener;
    }

    public void fetchAd(Bundle renderingBundle) {
        if (listener != null) {
            listener.onAdFailed(this);
        }
    }
}
