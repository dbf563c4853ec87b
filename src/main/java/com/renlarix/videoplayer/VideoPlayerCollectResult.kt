/*
 * Renders a successful flow result as HTML in the held WebView. A null success value is logged as
 * an error, and any other result is ignored.
 */
package com.renlarix.videoplayer

import android.webkit.WebView

import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.exception.SuccessResult
import com.renlarix.sdk.logError
import com.renlarix.sdk.rx.FlowCollector

class VideoPlayerCollectResult<T>(
    val webView: WebView
) : FlowCollector<T> {

    /**
     * The when branches yield different types, and the trailing let throws that value away so emit
     * returns Unit.
     */
    override fun emit(result: Either): Unit = when (result) {
        is SuccessResult<*> -> (result.value as String?)?.let { specificAssetContent ->
            webView.loadDataWithBaseURL(
                "https://sdk-webview.renlarix.com/vast/",
                specificAssetContent,
                "text/html",
                "UTF-8",
                null
            )
        } ?: webView.logError("Can't render VideoPlayer, getSpecificAssetContentFlow returned null")
        else -> {
        }
    }.let { }
}
