// Stand-in for com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener (Google Mobile Ads SDK), which no registry serves:
// the events a custom banner reports.
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.AdError;

public interface CustomEventBannerListener {
    void onAdFailedToLoad(AdError adError);

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
