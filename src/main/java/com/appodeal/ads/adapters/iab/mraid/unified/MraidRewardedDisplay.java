/*
 * Fullscreen listener for rewarded ads: when the controller closes, it first reports the ad as
 * finished to the rewarded callback, then runs the shared close handling.
 */
package com.appodeal.ads.adapters.iab.mraid.unified;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appodeal.ads.unified.UnifiedRewardedCallback;

import app.core.MraidFullscreenController;

public final class MraidRewardedDisplay extends FullscreenAdListener<UnifiedRewardedCallback> {

    public MraidRewardedDisplay(@NonNull Context context, @NonNull UnifiedRewardedCallback callback, @NonNull MraidAdParams adParams) {
        super(context, callback, adParams);
    }

    @Override
    public final void onClose(@NonNull MraidFullscreenController mraidController) {
        callback.onAdFinished();
        super.onClose(mraidController);
    }
}
