/*
 * Deferred callback that, when run, passes the captured VastError to onError on the loadListener
 * held by the given VideoPlayerLoadVastLambda.
 */
package com.renlarix.videoplayer

import com.renlarix.videoplayer.model.VastError

import kotlin.jvm.internal.Lambda

internal class VideoPlayerLoadVastError(
    private val loadVast: VideoPlayerLoadVastLambda,
    private val error: VastError
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke(): Unit = loadVast.loadListener.onError(error)

}
