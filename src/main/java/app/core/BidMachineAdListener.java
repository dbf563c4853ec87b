/*
 * Bridges a Facebook ads SDK listener to a BidMachine UnifiedAdCallback. Load errors are
 * translated into BMError values and the failed ad is destroyed, while clicks and logged
 * impressions become click and shown events. The class is abstract, so subclasses supply the
 * AdListener methods not overridden here, such as load success, and reach the callback through
 * getCallback.
 */
package app.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import io.bidmachine.unified.UnifiedAdCallback;
import io.bidmachine.utils.BMError;

/**
 * Forwards Facebook ad events to a BidMachine callback.
 */
public abstract class BidMachineAdListener implements AdListener {

    @NonNull
    private final UnifiedAdCallback callback;

    public BidMachineAdListener(@NonNull UnifiedAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        callback.onAdLoadFailed(mapError(adError));
        // The ad is released only after the failure has been passed to the callback.
        ad.destroy();
    }

    @Override
    public void onAdClicked(Ad ad) {
        callback.onAdClicked();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        callback.onAdShown();
    }

    @NonNull
    private static BMError mapError(@Nullable AdError error) {
        // A null error still yields a result, InternalUnknownError with no code or message.
        if (error == null) {
            return BMError.InternalUnknownError;
        }
        int errorCode = error.getErrorCode();
        BMError errorType;
        // Known SDK codes are grouped into BMError categories; for example 1001 and 2002 both
        // become NoFill, and any code not listed, such as 1203, falls to InternalUnknownError.
        switch (errorCode) {
            case 1000:
                errorType = BMError.NoConnection;
                break;
            case 1001:
            case 1002:
                errorType = BMError.NoFill;
                break;
            case 2002:
            case 2100:
            case 3001:
                errorType = BMError.NoFill;
                break;
            case 2000:
                errorType = BMError.Server;
                break;
            case 6003:
                errorType = BMError.NoFill;
                break;
            case 2009:
                errorType = BMError.TimeoutError;
                break;
            default:
                errorType = BMError.InternalUnknownError;
                break;
        }

        // The result keeps the chosen category plus the original code and message, so code 2009
        // gives a TimeoutError-typed error still carrying 2009.
        return new BMError(errorType, errorCode, error.getErrorMessage());
    }

    @NonNull
    public UnifiedAdCallback getCallback() {
        return callback;
    }
}
