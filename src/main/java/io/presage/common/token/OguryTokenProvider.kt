/*
 * Builds a Base64 token that describes the app, the SDK, the device, privacy flags and an ad
 * request. The public getBidderToken builds its collaborators from an Android Context and passes
 * them to the internal overload. That overload returns null when the profig config is disabled.
 * Otherwise it gathers values inside the BidderTokenBodyBuilder scope, assembles them into a
 * BidderTokenBody, serializes it and encodes the UTF-8 bytes. It reads state held in
 * ProfigGateway, ConsentPrefs and InternalCore, and this object keeps nothing between calls.
 */
package io.presage.common.token

import android.content.Context
import android.util.Base64
import com.iab.omid.library.ogury.Omid
import com.ogury.core.internal.InternalCore
import com.ogury.ed.internal.AdRequest2
import com.ogury.ed.internal.AdSyncRequest
import com.ogury.ed.internal.AndroidDevice
import com.ogury.ed.internal.AppContext
import com.ogury.ed.internal.AppPayload
import com.ogury.ed.internal.BidderTokenBody
import com.ogury.ed.internal.BidderTokenBodyBuilder
import com.ogury.ed.internal.ClockSource
import com.ogury.ed.internal.ConsentPrefs
import com.ogury.ed.internal.CoreWrapper
import com.ogury.ed.internal.DeviceInfo
import com.ogury.ed.internal.DspInfo
import com.ogury.ed.internal.OmidRequest
import com.ogury.ed.internal.PermissionType
import com.ogury.ed.internal.PermissionsHandler
import com.ogury.ed.internal.PrivacyCompliance
import com.ogury.ed.internal.ProfigFactory
import com.ogury.ed.internal.ProfigGateway
import com.ogury.ed.internal.ProfigResponse
import com.ogury.ed.internal.ScreenInfo
import com.ogury.ed.internal.SdkInfo
import com.ogury.ed.internal.SettingsInfo
import com.ogury.ed.internal.SystemInfo
import com.ogury.ed.internal.Targeting

object OguryTokenProvider {
    /**
     * JvmStatic lets Java callers use OguryTokenProvider.getBidderToken(context) directly, and
     * this entry always passes empty campaign, creative and DSP values.
     */
    @JvmStatic
    fun getBidderToken(context: Context): String? = getBidderToken(
        profigResponse = ProfigGateway.response,
        bidderTokenBodyBuilder = BidderTokenBodyBuilder(
            coreWrapper = CoreWrapper(context),
            appContext = AppContext(context = context, profigFactory = ProfigFactory.create(context)),
            androidDevice = AndroidDevice(
                context = context,
                clockSource = ClockSource()
            ),
            permissionsHandler = PermissionsHandler(context, PermissionType.AD_SYNC)
        ),
        campaignId = "",
        creativeId = "",
        dspCreativeId = "",
        dspAwsRegion = ""
    )

