/*
 * Wraps VastEventTracker.simpleParseMacro as a String-to-String function and passes each input to
 * it unchanged.
 */
package com.renlarix.videoplayer

import com.renlarix.videoplayer.tracking.VastEventTracker

internal class VideoPlayerControllerLoadVastTagMacro(
    private val thisRef: VastEventTracker
) : Function1<String, String> {

    override fun invoke(p1: String): String = thisRef.simpleParseMacro((p1))
}
