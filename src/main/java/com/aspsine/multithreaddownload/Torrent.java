/*
 * Holds one torrent's state for the app's screens and passes it between Android components as a
 * Parcelable: its name and sort keys, live session statistics, the file list with per-file
 * priority and done bytes, trackers and peers. The files are also grouped into a folder tree,
 * nodeTree, which maps a folder path to its children by name; getFilesInFolder builds it lazily
 * from a snapshot of the files, and buildTree rebuilds it from a sorted list. Selection and
 * priority changes go through FileNode objects, which push them onto the TorrentFile objects they
 * hold. copyFrom merges a newer snapshot into this instance, either updating the existing file
 * objects or taking the other file array and dropping the tree. writeToParcel and the Parcel
 * constructor must list the fields in the same order.
 */
package com.aspsine.multithreaddownload;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.util.LongPair;
import com.frostwire.jlibtorrent.AnnounceEntry;
import com.frostwire.jlibtorrent.FileStorage;
import com.frostwire.jlibtorrent.Priority;
import com.frostwire.jlibtorrent.TorrentInfo;

import app.core.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * writeToParcel leaves out priorities, defaultTrackers, filesCopy, fileByPath, nodeTree,
 * resumeData and listener, so they start null in an unparcelled copy; nodeTree, fileByPath and
 * defaultTrackers are recomputed on demand by the methods that read them.
 */
public class Torrent implements Parcelable
{
    /** libtorrent's resume data while it is held in memory (not parcelled). */
    public transient byte[] resumeData;
    /** Told of this torrent's changes while a screen shows it (not parcelled). */
    public transient Object listener;

    public byte[] getResumeData()
    {
        return resumeData;
    }

    public void setListener(Object listener)
    {
        this.listener = listener;
    }

    /** The screen showing this torrent closed: the references it held go. */
    public void release()
    {
        listener = null;
        resumeData = null;
    }

    /** Only part of the torrent's files is wanted. */
    public boolean isPartial()
    {
        // A wantedBytes of 0 means nothing is recorded as wanted, so the torrent is not partial.
        // For example, 300 wanted of 1000 total gives true, while 1000 of 1000 gives false.
        return wantedBytes > 0 && wantedBytes < totalBytes;
    }

    /**
     * Android finds this field by name when it rebuilds a Torrent from a Parcel; each call hands
     * the Parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator<Torrent> CREATOR = new Parcelable.Creator<Torrent>()
    {
        @Override
        public Torrent[] newArray(int size)
        {
            return new Torrent[size];
        }

        @Override
        public Torrent createFromParcel(Parcel in)
        {
            return new Torrent(in);
        }
    };

    /**
     * Starts as true, so getTrackers(Context) adds the default trackers from the settings unless
     * this is cleared or announceUrls is set.
     */
    public boolean useDefaultTrackers = true;
    /**
     * setName fills this and the two keys below from one name, and getUpperCaseName turns null
     * into "".
     */
    public String upperCaseName;
    /**
     * titleKey and collateKey come from AppUtils with the current locale, for sorting and matching
     * by title.
     */
    public String titleKey;
    public String collateKey;
    public boolean isPrivate;
    public String infoHash;
    /**
     * The volatile fields hold live statistics that setters overwrite, possibly from another
     * thread. Volatile makes each single write visible to other threads, but no group of these
     * fields is updated as a unit.
     */
    public volatile boolean complete;
    public long totalBytes;
    public volatile long downloadRate;
    public volatile long uploadRate;
    public volatile long doneBytes;
    public volatile long connectedPeers;
    /**
     * setWantedBytes stores negative values as 0. isPartial and isFileReady read 0 as "no wanted
     * size recorded", and isFileReady then falls back to totalBytes.
     */
    public volatile long wantedBytes;
    public volatile long timeAdded;
    /**
     * setMissingBytes stores negative values as 0.
     */
    public volatile long missingBytes;
    public volatile long totalDownloaded;
    public volatile double ratio;
    public volatile long uploadedBytes;
    /**
     * The two setProgress overloads both store the value exactly as given, so its scale is
     * whatever the caller used.
     */
    public volatile float progress = 0;
    public volatile long creationDate;
    public volatile double availability;
    public volatile long sizeBytes;
    public volatile long leftBytes;
    public volatile long doneSize;
    public volatile boolean active = false;
    /**
     * Holds one Priority swig number per file, comma-separated, as getFilePriorityText writes
     * them. It is parcelled, and copyFrom parses it back onto the files by index.
     */
    public String filePriorities;
    /**
     * Holds one done byte count per file, comma-separated, as getFileNames writes them, so that
     * copyFrom can restore each file's progress by index.
     */
    public String fileDones;
    /**
     * Array order matters: copyFrom pairs files with another torrent's files by index, and the
     * text in filePriorities and fileDones follows the same order.
     */
    public TorrentFile[] files;
    /**
     * Not parcelled. setFiles, setFilesFromInfo and mergeFiles set it to null, and copyFrom then
     * falls back to parsing filePriorities.
     */
    public Priority[] priorities;
    /**
     * Caches the merged list from getTrackers(Context). It is not parcelled, and it is cleared
     * when a call finds that the defaults no longer apply.
     */
    public Tracker[] defaultTrackers;
    public Tracker[] trackers;
    /**
     * A non-null value stops getTrackers(Context) from adding default trackers. getAnnounceText
     * joins the entries with "~~~".
     */
    public String[] announceUrls;
    public Peer[] peers;
    public boolean sequential;
    public boolean newTorrent;
    public int seeders;
    public int leechers;

    /**
     * A snapshot of files taken the first time getFilesInFolder builds the tree; the lazy build
     * reads this snapshot, not files. clearTree and the file-replacing branch of copyFrom set it
     * back to null.
     */
    public TorrentFile[] filesCopy;
    public String comment;
    public long pieceLength;
    public int numPieces;
    public int havePieces;
    public String savePath;
    // Seconds, as libtorrent's resume data counts them.
    public long activeTime;
    public long seedingTime;
    public volatile long wastedBytes;
    public volatile long connectedSeeds;
    public volatile long etaSeconds;
    public volatile float metadataProgress;
    public volatile boolean seeding;
    public String error;
    public String[] newTrackers;
    // Restart the torrent when its file selection changes.
    public boolean resumeOnChange;

    /**
     * Every array starts null here, so the list getters return empty lists and the summary methods
     * fall back to their stored text.
     */
    public Torrent()
    {
    }

