/*
 * No-argument callback that reports failure by passing null to the stored media-file selection
 * listener.
 */
package com.renlarix.videoplayer

import kotlin.jvm.internal.Lambda

internal class VideoPlayerControllerSelectFailure(
    val selectMediaFileListener: Function1<VastMediaFileSpecs?, Unit>
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke(): Unit = selectMediaFileListener.invoke(null)
}
