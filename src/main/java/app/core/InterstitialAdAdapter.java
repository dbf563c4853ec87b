/*
 * Bridges Google Mobile Ads interstitial callbacks to a NativeCallback. It holds one load callback
 * and one full-screen content callback, both created as field initializers. Each forwarding
 * handler calls the SDK's superclass method first, then the matching method on the shared
 * nativeCallback. For load and show failures it passes on the numeric error code and the error's
 * string form. The static accessors let outside code and the anonymous callbacks reach the
 * adapter's fields.
 */
package app.core;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdAdapter extends Holder {
    public final NativeCallback nativeCallback;
    public final InterstitialAdWrapper wrapper;

    public final InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // Sends the full toString text of the error, not just its message, along with the
            // code.
            InterstitialAdAdapter.getNativeCallback(InterstitialAdAdapter.this).onAdFailedToLoad(loadAdError.getCode(), loadAdError.toString());
        }

        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
        }
    };

    /**
     * Maps SDK full-screen events onto native names: shown becomes onAdOpened, dismissed becomes
     * onAdClosed, while click, impression and show failure keep their meaning.
     */
    public final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            InterstitialAdAdapter.getNativeCallback(InterstitialAdAdapter.this).onAdClicked();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            InterstitialAdAdapter.getNativeCallback(InterstitialAdAdapter.this).onAdClosed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            InterstitialAdAdapter.getNativeCallback(InterstitialAdAdapter.this).onAdFailedToShow(adError.getCode(), adError.toString());
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            InterstitialAdAdapter.getNativeCallback(InterstitialAdAdapter.this).onAdImpression();
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            InterstitialAdAdapter.getNativeCallback(InterstitialAdAdapter.this).onAdOpened();
        }
    };

    /**
     * Field initializers run before this body, so both callbacks already exist here; they read
     * nativeCallback only when an event fires, by which time construction has set it.
     */
    public InterstitialAdAdapter(NativeCallback nativeCallback, InterstitialAdWrapper interstitialAdWrapper) {
        this.nativeCallback = nativeCallback;
        this.wrapper = interstitialAdWrapper;
    }

    public static InterstitialAdWrapper getWrapper(InterstitialAdAdapter interstitialAdAdapter) {
        return interstitialAdAdapter.wrapper;
    }

    public static NativeCallback getNativeCallback(InterstitialAdAdapter interstitialAdAdapter) {
        return interstitialAdAdapter.nativeCallback;
    }

    public static FullScreenContentCallback getFullScreenCallback(InterstitialAdAdapter interstitialAdAdapter) {
        return interstitialAdAdapter.fullScreenCallback;
    }

    public InterstitialAdLoadCallback getLoadCallback() {
        return loadCallback;
    }
}
