/*
 * Adapts a UnifiedNativeAd into a mediation UnifiedNativeAdMapper. The constructor copies the
 * headline, images, body, icon, call to action, advertiser, star rating, store and price through
 * the mapper's setters, and passes two more values through zzd and zze.
 */
package app.core;

import android.view.View;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.zze;
import com.google.android.gms.ads.formats.zzj;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

import java.util.Map;

public final class NativeAdMapper extends UnifiedNativeAdMapper {

    public NativeAdMapper(UnifiedNativeAd unifiedNativeAd) {
        setHeadline(unifiedNativeAd.zzh());
        setImages(unifiedNativeAd.zzk());
        setBody(unifiedNativeAd.zzf());
        setIcon(unifiedNativeAd.zzb());
        setCallToAction(unifiedNativeAd.zzg());
        setAdvertiser(unifiedNativeAd.zze());
        setStarRating(unifiedNativeAd.zzc());
        setStore(unifiedNativeAd.zzj());
        setPrice(unifiedNativeAd.zzi());
        zzd(unifiedNativeAd.zzd());
        // With both overrides set to true, the mapper takes over impression recording and click
        // handling from the Mobile Ads SDK.
        setOverrideImpressionRecording(true);
        setOverrideClickHandling(true);
        zze(unifiedNativeAd.zza());
    }

    public final void trackViews(View view, Map map, Map map2) {
        if (view instanceof zzj) {
            throw null;
        }
        if (zze.zza.get(view) != null) {
            throw null;
        }
    }

}
