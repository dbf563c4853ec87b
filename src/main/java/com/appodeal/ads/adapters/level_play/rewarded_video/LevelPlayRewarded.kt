/*
 * Adapts a LevelPlay rewarded ad to the UnifiedRewarded contract. load checks the ad unit id,
 * builds the ad, attaches a listener that relays every LevelPlay event to the given callback, and
 * then starts the load in a coroutine. show plays the ad only when one exists and reports ready;
 * otherwise it reports a show failure. The ad reference and the load job are the state shared by
 * load, show and onDestroy, so load must run before show can play anything. onDestroy cancels any
 * pending load, detaches the listener and drops the ad.
 */
package com.appodeal.ads.adapters.level_play.rewarded_video

import android.app.Activity
import com.appodeal.ads.ShowError
import com.appodeal.ads.adapters.level_play.LevelPlayAdUnitParams
import com.appodeal.ads.adapters.level_play.ext.toAdRevenue
import com.appodeal.ads.adapters.level_play.ext.toLoadingError
import com.appodeal.ads.modules.common.internal.context.ContextProvider
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.unified.UnifiedRewarded
import com.appodeal.ads.unified.UnifiedRewardedCallback
import com.appodeal.ads.unified.UnifiedRewardedParams
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import app.core.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class LevelPlayRewarded : UnifiedRewarded<LevelPlayAdUnitParams>() {

    /**
     * Set only when load gets past the ad unit check; show and onDestroy treat null as having no
     * ad.
     */
    private var rewardedAd: LevelPlayRewardedAd? = null

    /**
     * Load coroutines run in this scope on the dispatcher that DispatcherProvider.main() supplies.
     */
    private val scope = CoroutineScope(DispatcherProvider.main())
    /**
     * Holds the most recent load coroutine so onDestroy can cancel it; each new load replaces it.
     */
    private var loadJob: Job? = null

    override fun load(
        contextProvider: ContextProvider,
        adTypeParams: UnifiedRewardedParams,
        adUnitParams: LevelPlayAdUnitParams,
        callback: UnifiedRewardedCallback
    ) {
        // An empty id becomes null, so a single check rejects it before any ad object or listener
        // is created.
        val adUnitId = adUnitParams.adUnitId.takeIf(String::isNotEmpty)

        if (adUnitId == null) {
            callback.onAdLoadFailed(LoadingError.IncorrectAdunit)
            return
        }

        rewardedAd = LevelPlayRewardedAd(adUnitId).apply {
            // The listener is attached before the load starts, so the load result is never
            // delivered without an observer.
            setListener(LevelPlayRewardedListener(callback))

            // Inside this coroutine the mediation step completes before the ad loads; cancelling
            // the job stops a load that has not finished.
            loadJob = scope.launch {
                LevelPlayRewardedLoadCoroutine(
                    this@apply,
                    adUnitParams
                )
            }
        }
    }

    override fun show(activity: Activity, callback: UnifiedRewardedCallback) {
        // A null ad and an ad that is not ready both fall through to the failure branch.
        rewardedAd?.takeIf { it.isAdReady }?.run {
            showAd(activity)
        } ?: run {
            callback.onAdShowFailed(ShowError.NetworkShowError.ErrorDuringShow)
        }
    }

    override fun onDestroy() {
        loadJob?.cancel("Rewarded ad was destroyed")
        // Clearing the listener before dropping the reference detaches this adapter's callback
        // from the ad.
        rewardedAd?.setListener(null)
        rewardedAd = null
    }

    /**
     * Translates each LevelPlay event into the matching call on the unified callback.
     */
    class LevelPlayRewardedListener(
        private val callback: UnifiedRewardedCallback
    ) : LevelPlayRewardedAdListener {
        override fun onAdLoaded(info: LevelPlayAdInfo) {
            callback.onAdLoaded()
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            // The error is logged through the callback before the load failure is reported.
            callback.printError(error.errorMessage, error.errorCode)
            callback.onAdLoadFailed(error.toLoadingError())
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            // On each display, revenue is reported before onAdShown.
            callback.onAdRevenueReceived(adInfo.toAdRevenue())
            callback.onAdShown()
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            callback.printError(error.errorMessage, error.errorCode)
            callback.onAdShowFailed(
                ShowError.NetworkShowError.ErrorOnCallback(error.errorMessage, error.errorCode)
            )
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            callback.onAdClicked()
        }

        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            callback.onAdClosed()
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
            // Updated ad info is reported again as revenue.
            callback.onAdRevenueReceived(adInfo.toAdRevenue())
        }

        override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
            // The reward event is reported as the ad finishing; the reward itself is not used.
            callback.onAdFinished()
        }
    }

}
