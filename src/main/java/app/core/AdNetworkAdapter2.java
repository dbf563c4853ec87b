/*
 * Declares the calls an ad network adapter answers: setup for one configuration or a list of them,
 * a user consent setting, and loading of native, rewarded and banner ads. Results come back
 * through the callback or options object passed to each call.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * Operations an ad network adapter implements.
 */
public interface AdNetworkAdapter2 {

    void initAdapter(Context context, String config, AdType2 type, AdInitCallback callback);

    void initAdapters(Context context, List configs, AdInitCallback callback);

    void initialize(Activity activity, String config, String type);

    void setUserConsent(Context context, boolean consent, AdInitCallback callback);

    void loadNativeAd(Context context, RuleParts rp, NativeCallback callback);

    void loadRewardedAd(Context context, RuleParts rp, RewardedAdOptions options);

    /**
     * Banner loading also takes the layout the ad is placed into, a refresh interval in seconds
     * and a custom height; the interface sets no range or meaning for zero or negative values.
     */
    void loadBannerAd(
            Context context
            , RelativeLayout bannerViewContainer
            , RuleParts rp
            , int refreshIntervalInSecond
            , int customBannerHeight
            , BannerCallback2 callback);
}
