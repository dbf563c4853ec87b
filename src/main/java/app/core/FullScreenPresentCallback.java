/*
 * Forwards Google Mobile Ads full-screen content events to a BidMachine GAM present listener. Each
 * ad callback maps to the matching listener method.
 */
package app.core;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import io.bidmachine.ads.networks.gam.InternalGAMFullscreenAdPresentListener;
import io.bidmachine.utils.BMError;

public class FullScreenPresentCallback extends FullScreenContentCallback {

    @NonNull
    private final InternalGAMFullscreenAdPresentListener listener;

    public FullScreenPresentCallback(@NonNull InternalGAMFullscreenAdPresentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdClicked() {
        listener.onAdClicked();
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // A dismissal is reported as two listener calls, completion first and then close.
        listener.onAdComplete();
        listener.onAdClosed();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        // The ad error's code and message are wrapped in a BMError tagged as an internal unknown
        // error.
        listener.onAdShowFailed(
                new BMError(BMError.InternalUnknownError, adError.getCode(), adError.getMessage()));
    }

    @Override
    public void onAdImpression() {
        // The impression callback is what the listener receives as the ad being shown.
        listener.onAdShown();
    }

}
