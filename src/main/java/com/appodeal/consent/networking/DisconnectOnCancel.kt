/*
 * Cancellation handler that disconnects the referenced connection when invoked, or does nothing
 * while none is set.
 */
package com.appodeal.consent.networking

import java.net.HttpURLConnection
import kotlin.jvm.internal.Ref

internal class DisconnectOnCancel(private val ref: Ref.ObjectRef<HttpURLConnection?>) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        ref.element?.disconnect()
    }
}
