// Stand-in for com.google.android.gms.ads.AdLoadCallback (Google Mobile Ads SDK), which no registry serves: the result of loading a
// full-screen ad; each does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
