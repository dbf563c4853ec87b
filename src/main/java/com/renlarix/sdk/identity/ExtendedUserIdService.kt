/*
 * Holds the SDK's extended user-ID providers in one process-wide object and routes identifiers and
 * SDK state signals to them. Init creates both providers, applies direct IDs set before init,
 * hooks app foreground and background events, and delivers SDK_INIT at once. Later signals gather
 * in a shared set and reach every provider as one batch after a 100 ms quiet period on the
 * handler. Providers report new identifiers through onProviderIdentifierUpdated, and reset clears
 * providers, pending IDs and signals so init can run again.
 */
package com.renlarix.sdk.identity

import android.os.Handler

import com.renlarix.sdk.AppLifecycleHelper
import com.renlarix.sdk.RenlaRixTargetingData
import com.renlarix.sdk.Utils
import com.renlarix.sdk.identity.impl.FabrickProvider
import com.renlarix.sdk.identity.impl.LiveRampIdProvider
import com.renlarix.sdk.service.RenlaRixService

import kotlin.reflect.KClass

object ExtendedUserIdService: RenlaRixService() {
    val handler: Handler = Utils.getHandler()
    private var initialized = false
    private val providers = mutableListOf<ExtendedUserIdProvider>()

    private val sdkStateChangedDebouceTask = Runnable {
        callSdkStateChangedOnProviders()
    }

    private val awaitingDirectUserIdsMap = mutableMapOf<KClass<*>, String>()
    private val awaitingUpdateSignals: MutableSet<IdentifierUpdateSignal> = mutableSetOf()

    override fun initServiceImpl(completeAction: (RenlaRixService, Boolean) -> Unit) {
        // A repeated init reports success without adding providers again, so the list holds no
        // duplicates until resetImpl clears it.
        if (initialized) {
            completeAction.invoke(this, true)
            return
        }
        initialized = true

        val context = AppLifecycleHelper.getGlobalContext()
        // Current list of supported providers
        providers.add(LiveRampIdProvider(context, ::onProviderIdentifierUpdated, "YOUR_LIVERAMP_CONFIG_ID"))
        providers.add(FabrickProvider(context, ::onProviderIdentifierUpdated, "YOUR_FABRICK_PARTNER_ID"))
        // This must run after both providers are added, because IDs stored by setDirectUserIdValue
        // before init are matched to providers here.
        applyAwaitingDirectUserIdValues()

        AppLifecycleHelper.addActivityLifecycleObserver(activityLifecycleObserver)

        // The init signal is delivered to providers immediately, without debouncing
        handleSdkStateChanged(setOf(IdentifierUpdateSignal.SDK_INIT), false)

        completeAction.invoke(this, true)
    }

    override fun resetImpl() {
        // Clearing the flag lets the next initServiceImpl rebuild the providers from scratch.
        initialized = false
        providers.clear()
        awaitingDirectUserIdsMap.clear()
        awaitingUpdateSignals.clear()
    }

    @JvmStatic
    fun getIdsAsHttpParams(): Map<String, String> {
        return toHttpParams(providers)
    }

    private fun applyAwaitingDirectUserIdValues() {
        providers.forEach { provider ->
            val userId = awaitingDirectUserIdsMap[provider::class]
            if (userId != null) {
                provider.setDirectUserIdValue(userId)
            }
        }
    }

    private fun callSdkStateChangedOnProviders() {
        providers.forEach {
            it.handleSdkStateChanged(awaitingUpdateSignals)
        }
        // The set is cleared only after every provider has been called, so all providers see the
        // same batch.
        awaitingUpdateSignals.clear()
    }

    private val activityLifecycleObserver = object : AppLifecycleHelper.ActivityLifecycleObserver {
        override fun onApplicationInForeground() {
            providers.forEach { provider ->
                if (provider is ApplicationLifecycle) {
                    provider.onApplicationInForeground()
                }
            }
        }

        override fun onApplicationInBackground() {
            providers.forEach { provider ->
                if (provider is ApplicationLifecycle) {
                    provider.onApplicationInBackground()
                }
            }
        }
    }

    // Collects signals and notifies providers once, either debounced or right away
    private fun handleSdkStateChanged(sdkSignals: Set<IdentifierUpdateSignal>, forceApply: Boolean = true) {
        // Cancelling the pending post restarts the 100 ms window, so bursts of signals merge. For
        // example, signals sent at 0 ms and 50 ms reach providers together at 150 ms.
        handler.removeCallbacks(sdkStateChangedDebouceTask)
        awaitingUpdateSignals.addAll(sdkSignals)
        if (forceApply) {
            handler.postDelayed(sdkStateChangedDebouceTask, 100)
        } else {
            // This runs synchronously on the caller's thread and also delivers any signals left
            // waiting by the cancelled post.
            sdkStateChangedDebouceTask.run()
        }
    }

    @JvmStatic
    fun handleSdkStateChanged(signal: IdentifierUpdateSignal) {
        handleSdkStateChanged(setOf(signal))
    }

    @JvmStatic
    fun handleSdkStateChanged(signals: Set<IdentifierUpdateSignal>) {
        handleSdkStateChanged(signals, true)
    }

    /**
     * Returns the first provider that is an instance of clazz, subclasses included, or null if
     * none matches.
     */
    private fun <T : ExtendedUserIdProvider> getProviderByClass(clazz: KClass<T>): T? {
        for (provider in providers) {
            if (clazz.isInstance(provider)) {
                return provider as T
            }
        }
        return null
    }

    fun <T : ExtendedUserIdProvider> getUserIdValueOrNull(providerClass: KClass<T>): String? {
        val provider: ExtendedUserIdProvider? = getProviderByClass(providerClass)
        return provider?.userIdValueOrNull
    }

    fun <T : ExtendedUserIdProvider> setDirectUserIdValue(value: String, providerClass: KClass<T>): Unit? {
        // Before init, the trimmed value is kept per class and the call returns Unit. After init,
        // it returns null when no provider matches.
        return if (initialized) {
            getProviderByClass(providerClass)?.setDirectUserIdValue(value.trim())
        } else {
            awaitingDirectUserIdsMap[providerClass] = value.trim()
            Unit
        }
    }

    /**
     * Managed is true only for MANAGED mode. Nothing is sent when no listener is set.
     */
    private fun onProviderIdentifierUpdated(provider: ExtendedUserIdProvider) =
        RenlaRixTargetingData.userIdListener?.onChanged(provider.userIdValueOrNull, provider.providerType, provider.mode == ExtendedUserIdProviderMode.MANAGED)
}
