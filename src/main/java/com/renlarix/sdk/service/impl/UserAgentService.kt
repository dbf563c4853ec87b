/*
 * Holds the WebView user agent as a process-wide value that service initialisation fills
 * asynchronously and reset clears back to an empty string. Initialisation runs a flow that reads
 * the agent, stores the result and then reports success through the completion callback.
 */
package com.renlarix.sdk.service.impl

import com.renlarix.sdk.AppLifecycleHelper
import com.renlarix.sdk.Utils
import com.renlarix.sdk.concurrency.Schedulers
import com.renlarix.sdk.exception.SuccessResult
import com.renlarix.sdk.rx.catchElse
import com.renlarix.sdk.rx.collectResult
import com.renlarix.sdk.rx.emitOn
import com.renlarix.sdk.rx.flow
import com.renlarix.sdk.rx.runOn
import com.renlarix.sdk.service.RenlaRixService

object UserAgentService : RenlaRixService() {
    @JvmStatic
    var userAgent: String = ""
        private set

    override fun resetImpl() {
        userAgent = ""
    }

    override fun initServiceImpl(completeAction: (RenlaRixService, success: Boolean) -> Unit) {
        // Read the WebView user agent on the IO thread and deliver it on the main thread
        flow<String> {
            // A null user agent becomes an empty string, so it still arrives as a SuccessResult.
            emit(SuccessResult(Utils.getWebViewUserAgent(AppLifecycleHelper.globalContext) ?: ""))
        }
            .emitOn(Schedulers.IO)
            .catchElse { "" }
            .runOn(Schedulers.MAIN)
            .collectResult { result ->
                if (result is SuccessResult) {
                    // The value is stored before the callback, so the completion handler already
                    // sees it.
                    userAgent = result.value
                    completeAction(UserAgentService, true)
                }
            }
    }
}
