/*
 * Reads the ad unit id, score and price strings from mediation parameters and checks them before
 * an ad load. The constructor reads the three values once. isValid then reports the first one that
 * is missing or empty to the callback as a not-found error and returns false, checking in the
 * order ad unit id, score, price.
 */
package app.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.unified.UnifiedAdCallback;
import io.bidmachine.unified.UnifiedMediationParams;
import io.bidmachine.unified.UnifiedParams;
import io.bidmachine.utils.BMError;

public class BidMachineParams extends UnifiedParams {

    @Nullable
    final String adUnitId;
    @Nullable
    final String price;
    @Nullable
    final String score;

    public BidMachineParams(@NonNull UnifiedMediationParams params) {
        super(params);
        this.adUnitId = params.getStringOrNull("ad_unit_id");
        this.score = params.getStringOrNull("score");
        this.price = params.getStringOrNull("price");
    }

    /**
     * Stops at the first empty value, so one call sends at most one failure callback;
     * TextUtils.isEmpty treats null and "" alike.
     */
    @Override
    public boolean isValid(@NonNull UnifiedAdCallback callback) {
        if (TextUtils.isEmpty(adUnitId)) {
            callback.onAdLoadFailed(BMError.notFound("ad_unit_id"));
            return false;
        }
        if (TextUtils.isEmpty(score)) {
            callback.onAdLoadFailed(BMError.notFound("score"));
            return false;
        }
        if (TextUtils.isEmpty(price)) {
            callback.onAdLoadFailed(BMError.notFound("price"));
            return false;
        }
        return true;
    }
}
