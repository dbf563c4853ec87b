/*
 * Sorts a list of bookmark items in place with one of five comparators, chosen by an integer index
 * that is either passed in or read from the "bookmark_sort_index" preference. The title and date
 * comparators keep folders and plain items apart, placing the folder group first or last by the
 * folders-first setting, and order items within a group by title or by modified date. The
 * custom-order comparator ignores folders and ranks items by their order id.
 */
package acr.browser.lightning.view;

import acr.browser.lightning.database.BookMarkItem;

import android.content.Context;

import androidx.annotation.Nullable;

import core.AppUtils;
import core.CompareHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookmarkSort {

    /**
     * Reads the stored index on every call, so a changed preference applies to the next sort.
     */
    public static void sort(Context context, List<BookMarkItem> viewItems) {
        int pref_value = AppUtils.getPreferences(context).getInt("bookmark_sort_index");
        sort(context, viewItems, pref_value);
    }

    /**
     * Maps 4 to custom order, 3 to oldest first, 2 to newest first and 1 to title descending. Any
     * other value, including 0 or an unknown index, falls back to title ascending. The caller's
     * list is reordered in place.
     */
    public static void sort(Context context, List<BookMarkItem> viewItems, int pref_value) {
        if (pref_value == 4)
            Collections.sort(viewItems, new BookmarkSort.CustomOrder());
        else if (pref_value == 3)
            Collections.sort(viewItems, new BookmarkSort.SortDateAsc());
        else if (pref_value == 2)
            Collections.sort(viewItems, new BookmarkSort.SortDateDesc());
        else if (pref_value == 1)
            Collections.sort(viewItems, new BookmarkSort.SortIgnoreCaseDesc());
        else
            Collections.sort(viewItems, new BookmarkSort.SortIgnoreCaseAsc());
    }


    /**
     * Orders items by title ascending, keeping folders grouped. A null on either side compares as
     * equal.
     */
    public static class SortIgnoreCaseAsc implements Comparator<BookMarkItem> {

        final CompareHelper alphanumComparator = new CompareHelper();

        /**
         * The private constructor still lets the enclosing BookmarkSort create instances.
         */
        private SortIgnoreCaseAsc() {}

        @Override
        public int compare(@Nullable BookMarkItem lhs, @Nullable BookMarkItem rhs) {
            if (lhs == null || rhs == null)
                return 0;

            // Two folders, or two non-folders, are ordered by title alone, so the folder setting
            // only decides mixed pairs.
            if (lhs.isFolder() == rhs.isFolder()) {
                return alphanumComparator.compare(lhs.getTitle(), rhs.getTitle());
            }

            // Folders go first or last depending on the settings
            if (lhs.isFolder()) {
                // The folder setting is read on every mixed comparison. The else branch returns
                // the opposite sign, so swapping the two items flips the result, as sorting
                // requires.
                return AppUtils.getSettings(AppUtils.getAppContext()).isFoldersFirst() ? -1 : 1;
            } else {
                return AppUtils.getSettings(AppUtils.getAppContext()).isFoldersFirst() ? 1 : -1;
            }
        }
    }


    public static class SortIgnoreCaseDesc implements Comparator<BookMarkItem> {
        final CompareHelper alphanumComparator = new CompareHelper();

        private SortIgnoreCaseDesc() {}

        @Override
        public int compare(@Nullable BookMarkItem lhs, @Nullable BookMarkItem rhs) {
            if (lhs == null || rhs == null)
                return 0;

            if (lhs.isFolder() == rhs.isFolder()) {
                // The operands are swapped to reverse title order. Folder placement stays the same
                // as in the ascending sort.
                return alphanumComparator.compare(rhs.getTitle(), lhs.getTitle());
            }

            if (lhs.isFolder()) {
                return AppUtils.getSettings(AppUtils.getAppContext()).isFoldersFirst() ? -1 : 1;
            } else {
                return AppUtils.getSettings(AppUtils.getAppContext()).isFoldersFirst() ? 1 : -1;
            }
        }
    }

    public static class SortDateAsc implements Comparator<BookMarkItem> {
        private SortDateAsc() {}

        @Override
        public int compare(@Nullable BookMarkItem lhs, @Nullable BookMarkItem rhs) {
            if (lhs == null || rhs == null)
                return 0;

            if (lhs.isFolder() == rhs.isFolder()) {
                // Within a group, the smaller modified date comes first, giving oldest first.
                return Long.compare(lhs.getModifiedDate(), rhs.getModifiedDate());
            }

            if (lhs.isFolder()) {
                return AppUtils.getSettings(AppUtils.getAppContext()).isFoldersFirst() ? -1 : 1;
            } else {
                return AppUtils.getSettings(AppUtils.getAppContext()).isFoldersFirst() ? 1 : -1;
            }
        }
    }

    public static class SortDateDesc implements Comparator<BookMarkItem> {
        private SortDateDesc() {}

        @Override
        public int compare(@Nullable BookMarkItem lhs, @Nullable BookMarkItem rhs) {
            if (lhs == null || rhs == null)
                return 0;

            if (lhs.isFolder() == rhs.isFolder()) {
                // The arguments are swapped so that within a group the newest modified date comes
                // first.
                return Long.compare(rhs.getModifiedDate(), lhs.getModifiedDate());
            }

            if (lhs.isFolder()) {
                return AppUtils.getSettings(AppUtils.getAppContext()).isFoldersFirst() ? -1 : 1;
            } else {
                return AppUtils.getSettings(AppUtils.getAppContext()).isFoldersFirst() ? 1 : -1;
            }
        }
    }

    /**
     * Items with a non-negative order id come first, in ascending id order, and items with a
     * negative id come after them. Ties fall back to modified date, newest first; this covers
     * equal ids as well as pairs with no custom order.
     */
    public static class CustomOrder implements Comparator<BookMarkItem> {

        private CustomOrder() {}

        @Override
        public int compare(@Nullable BookMarkItem lhs, @Nullable BookMarkItem rhs) {
            if (lhs == null || rhs == null)
                return 0;

            // Items without a custom order fall back to newest first
            if (lhs.getOrderId() == rhs.getOrderId() || (lhs.getOrderId() < 0 && rhs.getOrderId() < 0))
                return Long.compare(rhs.getModifiedDate(), lhs.getModifiedDate());


            // A negative id on the left only sorts after an ordered item on the right, because the
            // case where both are negative was handled above.
            if (lhs.getOrderId() < 0)
                return 1;

            if (rhs.getOrderId() < 0)
                return -1;

            // Both ids are non-negative and distinct here, so for example 2 sorts before 5.
            return Long.compare(lhs.getOrderId(), rhs.getOrderId());
        }
    }


}
