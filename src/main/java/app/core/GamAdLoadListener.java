/*
 * Callback pair that reports either a loaded GAM ad or the error that stopped loading.
 */
package app.core;

import androidx.annotation.NonNull;

import io.bidmachine.ads.networks.gam.InternalGAMAd;
import io.bidmachine.utils.BMError;

public interface GamAdLoadListener {
    void onAdLoaded(@NonNull InternalGAMAd ad);
    void onAdLoadFailed(@NonNull BMError error);
}
