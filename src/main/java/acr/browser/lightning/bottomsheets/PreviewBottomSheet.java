/*
 * Shows a URL in a bottom-sheet dialog with its own web view, so a page, image, audio or video can
 * be previewed and then downloaded, opened in a tab or copied. A newInstance factory fills the
 * fields and show attaches the fragment. onCreateDialog builds the sheet and starts loading once
 * it appears, while onCreateView wires the header buttons, web settings, download listener and one
 * of two web/chrome client pairs. With an ad blocker, the clients intercept requests, serve block
 * pages and inject cosmetic filter scripts built on a single-thread executor; without one, they
 * only track the page. A script run after each page load reports a lone video, audio or image
 * through a JavaScript interface, which sets the title and reveals the download button. Magnet,
 * mail, intent and unknown-scheme links are diverted away from the web view, SSL errors are queued
 * behind one shared warning dialog, and onDismiss tears the web view and executor down.
 */
package acr.browser.lightning.bottomsheets;

import acr.browser.lightning.activity.BrowserActivity;
import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.activity.SettingsActivity;
import acr.browser.lightning.utils.AdBlock;
import acr.browser.lightning.utils.UrlUtils;
import acr.browser.lightning.utils.Utils;
import acr.browser.lightning.view.IDMDownloadListener;
import acr.browser.lightning.view.PinchWebview;
import acr.browser.lightning.view.SearchActionView;
import acr.browser.lightning.view.SnackView;
import acr.browser.lightning.view.SslState;
import acr.browser.lightning.view.WebViewTextFindListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.anthonycr.progress.AnimatedProgressBar;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.StringPair;
import com.frostwire.jlibtorrent.swig.add_torrent_params;
import com.frostwire.jlibtorrent.swig.error_code;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.MarginRelativeLayout;

import app.core.MaterialDialog;
import app.core.ActivityHost;
import app.core.FilterListType;
import app.core.Callback2;
import app.core.RequestType;
import app.core.CodedSize;
import app.core.Disposables;
import app.core.UrlResolver;
import app.core.AdBlockResult;
import app.core.ResourceRequest;
import app.core.UrlResult;
import core.AppUtils;

import idm.internet.download.manager.AppSettingInfo;
import idm.internet.download.manager.DownloadUtils;

import io.presage.R;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Bottom sheet fragment that is also the find-in-page listener, the search-bar callback and the
 * ActivityHost passed to the download helpers. All of its configuration comes from the newInstance
 * factories writing fields directly, not from a fragment arguments bundle. A fragment rebuilt by
 * the system therefore has an empty initUrl, and onCreateView dismisses it.
 */
@SuppressWarnings({"SpellCheckingInspection", "unused"})
public class PreviewBottomSheet extends BottomSheetDialogFragment implements WebViewTextFindListener, SearchActionView.Callback, ActivityHost {
    // Created anew in each onCreateView and shut down in onDismiss. Its single thread builds
    // cosmetic filter scripts one at a time, in the order onProgressChanged queues them.
    private ExecutorService cosmeticFilterExecutor;
    // Inflated root layout, kept so getAnchorView can return it before the fragment's own view is
    // available.
    private MarginRelativeLayout realView;
    private SnackView snackView;
    private ETextView subtitleView;
    private ImageView mSslPadLock;
    // disableBackPress makes the dialog's onBackPressed do nothing at all while it is true.
    // isRawLoad stays true until a generated media page is loaded or the first download callback
    // has run, so the "Unable to preview" replacement can happen at most once.
    @NonNull
    private final AtomicBoolean disableBackPress = new AtomicBoolean(false),
            isRawLoad = new AtomicBoolean(true);
    // Filled in onCreateDialog from a package check. Image previews offer a long-press search on
    // the download button only when it is true.
    @NonNull
    private final AtomicBoolean googleLensAppAvailable = new AtomicBoolean(false);
    private PinchWebview preview;
    private SearchActionView searchActionView;
    // secureUri hides the address: the subtitle shows a fixed description, the more button is
    // removed and page URLs never reach the subtitle. isAudio chooses the audio element for
    // generated media pages and the audio title.
    private boolean secureUri = false, isAudio = false, useProxy = false, allowLinkCopy, blockImages;
    private ImageView downloadView;
    private boolean incognito = false;
    @Nullable
    private AdBlock adBlock;
    @Nullable
    private String videoResolution, title;
    // URL of the most recent SSL error. onPageStarted leaves the INVALID state in place while this
    // same URL starts loading again, instead of resetting it to VALID or NONE.
    @Nullable
    private String urlWithSslError;
    @Nullable
    private Bitmap iconBmp;
    @Nullable
    private RequestType requestType;
    // initUrl is required, because onCreateView dismisses the sheet when it is empty. A non-empty
    // referer is sent as the Referer header, or used as the base URL of a generated media page.
    private String initUrl, userAgent, referer, cookies;
    private ViewGroup header;
    @Nullable
    private Map<String, String> additionalHeaders;
    // Three states: null defers to the JavaScript preference for the proxy mode, while true or
    // false forces the setting.
    private Boolean enableJavascript;
    @Nullable
    private Callback2 openTabRunnable;
    @Nullable
    private Callback2 downloadRunnable;
    @Nullable
    private IDMDownloadListener downloadListener;
    // headerHeight is captured the first time the search layout toggles. headerMinimumHeight
    // tracks the minimum height currently applied to the header, so it is only set again when it
    // changes.
    private int headerHeight = 0, headerMinimumHeight = 0;
    @Nullable
    private DialogInterface.OnDismissListener onDismissListener;
    @NonNull
    private final Disposables sslErrorHandlerCache = new Disposables();
    @NonNull
    private final Map<String, Long> magnetDownloadCache = new HashMap<>();
    // Certificate state of the current page. It is replaced when each page starts and when an SSL
    // error arrives, and read through getSslState.
    private SslState sslState;

