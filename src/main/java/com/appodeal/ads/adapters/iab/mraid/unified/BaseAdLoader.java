/*
 * Shared base for listeners that hold the unified callback to report to and the MraidAdParams of
 * the ad. Each instance creates its own BrowserOpener, which FullscreenAdListener uses to open
 * click URLs.
 */
package com.appodeal.ads.adapters.iab.mraid.unified;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.appodeal.ads.adapters.iab.utils.BrowserOpener;
import com.appodeal.ads.unified.UnifiedAdCallback;

public abstract class BaseAdLoader<UnifiedCallbackType extends UnifiedAdCallback> {

    @NonNull
    public final UnifiedCallbackType callback;
    @NonNull
    public final MraidAdParams adParams;

    @NonNull
    @VisibleForTesting
    public final BrowserOpener helper = new BrowserOpener();

    public BaseAdLoader(@NonNull UnifiedCallbackType callback, @NonNull MraidAdParams adParams) {
        this.callback = callback;
        this.adParams = adParams;
    }
}
