/*
 * Holds an ad's creative parameters: the constructor stores the ad id under "creativeId",
 * setCreativeAdm stores markup under "creativeAdm", and isValid is true only once non-empty markup
 * is stored.
 */
package app.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.explorestack.protobuf.adcom.Ad;

import io.bidmachine.models.AdObjectParams;

public class AdCreativeParams extends AdObjectParams {

    public AdCreativeParams(@NonNull Ad ad) {
        super(ad);
        getData().put("creativeId", ad.getId());
    }

    @Override
    public boolean isValid() {
        Object adm = getData().get("creativeAdm");
        return adm instanceof CharSequence && !TextUtils.isEmpty((CharSequence) adm);
    }

    public void setCreativeAdm(@Nullable String creativeAdm) {
        // Null or empty markup is ignored, so any markup stored earlier is kept.
        if (TextUtils.isEmpty(creativeAdm)) {
            return;
        }
        getData().put("creativeAdm", creativeAdm);
    }
}
