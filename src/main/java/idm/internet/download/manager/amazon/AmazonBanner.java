/*
 * Bridges a Google Mobile Ads custom-event banner request to an Amazon DTB banner. requestBannerAd
 * turns the request away when preferences report the new manager is in use. Otherwise it asks
 * AmazonService for a DTBAdResponse keyed by the server parameter and renders it in a DTBAdView,
 * with this object as that view's listener. Amazon's fail, click, open, close and left-application
 * callbacks are forwarded to the stored CustomEventBannerListener, each inside a catch-all. The
 * expected width and height are kept for the Amazon SDK through the size-provider methods.
 */
package idm.internet.download.manager.amazon;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdView;
import com.amazon.device.ads.DTBExpectedSizeProvider;
import com.amazon.device.ads.SDKUtilities;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import app.core.AppUtils;

public class AmazonBanner implements CustomEventBanner, DTBAdBannerListener, DTBExpectedSizeProvider {

    /**
     * Set only by requestBannerAd once the new-manager check passes; until then it is null, and
     * the forwarding callbacks' catch blocks absorb any exception that follows.
     */
    private CustomEventBannerListener customEventListener;
    /**
     * Domain tag attached to every AdError this class reports.
     */
    private static final String DOMAIN_NAME = "com.amazon.device.ads";

    private AdSize size;
    /**
     * Read and written by the Amazon SDK through the DTBExpectedSizeProvider methods; both stay
     * zero until a setter is called.
     */
    private int expectedHeight = 0;
    private int expectedWidth = 0;

    @Override
    public void setExpectedWidth(final int width) {
        expectedWidth = width;
    }

    @Override
    public void setExpectedHeight(final int height) {
        expectedHeight = height;
    }

    @Override
    public int getExpectedWidth() {
        return expectedWidth;
    }

    @Override
    public int getExpectedHeight() {
        return expectedHeight;
    }

    /**
     * Neither a load nor an impression is passed on to the mediation listener.
     */
    @Override
    public void onAdLoaded(final View view) {

    }

    @Override
    public void onAdFailed(final View view) {
        try {
            // Any Amazon render failure is reported as no fill.
            customEventListener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_NO_FILL, "Custom banner ad failed to load", DOMAIN_NAME));
        } catch (final Throwable e) {
        }
    }

    @Override
    public void onAdClicked(final View view) {
        try {
            customEventListener.onAdClicked();
        } catch (final Throwable e) {
        }
    }

    @Override
    public void onAdOpen(final View view) {
        try {
            customEventListener.onAdOpened();
        } catch (final Throwable e) {
        }
    }

    @Override
    public void onAdClosed(final View view) {
        try {
            customEventListener.onAdClosed();
        } catch (final Throwable e) {
        }
    }

    @Override
    public void onAdLeftApplication(final View view) {
        try {
            customEventListener.onAdLeftApplication();
        } catch (final Throwable e) {
        }
    }

    @Override
    public void onImpressionFired(final View view) {

    }

    @Override
    public void requestBannerAd(@NonNull final Context context, @NonNull final CustomEventBannerListener customEventBannerListener, @Nullable final String serverParameter, @NonNull final AdSize adSize, @NonNull final MediationAdRequest mediationAdRequest, @Nullable final Bundle customEventExtra) {
        try {
            // Checked before the listener is stored, so on this early return the callbacks keep
            // whatever listener an earlier request set.
            if (AppUtils.getPreferences(AppUtils.getAppContext()).isUsingNewManager()) {
                customEventBannerListener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_NO_FILL, "Disabled - Using new manager", DOMAIN_NAME));
                return;
            }
            size = adSize;
            customEventListener = customEventBannerListener;

            final AmazonService amazonService = AmazonService.getInstance(context);
            final String adId = serverParameter;

            // The server parameter is used as the slot key; a null response is reported as no
            // fill.
            final DTBAdResponse response = amazonService.getBannerAd(adId);

            if (response == null) {
                customEventBannerListener.onAdFailedToLoad(new AdError(AdRequest.ERROR_CODE_NO_FILL, "Fail to load custom banner ad in requestBannerAd", DOMAIN_NAME));
            } else {
                final String price = SDKUtilities.getPricePoint(response);
                new StringBuilder().append("Ad matched: ").append(adId).append(" - ").append(price).append(" - ").append(AmazonService.getInstance(context).getCPM(price));
                // Results of fetchAd arrive through this object's callbacks above, not as a return
                // value.
                final DTBAdView adView = new DTBAdView(context, this);
                adView.fetchAd(response.getRenderingBundle(true));
            }
        } catch (final Throwable e) {
            // An exception in this path is printed and not reported to the listener.
            e.printStackTrace();
        }
    }

    /**
     * The DTBAdView is held only as a local in requestBannerAd, so these lifecycle hooks have no
     * reference to it.
     */
    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