    /**
     * Takes the profig response and builder as parameters so they can be supplied from outside,
     * and every id defaults to an empty string.
     */
    internal fun getBidderToken(
        profigResponse: ProfigResponse,
        bidderTokenBodyBuilder: BidderTokenBodyBuilder,
        campaignId: String = "",
        creativeId: String = "",
        dspCreativeId: String = "",
        dspAwsRegion: String = ""
    ): String? {
        // A disabled config stops the call before any device or consent data is read.
        if (!profigResponse.config.enabled) return null

        // with() puts appContext, permissionsHandler and coreWrapper in scope, and the block's
        // last expression, the BidderTokenBody, is what gets serialized.
        return with(bidderTokenBodyBuilder) {
            val appKey = appContext.profigFactory.appKey()
            val packageName = appContext.context.packageName
            val context = appContext.context
            // Any failure in the package lookup leaves versionName as an empty string rather than
            // ending the call.
            val versionName: String = try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                packageInfo.versionName
            } catch (e: Exception) {
                ""
            }
            // Each value is read only when the permissions handler allows the given field id
            val appSetId = permissionsHandler.getIfAllowed(3) { permissionsHandler.appSetId() }
            val appPayload = AppPayload(appKey, "android", packageName, versionName, appSetId)
            val sdkInfo = SdkInfo("4.7.0")

            val screenWidth = permissionsHandler.getIfAllowed(6) { permissionsHandler.screenWidth() }
            val screenHeight = permissionsHandler.getIfAllowed(7) { permissionsHandler.screenHeight() }
            val screenDensity = permissionsHandler.getIfAllowed(8) { permissionsHandler.screenDensity() }
            // Only width, height and density are set here, and the first three ScreenInfo slots
            // stay null.
            val screen = ScreenInfo(null, null, null, screenWidth, screenHeight, screenDensity)

            val locale = permissionsHandler.getIfAllowed(9) { permissionsHandler.locale() }
            val timeZone = permissionsHandler.getIfAllowed(1) { permissionsHandler.timeZone() }
            val settings = SettingsInfo(locale, null, timeZone, null)

            val osVersion = permissionsHandler.getIfAllowed(15) { permissionsHandler.osVersion() }
            val isRooted = permissionsHandler.getIfAllowed(16) { permissionsHandler.isRooted() }
            val system = SystemInfo(osVersion, isRooted)

            val deviceManufacturer = permissionsHandler.getIfAllowed(4) { permissionsHandler.deviceManufacturer() }
            // Manufacturer and model share field id 4, so one permission decision allows both or
            // neither.
            val deviceModel = permissionsHandler.getIfAllowed(4) { permissionsHandler.deviceModel() }
            val deviceInfo = DeviceInfo(null, null, deviceManufacturer, deviceModel, screen, settings, null, null, system)

            val targeting = Targeting(ConsentPrefs.targetingData())

            val dspInfo = DspInfo(dspCreativeId, dspAwsRegion)
            val adRequest = AdRequest2(null, campaignId, creativeId, null, dspInfo)

            // OMID is reported only when the profig enables it and the OMID SDK can be reached
            val omidAvailable = if (ProfigGateway.response.omidConfig.enabled) {
                // Reading this Omid member is the availability probe, and any Exception it throws
                // reports OMID as unavailable.
                try {
                    Omid.`ۦۖ۫`
                    true
                } catch (e: Exception) {
                    false
                }
            } else {
                false
            }
            val omidRequest = OmidRequest(omidAvailable, 3)

            // The builder only supplies its current adUnit, placement and extras. The
            // AdSyncRequest is then built directly so that the omidRequest can be attached.
            val adSyncBuilder = AdSyncRequest.Builder()
            adSyncBuilder.adRequest = adRequest
            val adSync = AdSyncRequest(
                adSyncBuilder.adUnit,
                adSyncBuilder.placement,
                adSyncBuilder.adRequest,
                adSyncBuilder.extras,
                omidRequest
            )

            // The consent token is looked up under the "consent_token" key using the core
            // wrapper's context.
            val consentToken = InternalCore.getToken(coreWrapper.context, "consent_token")
            val privacyCompliance = PrivacyCompliance(
                consentToken,
                ConsentPrefs.getBoolean("IS_CHILD_UNDER_COPPA"),
                ConsentPrefs.getBoolean("IS_UNDER_AGE_OF_GDPR_CONSENT")
            )

            // Slots with no data in a bidder token are passed as null.
            BidderTokenBody(
                null,
                null,
                appPayload,
                sdkInfo,
                deviceInfo,
                privacyCompliance,
                targeting,
                adSync,
                null
            )
        }.serializedBody().toString().toByteArray(Charsets.UTF_8).let {
            // NO_WRAP yields one line with no line breaks, so the token can be sent as a single
            // string value.
            Base64.encodeToString(it, Base64.NO_WRAP)
        }
    }
}
