/*
 * Adapts GAM fullscreen ad events to the UnifiedFullscreenAdCallback that the constructor hands to
 * the base class. A close is reported as closed, completion is reported as finished, and both load
 * notifications are ignored.
 */
package app.core;

import androidx.annotation.NonNull;

import io.bidmachine.ads.networks.gam_dynamic.InternalAd;
import io.bidmachine.ads.networks.gam_dynamic.InternalFullscreenAd;
import io.bidmachine.ads.networks.gam_dynamic.InternalFullscreenAdPresentListener;
import io.bidmachine.unified.UnifiedFullscreenAdCallback;

public class GamFullscreenAdListener extends BaseAdCallback implements AdLoadListener3,
        InternalFullscreenAdPresentListener {

    @NonNull
    private final GamFullscreenAd gamFullscreenAd;

    public GamFullscreenAdListener(@NonNull UnifiedFullscreenAdCallback callback, @NonNull GamFullscreenAd gamFullscreenAd) {
        super(callback);
        this.gamFullscreenAd = gamFullscreenAd;
    }

    public void onAdLoaded(@NonNull InternalFullscreenAd internalFullscreenAd) {
    }

    @Override
    public void onAdLoaded(@NonNull InternalAd internalAd) {
    }

    @Override
    public void onAdClosed() {
        ((UnifiedFullscreenAdCallback) getCallback()).onAdClosed();
    }

    @Override
    public void onAdComplete() {
        ((UnifiedFullscreenAdCallback) getCallback()).onAdFinished();
    }
}
