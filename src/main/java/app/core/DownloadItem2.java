package app.core;

/**
 * A file of a shared folder (a Mega folder link) offered for download, or the header row of one
 * of its folders: the link, the page it came from, the folder it sits in, its name and size, the
 * key and IV it is encrypted with, and the row state of the file list (selected, type, icon,
 * where a header's files end).
 */
public class DownloadItem2 {
    public String url;
    public String referer;
    public String folder;
    public String fileName;
    public long size;
    public String key;
    public String iv;
    public boolean selected;
    public String mimeType;
    public int iconRes;
    public int childCount;
    public boolean groupHeader;
    public boolean loggedIn;

    public DownloadItem2(String url, String referer, String folder, String fileName, long size, String key, String iv) {
        this.url = url;
        this.referer = referer;
        this.folder = folder;
        this.fileName = fileName;
        this.size = size;
        this.key = key;
        this.iv = iv;
    }

    // The header row of a folder in the file list.
    public static DownloadItem2 createHeader(String folder, boolean loggedIn) {
        DownloadItem2 header = new DownloadItem2(null, null, folder, folder, 0, null, null);
        header.groupHeader = true;
        header.loggedIn = loggedIn;
        header.selected = true;
        return header;
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return url;
    }

    public String getReferer() {
        return referer;
    }

    public String getFolder() {
        return folder;
    }

    public String getFolderName() {
        return folder;
    }

    public String getName() {
        return folder;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDescription() {
        return fileName;
    }

    public long getSize(boolean total) {
        return size;
    }

    public long getHeaders(boolean total) {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getKey() {
        return key;
    }

    public String getIv() {
        return iv;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
    }

    // For a header: the list index where its files end (exclusive).
    public int getChildCount() {
        return childCount;
    }

    public int getChildrenEnd() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public boolean isGroupHeader() {
        return groupHeader;
    }

    public boolean isFolder() {
        return groupHeader;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
