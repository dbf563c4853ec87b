/*
 * Adapts a Google full-screen ad's content callback to a BidMachine present listener. Each
 * show-related event is mapped to the matching listener method, and show failures are wrapped as a
 * BMError.
 */
package app.core;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import io.bidmachine.ads.networks.gam.InternalGAMFullscreenAdPresentListener;
import io.bidmachine.utils.BMError;

public class AdPresentCallback extends FullScreenContentCallback {
    @NonNull
    private final InternalGAMFullscreenAdPresentListener listener;

    public AdPresentCallback(@NonNull InternalGAMFullscreenAdPresentListener internalGAMFullscreenAdPresentListener) {
        this.listener = internalGAMFullscreenAdPresentListener;
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public void onAdClicked() {
        this.listener.onAdClicked();
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public void onAdDismissedFullScreenContent() {
        // Dismissal is reported as completion first and closing second, so the listener sees the
        // ad finish before it closes.
        this.listener.onAdComplete();
        this.listener.onAdClosed();
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        // The Google error's code and message are kept inside a BMError tagged as an internal
        // unknown error.
        this.listener.onAdShowFailed(new BMError(BMError.InternalUnknownError, adError.getCode(), adError.getMessage()));
    }

    @Override // com.google.android.gms.ads.FullScreenContentCallback
    public void onAdImpression() {
        this.listener.onAdShown();
    }
}
