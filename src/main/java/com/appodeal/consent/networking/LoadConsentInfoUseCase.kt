/*
 * Loads consent information by gathering app, device, SDK and stored privacy data into a request
 * body, posting it to a consent endpoint, and turning the reply into a consent result. invoke runs
 * on the IO dispatcher under a 20-second overall limit. It first calls fetchConsentInfo to build
 * the DialogHelper body, then prepares a cache file that FileLoader writes the response into. The
 * reply's type chooses between a UMP flow, which loads and accepts a form through UmpManager, and
 * a legacy result carrying the returned status. Thrown errors and the overall timeout both come
 * back as a failed Result instead of propagating.
 */
package com.appodeal.consent.networking

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import com.appodeal.ads.ext.asFailure
import com.appodeal.advertising.AdvertisingInfo
import com.appodeal.consent.CmpType
import com.appodeal.consent.ConsentInformation
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.ConsentUpdateRequestParameters
import com.appodeal.consent.cache.PrivacyPreferences
import com.appodeal.consent.cache.PrivacyTypes
import com.appodeal.consent.logger.ConsentLogger
import com.appodeal.consent.parameters.awaitContext
import com.appodeal.consent.ump.UmpManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import java.io.File
import java.util.Locale
import kotlin.math.pow
import kotlin.math.sqrt

internal class LoadConsentInfoUseCase {
    internal suspend fun invoke(
        parameters: ConsentUpdateRequestParameters,
        consentCache: PrivacyPreferences,
    ): Result<ConsentInformation> = try {
        withContext(Dispatchers.IO) {
            // When 20000 ms pass, withTimeoutOrNull returns null, which the elvis below turns into
            // a TimeoutError failure. This limit covers the whole block, while the connect and
            // read timeouts given to FileLoader apply only to the request.
            withTimeoutOrNull(20000L) {
                val dataToSend = fetchConsentInfo(
                    parameters = parameters,
                    consentCache = consentCache
                )

                val context = parameters.awaitContext()
                val dirPath = "stack_consent_dir"
                val fileName = "form.html"
                val savePath = File(context.cacheDir.resolve(dirPath), fileName)

                // Deleting an existing file clears whatever an earlier call saved there. When no
                // file exists, the parent directory under cacheDir may also be missing, so it is
                // created instead.
                if (savePath.exists()) {
                    savePath.delete()
                } else {
                    savePath.parentFile?.mkdirs()
                }

                val fileLoader = FileLoader(
                    mapOf("Content-Type" to listOf("application/json; charset=UTF-8")),
                    emptyList()
                )

                // enqueue yields a Result, and map transforms only a success, so a failed request
                // reaches the caller unchanged.
                fileLoader.enqueue(
                    httpMethod = "POST",
                    url = "https://consent.example/consent_manager/check",
                    data = dataToSend.toBytes(),
                    connectTimeOut = 5000L,
                    readTimeOut = 20000L,
                    savePath = savePath
                ).map {
                    ConsentLogger.log("[FileLoader] - response: $it", null)
                    when (it.type) {
                        // This branch ignores the saved file and the returned status and hands the
                        // same parameters to UmpManager.
                        CmpType.Ump -> {
                            ConsentInformation.Ump(
                                consentInformation = UmpManager().loadAndAcceptConsentForm(
                                    parameters = parameters,
                                )
                            )
                        }
                        // Only this branch uses the file written to savePath, logging its location
                        // and wrapping the returned status.
                        CmpType.None -> {
                            ConsentLogger.log("[FileLoader] - saved: ${savePath.absolutePath}", null)
                            ConsentInformation.Legacy(consentInformation = it.status)
                        }
                    }
                }
            } ?: ConsentManagerError.TimeoutError("[FileLoader] - request timeout: 20000").asFailure()
        }
    } catch (e: Throwable) {
        // Because Throwable is caught, cancellation of the calling coroutine is also returned as a
        // failure rather than rethrown.
        Result.failure(e)
    }

