/*
 * Declares how cookies are saved and loaded per URL, and supplies NO_COOKIES, a shared
 * implementation that discards whatever it is given and always loads an empty list.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * Provides storage for cookies used in HTTP requests.
 */
public interface CookieStore {
    /**
     * Saves {@code cookies} received for {@code url}.
     */
    void saveCookies(HttpUrl url, List cookies);

    /**
     * Returns the cookies for {@code url}.
     */
    List loadCookies(HttpUrl url);

    Companion COMPANION = Companion.INSTANCE;

    public static final class Companion {
        public static final Companion INSTANCE = new Companion();

        /**
         * Rejects null arguments but stores nothing, so loadCookies never returns cookies passed
         * to saveCookies.
         */
        public static final class NoCookieStore implements CookieStore {
            @Override
            public void saveCookies(HttpUrl url, List cookies) {
                Intrinsics.checkNotNullParameter(url, "url");
                Intrinsics.checkNotNullParameter(cookies, "cookies");
            }

            @Override
            public List loadCookies(HttpUrl url) {
                Intrinsics.checkNotNullParameter(url, "url");
                // The empty list is returned even for URLs that were saved earlier.
                return (List)(CollectionsKt.emptyList());
            }
        }
    }

    CookieStore NO_COOKIES = (CookieStore)(new CookieStore.Companion.NoCookieStore());
}
