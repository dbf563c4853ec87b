/*
 * Loads the favicon on whichever thread runs the task. Padding, storing and the list refresh are
 * then handed to the shared executor as one step, and any error in that step is dropped. The URL
 * is captured at construction, so later changes to the bookmark's URL are not seen.
 */
package acr.browser.lightning.async;

import acr.browser.lightning.database.BookMarkItem;
import acr.browser.lightning.utils.Utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import app.core.JsonHelper;

import idm.internet.download.manager.DownloadUtils;

import java.lang.ref.WeakReference;

/**
 * Fetches a bookmark's favicon, then pads it, stores it on the bookmark and refreshes the list
 * through JsonHelper.
 */
public class ImageDownloadTask implements Runnable {

    private static final String TAG = "ImageDownloadTask";

    @NonNull private final Application mContext;
    /**
     * Held weakly so a pending task does not keep a discarded list adapter alive. If the adapter
     * has been collected, the bitmap is still stored on the bookmark but no refresh happens.
     */
    @NonNull private final WeakReference<ArrayAdapter<BookMarkItem>> adapterReference;
    @NonNull private final BookMarkItem mWeb;
    @NonNull private final Bitmap mDefaultBitmap;
    private final String mUrl;
    private boolean useProxy;

    public ImageDownloadTask(@NonNull ArrayAdapter<BookMarkItem> adapter,
                             @NonNull BookMarkItem web,
                             @NonNull Bitmap favicon,
                             @NonNull Application context,
                             boolean useProxy) {
        adapterReference = new WeakReference<>(adapter);
        mWeb = web;
        mUrl = web.getUrl();
        mDefaultBitmap = favicon;
        mContext = context;
        this.useProxy = useProxy;
    }

    private Bitmap getIcon2() {
        // The default icon is passed as the fallback, but the result can still be null, which run
        // checks before going on.
        Bitmap bitmap = DownloadUtils.getFavicon(mContext, mUrl, useProxy, mDefaultBitmap);
        return bitmap;
    }

    @Override
    public void run() {
        Bitmap bitmap = getIcon2();
        if (bitmap != null) {
            JsonHelper.getExecutor().execute(() -> {
                try {
                    Bitmap bitmap1 = Utils.padFavicon(bitmap);
                    mWeb.setBitmap(bitmap1);
                    ArrayAdapter<BookMarkItem> adapter = adapterReference.get();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();

                    }
                } catch (Throwable ignored) {}
            });
        }
    }


}
