/*
 * Sets up the app's ad SDKs once, all from the constructor: it starts the Amazon service, disables
 * ad networks named in settings, initializes Smaato, then configures, initializes and optionally
 * caches Appodeal. Each step sits in its own try block that swallows any throwable, so a failure
 * in one step never stops the next. Most steps read the shared DownloadUtils.activity, which must
 * be set before construction. Banner events are then routed out: a load failure goes to the
 * activity's event bus and a shown banner goes to BannerManager.
 */
package idm.internet.download.manager;

import acr.browser.lightning.app.BrowserApp;
import acr.browser.lightning.view.BannerCallback;
import acr.browser.lightning.view.BannerManager;

import android.content.Context;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.smaato.sdk.core.SmaatoSdk;

import app.core.AppUtils;

import idm.internet.download.manager.amazon.AmazonService;

import java.util.List;
import java.util.Random;
import java.util.Set;

public class AdsInitializer {

    public final Random random = new Random();

    private static void onNetworksLoaded(List errors) {

    }

    public AdsInitializer() {

        // Amazon starts first, and its failure is ignored so the other networks still get set up.
        try { AmazonService.getInstance(DownloadUtils.activity).start(true); } catch (Throwable ignored) {}

        try {

            // Network names come from the app settings, and each is disabled before the
            // Appodeal.initialize call below runs.
            Set<String> disabledNetworks = AppUtils.getSettings(AppUtils.getAppContext()).getDisabledNetworks();
            for (String network : disabledNetworks)
                Appodeal.disableNetwork(network, 3);

        } catch (Throwable ignored) {}

        try {

            SmaatoSdk.init(DownloadUtils.activity.getApplication(), "YOUR_SMAATO_PUBLISHER_ID");
        }
        catch (Throwable ignored) {}

        try {

            Appodeal.muteVideosIfCallsMuted(true);
            Appodeal.setSharedAdsInstanceAcrossActivities(true);
            Appodeal.setBannerViewId(R.id.appodealBannerView);

            // Asks the quota check with the ALL placement, using whichever context pickContext
            // returns from the activity and the app context.
            boolean shouldShowAds = DownloadUtils.shouldShowAds((Context) AppUtils.pickContext(DownloadUtils.activity,AppUtils.getAppContext()), DownloadQuota.AdPlacement.ALL);
            // Picks 7 when ads should show and 4 otherwise; the cache call below makes the same
            // choice from the same flag.
            int flags = shouldShowAds ? 7 : 4;

            Appodeal.initialize(DownloadUtils.activity, "YOUR_APPODEAL_APP_KEY",
                    flags, AdsInitializer::onNetworksLoaded);

            Appodeal.setBannerCallbacks(new BannerCallbacks() {

                @Override
                public void onBannerLoaded(int i, boolean b) {

                }

                @Override
                public void onBannerFailedToLoad() {

                    // On a failed banner load, posts BannerCallback(false) on the activity's bus;
                    // a failure to post is ignored too.
                    try {BrowserApp.getBus(DownloadUtils.activity).post(new BannerCallback(false));} catch (Throwable ignored) {}
                }

                @Override
                public void onBannerShown() {

                    // Tells BannerManager that a network ad is now showing so it can notify its
                    // listeners.
                    BannerManager.getInstance().setNetworkAdShowingAndNotify(
                                DownloadUtils.activity,true);
                }

                @Override
                public void onBannerShowFailed() {

                }

                @Override
                public void onBannerClicked() {

                }

                @Override
                public void onBannerExpired() {

                }
            });

            // Ads are cached only when settings allow it, with the same flag value that was passed
            // to initialize.
            if(AppUtils.getSettings(DownloadUtils.activity).shouldCacheAds())
                Appodeal.cache(DownloadUtils.activity, shouldShowAds ? 7 : 4);

        } catch (Throwable ignored) {}
    }
}
