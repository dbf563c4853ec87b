package app.core;

/**
 * A stored download found by its file name or folder: its key (tag), the folder it is saved in
 * and its size. DownloadInfoDao builds them from the downloads table; DownloadInfo.fillSource
 * copies one into the record being added.
 */
public class DownloadInfo2 {
    public String key;
    public String directory;
    public long size;
    public String fileName;

    public DownloadInfo2() {
    }

    public DownloadInfo2(String key, long size) {
        this.key = key;
        this.size = size;
    }

    public String getKey() {
        return key;
    }

    public DownloadInfo2 setKey(String key) {
        this.key = key;
        return this;
    }

    // The file name the download is stored under; fillSource sets it for an entry found in the folder.
    public String getFileName() {
        return fileName;
    }

    public DownloadInfo2 setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getDirectory() {
        return directory;
    }

    public DownloadInfo2 setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    public long getSize() {
        return size;
    }

    public DownloadInfo2 setSize(long size) {
        this.size = size;
        return this;
    }

    /**
     * Whether this stored download is the file saved in folder: the same folder and, when
     * both sizes are known, of the same size.
     */
    public boolean isSameDownload(String folder, long size) {
        return directory != null && folder != null && directory.equals(folder)
                && (size <= 0 || this.size <= 0 || this.size == size);
    }
}
