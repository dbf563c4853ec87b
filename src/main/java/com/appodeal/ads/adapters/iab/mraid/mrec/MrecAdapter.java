/*
 * Loads an MREC from ad markup. The caller's params and callback go into an MrecLoadListener, and
 * an AdLoader is built from the markup and the restricted data in adParams. A LoaderCoroutine then
 * runs that loader on the shared IAB scope. On success, the listener passes the loaded
 * MraidAdParams to the adapter's delegate.
 */
package com.appodeal.ads.adapters.iab.mraid.mrec;

import android.content.Context;

import androidx.annotation.NonNull;

import com.appodeal.ads.adapters.iab.mraid.unified.BaseMrecAdapter;
import com.appodeal.ads.adapters.iab.mraid.unified.MraidAdParams;
import com.appodeal.ads.adapters.iab.unified.AdLoader;
import com.appodeal.ads.adapters.iab.unified.AdLoaderDelegate;
import com.appodeal.ads.adapters.iab.utils.IabCoroutines;
import com.appodeal.ads.adapters.iab.utils.LoaderCoroutine;
import com.appodeal.ads.unified.UnifiedAdCallback;
import com.appodeal.ads.unified.UnifiedAdParams;
import com.appodeal.ads.unified.UnifiedMrecCallback;
import com.appodeal.ads.unified.UnifiedMrecParams;

import app.core.ScopeLaunchers;

import kotlin.Lazy;

import kotlinx.coroutines.CoroutineScope;

public final class MrecAdapter extends BaseMrecAdapter {

    @Override
    public final void loadAd(@NonNull Context context,
                             @NonNull UnifiedAdParams params,
                             @NonNull MraidAdParams adParams,
                             @NonNull UnifiedAdCallback callback,
                             @NonNull String adMarkup) {
        // Casting to MREC params and callback means a caller passing any other ad type fails with
        // ClassCastException before the loader is created.
        MrecLoadListener listener = new MrecLoadListener(
                this,
                (UnifiedMrecParams) params,
                (UnifiedMrecCallback) callback
        );
        // AdLoaderDelegate receives the whole adParams, while the loader itself takes only the
        // restricted data and the markup string.
        AdLoader loader = new AdLoader<>(
                context,
                adMarkup,
                adParams.restrictedData,
                AdLoader.DEFAULT_TYPE,
                new AdLoaderDelegate(adParams),
                listener
        );
        // The outcome arrives asynchronously through MrecLoadListener, not through this method,
        // which returns nothing.
        Lazy dispatcher = IabCoroutines.dispatcher;
        // run the loader on the shared IAB coroutine scope
        ScopeLaunchers.launch((CoroutineScope) IabCoroutines.scope.getValue(), null, null,
                new LoaderCoroutine(loader, null), 3, null);
    }
}
