/*
 * Loads a rewarded ad in one coroutine, first passing the ad unit's mediations to MediationLoader
 * and then starting the ad's own load.
 */
package com.appodeal.ads.adapters.level_play.rewarded_video

import com.appodeal.ads.adapters.level_play.LevelPlayAdUnitParams
import com.appodeal.ads.adapters.level_play.mediation.MediationLoader
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd

suspend fun LevelPlayRewardedLoadCoroutine(
    ad: LevelPlayRewardedAd,
    adapter: LevelPlayAdUnitParams
) {

    MediationLoader.loadRewarded(adapter.mediations)
    ad.loadAd()
}
