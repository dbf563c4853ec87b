/*
 * Translates MRAID interstitial events into calls on the unified fullscreen callback held by
 * BaseAdLoader. Browser opens go through the inherited BrowserOpener, using the package name and
 * click timeout from adParams, and a ClickHandler routes the outcome back. Load, show and expiry
 * failures are first printed with the VAST error's message and code, then reported. Load failures
 * also have their code mapped to a LoadingError.
 */
package com.appodeal.ads.adapters.iab.mraid.unified;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appodeal.ads.ShowError;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedFullscreenAdCallback;

import app.core.ClickCallback;
import app.core.MraidInterstitial;
import app.core.MraidInterstitialListener;
import app.core.VastError2;

public class FullscreenAdListener<UnifiedCallbackType extends UnifiedFullscreenAdCallback> extends BaseAdLoader<UnifiedCallbackType>
        implements MraidInterstitialListener {

    @NonNull
    public final Context context;

    public FullscreenAdListener(@NonNull Context context,
                                @NonNull UnifiedCallbackType callback,
                                @NonNull MraidAdParams adParams) {
        super(callback, adParams);
        this.context = context;
    }

    @Override
    public final void onOpenBrowser(@NonNull MraidInterstitial advertisement, @NonNull String url, @NonNull ClickCallback clickCallback) {
        // ClickHandler pairs this listener, whose callback receives onAdClicked, with the
        // clickCallback that learns whether the click was handled.
        helper.openBrowser(context, url, adParams.packageName, adParams.clickTimeout, new ClickHandler(this, clickCallback));
    }

    @Override
    public final void onPlayVideo(@NonNull MraidInterstitial advertisement, @NonNull String url) {
        // not supported
    }

    @Override
    public final void onShown(@NonNull MraidInterstitial advertisement) {
        callback.onAdShown();
    }

    @Override
    public final void onLoaded(@NonNull MraidInterstitial advertisement) {
        callback.onAdLoaded();
    }

    @Override
    public final void onShowFailed(@NonNull MraidInterstitial advertisement, @NonNull VastError2 vastError2) {
        // The message and code are reported twice: printed first, then again inside the
        // ErrorOnCallback show error.
        callback.printError(vastError2.getErrorMessage(), vastError2.getErrorCode());
        callback.onAdShowFailed(new ShowError.NetworkShowError.ErrorOnCallback(
                vastError2.getErrorMessage(),
                vastError2.getErrorCode())
        );
    }

    @Override
    public final void onLoadFailed(@NonNull MraidInterstitial advertisement, @NonNull VastError2 vastError2) {
        callback.printError(vastError2.getErrorMessage(), vastError2.getErrorCode());
        // map the error code to a loading error
        int errorCode = vastError2.getErrorCode();
        LoadingError loadingError;
        // Mapping: 1 gives ConnectionError, 2 IncorrectAdunit, 3 IncorrectCreative and 5
        // TimeoutError. Both 0 and 6 give InternalError. Every other code, for example 4 or 7,
        // gives NoFill.
        if (errorCode != 0) {
            if (errorCode == 1) {
                loadingError = LoadingError.ConnectionError;
            } else if (errorCode == 2) {
                loadingError = LoadingError.IncorrectAdunit;
            } else if (errorCode == 3) {
                loadingError = LoadingError.IncorrectCreative;
            } else if (errorCode == 5) {
                loadingError = LoadingError.TimeoutError;
            } else if (errorCode != 6) {
                loadingError = LoadingError.NoFill;
            } else {
                loadingError = LoadingError.InternalError;
            }
        } else {
            loadingError = LoadingError.InternalError;
        }
        callback.onAdLoadFailed(loadingError);
    }

    @Override
    public final void onExpired(@NonNull MraidInterstitial advertisement, @NonNull VastError2 vastError2) {
        // The expiry error is printed, but the callback receives only onAdExpired, without the
        // error.
        callback.printError(vastError2.getErrorMessage(), vastError2.getErrorCode());
        callback.onAdExpired();
    }

    @Override
    public void onClose(@NonNull MraidInterstitial advertisement) {
        callback.onAdClosed();
    }
}
