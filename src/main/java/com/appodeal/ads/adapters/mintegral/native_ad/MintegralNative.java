/*
 * Loads a Mintegral native ad through MBNativeHandler for the unified native interface. load needs
 * a resumed activity, builds the handler's property map from the unit's placement and unit ids,
 * adds video settings when the requested media type allows video, preloads with those properties
 * and then starts the load. MintegralNativeListener holds the callback and handler and turns the
 * network's load errors and clicks into callback calls.
 */
package com.appodeal.ads.adapters.mintegral.native_ad;

import android.app.Activity;

import com.appodeal.ads.NativeMediaViewContentType;
import com.appodeal.ads.adapters.mintegral.MintegralUnitParams;
import com.appodeal.ads.modules.common.internal.context.ContextProvider;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedNative;
import com.appodeal.ads.unified.UnifiedNativeCallback;
import com.appodeal.ads.unified.UnifiedNativeParams;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.NativeListener;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MintegralNative extends UnifiedNative<MintegralUnitParams> {

    @Override
    public void load(@NotNull ContextProvider contextProvider, @NotNull UnifiedNativeParams adTypeParams, @NotNull MintegralUnitParams adUnitParams, @NotNull UnifiedNativeCallback callback) {
        final Activity activity = contextProvider.getResumedActivity();

        // The handler is constructed with this activity, so a missing one ends the load at once
        // with InternalError and nothing is preloaded or requested.
        if (activity == null) {
            callback.onAdLoadFailed(LoadingError.InternalError);
            return;
        }

        Map<String, Object> properties = MBNativeHandler.getNativeProperties(adUnitParams.placementId, adUnitParams.unitId);
        // Video is allowed for every media content type except NoVideo; the size keys are added
        // only in that case, while videoSupport is always written, true or false.
        boolean supportVideo = NativeMediaViewContentType.NoVideo != adTypeParams.getNativeMediaContentType();
        if (supportVideo) {
            properties.put("native_video_height", 627);
            properties.put("native_video_width", 1200);
        }
        properties.put("videoSupport", supportVideo);
        MBridgeSDKFactory.getMBridgeSDK().preload(properties);

        final MBNativeHandler nativeAd = new MBNativeHandler(properties, activity);
        // The listener is attached before load() so that the load's error and click events reach
        // this callback.
        nativeAd.setAdListener(new MintegralNativeListener(callback, nativeAd));
        nativeAd.load();
    }

    @Override
    public void onDestroy() {
    }

    public static final class MintegralNativeListener implements NativeListener.NativeAdListener {

        @NotNull
        public final UnifiedNativeCallback callback;
        @NotNull
        public final MBNativeHandler nativeAd;

        public MintegralNativeListener(@NotNull UnifiedNativeCallback callback, @NotNull MBNativeHandler nativeAd) {
            this.callback = callback;
            this.nativeAd = nativeAd;
        }

        @Override
        public void onLoggingImpression(int i) {

        }

        @Override
        public void onAdLoaded(@NotNull List<? extends Campaign> list, int i) {
        }

        /**
         * Every load error is logged with its message and then reported as NoFill, whatever the
         * message says.
         */
        @Override
        public void onAdLoadError(@Nullable String _msg) {
            callback.printError(_msg, null);
            callback.onAdLoadFailed(LoadingError.NoFill);
        }

        @Override
        public void onAdClick(@NotNull Campaign campaign) {
            callback.onAdClicked();
        }

        @Override
        public void onAdFramesLoaded(@NotNull List<? extends Frame> list) {
        }
    }
}
