/*
 * Base listener that turns MraidAdView events into calls on the unified view callback, leaving
 * onLoaded to subclasses. Load failures, show failures and expiry are first logged through
 * printError with the error's message and code, then reported. Browser opens go through
 * helper.openUrl with the ad params' click tracking and timeout. The shown, expand, close and
 * video events do nothing.
 */
package com.appodeal.ads.adapters.iab.mraid.unified;

import androidx.annotation.NonNull;

import com.appodeal.ads.ShowError;
import com.appodeal.ads.networking.LoadingError;
import com.appodeal.ads.unified.UnifiedViewAdCallback;

import app.core.ClickCallback;
import app.core.MraidAdView;
import app.core.MraidAdViewListener;
import app.core.VastError2;

public abstract class MraidViewAdListener<UnifiedCallbackType extends UnifiedViewAdCallback> extends BaseAdLoader<UnifiedCallbackType> implements MraidAdViewListener {

    public MraidViewAdListener(@NonNull UnifiedCallbackType callback, @NonNull MraidAdParams adParams) {
        super(callback, adParams);
    }

    @Override
    public abstract void onLoaded(@NonNull MraidAdView mraidView);

    @Override
    public final void onLoadFailed(@NonNull MraidAdView mraidView, @NonNull VastError2 throwable) {
        callback.printError(throwable.getMessage(), throwable.getCode());
        // Map the error code to a loading error
        LoadingError loadingError;
        // Codes 0 and 6 both map to InternalError, and any code without a case, for example 4 or a
        // negative value, becomes NoFill. Example: code 5 maps to TimeoutError, and code 2 maps to
        // IncorrectAdunit.
        switch (throwable.getCode()) {
            case 0:
            case 6:
                loadingError = LoadingError.InternalError;
                break;
            case 1:
                loadingError = LoadingError.ConnectionError;
                break;
            case 2:
                loadingError = LoadingError.IncorrectAdunit;
                break;
            case 3:
                loadingError = LoadingError.IncorrectCreative;
                break;
            case 5:
                loadingError = LoadingError.TimeoutError;
                break;
            default:
                loadingError = LoadingError.NoFill;
                break;
        }
        callback.onAdLoadFailed(loadingError);
    }

    @Override
    public final void onShown(@NonNull MraidAdView mraidView) {
        // ignored
    }

    @Override
    public final void onShowFailed(@NonNull MraidAdView mraidView, @NonNull VastError2 throwable) {
        callback.printError(throwable.getMessage(), throwable.getCode());
        // The message and code are wrapped in an ErrorOnCallback show error, so the unified layer
        // receives the view's own code.
        callback.onAdShowFailed(new ShowError.NetworkShowError.ErrorOnCallback(throwable.getMessage(), throwable.getCode()));
    }

    @Override
    public final void onExpand(@NonNull MraidAdView mraidView) {
        // ignored
    }

    @Override
    public final void onClose(@NonNull MraidAdView mraidView) {
        // ignored
    }

    @Override
    public final void onExpired(@NonNull MraidAdView mraidView, @NonNull VastError2 throwable) {
        callback.printError(throwable.getMessage(), throwable.getCode());
        callback.onAdExpired();
    }

    @Override
    public final void onOpenBrowser(
            @NonNull MraidAdView mraidView,
            @NonNull String url,
            @NonNull ClickCallback clickCallback
    ) {
        // The view's own context is used, and a ClickHandler wraps this listener and the MRAID
        // click callback so that the outcome of opening the URL can be passed back.
        helper.openUrl(
                mraidView.getContext(),
                url,
                adParams.clickTracking,
                adParams.clickTimeout,
                new ClickHandler(this, clickCallback)
        );
    }

    @Override
    public final void onPlayVideo(@NonNull MraidAdView mraidView, @NonNull String url) {
        // ignored
    }
}
