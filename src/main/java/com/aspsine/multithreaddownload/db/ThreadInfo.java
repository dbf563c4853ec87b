/*
 * Holds the mutable state of one download part as an Android Parcelable: the file range and the
 * start/end range, bytes downloaded, url and path, referer, mime type, etag, checksum, error code,
 * size, speed, completion, priority and a group of m3u8 and related fields. Callers build it with
 * one of five constructors and then chain setters, most of which return this. writeToParcel and
 * the Parcel constructor move all 27 fields in one fixed order, and CREATOR rebuilds instances
 * from a Parcel. copy uses the full constructor plus copyColumns so every field reaches the new
 * object.
 */
package com.aspsine.multithreaddownload.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import core.AppUtils;

/**
 * Every field is public, so code can write the fields directly and skip the setters, including the
 * upper-casing that setName applies.
 */
public class ThreadInfo implements Parcelable {

    public int id;

    public String name;

    public long fileStart;

    public long fileEnd;

    /**
     * start and end default to 0; advanceStart moves start forward by a delta while setStart
     * replaces it.
     */
    public long start = 0;

    public long end = 0;

    /**
     * Running byte count raised by addDownloaded; getSafeDownloaded reports it only when a path is
     * set and never below zero.
     */
    public long downloaded = 0;

    public String url;

    public String referer;

    public int errorCode = 0;

    public long fileSize = 0;

    public double speed = 0;

    public boolean completed = false;

    public String checksum;

    public int priority = 0;

    public String etag;

    public String mimeType;

    /**
     * Location of the downloaded file; used in place of the url when the url is empty.
     */
    public String path;

    /**
     * The full constructor does not take this field, so copy carries it over through copyColumns;
     * setUrls assigns it together with url.
     */
    public String resolvedUrl;

    public long position;

    public String m3u8Key;

    public String m3u8Iv;

    public int splitFileType;

    public boolean hasByteRange;

    public String contentEncoding;

    public int m3u8ThreadType;

    public String m3u8RawUrl;

    /**
     * Leaves every string null, every number 0 and every boolean false; the string getters that
     * guard against null, such as getUrl, then return an empty string.
     */
    public ThreadInfo() {
    }

    /**
     * A non-null name is upper-cased with the default locale, so "part" becomes "PART"; null stays
     * null, and fileStart and fileEnd stay 0.
     */
    public ThreadInfo(int id, String name, long start, long end) {
        this.id = id;
        this.name = name != null ? name.toUpperCase() : name;
        this.start = start;
        this.end = end;
    }

    /**
     * Assigns the eighteen arguments as given. name is not upper-cased here, and the nine fields
     * from resolvedUrl to m3u8RawUrl keep their defaults unless copyColumns or the setters fill
     * them.
     */
    public ThreadInfo(int id, String name, long fileStart, long fileEnd, long start, long end, long downloaded,
                      String path, String url, String mimeType, String referer, int errorCode, long fileSize, boolean completed,
                      String checksum, double speed, int priority, String etag) {
        this.id = id;
        this.name = name;
        this.fileStart = fileStart;
        this.fileEnd = fileEnd;
        this.start = start;
        this.end = end;
        this.downloaded = downloaded;
        this.path = path;
        this.url = url;
        this.mimeType = mimeType;
        this.referer = referer;
        this.errorCode = errorCode;
        this.fileSize = fileSize;
        this.completed = completed;
        this.checksum = checksum;
        this.speed = speed;
        this.priority = priority;
        this.etag = etag;
    }

    /**
     * Same as the four-argument constructor, plus the file range; name is upper-cased and the
     * remaining fields keep their defaults.
     */
    public ThreadInfo(int id, String name, long fileStart, long fileEnd, long start, long end) {
        this.id = id;
        this.name = name != null ? name.toUpperCase() : name;
        this.fileStart = fileStart;
        this.fileEnd = fileEnd;
        this.start = start;
        this.end = end;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other shifts every later read and corrupts the values. A
     * boolean comes back true for any nonzero byte.
     */
    public ThreadInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        fileStart = in.readLong();
        fileEnd = in.readLong();
        start = in.readLong();
        end = in.readLong();
        downloaded = in.readLong();
        path = in.readString();
        url = in.readString();
        mimeType = in.readString();
        referer = in.readString();
        errorCode = in.readInt();
        fileSize = in.readLong();
        speed = in.readDouble();
        completed = in.readByte() != 0;
        checksum = in.readString();
        priority = in.readInt();
        etag = in.readString();
        resolvedUrl = in.readString();
        position = in.readLong();
        m3u8Key = in.readString();
        m3u8Iv = in.readString();
        splitFileType = in.readInt();
        hasByteRange = in.readByte() != 0;
        contentEncoding = in.readString();
        m3u8ThreadType = in.readInt();
        m3u8RawUrl = in.readString();
    }

