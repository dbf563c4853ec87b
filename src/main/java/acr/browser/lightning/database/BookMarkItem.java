/*
 * Bookmark or bookmark folder model whose persisted fields carry @Expose and explicit Gson names,
 * and which list screens show and select through SelectableOption and ListSelection. The url
 * drives two derived values: the javascript flag, recomputed whenever the url is set or copied,
 * and the favicon bitmap, loaded lazily and marked transient. Equality and hashing use title, url,
 * folder and image id, while sorting compares titles and then urls. The order accessors switch
 * between the folder order and the item order based on the folder flag.
 */
package acr.browser.lightning.database;

import acr.browser.lightning.utils.Preconditions;
import acr.browser.lightning.utils.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import core.CompareHelper;
import app.core.ListSelection;
import app.core.AppUtils;
import app.core.SelectableOption;

import idm.internet.download.manager.DownloadUtils;

import java.util.regex.Pattern;

public class BookMarkItem implements Comparable<BookMarkItem>, SelectableOption, ListSelection {
    @Expose
    @SerializedName("uuid")
    @NonNull
    private String uuid = "";
    @Expose
    @SerializedName("mUrl")
    @NonNull
    private String mUrl = "";
    @Expose
    @SerializedName("mTitle")
    @NonNull
    private String mTitle = "";
    @Expose
    @SerializedName("mFolder")
    @NonNull
    private String mFolder = "";
    @Expose
    @SerializedName("mJavascript")
    private boolean mJavascript = false;
    /**
     * Transient, so Gson skips it. It is filled on first use by getIconBitmap, and the copy
     * constructor shares the same reference.
     */
    @Nullable private transient Bitmap mBitmap = null;
    private int mImageId = 0;
    @Expose
    @SerializedName("mOrder")
    private int mOrder = -1;
    @Expose
    @SerializedName("mFolderOrder")
    private int mFolderOrder = -1;
    private boolean mIsFolder = false;
    @Expose
    @SerializedName("selected")
    private boolean selected = true;
    @Expose
    @SerializedName("modifiedDate")
    private long modifiedDate = 0;
    private long mId;
    private boolean fetchingIcon;
    /**
     * Each instance builds its own comparator, and compareTo uses it.
     */
    final CompareHelper alphanumComparator = new CompareHelper();

    public BookMarkItem() {
    }

    /**
     * Returns true only when the url is neither a javascript url according to AppUtils nor a match
     * for Android's WEB_URL pattern. It reads mUrl, so callers must assign the url first.
     */
    private boolean isJavaScriptInternal() {
        return !AppUtils.isJavascriptUrl(mUrl) && !Patterns.WEB_URL.matcher(mUrl).matches();
    }

    public BookMarkItem(@NonNull String uuid, @NonNull String url, @NonNull String title) {
        Preconditions.checkNonNull(url);
        Preconditions.checkNonNull(title);
        this.uuid = uuid;
        mUrl = url;
        // This runs after mUrl is assigned because the check reads that field. Folder stays empty
        // and both order fields keep -1.
        mJavascript = isJavaScriptInternal();
        mTitle = title;
        mBitmap = null;
    }

    public BookMarkItem(@NonNull String uuid, @NonNull String url, @NonNull String title, int imgId) {
        Preconditions.checkNonNull(url);
        Preconditions.checkNonNull(title);
        this.uuid = uuid;
        mUrl = url;
        mJavascript = isJavaScriptInternal();
        mTitle = title;
        mBitmap = null;
        mImageId = imgId;
    }

    /**
     * Copies every field from the source. The javascript flag is recomputed from the source url
     * rather than copied, and the new object gets its own comparator.
     */
    public BookMarkItem(@NonNull BookMarkItem item) {
        uuid = item.uuid;
        mId = item.mId;
        mUrl = item.mUrl;
        mJavascript = item.isJavaScriptInternal();
        mTitle = item.mTitle;
        mFolder = item.mFolder;
        mOrder = item.mOrder;
        mFolderOrder = item.mFolderOrder;
        mIsFolder = item.mIsFolder;
        modifiedDate = item.modifiedDate;
        mImageId = item.mImageId;
        mBitmap = item.mBitmap;
        selected = item.selected;
        fetchingIcon = item.fetchingIcon;
    }

