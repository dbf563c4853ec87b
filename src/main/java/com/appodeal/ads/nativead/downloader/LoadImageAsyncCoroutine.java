/*
 * Resolves one ImageData to a locally usable image as a coroutine body. Remote images are sized
 * against the screen and looked up in the URL-keyed cache directory. They are then loaded from the
 * cached file, or else from the URL, through the ImageDownloader that MediaAssetsDownloader
 * exposes. The loaded Bitmap or path becomes ImageData.LocalDrawable or LocalUri, wrapped with
 * yn5.ۦۖ۬; other data passes through and null gives null. State is fixed at construction, and
 * create rebuilds the instance for each run.
 */
package com.appodeal.ads.nativead.downloader;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.appodeal.ads.ImageData;
import com.appodeal.ads.ScreenUtils;
import com.appodeal.ads.ext.ResultExtKt;
import com.appodeal.ads.utils.Log;

import app.core.dk6;
import app.core.ea3;
import app.core.fy6;
import app.core.ga3;
import app.core.ox4;
import app.core.yn5;
import app.core.zn5;
import app.core.zy0;

import java.io.File;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@zy0(c = "com.appodeal.ads.nativead.downloader.DownloadMediaAssetsUseCaseImpl$loadImageAsync$1", f = "DownloadMediaAssetsUseCase.kt", l = {}, m = "invokeSuspend")
public final class LoadImageAsyncCoroutine extends dk6 implements Function2 {
    // Image to resolve; only ImageData.Remote triggers any loading.
    public final ImageData data;
    public final MediaAssetsDownloader downloader;
    // Selects the smaller height bound when sizing the decoded image.
    public final boolean reduced;

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        // Builds a fresh copy through create, carrying over the image, downloader and reduced
        // flag, then runs invokeSuspend on it with fy6.ۦۖ۫ as the incoming value.
        return ((LoadImageAsyncCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(fy6.ۦۖ۫);
    }

    // Returns null for null data and passes non-remote data through ResultExtKt.asSuccess.
    // ImageData.Remote is sized, loaded and mapped, and anything thrown during the load is
    // captured by zn5.ۦۖ۫ instead of escaping.
    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object result) {
        Object mapped;
        ga3.ۦۖ۠();
        zn5.ۦۖۨ(result);
        ImageData imageData = this.data;
        if (imageData instanceof ImageData.Remote) {
            ImageDownloader imageDownloader = (ImageDownloader) this.downloader.getImageLoader();
            String remoteUrl = ((ImageData.Remote) this.data).getRemoteUrl();
            boolean reduced = this.reduced;
            imageDownloader.getClass();
            ea3.ۦۖۤ(remoteUrl, "url");
            Object loaded;
            try {
                yn5.a companion = yn5.ۦۖۡ;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                Point screenSize = ScreenUtils.getScreenSize(imageDownloader.context);
                ea3.ۦۖۧ(screenSize, "getScreenSize(context)");
                // The width bound is the shorter screen side capped at 1200; for a 1080x2340
                // screen, min is 1080.
                int min = Math.min(1200, Math.min(screenSize.x, screenSize.y));
                int maxHeight;
                // Reduced requests divide the height bound by 1.5, so 1080 becomes 720.
                if (reduced) {
                    maxHeight = (int) (min / 1.5f);
                } else {
                    maxHeight = min;
                }
                // The height bound never exceeds 700, so both 720 and an unreduced 1080 end at 700
                // on that screen.
                if (maxHeight > 700) {
                    maxHeight = 700;
                }
                Context context = imageDownloader.context;
                ea3.ۦۖۤ(context, "context");
                ea3.ۦۖۤ(remoteUrl, "url");
                File imageFile = null;
                try {
                    // The cache path is derived from the URL; if building it throws, the error is
                    // logged and imageFile stays null, so no bounds are read.
                    imageFile = new File(CacheFileNames.getDirectory(context), CacheFileNames.getFileName(remoteUrl));
                } catch (Exception e) {
                    Log.log(e);
                }
                // Read the image bounds from the cached file when one exists.
                if (imageFile != null && imageFile.exists()) {
                    BitmapFactory.decodeFile(imageFile.getPath(), options);
                }
                // With no cached file both fields keep their default of 0, so the loop below never
                // runs and sampleSize stays 1.
                int outWidth = options.outWidth;
                int outHeight = options.outHeight;
                int sampleSize = 1;
                // Double the sample size until the image fits the width and height bounds
                while (outWidth / sampleSize > min || outHeight / sampleSize > maxHeight) {
                    sampleSize *= 2;
                }
                // The cached copy is tried first; the URL is fetched with the computed sampleSize
                // only when loadFromFile returns null.
                ImageResult loadedResult = ImageDownloader.loadFromFile(imageFile, reduced, options);
                if (loadedResult == null) {
                    loadedResult = ImageDownloader.loadFromUrl(remoteUrl, imageFile, reduced, options, sampleSize);
                }
                loaded = yn5.ۦۖ۬(loadedResult);
            } catch (Throwable t) {
                yn5.a companion2 = yn5.ۦۖۡ;
                loaded = yn5.ۦۖ۬(zn5.ۦۖ۫(t));
            }
            MediaAssetsDownloader mediaDownloader = this.downloader;
            // On success the ImageResult is mapped to local ImageData; a failure is rewrapped
            // unchanged so its Throwable reaches the caller.
            if (yn5.ۦۖۤ(loaded)) {
                ImageResult imageResult = (ImageResult) loaded;
                Object local;
                if (imageResult instanceof ImageResult.BitmapResult) {
                    ImageResult.BitmapResult bitmapResult = (ImageResult.BitmapResult) imageResult;
                    // The bitmap is wrapped in a BitmapDrawable built with the resources of the
                    // downloader's context.
                    local = new ImageData.LocalDrawable(new BitmapDrawable(mediaDownloader.getContext().getResources(), bitmapResult.bitmap));
                } else if (imageResult instanceof ImageResult.PathResult) {
                    Uri parse = Uri.parse(((ImageResult.PathResult) imageResult).path);
                    ea3.ۦۖۧ(parse, "parse(result.imagePath)");
                    local = new ImageData.LocalUri(parse);
                } else {
                    // Thrown only for an ImageResult that is neither of the two known types.
                    throw new ox4();
                }
                mapped = yn5.ۦۖ۬(local);
            } else {
                mapped = yn5.ۦۖ۬(loaded);
            }
        } else if (imageData == null) {
            return null;
        } else {
            // Data that is already local needs no loading and is returned as a success as is.
            mapped = ResultExtKt.asSuccess(imageData);
        }
        return yn5.ۦۖ۫(mapped);
    }

    public LoadImageAsyncCoroutine(ImageData imageData, MediaAssetsDownloader mediaAssetsDownloader, boolean reduced, Continuation continuation) {
        super(2, continuation);
        this.data = imageData;
        this.downloader = mediaAssetsDownloader;
        this.reduced = reduced;
    }

    @Override
    @NotNull
    public final Continuation create(@Nullable Object value, @NotNull Continuation continuation) {
        // Ignores value and copies the captured fields, so each invoke runs on its own instance.
        return new LoadImageAsyncCoroutine(this.data, this.downloader, this.reduced, continuation);
    }
}
