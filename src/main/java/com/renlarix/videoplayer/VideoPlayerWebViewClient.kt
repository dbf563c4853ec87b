/*
 * Serves the video player's WebView. Resource requests go through WebViewUtils for possible
 * interception, loaded resource URLs are logged with HttpRequestTracker, and "vast:" navigations
 * become VideoPlayer bridge calls. A dead render process removes the WebView and fails playback.
 * Throwables from this work are caught and logged through StabilityHelper.
 */
package com.renlarix.videoplayer

import android.net.Uri
import android.os.Build
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi

import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.exception.ExceptionHandlingStrategy
import com.renlarix.sdk.logging.HttpRequestTracker
import com.renlarix.sdk.utils.WebViewUtils
import com.renlarix.videoplayer.model.VastError

class VideoPlayerWebViewClient(
    private val webView: WebView,
    private val player: VideoPlayer,
    private val initializationListener: () -> Unit
) : WebViewClient() {

    /**
     * URL-string variant: parses the URL and lets WebViewUtils choose a response. If either step
     * throws, it logs the error and falls back to WebView's default handling.
     */
    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        return try {
            val uri = Uri.parse(url)
            WebViewUtils.shouldInterceptRequest(
                webView.context,
                uri
            )
        } catch (t: Throwable) {
            StabilityHelper.logException(this, t)
            return super.shouldInterceptRequest(view, url)
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        // A null request gets no intercepted response, so WebView loads it normally.
        request ?: return null
        return try {
            WebViewUtils.shouldInterceptRequest(
                webView.context,
                request.url
            )
        } catch (t: Throwable) {
            StabilityHelper.logException(this, t)
            return super.shouldInterceptRequest(view, request)
        }
    }

    /**
     * A logging failure is swallowed so the super call still runs.
     */
    override fun onLoadResource(view: WebView?, url: String) {
        try {
            HttpRequestTracker.logHttpRequest(url)
        } catch (t: Throwable) {
            StabilityHelper.logException(this, t)
        }

        super.onLoadResource(view, url)
    }

    /**
     * Returning true tells WebView the URL was handled here. That covers "vast:" calls and any
     * case where parsing or the bridge call throws; other schemes get the default behaviour.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        try {
            val uri = Uri.parse(url)

            // Calls from the player page arrive as "vast:" URLs
            if (uri.scheme == "vast") {
                player.handleVastBridgeCall(uri)
            } else {
                return super.shouldOverrideUrlLoading(view, url)
            }
        } catch (t: Throwable) {
            StabilityHelper.logException(this, t)
        }
        return true
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        // Loss of another WebView's render process is reported as handled without touching the
        // player. Returning true keeps the app process alive.
        if (view != player.webView) {
            return true
        }
        val strategy = ExceptionHandlingStrategy.LogAndIgnore
        try {
            // The dead WebView is detached from its parent so it leaves the view hierarchy.
            player.webView?.run {
                val parent = parent
                if (parent is ViewGroup) {
                    parent.removeView(this)
                }
            }
            player.controller.sendErrorEvent(VastError.GENERAL_PLAYBACK_FAILURE)
            player.onVideoError()
        } catch (t: Throwable) {
            when (strategy) {
                ExceptionHandlingStrategy.LogAndIgnore -> StabilityHelper.logException("[Automatically caught]", t)
                ExceptionHandlingStrategy.Ignore -> Unit
            }
        }
        return true
    }

    /**
     * The initialization listener runs on every page finish. An exception from it is logged so the
     * super call still runs.
     */
    override fun onPageFinished(view: WebView, url: String) {
        try {
            initializationListener()
        } catch (t: Throwable) {
            StabilityHelper.logException(this, t)
        }
        super.onPageFinished(view, url)
    }
}