    private suspend fun fetchConsentInfo(
        parameters: ConsentUpdateRequestParameters,
        consentCache: PrivacyPreferences,
    ): DialogHelper {
        val appContext = parameters.awaitContext()
        val packageName = appContext.packageName
        val versionName = appContext.packageManager.getPackageInfo(packageName, 0).versionName

        // The ad APPLICATION_ID comes from manifest meta-data. TIRAMISU and later use the
        // flags-object overload. Any exception during the lookup yields null instead of aborting
        // the request.
        val applicationId = try {
            val appInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.packageManager.getApplicationInfo(
                    appContext.packageName,
                    PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                )
            } else {
                appContext.packageManager.getApplicationInfo(
                    appContext.packageName,
                    PackageManager.GET_META_DATA
                )
            }
            val appIdFound = appInfo.metaData?.getString("com.google.android.gms.ads.APPLICATION_ID")
            ConsentLogger.log("APPLICATION_ID found: $appIdFound")
            appIdFound
        } catch (e: Exception) {
            ConsentLogger.log("Failed to load meta-data, APPLICATION_ID is null", e)
            null
        }

        val appInfo = DialogHelper.AppInfo(
            applicationKey = parameters.key,
            bundle = packageName,
            version = versionName,
            applicationId = applicationId
        )
        val advertisingProfile = AdvertisingInfo.getAdvertisingProfile(appContext)

        // A screen diagonal above 7 inches counts as a tablet
        val realSize = Point()
        val displayMetrics = DisplayMetrics()
        val display = (appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        display.getRealSize(realSize)
        display.getMetrics(displayMetrics)
        val widthInches = realSize.x / displayMetrics.xdpi
        // The diagonal is computed in inches from real pixels and per-axis dpi. For example,
        // 1080x2400 at 400 dpi gives 2.7 and 6.0 inches, so sqrt(7.29 + 36) ≈ 6.58, which is
        // PHONE.
        val deviceType = if (sqrt(widthInches.pow(2) + (realSize.y / displayMetrics.ydpi).pow(2)) > 7.0) {
            "TABLET"
        } else {
            "PHONE"
        }

        val language = Locale.getDefault().toString()

        // This queries the same default display again, so the width and height match realSize
        // above.
        val screenSize = Point()
        (appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealSize(screenSize)
        val (screenWidth, screenHeight) = screenSize.x to screenSize.y

        val densityMetrics = DisplayMetrics()
        (appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(densityMetrics)
        // density is the logical scale factor relative to a 160 dpi baseline, not the dpi itself.
        val pixelRatio = densityMetrics.density

        // Only the night bits of uiMode are compared. An undefined night mode therefore counts as
        // LIGHT.
        val uiMode = if ((appContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            "DARK"
        } else {
            "LIGHT"
        }

        val deviceInfo = DialogHelper.DeviceInfo(
            advertisingProfile.id,
            advertisingProfile.isLimitAdTrackingEnabled,
            deviceType,
            language,
            screenWidth,
            screenHeight,
            pixelRatio,
            Build.MODEL,
            Build.MANUFACTURER,
            "Android",
            Build.VERSION.RELEASE,
            uiMode
        )
        val sdkInfo = DialogHelper.SdkInfo(
            sdk = parameters.sdk,
            sdkVersion = parameters.sdkVersion
        )
        // The cache has to be initialized with the context before any consent is saved or read
        // below.
        consentCache.initIfNeeded(appContext)
        val privacySettings = JSONObject().apply {
            PrivacyTypes.privacyTypes.forEach {
                // A value from saveIabConsent is preferred, with the stored JSON as fallback.
                // Types that yield neither are left out of privacySettings entirely.
                val json = consentCache.saveIabConsent(it) ?: consentCache.getIabConsentJson(it)
                if (json != null) put(it.key, json)
            }
        }
        return DialogHelper(
            appInfo = appInfo,
            deviceInfo = deviceInfo,
            sdkInfo = sdkInfo,
            privacySettings = privacySettings,
            tagForUnderAgeOfConsent = parameters.tagForUnderAgeOfConsent
        )
    }
}
