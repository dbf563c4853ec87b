/*
 * Gson data holder for one theme record. Each field carries @Expose and a @SerializedName equal to
 * its own name, so Gson reads and writes it even when it is set to skip fields without @Expose.
 */
package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThemeInfo {
    @Expose
    @SerializedName("transaction")
    private String transaction;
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
    @SerializedName("email")
    private String email;
    /**
     * Read as a number; when the key is absent from the JSON it stays 0.
     */
    @Expose
    @SerializedName("dark")
    private int dark;
    @Expose
    @SerializedName("themedata")
    private String themedata;
    @Expose
    @SerializedName("screenshot")
    private String screenshot;
    @Expose
    @SerializedName("did")
    private String did;

    /**
     * Gives Gson a no-argument way to create instances; fields missing from the JSON stay null or
     * 0.
     */
    public ThemeInfo() {

    }

    public ThemeInfo(String transaction, String title, String description, String author, String email, int dark, String themedata, String screenshot, String did) {
        this.transaction = transaction;
        this.title = title;
        this.description = description;
        this.author = author;
        this.email = email;
        this.dark = dark;
        this.themedata = themedata;
        this.screenshot = screenshot;
        this.did=did;
    }
}
