/*
 * Adapts a LevelPlay interstitial to Appodeal's unified interstitial contract. load checks the ad
 * unit id and creates the ad with a listener that forwards LevelPlay events to the callback. It
 * then runs MediationLoader.load and loadAd, in that order, in one main-thread coroutine. show
 * presents the ad only when it reports ready. onDestroy cancels the pending load and detaches the
 * listener.
 */
package com.appodeal.ads.adapters.level_play.interstitial

import android.app.Activity

import com.appodeal.ads.ShowError
import com.appodeal.ads.modules.common.internal.context.ContextProvider
import com.appodeal.ads.networking.LoadingError
import com.appodeal.ads.unified.UnifiedInterstitial
import com.appodeal.ads.unified.UnifiedInterstitialCallback
import com.appodeal.ads.unified.UnifiedInterstitialParams
import com.appodeal.ads.adapters.level_play.LevelPlayAdUnitParams
import com.appodeal.ads.adapters.level_play.ext.toAdRevenue
import com.appodeal.ads.adapters.level_play.ext.toLoadError
import com.appodeal.ads.adapters.level_play.mediation.MediationLoader
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class LevelPlayInterstitial : UnifiedInterstitial<LevelPlayAdUnitParams>() {

    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Kept so onDestroy can cancel a load that has not finished.
     */
    private var loadJob: Job? = null

    private var ad: LevelPlayInterstitialAd? = null

    override fun load(
        contextProvider: ContextProvider,
        adTypeParams: UnifiedInterstitialParams,
        adUnitParams: com.appodeal.ads.adapters.level_play.LevelPlayAdUnitParams,
        callback: UnifiedInterstitialCallback
    ) {
        // An empty id becomes null, so "" reports IncorrectAdunit and no ad object is created.
        val adUnitId = adUnitParams.adUnitId.takeIf(String::isNotEmpty)
        if (adUnitId != null) {
            val ad = LevelPlayInterstitialAd(adUnitId).apply {
                // The listener is attached before loadAd runs, so the load result reaches this
                // callback.
                setListener(InterstitialAdListener(callback))
            }.also {
                // Stored so show and onDestroy can reach the ad; a second load replaces the stored
                // reference.
                this.ad = it
            }

            loadJob = scope.launch {
                // Mediation instances are handled first; loadAd runs only after this call returns
                // in the same coroutine.
                MediationLoader.load(adUnitParams.instances)

                ad.loadAd()
            }
        } else {
            callback.onAdLoadFailed(LoadingError.IncorrectAdunit)
        }
    }

    override fun show(activity: Activity, callback: UnifiedInterstitialCallback) {
        // A null ad and an ad that is not ready both fail with ErrorDuringShow without calling the
        // SDK.
        if (ad?.isAdReady == true) {
            ad?.showAd(activity)
        } else {
            callback.onAdShowFailed(ShowError.NetworkShowError.ErrorDuringShow)
        }
    }

    override fun onDestroy() {
        // Cancelling before the coroutine starts, or while it is suspended, means loadAd is never
        // reached.
        loadJob?.cancel("Interstitial ad was destroyed")
        // Detaching the listener stops later SDK events from reaching the callback after destroy.
        ad?.setListener(null)
        ad = null
    }

    private class InterstitialAdListener(private val callback: UnifiedInterstitialCallback) :
        LevelPlayInterstitialAdListener {
        override fun onAdLoaded(info: LevelPlayAdInfo) {
            callback.onAdLoaded()
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            callback.printError(error.errorMessage, error.errorCode)
            callback.onAdLoadFailed(error.toLoadError())
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            // Revenue is reported before onAdShown for each display.
            callback.onAdRevenueReceived(adInfo.toAdRevenue())
            callback.onAdShown()
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            callback.printError(error.errorMessage, error.errorCode)
            callback.onAdShowFailed(
                ShowError.NetworkShowError.ErrorOnCallback(error.errorMessage, error.errorCode)
            )
        }

        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            callback.onAdClosed()
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            callback.onAdClicked()
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
            // Updated ad info is reported as revenue again, so one ad can produce several revenue
            // events.
            callback.onAdRevenueReceived(adInfo.toAdRevenue())
        }
    }
}
