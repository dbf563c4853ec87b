/*
 * Adapts a two-argument function into a config Observer, passing each changed key and its new
 * value straight through.
 */
package com.renlarix.sdk.internal.mute

import com.renlarix.sdk.config.ObservableConfigKey
import com.renlarix.sdk.config.Observer

internal class ConfigObserverWrapper(
    private val function: (ObservableConfigKey, Any?) -> Unit,
) : Observer {
    override fun onChanged(key: ObservableConfigKey, value: Any?) {
        function(key, value)
    }
}