    public String getSelectedSummary()
    {
        // Counts files whose priority is anything other than IGNORE. For example, three files with
        // one of them ignored give "2 (3)".
        if (files == null || files.length==0) return "0 (0)";
        int selected = 0;
        for (int i = 0; i < files.length; i++)
        {
            if (files[i].getPriority() != Priority.IGNORE)
            {
                selected++;
            }
        }
        return selected + " (" + files.length + ")";
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order here is the read order of the Parcel constructor; a new field has to be
     * added at the same position in both. A null array passed to writeTypedArray or
     * writeStringArray is read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Each boolean is written as one byte, 1 or 0, and read back as "not 0".
        dest.writeByte(useDefaultTrackers ? (byte) 1 : (byte) 0);
        dest.writeString(upperCaseName);
        dest.writeString(titleKey);
        dest.writeString(collateKey);
        dest.writeByte(isPrivate ? (byte) 1 : (byte) 0);
        dest.writeString(infoHash);
        dest.writeByte(complete ? (byte) 1 : (byte) 0);
        dest.writeLong(totalBytes);
        dest.writeLong(downloadRate);
        dest.writeLong(uploadRate);
        dest.writeLong(doneBytes);
        dest.writeLong(connectedPeers);
        dest.writeLong(wantedBytes);
        dest.writeLong(timeAdded);
        dest.writeLong(missingBytes);
        dest.writeLong(totalDownloaded);
        dest.writeDouble(ratio);
        dest.writeLong(uploadedBytes);
        dest.writeFloat(progress);
        dest.writeLong(creationDate);
        dest.writeDouble(availability);
        dest.writeLong(sizeBytes);
        dest.writeLong(leftBytes);
        dest.writeLong(doneSize);
        dest.writeByte(active ? (byte) 1 : (byte) 0);
        dest.writeString(filePriorities);
        dest.writeString(fileDones);
        dest.writeTypedArray(files, flags);
        dest.writeTypedArray(trackers, flags);
        dest.writeStringArray(announceUrls);
        dest.writeTypedArray(peers, flags);
        dest.writeString(comment);
        dest.writeLong(pieceLength);
        dest.writeInt(numPieces);
        dest.writeInt(havePieces);
        dest.writeString(savePath);
        dest.writeLong(activeTime);
        dest.writeLong(seedingTime);
        dest.writeStringArray(newTrackers);
        dest.writeByte(sequential ? (byte) 1 : (byte) 0);
        dest.writeByte(resumeOnChange ? (byte) 1 : (byte) 0);
        dest.writeByte(seeding ? (byte) 1 : (byte) 0);
        dest.writeByte(newTorrent ? (byte) 1 : (byte) 0);
        dest.writeString(error);
        dest.writeInt(seeders);
        dest.writeInt(leechers);
        dest.writeLong(wastedBytes);
        dest.writeLong(connectedSeeds);
        dest.writeLong(etaSeconds);
        dest.writeFloat(metadataProgress);
    }


    public String getFileNames()
    {
        // With no files loaded, the text stored from an earlier copy is returned, so the per-file
        // progress is kept until files arrive.
        if (files == null || files.length == 0)
        {
            return fileDones != null ? fileDones : "";
        }
        // Joins each file's done byte count in array order. For example, files with 100, 0 and 5
        // bytes done give "100,0,5", which copyFrom parses with AppUtils.parseLongList.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < files.length; i++)
        {
            names.append(files[i].getDoneBytes());
            if (i < files.length-1)
            {
                names.append(",");
            }
        }
        return names.toString();
    }

    /**
     * A cache from path to TorrentFile for findFile. setFiles, setFilesFromInfo and the
     * file-replacing branch of copyFrom set it to null.
     */
    public Map fileByPath;

    public TorrentFile findFile(String filePath)
    {
        if (files == null) return null;
        // The cache is rebuilt only when its size differs from files.length. For example, a cache
        // of 4 paths with 5 files is rebuilt. If two files share a path, the map is always smaller
        // than the array, so it is rebuilt on every call and the later file is the one kept.
        if (fileByPath == null || fileByPath.size() != files.length)
        {
            if (fileByPath == null)
            {
                fileByPath = new HashMap(files.length);
            }
            else
            {
                fileByPath.clear();
            }
            for (int i = 0; i < files.length; i++)
            {
                TorrentFile file = files[i];
                fileByPath.put(file.getFilePath(), file);
            }
        }
        return (TorrentFile) fileByPath.get(filePath);
    }


    public TorrentFile[] getFiles()
    {
        return this.files;
    }


    public long getConnectedPeers()
    {
        return connectedPeers;
    }


    /**
     * Builds a new map on each call and leaves the fileByPath cache alone. A later file with the
     * same path replaces the earlier one.
     */
    public Map getFileMapByPath()
    {
        if (files == null || files.length==0) return new HashMap(0);
        Map fileByPath = new HashMap(files.length);
        for (int i = 0; i < files.length; i++)
        {
            TorrentFile file = files[i];
            fileByPath.put(file.getFilePath(), file);
        }
        return fileByPath;
    }


    public long getTotalDownloaded()
    {
        return totalDownloaded;
    }


    public long getDownloadRate()
    {
        return downloadRate;
    }


    public String getFilePriorityText()
    {
        if (files == null || files.length==0)
        {
            // With no files loaded, the stored text is returned so that copyFrom can still carry
            // the priorities over.
            return filePriorities != null ? filePriorities : "";
        }
        // Each file gives its Priority's swig() number, joined with commas in array order; three
        // files give three numbers, such as "a,b,c".
        StringBuilder priorities = new StringBuilder();
        for (int i = 0; i < files.length; i++)
        {
            priorities.append(files[i].getPriority().swig());
            if (i < files.length - 1)
            {
                priorities.append(",");
            }
        }
        return priorities.toString();
    }

    public List<Priority> getFilePriorities()
    {
        if (files == null || files.length==0)
        {
            return new ArrayList<>();
        }
        // The list is new and follows the file array's order, so index i matches files[i].
        List<Priority> result = new ArrayList<>(files.length);
        for (TorrentFile file : files)
        {
            result.add(file.getPriority());
        }
        return result;
    }


    public double getAvailability()
    {
        return availability;
    }


    public long getUploadedBytes()
    {
        return uploadedBytes;
    }


    public String getInfoHash()
    {
        return infoHash;
    }


    public long getMissingBytes()
    {
        return missingBytes;
    }

    /**
     * Returns the wanted size and the wanted done bytes of one tree node, summed over the files
     * under it. The result is null if the tree is not built, if there is no such folder or name,
     * or if any exception occurs; a null nodeTree ends up in the empty catch.
     */
    public LongPair getNodeSizes(String parentPath, String name)
    {
        LongPair result = null;
        try
        {
            // An empty parent path is mapped to "@@null@@", the key under which the builders store
            // the top-level entries.
            String key = AppUtils.isEmpty(parentPath) ? "@@null@@" : parentPath;
            Map files = (Map) nodeTree.get(key);
            if (files != null)
            {
                FileNode node = (FileNode) files.get(name);

                if (node != null)
                {
                    result = new LongPair(node.getWantedSize(), node.getWantedDone());
                }
            }
        }
        catch (Throwable e)
        {
        }
        return result;
    }

    public float getProgress()
    {
        return progress;
    }

    // folder path -> (child name -> node); top-level entries are kept under "@@null@@"
    public Map nodeTree;

    /**
     * Adds one file to the tree. nodeTree must already be a map, as resetTree makes it; roots
     * collects the top-level entries for the caller to store. For "a/b/c.txt" the segments are [a,
     * b, c.txt]. At i=0, group "a" gets child "b" as a folder, since 0 is not segs.length-2. At
     * i=1, group "a/b" gets "c.txt" as a file. Finally, roots gets "a" as a folder. Each node on
     * the path also lists the file.
     */
    public final void addToTree(Map roots, TorrentFile file)
    {
        String[] segs = AppUtils.trim(file.getFilePath(), "/").split("/");
        for (int i = 0; i < segs.length - 1; i++)
        {
            // Joins segments 0 to i with "/", which gives the path of the folder whose child is
            // segs[i+1].
            StringBuilder seg = new StringBuilder();
            for (int j = 0; j <= i; j++)
            {
                if (j != 0)
                {
                    seg.append("/");
                }
                seg.append(segs[j]);
            }
            String path = seg.toString();
            String name = segs[i + 1];
            Map folder = (Map) this.nodeTree.get(path);
            if (folder != null)
            {
                FileNode node = (FileNode) folder.get(name);
                // An existing node takes the file too, and a wanted file marks it selected.
                // Nothing here sets a node back to unselected, so one wanted file under a folder
                // is enough to select that folder.
                if (node != null)
                {
                    node.addFile(file);
                    if (file.isWanted())
                    {
                        node.setSelectedOnly(true);
                    }
                }
                else
                {
                    List files = new ArrayList();
                    files.add(file);
                    // A new node takes its selection and priority from the first file that reaches
                    // it. It is a folder unless name is the last segment.
                    folder.put(name, new FileNode(file.isWanted(), i != segs.length - 2, file.getPriority(), files));
                }
            }
            else
            {
                Map files = new LinkedHashMap();
                List filez = new ArrayList();
                filez.add(file);
                files.put(name, new FileNode(file.isWanted(), i != segs.length - 2, file.getPriority(), filez));
                this.nodeTree.put(path, files);
            }
        }
        // add the top-level entry: a folder node when the file lies in a sub folder, else a file node
        String root = segs[0];
        // An empty first segment produces no top-level entry, although the loop above may already
        // have added the file to deeper groups.
        if (!AppUtils.isEmpty(root))
        {
            if (segs.length > 1)
            {
                FileNode node = (FileNode) roots.get(root);
                if (node != null)
                {
                    node.addFile(file);
                    if (file.isWanted())
                    {
                        node.setSelectedOnly(true);
                    }
                }
                else
                {
                    List files = new ArrayList();
                    files.add(file);
                    roots.put(root, new FileNode(file.isWanted(), true, file.getPriority(), files));
                }
            }
            else
            {
                List files = new ArrayList();
                files.add(file);
                // A top-level file uses put without a lookup, so a second file with the same name
                // replaces the node instead of joining it.
                roots.put(root, new FileNode(file.isWanted(), false, file.getPriority(), files));
            }
        }
    }


