package app.core;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * Rewarded ad whose load and show callbacks both come from the RewardedAdAdapter built in the
 * constructor.
 */
public class RewardedAdWrapper extends BaseRewardedAd implements RewardedAdLoader {

    public RewardedAdWrapper(Context context, AdRequestFactory adRequestFactory, RuleParts adConfig, ErrorHandler errorHandler, RewardedAdOptions options) {
        super(context, adConfig, adRequestFactory, errorHandler);
        adapter = new RewardedAdAdapter(options, this);
    }

    @Override
    public void show(Activity act) {
        // Showing before any load has set ad reports an error through errorHandler instead of
        // throwing.
        if (ad != null) {
            ((RewardedAd) ad).show(act, ((RewardedAdAdapter) adapter).getShowCallback());
        } else {
            errorHandler.handleError(AdError2.create(adConfig));
        }
    }

    @Override
    public void load(AdRequest adRequest, AdLoadListener2 listener) {
        // The result arrives later through the adapter's load callback, not as a return value.
        RewardedAd.load(context, adConfig.getAdUnitId(), adRequest, ((RewardedAdAdapter) adapter).getLoadCallback());
    }

}
