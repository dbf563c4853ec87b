/*
 * Loads an MREC banner in a fixed order: the ad unit's mediations and the size go to
 * MediationLoader first, and the view's own load starts only after that call returns.
 */
package com.appodeal.ads.adapters.level_play.mrec

import com.appodeal.ads.adapters.level_play.LevelPlayAdUnitParams
import com.appodeal.ads.adapters.level_play.mediation.MediationLoader
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView

suspend fun LevelPlayMrecLoadCoroutine(
    bannerView: LevelPlayBannerAdView,
    adapter: LevelPlayAdUnitParams,
    adSize: LevelPlayAdSize
) {

    MediationLoader.loadMrec(adapter.mediations, adSize)
    bannerView.loadAd()
}
