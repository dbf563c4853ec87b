/*
 * Reads the bookmarks file line by line into BookMarkItem objects and filters them for
 * bookmarklets. The file is read again on every getAllBookmarks call, with nothing cached.
 * getAllJavascriptBookmarks builds on that call before an optional sort.
 */
package acr.browser.lightning.database;

import acr.browser.lightning.utils.Utils;
import acr.browser.lightning.view.BookmarkSort;
import acr.browser.lightning.view.BookmarksWriter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

/**
 * The browser's bookmarks: reads bookmarks.dat in the app's files folder, the file
 * BookmarksWriter writes (one JSON object a line).
 */
@Singleton
public class BookmarkManager {

    @NonNull
    private final File mFilesDir;

    @Inject
    public BookmarkManager(@NonNull Context context) {
        // The files folder is taken once from the application context; the file itself is opened
        // on each call.
        mFilesDir = context.getApplicationContext().getFilesDir();
    }

    /**
     * Every stored bookmark in file order; an unreadable line is skipped, a missing file gives an
     * empty list.
     */
    @NonNull
    public List<BookMarkItem> getAllBookmarks() {
        List<BookMarkItem> items = new ArrayList<>();
        File file = new File(mFilesDir, BookmarksWriter.FILE_BOOKMARKS);
        if (!file.exists()) {
            return items;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank or whitespace-only lines are skipped before parsing.
                if (TextUtils.isEmpty(line.trim())) {
                    continue;
                }
                // A line that is not a JSON object is dropped here, and the lines after it are
                // still read.
                try {
                    JSONObject object = new JSONObject(line);
                    BookMarkItem item = new BookMarkItem();
                    // Missing keys fall back to defaults: empty strings for text, -1 for both
                    // orders and 0 for the modified date.
                    item.setUuid(object.optString(BookmarksWriter.KEY_UUID, ""));
                    item.setTitle(object.optString(BookmarksWriter.TITLE, ""));
                    item.setUrl(object.optString(BookmarksWriter.URL, ""));
                    item.setFolder(object.optString(BookmarksWriter.FOLDER, ""));
                    item.setOrder(object.optInt(BookmarksWriter.ORDER, -1));
                    item.setFolderOrder(object.optInt(BookmarksWriter.FOLDER_ORDER, -1));
                    item.setModifiedDate(object.optLong(BookmarksWriter.MOD_DATE, 0));
                    items.add(item);
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable t) {
            // An I/O failure stops the reading but keeps the items parsed so far, and those are
            // returned.
            t.printStackTrace();
        } finally {
            // The reader is closed even after a failure; it may still be null here when opening
            // the file failed.
            Utils.close(reader);
        }
        return items;
    }

    /**
     * The bookmarklets (bookmarks whose url is JavaScript), sorted by the user's bookmark sort
     * when sort is true.
     */
    @NonNull
    public List<BookMarkItem> getAllJavascriptBookmarks(@NonNull Context context, boolean sort) {
        List<BookMarkItem> items = new ArrayList<>();
        for (BookMarkItem item : getAllBookmarks()) {
            if (item.isJavaScript()) {
                items.add(item);
            }
        }
        if (sort) {
            // The filtered list is passed to BookmarkSort; with sort false it keeps file order.
            BookmarkSort.sort(context, items);
        }
        return items;
    }
}