    public int getId() {
        return id;
    }

    public ThreadInfo setId(int id) {
        this.id = id;
        return this;
    }


    public String getName() {
        return name;
    }

    /**
     * Applies the same upper-casing as the short constructors, so setName("a1") stores "A1".
     * Unlike most setters it returns nothing and cannot be chained.
     */
    public void setName(String name) {
        this.name = name != null ? name.toUpperCase() : name;
    }

    public ThreadInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Replaces path and etag in one chained call; either may be null, which getPath and getEtag
     * turn into an empty string.
     */
    public ThreadInfo setPathAndEtag(String path, String etag) {
        this.path = path;
        this.etag = etag;
        return this;
    }

    public ThreadInfo setPath(String path) {
        this.path = path;
        return this;
    }

    public ThreadInfo setFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public ThreadInfo setFileStart(long fileStart) {
        this.fileStart = fileStart;
        return this;
    }

    public long getStart() {
        return start;
    }

    public ThreadInfo setStart(long start) {
        this.start = start;
        return this;
    }

    /**
     * Adds the argument to start instead of replacing it: start 100 becomes 150 after
     * advanceStart(50), and a negative argument moves it back.
     */
    public ThreadInfo advanceStart(long start) {
        this.start += start;
        return this;
    }

    public long getEnd() {
        return end;
    }