    /**
     * Copies the scalar fields from other and returns this so calls can be chained. With keepFiles
     * false, this takes other's trackers and peers and updates or replaces its files. With
     * keepFiles true, or when other has no files, the priorities and done bytes are restored from
     * other's text. Fields not assigned here, such as sequential, seeding, error, seeders,
     * leechers and the wasted, seed and eta counters, keep this instance's values.
     */
    public Torrent copyFrom(Torrent other, boolean keepFiles)
    {
        useDefaultTrackers = other.useDefaultTrackers;
        upperCaseName = other.upperCaseName;
        titleKey = other.titleKey;
        collateKey = other.collateKey;
        isPrivate = other.isPrivate;
        infoHash = other.infoHash;
        complete = other.complete;
        totalBytes = other.totalBytes;
        downloadRate = other.downloadRate;
        uploadRate = other.uploadRate;
        doneBytes = other.doneBytes;
        connectedPeers = other.connectedPeers;
        wantedBytes = other.wantedBytes;
        timeAdded = other.timeAdded;
        missingBytes = other.missingBytes;
        totalDownloaded = other.totalDownloaded;
        ratio = other.ratio;
        uploadedBytes = other.uploadedBytes;
        progress = other.progress;
        creationDate = other.creationDate;
        availability = other.availability;
        sizeBytes = other.sizeBytes;
        leftBytes = other.leftBytes;
        doneSize = other.doneSize;
        active = other.active;
        filePriorities = other.filePriorities;
        fileDones = other.fileDones;
        comment = other.comment;
        pieceLength = other.pieceLength;
        numPieces = other.numPieces;
        havePieces = other.havePieces;
        savePath = other.savePath;
        activeTime = other.activeTime;
        seedingTime = other.seedingTime;
        // Only the array reference is shared here; the array itself is not copied.
        newTrackers = other.newTrackers;
        if (!keepFiles)
        {
            // Arrays.copyOf makes a new array, but it holds the same Tracker and Peer objects as
            // other's arrays.
            trackers = other.trackers == null ? null : Arrays.copyOf(other.trackers, other.trackers.length);
            peers = other.peers == null ? null : Arrays.copyOf(other.peers, other.peers.length);
            if (other.files != null)
            {
                // When the file counts match, the values are copied into the existing TorrentFile
                // objects by index. The FileNodes in nodeTree hold these same objects, so the tree
                // shows the new progress without a rebuild.
                if (files != null && other.files.length == files.length)
                {
                    for (int i = 0; i < files.length; i++)
                    {
                        TorrentFile file = files[i];
                        TorrentFile otherFile = other.files[i];
                        file.setDoneBytes(otherFile.getDoneBytes());
                        file.setPriority(otherFile.getPriority());
                    }
                }
                else
                {
                    // A different count means a different file list. The tree, its snapshot and
                    // the path cache all refer to the old objects, so they are dropped, and the
                    // next getFilesInFolder rebuilds them.
                    files = Arrays.copyOf(other.files, other.files.length);
                    priorities = other.priorities;
                    nodeTree = null;
                    filesCopy = null;
                    fileByPath = null;
                }
            }

        }

        if (keepFiles || other.files == null)
        {
            // other's getters return its stored text when it has no files, so the text survives a
            // copy between torrents whose files are not loaded.
            filePriorities = other.getFilePriorityText();
            fileDones = other.getFileNames();
            if (files != null)
            {
                // other's priority array is preferred. If it is missing or empty, the text is
                // parsed instead.
                priorities = other.priorities;
                if (priorities == null || priorities.length == 0)
                {
                    priorities = AppUtils.parsePriorities(filePriorities);
                }
                // Values are applied only when their count equals the file count. For example,
                // three priorities for four files are skipped entirely, leaving every file as it
                // was.
                if (priorities != null && priorities.length == files.length)
                {
                    for (int i = 0; i < files.length; i++)
                    {
                        files[i].setPriority(priorities[i]);
                    }
                }
                List<Long> dones = AppUtils.parseLongList(fileDones);
                if (dones != null && dones.size() == files.length)
                {
                    for (int i = 0; i < files.length; i++)
                    {
                        files[i].setDoneBytes(dones.get(i));
                    }
                }
            }
        }
        // announceUrls is copied whatever keepFiles is; the new array holds the same strings.
        announceUrls = other.announceUrls == null ? null : Arrays.copyOf(other.announceUrls, other.announceUrls.length);
        return this;

    }

    public String getTitleKey()
    {
        return titleKey;
    }


    /**
     * The seeding argument hides the field of the same name. When it is true, only the upload rate
     * is shown, as "X/s" with an up arrow. Otherwise the download rate and its down arrow come
     * first, then the upload rate. Html.fromHtml turns the big tags into styled text.
     */
    public CharSequence getSpeedText(boolean seeding)
    {
        if (seeding)
        {
            return Html.fromHtml(AppUtils.formatSize(true, uploadRate, 1) + "/s<big>\u2191</big>");
        }
        return Html.fromHtml(AppUtils.formatSize(true, downloadRate, 1) + "/s<big>\u2193</big> " + AppUtils.formatSize(true, uploadRate, 1) + "/s<big>\u2191</big>");
    }


    public long getTotalBytes()
    {
        return this.totalBytes;
    }


    public String getCollateKey()
    {
        return collateKey;
    }


