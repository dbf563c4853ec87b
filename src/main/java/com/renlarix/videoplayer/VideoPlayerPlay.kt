/*
 * Invoking it has the VideoPlayer's inner player prepare the captured media URL for a surface
 * view. It passes itself wrapped in VideoPlayerPlayPrepared as the callback.
 */
package com.renlarix.videoplayer

import com.renlarix.videoplayer.media.ViewType

import kotlin.jvm.internal.Lambda

internal class VideoPlayerPlay(
    val player: VideoPlayer,
    private val mediaFileUrl: String
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        player.player.prepare(
            mediaFileUrl,
            ViewType.SURFACE_VIEW,
            VideoPlayerPlayPrepared(this)
        )
    }
}
