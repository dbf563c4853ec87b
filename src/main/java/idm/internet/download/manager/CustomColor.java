package idm.internet.download.manager;

import android.content.Context;

import java.util.Locale;

/**
 * One colour role of the theme editor: its name and description, the colour it has now and
 * whether the user changed it (only changed roles are saved and exported, as "color_<role>:<ARGB>").
 */
public class CustomColor {
    public final ColorSelection owner;
    public final int role;
    public final String name;
    public final String description;
    public int color;
    public boolean modified;

    public CustomColor(ColorSelection owner, int role, int nameRes, int descriptionRes, int color) {
        this.owner = owner;
        this.role = role;
        this.name = owner.getString(nameRes);
        this.description = owner.getString(descriptionRes);
        this.color = color;
    }

    /**
     * Marks the role as changed when the saved custom colours of the editor's theme hold it.
     */
    public CustomColor load(Context context) {
        final String saved = owner.getCustomColors();
        modified = false;
        if (saved != null && !saved.isEmpty()) {
            final String key = getKeyName() + ":";
            for (String entry : saved.split(",")) {
                if (entry.trim().startsWith(key)) {
                    modified = true;
                    break;
                }
            }
        }
        return this;
    }

    public int getRole() {
        return role;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The key the role is saved and exported under, e.g. "color_3".
     */
    public String getKeyName() {
        return "color_" + role;
    }

    public int getColor() {
        return color;
    }

    /**
     * The colour as #AARRGGBB text, for searching.
     */
    public String getColorText() {
        return String.format(Locale.US, "#%08X", color);
    }

    public CustomColor setColor(int color) {
        this.color = color;
        return this;
    }

    public boolean isModified() {
        return modified;
    }

    public CustomColor setModified(boolean modified) {
        this.modified = modified;
        return this;
    }
}