    /**
     * Reads the fields in exactly the order writeToParcel wrote them. The initial values of
     * useDefaultTrackers and progress are overwritten here, and every field that is not parcelled
     * stays null.
     */
    public Torrent(Parcel in)
    {
        this.useDefaultTrackers = in.readByte() != 0;
        this.upperCaseName = in.readString();
        this.titleKey = in.readString();
        this.collateKey = in.readString();
        this.isPrivate = in.readByte() != 0;
        this.infoHash = in.readString();
        this.complete = in.readByte() != 0;
        this.totalBytes = in.readLong();
        this.downloadRate = in.readLong();
        this.uploadRate = in.readLong();
        this.doneBytes = in.readLong();
        this.connectedPeers = in.readLong();
        this.wantedBytes = in.readLong();
        this.timeAdded = in.readLong();
        this.missingBytes = in.readLong();
        this.totalDownloaded = in.readLong();
        this.ratio = in.readDouble();
        this.uploadedBytes = in.readLong();
        this.progress = in.readFloat();
        this.creationDate = in.readLong();
        this.availability = in.readDouble();
        this.sizeBytes = in.readLong();
        this.leftBytes = in.readLong();
        this.doneSize = in.readLong();
        this.active = in.readByte() != 0;
        this.filePriorities = in.readString();
        this.fileDones = in.readString();
        this.files = in.createTypedArray(TorrentFile.CREATOR);
        this.trackers = in.createTypedArray(Tracker.CREATOR);
        this.announceUrls = in.createStringArray();
        this.peers = in.createTypedArray(Peer.CREATOR);
        this.comment = in.readString();
        this.pieceLength = in.readLong();
        this.numPieces = in.readInt();
        this.havePieces = in.readInt();
        this.savePath = in.readString();
        this.activeTime = in.readLong();
        this.seedingTime = in.readLong();
        this.newTrackers = in.createStringArray();
        this.sequential = in.readByte() != 0;
        this.resumeOnChange = in.readByte() != 0;
        this.seeding = in.readByte() != 0;
        this.newTorrent = in.readByte() != 0;
        this.error = in.readString();
        this.seeders = in.readInt();
        this.leechers = in.readInt();
        this.wastedBytes = in.readLong();
        this.connectedSeeds = in.readLong();
        this.etaSeconds = in.readLong();
        this.metadataProgress = in.readFloat();
    }


    public long getTimeAdded()
    {
        return timeAdded;
    }


    public List<Peer> getPeerList()
    {
        // Returns a new list, so callers may change it without touching the peers array.
        if (peers == null) return new ArrayList(0);
        List<Peer> list = new ArrayList<>(peers.length);
        Collections.addAll(list, peers);
        return list;
    }


    /**
     * doneSize and sizeBytes are shown as raw numbers and only leftBytes is formatted. For
     * example, 500 of 1000 gives "500/1000 (" plus the formatted 500 plus ")".
     */
    public String getSizeSummary()
    {
        return doneSize + "/" + sizeBytes + " (" + AppUtils.formatSize(false, leftBytes) + ")";
    }


    public long getCreationDate()
    {
        return creationDate;
    }


    public double getRatio()
    {
        return ratio;
    }

    /**
     * Rebuilds the whole tree from the sorted files on every call, so the folder order follows the
     * comparator and each node's selection is derived again from the files' wanted flags.
     * getFilesInFolder then finds nodeTree set and lists the top level without building again.
     */
    public List<TorrentFile> getFileList(Comparator<TorrentFile> comparator)
    {
        buildTree(getSortedFileList(comparator));
        return getFilesInFolder("", comparator);
    }

    public List<TorrentFile> getSortedFileList(Comparator<TorrentFile> comparator)
    {
        // Exceptions from sorting are swallowed, and the list is returned in whatever order it had
        // at that point. Collections.sort with a null comparator uses natural ordering.
        if (files == null) return new ArrayList(0);
        List<TorrentFile> result = new ArrayList<>(files.length);
        Collections.addAll(result, files);
        try
        {
            if (result.size() > 0)
            {
                Collections.sort(result, comparator);
            }
        }
        catch (Throwable e)
        {
        }
        return result;
    }

    /**
     * Sets every node in every group, including the top-level one. FileNode.setSelected passes the
     * flag to each file through withWanted, so every file ends up wanted or unwanted. With no
     * tree, the exception from the null map is swallowed and nothing changes.
     */
    public void setAllSelected(boolean selected)
    {
        try
        {
            Collection<Map> maps = nodeTree.values();

            for (Map nodes : maps)
            {
                try
                {
                    Collection<FileNode> nodez = nodes.values();
                    for (FileNode node : nodez)
                    {
                        node.setSelected(selected);
                    }
                }
                catch (Throwable e)
                {
                }
            }
        }
        catch (Throwable e)
        {
        }
    }


    public String getUpperCaseName()
    {
        return this.upperCaseName != null ? this.upperCaseName : "";
    }


    /**
     * Lists the children of one folder, building the tree first if nodeTree is null. The lazy
     * build follows the same steps as addToTree but reads filesCopy. Once a tree exists, it is
     * reused even after files changes, until clearTree, buildTree or copyFrom replaces it.
     */
    public List getFilesInFolder(String folderPath, Comparator<TorrentFile> comparator)
    {
        if (files == null || files.length == 0) return new ArrayList(0);

        List<TorrentFile> result = new ArrayList<>(files.length);
        // The snapshot is taken only once, so a later setFiles does not reach the lazy build until
        // clearTree sets this back to null.
        if (filesCopy == null)
        {
            filesCopy = Arrays.copyOf(files, files.length);
        }

        if (nodeTree == null)
        {
            nodeTree = new LinkedHashMap();
            Map roots = new LinkedHashMap();
            for (TorrentFile file : filesCopy)
            {
                String[] segs = AppUtils.trim(file.getFilePath(), "/").split("/");

                for (int i = 0; i < segs.length - 1; i++)
                {
                    StringBuilder segKey = new StringBuilder();
                    for (int j = 0; j <= i; j++)
                    {
                        if (j != 0)
                        {
                            segKey.append("/");
                        }
                        segKey.append(segs[j]);
                    }
                    String path = segKey.toString();
                    String name = segs[i + 1];
                    Map files = (Map) nodeTree.get(path);
                    if (files != null)
                    {
                        FileNode node = (FileNode) files.get(name);
                        if (node != null)
                        {
                            node.addFile(file);
                            if (file.isWanted())
                            {
                                node.setSelectedOnly(true);
                            }
                        }
                        else
                        {
                            List filez2 = new ArrayList();
                            filez2.add(file);
                            files.put(name, new FileNode(file.isWanted(), i != segs.length - 2, file.getPriority(), filez2));
                        }
                    }
                    else
                    {
                        Map files2 = new LinkedHashMap();
                        List filez2 = new ArrayList();
                        filez2.add(file);
                        files2.put(name, new FileNode(file.isWanted(), i != segs.length - 2, file.getPriority(), filez2));
                        nodeTree.put(path, files2);
                    }
                }
                // add root
                String root = segs[0];
                if (!AppUtils.isEmpty(root))
                {
                    if (segs.length > 1)
                    {
                        FileNode node = (FileNode) roots.get(root);
                        if (node != null)
                        {
                            node.addFile(file);
                            if (file.isWanted())
                            {
                                node.setSelectedOnly(true);
                            }
                        }
                        else
                        {
                            List filez2 = new ArrayList();
                            filez2.add(file);
                            roots.put(root, new FileNode(file.isWanted(), true, file.getPriority(), filez2));
                        }
                    }
                    else
                    {
                        List filez2 = new ArrayList();
                        filez2.add(file);
                        roots.put(root, new FileNode(file.isWanted(), false, file.getPriority(), filez2));
                    }

                }

            }

            // The top-level entries are stored only after every file has been added, under the
            // same key that getNodeSizes and updateFolderSelection look up.
            nodeTree.put("@@null@@", roots);

        }

        // An empty folderPath selects the top level. An unknown folder gives an empty list.
        Map path = (Map) nodeTree.get(!AppUtils.isEmpty(folderPath) ? folderPath : "@@null@@");
        if (path != null)
        {
            Set<Map.Entry<String, FileNode>> pairs = path.entrySet();
            for (Map.Entry<String, FileNode> pair : pairs)
            {
                try
                {
                    // Nodes emptied by clearFiles are skipped, so a cleared tree lists nothing.
                    if (!pair.getValue().isEmpty())
                    {
                        if (pair.getValue().isFolder())
                        {
                            // folders are shown as a synthetic entry summing the wanted files below it
                            TorrentFile fakeFile = new TorrentFile(-1, pair.getKey(), pair.getKey(), 0L, 0L, pair.getValue().getPriority()).withWanted(pair.getValue().isSelected()).withFolder(true);
                            // Only wanted files add to the sums. For example, a folder holding
                            // wanted files of 200 and 100 bytes with 50 and 100 done, plus an
                            // unwanted file of 70, shows a size of 300 with 150 done. The
                            // synthetic entry has index -1, and both its name and path are the
                            // folder's own name, not its full path.
                            for (TorrentFile file : pair.getValue().getFiles())
                            {
                                if (file.isWanted())
                                {
                                    fakeFile.addDoneBytes(file.getDoneBytes()).addFileSize(file.getFileSize());
                                }
                            }
                            result.add(fakeFile);
                        }
                        else
                        {
                            // A file node lists its first file object itself, not a copy.
                            result.add(pair.getValue().getFirstFile().withFolder(false));
                        }
                    }
                }
                catch (Throwable e)
                {
                }
            }
        }

        // Folders and files are sorted together by the comparator, and any exception from sorting
        // is ignored.
        try
        {
            if (result.size() > 0)
            {
                Collections.sort(result, comparator);
            }
        }
        catch (Throwable e)
        {
        }
        return result;
    }


