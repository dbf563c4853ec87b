/*
 * Function-reference adapter that forwards a success flag and an optional VastError to
 * VideoPlayer.onVastDataLoaded.
 */
package com.renlarix.videoplayer

import com.renlarix.videoplayer.model.VastError

internal class VideoPlayerVastDataLoadedReference(
    private val thisRef: VideoPlayer
) : Function2<Boolean, VastError?, Unit> {

    override fun invoke(p1: Boolean, p2: VastError?) {
        thisRef.onVastDataLoaded(p1, p2)
    }
}
