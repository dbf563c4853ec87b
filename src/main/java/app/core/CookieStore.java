package app.core;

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

    /**
     * Refers to the same object as Companion.INSTANCE.
     */
    Companion COMPANION = Companion.INSTANCE;

    public static final class Companion {
        public static final Companion INSTANCE = new Companion();

        /**
         * Validates that arguments are non-null, discards every save and always loads an empty
         * list.
         */
        public static final class NoCookieStore implements CookieStore {
            @Override
            public void saveCookies(HttpUrl url, List cookies) {
                Preconditions2.checkNotNullParameter(url, "url");
                Preconditions2.checkNotNullParameter(cookies, "cookies");
            }

            @Override
            public List loadCookies(HttpUrl url) {
                Preconditions2.checkNotNullParameter(url, "url");
                return (List)(EmptyLists.emptyList());
            }
        }
    }

    /**
     * A shared instance for callers that want cookies neither kept nor sent.
     */
    CookieStore NO_COOKIES = (CookieStore)(new CookieStore.Companion.NoCookieStore());
}
