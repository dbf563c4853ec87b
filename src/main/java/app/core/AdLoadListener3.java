/*
 * Callback for one ad load that receives either the loaded InternalAd or a BMError.
 */
package app.core;

import androidx.annotation.NonNull;

import io.bidmachine.ads.networks.gam_dynamic.InternalAd;
import io.bidmachine.utils.BMError;

public interface AdLoadListener3 {

    void onAdLoaded(@NonNull InternalAd ad);

    void onAdLoadFailed(@NonNull BMError error);

}