    public String getAnnounceText()
    {
        // The URLs are joined with "~~~"; for example, two URLs give "u1~~~u2". A null or empty
        // array gives "".
        if (announceUrls == null || announceUrls.length==0) return "";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < announceUrls.length; i++)
        {
            text.append(announceUrls[i]);
            if (i < announceUrls.length - 1)
            {
                text.append("~~~");
            }
        }
        return text.toString();
    }


    public Peer[] getPeersArray()
    {
        return peers;
    }


    public long getWantedBytes()
    {
        return wantedBytes;
    }


    public String[] getAnnounceUrls()
    {
        return announceUrls;
    }


    /**
     * Every file appears in one node at each level of its path; "a/b/c" sits in the top-level "a",
     * in group "a" under "b", and in group "a/b" under "c". Keying by path keeps one entry per
     * file, in tree order, before sorting. A missing or empty tree, or any exception, falls back
     * to getSortedFileList.
     */
    public Collection getFlatFiles(Comparator<TorrentFile> comparator)
    {
        Map<String, TorrentFile> resultMap = new LinkedHashMap<>();
        List<TorrentFile> result;
        try
        {
            if (nodeTree != null)
            {
                Collection<Map> groups = nodeTree.values();

                for (Map group : groups)
                {
                    Collection<FileNode> nodes = group.values();
                    for (FileNode node : nodes)
                    {
                        // add all files from nodes as flat list
                        List<TorrentFile> filez = node.getFiles();
                        for (TorrentFile file : filez)
                        {
                            resultMap.put(file.getFilePath(), file);
                        }
                    }
                }

            }
            if (resultMap.size() == 0) return getSortedFileList(comparator);
            result = new ArrayList<>(resultMap.size());
            result.addAll(resultMap.values());
        }
        catch (Throwable e)
        {
            return getSortedFileList(comparator);
        }
        try
        {
            if (result.size() > 0)
            {
                Collections.sort(result, comparator);
            }
        }
        catch (Throwable e)
        {
        }
        return result;
    }

    public void setPrivate(boolean aPrivate)
    {
        isPrivate = aPrivate;
    }


    /**
     * toUpperCase() with no argument uses the JVM's default locale, while the two keys use
     * AppUtils.getLocale(). A null name leaves upperCaseName null.
     */
    public void setName(String name)
    {
        upperCaseName = name != null ? name.toUpperCase() : name;
        titleKey = AppUtils.toTitleKey(AppUtils.getLocale(), name);
        collateKey = AppUtils.toCollateKey(AppUtils.getLocale(), name);
    }

    public void setUseDefaultTrackers(boolean useDefaultTrackers)
    {
        this.useDefaultTrackers = useDefaultTrackers;
    }

    public void setAnnounceUrls(String[] announceUrls)
    {
        this.announceUrls = announceUrls;
    }


    public void setWantedBytes(long wantedBytes)
    {
        this.wantedBytes = wantedBytes < 0 ? 0 : wantedBytes;
    }


    public void setDownloadRate(long downloadRate)
    {
        this.downloadRate = downloadRate;
    }


    public void setDoneSize(long doneSize)
    {
        this.doneSize = doneSize;
    }


    /**
     * Clears the priority array and the path cache, but not nodeTree or filesCopy; the tree keeps
     * showing the earlier array until clearTree or buildTree runs.
     */
    public void setFiles(TorrentFile[] files)
    {
        this.files = files;
        this.priorities = null;
        this.fileByPath = null;
    }


    /**
     * Each file starts with 0 bytes done and NORMAL priority, and keeps its index in the
     * FileStorage. files is assigned only after the whole list is built, so any exception leaves
     * the earlier array in place.
     */
    public void setFilesFromInfo(TorrentInfo ti)
    {
        try
        {
            FileStorage fs = ti.files();
            List<TorrentFile> torrentFileList = new ArrayList(fs.numFiles());
            for (int index = 0; index < fs.numFiles(); index++)
            {
                torrentFileList.add(new TorrentFile(index, fs.fileName(index), fs.filePath(index), 0, fs.fileSize(index), Priority.NORMAL));
            }
            files = torrentFileList.toArray(new TorrentFile[0]);
            this.fileByPath = null;
            this.priorities = null;

        }
        catch (Throwable e)
        {
        }

    }


    public void setActive(boolean active)
    {
        this.active = active;
    }


    public void setConnectedPeers(long connectedPeers)
    {
        this.connectedPeers = connectedPeers;
    }


    public void setInfoHash(String infoHash)
    {
        this.infoHash = infoHash;
    }


    public void setAvailability(double availability)
    {
        this.availability = availability;
    }


    public void setProgress(float progressPercent)
    {
        this.progress = progressPercent;
    }


    public void setMissingBytes(long missingBytes)
    {
        this.missingBytes = missingBytes < 0 ? 0 : missingBytes;
    }


    public void setTotalDownloaded(long totalDownloaded)
    {
        this.totalDownloaded = totalDownloaded;
    }


    /**
     * Recomputes the selection of the parent folder of folderPath from that folder's children,
     * then moves one level up. For "a/b/c.txt", group "a/b" is checked and node "b" in group "a"
     * is set. The recursion on "a/b" then sets node "a" among the top-level entries, and the call
     * on "a" stops because it has no parent path.
     */
    public final void updateFolderSelection(String folderPath)
    {
        if (AppUtils.isEmpty(folderPath)) return;
        // A path without "/" has no parent folder, and the method returns here.
        String path = folderPath.contains("/") ? folderPath.substring(0, folderPath.lastIndexOf("/")) : "";
        if (AppUtils.isEmpty(path)) return;
        String group = path.contains("/") ? path.substring(0, path.lastIndexOf("/")) : "@@null@@";
        String name = path.contains("/") ? path.substring(path.lastIndexOf("/") + 1) : path;

        // nodeTree is read without a null check; setFileSelected calls this from inside its try.
        Map nodes = (Map) nodeTree.get(path);
        if (nodes != null && nodes.size() > 0)
        {
            Map group2 = (Map) nodeTree.get(group);
            if (group2 != null)
            {
                FileNode groupNode = (FileNode) group2.get(name);
                if (groupNode != null)
                {
                    Collection<FileNode> nodez = nodes.values();
                    boolean selected = false;
                    // The folder counts as selected if any child node is selected or any file
                    // under a child is wanted. If there is neither, the parent node is set to
                    // unselected.
                    for (FileNode node : nodez)
                    {
                        if (node.isSelected())
                        {
                            selected = true;
                        }
                        if (selected) break;
                        for (TorrentFile file : node.getFiles())
                        {
                            if (file.isWanted())
                            {
                                selected = true;
                                break;
                            }
                        }
                    }
                    groupNode.setSelectedOnly(selected);
                    if (!path.equals("@@null@@"))
                    {
                        updateFolderSelection(path);
                    }
                }
            }
        }
    }


    /**
     * folderPath is the parent folder of file, and the file's name is its node key. Every group at
     * or below the file's own path has all its nodes set, so a folder passes the change to its
     * whole subtree. The node in the parent group is set too, and then the ancestors are
     * recomputed by updateFolderSelection.
     */
    public void setFileSelected(String folderPath, TorrentFile file, boolean selected)
    {
        try
        {
            if (this.nodeTree == null || this.nodeTree.size() == 0) return;
            // A folder entry is a synthetic file with summed sizes. Its sums are reset here and
            // filled again below from the node's wanted totals. When it is unselected, it stays at
            // 0 of 0.
            if (file.isFolder())
            {
                file.setDoneBytes(0L);
                file.setFileSize(0L);
            }
            String fileName = file.getFileName();
            String filePath = !TextUtils.isEmpty(folderPath) ? folderPath + "/" + file.getFileName() : file.getFileName();
            String path = AppUtils.isEmpty(filePath) ? "" : AppUtils.trim(filePath, "/");
            String parentPath = path.contains("/") ? path.substring(0, path.lastIndexOf("/")) : "@@null@@";

            Set<Map.Entry<String, Map>> pairs = nodeTree.entrySet();
            for (Map.Entry<String, Map> pair : pairs)
            {
                // The trailing "/" stops a sibling such as "a/bc" from matching when filePath is
                // "a/b".
                if (pair.getKey().equals(filePath) || pair.getKey().startsWith(filePath + "/"))
                {
                    Collection<FileNode> nodez = pair.getValue().values();
                    for (FileNode node : nodez)
                    {
                        node.setSelected(selected);
                    }
                    continue;
                }
                else
                {
                    if (!AppUtils.isEmpty(parentPath) && pair.getKey().equals(parentPath))
                    {
                        FileNode node = (FileNode) pair.getValue().get(fileName);
                        if (node != null)
                        {
                            node.setSelected(selected);
                            if (file.isFolder() && node.isSelected())
                            {
                                file.addDoneBytes(node.getWantedDone()).addFileSize(node.getWantedSize());
                            }
                        }
                    }
                }
            }
            if (!parentPath.equals("@@null@@"))
            {
                updateFolderSelection(path);
            }
        }
        catch (Exception e)
        {
        }
    }


    /**
     * Unlike setFileSelected, folderPath here is the entry's own path. For example, "a/b" with
     * fileName "b" sets every node in "a/b" and below, and node "b" in group "a".
     * FileNode.setPriority passes the priority to each file. Ancestor nodes keep their own
     * priority, since nothing here propagates upward.
     */
    public void setFilePriority(String folderPath, String fileName, Priority priority)
    {
        try
        {
            if (this.nodeTree == null || this.nodeTree.size() == 0) return;
            String path = AppUtils.isEmpty(folderPath) ? "" : AppUtils.trim(folderPath, "/");
            String parentPath = path.contains("/") ? path.substring(0, path.lastIndexOf("/")) : "@@null@@";

            Set<Map.Entry<String, Map>> pairs = nodeTree.entrySet();
            for (Map.Entry<String, Map> pair : pairs)
            {
                if (pair.getKey().equals(folderPath) || pair.getKey().startsWith(folderPath + "/"))
                {
                    Collection<FileNode> filez = pair.getValue().values();
                    for (FileNode file : filez)
                    {
                        file.setPriority(priority);
                    }
                    continue;
                }
                else
                {
                    if (!AppUtils.isEmpty(parentPath) && pair.getKey().equals(parentPath))
                    {
                        FileNode node = (FileNode) pair.getValue().get(fileName);
                        if (node != null)
                        {
                            node.setPriority(priority);
                        }

                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }


    public void updateTrackerStatus()
    {
        if (trackers != null && trackers.length > 0)
        {
            for (int i = 0; i < trackers.length; i++)
            {
                Tracker tracker = trackers[i];
                // A working tracker gets status 1, and any other tracker gets 3, the same code
                // setTrackersFromList gives to new trackers.
                tracker.setStatus(tracker.isWorking() ? 1 : 3);
            }
        }
    }


    public void setSizeBytes(long sizeBytes)
    {
        this.sizeBytes = sizeBytes;
    }


    public void setUploadedBytes(long uploadedBytes)
    {
        this.uploadedBytes = uploadedBytes;
    }


    public void setUploadRate(long uploadRate)
    {
        this.uploadRate = uploadRate;
    }


    public void setDoneBytes(long doneBytes)
    {
        this.doneBytes = doneBytes;
    }


    public void setTotalBytes(long totalBytes)
    {
        this.totalBytes = totalBytes;
    }


    public void setRatio(double ratio)
    {
        this.ratio = ratio;
    }


    /**
     * A null list clears the trackers. Each entry's URL becomes a Tracker with status 3 and an
     * empty message.
     */
    public void setTrackersFromList(List<AnnounceEntry> trackers)
    {
        if (trackers != null)
        {
            this.trackers = new Tracker[trackers.size()];
            for (int i = 0; i < this.trackers.length; i++)
            {
                this.trackers[i] = new Tracker(trackers.get(i).url(), 3, "");
            }
        }
        else
        {
            this.trackers = null;
        }
    }


    public void setTrackers(Tracker[] trackers)
    {
        this.trackers = trackers;
    }


    public void setTimeAdded(long timeAdded)
    {
        this.timeAdded = timeAdded;
    }


    public boolean isPrivate()
    {
        return isPrivate;
    }


    public boolean isUseDefaultTrackers()
    {
        return useDefaultTrackers;
    }


    /**
     * Without a file array yet, this takes a new array holding the same TorrentFile objects.
     * Otherwise only priorities are copied, onto the existing files with the same path; paths not
     * already present are not added. The priority array is cleared even when files is null.
     */
    public void mergeFiles(TorrentFile[] files)
    {
        this.priorities = null;
        if (files == null) return;
        if (this.files == null)
        {
            this.files = Arrays.copyOf(files, files.length);
        }
        else
        {
            // getFileMapByPath builds a fresh map, so the fileByPath cache is neither used nor
            // changed.
            Map<String, TorrentFile> fileMap = getFileMapByPath();
            for (TorrentFile file : files)
            {
                TorrentFile foundFile = (TorrentFile) fileMap.get(file.getFilePath());
                if (foundFile != null)
                {
                    // merge only priorities
                    foundFile.setPriority(file.getPriority());
                }
            }
            fileMap.clear();
        }
    }


    public void setLeftBytes(long leftBytes)
    {
        this.leftBytes = leftBytes;
    }


    public boolean isActive()
    {
        return active;
    }


    public ArrayList<Tracker> getTrackerList()
    {
        if (trackers == null) return new ArrayList(0);
        ArrayList<Tracker> result = new ArrayList<>(trackers.length);
        Collections.addAll(result, trackers);
        return result;
    }


    public Tracker[] getTrackers()
    {
        return trackers;
    }


    public void setComplete(boolean complete)
    {
        this.complete = complete;
    }


    public void setCreationDate(long creationDate)
    {
        this.creationDate = creationDate;
    }


    public void setPeers(Peer[] peers)
    {
        this.peers = peers;
    }


    public long getDoneBytes()
    {
        return this.doneBytes;
    }


    public long getUploadRate()
    {
        return this.uploadRate;
    }


    public boolean hasTree()
    {
        return nodeTree != null && nodeTree.size() > 0;
    }


    public boolean hasNestedFiles()
    {
        try
        {
            if (files != null && files.length!=0)
            {
                for (TorrentFile file : files)
                {
                    // Any path containing "/" means at least one file lies inside a folder.
                    if (file.getFilePath() != null && file.getFilePath().contains("/"))
                    {
                        return true;
                    }
                }
            }
        }
        catch (Throwable e)
        {
        }
        return false;
    }


    public boolean hasFiles()
    {
        return files != null && files.length > 0;
    }


    public boolean isComplete()
    {
        return this.complete;
    }


    /**
     * Default trackers apply only when useDefaultTrackers is set, announceUrls is null and the
     * settings return a list. The result is cached in defaultTrackers and returned as is on later
     * calls, even if trackers has changed since. When the defaults do not apply, the cache is
     * cleared and the torrent's own trackers are returned.
     */
    public Tracker[] getTrackers(Context ctx)
    {
        if (useDefaultTrackers && announceUrls == null && AppUtils.getSettings(ctx).getDefaultTrackers(true) != null)
        {
            if (defaultTrackers != null)
            {
                return defaultTrackers;
            }
            String[] trackers = AppUtils.getSettings(ctx).getDefaultTrackers(true);
            int total = this.trackers == null ? trackers.length : this.trackers.length + trackers.length;
            // The torrent's own trackers are added first, then the defaults, keyed by URL. A
            // default with a URL that is already present replaces that object but keeps its place
            // in the order. For example, own [u1, u2] and defaults [u2, u3] give [u1, u2 from the
            // defaults, u3].
            Map<String, Tracker> trackerMap = new LinkedHashMap<>(total);
            if (this.trackers != null)
            {
                for (Tracker tracker : this.trackers)
                {
                    trackerMap.put(tracker.getUrl(), tracker);
                }
            }
            for (String trackerUrl : trackers)
            {
                Tracker tracker = new Tracker(new AnnounceEntry(trackerUrl));
                trackerMap.put(trackerUrl, tracker);
            }
            defaultTrackers = trackerMap.values().toArray(new Tracker[0]);
            return defaultTrackers;
        }
        defaultTrackers = null;
        return trackers;
    }

    /**
     * Empties each node's file list and each group, then drops the tree and its snapshot, so the
     * next getFilesInFolder rebuilds from the current files. The TorrentFile objects themselves
     * stay in files, and fileByPath is not touched.
     */
    public void clearTree()
    {
        try
        {
            if (nodeTree != null)
            {

                Collection<Map> groups = nodeTree.values();
                for (Map group : groups)
                {
                    try
                    {
                        Collection<FileNode> filez = group.values();
                        for (FileNode file : filez)
                        {
                            file.clearFiles();
                        }
                        group.clear();
                    }
                    catch (Throwable e)
                    {
                    }

                }
                nodeTree.clear();
            }
            filesCopy = null;
            nodeTree = null;
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Empties an existing tree in place, or creates one with size as its initial capacity. Unlike
     * clearTree, this leaves nodeTree non-null and keeps filesCopy, as addToTree needs.
     */
    public final void resetTree(int size)
    {
        if (this.nodeTree != null)
        {
            try
            {
                Collection<Map> groups = nodeTree.values();
                for (Map group : groups)
                {
                    try
                    {
                        Collection<FileNode> filez = group.values();
                        for (FileNode file : filez)
                        {
                            file.clearFiles();
                        }
                        group.clear();
                    }
                    catch (Throwable e)
                    {
                    }

                }
            }
            catch (Throwable e)
            {
            }

            nodeTree.clear();
        }
        else
        {
            nodeTree = new LinkedHashMap<>(size);
        }
    }


    /**
     * The tree follows the collection's iteration order. A null collection fails in size() before
     * the reset, leaving the old tree. Any other exception leaves a partly built tree, since
     * exceptions are swallowed.
     */
    public void buildTree(Collection files)
    {
        try
        {
            resetTree(files.size());

            Map roots = new LinkedHashMap();
            for (Iterator<TorrentFile> it = files.iterator(); it.hasNext(); )
            {

                TorrentFile file = it.next();
                addToTree(roots, file);
            }
            nodeTree.put("@@null@@", roots);
        }
        catch (Exception e)
        {
        }
    }


    /**
     * One entry of a folder. A folder node lists every file below it, and a file node lists its
     * own file. The node owns the list: clearFiles empties it, and addFile appends to it.
     */
    public static class FileNode
    {
        public boolean selected;
        public boolean folder;
        public List<TorrentFile> files;
        public Priority priority;

        public FileNode(boolean selected, boolean folder, Priority priority, List<TorrentFile> files)
        {
            this.selected = selected;
            this.folder = folder;
            this.files = files;
            this.priority = priority;
        }

        /**
         * Changes only this node's flag, without touching its files. The tree builders and
         * updateFolderSelection use it for derived folder states.
         */
        public void setSelectedOnly(boolean selected)
        {
            this.selected = selected;
        }

        /**
         * Also passes the priority to every file the node lists, so setting a folder reaches all
         * the files below it.
         */
        public void setPriority(Priority priority)
        {
            this.priority = priority;
            if (files != null)
            {
                for (int i = 0; i < files.size(); i++)
                {
                    files.get(i).setPriority(priority);
                }
            }
        }

        /**
         * Each listed file is marked wanted or unwanted through withWanted, along with the node's
         * own flag.
         */
        public void setSelected(boolean selected)
        {
            this.selected = selected;
            if (files != null)
            {
                for (int i = 0; i < files.size(); i++)
                {
                    files.get(i).withWanted(selected);
                }
            }
        }

        public TorrentFile getFirstFile()
        {
            return files != null && files.size() != 0 ? files.get(0) : null;
        }

        public Priority getPriority()
        {
            return priority;
        }

        public List<TorrentFile> getFiles()
        {
            // Returns the node's own list, not a copy, so changes to it change the node.
            return files == null ? new ArrayList<>() : files;
        }

        public boolean isEmpty()
        {
            return files == null || files.size() == 0;
        }

        public boolean isSelected()
        {
            return selected;
        }

        /**
         * Sums the sizes of wanted files only. For example, wanted files of 100 and 20 bytes plus
         * an unwanted file of 50 give 120. getWantedDone sums the done bytes in the same way.
         */
        public long getWantedSize()
        {
            long size = 0L;
            if (files != null)
            {
                for (TorrentFile file : files)
                {
                    if (file.isWanted())
                    {
                        size += file.getFileSize();
                    }
                }
            }
            return size;
        }

        public boolean isFolder()
        {
            return folder;
        }

        public void clearFiles()
        {
            if (files != null)
            {
                files.clear();
            }
        }

        public void addFile(TorrentFile file)
        {
            if (files != null)
            {
                files.add(file);
            }
        }

        public long getWantedDone()
        {
            long done = 0L;
            if (files != null)
            {
                for (TorrentFile file : files)
                {
                    if (file.isWanted())
                    {
                        done += file.getDoneBytes();
                    }
                }
            }
            return done;
        }
    }

    public boolean isSequential() {
        return sequential;
    }

    public void setSequential(boolean sequential) {
        this.sequential = sequential;
    }

    public boolean isNewTorrent() {
        return newTorrent;
    }

    public void setNewTorrent(boolean newTorrent) {
        this.newTorrent = newTorrent;
    }

    public int getSeeders() {
        return seeders;
    }

    public void setSeeders(int seeders) {
        this.seeders = seeders;
    }

    public int getLeechers() {
        return leechers;
    }

    public void setLeechers(int leechers) {
        this.leechers = leechers;
    }

    // Where the .torrent file of this torrent is kept.
    public String getTorrentPath() {
        return app.core.AppUtils.getTorrentPathForHash(app.core.AppUtils.getAppContext(), getInfoHash());
    }

    // libtorrent's resume data of this torrent, next to its .torrent file.
    public String getResumeFile() {
        String path = getTorrentPath();
        // The last eight characters, the length of ".torrent", are replaced whatever they are. For
        // example, "x/abc.torrent" becomes "x/abc.resume".
        return path.substring(0, path.length() - ".torrent".length()) + ".resume";
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getPieceLength() {
        return pieceLength;
    }

    public void setPieceLength(long pieceLength) {
        this.pieceLength = pieceLength;
    }

    public int getNumPieces() {
        return numPieces;
    }

    public void setNumPieces(int numPieces) {
        this.numPieces = numPieces;
    }

    public int getHavePieces() {
        return havePieces;
    }

    public void setHavePieces(int havePieces) {
        this.havePieces = havePieces;
    }

    public long getActiveTimeSeconds() {
        return activeTime;
    }

    public void setActiveTime(long seconds) {
        this.activeTime = seconds;
    }

    public long getSeedingTime() {
        return seedingTime;
    }

    public void setSeedingTime(long seconds) {
        this.seedingTime = seconds;
    }

    /** The all-time upload (libtorrent's resume data and status): the uploaded bytes the screens and the ratio read. */
    public long getTotalUploaded() {
        return uploadedBytes;
    }

    public void setTotalUploaded(long totalUploaded) {
        // Writes the same field as setUploadedBytes.
        this.uploadedBytes = totalUploaded;
    }

    public long getWastedBytes() {
        return wastedBytes;
    }

    public void setWasted(long wastedBytes) {
        this.wastedBytes = wastedBytes;
    }

    /**
     * This overload sets the connected peer count, not the peers array that setPeers(Peer[])
     * replaces.
     */
    public void setPeers(long count) {
        this.connectedPeers = count;
    }

    public long getConnectedSeeds() {
        return connectedSeeds;
    }

    public void setConnectedSeeds(long connectedSeeds) {
        this.connectedSeeds = connectedSeeds;
    }

    public long getEtaSeconds() {
        return etaSeconds;
    }

    public void setEtaSeconds(long etaSeconds) {
        this.etaSeconds = etaSeconds;
    }

    public float getMetadataProgress() {
        return metadataProgress;
    }

    public void setMetadataProgress(float metadataProgress) {
        this.metadataProgress = metadataProgress;
    }

    public long getLeftBytes() {
        return leftBytes;
    }

    public boolean isSeeding() {
        return seeding;
    }

    public void setSeeding(boolean seeding) {
        this.seeding = seeding;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    // Trackers the user added that are not yet handed to the session.
    public String[] getNewTrackerList() {
        return newTrackers;
    }

    public String getNewTrackers() {
        // Joins the URLs with commas; a null list stays null.
        return newTrackers == null ? null : TextUtils.join(",", newTrackers);
    }

    public void setNewTrackerList(String[] trackers) {
        this.newTrackers = trackers;
    }

    public void setNewTrackers(List<String> trackers) {
        this.newTrackers = trackers == null ? null : trackers.toArray(new String[0]);
    }

    // The wanted files are all on disk.
    public boolean isFileReady() {
        // With no wanted size recorded, the whole size counts. For example, wanted 0, total 1000
        // and done 1000 gives true, while wanted 300 and done 299 gives false unless complete is
        // set. When both sizes are 0, only complete can make this true.
        long wanted = wantedBytes > 0 ? wantedBytes : totalBytes;
        return complete || (wanted > 0 && doneBytes >= wanted);
    }

    // Clears what only a running session knows: rates, peers, estimate, error.
    public void resetState() {
        downloadRate = 0L;
        uploadRate = 0L;
        connectedPeers = 0L;
        connectedSeeds = 0L;
        etaSeconds = 0L;
        metadataProgress = 0F;
        active = false;
        seeding = false;
        error = null;
    }

    public boolean isResumeOnChange() {
        return resumeOnChange;
    }

    public void setResumeOnChange(boolean resumeOnChange) {
        this.resumeOnChange = resumeOnChange;
    }

    // Progress as a fraction computed in double (downloaded / total).
    public void setProgress(double progress) {
        // The double is narrowed to float before it is stored.
        this.progress = (float) progress;
    }

    // ---- the file and tracker lists of the torrent screens (ResultHolder: the screen's slot,
    // which may carry the Comparator<TorrentFile> the files are listed in)

    @SuppressWarnings("unchecked")
    private static Comparator<TorrentFile> comparatorOf(app.core.ResultHolder holder) {
        // A null holder, or a value that is not a Comparator, gives null. The cast does not check
        // the element type, so a comparator of another type fails only when sorting, inside the
        // sort's empty catch.
        Object value = holder == null ? null : holder.get();
        return value instanceof Comparator ? (Comparator<TorrentFile>) value : null;
    }

    /** The children of folderPath ("" for the top level), in the holder's order. */
    public List getFiles(String folderPath, app.core.ResultHolder holder) {
        return getFilesInFolder(folderPath, comparatorOf(holder));
    }

    /** Every file once, with its current selection and priority, in the holder's order. */
    public Collection getSelection(app.core.ResultHolder holder) {
        return getFlatFiles(comparatorOf(holder));
    }

    public Collection<TorrentFile> getFilesFor(app.core.ResultHolder holder) {
        // Unchecked cast: the collection holds the TorrentFile objects that getFlatFiles returns.
        return (Collection<TorrentFile>) getSelection(holder);
    }

    /** The files by their path in the torrent. */
    public Map<String, TorrentFile> getFileMap() {
        return (Map<String, TorrentFile>) getFileMapByPath();
    }

    /** Copies the selection and priority of the given files onto this torrent's files of the same path. */
    public void saveSelection(Collection selection) {
        if (selection == null) {
            return;
        }
        // Items that are not TorrentFiles, paths this torrent lacks, and this torrent's own
        // objects are all skipped. Matching goes through findFile's path cache, and the tree
        // nodes' flags are not changed.
        for (Object item : selection) {
            if (!(item instanceof TorrentFile)) {
                continue;
            }
            TorrentFile given = (TorrentFile) item;
            TorrentFile own = findFile(given.getFilePath());
            if (own != null && own != given) {
                own.setSelected(given.isSelected());
                own.setPriority(given.getPriority());
            }
        }
    }

    /** A file still downloading may be opened: the pieces come in order (sequential download). */
    public boolean isOpenAllowed() {
        return sequential;
    }

    /** Stores the files' current priorities as the text copyFrom restores them from. */
    public void applyPriorities() {
        if (files != null && files.length > 0) {
            // With no files, the stored text is left as it is, so an earlier value is not
            // overwritten with "".
            filePriorities = getFilePriorityText();
        }
    }

    public void setFileChecked(String folderPath, TorrentFile file, boolean checked) {
        setFileSelected(folderPath, file, checked);
    }

    public void setAllChecked(boolean checked) {
        setAllSelected(checked);
    }

    /** The trackers, with the default trackers of the settings when the torrent uses them. */
    public List<Tracker> collectTrackers(app.core.ResultHolder holder) {
        // The holder is not used. The trackers come from getTrackers with the application context,
        // so the settings' defaults may be included, and the list is a new copy.
        Tracker[] list = getTrackers(AppUtils.getAppContext());
        return list == null ? new ArrayList<Tracker>() : new ArrayList<>(Arrays.asList(list));
    }

    /** The torrent's own trackers only. */
    public List<Tracker> collectTrackersAlt(app.core.ResultHolder holder) {
        // The holder is ignored. getTrackerList returns a new list of the torrent's own trackers,
        // without the defaults.
        return getTrackerList();
    }
}
