/*
 * Filters a WebView's network requests and navigations through AdBlock while the shared
 * adBlockEnabled flag is on. Each intercepted request is judged against the page URL recorded at
 * page start, resolved against baseUrl. The result is one of three responses: one supplied by the
 * filter result, an HTML block page for third-party requests, or an empty CORS response plus a
 * script that hides matching elements. The block page links through the adblockwebsitewhitelist:
 * scheme, which handleUrlOverride catches to turn blocking off and reload the target. Page start
 * also clears the shared cosmetic-script cache and reveals the view; page finish stops the loading
 * indicators.
 */
package idm.internet.download.manager;

import acr.browser.lightning.utils.AdBlock;
import acr.browser.lightning.utils.Utils;
import acr.browser.lightning.view.PinchWebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.AdBlockResult;
import core.AppUtils;
import app.core.CodedSize;
import app.core.FilterListType;
import app.core.RequestType;
import app.core.ResourceRequest;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class AdBlockWebViewClient extends WebViewClient {

    private final AtomicReference pendingResult;
    private final MaterialProgressBar progressBar;
    private final SwipeRefreshLayout refreshLayout;
    private final PinchWebview webView;
    private final boolean fixBackground;
    private final AdBlock adBlock;
    private final AtomicBoolean adBlockEnabled;
    /**
     * Resolved together with lastUrl by AppUtils.resolveUrl to give the source URL for filter
     * checks.
     */
    private final String baseUrl;
    /**
     * The URL of the page that started most recently; onPageStarted writes it and
     * getAdBlockResponse reads it as each request's source.
     */
    public String lastUrl;
    /**
     * Sent as the Referer header when a whitelisted URL is loaded; if it is null or empty, no
     * header is sent.
     */
    private final String referer;

    public AdBlockWebViewClient(AdBlock adBlock, String baseUrl, final AtomicBoolean adBlockEnabled,
                                String referer, final AtomicReference pendingResult,
                                boolean fixBackground, PinchWebview webView, MaterialProgressBar progressBar,
                                SwipeRefreshLayout refreshLayout) {
        this.adBlock = adBlock;
        this.baseUrl = baseUrl;
        this.adBlockEnabled = adBlockEnabled;
        this.referer = referer;
        this.pendingResult = pendingResult;
        this.fixBackground = fixBackground;
        this.webView = webView;
        this.progressBar = progressBar;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
        lastUrl = url;
        // Clears the cached cosmetic scripts, so a chrome client sharing this reference builds
        // them again for the new page.
        pendingResult.set(null);
        super.onPageStarted(view, url, favicon);
        // When fixBackground is false, a page that has img, audio or video elements but no div
        // (such as a bare image) gets a transparent body background.
        if(!fixBackground) {
            DownloadUtils.evaluateJs(view, "(function(){try {if(document) {if(document.querySelector('img, audio, video') !== null && document.querySelector('div') === null) {var body = document.querySelector('body');body.style.backgroundColor = '#00000000';}}} catch(err13){} })();");
        }
        // The view is made visible 50 ms after the load starts, posted through the view's own
        // queue.
        webView.postDelayed(() -> showWebView(webView), 50);
    }

    private static void showWebView(final PinchWebview webView) {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        try {
            progressBar.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
        try {
            refreshLayout.setRefreshing(false);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (adBlockEnabled.get()){
            return getAdBlockResponse(view, url, null);
        }
        // Returning null lets the WebView fetch the resource itself; this older overload has no
        // request headers, so it passes null.
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (adBlockEnabled.get()){
            return getAdBlockResponse(view, request.getUrl().toString(), request.getRequestHeaders());
        }
        return null;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrlOverride(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrlOverride(view, url);

    }

    /**
     * Hides page elements that reference a blocked resource and returns response unchanged. It
     * acts only when cosmetic filtering is on for the request URL and the request type is image,
     * media, sub_frame, object or other.
     */
    public final WebResourceResponse injectCosmeticFilters(WebView view, ResourceRequest request, WebResourceResponse response){
        try {
            if(adBlock.isCosmeticFilterEnabled(request.getUrl()) &&
                    (request.getType() == RequestType.image ||
                            request.getType() == RequestType.media ||
                            request.getType() == RequestType.sub_frame ||
                            request.getType() == RequestType.object ||
                            request.getType() == RequestType.other)){

                String path = CodedSize.encode(request.getPath());
                if(path.startsWith("/")) {
                    path = path.substring(1);
                }
                path = escapeSelectorValue(path);

                StringBuilder removeScriptBuilder = new StringBuilder("if (document) {");
                removeScriptBuilder.append("document.querySelectorAll('");
                removeScriptBuilder.append("img[src$=\"").append(path).append("\"], ");
                removeScriptBuilder.append("img[srcset$=\"").append(path);
                // Only sub-frame requests also target iframe and frame elements.
                if(request.getType() == RequestType.sub_frame) {
                    removeScriptBuilder.append("\"], iframe[src$=\"").append(path).append("\"], ");
                    removeScriptBuilder.append("frame[src$=\"").append(path);
                }
                removeScriptBuilder.append("\"], ");
                removeScriptBuilder.append("picture > source[src$=\"").append(path).append("\"], ");
                removeScriptBuilder.append("picture > source[srcset$=\"").append(path).append("\"], ");
                removeScriptBuilder.append("video > source[src$=\"").append(path).append("\"], ");
                removeScriptBuilder.append("video > source[srcset$=\"").append(path).append("\"], ");
                removeScriptBuilder.append("audio > source[src$=\"").append(path).append("\"], ");
                removeScriptBuilder.append("audio > source[srcset$=\"").append(path);
                removeScriptBuilder.append("\"]').forEach(el => {");
                // Frame elements are hidden with visibility and all others with display none, both
                // at important priority so that ordinary page rules do not undo them.
                removeScriptBuilder.append("if(el.localName === \"frame\"){el.style.setProperty(\"visibility\", \"hidden\", \"important\");}");
                removeScriptBuilder.append(" else {el.style.setProperty(\"display\", \"none\", \"important\");}});");
                removeScriptBuilder.append("}");
                String removeScript = removeScriptBuilder.toString();
                removeScript = "(function() {"+removeScript+"})();";
                DownloadUtils.evaluateJs(view, removeScript);
                // The same query runs again after 200 ms to catch matching elements the page adds
                // after the first pass.
                removeScript = "(function() {setTimeout(() => {"+removeScriptBuilder.toString()+"}, 200);})();";
                DownloadUtils.evaluateJs(view, removeScript);
            }
        }catch (Throwable ignored){
        }
        // On any failure, the response is still returned as it was.
        return response;
    }

    /**
     * Escapes a value for a double-quoted CSS attribute selector that sits inside a single-quoted
     * JavaScript string, so every CSS escape is doubled for the JavaScript layer. For a"b the
     * output is a\\"b, which JavaScript reads as a\"b and CSS as a"b. A backslash becomes four,
     * ending as one escaped backslash, and a single quote gets only the JavaScript escape. A
     * control character becomes a hex escape with a trailing space: tab gives \\9 then a space.
     */
    private static String escapeSelectorValue(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                sb.append("\\\\\\\\");
            } else if (c == '"') {
                sb.append("\\\\\"");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029') {
                sb.append("\\\\").append(Integer.toHexString(c)).append(' ');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * HTML-encodes text for the block page; null stays null.
     */
    private static String htmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    public final String buildCenteredTitle(String title) {
        return TextUtils.concat("<br /><div style='text-align: center; margin-top:10px;'><b>", title, "</b></div>").toString();
    }

    /**
     * Returns a replacement response for a blocked request, or null to let it load normally.
     * AdBlock is told the request is third-party with TRUE, or gets null otherwise, never FALSE.
     */
    public final WebResourceResponse getAdBlockResponse(WebView view, String url, Map headers){
        try {
            String sourceUrl = lastUrl;
            sourceUrl = AppUtils.resolveUrl(sourceUrl, baseUrl);
            boolean isThirdParty = AppUtils.isThirdParty(sourceUrl, url);
            Boolean thirdParty = isThirdParty?Boolean.TRUE:null;
            boolean isAd = adBlock.isBlockAd(sourceUrl);
            AdBlockResult result = adBlock.getNetworkResponse(true, 0, sourceUrl, url,
                    false, isAd, headers, thirdParty, null, null);
            // Outcomes are chosen in order: a web response carried by the result comes first.
            // Otherwise a third-party request gets the HTML block page, and any other request gets
            // an empty text body with CORS headers plus element hiding.
            if (result != null && result.isBlocked()) {
                if(result.hasWebResponse()){
                    return result.getWebResponse();
                }
                else {
                    if(isThirdParty) {
                        String html = buildBlockPage(view.getContext(), result);
                        ByteArrayInputStream bi = new ByteArrayInputStream(html.getBytes());
                        return new WebResourceResponse("text/html", "utf-8", bi);
                    }
                    WebResourceResponse webResourceResponse = new WebResourceResponse("text/plain", "utf-8",
                            new ByteArrayInputStream(new byte[0]));
                    webResourceResponse = Utils.getCorsWebResourceResponse(webResourceResponse, false);
                    return injectCosmeticFilters(view, result.getRequest(), webResourceResponse);
                }
            }
        }catch (Throwable ignored){
        }
        // Reached when the request is not blocked or any step fails, so the request loads
        // normally.
        return null;
    }

    /**
     * Returns true when the WebView must not navigate by itself. The adblockwebsitewhitelist:
     * prefix, used by the block page's button, turns blocking off through the shared flag and
     * loads the URL that follows the prefix.
     */
    public boolean handleUrlOverride(WebView view, String url) {
        if(url.startsWith("adblockwebsitewhitelist:")) {
            adBlockEnabled.set(false);
            url = url.substring("adblockwebsitewhitelist:".length());
            if(!TextUtils.isEmpty(referer)) {
                Map<String, String> headers = new HashMap<>(1);
                headers.put("Referer", referer);
                view.loadUrl(url, headers);
            }
            else  {
                view.loadUrl(url);
            }
            return true;
        }
        // Otherwise a navigation is cancelled when AdBlock blocks it relative to the current page
        // URL; a failure lets it go ahead.
        if(adBlockEnabled.get()) {
            try {
                AdBlockResult result = adBlock.getLoadUrlResponse(true, 0, view.getUrl(), url, true);
                if (result != null && result.isBlocked()) {
                    return true;
                }
            }catch (Throwable ignored) {
            }
        }
        return false;
    }

    /**
     * Builds the HTML page that replaces a blocked third-party resource. prepare(ctx) runs before
     * any field of result is read. The message shows the blocked path in bold and, centered below
     * it, the host for a hosts-list match or the matching rule for any other.
     */
    public final String buildBlockPage(Context ctx, AdBlockResult result){
        result.prepare(ctx);
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE html><html>");
        builder.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">");
        builder.append("<body style='margin: 10px 10px 10px 15px;'>");
        builder.append("<head><style type=\"text/css\">");
        builder.append(".btn_whitelist { border: none; border-radius: 2px; padding: 6px 18px 6px 0px; cursor: pointer;");
        builder.append(" color: white; background-color: #2196f3; box-shadow: 0 0 4px #999; outline: none;");
        builder.append(" text-decoration: none; background-position: center; transition: background 0.8s;}");
        builder.append(" .btn_whitelist .click { height: 16px; width: 16px; margin: 0px 10px 0px 10px;");
        builder.append(" background-size: cover; display: inline-block; vertical-align: text-top;");
        builder.append(" background-image: url('data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAB5klEQVRIS+3VS4iPYRTH8c8Ryp2UrCgLkoUNKxKKpVsI2TGjlMLCig0Ll3JLVi5l4RIjt4WysFEWZCMUGzWJpIaIcuvRMz1T/6Z53/lfts7mfXt6zvk+z/k955xQYSmlkViMbZiLPtzC1Yj4UuU3eD1qAEuwBpfwAlOxAbOxPyK+NQOpA1zAWTzH+vJ9jQN4HBEPOgXkdGzEDpzBfWzFPMyIiMudAnKQ3pTScezFU6wuWoyNiM8dAQacBwMi4kMzgQf2VGrwH9BKik5gTxE5F90RvMQhTMcovImIP0Np04wGjYArOIl3WFcq+y+WYiZmoScivrZ7gx4cxUd04S4S5pc6mYItEXFnSEBKaRwWYDSeRURfSqnxBjdLij5hF66VQMvxsPx3RcT5KsBC5BYwCddL7vdhN96XnrQSv/CkNMMcKxdh9s3WHRHnqgDTyqmW4TdOFyFzi8iW0zGcbrWA7NxdhBzTSsU27K0G9B8xpfz07hUt2mHUAwpkUx4s7USv1aCh/+RUPcKiNiDVr6gxWEppBW6UF9UKZ3tE5GHVb3UTbSLyxjzNWrFVEZE1rAcULdbiIiY3SejNbSMi3jYLGI/D2IkRw0B+4CBORcTPpgDlFhOwuVTznCFAuYu+wjHcjojvjQf5B+NrthllYmJpAAAAAElFTkSuQmCC');");
        builder.append("}");
        builder.append("</style></head>");
        builder.append("<br /><div style='word-wrap: break-word;'>");
        builder.append(ctx.getString(R.string.ad_url_blocked, bold(htmlText(result.getRequest().getPath())),
                buildCenteredTitle(htmlText(result.getFilterType() == FilterListType.HOSTS?result.getRequest().getHost():result.getFilterRule()))));
        builder.append("</div>");
        // The button's link holds the blocked URL behind the adblockwebsitewhitelist: prefix,
        // which handleUrlOverride strips off. The HTML encoding in the attribute is undone by the
        // browser, so an encoded & in the URL comes back as a plain &.
        builder.append("<br /><a class='btn_whitelist' href='").append("adblockwebsitewhitelist:").append(htmlText(result.getRequest().getUrl())).append("'>").
                append("<i class='click'></i>").append(ctx.getString(R.string.action_whitelist)).append("</a>");
        builder.append("</body></html>");
        return builder.toString();
    }

    public final String bold(String text) {
        return TextUtils.concat("<b>", text, "</b>").toString();
    }
}
