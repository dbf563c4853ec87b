/*
 * Holds one filter-list source as a mutable record of public fields with getters and setters. Most
 * setters return this so calls can be chained. Several names read or write the same field, for
 * example getUrl and getSourceUrl, setType and setSourceType, setEtag and setChecksum. The one
 * derived value is the local path: getLocalPath with resolve falls back to an adblock_<uuid>.zip
 * file in the app's files directory, and getFile, getPath, getFilePath and loadRules all go
 * through it. The pick-list methods (getTitle, getSubName, isMatch, the icons and selection)
 * answer from these same fields.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.File;
import java.util.regex.Pattern;

/**
 * One ad-block filter list the user subscribes to (a row of adblocker_filter_source_details): a
 * web list downloaded from its URL, a local file, or the user's own (manual) filters. The list
 * is kept zipped at its local path; the engine parses it from there. As a ListSelection it is a
 * row of the main menu's media filter pick list.
 */
public class AdblockFilterSource implements ListSelection {
    /**
     * The key of the source; it also names the default file, so it must be set before
     * getLocalPath(true) is used without a stored path.
     */
    public String uuid;
    public int orderId;
    public boolean enabled;
    public String name;
    public int sourceType;
    public String sourceUrl;
    public long sourceSize;
    public long sourceLastModified;
    public String localPath;
    public long localSize;
    public long localLastUpdated;
    public int totalFilterCount;
    public String lastStatusText;
    public String normalizedLocalPath;
    public Object pathState;
    public Object localFile;
    public String content;
    public Object rules;
    public String checksum;
    public long createdTime;
    public long lastChecked;
    public boolean selected;
    /**
     * Starts true, unlike the other booleans, and only setValid changes it here.
     */
    public boolean valid = true;
    public boolean suppressEvents;

