package acr.browser.lightning.view;

import acr.browser.lightning.utils.ProxyUtils;
import acr.browser.lightning.utils.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.webkit.WebSettingsCompat;

import core.AppUtils;
import app.core.JsonHelper;
import core.PopupInfo;

import idm.internet.download.manager.DownloadUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class EWebView extends WebView implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Scroll offsets keyed by URL; a page is stored under up to three of its URLs so a later
     * lookup can hit any of them. The map is handed out as-is by getScrollPositions and replaced
     * wholesale by setScrollPositions.
     */
    private final Map<String, Integer> scrollPositions = new ConcurrentHashMap<>();
    private ScaleGestureDetector mScaleDetector;
    /**
     * Cleared only on ACTION_UP or ACTION_CANCEL, not in onScaleEnd, so canScrollUp stays true
     * until the finger lifts.
     */
    private volatile boolean mPinching = false; // True during scaling gestures
    private LightningView mLightningView;
    private boolean incognito;
    /**
     * Stays true until onScrollChanged sees a real scroll; while true, a touch-down after a moved
     * pointer nudges scrollY to 1.
     */
    private boolean scrollYIsAlwaysZero = true;
    /**
     * Raised around the scrollTo(0, 1) nudge so onScrollChanged does not count it as a scroll.
     */
    private boolean programmaticScrollChange = false;
    private float mTouchSlop;
    private float lastY = 0;
    private PopupInfo popupInfo;

    /**
     * URL last passed to a navigation method, tracked apart from WebView's own getUrl();
     * previousUrl holds the value it replaced.
     */
    private String currentUrl;
    private String previousUrl;
    /**
     * Updated with currentUrl on every load, but by setCurrentUrl only when fixReferer is true.
     */
    private String currentUrlForReferer;
    /**
     * While true, onScrollChanged never clears scrollYIsAlwaysZero.
     */
    private boolean youtube = false;

    private final AtomicInteger currentFindPositionPreJB = new AtomicInteger(-1);
    private final AtomicInteger totalFindCountPreJB = new AtomicInteger(0);

    private ProxyUtils mProxyUtils;

    public EWebView(Context context) {
        super(context);
        init(context);
    }

    public EWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public EWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public EWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init(context);
    }

    /**
     * Shared by every constructor: sets up pinch detection, caches the touch slop that marks a
     * moved pointer, and turns safe browsing off only when the preference disables it, otherwise
     * leaving the WebView default.
     */
    @SuppressLint("RequiresFeature")
    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, this);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (!AppUtils.getPreferences(context).isSafeBrowsingEnabled()) setSafeBrowsingEnabled(false);
    }

    /**
     * Called at the start of each navigation and reload so the swipe-to-refresh heuristic starts
     * over for the new page.
     */
    private void resetSwipe2RefreshAttributes() {
        programmaticScrollChange = false;
        mPointerMoved = false;
        scrollYIsAlwaysZero = true;
        youtube = false;
    }

    /**
     * Does nothing until setLightningView has supplied a ProxyUtils; any failure is swallowed so
     * the load still proceeds.
     */
    private void setProxy() {
        try {
            if (mProxyUtils != null) {
                mProxyUtils.updateProxySettings(mLightningView.getAppActivity(), false);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns false only when no pinch is in progress and scrollY is 0 or less.
     */
    public boolean canScrollUp() {
        return mPinching || getScrollY() > 0;
    }

    @Override
    public synchronized void clearMatches() {
        super.clearMatches();
    }

    /**
     * Clears swipe state and stored scroll positions and drops the LightningView reference;
     * super.destroy() is not called here.
     */
    public void destroy2() {
        resetSwipe2RefreshAttributes();
        try {
            scrollPositions.clear();
        } catch (Throwable ignored) {
        }
        mLightningView = null;
    }

    /**
     * Replaces any previous find listener with this one, then starts an asynchronous search whose
     * results arrive through it.
     */
    public void findInPage(@NonNull String query, @NonNull WebViewTextFindListener listener) {
        setFindListener(listener::onFindResultReceived);
        findAllAsync(query);
    }

    /**
     * Steps through matches of the last findInPage search; results keep arriving at the listener
     * registered there.
     */
    public void findNext(boolean forward, @NonNull WebViewTextFindListener listener) {
        super.findNext(forward);
    }

    /**
     * Falls back to previousUrl when currentUrl is empty or about:blank, then maps an empty result
     * to null through AppUtils.emptyToNull.
     */
    public String getCurrentOrPreviousUrl() {
        String url = currentUrl;
        if (TextUtils.isEmpty(url) || "about:blank".equals(url)) {
            url = previousUrl;
        }
        return AppUtils.emptyToNull(url);
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public String getCurrentUrlForReferer() {
        return currentUrlForReferer;
    }

    /**
     * Reads the entry after the current one in a copy of the history; at the last entry the lookup
     * yields no item, the getUrl call throws, and null is returned.
     */
    public String getNextUrl() {
        String url = null;
        try {
            WebBackForwardList list = copyBackForwardList();
            url = list.getItemAtIndex(list.getCurrentIndex() + 1).getUrl();
        } catch (Throwable ignored) {
        }
        return url;
    }

    public PopupInfo getPopupInfo() {
        return popupInfo;
    }

    /**
     * At the first history entry the index is -1, the lookup fails the same way and null is
     * returned.
     */
    public String getPreviousUrl() {
        String url = null;
        try {
            WebBackForwardList list = copyBackForwardList();
            url = list.getItemAtIndex(list.getCurrentIndex() - 1).getUrl();
        } catch (Throwable ignored) {
        }
        return url;
    }

    /**
     * The URLs are looked up in the order the set yields them, and the first stored position is
     * returned. An empty set returns null.
     */
    public Integer getScrollPosition(Set<String> urls) {
        Integer position = null;
        try {
            for (String url : urls) {
                // A URL with no entry yields null and the loop moves on; a null set throws, is
                // swallowed, and null is returned.
                position = scrollPositions.get(url);
                if (position != null) break;
            }
        } catch (Throwable ignored) {
        }
        return position;
    }

    /**
     * Returns the live map, so changes made by the caller affect this view.
     */
    public Map<String, Integer> getScrollPositions() {
        return scrollPositions;
    }

    /**
     * Prefers WebView's own URL and falls back to currentUrl when that is empty.
     */
    @Override
    public String getUrl() {
        return AppUtils.firstNonEmpty(super.getUrl(), currentUrl);
    }

    /**
     * Returns WebView's URL without the currentUrl fallback of getUrl.
     */
    public String getUrlSuper() {
        return super.getUrl();
    }

    @Override
    public void loadUrl(@NonNull final String url, @NonNull final Map<String, String> additionalHttpHeaders) {
        if (!AppUtils.startsWithAny(url, "javascript:", "chrome://kill")) {
            setProxy();
            resetSwipe2RefreshAttributes();
            // Runs before currentUrl is reassigned, so it drops the stored offset of the page
            // being left.
            removeScrollPosition();
            previousUrl = currentUrl;
            currentUrl = url;
            currentUrlForReferer = url;
            youtube = AppUtils.isYoutubeUrl(url);
            setProperUserAgentAndOtherSettings(url);
        }
        super.loadUrl(url, additionalHttpHeaders);
    }

    /**
     * Same bookkeeping as the header loadUrl but without removeScrollPosition, so a saved offset
     * for the current page survives the load.
     */
    public void loadUrlButKeepScrollPosition(@NonNull String url, @NonNull Map<String, String> requestHeaders) {
        if (!AppUtils.startsWithAny(url, "javascript:", "chrome://kill")) {
            setProxy();
            resetSwipe2RefreshAttributes();
            previousUrl = currentUrl;
            currentUrl = url;
            currentUrlForReferer = url;
            youtube = AppUtils.isYoutubeUrl(url);
            setProperUserAgentAndOtherSettings(url);
        }
        super.loadUrl(url, requestHeaders);
    }

    /**
     * In incognito, adds IME_FLAG_NO_PERSONALIZED_LEARNING to the attributes WebView filled in,
     * asking the keyboard not to learn from typed text.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (incognito) {
            outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING;
        }
        return connection;
    }

    /**
     * Returning false lets the detector keep accumulating the scale factor; only onScaleBegin
     * changes state here.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mPinching = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Example: the 0 -> 1 nudge is skipped through programmaticScrollChange and the later 1 ->
        // 0 return through the oldt/t test, so scrollYIsAlwaysZero survives both.
        if (!programmaticScrollChange && !youtube && (oldt != 1 || t != 0)) {
            // any scroll other than the 1 -> 0 reset means the page really scrolled
            scrollYIsAlwaysZero = false;
        }
    }

    /**
     * Set once a drag moves the finger upward by more than the touch slop; only
     * resetSwipe2RefreshAttributes clears it.
     */
    private boolean mPointerMoved = false;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event reaches the scale detector before WebView so onScaleBegin can set mPinching
        // first.
        if (mScaleDetector != null) {
            mScaleDetector.onTouchEvent(ev);
        }
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastY = ev.getY();
                // Only after an earlier drag on this page moved upward past the touch slop.
                if (mPointerMoved) {
                    if (scrollYIsAlwaysZero && getScrollY() <= 0) {
                        // scroll position never left zero: nudge it to 1 without counting it as a user scroll
                        programmaticScrollChange = true;
                        scrollTo(0, 1);
                        programmaticScrollChange = false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mPinching = false;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (!mPointerMoved) {
                    // Measured from the y of the last ACTION_DOWN. Example: with a slop of 16,
                    // moving from 300 to 280 gives 20 > 16 and sets the flag; a downward move
                    // gives a negative difference and never does.
                    mPointerMoved = (lastY - ev.getY()) > mTouchSlop;
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Timers pause only when the shouldPauseTimers preference allows it; otherwise the call is
     * ignored.
     */
    @Override
    public void pauseTimers() {
        if (AppUtils.getPreferences(getContext()).shouldPauseTimers()) {
            super.pauseTimers();
        }
    }

    /**
     * Mirrors the header loadUrl for POST navigations, including clearing the stored scroll
     * position.
     */
    @Override
    public void postUrl(@NonNull String url, @NonNull byte[] postData) {
        if (!AppUtils.startsWithAny(url, "javascript:", "chrome://kill")) {
            setProxy();
            resetSwipe2RefreshAttributes();
            removeScrollPosition();
            previousUrl = currentUrl;
            currentUrl = url;
            currentUrlForReferer = url;
            youtube = AppUtils.isYoutubeUrl(url);
            setProperUserAgentAndOtherSettings(url);
        }
        super.postUrl(url, postData);
    }

    /**
     * In desktop mode the user agent is chosen from getUrl(), which prefers WebView's own URL;
     * otherwise it is chosen from currentUrl.
     */
    @Override
    public void reload() {
        resetSwipe2RefreshAttributes();
        if (AppUtils.getSettings(getContext()).isDesktopMode()) {
            setProperUserAgentAndOtherSettings(this.getUrl());
        } else {
            setProperUserAgentAndOtherSettings(currentUrl);
        }
        super.reload();
    }

    /**
     * Removes the entries under currentUrl, WebView's original URL and its current URL, the same
     * keys saveScrollPosition writes; the set drops duplicates.
     */
    public void removeScrollPosition() {
        try {
            String originalUrl = super.getOriginalUrl();
            String masterUrl = super.getUrl();
            Set<String> urls = new HashSet<>(3);
            if (!TextUtils.isEmpty(currentUrl)) urls.add(currentUrl);
            if (!TextUtils.isEmpty(originalUrl)) urls.add(originalUrl);
            if (!TextUtils.isEmpty(masterUrl)) urls.add(masterUrl);
            for (String url : urls) {
                scrollPositions.remove(url);
            }
        } catch (Throwable ignored) {
        }
    }

    public void saveScrollPosition() {
        try {
            int position = getScrollY();
            if (!TextUtils.isEmpty(currentUrl) && !AppUtils.startsWithAny(currentUrl, "javascript:", "chrome://kill")) {
                scrollPositions.put(currentUrl, position);
            }
            String originalUrl = super.getOriginalUrl();
            if (!TextUtils.isEmpty(originalUrl) && !AppUtils.startsWithAny(originalUrl, "javascript:", "chrome://kill")) {
                scrollPositions.put(originalUrl, position);
            }
            String masterUrl = super.getUrl();
            if (!TextUtils.isEmpty(masterUrl) && !AppUtils.startsWithAny(masterUrl, "javascript:", "chrome://kill")) {
                scrollPositions.put(masterUrl, position);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Updates URL tracking without loading anything or touching proxy and user agent; with
     * fixReferer false, currentUrlForReferer keeps the value from the last load.
     */
    public void setCurrentUrl(String url, boolean fixReferer) {
        if (!AppUtils.startsWithAny(url, "javascript:", "chrome://kill")) {
            resetSwipe2RefreshAttributes();
            previousUrl = currentUrl;
            currentUrl = url;
            if (fixReferer) currentUrlForReferer = url;
            youtube = AppUtils.isYoutubeUrl(url);
        }
    }

    /**
     * Read by onCreateInputConnection; returns this for chaining.
     */
    public EWebView setIncognito(boolean value) {
        this.incognito = value;
        return this;
    }

    /**
     * Must come before any non-javascript load: the user-agent step dereferences the LightningView
     * and setProxy needs the ProxyUtils.
     */
    public void setLightningView(LightningView lightningView, ProxyUtils proxyUtils) {
        mLightningView = lightningView;
        mProxyUtils = proxyUtils;
    }

    public void setPopupInfo(PopupInfo value) {
        popupInfo = value;
    }

    /**
     * Passes the LightningView's own incognito flag, not this view's incognito field.
     */
    public void setProperUserAgentAndOtherSettings(String url) {
        DownloadUtils.setUserAgent(mLightningView, url, mLightningView.isIncognito(), true);
    }

    /**
     * Applies only when the SAFE_BROWSING_ENABLE feature check passes; a failure is swallowed and
     * leaves the setting unchanged.
     */
    public void setSafeBrowsingEnabled(boolean value) {
        try {
            if (DownloadUtils.isFeatureEnabled("SAFE_BROWSING_ENABLE")) {
                WebSettingsCompat.setSafeBrowsingEnabled(getSettings(), value);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Replaces all stored positions with the given entries; returns this for chaining.
     */
    @NonNull
    public EWebView setScrollPositions(@NonNull Map<String, Integer> positions) {
        scrollPositions.clear();
        scrollPositions.putAll(positions);
        return this;
    }

    /**
     * Calls WebView.loadUrl directly, skipping URL tracking, proxy, user agent and header
     * handling.
     */
    public void superLoadUrl(String url) {
        super.loadUrl(url);
    }

    /**
     * Same bookkeeping as the header overload, then, where Utils.doesSupportHeaders allows, loads
     * with headers built from the LightningView's request headers.
     */
    @Override
    public void loadUrl(@NonNull String url) {
        if (!AppUtils.startsWithAny(url, "javascript:", "chrome://kill")) {
            setProxy();
            resetSwipe2RefreshAttributes();
            removeScrollPosition();
            previousUrl = currentUrl;
            currentUrl = url;
            currentUrlForReferer = url;
            youtube = AppUtils.isYoutubeUrl(url);
            setProperUserAgentAndOtherSettings(url);
            if (Utils.doesSupportHeaders()) {
                try {
                    // A copy, so the per-URL edits below leave the LightningView's map unchanged.
                    Map<String, String> headers = new HashMap<>(mLightningView.getRequestHeaders());
                    // With sending allowed, a custom value replaces the header (an empty custom
                    // value removes it) and otherwise an empty value is sent; with sending
                    // disallowed, an empty value is sent only for URLs hasBlankRequestedWith
                    // accepts.
                    if (AppUtils.getPreferences(mLightningView.getAppActivity()).shouldSendRequestedWithHeader(url, true)) {
                        if (AppUtils.hasCustomRequestedWith(url)) {
                            String value = AppUtils.getPreferences(mLightningView.getAppActivity()).getRequestedWithValue();
                            if (TextUtils.isEmpty(value)) {
                                headers.remove("X-Requested-With");
                            } else {
                                headers.put("X-Requested-With", value);
                            }
                        } else {
                            headers.put("X-Requested-With", "");
                        }
                    } else if (AppUtils.hasBlankRequestedWith(url)) {
                        headers.put("X-Requested-With", "");
                    }
                    // DNT and Save-Data are each set to 1 or removed, so a value inherited from
                    // the copied map never outlives the per-URL preference.
                    if (AppUtils.getPreferences(mLightningView.getAppActivity()).shouldSendDoNotTrack(url, true)) {
                        headers.put("DNT", "1");
                    } else {
                        headers.remove("DNT");
                    }
                    if (AppUtils.getPreferences(mLightningView.getAppActivity()).shouldSendSaveData(url, true)) {
                        headers.put("Save-Data", "1");
                    } else {
                        headers.remove("Save-Data");
                    }
                    super.loadUrl(url, headers);
                } catch (Throwable ignored) {
                    super.loadUrl(url);
                }
                // Prevents the plain load below from being issued a second time.
                return;
            }
        }
        super.loadUrl(url);
    }
}
