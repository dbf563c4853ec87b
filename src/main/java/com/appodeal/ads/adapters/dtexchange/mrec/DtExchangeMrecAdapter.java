/*
 * Loads a medium-rectangle ad through the Inneractive SDK and reports the result to the Appodeal
 * MREC callback. load needs a resumed activity. It builds a density-scaled container and creates
 * an ad spot from the unit params. One listener is registered for both request results and view
 * events, then the ad is requested. On success the listener binds the selected ad-view controller
 * into the container and hands the container to the callback. onDestroy releases the controller
 * and spot that load stored.
 */
package com.appodeal.ads.adapters.dtexchange.mrec;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appodeal.ads.AdUnitParams;
import com.appodeal.ads.adapters.dtexchange.DtExchangeAdUnitParams;
import com.appodeal.ads.adapters.dtexchange.unified.DtExchangeAdListener;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedAdCallback;
import com.appodeal.ads.unified.UnifiedAdParams;
import com.appodeal.ads.unified.UnifiedAdUtils;
import com.appodeal.ads.unified.UnifiedMrec;
import com.appodeal.ads.unified.UnifiedMrecCallback;
import com.appodeal.ads.unified.UnifiedMrecParams;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;

import app.core.MathUtils;
import app.core.Preconditions2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DtExchangeMrecAdapter extends UnifiedMrec {
    /**
     * Null before load has issued a request and after onDestroy; onDestroy relies on this to
     * decide whether there is anything to release.
     */
    @Nullable
    public InneractiveAdSpot adSpot;

    @Override
    public final void load(@NotNull ContextProvider contextProvider, @NotNull UnifiedAdParams params, @NotNull AdUnitParams unitParams, @NotNull UnifiedAdCallback adCallback) {
        // The casts run before the null checks: a null argument passes a cast and is then rejected
        // below, while a wrong subtype fails here with ClassCastException.
        UnifiedMrecParams adTypeParams = (UnifiedMrecParams) params;
        DtExchangeAdUnitParams adUnitParams = (DtExchangeAdUnitParams) unitParams;
        UnifiedMrecCallback callback = (UnifiedMrecCallback) adCallback;
        Preconditions2.checkNotNull(contextProvider, "contextProvider");
        Preconditions2.checkNotNull(adTypeParams, "adTypeParams");
        Preconditions2.checkNotNull(adUnitParams, "adUnitParams");
        Preconditions2.checkNotNull(callback, "callback");
        Activity activity = contextProvider.getResumedActivity();
        // Without a resumed activity there is no context for the view, so the load fails at once
        // with an internal error and no ad spot is created.
        if (activity == null) {
            callback.onAdLoadFailed(LoadingError.InternalError);
            return;
        }
        FrameLayout mrecContainer = new FrameLayout(activity);
        // 300x250 dp container scaled by the screen density
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(MathUtils.ceil(300 * UnifiedAdUtils.getScreenDensity(activity)), MathUtils.ceil(250 * UnifiedAdUtils.getScreenDensity(activity)));
        mrecContainer.setLayoutParams(layoutParams);
        // The same listener serves the spot's request callbacks and the controller's events, and
        // it keeps the container so the ad can be bound into it on success.
        DtExchangeMrecListener listener = new DtExchangeMrecListener(callback, mrecContainer);
        InneractiveAdSpot adSpot = adUnitParams.createAdSpot();
        adSpot.setRequestListener(listener);
        InneractiveAdViewUnitController unitController = new InneractiveAdViewUnitController();
        unitController.setEventsListener(listener);
        // The controller is attached before requestAd; onInneractiveSuccessfulAdRequest later
        // reads it back from the spot as the selected controller.
        adSpot.addUnitController(unitController);
        InneractiveAdRequest request = new InneractiveAdRequest(adUnitParams.spotId);
        Boolean mute = adUnitParams.muteVideo;
        // A null muteVideo leaves both the request and the SDK-wide setting untouched. Otherwise
        // the flag is applied to this request and also set process-wide through
        // InneractiveAdManager.
        if (mute != null) {
            request.setMuteVideo(mute);
            InneractiveAdManager.setMuteVideo(adUnitParams.muteVideo);
        }
        adSpot.requestAd(request);
        // Stored only after the request is issued, so a failed activity lookup leaves nothing for
        // onDestroy to clean up.
        this.adSpot = adSpot;
    }

    @Override
    public final void onDestroy() {
        // The selected controller is destroyed before the spot that owns it. The field is then
        // cleared, so a second call does nothing.
        if (adSpot != null) {
            InneractiveUnitController selectedUnitController = adSpot.getSelectedUnitController();
            if (selectedUnitController != null) {
                selectedUnitController.destroy();
            }
            adSpot.destroy();
        }
        adSpot = null;
    }

    /**
     * Passes the same callback to the shared DtExchangeAdListener base and overrides only the
     * success path, which has to bind the view.
     */
    public static final class DtExchangeMrecListener extends DtExchangeAdListener {
        @NotNull
        public final UnifiedMrecCallback callback;
        @NotNull
        public final ViewGroup mrecView;

        public DtExchangeMrecListener(@NotNull UnifiedMrecCallback callback, @NotNull FrameLayout mrecView) {
            super(callback);
            Preconditions2.checkNotNull(callback, "callback");
            Preconditions2.checkNotNull(mrecView, "mrecView");
            this.callback = callback;
            this.mrecView = mrecView;
        }

        @Override
        public void onInneractiveSuccessfulAdRequest(@Nullable InneractiveAdSpot ad) {
            // A success report without a ready spot is treated as no fill rather than as an
            // internal error.
            if (ad == null || !ad.isReady()) {
                callback.onAdLoadFailed(LoadingError.NoFill);
                return;
            }

            InneractiveAdViewUnitController controller = null;
            Object controller2 = ad.getSelectedUnitController();
            // Only an ad-view controller can bind into the container. Any other selected
            // controller, or none at all, ends in no fill.
            if (controller2 instanceof InneractiveAdViewUnitController) {
                controller = (InneractiveAdViewUnitController) controller2;
            }

            if (controller == null) {
                callback.onAdLoadFailed(LoadingError.NoFill);
                return;
            }
            // This routes the selected controller's events to this listener. Binding comes before
            // onAdLoaded, so the container already holds the ad when it is handed over.
            controller.setEventsListener(this);
            controller.bindView(mrecView);
            callback.onAdLoaded(mrecView);
        }
    }
}