    /**
     * Only uuid and orderId are set; everything else starts at Java defaults: enabled false,
     * strings null, sizes, counts and times 0.
     */
    public AdblockFilterSource(String uuid, int orderId) {
        this.uuid = uuid;
        this.orderId = orderId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getId() {
        return uuid;
    }

    public String getKey() {
        return uuid;
    }

    /**
     * Replacing the uuid also changes the fallback file name that getLocalPath(true) builds when
     * no local path is stored.
     */
    public AdblockFilterSource setKey(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public int getOrderId() {
        return orderId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDisabled() {
        return !enabled;
    }

    public AdblockFilterSource setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public AdblockFilterSource setName(String name) {
        this.name = name;
        return this;
    }

    public AdblockFilterSource setTitle(String name) {
        // Forwards to setName, so both names change the same field and return this for chaining.
        return setName(name);
    }

    /**
     * A SourceType value.
     */
    public int getSourceType() {
        return sourceType;
    }

    public int getType() {
        return sourceType;
    }

    public AdblockFilterSource setSourceType(int sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    public AdblockFilterSource setType(int sourceType) {
        return setSourceType(sourceType);
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getUrl() {
        return sourceUrl;
    }

    public AdblockFilterSource setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
        return this;
    }

    public long getSourceSize() {
        return sourceSize;
    }

    public AdblockFilterSource setSourceSize(long sourceSize) {
        this.sourceSize = sourceSize;
        return this;
    }

    public AdblockFilterSource setSize(long sourceSize) {
        return setSourceSize(sourceSize);
    }

    public boolean hasFileSize() {
        // A size of zero or below counts as unknown: 0 gives false, 1 gives true.
        return sourceSize > 0;
    }

    public long getSourceLastModified() {
        return sourceLastModified;
    }

    public long getModifiedTime() {
        return sourceLastModified;
    }

    public AdblockFilterSource setSourceLastModified(long sourceLastModified) {
        this.sourceLastModified = sourceLastModified;
        return this;
    }

    public AdblockFilterSource setLastModified(long lastModified) {
        return setSourceLastModified(lastModified);
    }

    /**
     * The last-modified date the server reported, or null when unknown.
     */
    public String getRemoteDate() {
        // A time of zero or below means the server reported no date, so null is returned rather
        // than a formatted epoch.
        return sourceLastModified > 0 ? AppUtils.formatDateTime(false, sourceLastModified) : null;
    }

    /**
     * The stored path; with resolve, a path in the app's files directory when none is stored.
     */
    public String getLocalPath(boolean resolve) {
        // TextUtils.isEmpty treats null and "" alike, so an empty stored path is resolved too.
        // With uuid "abc" the result is <filesDir>/adblock_abc.zip. Nothing is stored, so each
        // call rebuilds the path.
        if (resolve && TextUtils.isEmpty(localPath)) {
            return new File(AppUtils.getAppContext().getFilesDir(), "adblock_" + uuid + ".zip").getAbsolutePath();
        }
        // Without resolve the stored value is returned as is, which may be null or empty.
        return localPath;
    }

    public String getFilePath(boolean resolve) {
        return getLocalPath(resolve);
    }

    public String getPath(boolean resolve) {
        return getLocalPath(resolve);
    }

    public File getFile(boolean resolve) {
        String path = getLocalPath(resolve);
        // Null only when no path is stored and resolve is false, so callers passing false must
        // check for null.
        return path != null ? new File(path) : null;
    }

    public AdblockFilterSource setLocalPath(String localPath) {
        this.localPath = localPath;
        return this;
    }

    public AdblockFilterSource setPath(String localPath) {
        return setLocalPath(localPath);
    }

    public AdblockFilterSource setNormalizedLocalPath(String normalizedLocalPath) {
        this.normalizedLocalPath = normalizedLocalPath;
        return this;
    }

    public AdblockFilterSource setPathState(Object pathState) {
        this.pathState = pathState;
        return this;
    }

    public AdblockFilterSource setLocalFile(Object localFile) {
        this.localFile = localFile;
        return this;
    }

    public long getLocalSize() {
        return localSize;
    }

    public AdblockFilterSource setLocalSize(long localSize) {
        this.localSize = localSize;
        return this;
    }

    public long getLocalLastUpdated() {
        return localLastUpdated;
    }

    public long getLastUpdated() {
        return localLastUpdated;
    }

    public AdblockFilterSource setLocalLastUpdated(long localLastUpdated) {
        this.localLastUpdated = localLastUpdated;
        return this;
    }

    public AdblockFilterSource setLastUpdated(long lastUpdated) {
        return setLocalLastUpdated(lastUpdated);
    }

    /**
     * With local, when the local copy was last updated; else when the server last changed it.
     */
    public long getLastUpdate(boolean local) {
        // For example, getLastUpdate(true) gives localLastUpdated and getLastUpdate(false) gives
        // sourceLastModified; neither falls back to the other when it is 0.
        return local ? localLastUpdated : sourceLastModified;
    }

    public int getTotalFilterCount() {
        return totalFilterCount;
    }

    public int getFilterCount() {
        return totalFilterCount;
    }

    public AdblockFilterSource setTotalFilterCount(int totalFilterCount) {
        this.totalFilterCount = totalFilterCount;
        return this;
    }

    public AdblockFilterSource setFilterCount(int count) {
        return setTotalFilterCount(count);
    }

    /**
     * Called by the parser with the number of rules it read from the list.
     */
    public void setRuleCount(int count) {
        // The rule count and the filter count are one field; unlike setFilterCount this returns
        // nothing.
        setTotalFilterCount(count);
    }

    public String getLastStatusText() {
        return lastStatusText;
    }

    public String getLastStatus() {
        return lastStatusText;
    }

    public AdblockFilterSource setLastStatusText(String lastStatusText) {
        this.lastStatusText = lastStatusText;
        return this;
    }

    public AdblockFilterSource setLastStatus(String lastStatusText) {
        return setLastStatusText(lastStatusText);
    }

    /**
     * The manual source's filters as text, one a line.
     */
    public String getContent() {
        return content;
    }

    public AdblockFilterSource setContent(String content) {
        this.content = content;
        return this;
    }

    public Object getRules() {
        return rules;
    }

    public AdblockFilterSource setRules(Object rules) {
        this.rules = rules;
        return this;
    }

    /**
     * The file the list's rules are read from.
     */
    public String loadRules(boolean resolve) {
        // Reads no rules: it only returns the path, with the same resolve fallback as
        // getLocalPath.
        return getLocalPath(resolve);
    }

    public AdblockFilterSource setChecksum(String checksum) {
        this.checksum = checksum;
        return this;
    }

    public AdblockFilterSource setEtag(String checksum) {
        // The etag and the checksum share one field, so setting either replaces the other.
        return setChecksum(checksum);
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getLastChecked() {
        return lastChecked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public CharSequence getSubName() {
        // The pick list's second line is the source URL, which stays null until setSourceUrl is
        // called.
        return sourceUrl;
    }

    public Bitmap getIconBitmap() {
        // No bitmap or drawable icon is given for any source.
        return null;
    }

    public Drawable getIconDrawable() {
        return null;
    }

    /** A null pattern matches every source; otherwise its name is searched. */
    public boolean isMatch(Pattern pattern) {
        // && binds tighter than ||, so a null pattern returns true before the name is looked at.
        // Otherwise the name must be non-empty and find() accepts a match anywhere in it: pattern
        // "ads" matches the name "My ads list", and a null name never matches.
        return pattern == null || !TextUtils.isEmpty(name) && pattern.matcher(name).find();
    }

    public AdblockFilterSource setValid(boolean valid) {
        this.valid = valid;
        return this;
    }

    /**
     * A flag only; nothing in this class reads it.
     */
    public boolean isSuppressEvents() {
        return suppressEvents;
    }

    public AdblockFilterSource setSuppressEvents(boolean suppressEvents) {
        this.suppressEvents = suppressEvents;
        return this;
    }
}
