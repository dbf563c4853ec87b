/*
 * Describes one row of a torrent's file list: an index, name, path, byte counts, a jlibtorrent
 * Priority, selection and check marks, a depth in the tree and a folder flag. Progress and
 * completion come from downloaded against size, and the add methods let a folder row total up its
 * children. The row travels in Parcels with priority sent as its enum ordinal. A second set of
 * methods reads and writes the same fields under the names the torrent code uses.
 */
package com.aspsine.multithreaddownload;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.frostwire.jlibtorrent.Priority;

import core.AppUtils;

public class TorrentFile implements Parcelable {
    public int index;

    public String name;

    public String path;

    /**
     * downloaded and size are volatile, so an update from another thread is visible to readers.
     */
    public volatile long downloaded;

    public volatile long size;

    /**
     * priority may be null. writeToParcel encodes null as -1.
     */
    public Priority priority;

    public boolean selected;

    public boolean checked;

    public int depth;
    // A folder row of the file tree, standing for the files below it.
    public boolean folder;

    public TorrentFile(int index, String name, String path, long downloaded, long size, Priority priority) {
        this.index = index;
        this.name = name;
        this.path = path;
        this.downloaded = downloaded;
        this.size = size;
        this.priority = priority;
        // Every priority except IGNORE, including null, starts the file as selected.
        this.selected = priority != Priority.IGNORE;
        // An entry named "../" gets depth 0 without calling getPathDepth.
        if (name != null && name.equals("../")) {
            this.depth = 0;
        } else {
            this.depth = AppUtils.getPathDepth(name, "");
        }
        // folder is not set here and stays false until withFolder is called.
        this.checked = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match TorrentFile(Parcel).
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeLong(this.downloaded);
        dest.writeLong(this.size);
        // Stores the enum ordinal, which TorrentFile(Parcel) turns back through Priority.values(),
        // so both sides rely on the same constant order.
        dest.writeInt(this.priority == null ? -1 : this.priority.ordinal());
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.depth);
        dest.writeInt(this.index);
        dest.writeByte(this.folder ? (byte) 1 : (byte) 0);
    }

    public boolean isCompleted() {
        // A zero-size file never counts as completed.
        return size > 0 && size == downloaded;
    }

    public boolean isSelected() {
        return selected;
    }

    public TorrentFile setChecked(boolean b) {
        this.checked = b;
        return this;
    }

    public String getProgressText() {
        return AppUtils.formatSize(false, downloaded)
                + "/" + AppUtils.formatSize(false, size);
    }

    public long getSize() {
        return size;
    }

    public String getPriorityName(Context context) {
        // SEVEN and FOUR get their own labels. Every other priority, and null, gets the normal
        // label.
        if (priority == Priority.SEVEN) {
            return context.getString(R.string.priority_seven);
        } else if (priority == Priority.FOUR) {
            return context.getString(R.string.priority_four);
        } else {
            return context.getString(R.string.priority_normal);
        }
    }

    public int getProgressPercent() {
        if (size > 0) {
            // Multiplies before dividing so whole percents are kept: 512 of 2048 bytes gives 51200
            // / 2048 = 25. A zero size returns 0 and never divides.
            return (int) (downloaded * 100L / size);
        }
        return 0;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getDepth() {
        return depth;
    }

    public String getPath() {
        return path;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public Priority getPriority() {
        return priority;
    }

    public Priority toPriority(int index) {
        // The argument shadows the index field, and no field is read. 2 maps to SEVEN, 1 to FOUR,
        // and any other number, negatives included, to NORMAL.
        if (index == 2) return Priority.SEVEN;
        if (index == 1) return Priority.FOUR;
        return Priority.NORMAL;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public TorrentFile addDownloaded(long delta) {
        // Returns this, so several deltas can be chained onto one folder row.
        this.downloaded += delta;
        return this;
    }

    public TorrentFile addSize(long delta) {
        this.size += delta;
        return this;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public TorrentFile setSelected(boolean b) {
        this.selected = b;
        return this;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    /**
     * Reads in writeToParcel's order. -1 restores a null priority, and any other number indexes
     * Priority.values().
     */
    public TorrentFile(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        this.downloaded = in.readLong();
        this.size = in.readLong();
        int tmpPriority = in.readInt();
        this.priority = tmpPriority == -1 ? null : Priority.values()[tmpPriority];
        this.selected = in.readByte() != 0;
        this.checked = in.readByte() != 0;
        this.depth = in.readInt();
        this.index = in.readInt();
        this.folder = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<TorrentFile> CREATOR = new Creator<TorrentFile>() {
        @Override
        public TorrentFile createFromParcel(Parcel source) {
            return new TorrentFile(source);
        }

        @Override
        public TorrentFile[] newArray(int size) {
            return new TorrentFile[size];
        }
    };

    // The names the torrent code uses for the same values.
    public boolean isWanted() {
        return selected;
    }

    public TorrentFile withWanted(boolean wanted) {
        // Sets the same selected field as setSelected.
        this.selected = wanted;
        return this;
    }

    public boolean isFolder() {
        return folder;
    }

    public TorrentFile withFolder(boolean folder) {
        this.folder = folder;
        return this;
    }

    public String getFilePath() {
        return path;
    }

    public String getFileName() {
        return name;
    }

    public long getFileSize() {
        return size;
    }

    public void setFileSize(long size) {
        this.size = size;
    }

    /**
     * Delegates to addSize, so both names change the same field.
     */
    public TorrentFile addFileSize(long delta) {
        return addSize(delta);
    }

    public long getDoneBytes() {
        return downloaded;
    }

    public void setDoneBytes(long done) {
        this.downloaded = done;
    }

    public TorrentFile addDoneBytes(long delta) {
        // Delegates to addDownloaded and returns this for chaining.
        return addDownloaded(delta);
    }

    // The kind of file, as DownloadInfo counts categories (video 4, audio 3, ...), told by its name.
    public int getFileType() {
        return AppUtils.detectFileType(name, null);
    }
}
