package com.appodeal.ads.adapters.iab.mraid.unified;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appodeal.ads.unified.UnifiedFullscreenAdCallback;
import com.appodeal.ads.unified.UnifiedFullscreenAdParams;

import app.core.FullscreenAdType;

/**
 * Interface for MRAID fullscreen network handling.
 *
 * @param <UnifiedAdParamsType>  The type of unified ad parameters for fullscreen ads.
 * @param <UnifiedAdCallbackType>  The type of unified ad callback for fullscreen ads.
 */
public interface MraidFullscreenNetwork<UnifiedAdParamsType extends UnifiedFullscreenAdParams, UnifiedAdCallbackType extends UnifiedFullscreenAdCallback>
        extends MraidLoadableAd<UnifiedAdParamsType, UnifiedAdCallbackType> {

    /**
     * Ad type that MraidFullscreenAd passes to MraidActivity when showing. Implementations return
     * a fixed value, for example FullscreenAdType.Rewarded, so the activity presents the
     * controller as that type.
     */
    FullscreenAdType getAdType();

    /**
     * Creates a new fullscreen ad listener.
     *
     * @param context  The application context.
     * @param unifiedAdParams  The unified ad parameters for fullscreen ads.
     * @param mraidAdParams  The MRAID-specific ad parameters.
     * @param callback  The callback for fullscreen ads.
     * @return The created fullscreen ad listener.
     */
    @NonNull
    FullscreenAdListener<UnifiedAdCallbackType> createAd(
            @NonNull Context context,
            @NonNull UnifiedAdParamsType unifiedAdParams,
            @NonNull MraidAdParams mraidAdParams,
            @NonNull UnifiedAdCallbackType callback);
}
