/*
 * Deferred callback that calls onVideoLoaded on the loadListener of the given
 * VideoPlayerLoadVastLambda.
 */
package com.renlarix.videoplayer

import kotlin.jvm.internal.Lambda

internal class VideoPlayerLoadVastLoaded(
    private val loadVast: VideoPlayerLoadVastLambda
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke(): Unit = loadVast.loadListener.onVideoLoaded()
}
