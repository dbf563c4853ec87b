package app.core;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import io.bidmachine.ads.networks.gam_dynamic.InternalFullscreenAdPresentListener;
import io.bidmachine.utils.BMError;

/**
 * Forwards Google Mobile Ads full-screen callbacks to a BidMachine present listener.
 */
public class FullScreenCallbackAdapter extends FullScreenContentCallback {

    @NonNull
    private final InternalFullscreenAdPresentListener adPresentListener;

    public FullScreenCallbackAdapter(@NonNull InternalFullscreenAdPresentListener adPresentListener) {
        this.adPresentListener = adPresentListener;
    }

    /**
     * Every show failure is reported as InternalUnknownError, with the original AdError passed to
     * the converter.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        /*
         * Called when fullscreen content failed to show.
         */
        adPresentListener.onAdShowFailed(AdErrorConverter.convert(BMError.InternalUnknownError, adError));
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        /*
         * Called when fullscreen content is dismissed.
         */
        adPresentListener.onAdComplete();
        // On dismissal, the listener gets onAdComplete before onAdClosed.
        adPresentListener.onAdClosed();
    }

    /**
     * An impression is reported to the listener as the ad being shown.
     */
    @Override
    public void onAdImpression() {
        /*
         * Called when an impression is recorded for an ad.
         */
        adPresentListener.onAdShown();
    }

    @Override
    public void onAdClicked() {
        /*
         * Called when ad is clicked.
         */
        adPresentListener.onAdClicked();
    }
}
