package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;

/**
 * The icon and label of an item the user may rename and give an own picture (quick settings
 * tiles, shortcuts): its name, an alternate name (the tile subtitle, Android 10 and later), the
 * built-in icons for the light and dark theme, and a picked picture kept as a PNG file. Stored as
 * JSON; the picture itself is not.
 */
public class IconItem {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("alt_name")
    private String altName;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("icon_path")
    private String iconPath;
    @Expose
    @SerializedName("icon_light")
    private int iconResLight;
    @Expose
    @SerializedName("icon_dark")
    private int iconResDark;
    private transient Bitmap bitmap;

    public IconItem(String name, String title, int iconResLight, int iconResDark, String iconPath) {
        this.name = name;
        this.title = title;
        this.iconResLight = iconResLight;
        this.iconResDark = iconResDark;
        this.iconPath = iconPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAltName() {
        return altName;
    }

    public void setAltName(String altName) {
        this.altName = altName;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The PNG file of the picked picture; null when the built-in icon is used.
     */
    public String getIconPath() {
        return iconPath;
    }

    public String getPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
        this.bitmap = null;
    }

    /**
     * The picked picture: the one set, else the one read from the icon file; null when none.
     */
    public Bitmap getBitmap() {
        if (bitmap == null && !TextUtils.isEmpty(iconPath) && new File(iconPath).isFile()) {
            bitmap = BitmapFactory.decodeFile(iconPath);
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The built-in icon drawn light, for the dark theme. */
    public int getIconResLight() {
        return iconResLight;
    }

    /** The built-in icon drawn dark, for the light theme. */
    public int getIconResDark() {
        return iconResDark;
    }

    /** The built-in icon for the dark theme (selected) or the light one. */
    public int getSelectedIcon() {
        return iconResLight;
    }

    public int getDefaultIcon() {
        return iconResDark;
    }

    public int getPrimaryIcon() {
        return iconResLight;
    }

    public int getFallbackIcon() {
        return iconResDark;
    }

    /**
     * Put before the item's own label: the name the user gave it, or nothing.
     */
    public CharSequence getLabelPrefix() {
        return TextUtils.isEmpty(name) ? "" : name + " ";
    }

    /**
     * Put before the item's own subtitle: the alternate name the user gave it, or nothing.
     */
    public CharSequence getSubtitlePrefix() {
        return TextUtils.isEmpty(altName) ? "" : altName + " ";
    }

    /**
     * The picked picture, else the built-in icon (the light one: tiles are tinted by the system).
     */
    public Icon getIcon(Context context) {
        Bitmap picture = getBitmap();
        if (picture != null) {
            return Icon.createWithBitmap(picture);
        }
        return Icon.createWithResource(context, iconResLight);
    }
}
