/*
 * Callback handed to prepare by VideoPlayerPlay, which gives it the VideoPlayer. It notifies the
 * inner player it became visible when isPlayerVisible is true, then logs and calls onPrepared.
 */
package com.renlarix.videoplayer

import com.renlarix.sdk.logDebug

import kotlin.jvm.internal.Lambda

internal class VideoPlayerPlayPrepared(
    private val play: VideoPlayerPlay
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        if (play.player.isPlayerVisible) {
            play.player.player.onBecameVisible()
        }
        play.player.run {
            logDebug("on video player prepared")
            onPrepared()
        }
    }
}
