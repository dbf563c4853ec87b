package idm.internet.download.manager;
import acr.browser.lightning.adapters.ActionableAdapter;
import acr.browser.lightning.dialog.IActionableDialogStringResProvider;
import acr.browser.lightning.utils.AdBlock;
import acr.browser.lightning.view.IDMDownloadListener;
import acr.browser.lightning.view.LightningView;
import acr.browser.lightning.view.PinchWebview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.CustomDNSInfo;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.ETextView;
import app.core.ActivityHost;
import app.core.ActivityResultHost;
import app.core.AppUtils;
import app.core.ActionIconInfo;
import app.core.Callback2;
import app.core.DownloadClickListener2;
import app.core.IconItem;
import app.core.MaterialDialog;
import app.core.RequestType;
import app.core.Sentiment;
import app.core.SmartFile;
import app.core.SnackbarUtils;
import app.core.TorrentFileEntry;
import app.core.UrlResult;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public abstract class DownloadDialogs {

    public static CharSequence getDisplayText(Activity activity, int type, CharSequence charSequence) {
        // A negative type skips the lookup and returns the fallback text unchanged. The fallback
        // is also returned when no entry matches the type.
        if (type >= 0) {
            for (TorrentFileEntry torrentFileEntry : (List<TorrentFileEntry>) getFileEntries(activity)) {
                if (torrentFileEntry.getType() != type) {
                    continue;
                } else if (torrentFileEntry.getType() == 16) {
                    return torrentFileEntry.getLabel();
                } else {
                    return AppUtils.shouldShowHint(activity) ?
                            TextUtils.concat(torrentFileEntry.getLabel(), "\n\n", AppUtils.formatHint(activity.getString(2131953261, activity.getString(2131953177)))) :
                            torrentFileEntry.getLabel();
                }
            }
        }
        return charSequence;
    }

    public static void showConfirmedAction(ActivityHost activityHost, Drawable drawable, CharSequence charSequence, String suffix, IActionableDialogStringResProvider iActionableDialogStringResProvider, List list, Callback2 callback, MaterialDialog materialDialog, Sentiment sentiment) {
        showActionList(activityHost, drawable, TextUtils.concat(charSequence, " - ", suffix), iActionableDialogStringResProvider, list, callback, null, null, true);
        materialDialog.dismiss();
    }

    public static void dismissDialog(MaterialDialog materialDialog, Sentiment sentiment) {
        materialDialog.dismiss();
    }

    public static <T> void dismissAndRunSelection(MaterialDialog materialDialog, Callback2 callback, AtomicReference<ActivityHost> atomicReference, ActivityHost activityHost, ActionableAdapter<T, ?> actionableAdapter, boolean selectionFlag) {
        materialDialog.dismiss();
        // pickHost chooses between the host in the reference and the host passed in, so the
        // reference can replace the original host if it was set later.
        ActivityHost host = AppUtils.pickHost(atomicReference.get(), activityHost);
        callback.run(new ActionIconInfo(host, actionableAdapter.getSelectedItems(), selectionFlag));
    }

    /**
     * The order of checks matters. A null confirmation text runs the callback even when nothing is
     * selected. With a non-null text, an empty selection only shows the "nothing" snackbar. An
     * empty text runs without asking, and any other text asks first.
     */
    public static <T> void confirmSelection(ActionableAdapter<T, ?> actionableAdapter, IActionableDialogStringResProvider iActionableDialogStringResProvider, Activity activity, Callback2 callback, AtomicReference<ActivityHost> atomicReference, ActivityHost activityHost, boolean selectionFlag, View view, MaterialDialog materialDialog, Sentiment sentiment) {
        int selectedCount = actionableAdapter.getSelectedCount();
        CharSequence confirmationText = iActionableDialogStringResProvider.getConfirmationText(activity, actionableAdapter.getSelectedCount());
        if (confirmationText == null) {
            materialDialog.dismiss();
            ActivityHost host = AppUtils.pickHost(atomicReference.get(), activityHost);
            callback.run(new ActionIconInfo(host, actionableAdapter.getSelectedItems(), selectionFlag));
        } else if (selectedCount <= 0) {
            SnackbarUtils.make(view, iActionableDialogStringResProvider.getNothingText(activity), -1).show();
        } else if (confirmationText.length() == 0) {
            materialDialog.dismiss();
            ActivityHost host = AppUtils.pickHost(atomicReference.get(), activityHost);
            callback.run(new ActionIconInfo(host, actionableAdapter.getSelectedItems(), selectionFlag));
        } else {
            // The confirmation text is fetched again here, so the dialog shows the text for the
            // count at this moment.
            confirmWithText(activity, iActionableDialogStringResProvider.getConfirmationText(activity, actionableAdapter.getSelectedCount()), () -> dismissAndRunSelection(materialDialog, callback, atomicReference, activityHost, actionableAdapter, selectionFlag));
        }
    }

    public static void loadPage(MaterialProgressBar materialProgressBar, LightningView lightningView, WebView webView, String url, DialogInterface dialogInterface) {
        materialProgressBar.setVisibility(View.VISIBLE);
        // Loading on the LightningView is stopped before its WebView gets new clients and a new
        // URL.
        lightningView.stopLoading();
        webView.setWebViewClient(new ReloadOnErrorClient(lightningView, dialogInterface, url));
        webView.setWebChromeClient(new WebChromeClient());
        webView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimeType, contentLength) -> handleDownloadRequest(downloadUrl, userAgent, contentDisposition, mimeType, contentLength));
        webView.loadUrl(url);
    }

    /**
     * Teardown steps run from stopping to destroying, and destroy comes last. Any throw is
     * swallowed, so a dismiss never fails here, but the steps after the throwing one are skipped.
     */
    public static void destroyWebView(WebView webView, DialogInterface dialogInterface) {
        try {
            webView.stopLoading();
            webView.onPause();
            webView.clearHistory();
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
        } catch (Throwable unused) {
        }
    }

    public static void reloadView(LightningView lightningView, DialogInterface dialogInterface) {
        lightningView.reload();
    }

    public static void fillIconItem(IconItem iconItem, EditText nameText, EditText altNameText, AtomicReference<Bitmap> atomicReference, MaterialDialog materialDialog, Sentiment sentiment) {
        iconItem.setName(AppUtils.textOf(nameText));
        // The alternate name is stored only on API 29 and above. Older versions always get an
        // empty string.
        iconItem.setAltName(Build.VERSION.SDK_INT >= 29 ?
                AppUtils.textOf(altNameText) : "");
        iconItem.setBitmap(atomicReference.get());
    }

    public static void openImagePicker(Activity activity, View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(2131953709)), 147);
    }

    public static void resetIcon(AtomicReference<Bitmap> atomicReference, Integer num, ImageView imageView, boolean selected, IconItem iconItem, View view) {
        // Clearing the picked bitmap makes a later fillIconItem store null, so the item falls back
        // to its resource icon.
        atomicReference.set(null);
        // With a null color, any existing color filter on the view stays in place.
        if (num != null) {
            imageView.setColorFilter(num);
        }
        imageView.setImageResource(selected ? iconItem.getSelectedIcon() : iconItem.getDefaultIcon());
    }

    public static <T, V> void selectAll(ActionableAdapter<T, V> actionableAdapter, CompoundButton compoundButton, boolean checked) {
        actionableAdapter.selectAll(checked);
    }

    public static boolean handleIconResult(ActivityHost activityHost, Activity activity, IconItem iconItem, AtomicReference<Bitmap> atomicReference, Integer num, ImageView imageView, boolean selected, int requestCode, int resultCode, Intent intent) {
        // Request code 147 must match the one used in openImagePicker. The result is reported as
        // handled even when the picker was cancelled, and any other code returns false so other
        // handlers can take it.
        if (requestCode == 147) {
            if (resultCode == -1) {
                new SaveIconTask(activityHost, activity, iconItem, intent, atomicReference, num, imageView, selected).execute();
            }
            return true;
        }
        return false;
    }

    /**
     * The activity must implement ActivityResultHost, or this cast throws.
     */
    public static void registerIconResult(Activity activity, ActivityHost activityHost, IconItem iconItem, AtomicReference<Bitmap> atomicReference, Integer num, ImageView imageView, boolean selected, DialogInterface dialogInterface) {
        ((ActivityResultHost) activity).setActivityResultListener((requestCode, resultCode, intent) ->
                handleIconResult(activityHost, activity, iconItem, atomicReference, num, imageView, selected, requestCode, resultCode, intent));
    }

    public static void showNotification(Activity activity, String url, String referer, String userAgent, boolean overwriteExisting, String fileName, boolean resumable, MaterialDialog materialDialog, Sentiment sentiment) {
        NotificationHelper.showDownloadNotification(activity, url, referer, userAgent, overwriteExisting, fileName, resumable);
    }

    public static void runWithUrlResult(Callback2 callback, String url, MaterialDialog materialDialog, Sentiment sentiment) {
        callback.run(new UrlResult<>(materialDialog, url));
    }

    public static void startDownload(Activity activity, String url, boolean resumable, String referer, String userAgent, boolean overwriteExisting, Callback2 callback, MaterialDialog materialDialog, Sentiment sentiment) {
        // The path comes from the default-path preference; the callback receives this DownloadInfo
        // only after the whole chain below has run on it.
        DownloadInfo downloadInfo = new DownloadInfo(true).ۦۤۜ(AppUtils.resolvePath(activity, AppUtils.getPrefs(activity).getDefaultPath(), 7, false));
        downloadInfo.ۦۨ۬(AppUtils.getDownloadSettings(activity, false).getThreadCount()).ۦۧۡ(url).ۦۦۦ(resumable).ۦۧ۠(referer).ۦۧۥ(userAgent).ۦۦۢ(AppUtils.getDownloadSettings(activity, false).getRetryCount()).ۦۥۧ(AppUtils.getDownloadSettings(activity, false).getTimeout()).ۦۧۚ(overwriteExisting).ۦۨۙ(AppUtils.getDownloadSettings(activity, false).getSegmentSize(), true).ۦۤۖ(activity);
        callback.run(downloadInfo);
    }

    public static void showDownloadWebView(Activity activity, boolean incognito, String url, boolean blockImages, String userAgent, final Callback2<DownloadInfo> downloadCallback, boolean resumable, String referer, boolean overwriteExisting, RequestType requestType, String fileName, Callback2 urlCallback, IDMDownloadListener iDMDownloadListener, AdBlock adBlock, boolean isAudio) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        View dialogView = activity.getLayoutInflater().inflate(2131558817, null);
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) dialogView.findViewById(R.id.swipeWebView);
        Integer accentColor = AppUtils.getPrefs(activity).getAccentColor();
        if (accentColor != null) {
            swipeRefreshLayout.setColorSchemeColors(accentColor);
        } else if (AppUtils.isDarkTheme(activity)) {
            swipeRefreshLayout.setColorSchemeResources(2131099900);
        } else {
            swipeRefreshLayout.setColorSchemeResources(2131099676);
        }
        PinchWebview pinchWebview = (PinchWebview) dialogView.findViewById(R.id.page_webview);
        pinchWebview.setVisibility(View.INVISIBLE);
        pinchWebview.setIncognito(incognito);
        // The result is passed to the WebView clients below. The page itself stays INVISIBLE from
        // the line above until one of those clients changes it.
        final boolean webViewReady = NotificationHelper.setupWebView(pinchWebview, true, url, true);
        MaterialProgressBar materialProgressBar = (MaterialProgressBar) dialogView.findViewById(R.id.progress_view);
        try {
            if (AppUtils.isDarkTheme(activity)) {
                dialogView.findViewById(R.id.dialog_layout).setBackgroundColor(activity.getResources().getColor(2131099723));
            }
        } catch (Exception unused) {
        }
        // These settings share one try block, so a throw stops every setting after it, and those
        // keep the WebView defaults.
        try {
            WebSettings settings = pinchWebview.getSettings();
            // The preference is inverted: when the flag stored under the JS key is enabled,
            // JavaScript is turned off.
            settings.setJavaScriptEnabled(!AppUtils.getPrefs(activity).isEnabled(AppUtils.getPrefs(activity).getJsKey()));
            if (blockImages) {
                settings.setLoadsImagesAutomatically(false);
            }
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDatabaseEnabled(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setAllowContentAccess(true);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportMultipleWindows(false);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setMediaPlaybackRequiresUserGesture(false);
            // An empty or null user agent falls back to the one chosen by the app's user-agent
            // mode.
            if (!TextUtils.isEmpty(userAgent)) {
                settings.setUserAgentString(userAgent);
            } else {
                settings.setUserAgentString(AppUtils.getUserAgent(activity, AppUtils.getUserAgentMode(activity)));
            }
        } catch (Throwable unused2) {
        }
        materialProgressBar.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setOnChildScrollUpCallback((parent, child) -> canScrollUp(pinchWebview, parent, child));
        swipeRefreshLayout.setOnRefreshListener(() -> refreshPage(swipeRefreshLayout, pinchWebview));
        // The dialog can't be cancelled, so it closes only through its buttons or an explicit
        // dismiss.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity).cancelable(false);
        // On dismiss the WebView is cleaned up. On cancel the listener also receives the executor
        // that the ad-block chrome client uses.
        builder.customView(dialogView, false).onDismiss(dialogInterface -> cleanupWebView(pinchWebview, dialogInterface)).onCancel(new WebViewDismissListener(pinchWebview, executor));
        // A download callback takes precedence over the request type. Media and image requests
        // without a callback get a notification instead, and any other request gets a single
        // negative button.
        if (downloadCallback != null) {
            builder.positiveText(activity.getString(2131952023)).negativeText(activity.getString(2131951671)).onPositive(new DownloadClickListener2(activity, url, resumable, referer, userAgent, overwriteExisting, downloadCallback));
        } else if (requestType == RequestType.media || requestType == RequestType.image) {
            builder.positiveText(activity.getString(2131952023)).negativeText(activity.getString(2131951671)).onPositive((materialDialog, sentiment) -> showNotification(activity, url, referer, userAgent, overwriteExisting, fileName, resumable, materialDialog, sentiment));
        } else {
            builder.negativeText(activity.getString(2131952023));
        }
        // The neutral button appears only when there is a URL callback to receive the URL.
        if (urlCallback != null) {
            builder.neutralText(activity.getString(2131952233));
            builder.onNeutral((materialDialog, sentiment) -> runWithUrlResult(urlCallback, url, materialDialog, sentiment));
        }
        // The dialog is shown before the download listener, clients and page load are attached, so
        // every page event happens while it is on screen.
        builder.show();
        // This stays true until either the first download event or a media preview load clears it,
        // so the fallback preview replaces the page at most once.
        final AtomicBoolean previewPending = new AtomicBoolean(true);
        pinchWebview.setDownloadListener((downloadUrl, agent, contentDisposition, mimeType, contentLength) ->
                handleWebDownload(iDMDownloadListener, pinchWebview, referer, previewPending, url, downloadUrl, agent, contentDisposition, mimeType, contentLength));
        // This is held in an AtomicBoolean because the ad-block clients receive the same instance.
        final AtomicBoolean adBlockEnabled = new AtomicBoolean(adBlock != null);
        if (adBlockEnabled.get()) {
            final AtomicReference atomicReference = new AtomicReference<>();
            final StringBuilder sb = new StringBuilder();
            pinchWebview.setWebViewClient(new AdBlockWebViewClient(adBlock, url, adBlockEnabled, referer, atomicReference, webViewReady, pinchWebview, materialProgressBar, swipeRefreshLayout));
            pinchWebview.setWebChromeClient(new AdBlockChromeClient(adBlockEnabled, atomicReference, sb, executor, adBlock, materialProgressBar, swipeRefreshLayout));
        } else {
            pinchWebview.setWebViewClient(new RevealWebViewClient(webViewReady, pinchWebview, materialProgressBar, swipeRefreshLayout));
            pinchWebview.setWebChromeClient(new ProgressWebChromeClient(materialProgressBar, swipeRefreshLayout));
        }
        // The URL goes into an HTML attribute, so it is escaped first
        String escapedUrl = TextUtils.htmlEncode(String.valueOf(url));
        // A referer changes how the page is loaded. For media it becomes the base URL of the
        // inline player page, and otherwise it is sent as a Referer header.
        if (!TextUtils.isEmpty(referer)) {
            if (requestType == RequestType.media) {
                // Cleared before the player loads, so a download event from the player's source
                // never swaps the player for the fallback page.
                previewPending.set(false);
                if (isAudio) {
                    pinchWebview.loadDataWithBaseURL(referer, "<!DOCTYPE html><html><meta name='viewport' content='width=device-width, height=device-height'><head><style>body{margin: 0;height: 100%;} audio{position: absolute; top: 0; right: 0; bottom: 0; left: 0; margin: auto; max-width: 100%; max-height: 100%; user-select: none;}</style></head><body><audio controls width='100%' height='100%'><source src='" + escapedUrl + "'></audio></body></html>", "text/html", "utf-8", null);
                } else {
                    pinchWebview.loadDataWithBaseURL(referer, "<!DOCTYPE html><html><meta name='viewport' content='width=device-width, height=device-height'><head><style>body{margin: 0;height: 100%;} video{position: absolute; top: 0; right: 0; bottom: 0; left: 0; margin: auto; max-width: 100%; max-height: 100%; user-select: none;}</style></head><body><video controls width='100%' height='100%'><source src='" + escapedUrl + "'></video></body></html>", "text/html", "utf-8", null);
                }
            } else {
                HashMap hashMap = new HashMap(1);
                hashMap.put("Referer", referer);
                pinchWebview.loadUrl(url, hashMap);
            }
        } else if (requestType == RequestType.media) {
            previewPending.set(false);
            if (isAudio) {
                pinchWebview.loadDataWithBaseURL(url, "<!DOCTYPE html><html><meta name='viewport' content='width=device-width, height=device-height'><head><style>body{margin: 0;height: 100%;} audio{position: absolute; top: 0; right: 0; bottom: 0; left: 0; margin: auto; max-width: 100%; max-height: 100%; user-select: none;}</style></head><body><audio controls width='100%' height='100%'><source src='" + escapedUrl + "'></audio></body></html>", "text/html", "utf-8", null);
            } else {
                pinchWebview.loadDataWithBaseURL(url, "<!DOCTYPE html><html><meta name='viewport' content='width=device-width, height=device-height'><head><style>body{margin: 0;height: 100%;} video{position: absolute; top: 0; right: 0; bottom: 0; left: 0; margin: auto; max-width: 100%; max-height: 100%; user-select: none;}</style></head><body><video controls width='100%' height='100%'><source src='" + escapedUrl + "'></video></body></html>", "text/html", "utf-8", null);
            }
        } else {
            pinchWebview.loadUrl(url);
        }
    }

    public static void handleWebDownload(IDMDownloadListener iDMDownloadListener, PinchWebview pinchWebview, String referer, AtomicBoolean previewPending, String pageUrl, String downloadUrl, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (iDMDownloadListener != null) {
            // The listener hears about every download event, not only the first. It gets the
            // current page URL, or null when that URL is not usable, combined with the referer by
            // pickUrl.
            iDMDownloadListener.onDownloadStart(downloadUrl, AppUtils.pickUrl(AppUtils.isUsable(pinchWebview.getUrl()) ? pinchWebview.getUrl() : null, referer), userAgent, contentDisposition, mimeType, contentLength, false, null);
        }
        // Only the first download event reaches this point. Later events skip the preview check.
        if (previewPending.get()) {
            previewPending.set(false);
            int mediaType = AppUtils.getMediaType(AppUtils.getFileInfo(downloadUrl, contentDisposition, mimeType, null), mimeType);
            // Media types 3, 4 and 5 keep the current page. Other types show the fallback text
            // only when shouldPreview agrees for this page and download URL.
            if (mediaType != 3 && mediaType != 4 && mediaType != 5 && AppUtils.shouldPreview(pageUrl, downloadUrl)) {
                pinchWebview.loadDataWithBaseURL(pageUrl, "<!DOCTYPE html><html><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"><head></head><body style='margin: 10px 10px 10px 15px;'><p style='text-align: center; color: red;'>Unable to preview</p></body></html>", "text/html", "utf-8", null);
            }
        }
    }

    public static void showDnsDialog(Activity activity, CustomDNSInfo customDNSInfo, ActionIconInfo actionIconInfo) {
        // With autoDismiss off, the positive button does not close the dialog itself. The input is
        // read in runWithInput rather than through the input callback.
        new MaterialDialog.Builder(activity).title((CharSequence) actionIconInfo.title).autoDismiss(false).canceledOnTouchOutside(true).cancelable(false).inputType(1).itemsColor(customDNSInfo.ۦۖۧ(activity)).input(null, (CharSequence) actionIconInfo.message, true, (materialDialog, charSequence) -> ignoreText(materialDialog, charSequence)).negativeText(activity.getString(2131951685)).positiveText(activity.getString(2131951665)).onPositive((materialDialog, sentiment) -> runWithInput(actionIconInfo, materialDialog, sentiment)).show();
    }

    /**
     * The input callback does nothing on purpose. The text is taken only when the positive button
     * is pressed.
     */
    public static void ignoreText(MaterialDialog materialDialog, CharSequence charSequence) {
    }

    public static void runWithInput(ActionIconInfo actionIconInfo, MaterialDialog materialDialog, Sentiment sentiment) {
        ((Callback2) actionIconInfo.callback).run(AppUtils.textOf(materialDialog.getInput()));
    }

    public static boolean handleFolderResult(EditText editText, int requestCode, int resultCode, Intent intent) {
        // Request code 140 must match openFolderPicker. It is consumed even on cancel, and a blank
        // result leaves the field unchanged.
        if (requestCode == 140) {
            if (resultCode == -1) {
                String stringExtra = intent.getStringExtra("result");
                if (!AppUtils.isBlank(stringExtra)) {
                    editText.setText(stringExtra);
                    // The cursor is moved to the end so the path's tail stays visible.
                    editText.setSelection(editText.length());
                }
            }
            return true;
        }
        return false;
    }

    public static void registerFolderResult(Activity activity, EditText editText, DialogInterface dialogInterface) {
        ((ActivityResultHost) activity).setActivityResultListener((requestCode, resultCode, intent) -> handleFolderResult(editText, requestCode, resultCode, intent));
    }

    /**
     * A non-empty error only shows a toast and returns. The runnable is not run and the dialog
     * stays open.
     */
    public static void finishDownloadCheck(Runnable runnable, boolean isCompressed, Activity activity, boolean isMedia, DownloadInfo downloadInfo, MaterialDialog materialDialog, ActivityHost activityHost, String error) {
        if (!TextUtils.isEmpty(error)) {
            AppUtils.showToast(activity, error);
            return;
        }
        if (runnable != null) {
            runnable.run();
        }
        // This toast appears only for compressed downloads, and only when notifications are turned
        // off.
        if (isCompressed && !AppUtils.getPrefs(AppUtils.getAppContext()).isNotifyEnabled()) {
            AppUtils.showLongToast(AppUtils.getAppContext(), activity.getString(isMedia ? 2131952358 : 2131951732, downloadInfo.ۦۘۗ()));
        }
        dismissAndNotify(materialDialog, activityHost);
    }

    public static void handleDownloadAction(ActivityHost activityHost, DownloadInfo downloadInfo, boolean runCallback, Runnable runnable, boolean showRetry, boolean showCancel, List list, boolean isMedia, boolean isCompressed, Activity activity, String[] items, MaterialDialog materialDialog, Sentiment sentiment) {
        try {
            // Action types 0 to 3 each hand off to their own task or confirmation. Every other
            // value runs the runnable, but only when runCallback is set, and then dismisses.
            int actionType = materialDialog.getActionType();
            if (actionType == 0) {
                new DeleteDownloadTask(activityHost, downloadInfo, runCallback, runnable, materialDialog, activityHost).execute();
            } else if (actionType == 1) {
                new AddDownloadTask(activityHost, downloadInfo, showRetry, showCancel, list, isMedia, runnable, isCompressed, activity, materialDialog, activityHost).execute();
            } else if (actionType == 2) {
                confirmDownloadChoice(activityHost, downloadInfo, activity.getString(2131953584) + "!", activity.getString(isMedia ? 2131951671 : 2131951707), input -> processDownloadInput(downloadInfo, showRetry, showCancel, list, isMedia, activity, (String) input), input -> onDownloadInputProcessed(runnable, isCompressed, activity, isMedia, downloadInfo, materialDialog, activityHost, (String) input));
            } else if (actionType == 3) {
                new StartDownloadTask(activityHost, downloadInfo, showRetry, showCancel, list, isMedia, runnable, isCompressed, activity, materialDialog, activityHost).execute();
            } else {
                if (runCallback && runnable != null) {
                    runnable.run();
                }
                // The folder opens only for action 4 and only when at least five items were
                // offered.
                if (actionType == 4 && items.length >= 5) {
                    AppUtils.openDownloadFolder(activity, downloadInfo);
                }
                dismissAndNotify(materialDialog, activityHost);
            }
        } catch (Throwable th) {
            // Any failure, including one from the tasks' constructors, becomes a toast with the
            // throwable's message, which may be null.
            AppUtils.showToast(activity, th.getMessage());
        }
    }

    /**
     * When the box is checked, every listed field is disabled. Unchecking enables them all again.
     */
    public static void setFieldsEnabled(EditText editText, View view, CheckBox checkBox, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CompoundButton compoundButton, boolean checked) {
        editText.setEnabled(!checked);
        view.setEnabled(!checked);
        checkBox.setEnabled(!checked);
        checkBox2.setEnabled(!checked);
        checkBox3.setEnabled(!checked);
        checkBox4.setEnabled(!checked);
    }

    public static void openFolderPicker(EditText editText, Activity activity, String defaultPath, View view) {
        String path = editText.getText().toString().trim();
        // An existing directory typed in the field becomes the picker's start path. Otherwise the
        // default path is used.
        if (!AppUtils.isBlank(path) && new SmartFile(path).isDirectory()) {
            activity.startActivityForResult(new Intent(activity, FolderPicker.class).putExtra("type", 140).putExtra("path", path), 140);
        } else {
            activity.startActivityForResult(new Intent(activity, FolderPicker.class).putExtra("type", 140).putExtra("path", defaultPath), 140);
        }
    }

    public static void bindDnsEditor(View dnsLayout, Activity activity, CustomDNSInfo customDNSInfo, ETextView dnsView, DialogInterface dialogInterface) {
        dnsLayout.findViewById(R.id.action_dns).setOnClickListener(v ->
                saveDnsChoices(activity, customDNSInfo, dialogInterface, dnsView, v));
    }

    public static void notifyDnsChanged(Callback2<Boolean> dnsChange, CustomDNSInfo dnsSet, CustomDNSInfo dnsSet2, DialogInterface dialogInterface) {
        // The callback receives true only when the two DNS sets are not equal.
        dnsChange.run(!dnsSet.equals(dnsSet2));
    }

    public static void saveDnsChoices(Activity activity, CustomDNSInfo dnsSet, DialogInterface dialogInterface, ETextView dnsView, View v2) {
        // Names are kept sorted and case-insensitive, so entries that differ only in case collapse
        // into one.
        Set<String> dnsNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        // The app's own package is always in the set, even when the DNS info holds no names.
        dnsNames.add(activity.getPackageName());
        if (!AppUtils.isEmptyArray(dnsSet.ۦۖۤ())) {
            dnsNames.addAll(Arrays.asList(dnsSet.ۦۖۤ()));
        }
        applyDnsSet((MaterialDialog) dialogInterface, dnsNames, o -> onDnsAppsSelected(activity, dnsSet, dnsView, (ActionIconInfo) o));
    }

    public static void dismissAndIgnore(MaterialDialog materialDialog, Sentiment sentiment) {
        materialDialog.dismiss();
    }
}
