/*
 * Dagger members injector that fills ShortcutMenuStripSettingsActivity's mBookmarkManager field.
 * create wraps a provider, and each injectMembers call gets one value from it and assigns that
 * value.
 */
package acr.browser.lightning.activity;

import acr.browser.lightning.database.BookmarkManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShortcutMenuStripSettingsActivity_MembersInjector implements MembersInjector {
    private final Provider<BookmarkManager> mBookmarkManagerProvider;

    public ShortcutMenuStripSettingsActivity_MembersInjector(Provider<BookmarkManager> mBookmarkManagerProvider) {
        this.mBookmarkManagerProvider = mBookmarkManagerProvider;
    }

    public static MembersInjector create(Provider<BookmarkManager> mBookmarkManagerProvider) {
        return new ShortcutMenuStripSettingsActivity_MembersInjector(mBookmarkManagerProvider);
    }

    /**
     * Calls the provider once per injection, so repeated calls on the same activity overwrite the
     * field.
     */
    public void injectMembers(ShortcutMenuStripSettingsActivity shortcutMenuStripSettingsActivity) {
        injectMBookmarkManager(shortcutMenuStripSettingsActivity, this.mBookmarkManagerProvider.get());
    }

    /**
     * Static so the field can be set directly, for example from code that already holds a
     * BookmarkManager.
     */
    public static void injectMBookmarkManager(ShortcutMenuStripSettingsActivity shortcutMenuStripSettingsActivity, BookmarkManager bookmarkManager) {
        shortcutMenuStripSettingsActivity.mBookmarkManager = bookmarkManager;
    }

    @Override
    public void injectMembers(Object object) {
        this.injectMembers((ShortcutMenuStripSettingsActivity)object);
    }
}