    public ThreadInfo setEnd(long end) {
        this.end = end;
        return this;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public ThreadInfo setDownloaded(long downloaded) {
        this.downloaded = downloaded;
        return this;
    }

    /**
     * Counts bytes written for this part.
     */
    public ThreadInfo addDownloaded(long delta) {
        // A negative delta lowers the total; getSafeDownloaded later floors a negative total at 0.
        this.downloaded += delta;
        return this;
    }

    /**
     * Returns 0 when AppUtils.isEmpty reports path empty, whatever the counter says. Otherwise
     * negatives become 0, so downloaded -5 gives 0 and 2048 gives 2048.
     */
    public long getSafeDownloaded() {
        if (AppUtils.isEmpty(path))
            return 0;
        return (downloaded > 0 ? downloaded : 0);
    }

    public String getPath() {
        return path != null ? path : "";
    }

    public String getUrl() {
        return url != null ? url : "";
    }


    /**
     * TextUtils.isEmpty treats both null and "" as empty, so when url and path are both null the
     * result is an empty string, not null.
     */
    public String getUrlOrPath() {
        return TextUtils.isEmpty(url) ? getPath() : url;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ThreadInfo setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public boolean isCompleted() {
        return completed;
    }

    public ThreadInfo setCompleted(boolean completed) {
        this.completed = completed;
        return this;
    }

    public String getReferer() {
        return referer != null ? referer : "";
    }

    public ThreadInfo setReferer(String referer) {
        this.referer = referer;
        return this;
    }

    public ThreadInfo setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public String getMimeType() {
        return mimeType != null ? mimeType : "";
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getFileStart() {
        return fileStart;
    }

    public long getFileEnd() {
        return fileEnd;
    }

    public ThreadInfo setFileEnd(long fileEnd) {
        this.fileEnd = fileEnd;
        return this;
    }

    public double getSpeed() {
        return speed;
    }

    public ThreadInfo setSpeed(double speed) {
        this.speed = speed;
        return this;
    }

    /**
     * Like the other guarded getters, this returns "" for null; setChecksum below returns nothing
     * and so cannot be chained.
     */
    public String getChecksum() {
        return checksum != null ? checksum : "";
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public int getPriority() {
        return priority;
    }

    public ThreadInfo setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public String getEtag() {
        return etag != null ? etag : "";
    }

    public ThreadInfo setEtag(String etag) {
        this.etag = etag;
        return this;
    }


    /**
     * The full constructor copies eighteen fields and copyColumns copies the other nine, so a
     * field added to the class must go into one of them or copy drops it. name is passed through
     * as stored, without upper-casing it again.
     */
    public ThreadInfo copy() {
        return new ThreadInfo(id, name, fileStart, fileEnd, start, end, downloaded, path, url, mimeType, referer,
                errorCode, fileSize, completed, checksum, speed, priority, etag).copyColumns(this);

    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written with writeByte as a single byte, 1 or 0. Null string fields survive the
     * round trip because Parcel.writeString accepts null and readString returns it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeLong(fileStart);
        dest.writeLong(fileEnd);
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeLong(downloaded);
        dest.writeString(path);
        dest.writeString(url);
        dest.writeString(mimeType);
        dest.writeString(referer);
        dest.writeInt(errorCode);
        dest.writeLong(fileSize);
        dest.writeDouble(speed);
        dest.writeByte((byte) (completed ? 1 : 0));
        dest.writeString(checksum);
        dest.writeInt(priority);
        dest.writeString(etag);
        dest.writeString(resolvedUrl);
        dest.writeLong(position);
        dest.writeString(m3u8Key);
        dest.writeString(m3u8Iv);
        dest.writeInt(splitFileType);
        dest.writeByte(hasByteRange ? (byte) 1 : (byte) 0);
        dest.writeString(contentEncoding);
        dest.writeInt(m3u8ThreadType);
        dest.writeString(m3u8RawUrl);
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to size arrays of them;
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<ThreadInfo> CREATOR = new Creator<ThreadInfo>() {

        @Override
        public ThreadInfo[] newArray(int size) {
            return new ThreadInfo[size];
        }

        @Override
        public ThreadInfo createFromParcel(Parcel source) {
            return new ThreadInfo(source);
        }
    };

    /**
     * Unlike getUrl, this getter and the m3u8 and content-encoding getters return null as is when
     * the field was never set.
     */
    public String getResolvedUrl() {
        return resolvedUrl;
    }

    public ThreadInfo setResolvedUrl(String resolvedUrl) {
        this.resolvedUrl = resolvedUrl;
        return this;
    }

    public long getPosition() {
        return position;
    }

    public ThreadInfo setPosition(long position) {
        this.position = position;
        return this;
    }

    public String getM3u8Key() {
        return m3u8Key;
    }

    public ThreadInfo setM3u8Key(String m3u8Key) {
        this.m3u8Key = m3u8Key;
        return this;
    }

    public String getM3u8Iv() {
        return m3u8Iv;
    }

    public ThreadInfo setM3u8Iv(String m3u8Iv) {
        this.m3u8Iv = m3u8Iv;
        return this;
    }

    public int getSplitFileType() {
        return splitFileType;
    }

    public ThreadInfo setSplitFileType(int splitFileType) {
        this.splitFileType = splitFileType;
        return this;
    }

    public boolean hasByteRange() {
        return hasByteRange;
    }

    public ThreadInfo setHasByteRange(boolean hasByteRange) {
        this.hasByteRange = hasByteRange;
        return this;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public ThreadInfo setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
        return this;
    }

    public int getM3u8ThreadType() {
        return m3u8ThreadType;
    }

    public ThreadInfo setM3u8ThreadType(int m3u8ThreadType) {
        this.m3u8ThreadType = m3u8ThreadType;
        return this;
    }

    public String getM3u8RawUrl() {
        return m3u8RawUrl;
    }

    public ThreadInfo setM3u8RawUrl(String m3u8RawUrl) {
        this.m3u8RawUrl = m3u8RawUrl;
        return this;
    }

    /**
     * Sets the url as given and as resolved against its base, as a pair.
     */
    /**
     * Copies the stored columns that the full constructor does not take.
     */
    public ThreadInfo copyColumns(ThreadInfo other) {
        // other must be non-null. The nine assignments cover exactly the fields the full
        // constructor leaves out, and id, url, path and progress are not touched here.
        resolvedUrl = other.resolvedUrl;
        position = other.position;
        m3u8Key = other.m3u8Key;
        m3u8Iv = other.m3u8Iv;
        splitFileType = other.splitFileType;
        hasByteRange = other.hasByteRange;
        contentEncoding = other.contentEncoding;
        m3u8ThreadType = other.m3u8ThreadType;
        m3u8RawUrl = other.m3u8RawUrl;
        return this;
    }

    /**
     * Stores both values exactly as passed, without deriving one from the other; either may be
     * null.
     */
    public ThreadInfo setUrls(String url, String resolvedUrl) {
        this.url = url;
        this.resolvedUrl = resolvedUrl;
        return this;
    }
}
