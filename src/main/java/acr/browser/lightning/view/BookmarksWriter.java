/*
 * Serializes a bookmark list into the bookmarks file in the given directory, writing one JSON
 * object per line. It writes to a temporary file named after the current time in milliseconds,
 * then renames that file to the bookmarks file name. The list reference is kept rather than
 * copied, so the items present when run executes are the ones written.
 */
package acr.browser.lightning.view;

import acr.browser.lightning.database.BookMarkItem;
import acr.browser.lightning.utils.Utils;

import core.AppUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarksWriter implements Runnable {

    /**
     * These are the field names of each JSON line.
     */
    public static final String KEY_UUID = "k_uuid";

    public static final String TITLE = "title";
    public static final String URL = "url";
    public static final String FOLDER = "folder";
    public static final String ORDER = "order";
    public static final String FOLDER_ORDER = "f_order";
    public static final String MOD_DATE = "mod_date";

    private File mFilesDir;

    public static final String FILE_BOOKMARKS = "bookmarks.dat";

    private final List<BookMarkItem> mBookmarks;

    public BookmarksWriter(List<BookMarkItem> bookMarkItems, File mFilesDir) {
        mBookmarks = bookMarkItems;
        this.mFilesDir = mFilesDir;
    }

    @Override
    public void run() {

        // Write to a temporary file first, then replace the bookmarks file only on success
        File fileTemp = new File(mFilesDir, String.format(Locale.US, "bm_%d.dat", System.currentTimeMillis()));
        File fileNew = new File(mFilesDir, FILE_BOOKMARKS);

        BufferedWriter writer = null;
        try {

            writer = new BufferedWriter(new FileWriter(fileTemp, false));

            // One object is reused for every line. Each key is rewritten on every pass, and
            // org.json removes a key when it is given a null value, so nothing carries over from
            // the previous item.
            JSONObject object = new JSONObject();

            for (BookMarkItem item : mBookmarks) {
                // An item without a uuid gets a fresh random one in the file only; it is not
                // stored back on the item.
                object.put(KEY_UUID, AppUtils.firstNonNull(item.getUuid(), UUID.randomUUID().toString()));
                object.put(TITLE, item.getTitle());
                object.put(URL, item.getUrl());
                object.put(FOLDER, item.getFolder());
                object.put(ORDER, item.getOrder());
                object.put(FOLDER_ORDER, item.getFolderOrder());
                object.put(MOD_DATE, item.getModifiedDate());

                writer.write(object.toString());
                writer.newLine();
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Returning here skips the rename, so the existing bookmarks file is left unchanged.
            return;
        } finally {
            // Closing in finally flushes the buffered text before the rename. It also runs on the
            // failure path.
            Utils.close(writer);
        }

        fileTemp.renameTo(fileNew);

    }
}
