/*
 * Groups the bookmark event payload types, and the private constructor stops the holder itself
 * from being created. Deleted carries the removed item, while BookmarkChanged carries an old and a
 * new item, and either of those may be null.
 */
package acr.browser.lightning.bus;

import acr.browser.lightning.database.BookMarkItem;

import androidx.annotation.Nullable;

public final class BookmarkEvents {
  private BookmarkEvents() {
  }

  public static class Deleted {
    public final BookMarkItem item;

    public Deleted(BookMarkItem item) {
      this.item = item;
    }
  }

  public static class BookmarkChanged {
    @Nullable public final BookMarkItem oldBookmark;
    @Nullable public final BookMarkItem newBookmark;

    public BookmarkChanged(@Nullable BookMarkItem oldBookmark, @Nullable BookMarkItem newBookmark) {
      this.oldBookmark = oldBookmark;
      this.newBookmark = newBookmark;
    }
  }
}
