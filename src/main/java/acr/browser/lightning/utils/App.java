package acr.browser.lightning.utils;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * An installed app as the app pickers list it: its name, icon, package and the activity that
 * opens it.
 */
public class App {
    // Whether the app is checked in a picker.
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Nullable
    private final String appName;
    private final String packageName;
    @Nullable
    private final String className;
    @Nullable
    private final Drawable icon;

    public App(@Nullable String appName, String packageName, @Nullable String className, @Nullable Drawable icon) {
        this.appName = appName;
        this.packageName = packageName;
        this.className = className;
        this.icon = icon;
    }

    @Nullable
    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Nullable
    public String getClassName() {
        return className;
    }

    @Nullable
    public Drawable getIcon() {
        return icon;
    }
}
