/*
 * Builds a factory that takes a preferences name and returns a getter that opens that private
 * SharedPreferences file on first use and then reuses it. Errors are logged and returned as
 * ErrorResult.
 */
package com.renlarix.sdk.utils

import android.content.Context
import android.content.SharedPreferences
import com.renlarix.sdk.AppLifecycleHelper
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.exception.ErrorResult
import com.renlarix.sdk.exception.SuccessResult

fun sharedPrefsFactory(): (prefsName: String) -> (() -> Either<Throwable, SharedPreferences>) {
    // Each call creates its own cache variable, so two getters made for the same name do not share
    // a cached instance.
    return { prefsName: String ->
        // Cached instance, filled on the first successful lookup
        var prefs: SharedPreferences? = null
        val createPrefs = {
            try {
                val sharedPreferences = AppLifecycleHelper.getGlobalContext()
                    .getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                SuccessResult(sharedPreferences)
            } catch (e: Throwable) {
                // Every Throwable lands here, including any thrown by getGlobalContext.
                StabilityHelper.logException("[Automatically caught]", e)
                ErrorResult(e)
            }
        }
        val getPrefs = {
            prefs?.let {
                SuccessResult(it)
            } ?: run {
                // Only a success is cached, so a failed lookup is tried again on the next getter
                // call.
                when (val createdResult: Either<Throwable, SharedPreferences> = createPrefs()) {
                    is SuccessResult -> {
                        prefs = createdResult.value
                    }
                    is ErrorResult -> {
                        // nothing to do
                    }
                }
                createdResult
            }
        }
        getPrefs
    }
}
