/*
 * Loads and shows a Google interstitial ad, routing the load result to the InterstitialAdAdapter
 * callback created in the constructor.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class InterstitialAdWrapper extends AdLoader implements RewardedAdLoader {

    public InterstitialAdWrapper(Context context, AdRequestFactory adRequestFactory, RuleParts adConfig, ErrorHandler errorHandler, NativeCallback nativeCallback) {
        super(context, adConfig, adRequestFactory, errorHandler);
        this.adHandler = new InterstitialAdAdapter(nativeCallback, this);
    }

    @Override
    public void show(Activity activity) {
        // If no ad is held yet, an ad-not-loaded error is reported instead of showing anything.
        if (ad != null) {
            ((InterstitialAd) ad).show(activity);
        } else {
            errorHandler.handleError(AdError2.adNotLoaded(adConfig));
        }
    }

    /**
     * The listener is not used; the adapter's callback receives the load result.
     */
    public void doLoad(AdRequest adRequest, AdLoadListener2 listener) {
        InterstitialAd.load(context, adConfig.getAdUnitId(), adRequest, ((InterstitialAdAdapter) adHandler).getLoadCallback());
    }
}
