package app.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import io.bidmachine.ContextProvider;
import io.bidmachine.NetworkAdUnit;
import io.bidmachine.unified.UnifiedBannerAd;
import io.bidmachine.unified.UnifiedBannerAdCallback;
import io.bidmachine.unified.UnifiedBannerAdRequestParams;
import io.bidmachine.unified.UnifiedMediationParams;

/**
 * Loads a Facebook Audience Network banner for BidMachine mediation. load checks the mediation
 * parameters and picks an AdSize from the requested banner size. It then creates an AdView for the
 * placement and loads it with the bid payload and a listener that wraps the BidMachine callback.
 * The view and listener stay in fields so that onDestroy can release them.
 */
public class FacebookBannerAd extends UnifiedBannerAd {

    @Nullable
    private AdView adView;
    @Nullable
    private BannerAdListener listener;

    @Override
    public void load(@NonNull ContextProvider contextProvider,
                     @NonNull UnifiedBannerAdCallback callback,
                     @NonNull UnifiedBannerAdRequestParams requestParams,
                     @NonNull UnifiedMediationParams mediationParams,
                     @NonNull NetworkAdUnit adUnit) throws Throwable {
        BannerParams params = new BannerParams(mediationParams);
        // When the parameters fail the check, load returns before any view or listener is created,
        // so adView stays null.
        if (!params.isValid(callback)) {
            return;
        }
        AdSize adSize;
        // The mapping is 728x90 to BANNER_HEIGHT_90 and 300x250 to RECTANGLE_HEIGHT_250; every
        // other requested size falls through to BANNER_HEIGHT_50.
        switch (requestParams.getAdRequestParameters().getBannerSize()) {
            case Size_728x90:
                adSize = AdSize.BANNER_HEIGHT_90;
                break;
            case Size_300x250:
                adSize = AdSize.RECTANGLE_HEIGHT_250;
                break;
            default:
                adSize = AdSize.BANNER_HEIGHT_50;
        }
        listener = new BannerAdListener(callback);
        adView = new AdView(contextProvider.getApplicationContext(), params.placementId, adSize);
        adView.loadAd(adView
                .buildLoadAdConfig()
                .withAdListener(listener)
                .withBid(params.bidPayload)
                .build());
    }

    @Override
    public void onDestroy() {
        // The null check lets onDestroy run before load or run twice; the second call finds adView
        // null and skips destroy.
        listener = null;
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    /**
     * Listener handed to the AdView load config; its constructor passes the BidMachine banner
     * callback up to BidMachineAdListener.
     */
    public static final class BannerAdListener extends BidMachineAdListener {

        public BannerAdListener(@NonNull UnifiedBannerAdCallback callback) {
            super(callback);
        }

        @Override
        public void onAdLoaded(Ad ad) {
        }
    }
}
