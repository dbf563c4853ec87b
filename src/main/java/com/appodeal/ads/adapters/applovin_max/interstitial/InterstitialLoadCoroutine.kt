/*
 * Loads a MAX interstitial by first attaching the adapter's mediation ad units as local extra
 * parameters and then starting the load.
 */
package com.appodeal.ads.adapters.applovin_max.interstitial

import com.applovin.mediation.ads.MaxInterstitialAd
import com.appodeal.ads.adapters.applovin_max.ApplovinMaxAdapter
import com.appodeal.ads.adapters.applovin_max.mediation.setMediationConfig
import kotlinx.coroutines.coroutineScope

internal class InterstitialLoadCoroutine(
    private val ad: MaxInterstitialAd,
    private val adapter: ApplovinMaxAdapter,
) {
    suspend fun load() = coroutineScope {
        // This suspends until every unit's Amazon request finishes or gives up, so loadAd runs
        // only after the extras are set.
        ad.setMediationConfig(adapter.mediationAdUnits)
        ad.loadAd()
    }
}
