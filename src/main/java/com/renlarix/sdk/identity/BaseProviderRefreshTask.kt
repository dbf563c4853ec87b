/*
 * Adapts a BaseProvider into a plain function that refreshes its identifier.
 */
package com.renlarix.sdk.identity

internal class BaseProviderRefreshTask(private val provider: BaseProvider): () -> Unit {
    override fun invoke() {
        provider.refreshIdentifier()
    }
}
