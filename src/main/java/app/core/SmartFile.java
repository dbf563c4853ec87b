/*
 * Wraps a path (localFile) and reaches it through java.io first. When java.io fails or is refused,
 * it falls back to the storage access framework: a document found or created under a granted tree,
 * then the content uri the object was made from, then, with viaDescriptor set, a SafDescriptor.
 * The static half maps between paths and externalstorage document uris (getTreeUri,
 * getDocumentUri, getPath, queryDataPath), reading the volume list through reflection, and walks
 * trees into DocumentFile objects (getDocumentFile, getDocumentFileEntry, getDocumentDir). These
 * lookups share AppUtils.documentCache, keyed by normalizedPath; delete, rename, refresh and close
 * drop the entry of their path. open, openFd(Context) and close hand the file to FFmpeg: open
 * registers a copy under a "saf:" name in AppUtils.getSafFiles(), openFd opens its descriptor, and
 * close drops the names still registered.
 */
package app.core;

import com.aspsine.multithreaddownload.R;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.documentfile.provider.DocumentFile;

import com.frostwire.jlibtorrent.TorrentInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Equality and hashing follow localFile alone, so two objects for one path match even when only
 * one of them carries a content uri. uri, pendingName and openMode are mutable public state that
 * anyone holding the object can change.
 */
public class SmartFile {
    /**
     * The path every operation starts from. For a content uri it is the path resolved from that
     * uri, or the uri text itself when resolution fails (see the String constructor).
     */
    public final File localFile;
    /**
     * Set only by the String constructor for a "content:" path and by open(String) on its copy.
     * When non-null, the open, read and write fallbacks try it after the document tree, and
     * isLocal, canWriteLocally, isContentUri and hasContentUri treat the file as content-backed.
     */
    public Uri uri;
    /**
     * A name held for one later reader: withPendingName sets it, and consumePendingName returns it
     * and clears it, so a second consume gives null.
     */
    public String pendingName;
    public final String rootName;
    /**
     * With viaDescriptor set, openFdInt, openOutput, openInput, readContent, openDescriptor and
     * writeBytes try SafDescriptor last, opening the document under the tree named by rootName.
     * The constructors here set it false and rootName null.
     */
    public final boolean viaDescriptor;

    public SmartFile(File file) {
        this.localFile = file;
        this.rootName = null;
        this.viaDescriptor = false;
    }

    /**
     * A "content:" string is kept as uri and turned into a path by getPathFromUri. When no path
     * comes out, localFile holds the uri text, so the java.io checks fail and the routes that test
     * uri carry the work. Any other string is taken as a plain path.
     */
    public SmartFile(String path) {
        if (path.startsWith("content:")) {
            uri = Uri.parse(path);
            String resolved = getPathFromUri(AppUtils.getAppContext(), uri);
            localFile = new File(resolved != null ? resolved : path);
        } else {
            this.localFile = new File(path);
        }
        this.rootName = null;
        this.viaDescriptor = false;
    }

    public SmartFile(String parent, String child) {
        this.localFile = new File(parent, child);
        this.rootName = null;
        this.viaDescriptor = false;
    }

    public SmartFile(SmartFile parent, String child) {
        this.localFile = new File(parent.getFile(), child);
        this.rootName = null;
        this.viaDescriptor = false;
    }

    public SmartFile(File parent, String child) {
        this.localFile = new File(parent, child);
        this.rootName = null;
        this.viaDescriptor = false;
    }

    public File getFile() {
        return localFile;
    }

    /**
     * Falls back to the absolute path when resolving links fails, so it never throws. moveFile,
     * isSamePath, getKey and the storage-root checks compare paths through it.
     */
    public static String canonicalPath(File f) {
        try {
            return f.getCanonicalPath();
        } catch (Exception e) {
            return f.getAbsolutePath();
        }
    }

    /**
     * Compares localFile with File.equals, which compares path text, not canonical paths:
     * "/a/../b" and "/b" differ. A plain File with the same path also counts as equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (other instanceof SmartFile) {
            return localFile.equals(((SmartFile) other).localFile);
        }
        if (other instanceof File) {
            return localFile.equals(other);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return localFile.hashCode();
    }

    /**
     * java.io answers first. Only a path java.io cannot see is looked up in the document tree,
     * reusing a cached DocumentFile when present; its exists() still asks the provider. Any error
     * reads as missing.
     */
    public boolean exists() {
        try {
            if (localFile.exists()) {
                return true;
            }
            DocumentFile df = getDocumentFile(AppUtils.getAppContext(), localFile, false);
            return df != null && df.exists();
        } catch (Throwable e) {
            return false;
        }
    }

    public String getCanonicalPath() {
        return canonicalPath(localFile);
    }

    public String getAbsolutePath() {
        return localFile.getAbsolutePath();
    }

    public String getName() {
        return localFile.getName();
    }

    /**
     * Decodes only through java.io. A path reachable only through the document tree, a missing
     * file, or an undecodable image gives null.
     */
    public Bitmap decodeBitmap() {
        try {
            if (localFile.exists()) {
                return BitmapFactory.decodeFile(localFile.getAbsolutePath());
            }
        } catch (Throwable ignored) {}
        return null;
    }

    public String getInfo(String key) {
        return AppUtils.getFileInfo(this, key);
    }

    public String resolveName(String value) {
        return AppUtils.resolveName(getName(), value);
    }

