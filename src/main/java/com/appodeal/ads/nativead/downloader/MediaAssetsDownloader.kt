/*
 * Loads a native ad's media assets: when icon, main image and video all report loaded, the
 * callback gets them at once; otherwise an AssetsLoadingTask runs on an IO coroutine with this
 * downloader and both callbacks.
 */
package com.appodeal.ads.nativead.downloader

import android.content.Context
import com.appodeal.ads.MediaAssets
import com.appodeal.ads.ext.logInternal
import com.appodeal.ads.isLoaded
import com.appodeal.ads.nativead.AssetsFailedCallback
import com.appodeal.ads.nativead.AssetsLoadedCallback
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class MediaAssetsDownloader(
    context: Context
) : MediaAssetsLoader {

    val context: Context = context
    val imageLoader by lazy { ImageDownloader(context) }
    val mediaLoader by lazy { VideoThumbnailLoader(context) }

    override fun loadAssets(
        mediaAssets: MediaAssets,
        requestId: Int,
        onAssetsLoaded: AssetsLoadedCallback,
        onAssetsFailed: AssetsFailedCallback,
    ) {
        // All three must be loaded to skip downloading; a loaded icon and image with an unloaded
        // video still launches the task.
        if (mediaAssets.icon.isLoaded() && mediaAssets.mainImage.isLoaded() && mediaAssets.video.isLoaded()) {
            onAssetsLoaded.invoke(mediaAssets)
            logInternal(message = "Native assets were loaded by network")
        } else {
            // A new scope with no parent is made per call and not kept, so nothing here can cancel
            // the launched task.
            val scope = CoroutineScope(
                Dispatchers.IO + CoroutineName("ApdDownloadMediaAssets")
            )
            scope.launch(
                block = AssetsLoadingTask(
                    requestId,
                    this,
                    mediaAssets,
                    onAssetsLoaded,
                    onAssetsFailed,
                )
            )
        }
    }

    // Icon plus at least one of main image or video must be loaded.
    fun MediaAssets.hasRequiredAssets(): Boolean {
        // Unlike the check in loadAssets, an unloaded video passes here when the main image is
        // loaded.
        return icon.isLoaded() && (mainImage.isLoaded() || video.isLoaded())
    }
}