    public BookMarkItem copy() {
        return new BookMarkItem(this);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof BookMarkItem)) {
            return false;
        }

        BookMarkItem k = (BookMarkItem) obj;
        boolean isTheSame = true;

        // Only image id, title, url and folder are compared. Two items with different uuids, ids,
        // orders or selection states but the same content are therefore equal.
        isTheSame &= (mImageId == k.mImageId);
        isTheSame &= mTitle.equals(k.mTitle);
        isTheSame &= mUrl.equals(k.mUrl);
        isTheSame &= mFolder.equals(k.mFolder);

        return isTheSame;
    }

    @Nullable
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bit) {
        mBitmap = bit;
    }

    @NonNull
    public String getFolder() {
        return mFolder;
    }

    public void setFolder(@Nullable String folder) {
        // A null folder is stored as empty so the field stays non-null.
        if (folder == null) {
            folder = "";
        }
        mFolder = folder;
    }

    public int getFolderOrder() {
        return mFolderOrder;
    }

    public void setFolderOrder(int folderOrder) {
        mFolderOrder = folderOrder;
    }

    @Override
    public Bitmap getIconBitmap() {
        // Looks up the favicon by url on first use. If that yields null, the next call looks it up
        // again.
        if(mBitmap == null) {
            mBitmap = Utils.padFavicon(DownloadUtils.getFavicon(mUrl));
        }
        return mBitmap;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public int getImageId() {
        return mImageId;
    }

    public void setImageId(int id) {
        mImageId = id;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    @Override
    public CharSequence getName() {
        return mTitle;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public int getOrderId() {
        // Folders are positioned by mFolderOrder and plain bookmarks by mOrder. Flipping the
        // folder flag after setting an order therefore changes which value this returns.
        if (mIsFolder) {
            return mFolderOrder;
        } else {
            return mOrder;
        }
    }

    @Override
    public void setOrderId(int value) {
        if (mIsFolder) {
            mFolderOrder = value;
        } else {
            mOrder = value;
        }
    }

    @Override
    public CharSequence getSubName() {
        return mUrl;
    }

    @NonNull
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(@Nullable String title) {
        if (title == null) {
            title = "";
        }
        mTitle = title;
    }

    @NonNull
    public String getUrl() {
        return mUrl;
    }

    public void setUrl(@Nullable String url) {
        // A null url becomes empty, and the javascript flag is recomputed right after so it always
        // matches the current url.
        if (url == null) {
            url = "";
        }
        mUrl = url;

        mJavascript = isJavaScriptInternal();
    }

    @NonNull
    public String getUuid() {
        return uuid;
    }

    public void setUuid(@NonNull String uuid) {
        this.uuid = uuid;
    }

    public boolean isFetchingIcon() {
        return fetchingIcon;
    }

    public void setFetchingIcon(boolean fetchingIcon) {
        this.fetchingIcon = fetchingIcon;
    }

    public boolean isFolder() {
        return mIsFolder;
    }

    public void setIsFolder(boolean value) {
        mIsFolder = value;
    }

    @Override
    public Drawable getIconDrawable() {
        return null;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isJavaScript() {
        return mJavascript;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, so equal items always get equal hashes.
        int result = mUrl.hashCode();
        result = 31 * result + mImageId;
        result = 31 * result + mTitle.hashCode();
        result = 32 * result + mFolder.hashCode();
        result = 31 * result + mImageId;
        return result;
    }

    @Override
    public boolean isMatch(Pattern regExp) {
        // A null pattern matches every item. Otherwise the pattern only needs to be found
        // somewhere in the title, folder or url, and empty fields are skipped. For example, the
        // pattern "news" matches an item whose folder is "news" even if its title and url lack it.
        if(regExp == null) {
            return true;
        }
        return !TextUtils.isEmpty(mTitle) && regExp.matcher(mTitle).find() ||
                !TextUtils.isEmpty(mFolder) && regExp.matcher(mFolder).find() ||
                !TextUtils.isEmpty(mUrl) && regExp.matcher(mUrl).find();

    }

    @NonNull
    @Override
    public String toString() {
        return mTitle;
    }

    @Override
    public int compareTo(@NonNull BookMarkItem o) {
        // A tie on title falls back to url, so two bookmarks titled "Docs" are ordered by their
        // urls.
        int result = alphanumComparator.compare(mTitle, o.mTitle);
        if(result == 0) {
            result = alphanumComparator.compare(mUrl, o.mUrl);
        }
        return result;
    }

    @Override
    public CharSequence getName(Context ctx) {
        // Unlike getName(), this formats the title together with the url.
        return AppUtils.formatTitleWithUrl(mTitle, mUrl);
    }

}
