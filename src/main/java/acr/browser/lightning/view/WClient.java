/*
 * Callback contract for browser tab events: page load start, added and loaded resources, resources
 * not fetched, responses, download starts, and key data for an m3u8 URL. Most methods carry a tab
 * id, while onDownloadStart has none and onPageLoadStart gets the WebView instead.
 */
package acr.browser.lightning.view;

import android.webkit.WebView;

import app.core.DownloadTask2;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface WClient
{
    void onAddResource(int tabId, String url);
    void onLoadResource(WebView view, int resourceType, String resourceUrl, String mime, String ext, String extra, int tabId, Map<String, String> headers);
    void onResourcesNotFetched(int tabId, Set<String> resources, boolean flag);
    void onResponse(int tabId, String url, int method, String mime, String extension, String fileName, String charset, String encoding, String extra, long contentLength, boolean resuming, String cookies, String referer, List<DownloadTask2> metaList, String proxy, boolean sniffedUrl, String statusLine, int segmentCount, int maxThreadCount, int streamId, String iv, boolean hasKey, String key, String keyUrl);
    void onDownloadStart(int resourceType, String fileName);
    void onPotentialM3u8AesKey(int tabId, final String m3u8Url, final String keyUrl, String iv, String key);
    void onPageLoadStart(WebView wv, String url, int pageVisibilityState, boolean isTabInForeground);
}
