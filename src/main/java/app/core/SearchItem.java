/*
 * Models a selectable list entry built from a raw address and a subtitle. The constructor derives
 * an https URL and a display name, create returns null for invalid names, and isMatch searches the
 * name by regex. Both icon getters return null.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class SearchItem implements ListSelection {
    public final String name;
    public boolean selected;
    public final String subName;
    public final String url;

    @Override // app.core.ListSelection
    public Bitmap getIconBitmap() {
        return null;
    }

    @Override // app.core.ListSelection
    public Drawable getIconDrawable() {
        return null;
    }

    public SearchItem(String str, String str2) {
        // The scheme check ignores case. Such input becomes the URL as given, and
        // AppUtils.extractName derives the name from it.
        if (str.toLowerCase().startsWith("http://") || str.toLowerCase().startsWith("https://")) {
            this.url = str;
            this.name = AppUtils.extractName(str);
        } else {
            this.url = str.startsWith(".") ? "https://" + str.substring(1) : "https://" + str;
            this.name = str;
        }
        this.subName = str2;
    }

    public String getSubNameText() {
        return this.subName;
    }

    public String getUrl() {
        return this.url;
    }

    public static SearchItem create(String str, String str2) {
        SearchItem searchItem = new SearchItem(str, str2);
        // Callers must handle null, since an invalid entry is discarded rather than thrown.
        if (searchItem.isValid()) {
            return searchItem;
        }
        return null;
    }

    @Override // app.core.ListSelection
    public boolean isSelected() {
        return this.selected;
    }

    @Override // app.core.ListSelection
    public boolean isMatch(Pattern pattern) {
        if (pattern == null) {
            return true;
        }
        // A null pattern matches everything. find accepts a match anywhere in the name, and an
        // empty name never matches.
        return !TextUtils.isEmpty(this.name) && pattern.matcher(this.name).find();
    }

    @Override // app.core.ListSelection
    public void setSelected(boolean z) {
        this.selected = z;
    }

    @Override // app.core.ListSelection
    public CharSequence getName() {
        return this.name;
    }

    @Override // app.core.ListSelection
    public CharSequence getSubName() {
        return this.subName;
    }

    public final boolean isValid() {
        return !TextUtils.isEmpty(this.name) && AppUtils.isValidName(this.name);
    }
}
