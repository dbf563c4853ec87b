/*
 * Holds one setting entry for the settings screens and settings search: its key, title, summary,
 * numeric range, text styling, links and the search fields below. These are filled through
 * constructors and setters and read back through getters. It is passed between components as a
 * Parcelable, writing fields in a fixed order that the parcel constructor reads back in the same
 * order. getText turns caption and hint into dialog text through AppUtils.getCaptionText. The
 * fragment, order, alternate-language and entry fields, as well as targetClass, are not parceled,
 * so a copy rebuilt from a parcel has them null or zero.
 */
package idm.internet.download.manager;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import core.AppUtils;
import core.Dialogs;

public class AppSettingInfo implements Parcelable, Dialogs.TextSource {
    /** How the settings screen opened with this info was reached; 1: from a page's certificate warning. */
    // 2 to 5: from a quick-settings tile, its slot; IDMSettingsActivity then offers that tile's action.
    public int settingMode;

    public void setSettingMode(int settingMode) {
        this.settingMode = settingMode;
    }

    /**
     * Android's Parcelable factory: createFromParcel delegates to the parcel constructor, and
     * newArray returns an array of nulls of the requested size.
     */
    public static final Creator<AppSettingInfo> CREATOR = new Creator<AppSettingInfo>() {
        @Override
        public AppSettingInfo[] newArray(int size) {
            return new AppSettingInfo[size];
        }

        @Override
        public AppSettingInfo createFromParcel(Parcel parcel) {
            return new AppSettingInfo(parcel);
        }
    };
    /**
     * Read back by isEnabled and useSettingsActivity; it is false when the no-argument constructor
     * is used.
     */
    public boolean enabled;
    public String title;
    public String summary;
    public String key;
    /**
     * Only set by the class-based constructor and never parceled, so it is null after unparceling.
     */
    public Class targetClass;
    public String packageName;
    public String category;
    /**
     * startValue, endValue, textSize and textColor start at -1 until a setter or the parcel sets
     * them; the parcel carries a -1 through unchanged.
     */
    public int startValue = -1;
    public int endValue = -1;
    public String url;
    public String caption;
    public int textSize = -1;
    public int textColor = -1;
    public String iconUrl;
    public String tag;
    public String hint;

    public AppSettingInfo() {
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Dialog text built by AppUtils.getCaptionText from caption and hint, so setCaption and
     * setHint both change what is shown.
     */
    @Override
    public CharSequence getText(Context context) {
        return AppUtils.getCaptionText(caption, hint);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Stored as one byte, 1 for true and 0 for false; the parcel constructor treats any
        // nonzero byte as true.
        byte enabledFlag = (byte) (this.enabled ? 1 : 0);
        parcel.writeByte(enabledFlag);
        parcel.writeString(this.title);
        parcel.writeString(this.summary);
        parcel.writeString(this.key);
        // The write order here is the wire format: each write needs a matching read at the same
        // position in the parcel constructor, or every later field is read shifted.
        parcel.writeInt(this.startValue);
        parcel.writeInt(this.endValue);
        parcel.writeInt(this.textSize);
        parcel.writeInt(this.textColor);
        parcel.writeString(this.url);
        parcel.writeString(this.caption);
        parcel.writeString(this.hint);
        parcel.writeString(this.iconUrl);
        parcel.writeString(this.packageName);
        parcel.writeString(this.category);
        parcel.writeString(this.tag);
        // settingMode is written last, so it must also stay the last read.
        parcel.writeInt(this.settingMode);
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getTextSize() {
        return this.textSize;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public int getStartValue() {
        return this.startValue;
    }

    public int getEndValue() {
        return this.endValue;
    }

    public String getHint() {
        return this.hint;
    }

    public String getUrl() {
        return this.url;
    }

    public String getCaption() {
        return this.hint;
    }

    public String getTag() {
        return this.tag;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getKey() {
        return this.key;
    }

    public Class getTargetClass() {
        return this.targetClass;
    }

    public String getCategory() {
        return this.category;
    }

    public void setStartValue(int startValue) {
        this.startValue = startValue;
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * Keyed entry: the key also becomes the fragment name, so getFragmentName returns the key
     * until setFragment changes it.
     */
    public AppSettingInfo(boolean enabled, String key, String title, String summary) {
        super();
        this.enabled = enabled;
        this.key = key;
        this.fragment = key;
        this.title = title;
        this.summary = summary;
    }

    /**
     * Class-based entry: the parameter named key becomes the title and value becomes the summary,
     * while the key field stays null.
     */
    public AppSettingInfo(boolean enabled, Class cls, String key, String value) {
        super();
        this.enabled = enabled;
        this.title = key;
        this.summary = value;
        this.targetClass = cls;
    }

    /**
     * Rebuilds an instance in the same field order writeToParcel used; fields it does not read
     * keep their Java defaults, so fragment is null and order is 0.
     */
    public AppSettingInfo(Parcel parcel) {
        this.enabled = parcel.readByte() != 0;
        this.title = parcel.readString();
        this.summary = parcel.readString();
        this.key = parcel.readString();
        this.startValue = parcel.readInt();
        this.endValue = parcel.readInt();
        this.textSize = parcel.readInt();
        this.textColor = parcel.readInt();
        this.url = parcel.readString();
        this.caption = parcel.readString();
        this.hint = parcel.readString();
        this.iconUrl = parcel.readString();
        this.packageName = parcel.readString();
        this.category = parcel.readString();
        this.tag = parcel.readString();
        this.settingMode = parcel.readInt();
    }

    /**
     * Settings search: the preference screen (fragment) a setting is on, its place there, and the
     * caption, summary and choices in the application's language besides the screen's language.
     * Choices are joined by "`~>".
     */
    public String fragment;
    public int order;
    public String altCaption;
    public String altSummary;
    public String entries;
    public String altEntries;

    public void setKey(String key) {
        this.key = key;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setAltCaption(String altCaption) {
        this.altCaption = altCaption;
    }

    public String getAltCaption() {
        return altCaption;
    }

    public void setAltSummary(String altSummary) {
        this.altSummary = altSummary;
    }

    public String getAltSummary() {
        return altSummary;
    }

    public void setEntries(String entries) {
        this.entries = entries;
    }

    public String getEntries() {
        return entries;
    }

    public void setAltEntries(String altEntries) {
        this.altEntries = altEntries;
    }

    public String getAltEntries() {
        return altEntries;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    public String getFragmentName() {
        return fragment;
    }

    /** Settings of the browser's standard screens open in SettingsActivity, the others in IDMSettingsActivity. */
    public boolean useSettingsActivity() {
        return enabled;
    }
}
