/*
 * Lets a plain function act as an IntervalTaskRunner.Listener, calling it on every task run.
 */
package com.renlarix.sdk.identity

import com.renlarix.sdk.internal.IntervalTaskRunner

internal class BaseProviderTaskListener(
    private val function: () -> Unit
) : IntervalTaskRunner.Listener {
    override fun onTaskRun() {
        function()
    }
}
