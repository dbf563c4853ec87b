/*
 * Loads and shows Google Mobile Ads rewarded ads on top of AdLoader's shared fields. The
 * constructor installs a RewardedAdWrapper2 as adHandler, which supplies both the load callback
 * used by doLoad and the reward listener used by show, so load results reach the handler rather
 * than the listener argument. Showing before an ad is held reports an adNotLoaded error instead of
 * throwing.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class RewardedAdWrapper extends AdLoader implements RewardedAdLoader {

    public RewardedAdWrapper(Context context, AdRequestFactory adRequestFactory, RuleParts adConfig, ErrorHandler errorHandler, RewardedAdOptions options) {
        super(context, adConfig, adRequestFactory, errorHandler);
        // Set after super returns, so adHandler is available from then on.
        adHandler = new RewardedAdWrapper2(options, this);
    }

    @Override
    public void show(Activity act) {
        // A null ad means nothing has loaded yet; the error names the configured ad unit.
        if (ad != null) {
            ((RewardedAd) ad).show(act, ((RewardedAdWrapper2) adHandler).getRewardListener());
        } else {
            errorHandler.handleError(AdError2.adNotLoaded(adConfig));
        }
    }

    @Override
    public void doLoad(AdRequest adRequest, AdLoadListener2 listener) {
        // Loads with the configured ad unit id and hands results to the handler's load callback.
        RewardedAd.load(context, adConfig.getAdUnitId(), adRequest, ((RewardedAdWrapper2) adHandler).getLoadCallback());
    }

}
