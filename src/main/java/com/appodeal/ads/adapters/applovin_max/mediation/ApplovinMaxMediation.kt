/*
 * Gets Amazon bid results for a MAX ad format and attaches them to a MAX interstitial, rewarded or
 * banner-style ad as local extra parameters. Each setMediationConfig extension calls
 * getLocalExtraParameter with its format and sets every returned key/value pair on the ad.
 * getLocalExtraParameter handles the ad units one after another and suspends on each Amazon
 * request, so the waits add up across units. A unit is skipped when the Amazon SDK is missing or
 * its slot UUID is empty, and any null result is dropped.
 */
package com.appodeal.ads.adapters.applovin_max.mediation

import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.appodeal.ads.adapters.applovin_max.mediation.amazon.AmazonBannerRequest
import com.appodeal.ads.adapters.applovin_max.mediation.amazon.AmazonInterstitialLoader
import com.appodeal.ads.adapters.applovin_max.mediation.amazon.AmazonRewardedLoader
import com.appodeal.ads.ext.logInternal
import kotlinx.coroutines.withTimeoutOrNull

// Touching an SDK field tells whether the Amazon SDK is on the classpath
private val isAmazonSdkAvailable: Boolean by lazy {
    try {
        DTBAdRequest.`ۦۖ۫`
        true
    } catch (_: Exception) {
        false
    }
}

internal suspend fun MaxInterstitialAd.setMediationConfig(adUnits: List<MediationAdUnit>) {
    adUnits.getLocalExtraParameter(MaxAdFormat.INTERSTITIAL).forEach { (key, value) ->
        setLocalExtraParameter(key, value)
    }
}

internal suspend fun MaxRewardedAd.setMediationConfig(adUnits: List<MediationAdUnit>) {
    adUnits.getLocalExtraParameter(MaxAdFormat.REWARDED).forEach { param ->
        setLocalExtraParameter(param.first, param.second)
    }
}

/**
 * The caller picks the format, so one MaxAdView works for BANNER, LEADER or MREC; any other format
 * produces no parameters.
 */
internal suspend fun MaxAdView.setMediationConfig(adUnits: List<MediationAdUnit>, adFormat: MaxAdFormat) {
    adUnits.getLocalExtraParameter(adFormat).forEach { param ->
        setLocalExtraParameter(param.first, param.second)
    }
}

private suspend fun List<MediationAdUnit>.getLocalExtraParameter(format: MaxAdFormat): List<Pair<String, Any?>> {
    val localExtraParameters = mutableListOf<Pair<String, Any?>>()
    forEach { adUnit ->
        val nodeConfig = when (adUnit) {
            is MediationAdUnit.AmazonNetworkConfig -> adUnit
        }
        // The SDK check comes before the UUID check, so with no SDK each unit logs that message
        // and is skipped.
        val parameter = when {
            !isAmazonSdkAvailable -> {
                logInternal("AmazonAdLoader", "Amazon SDK is not available")
                null
            }

            nodeConfig.slotUuid.isEmpty() -> {
                logInternal("AmazonAdLoader", "Slot UUID is empty")
                null
            }

            else -> {
                val slotUuid = nodeConfig.slotUuid
                val timeoutMs = nodeConfig.timeout
                when {
                    // Both "static" and unknown types get an interstitial size; only "video" asks
                    // for a 320x480 video size.
                    format == MaxAdFormat.INTERSTITIAL -> AmazonInterstitialLoader.load(
                        adSize = when (nodeConfig.type) {
                            "static" -> DTBAdSize.DTBInterstitialAdSize(slotUuid)
                            "video" -> DTBAdSize.DTBVideo(320, 480, slotUuid)
                            else -> DTBAdSize.DTBInterstitialAdSize(slotUuid)
                        },
                        timeoutMs = timeoutMs,
                    )

                    // Rewarded always asks for 320x480 video, whatever the unit's type is.
                    format == MaxAdFormat.REWARDED -> AmazonRewardedLoader.load(
                        adSize = DTBAdSize.DTBVideo(320, 480, slotUuid),
                        timeoutMs = timeoutMs,
                    )


                    // withTimeoutOrNull turns a slow banner request into null. For example, a
                    // timeout of 1000 gives the request 1000 ms before the unit adds nothing.
                    format == MaxAdFormat.BANNER -> withTimeoutOrNull(timeoutMs.toLong()) {
                        AmazonBannerRequest(DTBAdSize(320, 50, slotUuid)).load()
                    }

                    format == MaxAdFormat.LEADER -> withTimeoutOrNull(timeoutMs.toLong()) {
                        AmazonBannerRequest(DTBAdSize(728, 90, slotUuid)).load()
                    }

                    format == MaxAdFormat.MREC -> withTimeoutOrNull(timeoutMs.toLong()) {
                        AmazonBannerRequest(DTBAdSize(300, 250, slotUuid)).load()
                    }

                    else -> null
                }
            }
        }

        // Only non-null results are kept, so the list may be shorter than the units but keeps
        // their order.
        parameter?.run(localExtraParameters::add)
    }

    return localExtraParameters
}
