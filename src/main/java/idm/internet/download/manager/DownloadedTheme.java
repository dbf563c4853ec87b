package idm.internet.download.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A theme as the theme server lists it (read with Gson); the keys are those ThemeInfo submits,
 * plus the server's id, download count and date.
 */
public class DownloadedTheme {
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("author")
    private String author;
    @Expose
    @SerializedName("dark")
    private int dark;
    @Expose
    @SerializedName("themedata")
    private String data;
    @Expose
    @SerializedName("screenshot")
    private String screenshotData;
    @Expose
    @SerializedName("downloads")
    private long downloadCount;
    @Expose
    @SerializedName("date")
    private long date;
    @Expose
    @SerializedName("url")
    private String url;

    /**
     * Decoded once from screenshotData; not part of the JSON.
     */
    private transient Bitmap screenshot;
    private transient boolean screenshotDecoded;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public boolean isDark() {
        return dark == 1;
    }

    public String getData() {
        return data;
    }

    public long getDownloadCount() {
        return downloadCount;
    }

    public long getDate() {
        return date;
    }

    /**
     * The theme's page; built from the id when the server sends none.
     */
    public String getUrl() {
        if (url == null || url.isEmpty()) {
            return "https://themes.example/theme/id/" + id;
        }
        return url;
    }

    /**
     * The screenshot decoded from its Base64 text on the first call (null when there is none or
     * it does not decode); later calls return the same bitmap.
     */
    public synchronized Bitmap getScreenshot() {
        if (!screenshotDecoded) {
            screenshotDecoded = true;
            try {
                if (screenshotData != null && !screenshotData.isEmpty()) {
                    byte[] bytes = Base64.decode(screenshotData, Base64.DEFAULT);
                    screenshot = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            } catch (Throwable ignored) {
            }
        }
        return screenshot;
    }
}
