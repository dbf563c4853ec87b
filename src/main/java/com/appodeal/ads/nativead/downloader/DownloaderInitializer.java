/*
 * Supplies the factory behind DownloaderHolder.downloaderLazy: a stateless Function0 singleton
 * whose invoke builds a new MediaAssetsDownloader.
 */
package com.appodeal.ads.nativead.downloader;

import com.appodeal.ads.context.ContextProvider;

import app.core.kf3;

import kotlin.jvm.functions.Function0;

public final class DownloaderInitializer extends kf3 implements Function0 {
    public static final DownloaderInitializer INSTANCE = new DownloaderInitializer();

    public DownloaderInitializer() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Needs ContextProvider.INSTANCE.context set beforehand, and hands the downloader the
        // application context rather than the stored one.
        return new MediaAssetsDownloader(ContextProvider.INSTANCE.context.getApplicationContext());
    }
}
