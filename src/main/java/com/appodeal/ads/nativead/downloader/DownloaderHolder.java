/*
 * Keeps a static Lazy handle to a MediaAssetsDownloader, built by of3.ۦۖۨ from
 * DownloaderInitializer.INSTANCE.
 */
package com.appodeal.ads.nativead.downloader;

import app.core.of3;

import kotlin.Lazy;

import org.jetbrains.annotations.NotNull;

public final class DownloaderHolder {

    @NotNull
    public static final Lazy<MediaAssetsDownloader> downloaderLazy = of3.ۦۖۨ(DownloaderInitializer.INSTANCE);
}
