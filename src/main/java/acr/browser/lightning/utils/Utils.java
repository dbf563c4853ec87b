package acr.browser.lightning.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Small helpers of the browser: pixel sizes, quiet closing, CORS headers on local responses,
 * favicon padding, mail intents and the shared shortcut menu strip.
 */
public final class Utils {

    public static final AtomicBoolean refreshToolbarShortcutsNormal = new AtomicBoolean(false);
    public static final AtomicBoolean refreshToolbarShortcutsIncognito = new AtomicBoolean(false);
    private static volatile ShortcutMenuStrip shortcutMenuStrip;

    private Utils() {
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Adds the CORS headers to a response made by the app itself (blocked or replaced resources),
     * so page scripts see a completed request instead of a network error. With allowAll the
     * response also answers preflight requests for any method and header.
     */
    public static WebResourceResponse getCorsWebResourceResponse(WebResourceResponse response, boolean allowAll) {
        if (response == null) {
            return null;
        }
        Map<String, String> headers = new HashMap<>();
        if (response.getResponseHeaders() != null) {
            headers.putAll(response.getResponseHeaders());
        }
        headers.put("Access-Control-Allow-Origin", "*");
        if (allowAll) {
            headers.put("Access-Control-Allow-Methods", "*");
            headers.put("Access-Control-Allow-Headers", "*");
            headers.put("Access-Control-Allow-Credentials", "true");
        }
        response.setResponseHeaders(headers);
        return response;
    }

    /**
     * WebView takes extra request headers with loadUrl from API 21 on.
     */
    public static boolean doesSupportHeaders() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Draws the favicon centered on a slightly larger transparent square, so that it does not touch
     * the edges of round or square icon frames. Null gives null.
     */
    public static Bitmap padFavicon(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int padding = dpToPx(4.0F);
        Bitmap padded = Bitmap.createBitmap(bitmap.getWidth() + padding, bitmap.getHeight() + padding,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(padded);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(bitmap, padding / 2.0F, padding / 2.0F, new Paint(Paint.FILTER_BITMAP_FLAG));
        return padded;
    }

    /**
     * An intent to write a mail: recipients, subject, body and copy come from a mailto link.
     */
    public static Intent newEmailIntent(String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (!TextUtils.isEmpty(address)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        }
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(body)) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        if (!TextUtils.isEmpty(cc)) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        return intent;
    }

    /**
     * Shows the first bytes of a subtitle stream as text; the positive button runs onDownload.
     */
    public static void showSubtitlePreView(Activity activity, byte[] subtitle, Runnable onDownload) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        TextView textView = new TextView(activity);
        int padding = dpToPx(16.0F);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextIsSelectable(true);
        textView.setText(subtitle == null ? "" : new String(subtitle, StandardCharsets.UTF_8));
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(textView);
        new AlertDialog.Builder(activity)
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (onDownload != null) {
                        onDownload.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The strip shared by all browser windows; a new one with default settings until one is set.
     */
    public static ShortcutMenuStrip getShortcutMenuStrip() {
        ShortcutMenuStrip strip = shortcutMenuStrip;
        if (strip == null) {
            synchronized (Utils.class) {
                if (shortcutMenuStrip == null) {
                    shortcutMenuStrip = ShortcutMenuStrip.newInstance();
                }
                strip = shortcutMenuStrip;
            }
        }
        return strip;
    }

    public static void setShortcutMenuStrip(ShortcutMenuStrip strip) {
        shortcutMenuStrip = strip;
    }

    /**
     * Marks the toolbar shortcuts of the browser windows for a rebuild; a null activity marks both
     * the normal and the incognito window. The browser windows are told apart by their class
     * name, so this does not wait for them to be in the build.
     */
    public static void setRefreshToolbarShortcuts(Activity activity, boolean refresh) {
        if (activity == null) {
            refreshToolbarShortcutsNormal.set(refresh);
            refreshToolbarShortcutsIncognito.set(refresh);
        } else if ("acr.browser.lightning.activity.IncognitoActivity".equals(activity.getClass().getName())) {
            refreshToolbarShortcutsIncognito.set(refresh);
        } else {
            refreshToolbarShortcutsNormal.set(refresh);
        }
    }
}