    @UiThread
    private void enableDownloadOption(@NonNull final WebView view, @Nullable final String url,
                                      @Nullable final RequestType requestType) {
        if (downloadView == null) {
            return;
        }
        // The long press sends initUrl, not the reported source, to the lens search helper, and
        // only when that app's package was found installed.
        if (requestType == RequestType.image && googleLensAppAvailable.get()) {
            downloadView
                    .setOnLongClickListener(v -> {
                        DownloadUtils.searchWithLens(getActivity(), initUrl, userAgent,
                                "com.google.android.googlequicksearchbox");
                        return true;
                    });
        }
        if (downloadView.getVisibility() == View.GONE && !AppUtils.startsWith(url, "data:")) {
            // The reported src may be relative, so it is resolved against the page URL. Empty,
            // "null" and "undefined" values become an empty string, and the click then falls back
            // to initUrl through orDefault.
            final String finalUrl = !TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url) && !"undefined".equalsIgnoreCase(url) ?
                    UrlResolver.resolveUrl(view.getUrl(), url) : "";
            downloadView.setVisibility(View.VISIBLE);
            downloadView.setOnClickListener(v -> {
                DownloadUtils.downloadFile(getActivity(), AppUtils.orDefault(finalUrl, initUrl), referer,
                        userAgent, useProxy, title, secureUri);
                // The sheet closes once the download request has been handed off.
                dismiss();
            });
        }
    }

    @NonNull
    private Drawable getDrawableWithCorner(final int color, final int dp) {
        final float radius = AppUtils.dpToPx(dp);
        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        return gradientDrawable;
    }

    @Nullable
    private String getTextWithMaxLength(@Nullable final String text) {
        if (text != null) {
            int charsThreshold = 256;
            if (text.length() > charsThreshold) {
                return text.substring(0, charsThreshold);
            }
        }
        return text;
    }

    // Returns true only when torrents are supported, the URL starts with "magnet:?" in any case, a
    // download listener exists and the libtorrent parser reports error value 0. In that case the
    // listener receives the link and the given view, if any, stops loading. Every failure,
    // including a thrown error, yields false.
    private boolean handleMagnetUrl(@Nullable final WebView view,
                                    @NonNull final String url, final boolean ignoreCache) {
        try {
            if (!AppUtils.isTorrentSupported() || !url.toLowerCase().startsWith("magnet:?")
                    || downloadListener == null) {
                return false;
            }
            // A call with ignoreCache false (from onPageStarted) first empties the whole cache.
            // Its lookup below is also skipped, so such a call always passes a valid link on.
            if (!ignoreCache) {
                try {
                    magnetDownloadCache.clear();
                } catch (Exception e) {
                }
            }
            final long currentTime = System.currentTimeMillis();
            final Long lastTime = ignoreCache ? magnetDownloadCache.get(url) : null;
            // With ignoreCache true (from shouldOverrideLoading), a repeat is refused until 2000
            // ms have passed. For example, a second tap on the same link 1500 ms after the first
            // returns false.
            if (lastTime == null || currentTime - lastTime >= 2000) {
                final error_code errs = new error_code();
                // The link is parsed into add_torrent_params only to validate it; the parsed
                // parameters are not kept.
                add_torrent_params.parse_magnet_uri(url, errs);
                if (errs.value() == 0) {//on success
                    // The time is recorded only after a successful parse, so an invalid link never
                    // blocks a later valid one.
                    magnetDownloadCache.put(url, currentTime);
                    downloadListener.onMagnetDownloadStart(url, null, "", "",
                            "application/x-bittorrent", 0);
                    if (view != null) {
                        view.stopLoading();
                    }
                    return true;
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    private boolean isMailOrIntent(@NonNull final String url, @NonNull final WebView view,
                                   @Nullable final Intent overrideIntent) {
        final Activity activity = getActivity();
        if (overrideIntent != null) {
            openExternalAppSnackBar(view, () -> DownloadUtils.startExternalIntent(this,
                    overrideIntent, false));
            return true;
        }
        final String lowerCaseUrl = url.toLowerCase();
        if (lowerCaseUrl.startsWith("mailto:")) {
            // The mailto address is parsed only when the action actually runs. If no app takes the
            // email intent, the fallback reloads the page.
            openExternalAppSnackBar(view, () -> {
                final MailTo mailTo = MailTo.parse(url);
                DownloadUtils.startIntentWithFallback(this,
                        Utils.newEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(),
                                mailTo.getCc()), false, () -> view.reload());
            });
            return true;
        } else if (lowerCaseUrl.startsWith("intent:")) {
            openExternalAppSnackBar(view, () -> {
                // intent: URIs are parsed with URI_INTENT_SCHEME, and a malformed one shows an
                // error instead of escaping the lambda.
                try {
                    DownloadUtils.startExternalIntent(this,
                            Intent.parseUri(url, Intent.URI_INTENT_SCHEME), false);
                } catch (Throwable e) {
                    AppUtils.showError(activity, e);
                }
            });
            return true;
        } else if (lowerCaseUrl.startsWith("http://")
                || lowerCaseUrl.startsWith("cid:")
                || lowerCaseUrl.startsWith("https://")
                || lowerCaseUrl.startsWith("file://")
                || lowerCaseUrl.startsWith("folder://")
                || lowerCaseUrl.startsWith("about:")
                || AppUtils.isSupportedScheme(url)) {
            return false;
        } else {
            // Any other scheme is offered as ACTION_VIEW with no MIME type. A parse failure is
            // logged and the method falls through to false, leaving the web view to try the URL.
            try {
                final Uri uri = Uri.parse(url);
                if (uri != null) {
                    openExternalAppSnackBar(view, () -> {
                        DownloadUtils.startExternalIntent(this,
                                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, null), false);
                    });
                    return true;
                }
            } catch (Throwable throwable) {
                Log.e("Lightning",
                        AppUtils.orDefault(throwable.getMessage(), throwable.getClass().getName()));
            }
        }
        return false;
    }

    // Asks the preferences how to treat external apps for the page's original URL. Result 1 runs
    // the action at once; 0 only shows a 6-second notice, with a different text when exceptions
    // exist, whose button does nothing; any other value shows a 6-second snackbar whose action
    // runs it.
    private void openExternalAppSnackBar(@NonNull final WebView view, @NonNull final Runnable run) {
        try {
            final Context context = view.getContext();
            final AtomicBoolean hasExceptions = new AtomicBoolean(false);
            final int result = AppUtils.getPreferences(context)
                    .resolveExternalApp(view.getOriginalUrl(), true, hasExceptions);
            if (result == 1) {
                run.run();
            } else if (result == 0) {
                openSnackBar(
                        AppUtils.formatString(context, hasExceptions.get() ? R.string.external_app_alert_has_exceptions : R.string.external_app_alert, context.getString(R.string.external_app)),
                        context.getString(R.string.action_dismiss),
                        () -> {
                        },
                        6000
                );
            } else {
                openSnackBar(
                        context.getString(R.string.external_app_alert_title),
                        context.getString(R.string.external_app_alert_content),
                        run,
                        6000
                );
            }
        } catch (final IllegalArgumentException e) {
            if (!isActivityDestroyed()) {
                try {
                    new MaterialDialog.Builder(getActivity())
                            .autoDismiss(false)
                            .title(R.string.external_app_alert_title)
                            .content(R.string.external_app_alert_content)
                            .positiveText(R.string.external_app_alert_open)
                            .onPositive((dialog, which) -> {
                                dialog.dismiss();
                                run.run();
                            })
                            .show();
                } catch (Throwable err) {
                    err.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void openSnackBar(@NonNull final CharSequence text, @Nullable final CharSequence message,
                              @Nullable final Runnable call, final int duration) throws Exception {
        if (snackView != null) {
            snackView.show(text, message, call, duration);
        }
    }

    private void setSubtitle(@Nullable final String text) {
        // File and cid URLs are passed as null, which setTextWithVisibility uses to hide the
        // subtitle.
        if (subtitleView != null) {
            subtitleView.setTextWithVisibility(UrlUtils.isFileOrCidUrl(text) ? null : text);
        }
    }

    // Returns true only when the visibility actually changed. A null view, or one already in the
    // requested state, gives false.
    private static boolean setVisibility(@Nullable final View view, final int visibility) {
        if (view != null) {
            if (view.getVisibility() != visibility) {
                view.setVisibility(visibility);
                return true;
            }
        }
        return false;
    }

    // Navigation check shared by both web view clients; a true result cancels the load. Magnet
    // links are tried first, with the 2-second repeat guard, and external schemes next. A URL that
    // stays in the web view updates the subtitle unless secureUri hides addresses.
    private boolean shouldOverrideLoading(@NonNull final WebView view, @NonNull final String url) {
        if (handleMagnetUrl(null, url, true)) {
            return true;
        }
        final boolean result = isMailOrIntent(url, view, null);
        if (!result && !secureUri) {
            setSubtitle(getTextWithMaxLength(url));
        }
        // Only for diverted URLs, the preview receives the AppUtils.isYoutube result through
        // setYoutube.
        if (result && preview != null) {
            preview.setYoutube(AppUtils.isYoutube(url));
        }
        return result;
    }

    // show true makes only the search bar visible and hides every other header child, and false
    // reverses that. The header height is captured once, while it is positive. The search child
    // pins the minimum height to that value and any other child resets it to 0, so the minimum
    // left applied depends on which of them the loop reaches last.
    private void toggleToolbarSearchLayout(final boolean show) {
        if (this.headerHeight <= 0) {
            this.headerHeight = header.getHeight();
        }
        for (int i = 0; i < header.getChildCount(); i++) {
            final View child = header.getChildAt(i);
            if (child.getId() == R.id.search_bar) {
                if (this.headerMinimumHeight != this.headerHeight) {
                    if (this.headerHeight > 0) {
                        this.headerMinimumHeight = this.headerHeight;
                        header.setMinimumHeight(this.headerMinimumHeight);
                    }
                }
                setVisibility(child, show ? View.VISIBLE : View.GONE);
            } else {
                if (this.headerMinimumHeight != 0) {
                    this.headerMinimumHeight = 0;
                    header.setMinimumHeight(0);
                }
                setVisibility(child, show ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void close() {
        dismiss();
    }

    @Nullable
    @Override
    public View getElevatedAnchorView() {
        return null;
    }

    @Override
    public View getAnchorView() {
        return (View) AppUtils.firstNonNull(realView, getView());
    }

    @Nullable
    @Override
    public View getDecorView() {
        return getDialog() == null || getDialog().getWindow() == null
                ? null : getDialog().getWindow().getDecorView();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    public SslState getSslState(@Nullable String url) {
        // Passes the URL and the current sslState to DownloadUtils.getSslState. updateSSlState
        // hides the padlock when the result is null.
        return DownloadUtils.getSslState(url, sslState);
    }

    @Override
    public boolean isActivityDestroyed() {
        try {
            Activity mActivity = getActivity();
            if (mActivity instanceof MyAppCompatActivity) {
                return ((MyAppCompatActivity) mActivity).isActivityDestroyed();
            }
            return mActivity.isDestroyed();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean isDarkTheme() {
        return AppUtils.isDarkTheme(getActivity());
    }

    public boolean isDisableBackPress() {
        return disableBackPress.get();
    }

    @Override
    public boolean isToolbarBackgroundWhite() {
        return false;
    }

    @Override
    public void onCollapse(@NonNull SearchActionView searchActionView) {
        toggleToolbarSearchLayout(false);
        if (preview != null) {
            preview.clearMatches();
        }
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle SavedInstanceState) {
        googleLensAppAvailable.set(AppUtils.isPackageInstalled(getActivity(),
                "com.google.android.googlequicksearchbox"));
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), getTheme()) {
            // Back is handled in order: ignored while disabled, then closes an open find bar, then
            // steps back in web history, and only otherwise lets the dialog dismiss.
            @Override
            public void onBackPressed() {
                if (disableBackPress.get()) {
                    return;
                }
                if (searchActionView != null && searchActionView.getVisibility() == View.VISIBLE) {
                    searchActionView.hide();
                } else if (preview != null && preview.canGoBack()) {
                    preview.goBack();
                } else {
                    super.onBackPressed();
                }
            }
        };
        // Runs every time the dialog is shown. The sheet container is made transparent, and its
        // peek height is set to its measured height, so the collapsed sheet already shows all of
        // its content. Gesture insets are not added to that peek height.
        dialog.setOnShowListener(dialogInterface -> {
            try {
                if (dialogInterface instanceof BottomSheetDialog) {
                    BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                    FrameLayout bottomSheet = d
                            .findViewById(com.google.android.material.R.id.design_bottom_sheet);
                    if (bottomSheet != null) {
                        bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                        BottomSheetBehavior<FrameLayout> bottomSheetBehavior =
                                BottomSheetBehavior.from(bottomSheet);
                        bottomSheetBehavior.setGestureInsetBottomIgnored(true);
                        bottomSheetBehavior.setPeekHeight(bottomSheet.getMeasuredHeight());
                    }
                }
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
            // WebView timers are process-wide; they are resumed here and a failure is ignored.
            try {
                preview.resumeTimers();
            } catch (Throwable th2) {
            }
            try {
                // The url is placed inside an HTML attribute, so it is escaped first.
                final String sourceUrl = TextUtils.htmlEncode(String.valueOf(initUrl));
                // Media requests get a generated page holding one controls-enabled audio or video
                // element, and isRawLoad is cleared so the download fallback never replaces it.
                // The base URL is the referer when one exists and initUrl otherwise. Other
                // requests load initUrl directly, with a Referer header when a referer is given.
                if (!TextUtils.isEmpty(referer)) {
                    if (requestType == RequestType.media) {
                        isRawLoad.set(false);
                        if (isAudio) {
                            preview.loadDataWithBaseURL(referer,
                                    "<!DOCTYPE html><html><meta name='viewport' " +
                                            "content='width=device-width, height=device-height'><head><style>" +
                                            "body{margin: 0;height: 100%;} audio{position: absolute; " +
                                            "top: 0; right: 0; bottom: 0; left: 0; margin: auto; " +
                                            "max-width: 100%; max-height: 100%; user-select: none;}" +
                                            "</style></head><body><audio controls width='100%' " +
                                            "height='100%'><source src='" + sourceUrl +
                                            "'></audio></body></html>", "text/html", "utf-8",
                                    null);
                        } else {
                            preview.loadDataWithBaseURL(referer,
                                    "<!DOCTYPE html><html><meta name='viewport' " +
                                            "content='width=device-width, height=device-height'><head><style>" +
                                            "body{margin: 0;height: 100%;} video{position: absolute; " +
                                            "top: 0; right: 0; bottom: 0; left: 0; margin: auto; " +
                                            "max-width: 100%; max-height: 100%; user-select: none;}" +
                                            "</style></head><body><video controls width='100%' " +
                                            "height='100%'><source src='" + sourceUrl + "'></video>" +
                                            "</body></html>", "text/html", "utf-8", null);
                        }
                    } else {
                        // A one-entry header map carrying only the referer for this first load.
                        Map<String, String> mHeader = new HashMap<>(1);
                        mHeader.put("Referer", referer);
                        preview.loadUrl(initUrl, mHeader);
                    }
                } else if (requestType == RequestType.media) {
                    isRawLoad.set(false);
                    if (isAudio) {
                        preview.loadDataWithBaseURL(initUrl,
                                "<!DOCTYPE html><html><meta name='viewport' " +
                                        "content='width=device-width, height=device-height'><head><style>" +
                                        "body{margin: 0;height: 100%;} audio{position: absolute; " +
                                        "top: 0; right: 0; bottom: 0; left: 0; margin: auto; " +
                                        "max-width: 100%; max-height: 100%; user-select: none;}" +
                                        "</style></head><body><audio controls width='100%' " +
                                        "height='100%'><source src='" + sourceUrl + "'></audio>" +
                                        "</body></html>", "text/html", "utf-8", null);
                    } else {
                        preview.loadDataWithBaseURL(initUrl,
                                "<!DOCTYPE html><html><meta name='viewport' " +
                                        "content='width=device-width, height=device-height'><head><style>" +
                                        "body{margin: 0;height: 100%;} video{position: absolute; " +
                                        "top: 0; right: 0; bottom: 0; left: 0; margin: auto; " +
                                        "max-width: 100%; max-height: 100%; user-select: none;}" +
                                        "</style></head><body><video controls width='100%' " +
                                        "height='100%'><source src='" + sourceUrl +
                                        "'></video></body></html>", "text/html", "utf-8", null);
                    }
                } else {
                    preview.loadUrl(initUrl);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        return dialog;
    }

    @SuppressLint({"ClickableViewAccessibility", "AddJavascriptInterface"})
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle SavedInstanceState) {
        final Activity activity = getActivity();
        if (TextUtils.isEmpty(initUrl) || activity == null) {
            dismiss();
            return null;
        }
        // A new executor for each view creation, matching the shutdown in onDismiss.
        cosmeticFilterExecutor = Executors.newSingleThreadExecutor();
        final MarginRelativeLayout realView = (MarginRelativeLayout) inflater.inflate(R.layout.layout_bottom_preview, container, false);
        this.realView = realView;
        int marginTop = 0;
        try {
            TypedValue typedValue = new TypedValue();
            // The top margin is the theme's action bar height. When that attribute cannot be
            // resolved, or resolves to 0, the margin is 56dp.
            if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                marginTop = TypedValue.complexToDimensionPixelSize(typedValue.data,
                        getResources().getDisplayMetrics());
            }
        } catch (Throwable err) {
        }
        realView.setMarginTop(marginTop > 0 ? marginTop : (int) AppUtils.dpToPx(56.0F));
        final SnackView snackView = realView.findViewById(R.id.snackBarLayout);
        this.snackView = snackView;
        snackView.addAdditionalView(realView.findViewById(R.id.adPlaceholder));
        final ViewGroup header = realView.findViewById(R.id.headerLayout);
        final SearchActionView searchActionView = realView.findViewById(R.id.search_bar);
        final ImageView toggleButton = realView.findViewById(R.id.toggleButton);
        final ImageView iconView = realView.findViewById(R.id.icon);
        final TextView titleView = realView.findViewById(R.id.title);
        final ImageView mSslPadLock = realView.findViewById(R.id.ssl_state);
        final ETextView subtitleView = realView.findViewById(R.id.subtitle);
        final ImageView moreView = realView.findViewById(R.id.more);
        final ImageView reloadView = realView.findViewById(R.id.reload);
        final ImageView downloadView = realView.findViewById(R.id.download);
        final ImageView closeView = realView.findViewById(com.smaato.sdk.R.id.close);
        final AnimatedProgressBar progressBar = realView.findViewById(R.id.progress_view);
        final PinchWebview previewView = realView.findViewById(R.id.wb_preview);

        this.header = header;
        this.searchActionView = searchActionView;
        this.mSslPadLock = mSslPadLock;
        this.subtitleView = subtitleView;
        this.downloadView = downloadView;
        this.preview = previewView;

        DownloadUtils.setupWebView(previewView, true, initUrl, true);
        previewView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Keep the bottom sheet from taking the gesture while the page can scroll up.
                    v.getParent().requestDisallowInterceptTouchEvent(preview.canScrollUp());
                    break;
                case MotionEvent.ACTION_UP:
                    // Hand touch events back to the parent.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // Let the web view handle the event itself.
            v.onTouchEvent(event);
            return true;
        });
        searchActionView.setCallback(this);
        realView.findViewById(R.id.find_in_page)
                .setOnClickListener(v -> searchActionView.show());
        // Background and foreground colours from preferences override the theme defaults.
        final Integer backgroundColor = AppUtils.getPreferences(realView.getContext()).getBackgroundColor();
        final Integer foregroundColor = AppUtils.getPreferences(realView.getContext()).getForegroundColor();
        // mutate gives this sheet its own drawable state, so the colour filter below does not tint
        // the same icon used elsewhere.
        final Drawable webDrawable = ContextCompat.getDrawable(
                realView.getContext(), R.drawable.ic_web_dark).mutate();
        if(backgroundColor != null) {
            // Preference background colour with 25dp top corners.
            header.setBackgroundDrawable(getDrawableWithCorner(backgroundColor, 25));
        } else {
            // Without a preference colour, dark themes and BrowserActivity hosts use
            // bottom_sheet_color and other hosts use primary_color, still with 25dp top corners.
            header.setBackgroundDrawable(getDrawableWithCorner(ContextCompat.getColor(
                    realView.getContext(), AppUtils.isDarkTheme(activity) || activity instanceof BrowserActivity ? R.color.bottom_sheet_color : R.color.primary_color), 25));
        }
        // The foreground colour tints every header icon, both text views and the fallback web
        // icon.
        if(foregroundColor != null) {
            toggleButton.setColorFilter(foregroundColor);
            titleView.setTextColor(foregroundColor);
            subtitleView.setTextColor(foregroundColor);
            moreView.setColorFilter(foregroundColor);
            reloadView.setColorFilter(foregroundColor);
            downloadView.setColorFilter(foregroundColor);
            closeView.setColorFilter(foregroundColor);
            webDrawable.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
        }
        // iconBmp comes only from the second factory. Otherwise the generic web icon stays until a
        // page icon arrives.
        if (iconBmp != null) {
            iconView.setImageBitmap(iconBmp);
        } else {
            iconView.setImageDrawable(webDrawable);
        }
        previewView.setIncognito(this.incognito);
        try {
            final WebSettings webSettings = previewView.getSettings();
            // An explicit enableJavascript wins; null falls back to the negated
            // isJavascriptDisabled preference for the current proxy mode.
            webSettings.setJavaScriptEnabled(enableJavascript == null ?
                    !AppUtils.getPreferences(activity).isJavascriptDisabled(useProxy) :
                    enableJavascript);
            // Only turns automatic image loading off, and leaves the WebView default when
            // blockImages is false.
            if (blockImages) {
                webSettings.setLoadsImagesAutomatically(false);
            }
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setDatabaseEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setAllowContentAccess(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportMultipleWindows(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            // An empty user agent is replaced by one built from the default user agent of the
            // activity.
            if (!TextUtils.isEmpty(userAgent)) {
                webSettings.setUserAgentString(userAgent);
            } else {
                webSettings.setUserAgentString(AppUtils.buildUserAgent(activity,
                        AppUtils.getDefaultUserAgent(activity)));
            }
        } catch (Throwable ex) {
        }
        // With a download callback, a tap builds a DownloadInfo from the current settings: folder,
        // Wi-Fi-only, retries, thread count, proxy and speed limits. It is always for initUrl, and
        // the sheet closes after the callback receives it.
        if (downloadRunnable != null) {
            downloadView.setOnClickListener(v -> {
                final DownloadInfo info = new DownloadInfo(true).setDirectory(
                        AppUtils.buildDownloadPath(activity,
                                AppUtils.getPreferences(activity).getDownloadFolder(),
                                7, false)
                );
                info.setWifiOnly(AppUtils.getSettings(activity, false).isWifiOnly())
                        .setUrl(initUrl)
                        .setSecureUri(secureUri)
                        .setReferer(referer)
                        .setUserAgent(userAgent)
                        .setRetryEnabled(AppUtils.getSettings(activity, false).isRetryEnabled())
                        .setMaxRetries(AppUtils.getSettings(activity, false).getMaxRetries())
                        .setProxy(useProxy)
                        .setThreadCount(AppUtils.getSettings(activity, false).getThreadCount(), true)
                        .applySpeedLimits(activity);
                downloadRunnable.run(info);
                dismiss();
            });
        } else {
            // Without a callback, media and image requests download initUrl directly. Other types
            // start with the button hidden, and enableDownloadOption can reveal it later.
            if (requestType == RequestType.media || requestType == RequestType.image) {
                downloadView.setOnClickListener(v -> {
                    DownloadUtils.downloadFile(activity, initUrl, referer, userAgent, useProxy, title, secureUri);
                    dismiss();
                });
            } else {
                downloadView.setVisibility(View.GONE);
            }
        }
        // The same long-press search as in enableDownloadOption, set up here for requests already
        // known to be images.
        if (requestType == RequestType.image && googleLensAppAvailable.get()) {
            downloadView
                    .setOnLongClickListener(v -> {
                        DownloadUtils.searchWithLens(activity, initUrl, userAgent,
                                "com.google.android.googlequicksearchbox");
                        return true;
                    });
        }
        // A secure URI offers neither opening nor copying, so the more button is removed.
        if (secureUri) {
            moreView.setVisibility(View.GONE);
        } else {
            Runnable copyRun = null;
            // Copy action: when the web view has navigated away from initUrl, a popup offers the
            // starting link (item 1) or the current page link (item 2); otherwise initUrl is
            // copied directly. Each copy shows a toast on success and an error when the clipboard
            // write fails.
            if (allowLinkCopy) {
                copyRun = () -> {
                    final String webUrl = preview.getUrl();
                    if (!TextUtils.isEmpty(webUrl) && !AppUtils.isSameUrl(initUrl, webUrl)) {
                        final PopupMenu popupMenu = new PopupMenu(activity, moreView);
                        popupMenu.getMenu().add(1, 1, 1, activity.getString(R.string.long_press_link_text));
                        popupMenu.getMenu().add(1, 2, 1, activity.getString(R.string.copy_link));
                        popupMenu.setOnMenuItemClickListener(item -> {
                            if (item.getItemId() == 1) {
                                if (AppUtils.copyToClipboard(activity, initUrl)) {
                                    AppUtils.toast(activity, getString(R.string.text_copied));
                                } else {
                                    AppUtils.showError(activity, getString(R.string.action_copy));
                                }
                            } else if (item.getItemId() == 2) {
                                if (AppUtils.copyToClipboard(activity, webUrl)) {
                                    AppUtils.toast(activity, getString(R.string.text_copied));
                                } else {
                                    AppUtils.showError(activity, getString(R.string.action_copy));
                                }
                            }
                            return true;
                        });
                        popupMenu.show();
                    } else {
                        if (AppUtils.copyToClipboard(activity, initUrl)) {
                            AppUtils.toast(activity, getString(R.string.text_copied));
                        } else {
                            AppUtils.showError(activity, getString(R.string.action_copy));
                        }
                    }
                };
            }
            // With an open-tab callback, a tap opens initUrl, or lets the user choose between
            // initUrl and the current page with the same two-item popup, then dismisses. A long
            // press runs the copy action when copying is allowed.
            if (openTabRunnable != null) {
                moreView.setOnClickListener(v -> {
                    final String webUrl = preview.getUrl();
                    if (!TextUtils.isEmpty(webUrl) && !AppUtils.isSameUrl(initUrl, webUrl)) {
                        final PopupMenu popupMenu = new PopupMenu(activity, moreView);
                        popupMenu.getMenu().add(1, 1, 1, activity.getString(R.string.long_press_link_text));
                        popupMenu.getMenu().add(1, 2, 1, activity.getString(R.string.copy_link));
                        popupMenu.setOnMenuItemClickListener(item -> {
                            if (item.getItemId() == 1) {
                                openTabRunnable.run(new UrlResult<>(getDialog(), initUrl));
                                dismiss();
                            } else if (item.getItemId() == 2) {
                                openTabRunnable.run(new UrlResult<>(getDialog(), webUrl));
                                dismiss();
                            }
                            return true;
                        });
                        popupMenu.show();
                    } else {
                        openTabRunnable.run(new UrlResult<>(getDialog(), initUrl));
                        dismiss();
                    }
                });
                if (copyRun != null) {
                    final Runnable finalCopyRun = copyRun;
                    moreView.setOnLongClickListener(v -> {
                        finalCopyRun.run();
                        return true;
                    });
                }
            } else if (copyRun != null) {
                moreView.setImageResource(R.drawable.ic_content_copy);
                final Runnable finalCopyRun = copyRun;
                moreView.setOnClickListener(v -> finalCopyRun.run());
            } else {
                // Neither opening nor copying is allowed, so the button is hidden.
                moreView.setVisibility(View.GONE);
            }
        }
        reloadView.setOnClickListener(v -> previewView.reload());
        closeView.setOnClickListener(v -> dismiss());
        titleView.setText(net.pubnative.lite.sdk.R.string.loading);
        // Until a page starts, the subtitle shows the trimmed initUrl or the secure description.
        setSubtitle(secureUri ? getString(R.string.secure_uri_short_desc) : getTextWithMaxLength(initUrl));
        previewView.setDownloadListener((url, userAgent, contentDisposition, mimetype,
                                         contentLength) -> {
            if (downloadListener != null) {
                final String currentUrl = AppUtils.isValidUrl(preview.getUrl()) ? preview.getUrl() : null;
                final String finalReferer = AppUtils.orDefault(currentUrl, referer);
                downloadListener.onDownloadStart(url, finalReferer, userAgent, contentDisposition,
                        mimetype, contentLength, false, null);
            }
            // Only on the first callback, and only when the download is of initUrl itself: unless
            // AppUtils.getPreviewType returns 3, 4 or 5 for the resolved file name and MIME type,
            // the empty view is replaced with an "Unable to preview" page.
            if (isRawLoad.get()) {
                isRawLoad.set(false);
                final int previewType = AppUtils.getPreviewType(
                        AppUtils.resolveFileName(url, contentDisposition, mimetype, null), mimetype);
                if (previewType != 3 &&
                        previewType != 4 &&
                        previewType != 5 &&
                        AppUtils.isSameUrl(initUrl, url)) {
                    previewView.loadDataWithBaseURL(initUrl,
                            "<!DOCTYPE html><html><meta name=\"viewport\" " +
                                    "content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, " +
                                    "user-scalable=no\"><head></head><body style='margin: 10px 10px 10px 15px;'>" +
                                    "<p style='text-align: center; color: red;'>Unable to preview</p>" +
                                    "</body></html>", "text/html", "utf-8", null);
                }
            }
        });

        // Starts true only when an ad blocker was supplied. It turns false for the rest of this
        // view once the user taps the temporary unblock link, and request interception, navigation
        // checks and cosmetic filtering all read it.
        final AtomicBoolean adBlockEnabled = new AtomicBoolean(adBlock != null);
        if (adBlockEnabled.get()) {
            WebViewClient webViewClient;
            // cosmeticFilters holds the two scripts built for the URL stored in cosmeticFilterUrl.
            // onPageStarted resets it so the next page gets its own build.
            final AtomicReference<StringPair> cosmeticFilters = new AtomicReference<>();
            final StringBuilder cosmeticFilterUrl = new StringBuilder();
            previewView.setWebViewClient(webViewClient = new WebViewClient() {

                // Opening markup of the block page: viewport, styling for the unblock button and
                // its inline icon image. The explanatory message and the link go between the two
                // parts.
                private static final String AD_MAIN_RESPONSE_PART1 = "<!DOCTYPE html><html><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"><body style='margin: 10px 10px 10px 15px;'><head><style type=\"text/css\">.btn_whitelist { border: none; border-radius: 2px; padding: 6px 18px 6px 0px; cursor: pointer; color: white; background-color: #2196f3; box-shadow: 0 0 4px #999; outline: none; text-decoration: none; background-position: center; transition: background 0.8s;} .btn_whitelist .click { height: 16px; width: 16px; margin: 0px 10px 0px 10px; background-size: cover; display: inline-block; vertical-align: text-top; background-image: url('data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAB5klEQVRIS+3VS4iPYRTH8c8Ryp2UrCgLkoUNKxKKpVsI2TGjlMLCig0Ll3JLVi5l4RIjt4WysFEWZCMUGzWJpIaIcuvRMz1T/6Z53/lfts7mfXt6zvk+z/k955xQYSmlkViMbZiLPtzC1Yj4UuU3eD1qAEuwBpfwAlOxAbOxPyK+NQOpA1zAWTzH+vJ9jQN4HBEPOgXkdGzEDpzBfWzFPMyIiMudAnKQ3pTScezFU6wuWoyNiM8dAQacBwMi4kMzgQf2VGrwH9BKik5gTxE5F90RvMQhTMcovImIP0Np04wGjYArOIl3WFcq+y+WYiZmoScivrZ7gx4cxUd04S4S5pc6mYItEXFnSEBKaRwWYDSeRURfSqnxBjdLij5hF66VQMvxsPx3RcT5KsBC5BYwCddL7vdhN96XnrQSv/CkNMMcKxdh9s3WHRHnqgDTyqmW4TdOFyFzi8iW0zGcbrWA7NxdhBzTSsU27K0G9B8xpfz07hUt2mHUAwpkUx4s7USv1aCh/+RUPcKiNiDVr6gxWEppBW6UF9UKZ3tE5GHVb3UTbSLyxjzNWrFVEZE1rAcULdbiIiY3SejNbSMi3jYLGI/D2IkRw0B+4CBORcTPpgDlFhOwuVTznCFAuYu+wjHcjojvjQf5B+NrthllYmJpAAAAAElFTkSuQmCC');}</style></head>";
                private static final String AD_MAIN_RESPONSE_PART2 = "</body></html>";

                @Nullable
                private String mWebViewUrl;

                @WorkerThread
                private String getAdBlockMainResponse(Context context, @NonNull final AdBlockResult result) {
                    result.prepare(context);
                    return AD_MAIN_RESPONSE_PART1 + "<br /><div style='word-wrap: break-word;'>" +
                            context.getString(R.string.adblock_resource_blocked_description,
                                    getBoldString(result.getRequest().getUrl()),
                                    getBoldStringNewLine(result.getFilterType() == FilterListType.HOSTS ?
                                            result.getRequest().getHost() : result.getRule())) +
                            "</div><br /><a class='btn_whitelist' " +
                            "href='" + "adblockwebsitewhitelist:" +
                            TextUtils.htmlEncode(String.valueOf(result.getRequest().getUrl())) +
                            "'><i class='click'></i>" + context.getString(R.string.adblock_temp_unblock_button) +
                            "</a>" + AD_MAIN_RESPONSE_PART2;
                }

                // Escapes a URL path for a CSS attribute value in double quotes that sits inside a
                // single-quoted JavaScript string, so each escape must survive both layers. A
                // backslash becomes four backslashes (two after JavaScript, one literal in CSS),
                // and a double quote becomes two backslashes and the quote (a CSS-escaped quote
                // after JavaScript). Control and line-separator characters become a CSS hex
                // escape, so a tab gives a backslash, 9 and a space.
                private String escapeSelectorValue(@NonNull String value) {
                    final StringBuilder sb = new StringBuilder(value.length());
                    for (int i = 0; i < value.length(); i++) {
                        final char c = value.charAt(i);
                        if (c == '\\') {
                            sb.append("\\\\\\\\");
                        } else if (c == '"') {
                            sb.append("\\\\\"");
                        } else if (c == '\'') {
                            sb.append("\\'");
                        } else if (c < 0x20 || c == 0x7f || c == 0x2028 || c == 0x2029) {
                            sb.append("\\\\").append(Integer.toHexString(c)).append(' ');
                        } else {
                            sb.append(c);
                        }
                    }
                    return sb.toString();
                }

                // HTML-encodes the value, turning null into the text "null", and wraps it in bold
                // tags.
                private String getBoldString(String value) {
                    return TextUtils.concat("<b>", TextUtils.htmlEncode(String.valueOf(value)),
                            "</b>").toString();
                }

                // Same encoding, placed in its own centred block with a top margin below the
                // message text.
                private String getBoldStringNewLine(String value) {
                    return TextUtils.concat("<br /><div style='text-align: center; margin-top:10px;'><b>",
                            TextUtils.htmlEncode(String.valueOf(value)), "</b></div>").toString();
                }

                private WebResourceResponse notifyAndReturnBlockingResponse(@NonNull WebView view,
                                                                            @NonNull ResourceRequest request,
                                                                            WebResourceResponse response) {
                    try {
                        if (!adBlock.isCosmeticFilterEnabled(request.getPageUrl())) {
                            return response;
                        }
                        if (request.getResourceType() == RequestType.image ||
                                request.getResourceType() == RequestType.media ||
                                request.getResourceType() == RequestType.sub_frame ||
                                request.getResourceType() == RequestType.object ||
                                request.getResourceType() == RequestType.other
                        ) {
                            String path = CodedSize.getUrlPath(request.getUrl());
                            if (path.startsWith("/")) {
                                path = path.substring(1);
                            }
                            path = escapeSelectorValue(path);
                            final StringBuilder builder = new StringBuilder();
                            builder.append("if (document) {").append("document.querySelectorAll('");
                            builder.append("img[src$=\"").append(path).append("\"]");
                            builder.append(", img[srcset$=\"").append(path).append("\"]");
                            // iframe and frame selectors are added only when the blocked request
                            // was a sub-frame.
                            if (request.getResourceType() == RequestType.sub_frame) {
                                builder.append(", iframe[src$=\"").append(path).append("\"]");
                                builder.append(", frame[src$=\"").append(path).append("\"]");
                            }
                            builder.append(", picture > source[src$=\"").append(path).append("\"]");
                            builder.append(", picture > source[srcset$=\"").append(path).append("\"]");
                            builder.append(", video > source[src$=\"").append(path).append("\"]");
                            builder.append(", video > source[srcset$=\"").append(path).append("\"]");
                            builder.append(", audio > source[src$=\"").append(path).append("\"]");
                            builder.append(", audio > source[srcset$=\"").append(path).append("\"]");
                            // frame elements are hidden with visibility and others with
                            // display:none, both marked important so page styles cannot override
                            // them.
                            builder.append("').forEach(el => {" +
                                    "if(el.localName === \"frame\"){" +
                                    "el.style.setProperty(\"visibility\", \"hidden\", \"important\");} else {" +
                                    "el.style.setProperty(\"display\", \"none\", \"important\");}" +
                                    "});}");
                            // The script runs once at once and once more 200 ms later, so matching
                            // elements added within that interval are hidden too.
                            DownloadUtils.evaluateJs(view,
                                    "(function() {" + builder.toString() + "})();");
                            DownloadUtils.evaluateJs(view,
                                    "(function() {setTimeout(() => {" + builder.toString() + "}, 200);})();");
                        }
                    } catch (Throwable e) {
                    }
                    return response;
                }

                private WebResourceResponse shouldInterceptRequestCommon(@NonNull WebView view,
                                                                         @NonNull String url,
                                                                         @Nullable Map<String, String> headers) {
                    try {
                        String baseUrl = AppUtils.orDefault(mWebViewUrl, initUrl);
                        final boolean isMainFrame = AppUtils.isMainFrameRequest(baseUrl, url);
                        final boolean enableJs = adBlock.isBlockAd(baseUrl);
                        final AdBlockResult result = adBlock.getNetworkResponse(true, 0,
                                baseUrl, url, false, enableJs,
                                headers, isMainFrame ? Boolean.TRUE : null, null, null);

                        if (result != null && result.isBlocked()) {
                            // A blocked request uses the ad blocker's own response when it has
                            // one. Otherwise a main-frame request gets the HTML block page, and a
                            // sub-resource gets an empty text/plain body passed through
                            // Utils.getCorsWebResourceResponse before element hiding runs.
                            if (result.hasCustomResponse()) {
                                return result.getResponse();
                            }
                            return isMainFrame ?
                                    new WebResourceResponse("text/html", "utf-8",
                                            new ByteArrayInputStream(getAdBlockMainResponse(
                                                    view.getContext(), result).getBytes())) :
                                    notifyAndReturnBlockingResponse(view, result.getRequest(),
                                            Utils.getCorsWebResourceResponse(
                                                    new WebResourceResponse("text/plain", "utf-8",
                                                            new ByteArrayInputStream(new byte[0])),
                                                    false));
                        }
                    } catch (Throwable e) {
                    }
                    return null;
                }

                @Override
                public void onFormResubmission(WebView view, @NonNull Message dontResend,
                                               @NonNull Message resend) {
                    PreviewBottomSheet.this.onFormResubmission(view, dontResend, resend);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // When the body has exactly one child that is a video, audio or img element,
                    // the script reports it through PreviewInterface. A video whose single source
                    // has an audio/ type counts as audio. When width or size is still 0, it waits
                    // for loadedmetadata or load before reporting.
                    DownloadUtils.evaluateJs(preview, "(function() {if (document.body.childElementCount == 1) {var video = document.querySelector('body > video');if (video !== null) {var source = video.querySelectorAll('source');try {if (source.length == 1 && source[0].getAttribute('type').startsWith('audio/')) {window.PreviewInterface.onAudioResolution(source[0].getAttribute('src'));return;}} catch (err134) {}if (video.videoWidth > 0) {window.PreviewInterface.onVideoResolution(source.length > 0 ? source[0].getAttribute('src') : '', video.videoWidth, video.videoHeight);} else {video.addEventListener('loadedmetadata', function() {var s = this.querySelectorAll('source');if (this.videoWidth > 0) {window.PreviewInterface.onVideoResolution(s.length > 0 ? s[0].getAttribute('src') : '', this.videoWidth, this.videoHeight);} else {try {if (s.length == 1 && s[0].getAttribute('type').startsWith('audio/')) {window.PreviewInterface.onAudioResolution(s[0].getAttribute('src'));}} catch (err134) {}}}, false);}} else {var audio = document.querySelector('body > audio');if (audio != null) {var source = audio.querySelectorAll('source');window.PreviewInterface.onAudioResolution(source.length > 0 ? source[0].getAttribute('src') : '');} else {var image = document.querySelector('body > img');if(image != null) {if(image.width > 0) {window.PreviewInterface.onImageResolution(image.src, image.width, image.height);} else {image.addEventListener('load', function() {if(this.width > 0) {window.PreviewInterface.onImageResolution(this.src, this.width, this.height);}}, false);}}}}}})();");
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedSslError(WebView view, @NonNull SslErrorHandler handler,
                                               @NonNull SslError error) {
                    PreviewBottomSheet.this.onReceivedSslError(view, handler, error);
                }

                @Nullable
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    // Older-API entry point; it has no request headers, so it passes null.
                    return adBlockEnabled.get() ? shouldInterceptRequestCommon(view, url,
                            null) : null;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return shouldOverrideUrlLoadingCommon(view, AppUtils.normalizeUrl(url));
                }

                // Handles the temporary unblock link first; every other URL runs the ad-block
                // navigation check and then the common external-scheme logic.
                public boolean shouldOverrideUrlLoadingCommon(@NonNull WebView view,
                                                              @NonNull String url) {
                    if (url.startsWith("adblockwebsitewhitelist:")) {
                        adBlockEnabled.set(false);
                        final String unblockUrl = url.substring(24);
                        if (!TextUtils.isEmpty(referer)) {
                            Map<String, String> mHeader = new HashMap<>(1);
                            mHeader.put("Referer", referer);
                            view.loadUrl(unblockUrl, mHeader);
                        } else {
                            view.loadUrl(unblockUrl);
                        }
                        return true;
                    } else {
                        try {
                            if (adBlockEnabled.get()) {
                                // A blocked navigation is cancelled. A 3-second snackbar about it
                                // appears only when preference flag 3 is enabled.
                                final AdBlockResult result = adBlock.getLoadUrlResponse(
                                        true, 0, view.getUrl(),
                                        url, true);
                                if (result != null && result.isBlocked()) {
                                    try {
                                        if (AppUtils.getPreferences(activity)
                                                .isFlagEnabled(3)) {
                                            openSnackBar(getString(R.string.adblock_blocked_description,
                                                            getString(R.string.unknown)),
                                                    getString(R.string.action_hide), () -> {
                                                    }, 3000);
                                        }
                                    } catch (Throwable exp) {
                                    }
                                    return true;
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    // Anything not blocked goes through magnet, mail, intent and unknown-scheme
                    // handling.
                    return PreviewBottomSheet.this.shouldOverrideLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap icon) {
                    String uri = AppUtils.normalizeUrl(url);
                    mWebViewUrl = uri;
                    cosmeticFilters.set(null);
                    if (icon != null) {
                        iconView.setImageBitmap(icon);
                    }
                    // A page started at the URL that last reported an SSL error keeps its INVALID
                    // state. Otherwise https gives VALID and anything else gives NONE.
                    if (!AppUtils.isSameUrl(urlWithSslError, uri)) {
                        sslState = URLUtil.isHttpsUrl(uri) ? new SslState(SslState.Type.VALID) : new SslState(SslState.Type.NONE);
                    }
                    updateSSlState(uri);
                    if (!secureUri) {
                        setSubtitle(getTextWithMaxLength(uri));
                    }
                    // false clears the magnet cache, so a valid magnet page start is always handed
                    // off and its loading stopped.
                    handleMagnetUrl(view, uri, false);
                    super.onPageStarted(view, uri, icon);
                }

                @RequiresApi(21)
                @Nullable
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view,
                                                                  WebResourceRequest request) {
                    return adBlockEnabled.get() ? shouldInterceptRequestCommon(view,
                            request.getUrl().toString(), request.getRequestHeaders()) : null;
                }

                @RequiresApi(21)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return shouldOverrideUrlLoadingCommon(view,
                            AppUtils.normalizeUrl(request.getUrl().toString()));
                }
            });
            previewView.setWebChromeClient(new WebChromeClient() {

                // A random 10-character tag name for each chrome client, passed to every cosmetic
                // filter build for this view.
                private final String CSS_INJECT_TAG_NAME = DownloadUtils.randomString(10);

                @Override
                public void onReceivedIcon(@NonNull WebView view, Bitmap icon) {
                    if (icon != null) {
                        iconView.setImageBitmap(icon);
                    } else {
                        iconView.setImageDrawable(webDrawable);
                    }
                }

                @Override
                public void onReceivedTitle(@Nullable WebView view, @Nullable String title) {
                    if (isAudio) {
                        titleView.setText(R.string.bottom_sheet_title_audio);
                    } else if (!TextUtils.isEmpty(videoResolution)) {
                        titleView.setText(TextUtils.concat(getString(R.string.bottom_sheet_title_video),
                                " (", videoResolution, ")"));
                    } else if (secureUri && AppUtils.isValidUrl(title)) {
                        titleView.setText(R.string.secure_uri_short_desc);
                    } else {
                        titleView.setText(getTextWithMaxLength(
                                AppUtils.orDefault(title, activity.getString(R.string.action_new_tab))));
                    }
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    progressBar.setProgress(newProgress);
                    try {
                        if (adBlockEnabled.get()) {
                            String url = view.getUrl();
                            if (cosmeticFilters.get() != null && cosmeticFilterUrl.toString().equals(url)) {
                                if (cosmeticFilters.get() != null) {
                                    if (!TextUtils.isEmpty(cosmeticFilters.get().getKey())) {
                                        DownloadUtils.evaluateJs(view, cosmeticFilters.get().getKey());
                                    }
                                    if (!TextUtils.isEmpty(cosmeticFilters.get().getValue())) {
                                        DownloadUtils.evaluateJs(view, cosmeticFilters.get().getValue());
                                    }
                                }
                                return;
                            }
                            cosmeticFilterExecutor.execute(() -> {
                                try {
                                    // Rechecked on the worker because several progress events can
                                    // queue builds for the same URL; only the first one rebuilds
                                    // and the rest just inject. The key script and the value
                                    // script each run only when non-empty.
                                    if (cosmeticFilters.get() == null ||
                                            !cosmeticFilterUrl.toString().equals(url)) {
                                        cosmeticFilters.set(DownloadUtils.buildCosmeticFilters(
                                                adBlock, url, 0, CSS_INJECT_TAG_NAME));
                                        cosmeticFilterUrl.setLength(0);
                                        cosmeticFilterUrl.append(url);
                                    }
                                    if (cosmeticFilters.get() != null) {
                                        if (!TextUtils.isEmpty(cosmeticFilters.get().getKey())) {
                                            DownloadUtils.evaluateJs(view, cosmeticFilters.get().getKey());
                                        }
                                        if (!TextUtils.isEmpty(cosmeticFilters.get().getValue())) {
                                            DownloadUtils.evaluateJs(view, cosmeticFilters.get().getValue());
                                        }
                                    }
                                } catch (Throwable e) {
                                }
                            });
                        }
                    } catch (Throwable e) {
                    }
                }
            });
        } else {
            // Client used without an ad blocker: same page tracking, SSL handling, resubmission
            // dialog and external-scheme routing, but no request interception and no whitelist
            // scheme.
            previewView.setWebViewClient(new WebViewClient() {
                @Override
                public void onFormResubmission(WebView view, @NonNull Message dontResend,
                                               @NonNull Message resend) {
                    PreviewBottomSheet.this.onFormResubmission(view, dontResend, resend);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    DownloadUtils.evaluateJs(preview, "(function() {if (document.body.childElementCount == 1) {var video = document.querySelector('body > video');if (video !== null) {var source = video.querySelectorAll('source');try {if (source.length == 1 && source[0].getAttribute('type').startsWith('audio/')) {window.PreviewInterface.onAudioResolution(source[0].getAttribute('src'));return;}} catch (err134) {}if (video.videoWidth > 0) {window.PreviewInterface.onVideoResolution(source.length > 0 ? source[0].getAttribute('src') : '', video.videoWidth, video.videoHeight);} else {video.addEventListener('loadedmetadata', function() {var s = this.querySelectorAll('source');if (this.videoWidth > 0) {window.PreviewInterface.onVideoResolution(s.length > 0 ? s[0].getAttribute('src') : '', this.videoWidth, this.videoHeight);} else {try {if (s.length == 1 && s[0].getAttribute('type').startsWith('audio/')) {window.PreviewInterface.onAudioResolution(s[0].getAttribute('src'));}} catch (err134) {}}}, false);}} else {var audio = document.querySelector('body > audio');if (audio != null) {var source = audio.querySelectorAll('source');window.PreviewInterface.onAudioResolution(source.length > 0 ? source[0].getAttribute('src') : '');} else {var image = document.querySelector('body > img');if(image != null) {if(image.width > 0) {window.PreviewInterface.onImageResolution(image.src, image.width, image.height);} else {image.addEventListener('load', function() {if(this.width > 0) {window.PreviewInterface.onImageResolution(this.src, this.width, this.height);}}, false);}}}}}})();");
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap icon) {
                    String uri = AppUtils.normalizeUrl(url);
                    if (icon != null) {
                        iconView.setImageBitmap(icon);
                    }
                    if (!AppUtils.isSameUrl(urlWithSslError, uri)) {
                        sslState = URLUtil.isHttpsUrl(uri) ? new SslState(SslState.Type.VALID) : new SslState(SslState.Type.NONE);
                    }
                    updateSSlState(uri);
                    if (!secureUri) {
                        setSubtitle(getTextWithMaxLength(uri));
                    }
                    handleMagnetUrl(view, uri, false);
                    super.onPageStarted(view, uri, icon);
                }

                @Override
                public void onReceivedSslError(WebView view, @NonNull SslErrorHandler handler,
                                               @NonNull SslError error) {
                    PreviewBottomSheet.this.onReceivedSslError(view, handler, error);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return shouldOverrideLoading(view, AppUtils.normalizeUrl(url));
                }

                @RequiresApi(21)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return shouldOverrideLoading(view,
                            AppUtils.normalizeUrl(request.getUrl().toString()));
                }
            });
            // Chrome client without cosmetic filtering: icon, title and progress only.
            previewView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedIcon(@NonNull WebView view, Bitmap icon) {
                    if (icon != null) {
                        iconView.setImageBitmap(icon);
                    } else {
                        iconView.setImageDrawable(webDrawable);
                    }
                }

                @Override
                public void onReceivedTitle(@Nullable WebView view, @Nullable String title) {
                    if (isAudio) {
                        titleView.setText(R.string.bottom_sheet_title_audio);
                    } else if (!TextUtils.isEmpty(videoResolution)) {
                        titleView.setText(TextUtils.concat(getString(R.string.bottom_sheet_title_video),
                                " (", videoResolution, ")"));
                    } else if (secureUri && AppUtils.isValidUrl(title)) {
                        titleView.setText(R.string.secure_uri_short_desc);
                    } else {
                        titleView.setText(getTextWithMaxLength(
                                AppUtils.orDefault(title, activity.getString(R.string.action_new_tab))));
                    }
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    progressBar.setProgress(newProgress);
                }
            });
        }

        // Bridge called by the onPageFinished script. WebView invokes these methods off the UI
        // thread, so each one posts its view work to the web view.
        previewView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public void onAudioResolution(String url) {
                previewView.post(() -> {
                    titleView.setText(PreviewBottomSheet.this.getString(
                            R.string.bottom_sheet_title_audio));
                    enableDownloadOption(previewView, url, RequestType.media);
                });
            }

            @JavascriptInterface
            public void onImageResolution(String url, int width, int height) {
                previewView.post(() -> {
                    titleView.setText(TextUtils.concat(getString(R.string.bottom_sheet_title_image),
                            " (", String.valueOf(width), "x", String.valueOf(height), ")"));
                    enableDownloadOption(previewView, url, RequestType.image);
                });
            }

            @JavascriptInterface
            public void onVideoResolution(String url, int width, int height) {
                previewView.post(() -> {
                    titleView.setText(TextUtils.concat(getString(R.string.bottom_sheet_title_video),
                            " (", String.valueOf(width), "x", String.valueOf(height), ")"));
                    enableDownloadOption(previewView, url, RequestType.media);
                });
            }
        }, "PreviewInterface");

        return realView;
    }

    /**
     * Releases the web view and the filter executor, then notifies the dismiss listener.
     */
    @SuppressLint("AddJavascriptInterface")
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The bridge is removed and loading stopped before the web view is destroyed, and each
        // failure is ignored so that the later cleanup still runs.
        try {
            if (this.preview != null) {
                this.preview.removeJavascriptInterface("PreviewInterface");
                this.preview.stopLoading();
                this.preview.onPause();
                this.preview.clearHistory();
                this.preview.setVisibility(View.GONE);
                this.preview.removeAllViews();
                this.preview.destroyDrawingCache();
                this.preview.destroy();
                this.preview.destroy2();
            }
        } catch (Throwable th) {
        }
        try {
            if (cosmeticFilterExecutor != null) {
                // shutdown lets any already queued filter build finish but accepts no new ones.
                cosmeticFilterExecutor.shutdown();
            }
        } catch (Throwable th) {
        }
        try {
            magnetDownloadCache.clear();
        } catch (Exception e) {
        }
        // The fragment's own dismissal runs before the caller's listener is told.
        super.onDismiss(dialog);
        try {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(dialog);
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onExpand(@NonNull SearchActionView searchActionView) {
        toggleToolbarSearchLayout(true);
        if (preview != null) {
            preview.clearMatches();
        }
    }

    @Override
    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches,
                                     boolean isDoneCounting) {
        if (isDoneCounting) {
            this.searchActionView.enableNextPrevious(numberOfMatches > 1);
            if (numberOfMatches > 0) {
                this.searchActionView.setCounterText(TextUtils.concat(String.valueOf(activeMatchOrdinal + 1),
                        "/", String.valueOf(numberOfMatches)));
            } else {
                this.searchActionView.setCounterText(
                        AppUtils.colorize("0/0", ContextCompat.getColor(getActivity(), R.color.warning_background)));
            }
        }
    }

    public void onFormResubmission(@NonNull WebView view, @NonNull Message dontResend,
                                   @NonNull Message resend) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getString(R.string.confirm_resubmission));
        builder.content(getString(R.string.reposting_warning))
                .cancelable(false)
                .positiveText(getString(R.string.app_ok))
                .negativeText(getString(R.string.app_cancel))
                .onPositive((dialog, which) -> resend.sendToTarget())
                .onNegative((dialog, which) -> dontResend.sendToTarget());
        builder.show();
    }

    @Override
    public void onNext(@NonNull SearchActionView searchActionView, @NonNull String query) {
        if (preview != null) {
            preview.findNext(true, this);
        }
    }

    @Override
    public void onPrevious(@NonNull SearchActionView searchActionView, @NonNull String query) {
        if (preview != null) {
            preview.findNext(false, this);
        }
    }

    @Override
    public void onQueryTextChange(@NonNull SearchActionView searchActionView, @NonNull String query) {
        if (TextUtils.isEmpty(query)) {
            this.searchActionView.setCounterText(null);
            this.searchActionView.enableNextPrevious(false);
            if (preview != null) {
                preview.clearMatches();
            }
        } else if (preview != null) {
            preview.findInPage(query, this);
        }
    }

    @Override
    public void onQueryTextSubmit(@NonNull SearchActionView searchActionView, @NonNull String query) {
        if (preview != null) {
            preview.findNext(true, this);
        }
    }

    // Records the error state, then decides in order: proceed if the preferences allow SSL errors
    // for the URL, then apply a remembered per-host choice, and otherwise queue the handler behind
    // a warning dialog.
    public void onReceivedSslError(WebView view, @NonNull final SslErrorHandler handler,
                                   @NonNull final SslError error) {
        final String url = error.getUrl();
        // An error without a URL is charged to the web view's current URL.
        this.urlWithSslError = TextUtils.isEmpty(url) ? view.getUrl() : url;
        this.sslState = new SslState(SslState.Type.INVALID, error);
        DownloadUtils.recordSslState(urlWithSslError, new SslState(SslState.Type.INVALID, error));
        updateSSlState(urlWithSslError);
        if (AppUtils.getPreferences(view.getContext()).isSslAllowed(urlWithSslError, true)) {
            handler.proceed();
            return;
        }
        final String hostKey = AppUtils.extractHostLower(urlWithSslError);
        // The remembered decisions are those written by this dialog: 2 when OK was chosen and 1
        // when Cancel was chosen with "remember" checked. Any other value means ask.
        final int decision = AppUtils.getSslDecision(hostKey);
        if (decision == 2) {
            handler.proceed();
            return;
        }
        if (decision == 1) {
            handler.cancel();
            return;
        }
        // Only the first pending error opens a dialog. Errors arriving while it is showing are
        // queued and settled by the same choice.
        if (sslErrorHandlerCache.size() == 0) {
            sslErrorHandlerCache.add(new UrlResult<>(hostKey, handler));

            final List<Integer> errors = DownloadUtils.getSslErrorMessages(error);
            final StringBuilder messageBuilder = new StringBuilder();
            // Each message resource id becomes one line in the form " - text".
            for (Integer msg : errors) {
                messageBuilder.append(" - ")
                        .append(getString(msg))
                        .append('\n');
            }

            final String message = getString(R.string.message_insecure_connection, messageBuilder.toString());
            final MaterialDialog.Builder alert = new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.title_warning));
            final int headerIcon = AppUtils.isDarkTheme(getActivity()) ? R.drawable.ic_https_dark : R.drawable.ic_https_light;
            // The header icon opens the privacy settings screen with request code 148 and leaves
            // the warning open.
            alert.actionIcon(headerIcon, (dialog, contentView) -> {
                final Bundle args = new Bundle();

                final AppSettingInfo settingInfo = new AppSettingInfo();
                settingInfo.setSettingMode(1);
                args.putParcelable("ext_app_setting", settingInfo);

                getActivity().startActivityForResult(new Intent(getActivity(), SettingsActivity.class)
                                .putExtra(":android:show_fragment", SettingsActivity.TAB_PRIVACY_FRAGMENT_NAME)
                                .putExtra(":android:show_fragment_args", args),
                        148);
            });
            alert.content(message)
                    .cancelable(false)
                    .positiveText(getString(R.string.app_ok))
                    .negativeText(getString(R.string.app_cancel))
                    .neutralText(getString(R.string.app_some_time))
                    .items(getString(R.string.remember_ssl_choice))
                    .itemsCallbackMultiChoice(new Integer[]{0}, (dialog, which, text) -> true)
                    .onNeutral((dialog, which) -> {
                        // "Some time" cancels every queued handler without remembering anything.
                        sslErrorHandlerCache.forEach(action -> {
                            final UrlResult<String, SslErrorHandler> result = (UrlResult<String, SslErrorHandler>) action;
                            result.getSecond().cancel();
                        });
                        sslErrorHandlerCache.clear();
                    })
                    .onPositive((dialog, which) -> {
                        // OK proceeds with every queued handler and stores decision 2 for each
                        // host when "remember" is checked.
                        sslErrorHandlerCache.forEach(action -> {
                            final UrlResult<String, SslErrorHandler> result = (UrlResult<String, SslErrorHandler>) action;
                            if (dialog.getSelectedIndices() != null && dialog.getSelectedIndices().length > 0) {
                                AppUtils.rememberSslChoice(result.getFirst(), 2);
                            }
                            result.getSecond().proceed();
                        });
                        sslErrorHandlerCache.clear();
                    })
                    .onNegative((dialog, which) -> {
                        // Cancel cancels every queued handler and stores decision 1 for each host
                        // when "remember" is checked.
                        sslErrorHandlerCache.forEach(action -> {
                            UrlResult<String, SslErrorHandler> result = (UrlResult<String, SslErrorHandler>) action;
                            if (dialog.getSelectedIndices() != null && dialog.getSelectedIndices().length > 0) {
                                AppUtils.rememberSslChoice(result.getFirst(), 1);
                            }
                            result.getSecond().cancel();
                        });
                        sslErrorHandlerCache.clear();
                    });
            alert.show();
        } else {
            sslErrorHandlerCache.add(new UrlResult<>(hostKey, handler));
        }
    }

    @Override
    public void setDisableBackPress(boolean disableBackPress) {
        this.disableBackPress.set(disableBackPress);
    }

    // Returns the fragment so the call can be chained before show.
    public PreviewBottomSheet setOnDismissListener(@Nullable DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public void show(@NonNull FragmentActivity activity) {
        show(activity.getSupportFragmentManager());
    }

    // Runs on the activity's UI thread and does nothing before the padlock view exists. The
    // padlock is hidden for empty, about:blank, file, cid and data: URLs, and for a null state.
    // VALID shows the locked icon, INVALID the unlocked icon, and anything else the grey unlocked
    // icon.
    public void updateSSlState(@Nullable String url) {
        try {
            if (mSslPadLock == null) return;
            getActivity().runOnUiThread(() -> {
                if (!TextUtils.isEmpty(url) && !"about:blank".equalsIgnoreCase(url) &&
                        !UrlUtils.isFileOrCidUrl(url) && !AppUtils.startsWith(url, "data:")) {
                    final SslState sslState = getSslState(url);
                    if (sslState != null) {
                        if (sslState.getType() == SslState.Type.VALID) {
                            mSslPadLock.setImageResource(R.drawable.ic_locked);
                        } else if (sslState.getType() == SslState.Type.INVALID) {
                            mSslPadLock.setImageResource(R.drawable.ic_unlocked);
                        } else {
                            mSslPadLock.setImageResource(R.drawable.ic_unlocked_grey);
                        }
                        mSslPadLock.setVisibility(View.VISIBLE);
                    } else {
                        mSslPadLock.setVisibility(View.GONE);
                    }
                } else {
                    mSslPadLock.setVisibility(View.GONE);
                }
            });
        } catch (Throwable err) {
        }
    }

    public void show(@NonNull FragmentManager manager) {
        // A random tag keeps several preview sheets from sharing one fragment tag.
        super.show(manager, UUID.randomUUID().toString());
    }

    @NonNull
    public static PreviewBottomSheet newInstance(boolean incognito, String initUrl,
                                                 String referer, @Nullable String cookies,
                                                 String userAgent,
                                                 @Nullable String videoResolution,
                                                 @Nullable Map<String, String> additionalHeaders,
                                                 @Nullable RequestType requestType,
                                                 boolean isAudio,
                                                 @Nullable String title,
                                                 @Nullable Callback2 downloadRunnable,
                                                 @Nullable Callback2 openTabRunnable,
                                                 boolean allowLinkCopy,
                                                 @Nullable IDMDownloadListener downloadListener,
                                                 @Nullable AdBlock adBlock, boolean secureUri,
                                                 boolean useProxy, boolean blockImages) {
        final PreviewBottomSheet f = new PreviewBottomSheet();
        f.incognito = incognito;
        f.initUrl = initUrl;
        f.referer = referer;
        f.cookies = cookies;
        f.userAgent = userAgent;
        f.videoResolution = videoResolution;
        f.additionalHeaders = additionalHeaders;
        f.requestType = requestType;
        f.isAudio = isAudio;
        f.title = title;
        f.downloadRunnable = downloadRunnable;
        f.openTabRunnable = openTabRunnable;
        f.allowLinkCopy = allowLinkCopy;
        f.downloadListener = downloadListener;
        f.adBlock = adBlock;
        f.secureUri = secureUri;
        f.useProxy = useProxy;
        f.blockImages = blockImages;
        return f;
    }

    @NonNull
    public static PreviewBottomSheet newInstance(String initUrl, Boolean enableJavascript, Bitmap iconBmp, Callback2 openTabRunnable, boolean allowLinkCopy, boolean useProxy) {
        final PreviewBottomSheet f = new PreviewBottomSheet();
        f.initUrl = initUrl;
        f.iconBmp = iconBmp;
        f.openTabRunnable = openTabRunnable;
        f.allowLinkCopy = allowLinkCopy;
        f.enableJavascript = enableJavascript;
        f.useProxy = useProxy;
        return f;
    }
}
