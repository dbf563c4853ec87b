/*
 * Deferred task: when invoked, asks DiskCacheUtil to delete the cached file for the captured media
 * file URL.
 */
package com.renlarix.videoplayer

import com.renlarix.videoplayer.utils.DiskCacheUtil

import kotlin.jvm.internal.Lambda

internal class VideoPlayerDestroyCleanup(
    val mediaFileUrl: String
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        DiskCacheUtil.deleteFile(mediaFileUrl)
    }
}
