/*
 * Macro function that ignores its VastError argument, null included, and returns the captured
 * verification error's errorCode as a string.
 */
package com.renlarix.videoplayer

import com.renlarix.videoplayer.model.VastError
import com.renlarix.videoplayer.model.VastVerificationError

import kotlin.jvm.internal.Lambda

internal class VideoPlayerControllerVerificationMacro(
    val error: VastVerificationError
) : Lambda<String>(1), Function1<VastError?, String> {

    override fun invoke(p1: VastError?): String = error.errorCode.toString()
}