    /**
     * Picks a uri for handing the file out, in this order: a FileProvider uri (authority is the
     * package name plus ".provider") for paths under the app's data dir or where
     * AppUtils.isInAppDataPath holds; then the document uri from the tree; else the bare path
     * parsed as a uri with no scheme. A document whose uri has the file scheme also gives the bare
     * path. Any exception gives null.
     */
    public Uri toFileUri() {
        try {
            String canonical = getCanonicalPath();
            try {
                // getDataDir needs API 24. Its own try keeps a failure there from skipping the
                // checks below.
                SmartFile data = new SmartFile(AppUtils.getAppContext().getDataDir());
                if (AppUtils.startsWithPath(canonical, data.getCanonicalPath())) {
                    return FileProvider.getUriForFile(AppUtils.getAppContext(), AppUtils.getAppContext().getPackageName() + ".provider", localFile);
                }
            } catch (Throwable ignored) {}
            if (AppUtils.isInAppDataPath(AppUtils.getAppContext(), canonical)) {
                return FileProvider.getUriForFile(AppUtils.getAppContext(), AppUtils.getAppContext().getPackageName() + ".provider", localFile);
            }
            DocumentFile df = getDocumentFile(AppUtils.getAppContext(), localFile, false);
            if (df != null) {
                return (df.getUri().getScheme() != null && df.getUri().getScheme().equals("file")) ?
                        Uri.parse(localFile.getAbsolutePath()) : df.getUri();
            } else {
                return Uri.parse(localFile.getAbsolutePath());
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Same first steps as toFileUri, but the fallbacks end in FileProvider uris instead of bare
     * paths. On legacy storage, a path under a primary storage root gets a document uri built by
     * getDocumentUri without checking that the document exists. FileProvider throws for paths
     * outside its configured roots, and the catch turns that into null.
     */
    public Uri getContentUri(boolean create) {
        try {
            String canonical = getCanonicalPath();
            try {
                SmartFile data = new SmartFile(AppUtils.getAppContext().getDataDir());
                if (AppUtils.startsWithPath(canonical, data.getCanonicalPath())) {
                    return FileProvider.getUriForFile(AppUtils.getAppContext(), AppUtils.getAppContext().getPackageName() + ".provider", localFile);
                }
            } catch (Throwable ignored) {}
            if (AppUtils.isInAppDataPath(AppUtils.getAppContext(), canonical)) {
                return FileProvider.getUriForFile(AppUtils.getAppContext(), AppUtils.getAppContext().getPackageName() + ".provider", localFile);
            }
            if (AppUtils.isLegacyStorage() && isInStorageRoot(localFile)) {
                return getDocumentUri(AppUtils.getAppContext(), getStorageRoot(AppUtils.getAppContext(), localFile), localFile);
            } else {
                // create is passed as getDocumentFile's third argument, which only makes the
                // lookup skip the cache; nothing is created here.
                DocumentFile df = getDocumentFile(AppUtils.getAppContext(), localFile, create);
                if (df != null) {
                    return (df.getUri().getScheme() != null && df.getUri().getScheme().equals("file")) ?
                            FileProvider.getUriForFile(AppUtils.getAppContext(), AppUtils.getAppContext().getPackageName() + ".provider", localFile) :
                            df.getUri();
                } else {
                    return FileProvider.getUriForFile(AppUtils.getAppContext(), AppUtils.getAppContext().getPackageName() + ".provider", localFile);
                }
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    public Uri getContentUri() {
        return getContentUri(false);
    }

    public SmartFile withPendingName(String name) {
        pendingName = name;
        return this;
    }

    public String consumePendingName() {
        String name = pendingName;
        pendingName = null;
        return name;
    }

    /**
     * Synchronized on this object only, so two SmartFile instances for one path can still open it
     * at the same time; see doOpenRandomAccess for the routes.
     */
    public synchronized RandomAccessWriter openRandomAccess(Context ctx, boolean w) throws DownloadException {
        return doOpenRandomAccess(ctx, w);
    }

    /**
     * java.io RandomAccessFile comes first, and its "rw" mode creates a missing file. On failure
     * the document entry is looked up, created when w is set, and its descriptor is wrapped in a
     * ChannelOutput. The exception codes separate the cases: 119 with the not-writable message,
     * 120 with the create-failed message. ctx must be non-null, because it opens the descriptor
     * and supplies the messages.
     */
    public RandomAccessWriter doOpenRandomAccess(Context ctx, boolean w) throws DownloadException {
        try {
            RandomAccessFile rnd = new RandomAccessFile(localFile.getAbsolutePath(), w ? "rw" : "r");
            return new RandomAccessWriter(rnd);
        } catch (Exception ignoredAccess) {
            DocumentFile df = getDocumentFileEntry(AppUtils.getAppContext(), localFile, w, false);
            if (df != null) {
                try {
                    int fd = ctx.getContentResolver()
                            .openFileDescriptor(df.getUri(), w ? "rw" : "r").detachFd();
                    // detachFd gives up the resolver's descriptor and adoptFd wraps the raw number
                    // again, so the descriptor now belongs to the stream built on it.
                    SyncOnCloseOutputStream fs = new SyncOnCloseOutputStream(ParcelFileDescriptor.adoptFd(fd));
                    ChannelOutput chan = new ChannelOutput(fs);
                    return new RandomAccessWriter(chan);
                } catch (Exception ignoredStorage) {
                    throw new DownloadException(119, ctx.getString(R.string.error_file_not_writable));
                }
            } else {
                // A parent folder that refuses writes explains the failure (119). A writable or
                // absent parent means the file itself could not be created (120).
                if (getParentFile() != null && !new SmartFile(getParentFile()).canWrite()) {
                    throw new DownloadException(119, ctx.getString(R.string.error_file_not_writable));
                } else {
                    throw new DownloadException(120, ctx.getString(R.string.error_file_create_failed));
                }
            }
        }
    }

    /**
     * Returns a raw descriptor the caller must close, or -1. "w" opens write-only and "rw"
     * read-write, both creating a missing file. "r" and any other string open read-only through
     * java.io, and only "r", "w" and "rw" go on to the document tree (created for the write modes)
     * and then to SafDescriptor.
     */
    public int openFdInt(String mode) {
        try {
            int modeInt = ParcelFileDescriptor.MODE_READ_ONLY;
            if ("w".equals(mode)) modeInt = ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE;
            else if ("rw".equals(mode)) modeInt = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(localFile, modeInt);
            if (pfd != null) return pfd.detachFd();
        } catch (Throwable ignoredLocal) {
        }
        if ("r".equals(mode) || "w".equals(mode) || "rw".equals(mode)) {
            DocumentFile df = getDocumentFileEntry(AppUtils.getAppContext(), localFile, "w".equals(mode) || "rw".equals(mode), false);
            if (df != null) {
                try {
                    return AppUtils.getAppContext().getContentResolver().openFileDescriptor(df.getUri(), mode).detachFd();
                } catch (Throwable ignored) {
                }
            }
            if (viaDescriptor) {
                try {
                    return new SafDescriptor(AppUtils.getAppContext(), rootName, localFile).openFd(AppUtils.getAppContext(), mode);
                } catch (Throwable ignored) {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * local restricts the answer to java.io. Otherwise a length of 0, which java.io gives for both
     * an empty and an unreachable file, is checked again through the document tree, so an empty
     * local file costs one lookup. The result is 0 when nothing answers.
     */
    public long getLength(boolean local) {
        if (local) return localFile.length();
        long len = localFile.length();
        if (len > 0) return len;
        DocumentFile df = getDocumentFile(AppUtils.getAppContext(), localFile, false);
        return df != null ? df.length() : 0L;
    }

    /**
     * Sums getLength(false) over every regular file below a directory, recursing through
     * listFiles. A plain file gives its own length and an unlistable directory gives 0. task may
     * be null. Once task is cancelled, the level that notices returns 0; a level above returns 0
     * when it reaches its next child, or its partial sum when no child is left.
     */
    public long getTotalSize(CancelSignal task) {
        if (isDirectory()) {
            List<SmartFile> children = listFiles();
            long size = 0L;
            if (children != null) {
                for (SmartFile child : children) {
                    if (task != null && task.isCancelled()) {
                        return 0L;
                    }
                    size += child.getTotalSize(task);
                }
            }
            return size;
        }
        return getLength(false);
    }

    public String getParentPath() {
        return localFile.getParent();
    }

    /**
     * null for a path without a parent. Otherwise the uri is computed for the folder as
     * getContentUri() does, without creating anything.
     */
    public Uri getParentUri() {
        File p = localFile.getParentFile();
        return p != null ? new SmartFile(p).getContentUri() : null;
    }

    public File getParentFile() {
        return localFile.getParentFile();
    }

    /**
     * Judges the folder through canWrite, so on legacy storage java.io permission alone does not
     * count outside the allowed folders.
     */
    public boolean canWriteParent() {
        return new SmartFile(localFile.getParent()).canWrite();
    }

    /**
     * Tries a truncating java.io stream first. When that cannot be opened, it opens the document
     * entry (created if missing) in mode "w", then the uri the object was made from. Returns null
     * when no route opens; the caller closes the stream.
     */
    public OutputStream openOutput() throws FileNotFoundException {
        OutputStream os = null;
        try {
            os = new FileOutputStream(localFile);
        } catch (Exception ignored) {
            try {
                DocumentFile df = getDocumentFileEntry(AppUtils.getAppContext(), localFile, true, false);
                if (df != null) {
                    os = openOutputStream(AppUtils.getAppContext(), df.getUri(), "w");
                }
            } catch (Throwable ignored2) {}
            if (os == null && uri != null) {
                os = openOutputStream(AppUtils.getAppContext(), uri, "w");
            }
            if (viaDescriptor) {
                try {
                    int fd = new SafDescriptor(AppUtils.getAppContext(), rootName, localFile).openFd(AppUtils.getAppContext(), "w");
                    os = new SyncOnCloseOutputStream(ParcelFileDescriptor.adoptFd(fd));
                } catch (Throwable ignored3) {}
            }
        }
        return os;
    }

    /**
     * Same routes as openOutput, for reading and without creating anything. The uri step goes
     * through openInputStream, which rethrows the resolver's FileNotFoundException without
     * declaring it, so that failure can leave this method as an exception instead of null.
     */
    public InputStream openInput() {
        InputStream in = null;
        try {
            in = new FileInputStream(localFile);
        } catch (Exception ignored) {
            try {
                DocumentFile df = getDocumentFileEntry(AppUtils.getAppContext(), localFile, false, false);
                if (df != null) {
                    in = openInputStream(AppUtils.getAppContext(), df.getUri());
                }
            } catch (Throwable ignored2) {}
            if (in == null && uri != null) {
                in = openInputStream(AppUtils.getAppContext(), uri);
            }
            if (viaDescriptor) {
                try {
                    int fd = new SafDescriptor(AppUtils.getAppContext(), rootName, localFile).openFd(AppUtils.getAppContext(), "r");
                    in = new SyncInputStream(ParcelFileDescriptor.adoptFd(fd));
                } catch (Throwable ignored3) {}
            }
        }
        return in;
    }

    /**
     * Allocates an array sized by getLength(false) before opening, then opens through java.io, the
     * document entry, the uri and SafDescriptor in turn. Returns null when nothing opens or
     * reading fails. The size is fixed in advance: if the stream ends early the tail of the array
     * stays zero, and bytes beyond the measured length are not read.
     */
    public byte[] readContent() {
        InputStream in = null;
        try {
            byte[] bytes = new byte[(int) getLength(false)];
            try {
                in = new FileInputStream(localFile.getAbsolutePath());
            } catch (Exception ignored) {
                try {
                    DocumentFile df = getDocumentFileEntry(AppUtils.getAppContext(), localFile, false, false);
                    in = df != null ? openInputStream(AppUtils.getAppContext(), df.getUri()) : null;
                } catch (Throwable ignored2) {
                    in = null;
                }
                if (in == null && uri != null) {
                    in = openInputStream(AppUtils.getAppContext(), uri);
                }
                if (viaDescriptor) {
                    try {
                        int fd = new SafDescriptor(AppUtils.getAppContext(), rootName, localFile).openFd(AppUtils.getAppContext(), "r");
                        in = new SyncInputStream(ParcelFileDescriptor.adoptFd(fd));
                    } catch (Throwable ignored3) {}
                }
            }
            if (in == null) {
                return null;
            }
            // read may return fewer bytes than asked, so off advances until the array is full or
            // the stream ends. A zero-length array skips reading altogether.
            int off = 0, n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) != -1) {
                off += n;
            }
            return bytes;
        } catch (Exception e) {
            return null;
        } finally {
            AppUtils.closeQuietly(in);
        }
    }

    /**
     * Wraps openInput in a decoder chosen by an HTTP Content-Encoding value, compared ignoring
     * case: "gzip", raw "deflate", or anything else (null included) left unwrapped.
     * GZIPInputStream reads the header at once, so content that is not gzip fails here with an
     * IOException.
     */
    public InputStream openDecoded(String contentEncoding) throws IOException {
        if ("gzip".equalsIgnoreCase(contentEncoding)) {
            return new GZIPInputStream(openInput());
        } else if ("deflate".equalsIgnoreCase(contentEncoding)) {
            // Inflater(true) expects deflate data without the zlib header and trailing checksum.
            return new InflaterInputStream(
                    openInput(),
                    new Inflater(true));
        }
        return openInput();
    }

    /**
     * Returns a ParcelFileDescriptor the caller closes. The java.io route opens read-write in both
     * cases, adding creation when isWrite is set. The fallbacks open "rw" or "r" through the
     * document entry (created when isWrite), the uri, then SafDescriptor, and return null when
     * none applies. The uri and SafDescriptor steps can throw.
     */
    public ParcelFileDescriptor openDescriptor(boolean isWrite) throws IOException {
        try {
            int modeInt = ParcelFileDescriptor.MODE_READ_WRITE;
            if (isWrite) {
                modeInt = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
            }
            return ParcelFileDescriptor.open(localFile, modeInt);
        } catch (Exception ignored) {
            try {
                DocumentFile df = getDocumentFileEntry(AppUtils.getAppContext(), localFile, isWrite, false);
                if (df != null) {
                    return AppUtils.getAppContext().getContentResolver().openFileDescriptor(df.getUri(), isWrite ? "rw" : "r");
                }
            } catch (Throwable ignored2) {}
            if (uri != null) {
                return AppUtils.getAppContext().getContentResolver().openFileDescriptor(this.uri, isWrite ? "rw" : "r");
            }
            if (viaDescriptor) {
                int fd = new SafDescriptor(AppUtils.getAppContext(), rootName, localFile).openFd(AppUtils.getAppContext(), isWrite ? "rw" : "r");
                return ParcelFileDescriptor.adoptFd(fd);
            }
            return null;
        }
    }

    /**
     * java.io first; the document tree is asked only when java.io says no.
     */
    public boolean canRead() {
        if (localFile.canRead()) return true;
        DocumentFile df = getDocumentFile(AppUtils.getAppContext(), localFile, false);
        return df != null && df.canRead();
    }

    public boolean canWrite() {
        // A java.io grant counts only where isAllowedDirectory holds; elsewhere the document's own
        // flag decides. On legacy storage, for example, a file inside Download is judged by the
        // document tree.
        if (localFile.canWrite() && isAllowedDirectory(localFile)) return true;
        DocumentFile df = getDocumentFile(AppUtils.getAppContext(), localFile, false);
        return df != null && df.canWrite();
    }

    public boolean isFile() {
        // A java.io answer in either direction is final. Only a path that java.io sees as neither
        // file nor folder goes to the document tree; isDirectory below works the same way.
        if (localFile.isFile()) return true;
        if (localFile.isDirectory()) return false;
        DocumentFile df = getDocumentFile(AppUtils.getAppContext(), localFile, false);
        return df != null && df.isFile();
    }

    public boolean isDirectory() {
        if (localFile.isDirectory()) return true;
        if (localFile.isFile()) return false;
        DocumentFile df = getDocumentFile(AppUtils.getAppContext(), localFile, false);
        return df != null && df.isDirectory();
    }

    /**
     * Same steps as getLength: local means java.io only, and a time of 0 from java.io is checked
     * again through the document tree.
     */
    public long getLastModified(boolean local) {
        if (local) return localFile.lastModified();
        long ts = localFile.lastModified();
        if (ts > 0) return ts;
        DocumentFile df = getDocumentFile(AppUtils.getAppContext(), localFile, false);
        return df != null ? df.lastModified() : 0L;
    }

    /**
     * Makes the parent folder, then writes through AppUtils.writeBytesToFile. Only an IOException
     * falls back: to the document entry (created if missing), then the uri, then SafDescriptor.
     * null bytes give false, and other exceptions from the first attempt propagate.
     */
    public boolean writeBytes(byte[] bytes) {
        if (bytes == null) return false;
        try {
            SmartFile parent = new SmartFile(getParentFile());
            parent.ensureDirectory();
            AppUtils.writeBytesToFile(localFile, bytes);
            return true;
        } catch (IOException ignored) {
            try {
                DocumentFile df = getDocumentFileEntry(AppUtils.getAppContext(), localFile, true, false);
                if (df != null) return writeBytes(AppUtils.getAppContext(), df.getUri(), bytes);
            } catch (Throwable ignored2) {}
            if (uri != null) return writeBytes(AppUtils.getAppContext(), uri, bytes);
            if (viaDescriptor) {
                try {
                    return writeBytesViaDescriptor(AppUtils.getAppContext(), new SafDescriptor(AppUtils.getAppContext(), rootName, localFile), bytes);
                } catch (Throwable ignored3) {
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * The byte count on success, -1 on failure. null bytes fail in writeBytes before the length is
     * read.
     */
    public int writeCount(byte[] bytes) {
        return writeBytes(bytes) ? bytes.length : -1;
    }

    /**
     * A missing path already counts as deleted. A directory is first emptied by deleteRecursively,
     * which leaves the folder itself, and is then removed by delete. Any error gives false.
     */
    public boolean deleteSafely() {
        try {
            if (!exists()) return true;
            if (isDirectory()) {
                deleteRecursively(this);
            }
            return delete();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Deletes every file below target, but not target itself when it is a folder. Each child
     * folder is emptied by recursion before its own delete. An exception ends the walk without a
     * report, leaving the remaining entries in place.
     */
    public final void deleteRecursively(SmartFile target) {
        try {
            if (target.isFile()) {
                target.delete();
            } else {
                List<SmartFile> children = target.listFiles();
                if (children != null) {
                    for (SmartFile c : children) {
                        if (c.isDirectory()) {
                            deleteRecursively(c);
                        }
                        c.delete();
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Empties the folder and keeps it; a file or a missing path is left alone.
     */
    public void clearDirectory() {
        if (exists() && isDirectory()) {
            deleteRecursively(this);
        }
    }

    /**
     * java.io delete first, then the document. Either success drops the cached document for this
     * path so later lookups ask the provider again. Entries cached for paths below a deleted
     * folder stay.
     */
    public boolean delete() {
        if (localFile.delete()) {
            try { AppUtils.documentCache.remove(normalizedPath(localFile)); } catch (Throwable ignored) {}
            return true;
        }
        DocumentFile df = getDocumentFile(AppUtils.getAppContext(), localFile, false);
        if (df != null && df.delete()) {
            try { AppUtils.documentCache.remove(normalizedPath(localFile)); } catch (Throwable ignored) {}
            return true;
        }
        return false;
    }

    public boolean moveTo(File destinationFile) {
        return moveFile(localFile, destinationFile);
    }

    /**
     * Equal canonical paths, such as a link and its real path, mean there is nothing to move.
     * AppUtils.renameFile handles the normal case. When it throws, the document route copies the
     * content into a destination entry (created if missing) and deletes the source only after
     * copyDocument reports success.
     */
    public boolean moveFile(File srcFile, File destFile) {
        try {
            if (canonicalPath(srcFile).equals(canonicalPath(destFile))) {
                return true;
            }
            AppUtils.renameFile(srcFile, destFile);
            return true;
        } catch (Throwable ignored) {
            DocumentFile df = getDocumentFileEntry(AppUtils.getAppContext(), srcFile, false, false);
            DocumentFile ddf = getDocumentFileEntry(AppUtils.getAppContext(), destFile, true, false);
            if (df == null) {
                return false;
            }
            if (ddf != null) {
                return copyDocument(AppUtils.getAppContext(), df, ddf) && df.delete();
            }
            return false;
        }
    }

    /**
     * Streams df into ddf in 16 KB chunks; mode "w" truncates ddf. The source is opened with the
     * app context and the target with context. Returns false on any error, and both streams are
     * closed in every case.
     */
    public final boolean copyDocument(Context context, DocumentFile df, DocumentFile ddf) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = openInputStream(AppUtils.getAppContext(), df.getUri());
            out = openOutputStream(context, ddf.getUri(), "w");
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Throwable e) {
            return false;
        } finally {
            AppUtils.closeQuietly(in);
            AppUtils.closeQuietly(out);
        }
    }

    /**
     * Succeeds when anything stands at the path, a regular file included. Otherwise it tries
     * java.io mkdirs, then getDocumentDir, which creates each missing folder in the tree.
     */
    public boolean ensureDirectory() {
        if (exists()) {
            return true;
        }
        if (localFile.mkdirs()) {
            return true;
        }
        DocumentFile df = getDocumentDir(AppUtils.getAppContext(), localFile, true, false);
        return df != null;
    }

    /**
     * The resolver's descriptor is detached and adopted into a new ParcelFileDescriptor, so the
     * returned stream holds the only handle to it.
     */
    public final OutputStream openOutputStream(Context context, Uri uri, String mode) throws FileNotFoundException {
        return new SyncOnCloseOutputStream(ParcelFileDescriptor.adoptFd(context.getContentResolver().openFileDescriptor(uri, mode).detachFd()));
    }

    /**
     * Any failure, the checked FileNotFoundException included, is rethrown unchanged through
     * sneakyThrow; callers outside a try see it as an undeclared exception.
     */
    public final InputStream openInputStream(Context context, Uri uri) {
        try {
            return new SyncInputStream(ParcelFileDescriptor.adoptFd(context.getContentResolver().openFileDescriptor(uri, "r").detachFd()));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Lists children as path-based SmartFiles. Returns null when the path is missing or cannot be
     * listed, and an empty list for a readable empty folder. A java.io listing that holds at least
     * one regular file is taken as complete. A listing with only folders, or none, is checked
     * against the document tree outside the allowed directories, and the tree's listing wins when
     * the folder is found there.
     */
    public List<SmartFile> listFiles() {
        try {
            if (!exists()) {
                return null;
            }
            // null means the tree has not been consulted. After a lookup the reference holds its
            // result, null included, so the step at the end does not repeat it.
            AtomicReference<DocumentFile> documentFile = null;
            try {
                boolean canRead = localFile.canRead();
                // try java.io.File API first
                File[] files = null;
                // An unreadable folder skips the java.io listing; files stays null and only the
                // tree can answer.
                if (canRead) {
                    try {
                        files = localFile.listFiles();
                        if (files != null) {
                            // One regular file is enough to trust the whole java.io listing,
                            // folders included.
                            for (File f : files) {
                                if (f.isFile()) {
                                    List<SmartFile> results = new ArrayList<>(files.length);
                                    for (File f2 : files) {
                                        results.add(new SmartFile(f2));
                                    }
                                    return results;
                                }
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
                // Inside allowed directories the tree is not asked here, and documentFile stays
                // null.
                if (!isAllowedDirectory(localFile)) {
                    documentFile = new AtomicReference<>(getDocumentDir(AppUtils.getAppContext(), localFile, false, false));
                }
                if (documentFile == null || documentFile.get() == null) {
                    if (files != null) {
                        List<SmartFile> results = new ArrayList<>(files.length);
                        for (File f : files) {
                            results.add(new SmartFile(f));
                        }
                        return results;
                    }
                    // A readable folder with no entries and no tree counterpart is an empty
                    // folder, not an error.
                    if (canRead) {
                        return new ArrayList<>(0);
                    }
                }
            } catch (Throwable ignored) {
            }
            // Reached when java.io could not read the folder or the tree has it. If the try above
            // threw before its lookup, the lookup runs here instead.
            DocumentFile df = documentFile != null ? documentFile.get() :
                    getDocumentDir(AppUtils.getAppContext(), localFile, false, false);
            if (df == null) {
                return null;
            }
            String path = localFile.getAbsolutePath();
            DocumentFile[] files2 = df.listFiles();
            List<SmartFile> results2 = new ArrayList<>(files2.length);
            for (DocumentFile sub : files2) {
                String name = sub.getName();
                if (!TextUtils.isEmpty(name)) {
                    // Children are built from this path plus the document name, so they stay
                    // path-based like every other SmartFile. Entries without a name are dropped.
                    results2.add(new SmartFile(path, name));
                }
            }
            return results2;
        } catch (Exception importantE) {
            return null;
        }
    }

    /**
     * Same steps as listFiles(), with filter applied to each child on both routes; a null filter
     * lists everything. The first-file test runs on the filtered entries, so when the filter keeps
     * only folders, the java.io result is never taken early.
     */
    public List<SmartFile> listFiles(ArchiveFilter filter) {
        try {
            if (filter == null) {
                return listFiles();
            }
            if (!exists()) {
                return null;
            }
            AtomicReference<DocumentFile> documentFile = null;
            try {
                boolean canRead = localFile.canRead();
                // try java.io.File API first
                File[] files = null;
                if (canRead) {
                    try {
                        // The filter sees SmartFile children, wrapped by acceptChild, in both
                        // the java.io and the document branch.
                        files = localFile.listFiles((dir, name) -> acceptChild(filter, dir, name));
                        if (files != null) {
                            for (File f : files) {
                                if (f.isFile()) {
                                    List<SmartFile> results = new ArrayList<>(files.length);
                                    for (File f2 : files) {
                                        results.add(new SmartFile(f2));
                                    }
                                    return results;
                                }
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
                if (!isAllowedDirectory(localFile)) {
                    documentFile = new AtomicReference<>(getDocumentDir(AppUtils.getAppContext(), localFile, false, false));
                }
                if (documentFile == null || documentFile.get() == null) {
                    if (files != null) {
                        List<SmartFile> results = new ArrayList<>(files.length);
                        for (File f : files) {
                            results.add(new SmartFile(f));
                        }
                        return results;
                    }
                    if (canRead) {
                        return new ArrayList<>(0);
                    }
                }
            } catch (Throwable ignored) {
            }
            DocumentFile df = documentFile != null ? documentFile.get() :
                    getDocumentDir(AppUtils.getAppContext(), localFile, false, false);
            if (df == null) {
                return null;
            }
            String path = localFile.getAbsolutePath();
            DocumentFile[] files2 = df.listFiles();
            List<SmartFile> results2 = new ArrayList<>(files2.length);
            for (DocumentFile sub : files2) {
                String name = sub.getName();
                if (!TextUtils.isEmpty(name)) {
                    SmartFile child = new SmartFile(path, name);
                    if (filter.accept(child)) {
                        results2.add(child);
                    }
                }
            }
            return results2;
        } catch (Exception importantE) {
            return null;
        }
    }

    /**
     * Collects child names normalized by AppUtils.normalizeName, using the same steps as
     * listFiles. Never returns null: a missing or unlistable folder, or any error, gives an empty
     * set, so callers cannot tell those cases from an empty folder. Names that become equal after
     * normalizing collapse into one entry.
     */
    public Set<String> listNames() {
        try {
            if (!exists()) return new HashSet<>(0);
            AtomicReference<DocumentFile> documentFile = null;
            try {
                boolean canRead = localFile.canRead();
                // try java.io.File API first
                File[] files = null;
                if (canRead) {
                    try {
                        files = localFile.listFiles();
                        if (files != null) {
                            for (File f : files) {
                                if (f.isFile()) {
                                    Set<String> results = new HashSet<>(files.length);
                                    for (File f2 : files) {
                                        results.add(AppUtils.normalizeName(f2.getName()));
                                    }
                                    return results;
                                }
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
                if (!isAllowedDirectory(localFile)) {
                    documentFile = new AtomicReference<>(getDocumentDir(AppUtils.getAppContext(), localFile, false, false));
                }
                if (documentFile == null || documentFile.get() == null) {
                    if (files != null) {
                        Set<String> results = new HashSet<>(files.length);
                        for (File f : files) {
                            results.add(AppUtils.normalizeName(f.getName()));
                        }
                        return results;
                    }
                    if (canRead) {
                        return new HashSet<>(0);
                    }
                }
            } catch (Throwable ignored) {
            }
            DocumentFile df = documentFile != null ? documentFile.get() :
                    getDocumentDir(AppUtils.getAppContext(), localFile, false, false);
            if (df == null) {
                return new HashSet<>(0);
            }
            DocumentFile[] files2 = df.listFiles();
            Set<String> results2 = new HashSet<>(files2.length);
            for (DocumentFile sub : files2) {
                if (sub != null && sub.getName() != null) {
                    results2.add(AppUtils.normalizeName(sub.getName()));
                }
            }
            return results2;
        } catch (Exception e) {
            return new HashSet<>(0);
        }
    }

    /**
     * newName is either a name in the same folder or an absolute path starting with "/". Each step
     * runs only when the one before fails: java.io renameTo; for a same-folder name, the
     * document's rename; for an absolute path in another folder, DocumentsContract.moveDocument
     * into the target folder, then renameDocument when the name differs. Any exception gives
     * false. The cached document for this path is dropped before and after, so later lookups start
     * fresh.
     */
    public boolean rename(String newName) {
        File target = null, aside = null;
        try {
            AppUtils.documentCache.remove(normalizedPath(localFile));
            boolean absolute = newName.startsWith("/");
            File dstFile = absolute ? new File(newName) : null;
            if (localFile.renameTo(!absolute ? new File(localFile.getParentFile(), newName) : dstFile)) {
                return true;
            }
            // As the plain rename above, the document rename or move below replaces a file standing
            // at the new name only when it succeeds: that file is kept aside meanwhile, and put back
            // (finally) when the new name is still free afterwards.
            target = absolute ? dstFile : new File(localFile.getParentFile(), newName);
            // Example: target /d/a.mp4 is set aside as /d/.a.mp4.<nanoTime>. The leading dot and
            // the timestamp keep the aside name apart from the folder's other entries.
            aside = new File(target.getParentFile(), "." + target.getName() + "." + System.nanoTime());
            // Only a regular file is moved aside. When there is none, or the move fails, aside is
            // null and finally leaves the folder alone.
            if (!target.isFile() || !target.renameTo(aside)) aside = null;
            // if same parent
            if (dstFile == null || dstFile.getParentFile().equals(localFile.getParentFile())) {
                // true skips the cache, so the rename acts on a fresh lookup.
                DocumentFile df = getDocumentFile(AppUtils.getAppContext(), localFile, true);
                if (df != null) {
                    if (dstFile != null) {
                        // The java.io delete clears the target name for the document rename; a
                        // file set aside above is no longer at that name.
                        dstFile.delete();
                    } else {
                        new File(localFile.getParentFile(), newName).delete();
                    }
                    if (df.renameTo((dstFile != null ? dstFile.getName() : newName))) {
                        return true;
                    }
                }
            }
            // A move to another folder first clears dstFile with java.io, and clears it again when
            // the move gives no uri.
            if (absolute) {
                dstFile.delete();
                // moveDocument takes the source document, its current parent and the new parent,
                // all as uris from getContentUri(true).
                Uri moved = DocumentsContract.moveDocument(
                        AppUtils.getAppContext().getContentResolver(),
                        getContentUri(true),
                        new SmartFile(getParentFile()).getContentUri(true),
                        new SmartFile(dstFile.getParentFile()).getContentUri(true));
                if (moved != null) {
                    // moveDocument keeps the old name, so a different target name needs a second
                    // step; success means that rename returned a uri.
                    return dstFile.getName().equals(getName()) || DocumentsContract.renameDocument(
                            AppUtils.getAppContext().getContentResolver(), moved, dstFile.getName()) != null;
                }
                dstFile.delete();
            }
        } catch (Throwable ignored) {
        } finally {
            AppUtils.documentCache.remove(normalizedPath(localFile));
            // If the target name is now taken, the rename took effect and the old file set aside
            // is discarded; otherwise the old file goes back to its name.
            if (aside != null && target.exists()) {
                aside.delete();
            } else if (aside != null) {
                aside.renameTo(target);
            }
        }
        return false;
    }

    /**
     * The same 16 KB copy as writeBytes(Context, Uri, byte[]), but into a descriptor that the
     * SafDescriptor opens in mode "w". Returns false on any error, and both streams are closed in
     * finally.
     */
    public final boolean writeBytesViaDescriptor(Context context, SafDescriptor d, byte[] bytes) {
        InputStream bi = null;
        OutputStream fs = null;
        try {
            bi = new ByteArrayInputStream(bytes);
            fs = new SyncOnCloseOutputStream(ParcelFileDescriptor.adoptFd(d.openFd(context, "w")));
            byte[] buffer = new byte[16384];
            int read;
            while ((read = bi.read(buffer)) != -1) {
                fs.write(buffer, 0, read);
            }
            return true;
        } catch (Throwable e) {
            return false;
        } finally {
            AppUtils.closeQuietly(bi);
            AppUtils.closeQuietly(fs);
        }
    }

    /**
     * Streams bytes to the uri, opened in mode "w", in 16 KB chunks. Returns false on any error, a
     * null array included, and both streams are closed in finally.
     */
    public final boolean writeBytes(Context context, Uri uri, byte[] bytes) {
        InputStream bi = null;
        OutputStream os = null;
        try {
            bi = new ByteArrayInputStream(bytes);
            os = openOutputStream(context, uri, "w");
            byte[] buffer = new byte[16384];
            int read;
            while ((read = bi.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
            return true;
        } catch (Throwable e) {
            return false;
        } finally {
            AppUtils.closeQuietly(bi);
            AppUtils.closeQuietly(os);
        }
    }

    /**
     * Gathers files for this path with AppUtils.collectFiles and passes them to MediaScanner in
     * one call. Nothing is sent when the list is empty, and errors are dropped.
     */
    public void notifyMediaScanner() {
        try {
            List<SmartFile> scan = new ArrayList<>();
            AppUtils.collectFiles(localFile, scan);
            if (scan.size() > 0) {
                MediaScanner.scan(AppUtils.getAppContext(), scan);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Hashes the content with MessageDigest.getInstance(algorithm) and returns hex built from
     * AppUtils.HEX_LOWER. Gives "N/A" for a directory, when no stream opens, when cancel is set
     * between chunks, or on any error, an unknown algorithm included. Only java.io, the document
     * entry and the uri are tried.
     */
    public String computeDigest(String algorithm, AtomicBoolean cancel) {
        if (isDirectory()) return "N/A";
        InputStream in = null;
        try {
            in = new FileInputStream(localFile);
        } catch (Exception ignored) {
            try {
                DocumentFile df = getDocumentFileEntry(AppUtils.getAppContext(), localFile, false, false);
                if (df != null) {
                    in = openInputStream(AppUtils.getAppContext(), df.getUri());
                }
            } catch (Throwable ignored2) {
            }
            try {
                if (in == null && uri != null) {
                    in = openInputStream(AppUtils.getAppContext(), uri);
                }
            } catch (Exception ignored3) {
            }
            if (in == null) {
                return "N/A";
            }
        }
        String hex = "N/A";
        try {
            byte[] buffer = new byte[8192];
            int read;
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            while ((read = in.read(buffer)) != -1) {
                if (cancel.get()) return "N/A";
                digest.update(buffer, 0, read);
            }
            byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder(bytes.length * 2);
            // Each byte gives two characters, high nibble first. The mask undoes sign extension:
            // for (byte) 0xAB, which is -85, b >> 4 is -6 and & 0x0f makes it 10, while b & 0x0f
            // is 11.
            for (byte b : bytes)
                sb.append(AppUtils.HEX_LOWER[(b >> 4) & 0x0f]).append(AppUtils.HEX_LOWER[b & 0x0f]);
            hex = sb.toString();
        } catch (Exception ignored) {
        } finally {
            try {
                in.close();
            } catch (Throwable ignored) {
            }
        }
        return hex;
    }

    public String getPath() {
        return localFile.getPath();
    }

    public String getPath(boolean canonical) {
        return canonical ? getCanonicalPath() : localFile.getPath();
    }

    public String getFilePath() {
        return localFile.getAbsolutePath();
    }

    /**
     * The canonical path, which names the same file whatever path led to it.
     */
    public String getKey() {
        return getCanonicalPath();
    }

    public File toFile() {
        return localFile;
    }

    public SmartFile getParent() {
        File parent = localFile.getParentFile();
        return parent != null ? new SmartFile(parent) : null;
    }

    public Context getContext() {
        return AppUtils.getAppContext();
    }

    /**
     * The uri the object was made from wins over one computed from the path.
     */
    public Uri getUri() {
        return uri != null ? uri : getContentUri();
    }

    public String getUriString() {
        Uri u = getUri();
        // "" when no uri can be given, never null.
        return u != null ? u.toString() : "";
    }

    public Uri toUri() {
        return getContentUri();
    }

    /**
     * True for a path of the file system rather than a content uri.
     */
    public boolean isLocal() {
        return uri == null;
    }

    public boolean isFolder() {
        return isDirectory();
    }

    /**
     * Compares the name's ending without regard to case, using the root locale so the result does
     * not depend on the device language.
     */
    public boolean isTorrent() {
        return getName().toLowerCase(java.util.Locale.ROOT).endsWith(".torrent");
    }

    /**
     * An existing regular file.
     */
    public boolean isValid() {
        return exists() && isFile();
    }

    /**
     * An existing regular file with content.
     */
    public boolean isFinished() {
        return isValid() && getLength(false) > 0;
    }

    public boolean isReadable() {
        return canRead();
    }

    public boolean isAccessible() {
        return exists() && canRead();
    }

    public boolean isWritable() {
        return canWrite();
    }

    /**
     * An existing path needs write access to itself; a new one needs write access to its folder.
     */
    public boolean canCreate() {
        return exists() ? canWrite() : canWriteParent();
    }

    /**
     * A directory whose entries can be read; SmartFile::isListable serves as a listFiles filter.
     */
    public boolean isListable() {
        return isDirectory() && canRead();
    }

    public long length(boolean local) {
        return getLength(local);
    }

    public long getSize(boolean local) {
        return getLength(local);
    }

    public long getModified(boolean local) {
        return getLastModified(local);
    }

    public long computeSize(CancelSignal task) {
        return getTotalSize(task);
    }

    public String computeHash(String algorithm, AtomicBoolean cancel) {
        return computeDigest(algorithm, cancel);
    }

    public byte[] readBytes() {
        return readContent();
    }

    public InputStream openInputStream() {
        return openInput();
    }

    public OutputStream openOutputStream() throws FileNotFoundException {
        return openOutput();
    }

    public ParcelFileDescriptor openFileDescriptor(boolean isWrite) throws IOException {
        return openDescriptor(isWrite);
    }

    public int openFd(String mode) {
        return openFdInt(mode);
    }

    /**
     * Copies this file's content into dest, replacing what dest held. False on any error.
     */
    public boolean copyTo(File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = openInput();
            // openOutput truncates dest as soon as it opens, so when in is null the call returns
            // false with dest already emptied.
            out = new SmartFile(dest).openOutput();
            if (in == null || out == null) {
                return false;
            }
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (Throwable e) {
            return false;
        } finally {
            AppUtils.closeQuietly(in);
            AppUtils.closeQuietly(out);
        }
    }

    /**
     * Reads the whole file into memory and compares byte by byte. An unreadable file never
     * matches, and null data never matches readable content.
     */
    public boolean isSameContent(byte[] data) {
        byte[] content = readContent();
        return content != null && java.util.Arrays.equals(content, data);
    }

    public List<SmartFile> listChildren() {
        return listFiles();
    }

    public Set<String> getFileNames() {
        return listNames();
    }

    public boolean mkdirs() {
        return ensureDirectory();
    }

    public boolean makeDirectory() {
        return ensureDirectory();
    }

    public boolean deleteFile() {
        return delete();
    }

    public boolean deleteEntry() {
        return delete();
    }

    public boolean deleteQuick() {
        return delete();
    }

    public void deleteTree() {
        deleteRecursively(this);
    }

    public void deleteDirectory() {
        deleteRecursively(this);
    }

    /**
     * Called once the file stands at its final place: forgets the cached state of the path and
     * tells the media scanner.
     */
    public void commit() {
        refresh();
        notifyMediaScanner();
    }

    /**
     * Forgets what is known of this path, so the next checks ask the storage again.
     */
    public void refresh() {
        try { AppUtils.documentCache.remove(normalizedPath(localFile)); } catch (Throwable ignored) {}
    }

    /**
     * Uses the queryDataPath fallback, as getTreePath and getPathFromUri do.
     */
    public static String getPath(Context context, Uri uri) {
        return getPath(context, uri, true);
    }

    public static String getTreePath(Context context, Uri uri) {
        return getPath(context, uri, true);
    }

    public static boolean isSameVolume(SmartFile thisFile, SmartFile otherFile) {
        return isSameStorage(thisFile, otherFile);
    }

    /**
     * A move is a rename only within one storage volume; across volumes it is a copy.
     */
    public static boolean canMove(SmartFile from, SmartFile to) {
        // Same answer as isSameVolume; see isSameStorage for the checks.
        return isSameStorage(from, to);
    }

    public static DocumentFile toDocumentFile(File file) {
        return getDocumentFile(file);
    }

    /**
     * Derives a path from the provider's row for uri: the first row's DATA column when it has
     * text; else the display name when it already holds a "/"; else a path built from the document
     * id. Returns null when the query gives no row. The cursor is closed on every exit.
     */
    public static String queryDataPath(Context ctx, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            cursor.moveToFirst();
            String dataPath = null;
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (index != -1) {
                dataPath = cursor.getString(index);
            }
            if (!TextUtils.isEmpty(dataPath)) {
                return dataPath;
            }
            // getColumnIndexOrThrow throws when the provider has no display-name column, and that
            // exception leaves the method after the cursor is closed.
            dataPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
            try {
                if (dataPath.contains("/")) {
                    return dataPath;
                }
                // extract identifiers such as "primary:Download"
                int docIdIndex = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                        cursor.getColumnIndex("document_id") : -1;
                // Without a document_id column the uri path stands in:
                // "/document/primary:Download/a.txt" trims to "document/primary:Download/a.txt".
                String docId = docIdIndex != -1 ?
                        cursor.getString(docIdIndex) :
                        AppUtils.trim(uri.getPath(), "/");
                // Splits at the last colon and keeps only the text after the last slash before it,
                // so the example gives the volume "primary" and the rest "Download/a.txt". With no
                // colon, the display name is returned.
                int colon = docId.lastIndexOf(':');
                if (colon == -1) {
                    return dataPath;
                }
                String part = docId.substring(0, colon);
                String remaining = AppUtils.trim(docId.substring(colon + 1), "/");
                int slash = part.lastIndexOf('/');
                if (slash != -1) {
                    part = part.substring(slash + 1);
                }
                // The primary volume maps to AppUtils.getStorageRoot(ctx, true) plus the rest. Any
                // other volume id maps to /storage/<id>/<rest>: "1234-ABCD:Movies/a.mp4" gives
                // "/storage/1234-ABCD/Movies/a.mp4".
                if ("primary".equals(part)) {
                    String root = AppUtils.getStorageRoot(ctx, true);
                    if (!TextUtils.isEmpty(root)) {
                        return root + "/" + remaining;
                    }
                    return dataPath;
                }
                return "/storage/" + part + "/" + remaining;
            } catch (Throwable ignored) {
                return dataPath;
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Finds the mount path of a volume id through StorageManager.getVolumeList, read by
     * reflection. "primary" matches the volume whose isPrimary is true, and any id matches a
     * volume whose uuid equals it. A reflection failure falls through to the derived path below.
     */
    public static String getVolumePath(android.os.storage.StorageManager mgr, String volumeId) {
        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = mgr.getClass().getMethod("getVolumeList");
            Method getUuid = storageVolumeClazz.getMethod("getUuid");
            Method getPath = getPathMethod(storageVolumeClazz);
            Method isPrimary = storageVolumeClazz.getMethod("isPrimary");

            Object result = getVolumeList.invoke(mgr);

            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                if ("primary".equals(volumeId) && (boolean) isPrimary.invoke(storageVolumeElement)) {
                    String path = toStringOrNull(getPath.invoke(storageVolumeElement));
                    if (!TextUtils.isEmpty(path)) {
                        return path;
                    }
                }
                String uuid = (String) getUuid.invoke(storageVolumeElement);
                if (uuid != null && uuid.equals(volumeId)) {
                    String path = toStringOrNull(getPath.invoke(storageVolumeElement));
                    if (!TextUtils.isEmpty(path)) {
                        return path;
                    }
                }
            }
        } catch (Exception ex) {
        }
        // no matching volume: derive the path from the volume id
        String fallbackPath = null;
        // Without a matching volume, an id other than "primary" or "emulated" becomes
        // /storage/<id>. Those two give /storage/emulated/0 only on legacy storage and null
        // otherwise; an empty id also gives null.
        if (!TextUtils.isEmpty(volumeId)) {
            if (!volumeId.equals("primary") && !volumeId.equals("emulated")) {
                return new File("/storage", volumeId).getAbsolutePath();
            }
            if (AppUtils.isLegacyStorage()) {
                fallbackPath = "/storage/emulated/0";
            }
        }
        return fallbackPath;
    }

    /**
     * API 30 and later prefer getDirectory, which returns a File that toStringOrNull turns into
     * its path. Earlier releases, and a missing getDirectory, use getPath.
     */
    public static Method getPathMethod(Class<?> storageVolumeClazz) throws NoSuchMethodException {
        Method method;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                method = storageVolumeClazz.getMethod("getDirectory");
            } catch (Exception e) {
                method = storageVolumeClazz.getMethod("getPath");
            }
        } else {
            method = storageVolumeClazz.getMethod("getPath");
        }
        return method;
    }

    /**
     * Maps an externalstorage content uri to a path. The volume id from the tree segment gives the
     * mount path, and the text after the colon of the document or tree id is appended. Non-content
     * uris and errors give null. When the volume lookup fails or gives a blank path (a uri without
     * a leading "tree" segment makes getVolumeId throw), fallback chooses between queryDataPath
     * and null.
     */
    public static String getPath(final Context context, final Uri uri, boolean fallback) {
        if (uri != null) {
            try {
                if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("content")) {
                    String volumePath;
                    try {
                        StorageManager mgr = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                        volumePath = getVolumePath(mgr, getVolumeId(uri));
                    } catch (Throwable e) {
                        return fallback ? queryDataPath(context, uri) : null;
                    }
                    if (AppUtils.isBlank(volumePath)) {
                        return fallback ? queryDataPath(context, uri) : null;
                    }
                    String path = AppUtils.trimEnd(volumePath, File.separator);
                    List<String> pathSegments = uri.getPathSegments();
                    // Example: segments "tree", "primary:Download", "document",
                    // "primary:Download/a.txt" (getPathSegments decodes %2F inside a segment) give
                    // the volume path plus "/Download/a.txt". Only the text between the first and
                    // second colon is used, and an id with nothing after its colon gives null.
                    if (pathSegments.size() >= 4 && "document".equals(pathSegments.get(2))) {
                        // <volume>:remaining file name
                        String[] parts = pathSegments.get(3).split(":");
                        if (parts.length >= 2 && !AppUtils.isBlank(parts[1])) {
                            String firstPart = parts[1];
                            for (int i = 4; i < pathSegments.size(); i++) {
                                firstPart += File.separator + pathSegments.get(i);
                            }
                            return path + File.separator + AppUtils.trim(firstPart, File.separator);
                        }
                        return null;
                    }
                    // A tree uri without a document part names the tree root:
                    // "primary:Download/Sub" gives the volume path plus "/Download/Sub", and
                    // "primary:" gives the volume path itself.
                    if (pathSegments.size() >= 2 && "tree".equals(pathSegments.get(0))) {
                        // extract <volume>:<remaining file path>
                        String[] parts = pathSegments.get(1).split(":");
                        if (parts.length > 1) {
                            String tpath = "";
                            for (String part : parts[1].split("/")) {
                                tpath = tpath + File.separator + part;
                            }
                            path = path + File.separator + AppUtils.trim(tpath, File.separator);
                        }
                    }
                    return path;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getPath(context, uri, true);
    }

    /**
     * Prefers a readable path resolved from the uri. When neither the uri text nor that path ends
     * in ".torrent", the resolved path is returned as it is, even if null or unreadable. Otherwise
     * the content is read through the resolver, parsed as a torrent for its info hash, and saved
     * at AppUtils.getTorrentPathForHash, whose path is returned. A read or parse failure gives
     * null.
     */
    public static String getTorrentPath(Context context, Uri uri) {
        try {
            String torrentPath = getPath(context, uri, true);
            if (torrentPath != null && new SmartFile(torrentPath).canRead()) {
                return torrentPath;
            }
            if (!uri.toString().toLowerCase().endsWith(".torrent")
                    && (torrentPath == null || !torrentPath.toLowerCase().endsWith(".torrent"))) {
                return torrentPath;
            }
            byte[] data;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                data = readBytes(in);
            }
            TorrentInfo info = new TorrentInfo(data);
            String infoHash = info.infoHash().toString();
            SmartFile mFile = new SmartFile(AppUtils.getTorrentPathForHash(context, infoHash));
            mFile.writeBytes(data);
            return mFile.getAbsolutePath();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Reads in to its end in 1 KB steps without closing it; the caller owns the stream.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        try {
            int len;
            while ((len = in.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            return byteBuffer.toByteArray();
        } finally {
            AppUtils.closeQuietly(byteBuffer);
        }
    }

    /**
     * Outside legacy storage, and after any error, every path passes. On legacy storage a path
     * passes only when it equals the Download or Documents folder of the primary or secondary
     * storage root, or lies below that root's Android folder. Equality is exact: <root>/Download
     * passes, but <root>/Download/a.mp4 and <root>/Android itself do not.
     */
    public static boolean isAllowedDirectory(File rpath) {
        try {
            if (AppUtils.isLegacyStorage()) {
                String path = normalizedPath(rpath);
                String pack = AppUtils.getStorageRoot(AppUtils.getAppContext(), true);
                if (!TextUtils.isEmpty(pack) && (path.equals(pack + File.separator + "Download") || path.equals(pack + File.separator + "Documents") || path.startsWith(pack + File.separator + "Android" + File.separator))) {
                    return true;
                }
                String ext = AppUtils.getStorageRoot(AppUtils.getAppContext(), false);
                if (!TextUtils.isEmpty(ext)) {
                    return path.equals(ext + File.separator + "Download") || path.equals(ext + File.separator + "Documents") || path.startsWith(ext + File.separator + "Android" + File.separator);
                } else {
                    return false;
                }
            }
        } catch (Throwable ignored) {}
        return true;
    }

    public static String toStringOrNull(final Object result) {
        return result == null ? null : result.toString();
    }

    /**
     * Gives the cache key for documentCache and the path the tree lookups split. On legacy
     * storage, /sdcard and paths below it are resolved to their canonical form so both spellings
     * of one file share a key. Other paths keep their absolute form, with links unresolved.
     */
    public static String normalizedPath(File f) {
        String path = f.getAbsolutePath();
        if (AppUtils.isLegacyStorage() && (path.equals("/sdcard") || path.startsWith("/sdcard/"))) {
            try {
                path = f.getCanonicalPath();
            } catch (IOException ignored) {
            }
        }
        return path;
    }

    /**
     * Finds the document for a regular file, creating an empty "application/octet-stream" one when
     * create is set. Order: the cached entry (unless checkParent), the direct document uri built
     * under the storage root, then a walk to the parent folder and findFile. A folder at the path
     * gives null, and results are cached by normalizedPath.
     */
    public static DocumentFile getDocumentFileEntry(Context context, File target, boolean create, boolean checkParent) {
        try {
            String keyPath = normalizedPath(target);
            if (!checkParent) {
                DocumentFile df = (DocumentFile) AppUtils.documentCache.get(keyPath);
                if (df != null && df.isFile()) return df;
            }

            File parent = target.getParentFile();
            if (parent == null) {
                return DocumentFile.fromFile(target);
            }

            String fileName = target.getName();
            String root = getStorageRoot(context, target);

            // getDocumentFileFromTree answers without walking the tree, but it returns an object
            // even for a missing document, so exists and isFile are checked separately.
            DocumentFile df = getDocumentFileFromTree(context, root, target);
            if (df != null) {
                if (df.isFile()) {
                    AppUtils.documentCache.put(keyPath, df);
                    return df;
                } else {
                    // A folder at the path passes neither test and falls to the walk below, where
                    // findFile reports it as not a file.
                    if (!df.exists()) {
                        if (!create)
                            return null;

                        // The parent is addressed directly too; when it is missing, the walk below
                        // can still create it.
                        DocumentFile parentDf = getDocumentFileFromTree(context, root, target.getParentFile());

                        if (parentDf != null && parentDf.exists()) {
                            parentDf = parentDf.createFile("application/octet-stream", fileName);
                            if (parentDf != null) {
                                AppUtils.documentCache.put(keyPath, parentDf);
                                return parentDf;
                            }
                        }
                    }
                }
            }

            // The parent is looked up without creating first, so a cached folder is reused; only
            // when that fails is the parent created.
            DocumentFile path = getDocumentDir(context, parent, false, checkParent);
            if (path == null && create) {
                path = getDocumentDir(context, parent, create, checkParent);
            }
            if (path != null) {
                df = path.findFile(fileName);
                if (df != null) {
                    if (df.isFile()) {
                        path = df;
                    } else {
                        path = null;
                    }
                } else if (create) {
                    path = path.createFile("application/octet-stream", fileName);
                } else {
                    path = null;
                }
            }
            if (path != null) {
                AppUtils.documentCache.put(keyPath, path);
            }
            return path;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static DocumentFile getDocumentFile(File file) {
        return getDocumentFile(AppUtils.getAppContext(), file, false);
    }

    /**
     * Returns the document at the path, file or folder, or null. execute skips the cache read, but
     * the result is still cached. A path outside every storage root is treated as plain java.io
     * and wrapped by DocumentFile.fromFile when it exists. Inside a root the direct document uri
     * is tried first; when that cannot be built, the walk starts at the root's tree and follows
     * each segment with findFile.
     */
    public static DocumentFile getDocumentFile(Context c, final File target, boolean execute) {
        try {
            String path = normalizedPath(target);
            if (!execute) {
                DocumentFile df = (DocumentFile) AppUtils.documentCache.get(path);
                if (df != null) return df;
            }
            // paths outside the known storage roots are plain files
            String root = getStorageRoot(c, target);
            if (root == null) {
                return target.exists() ? DocumentFile.fromFile(target) : null;
            }

            // Gets the segments below the root: root /storage/1234-ABCD and path
            // /storage/1234-ABCD/Movies/a.mp4 give "Movies" and "a.mp4". The root itself gives one
            // empty segment, which selects the tree root.
            String[] parts = (root.length() < path.length()) ? path.substring(root.length() + 1).split("/") : new String[] {""};

            if (parts.length > 0 && !TextUtils.isEmpty(parts[0])) {
                // A direct document that does not exist gives null at once, without the walk.
                DocumentFile dnfts0 = getDocumentFileFromTree(c, root, target);
                if (dnfts0 != null) {
                    if (dnfts0.exists()) {
                        AppUtils.documentCache.put(path, dnfts0);
                        return dnfts0;
                    } else {
                        return null;
                    }
                }
            }

            DocumentFile df = DocumentFile.fromTreeUri(c, getTreeUri(c, root, new File(root)));

            if (df != null) {
                for (String part : parts) {
                    if (!AppUtils.isBlank(part)) {
                        // Each findFile lists the folder it searches, so a deep path costs one
                        // listing per segment; the cache spares repeated walks.
                        DocumentFile nf = df.findFile(part);
                        if (nf == null) {
                            return null;
                        }
                        df = nf;
                    }
                }

                AppUtils.documentCache.put(path, df);
            }

            return df;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns the first root that is the path or a folder above it, comparing canonical paths. It
     * tries AppUtils.getStorageRoots, then the secondary roots, then a path that is itself a
     * volume directory, /storage/<name> with exactly two slashes. null makes the tree lookups
     * treat the path as plain java.io.
     */
    public static String getStorageRoot(Context context, File target) {
        String absPath = canonicalPath(target);

        for (String pack : AppUtils.getStorageRoots(context, false)) {
            if (absPath.equals(pack) || absPath.startsWith(pack + "/")) {
                return pack;
            }
        }

        for (String ext : AppUtils.getSecondaryStorageRoots(context, false)) {
            if (absPath.equals(ext) || absPath.startsWith(ext + "/")) {
                return ext;
            }
        }

        if (absPath.startsWith("/storage/") && AppUtils.countChar(absPath, '/') == 2) {
            return absPath;
        }

        return null;
    }

    /**
     * Takes the text before the first colon of the tree id: "primary:Download" gives "primary".
     * getTreeDocId throws IllegalArgumentException when the uri has no tree segment.
     */
    public static String getVolumeId(Uri rawUri) {
        String result = null;
        String volumeId = getTreeDocId(rawUri);
        String[] split = volumeId.split(":");
        if (split.length > 0) {
            result = split[0];
        }
        return result;
    }

    /**
     * True when both paths are internal, or both external, per AppUtils. Failing those, both must
     * resolve to tree uris with the same volume id. Anything else, an unresolvable path or an
     * error included, counts as different storage.
     */
    public static boolean isSameStorage(SmartFile thisFile, SmartFile otherFile) {
        try {
            if (AppUtils.isInternalPath(AppUtils.getAppContext(), thisFile.getAbsolutePath())) {
                return AppUtils.isInternalPath(AppUtils.getAppContext(), otherFile.getAbsolutePath());
            } else if (AppUtils.isExternalPath(AppUtils.getAppContext(), thisFile.getAbsolutePath())) {
                return AppUtils.isExternalPath(AppUtils.getAppContext(), otherFile.getAbsolutePath());
            } else {
                String root1 = getTreeRootName(thisFile.localFile);
                if (!TextUtils.isEmpty(root1)) {
                    String root2 = getTreeRootName(otherFile.localFile);
                    if (!TextUtils.isEmpty(root2)) {
                        return root1.equals(root2);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the volume id from the document's uri text: ".../tree/primary%3ADownload" gives
     * "primary". The id must come before an encoded colon and hold no other escape; otherwise, or
     * for a uri outside that tree prefix, the result is null.
     */
    public static String getTreeRootName(File file) {
        DocumentFile df = getDocumentFile(file);
        if (df != null) {
            String path = df.getUri().toString();
            String prefix = "content://com.android.externalstorage.documents/tree/";
            if (path.startsWith(prefix)) {
                path = path.substring(prefix.length());
                int colon = path.indexOf("%3A");
                if (colon != -1) {
                    String root = path.substring(0, colon);
                    if (!root.contains("%")) {
                        return root;
                    }
                }
            }
        }
        return null;
    }

    public static boolean acceptChild(ArchiveFilter filter, File dir, String name) {
        return filter.accept(new SmartFile(dir, name));
    }

    /**
     * Checks only AppUtils.getStorageRoots, not the secondary roots, by canonical path; errors
     * give false.
     */
    public static boolean isInStorageRoot(File target) {
        try {
            String absPath = canonicalPath(target);

            for (String pack : AppUtils.getStorageRoots(AppUtils.getAppContext(), false)) {
                if (absPath.equals(pack) || absPath.startsWith(pack + "/")) {
                    return true;
                }
            }
        } catch (Throwable ignored) { }
        return false;
    }

    /**
     * Finds the folder at the path in the document tree, creating each missing segment when create
     * is set, and caches it; checkParent skips the cache read. Outside every storage root java.io
     * decides: with create the result rests on mkdirs, which is false for a folder that already
     * exists; without create it rests on isDirectory.
     */
    public static DocumentFile getDocumentDir(Context context, final File file, boolean create, boolean checkParent) {
        try {
            String path = normalizedPath(file);
            if (!checkParent) {
                DocumentFile df = (DocumentFile) AppUtils.documentCache.get(path);
                if (df != null && df.isDirectory()) return df;
            }
            // paths outside the known storage roots are plain directories
            String root = getStorageRoot(context, file);
            if (root == null) {
                return create ? (file.mkdirs() ? DocumentFile.fromFile(file) : null) : file.isDirectory() ? DocumentFile.fromFile(file) : null;
            }
            String[] parts = (root.length() < path.length()) ? path.substring(root.length() + 1).split("/") : new String[] {""};

            Uri uri = getTreeUri(context, root, new File(root));
            DocumentFile df = DocumentFile.fromTreeUri(context, uri);

            if (df != null) {
                // For a root ending in "1DM" that the tree does not show, with create set, the
                // folder above it (the root minus its last four characters) is opened as a tree
                // and the child "1DM" looked up there; without that child the result is null.
                if (create && root.endsWith("1DM") && !df.exists()) {
                    String parentRoot = root.substring(0, root.length() - 4);
                    uri = getTreeUri(context, root, new File(parentRoot));
                    df = DocumentFile.fromTreeUri(context, uri);
                    df = df.findFile("1DM");
                    if (df == null)
                        return null;
                }
                // The direct document is tried first, and an existing folder is cached and
                // returned. A direct document that is not a folder ends the lookup when create is
                // unset; with create, or when no direct uri can be built, the walk below runs.
                if (parts.length > 0 && !TextUtils.isEmpty(parts[0])) {
                    DocumentFile dnfts0 = getDocumentFileFromTree(context, root, file);
                    if (dnfts0 != null) {
                        if (dnfts0.isDirectory()) {
                            AppUtils.documentCache.put(path, dnfts0);
                            return dnfts0;
                        } else {
                            if (!create)
                                return null;
                        }
                    }
                }
                for (String part : parts) {
                    if (!AppUtils.isBlank(part)) {
                        DocumentFile nf = df.findFile(part);
                        if (nf != null) {
                            df = nf;
                        } else {
                            if (!create) return null;
                            // Each missing segment is made with createDirectory. One failure gives
                            // null and leaves the folders already made.
                            nf = df.createDirectory(part);
                            if (nf == null)
                                return null;
                            df = nf;
                        }
                    }
                }
                // The walk can end on a file with the same name, which is not returned.
                df = df.isDirectory() ? df : null;
                if (df != null) {
                    AppUtils.documentCache.put(path, df);
                }
            }
            return df;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns the second path segment of a tree uri, decoded: .../tree/primary%3ADownload gives
     * "primary:Download". Throws for a uri whose first segment is not "tree".
     */
    public static String getTreeDocId(Uri rawUri) {
        List<String> paths = rawUri.getPathSegments();
        if (paths.size() < 2 || !"tree".equals(paths.get(0))) {
            throw new IllegalArgumentException("Invalid URI: " + rawUri);
        }
        return paths.get(1);
    }

    /**
     * Matches a storage volume by reflection: its path equals actualRoot, or equals "/" plus the
     * first two segments of the file path (for example /storage/1234-ABCD). Returns the volume's
     * uuid and path, or null on no match or error. The uuid can be null, which getTreeUri and
     * getDocumentUri treat as no match.
     */
    public static Pair<String, String> findVolumePair(Context context, String actualRoot, String[] splitted) {
        try {
            StorageManager mgr = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = mgr.getClass().getMethod("getVolumeList");
            Method getUuid = storageVolumeClazz.getMethod("getUuid");
            Method getPath = getPathMethod(storageVolumeClazz);
            Object result = getVolumeList.invoke(mgr);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = toStringOrNull(getPath.invoke(storageVolumeElement));
                if (path != null) {
                    if (path.equals(actualRoot)) {
                        String uuid = (String) getUuid.invoke(storageVolumeElement);
                        return new Pair<>(uuid, path);
                    } else if (splitted.length > 1 && path.equals("/" + splitted[0] + "/" + splitted[1])) {
                        String uuid = (String) getUuid.invoke(storageVolumeElement);
                        return new Pair<>(uuid, path);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static Uri getTreeUri(Context context, final String actualRoot, final File file) {
        try {
            if (AppUtils.isBlank(actualRoot)) {
                return null;
            }
            String path = normalizedPath(file);
            String[] splitted = AppUtils.trim(path,"/").split("/", -1);
            Pair<String, String> volumePair = findVolumePair(context, actualRoot, splitted);
            if (volumePair == null || AppUtils.isBlank(volumePair.first)) {
                if (splitted.length >= 2 && !AppUtils.isBlank(splitted[0]) && !AppUtils.isBlank(splitted[1]) && splitted[0].equals("storage")) {
                    // On legacy storage, /storage/emulated/... and /storage/primary/... map to the
                    // primary volume at /storage/emulated/0. Elsewhere those two give null, and
                    // any other /storage/<id> names that volume.
                    if (AppUtils.isLegacyStorage()) {
                        if (splitted[1].equals("primary") || splitted[1].equals("emulated")) {
                            volumePair = new Pair<>("emulated", "/storage/emulated/0");
                        } else {
                            volumePair = new Pair<>(splitted[1], "/" + splitted[0] + "/" + splitted[1]);
                        }
                    } else if (splitted[1].equals("primary") || splitted[1].equals("emulated")) {
                        return null;
                    } else {
                        volumePair = new Pair<>(splitted[1], "/" + splitted[0] + "/" + splitted[1]);
                    }
                } else {
                    return null;
                }
            }

            StringBuilder stringBuilder = new StringBuilder();

            // The relative part is empty when the path is the volume itself, the rest after the
            // volume path when the path lies below it, and otherwise the segments after the one
            // equal to the volume id.
            if (TextUtils.isEmpty(volumePair.second) || !path.equals(volumePair.second)) {
                if (!TextUtils.isEmpty(volumePair.second) && path.startsWith(volumePair.second + "/")) {
                    stringBuilder.append(path.replaceFirst(volumePair.second + "/", ""));
                } else {
                    boolean foundPrimary = false;
                    for (int i = 0, size = splitted.length; i < size; i++) {
                        String sub = splitted[i];
                        if (!foundPrimary && sub.equals(volumePair.first)) {
                            foundPrimary = true;
                            // For "emulated" the next segment, the user number, is skipped too:
                            // a/emulated/0/Download gives "Download".
                            if (sub.equals("emulated")) {
                                i++;
                            }
                        } else if (foundPrimary) {
                            if (stringBuilder.length() > 0) {
                                stringBuilder.append("/");
                            }
                            stringBuilder.append(sub);
                        }
                    }
                }
            }

            // The uri names the primary volume "primary", so the "emulated" id is renamed only
            // after it has served to find segments.
            if (volumePair.first.equals("emulated")) {
                volumePair = new Pair<>("primary", volumePair.second);
            }

            Uri results = Uri.parse("content://com.android.externalstorage.documents/tree/" +
                    volumePair.first +
                    "%3A" +
                    encodeUriPart(stringBuilder.toString()));

            return results;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Builds a tree-and-document uri: the tree part from actualRoot and the document part from
     * file, each taken as the path relative to the volume, as in getTreeUri. Root
     * /storage/1234-ABCD and file /storage/1234-ABCD/Movies/a b.mp4 give
     * .../tree/1234-ABCD%3A/document/1234-ABCD%3AMovies%2Fa%20b.mp4. The document need not exist.
     */
    public static Uri getDocumentUri(Context context, final String actualRoot, final File file) {
        try {
            if (AppUtils.isBlank(actualRoot)) {
                return null;
            }
            String path = normalizedPath(file);
            String[] splitted = AppUtils.trim(path,"/").split("/", -1);
            Pair<String, String> volumePair = findVolumePair(context, actualRoot, splitted);
            if (volumePair == null || AppUtils.isBlank(volumePair.first)) {
                if (splitted.length >= 2 && !AppUtils.isBlank(splitted[0]) && !AppUtils.isBlank(splitted[1]) && splitted[0].equals("storage")) {
                    if (AppUtils.isLegacyStorage()) {
                        if (splitted[1].equals("primary") || splitted[1].equals("emulated")) {
                            volumePair = new Pair<>("emulated", "/storage/emulated/0");
                        } else {
                            volumePair = new Pair<>(splitted[1], "/" + splitted[0] + "/" + splitted[1]);
                        }
                    } else if (splitted[1].equals("primary") || splitted[1].equals("emulated")) {
                        return null;
                    } else {
                        volumePair = new Pair<>(splitted[1], "/" + splitted[0] + "/" + splitted[1]);
                    }
                } else {
                    return null;
                }
            }

            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder rootBuilder = new StringBuilder();

            if (TextUtils.isEmpty(volumePair.second) || !path.equals(volumePair.second)) {
                if (!TextUtils.isEmpty(volumePair.second) && path.startsWith(volumePair.second + "/")) {
                    stringBuilder.append(path.replaceFirst(volumePair.second + "/", ""));
                } else {
                    boolean foundPrimary = false;
                    for (int i = 0, size = splitted.length; i < size; i++) {
                        String sub = splitted[i];
                        if (!foundPrimary && sub.equals(volumePair.first)) {
                            foundPrimary = true;
                            if (sub.equals("emulated")) {
                                i++;
                            }
                        } else if (foundPrimary) {
                            if (stringBuilder.length() > 0) {
                                stringBuilder.append("/");
                            }
                            stringBuilder.append(sub);
                        }
                    }
                }
            }
            // The same relative-path steps applied to actualRoot give the tree part, so a root
            // below a volume such as /storage/1234-ABCD/Movies yields the tree 1234-ABCD%3AMovies.
            if (TextUtils.isEmpty(volumePair.second) || !actualRoot.equals(volumePair.second)) {
                if (!TextUtils.isEmpty(volumePair.second) && actualRoot.startsWith(volumePair.second + "/")) {
                    rootBuilder.append(actualRoot.replaceFirst(volumePair.second + "/", ""));
                } else {
                    String[] rSplitted = AppUtils.trim(actualRoot,"/").split("/", -1);
                    boolean foundPrimary = false;
                    for (int i = 0, size = rSplitted.length; i < size; i++) {
                        String sub = rSplitted[i];
                        if (!foundPrimary && sub.equals(volumePair.first)) {
                            foundPrimary = true;
                            if (sub.equals("emulated")) {
                                i++;
                            }
                        } else if (foundPrimary) {
                            if (rootBuilder.length() > 0) {
                                rootBuilder.append("/");
                            }
                            rootBuilder.append(sub);
                        }
                    }
                }
            }

            if (volumePair.first.equals("emulated")) {
                volumePair = new Pair<>("primary", volumePair.second);
            }

            Uri results = Uri.parse("content://com.android.externalstorage.documents/tree/" +
                    volumePair.first +
                    "%3A" +
                    encodeUriPart(rootBuilder.toString()) +
                    "/document/" +
                    volumePair.first +
                    "%3A" +
                    encodeUriPart(stringBuilder.toString()));

            return results;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Escapes only space, "#", "?" and "/"; "%" and all other characters pass unchanged. "a b/c"
     * gives "a%20b%2Fc".
     */
    public static String encodeUriPart(String part) {
        try {
            part = part.replace(" ", "%20").replace("#", "%23").replace("?", "%3F").replace("/", "%2F");
        } catch (Throwable ignored) {
        }
        return part;
    }

    /**
     * Builds a tree DocumentFile for the root's tree uri, then replaces its private mUri field
     * with the target's document uri, so the object answers for the target without walking the
     * tree. It is returned whether or not the target exists, and callers check exists, isFile or
     * isDirectory. null when the document uri cannot be built or reflection fails.
     */
    public static DocumentFile getDocumentFileFromTree(Context context, String rootPath, File target) {
        try {
            Uri uri = getDocumentUri(context, rootPath, target);
            if (uri != null) {
                DocumentFile df = DocumentFile.fromTreeUri(context, getTreeUri(context, rootPath, new File(rootPath)));
                if (df != null) {
                    // point the tree document at the target document uri
                    Field mUri = df.getClass().getDeclaredField("mUri");
                    // The field is private, so it is looked up on the runtime class of df and
                    // opened for writing.
                    mUri.setAccessible(true);
                    mUri.set(df, uri);
                }
                return df;
            }
        } catch (Throwable ignored) { }
        return null;
    }

    // ---- members the engine, the services and the screens call

    /**
     * The mode the SAF name of open(String) is opened in when FFmpeg asks for it: "r" or "w".
     */
    public String openMode = "r";

    /**
     * Shared by every instance. The first id handed out is 1 and ids only grow, so each "saf:"
     * name from open(String) differs from the ones before it.
     */
    public static final java.util.concurrent.atomic.AtomicInteger lastSafId = new java.util.concurrent.atomic.AtomicInteger();

    /**
     * True when java.io may write this path: the file, or when it does not exist yet its folder.
     */
    public boolean canWriteLocally() {
        // A file made from a content uri never counts, whatever its path. A missing file is judged
        // by its folder, which must also pass isAllowedDirectory.
        File target = localFile.exists() ? localFile : localFile.getParentFile();
        return uri == null && target != null && target.canWrite() && isAllowedDirectory(target);
    }

    /**
     * The name FFmpeg opens this file by in mode "r" or "w": the path when java.io can read
     * (write) it, else a "saf:<id>.<extension>" name kept in AppUtils.getSafFiles() until
     * FFmpeg's SAF callback opens it through openFd(Context).
     */
    public String open(String mode) {
        // Any mode containing "w" counts as writing. Reading needs only java.io read access and no
        // uri; isAllowedDirectory applies only to writing.
        boolean write = mode != null && mode.contains("w");
        if (write ? canWriteLocally() : (uri == null && localFile.canRead())) {
            return localFile.getAbsolutePath();
        }
        // A copy is registered, not this object, so each name keeps its own openMode and this
        // file's mode is untouched; the copy shares localFile and uri.
        SmartFile entry = new SmartFile(localFile);
        entry.uri = uri;
        entry.openMode = write ? "w" : "r";
        int id = lastSafId.incrementAndGet();
        android.util.SparseArray files = AppUtils.getSafFiles();
        synchronized (files) {
            files.put(id, entry);
        }
        String extension = getExtension();
        // Example: a clip.mp4 that java.io cannot write, with the counter at 6, gives "saf:7.mp4".
        // A name without an extension, or whose only dot comes first, gives "saf:7".
        return "saf:" + id + (extension.isEmpty() ? "" : "." + extension);
    }

    /**
     * Opens the descriptor FFmpeg asked for by the SAF name of open(String), in its mode; -1 when
     * no route opens it. The caller closes it.
     */
    public int openFd(Context context) {
        // Tries the path's routes in openMode first and the uri last. The mode comes from
        // open(String): "r" unless open registered a write.
        int fd = openFdInt(openMode);
        if (fd == -1 && uri != null) {
            try {
                return context.getContentResolver().openFileDescriptor(uri, openMode).detachFd();
            } catch (Throwable ignored) {
            }
        }
        return fd;
    }

    /**
     * Drops the SAF names open(String) gave out for this file that FFmpeg has not opened, and
     * forgets the cached state of the path.
     */
    public void close() {
        android.util.SparseArray files = AppUtils.getSafFiles();
        synchronized (files) {
            // Walks backward so removeAt does not shift entries still to be visited. Entries are
            // matched with equals, so names registered by any object for the same path are removed
            // too.
            for (int i = files.size() - 1; i >= 0; i--) {
                if (equals(files.valueAt(i))) {
                    files.removeAt(i);
                }
            }
        }
        refresh();
    }

    /**
     * Reached through a content uri: the one it was made from, or a document of a granted tree
     * because java.io cannot write the path.
     */
    public boolean isContentUri() {
        if (uri != null) return true;
        if (canWriteLocally()) return false;
        DocumentFile df = getDocumentFile(AppUtils.getAppContext(), localFile, false);
        return df != null && "content".equalsIgnoreCase(df.getUri().getScheme());
    }

    /**
     * Opened through a uri of its own (see toFileUri) rather than the uri of its path: the content
     * uri it was made from, a file in the app's data (FileProvider), or a document of a granted
     * tree that java.io cannot read.
     */
    public boolean hasContentUri() {
        if (uri != null) return true;
        try {
            // Files in the app's data count before readability is checked, since toFileUri hands
            // them out as FileProvider uris even when java.io can read them.
            if (AppUtils.isInAppDataPath(AppUtils.getAppContext(), getCanonicalPath())) return true;
            if (localFile.canRead()) return false;
            DocumentFile df = getDocumentFile(AppUtils.getAppContext(), localFile, false);
            return df != null && "content".equalsIgnoreCase(df.getUri().getScheme());
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean usesCustomHandler() {
        return hasContentUri();
    }

    /**
     * An existing file with content, which can serve as input as it is.
     */
    public boolean isFileBacked() {
        return isFinished();
    }

    /**
     * Whether a file stands at path, looked up as this file is (java.io, then the document tree).
     */
    public boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new SmartFile(path).exists();
    }

    /**
     * Whether file can be reached, through java.io or the document tree.
     */
    public boolean ensureExists(File file) {
        return file != null && new SmartFile(file).exists();
    }

    /**
     * Makes this folder and the folders above it (see ensureDirectory).
     */
    public boolean ensureExists() {
        return ensureDirectory();
    }

    public boolean create() {
        return ensureDirectory();
    }

    public boolean load() {
        return ensureDirectory();
    }

    public boolean prepare() {
        return ensureDirectory();
    }

    /**
     * Whether path names this file: the same path, or the same canonical path.
     */
    public boolean isSamePath(String path) {
        if (TextUtils.isEmpty(path)) return false;
        // The plain text comparison runs first. The canonical comparison resolves links and dots,
        // so "/a/./b" matches "/a/b".
        return path.equals(localFile.getPath()) || getCanonicalPath().equals(canonicalPath(new File(path)));
    }

    public boolean hasPath(String path) {
        return isSamePath(path);
    }

    /**
     * The folder the file stands in.
     */
    public String getRoot() {
        return localFile.getParent();
    }

    /**
     * The path below getRoot(): the file name.
     */
    public String getRelativePath() {
        return getName();
    }

    /**
     * The extension of the name without the dot, "" when it has none.
     */
    public String getExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading dot from starting an extension: "a.tar.gz" gives "gz",
        // ".nomedia" gives "", and "clip." gives "".
        return dot > 0 ? name.substring(dot + 1) : "";
    }

    /**
     * The absolute path without the extension, e.g. "/a/b.ts" gives "/a/b".
     */
    public String getBasePath() {
        String path = localFile.getAbsolutePath();
        String extension = getExtension();
        // One more character than the extension is cut, for the dot; "clip." has an empty
        // extension and so keeps its trailing dot.
        return extension.isEmpty() ? path : path.substring(0, path.length() - extension.length() - 1);
    }

    /**
     * The name with its extension replaced by extension (given with its dot, e.g. ".aac").
     */
    public String replaceExtension(String extension) {
        String name = getName();
        String old = getExtension();
        // Examples: "a.ts" with ".aac" gives "a.aac", "README" gives "README.aac", and passing ""
        // strips the extension.
        return (old.isEmpty() ? name : name.substring(0, name.length() - old.length() - 1)) + extension;
    }

    /**
     * Whether name can become this file's name: a plain file name (no separator, not "." or "..")
     * that no other entry of its folder has.
     */
    public boolean isValidPath(String name) {
        // A NUL character is refused as well. "a/b" and ".." fail, while the current name passes
        // even though it exists.
        if (TextUtils.isEmpty(name) || name.indexOf('/') >= 0 || name.indexOf('\0') >= 0 || name.equals(".") || name.equals("..")) {
            return false;
        }
        return name.equals(getName()) || !new SmartFile(localFile.getParentFile(), name).exists();
    }

    /**
     * Moves this file to target, replacing what stood there; the folder of target is made first.
     */
    public boolean replaceWith(File target) {
        SmartFile dest = new SmartFile(target);
        // A target that cannot be removed ends the call before anything moves, so this file stays
        // in place.
        if (dest.exists() && !dest.delete()) {
            return false;
        }
        SmartFile parent = dest.getParent();
        if (parent != null) {
            parent.ensureDirectory();
        }
        return moveTo(target);
    }

    /**
     * Renames or moves this file to the file the uri names (a file uri or a document uri).
     */
    public boolean renameTo(Uri target) {
        if (target == null) return false;
        // A uri with no scheme or the "file" scheme is read as a path; any other goes through
        // getPathFromUri. The absolute path sends rename down its move branch when java.io cannot
        // rename.
        String path = target.getScheme() == null || "file".equalsIgnoreCase(target.getScheme())
                ? target.getPath() : getPathFromUri(AppUtils.getAppContext(), target);
        return !TextUtils.isEmpty(path) && rename(new File(path).getAbsolutePath());
    }

    public boolean write(byte[] bytes) {
        return writeBytes(bytes);
    }

    /**
     * The content can be read.
     */
    public boolean isAvailable() {
        return canRead();
    }

    /**
     * The hex digest of the content: SHA-256 when sha256, else MD5.
     */
    public String getChecksum(boolean sha256) {
        return computeDigest(sha256 ? "SHA-256" : "MD5", new AtomicBoolean(false));
    }

    /**
     * The attributes a copy carries over: the time of the last change.
     */
    public long getAttributes(boolean local) {
        return getLastModified(local);
    }

    public boolean setLastModified(long time) {
        // Only java.io sets the time. 0 or a negative time is refused, and a path reachable only
        // as a document gives false.
        return time > 0 && localFile.setLastModified(time);
    }

    /**
     * Throws any Throwable past the checked-exception rules. T is inferred as RuntimeException at
     * the call site, and the unchecked cast does nothing at run time, so the original exception
     * object propagates. The return type only lets callers write "throw sneakyThrow(e)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * A resolver input stream that syncs its descriptor before closing; as an
     * AutoCloseInputStream, it also closes the ParcelFileDescriptor when the stream closes.
     */
    public static final class SyncInputStream extends ParcelFileDescriptor.AutoCloseInputStream {
        public SyncInputStream(ParcelFileDescriptor fd) {
            super(fd);
        }

        @Override
        public void close() throws IOException {
            // sync swallows its own failures, so a descriptor that cannot be synced is still
            // closed.
            sync();
            super.close();
        }

        public final void sync() {
            try {
                getFD().sync();
            } catch (Throwable ignored) {}
        }
    }
}
