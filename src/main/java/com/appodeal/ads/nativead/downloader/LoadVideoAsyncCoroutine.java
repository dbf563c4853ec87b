/*
 * Acts as a coroutine body that resolves one VideoData to local playback data. Remote videos go to
 * the VideoThumbnailLoader held by the MediaAssetsDownloader, and a successful Uri is rewrapped as
 * VideoData.LocalUri while failures keep their error. Null data returns null and any other data is
 * returned as a success unchanged.
 */
package com.appodeal.ads.nativead.downloader;

import android.net.Uri;

import com.appodeal.ads.VideoData;
import com.appodeal.ads.ext.ResultExtKt;

import app.core.dk6;
import app.core.fy6;
import app.core.ga3;
import app.core.yn5;
import app.core.zn5;
import app.core.zy0;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@zy0(c = "com.appodeal.ads.nativead.downloader.DownloadMediaAssetsUseCaseImpl$loadVideoAsync$1", f = "DownloadMediaAssetsUseCase.kt", l = {}, m = "invokeSuspend")
public final class LoadVideoAsyncCoroutine extends dk6 implements Function2 {
    public final VideoData data;
    public final MediaAssetsDownloader downloader;

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        // Runs a fresh instance from create, reusing the captured video and downloader, so no
        // state carries over between runs.
        return ((LoadVideoAsyncCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(fy6.ۦۖ۫);
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object result) {
        Object mapped;
        ga3.ۦۖ۠();
        zn5.ۦۖۨ(result);
        VideoData videoData = this.data;
        if (videoData instanceof VideoData.Remote) {
            // loadVideo catches every Throwable itself and returns either a Uri or a failure, so
            // load errors arrive here as values rather than exceptions.
            Object loadVideo = ((VideoThumbnailLoader) this.downloader.getMediaLoader()).loadVideo(((VideoData.Remote) this.data).getRemoteUrl());
            if (yn5.ۦۖۤ(loadVideo)) {
                mapped = yn5.ۦۖ۬(new VideoData.LocalUri((Uri) loadVideo));
            } else {
                mapped = yn5.ۦۖ۬(loadVideo);
            }
        } else if (videoData == null) {
            return null;
        } else {
            mapped = ResultExtKt.asSuccess(videoData);
        }
        return yn5.ۦۖ۫(mapped);
    }

    public LoadVideoAsyncCoroutine(VideoData videoData, MediaAssetsDownloader mediaAssetsDownloader, Continuation continuation) {
        super(2, continuation);
        this.data = videoData;
        this.downloader = mediaAssetsDownloader;
    }

    @Override
    @NotNull
    public final Continuation create(@Nullable Object value, @NotNull Continuation continuation) {
        return new LoadVideoAsyncCoroutine(this.data, this.downloader, continuation);
    }
}
