/*
 * Relays GAM fullscreen ad events to a UnifiedFullscreenAdCallback held by the base class.
 * Completion is reported as onAdFinished and closing as onAdClosed. Both load notifications are
 * accepted but do nothing.
 */
package app.core;

import androidx.annotation.NonNull;

import io.bidmachine.ads.networks.gam.InternalGAMAd;
import io.bidmachine.ads.networks.gam.InternalGAMFullscreenAd;
import io.bidmachine.ads.networks.gam.InternalGAMFullscreenAdPresentListener;
import io.bidmachine.unified.UnifiedFullscreenAdCallback;

public class GamFullscreenCallbackAdapter extends FullscreenCallbackBase<UnifiedFullscreenAdCallback> implements GamAdLoadListener, InternalGAMFullscreenAdPresentListener {

    public GamFullscreenCallbackAdapter(@NonNull UnifiedFullscreenAdCallback callback) {
        super(callback);
    }

    @Override
    public void onAdLoaded(@NonNull InternalGAMAd ad) {

    }

    /**
     * An overload for the fullscreen ad type, not marked as an override; it also ignores the
     * loaded ad.
     */
    public void onAdLoaded(@NonNull InternalGAMFullscreenAd ad) {

    }

    @Override
    public void onAdComplete() {
        getCallback().onAdFinished();
    }

    @Override
    public void onAdClosed() {
        getCallback().onAdClosed();
    }
}
