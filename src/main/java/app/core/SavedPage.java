package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

/**
 * A web page saved for offline reading (table saved_pages): where it came from, its title, the
 * saved file, the page icon file and when it was saved. The uuid identifies the page across a
 * backup and restore.
 */
public class SavedPage {
    private String uuid;
    private int id;
    private long saved;
    private String url;
    private String title;
    private String filePath;
    private String iconPath;
    /** Decoded from iconPath by loadThumbnail; never written to a backup. */
    private transient Bitmap thumbnail;

    public SavedPage() {
    }

    public SavedPage(String uuid, int id, long saved, String url, String title, String filePath, String iconPath) {
        this.uuid = uuid;
        this.id = id;
        this.saved = saved;
        this.url = url;
        this.title = title;
        this.filePath = filePath;
        this.iconPath = iconPath;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    public long getSaved() {
        return saved;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The title, or the address when the page has no title.
     */
    public String getName() {
        return TextUtils.isEmpty(title) ? url : title;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    /**
     * Reads the icon file into the thumbnail. A missing or unreadable file leaves it null.
     */
    public void loadThumbnail() {
        if (TextUtils.isEmpty(iconPath)) {
            return;
        }
        try {
            thumbnail = BitmapFactory.decodeFile(iconPath);
        } catch (Throwable e) {
            thumbnail = null;
        }
    }
}
