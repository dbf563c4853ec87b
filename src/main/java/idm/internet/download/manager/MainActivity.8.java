package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import android.content.Intent;
import androidx.core.app.ActivityCompat;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;
import com.aspsine.multithreaddownload.TorrentFile;
import com.aspsine.multithreaddownload.Tracker;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.frostwire.jlibtorrent.AnnounceEntry;
import com.frostwire.jlibtorrent.FileStorage;
import com.frostwire.jlibtorrent.Priority;
import com.frostwire.jlibtorrent.TorrentInfo;
import com.frostwire.jlibtorrent.Vectors;
import com.frostwire.jlibtorrent.swig.add_torrent_params;
import com.frostwire.jlibtorrent.swig.error_code;
import com.frostwire.jlibtorrent.swig.string_vector;
import com.rengwuxian.materialedittext.MaterialEditText;
import app.core.DownloadResult;
import app.core.PrefEntry;
import app.core.PreferenceReader;
import app.core.AppUtils;
import app.core.SmartFile;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MainActivity extends MyAppCompatActivity implements ItemAdapter.Listener, DownloadFilesDialog.FilesLoadedListener {

    public volatile boolean exiting = false;

    public TabPagerAdapter pagerAdapter;
    public ItemAdapter listAdapter;

    public MaterialEditText pathInput;

    /**
     * Stores the flag as the text "true" or "false".
     */
    public final void putBoolean(Document document, Element element, String name, boolean value)
    {
        putValue(document, element, name, String.valueOf(value));
    }

    public final DownloadResult parseDownloadInfo(DocumentBuilder docBuilder, String data, boolean restoreTag)
            throws IOException, SAXException
    {

        // Clears state left on a reused builder by an earlier parse before this document is read.
        docBuilder.reset();
        Document doc = docBuilder.parse(new InputSource(new StringReader(data)));

        // Only the first downloadInfo element is used. threadInfo elements are collected from
        // anywhere in the document, not just under that element.
        NodeList downloadNode = doc.getElementsByTagName("downloadInfo");
        NodeList threadNode = doc.getElementsByTagName("threadInfo");
        // No downloadInfo element yields null rather than an empty result, so callers must handle
        // null.
        if (downloadNode.getLength() == 0) return null;

        Element downloadElement = (Element) downloadNode.item(0);
        DownloadInfo downloadInfo = new DownloadInfo(true);

        // A missing version reads as 0, so unversioned data takes the pre-133 paths below: plain
        // credentials, and move_file derived from the preference store.
        int version = getIntAttr(downloadElement, "version", 0);
        boolean torrentMode = getBooleanAttr(downloadElement, "is_torrent", false);

        // Without restoreTag the tag stays the one the fresh DownloadInfo was created with.
        if (restoreTag) {
            downloadInfo.setTag(getStringAttr(downloadElement, "tag", downloadInfo.getTag()));
        }

        downloadInfo.setUserAgent(getStringAttr(downloadElement, "userAgent", ""));
        downloadInfo.setDir(getStringAttr(downloadElement, "dir", ""));
        // When absent, dirIsFolder is true only for torrent entries on a platform where torrents
        // are supported.
        downloadInfo.setDirIsFolder(getBooleanAttr(downloadElement, "dirIsFolder",
                torrentMode && AppUtils.isTorrentSupported()));
        downloadInfo.setName(getStringAttr(downloadElement, "name", ""));
        downloadInfo.setOriginalName(getStringAttr(downloadElement, "original_name", ""));
        downloadInfo.setUri(getStringAttr(downloadElement, "uri", ""));
        downloadInfo.setAudioUri(getStringAttr(downloadElement, "audio_uri", ""));
        downloadInfo.setReferer(getStringAttr(downloadElement, "referer", ""));
        downloadInfo.setRefererOriginal(getStringAttr(downloadElement, "refererOriginal", ""));
        downloadInfo.setContentType(getStringAttr(downloadElement, "contentType", ""));
        downloadInfo.setLength(getLongAttr(downloadElement, "length", 0));
        downloadInfo.setAcceptRanges(getBooleanAttr(downloadElement, "acceptRanges", false));
        downloadInfo.setThreadNum(getIntAttr(downloadElement, "threadnum", 0), false);
        downloadInfo.setThreadCount(getIntAttr(downloadElement, "threadCount", downloadInfo
                .getDefaultThreadCount()));
        // From version 133 on, credentials are stored encoded
        if (version >= 133) {
            downloadInfo.setCredentials(AppUtils.decodeCredential(
                    getStringAttr(downloadElement, "user", "")),
                    AppUtils.decodeCredential(getStringAttr(downloadElement, "pass", ""))
            );
        } else downloadInfo.setCredentials(getStringAttr(downloadElement, "user", ""),
                getStringAttr(downloadElement, "pass", ""));
        downloadInfo.setState(getIntAttr(downloadElement, "state", 0));
        downloadInfo.setError(getIntAttr(downloadElement, "error", 0));
        downloadInfo.setType(getIntAttr(downloadElement, "type", 0));
        // Absent maxRetries, wifiOnly, proxy, retry and advanceDownloadMethod fall back to the
        // current app settings, not to fixed values.
        downloadInfo.setMaxRetries(getIntAttr(downloadElement, "maxRetries", AppUtils.getSettings
                (getApplicationContext(), false).getMaxRetries()));
        downloadInfo.setResume(getIntAttr(downloadElement, "resume", 0));
        downloadInfo.setAddedOn(getStringAttr(downloadElement, "addedOn", ""));
        downloadInfo.setCompletedOn(getStringAttr(downloadElement, "completedOn", ""));
        downloadInfo.setScheduled(getBooleanAttr(downloadElement, "scheduled", false));
        downloadInfo.setDownLimit(getIntAttr(downloadElement, "downLimit", 0));
        downloadInfo.setUpLimit(getIntAttr(downloadElement, "upLimit", 0));
        downloadInfo.setWifiOnly(getBooleanAttr(downloadElement, "wifiOnly", AppUtils.getSettings
                (getApplicationContext(), false).isWifiOnly()));
        downloadInfo.setProxy(getBooleanAttr(downloadElement, "proxy", AppUtils.getSettings
                (getApplicationContext(), false).isProxy()));
        downloadInfo.setRetry(getBooleanAttr(downloadElement, "retry", AppUtils.getSettings
                ( getApplicationContext(), false).isRetry()));
        downloadInfo.setAdvanceDownloadMethod(getBooleanAttr(downloadElement, "advanceDownloadMethod",
                AppUtils.getSettings(getApplicationContext(), false).isAdvanceDownloadMethod()));
        downloadInfo.setLinkType(getIntAttr(downloadElement, "linkType", 0));
        downloadInfo.setSpecialType(getIntAttr(downloadElement, "specialType", 0));
        downloadInfo.setM3u8ThreadNum(getIntAttr(downloadElement, "m3u8Threadnum", downloadInfo
                .getDefaultThreadCount()));
        downloadInfo.setUseReferer(getIntAttr(downloadElement, "useReferer", 1));
        downloadInfo.setUseDbResume(getBooleanAttr(downloadElement, "useDBResume", false));
        downloadInfo.setCookies(getStringAttr(downloadElement, "cookies", ""));
        downloadInfo.setOldM3u8Type(getBooleanAttr(downloadElement, "old_m3u8_type", false));
        downloadInfo.setHasNoAudio(getBooleanAttr(downloadElement, "has_no_audio", false));
        downloadInfo.setOldPartsType(getBooleanAttr(downloadElement, "old_parts_type", false));
        downloadInfo.setConversionNeeded(getBooleanAttr(downloadElement, "conversion_needed", false));
        downloadInfo.setRuntime(getDoubleAttr(downloadElement, "runtime", 0));
        downloadInfo.setUseUuid4Parts(getBooleanAttr(downloadElement, "use_uuid4_parts", false));
        downloadInfo.setHidden(getBooleanAttr(downloadElement, "hidden", false));
        downloadInfo.setOrderNum(getIntAttr(downloadElement, "ordernum", 0));
        downloadInfo.setContentEncoding(getStringAttr(downloadElement, "content_encoding", ""));
        downloadInfo.setActiveTime(getLongAttr(downloadElement, "active_time", 0));
        downloadInfo.setM3u8(getBooleanAttr(downloadElement, "is_m3u8", false));
        downloadInfo.setM3u8Encrypted(getBooleanAttr(downloadElement, "is_m3u8_encrypted", false));
        downloadInfo.setSplitType(getBooleanAttr(downloadElement, "is_split_type", false));
        downloadInfo.setPartCount(getIntAttr(downloadElement, "part_count", 0));
        downloadInfo.setM3u8PercentCompletion(getIntAttr(downloadElement, "m3u8_percent_completeion", 0));
        downloadInfo.setDownloadInfoVersion(getIntAttr(downloadElement, "download_info_version", 0));
        downloadInfo.setTorrentFinished(getLongAttr(downloadElement, "torrent_finished", 0));
        downloadInfo.setFfmpegConcatRequired(getBooleanAttr(downloadElement, "ffmpeg_concat_required", false));
        downloadInfo.setFfmpegConcatRequiredAudio(getBooleanAttr(downloadElement, "ffmpeg_concat_required_audio", false));
        downloadInfo.setFfmpegConcatRequiredVideo(getBooleanAttr(downloadElement, "ffmpeg_concat_required_video", false));
        // Unlike most string attributes, identifier and additional_headers default to null rather
        // than "", so readers must handle null.
        downloadInfo.setIdentifier(getStringAttr(downloadElement, "identifier", null));
        downloadInfo.setAdditionalHeaders(getStringAttr(downloadElement, "additional_headers", null));
        downloadInfo.setM3u8KeyReq(getBooleanAttr(downloadElement, "m3u8_key_req", false));
        downloadInfo.setInitialUrl(getStringAttr(downloadElement, "initial_url", ""));
        downloadInfo.setSecureUri(getBooleanAttr(downloadElement, "secure_uri", false));
        downloadInfo.setAdditionalFields(getStringAttr(downloadElement, "additional_fields", ""));

        // For torrents this block overrides threadNum, acceptRanges, maxRetries, retry and type
        // already read from attributes, so those stored values never apply to a torrent entry.
        if (torrentMode && AppUtils.isTorrentSupported()) {
            try {
                Torrent torrent = new Torrent();

                torrent.setInfoHash(getStringAttr(downloadElement, "info_hash", ""));
                downloadInfo.setThreadNum(1, true);
                downloadInfo.setSeeding(true);
                downloadInfo.setAcceptRanges(true);
                downloadInfo.setMaxRetries(0);
                downloadInfo.setRetry(true);
                downloadInfo.setType(8);
                torrent.setSequential(getBooleanAttr(downloadElement, "is_sequential", false));
                torrent.setDownloadedBytes(0);
                torrent.setUploadedBytes(0);
                torrent.setShareRatio(0);
                torrent.setSeeding(false);
                torrent.setSeeders(getLongAttr(downloadElement, "torrent_seeders", 0));
                torrent.setLeechers(getLongAttr(downloadElement, "torrent_leechers", 0));

                add_torrent_params resumeData = null;

                if (!AppUtils.isBlank(torrent.getResumePath())) {
                    SmartFile file = new SmartFile(torrent.getResumePath());
                    byte[] content = file.readBytes();
                    if (content != null) {
                        error_code ec = new error_code();
                        resumeData = add_torrent_params.read_resume_data(
                                Vectors.bytes2byte_vector(content), ec);
                        // A nonzero error code discards the resume data, which then counts as
                        // absent: new_torrent is forced true and no tracker list comes from it.
                        if (ec.value() != 0) resumeData = null;
                    }
                }

                String filePriorities = getStringAttr(downloadElement, "file_priorities", null);
                Priority[] priorities = AppUtils.parsePriorities(filePriorities);
                String fileProgress = getStringAttr(downloadElement, "file_progress", null);
                long[] progress = AppUtils.parseProgress(fileProgress);

                // Files and trackers are filled only when the .torrent file exists on disk.
                // Otherwise the Torrent keeps none of them.
                if (!AppUtils.isBlank(torrent.getTorrentPath())
                        && new File(torrent.getTorrentPath()).exists()) {
                    TorrentInfo torrentInfo = new TorrentInfo(new File(torrent.getTorrentPath()));

                    torrent.setComment(torrentInfo.comment());
                    // The torrent creation date is in seconds and is stored in milliseconds, so 1
                    // becomes 1000.
                    torrent.setCreationDate(torrentInfo.creationDate() * 1000L);
                    torrent.setNumPieces(torrentInfo.numPieces());
                    torrent.setPieceLength(torrentInfo.pieceLength());

                    TorrentFile[] torrentFiles = new TorrentFile[torrentInfo.numFiles()];

                    FileStorage fileStorage = torrentInfo.files();
                    for (int i = 0; i < torrentInfo.numFiles(); i++) {
                        // Progress and priority lists may be null or shorter than the file count.
                        // Missing entries fall back to 0 and NORMAL.
                        long progressInfo = (progress != null && i < progress.length) ? progress[i] : 0;
                        Priority priority = (priorities != null && i < priorities.length)
                                ? priorities[i] : Priority.NORMAL;

                        torrentFiles[i] = new TorrentFile(
                                i,
                                fileStorage.fileName(i),
                                fileStorage.filePath(i),
                                progressInfo,
                                fileStorage.fileSize(i),
                                priority
                        );
                    }

                    Tracker[] trackers;

                    // Trackers from resume data take precedence over those in the torrent file
                    if (resumeData != null) {
                        string_vector vector = resumeData.get_trackers();
                        // The native vector size is a long and is narrowed to int for the array
                        // length.
                        int size = (int) vector.size();
                        trackers = new Tracker[size];

                        for (int i = 0; i < size; i++) {
                            trackers[i] = new Tracker(
                                    vector.get(i),
                                    3,
                                    ""
                            );
                        }
                    } else {
                        java.util.ArrayList<AnnounceEntry> entries = torrentInfo.trackers();
                        int size = entries.size();
                        trackers = new Tracker[size];
                        for (int i = 0; i < size; i++) {
                            trackers[i] = new Tracker(
                                    entries.get(i).url(),
                                    3,
                                    ""
                            );
                        }
                    }

                    torrent.setFiles(torrentFiles);
                    torrent.setTrackers(trackers);
                }

                if (resumeData != null) {
                    torrent.setNewTorrent(getBooleanAttr(downloadElement, "new_torrent", false));
                    torrent.setTotalUploaded(resumeData.getTotal_uploaded());
                    torrent.setActiveTime(resumeData.getActive_time());
                    torrent.setSeedingTime(resumeData.getSeeding_time());
                    torrent.setHavePieces(resumeData.getHave_pieces().count());
                } else torrent.setNewTorrent(true);

                // Guards against dividing by zero when the total is unknown.
                if (downloadInfo.getTotalBytes() > 0) {
                    torrent.setProgress((double) torrent.getDownloadedBytes()
                            / downloadInfo.getTotalBytes());
                }

                // A finished count in the range (0, total] moves the state to 105, replacing the
                // stored state attribute.
                if (downloadInfo.getFinishedBytes() > 0 && downloadInfo.getFinishedBytes()
                        <= downloadInfo.getTotalBytes()) {
                    downloadInfo.setState(105);
                }

                torrent.setNewTrackers(AppUtils.parseStringList(getStringAttr(downloadElement,
                        "new_trackers", null)));

                downloadInfo.setTorrent(torrent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Older records have no move_file attribute. The preference store decides from the file
        // path instead, so dir and name must already be set above.
        if (version >= 133) {
            downloadInfo.setMoveFile(getBooleanAttr(downloadElement, "move_file", false));
        } else downloadInfo.setMoveFile(AppUtils.getPrefStore(getApplicationContext())
                .isMoveAllowed(downloadInfo.getFilePath()));

        downloadInfo.setMoved(getBooleanAttr(downloadElement, "moved", false));

        List<ThreadInfo> threads = new ArrayList<>();

        TreeMap<Integer, Float> threadProgress = new TreeMap<>();

        for (int i = 0; i < threadNode.getLength(); i++) {
            Element threadElement = (Element) threadNode.item(i);

            ThreadInfo threadInfo = new ThreadInfo();
            // Every thread takes the download's tag as it stands after the restoreTag step. That
            // step has to run first.
            threadInfo.setDownloadTag(downloadInfo.getTag());
            threadInfo.setId(getIntAttr(threadElement, "id", -1));
            threadInfo.setStart(getLongAttr(threadElement, "start", 0));
            threadInfo.setEnd(getLongAttr(threadElement, "end", 0));
            threadInfo.setFinished(getLongAttr(threadElement, "finished", 0));
            threadInfo.setLength(getLongAttr(threadElement, "length", 0));
            threadInfo.setPosition(getLongAttr(threadElement, "position", 0));
            threadInfo.setThreadUrl(getStringAttr(threadElement, "threadUrl", ""));
            threadInfo.setThreadUrlResolved(getStringAttr(threadElement, "threadUrlResoluted", ""));
            threadInfo.setM3u8Key(getStringAttr(threadElement, "m3u8key", ""));
            threadInfo.setM3u8Iv(getStringAttr(threadElement, "m3u8iv", ""));
            threadInfo.setSplitFileType(getIntAttr(threadElement, "split_file_type", 0));
            threadInfo.setHasByteRange(getBooleanAttr(threadElement, "has_byte_range", false));
            threadInfo.setContentEncoding(getStringAttr(threadElement, "content_encoding", ""));
            threadInfo.setM3u8ThreadType(getIntAttr(threadElement, "m3u8_thread_type", 0));
            threadInfo.setM3u8RawUrl(getStringAttr(threadElement, "m3u8_raw_url", ""));

            threads.add(threadInfo);

            // Per-thread progress in [0, 1], keyed by id. Zero or negative length gives 0, and
            // finished at or past length is capped at 1. For example, 250 of 1000 gives 0.25. A
            // duplicate id overwrites the earlier entry, and a missing id falls under -1.
            if (threadInfo.getLength() > 0) {
                if (threadInfo.getFinished() >= threadInfo.getLength()) {
                    threadProgress.put(threadInfo.getId(), 1f);
                } else {
                    // The division is done in double before narrowing, so large byte counts keep
                    // their precision.
                    float progress = (float) (double) threadInfo.getFinished()
                            / threadInfo.getLength();
                    threadProgress.put(threadInfo.getId(), progress);
                }
            } else threadProgress.put(threadInfo.getId(), 0f);
        }

        downloadInfo.setThreadProgress(threadProgress);

        return new DownloadResult(downloadInfo, threads);
    }

    /**
     * Sets exiting first, so other code checking the flag sees the shutdown before any saving
     * starts.
     */
    public final void restartApp(boolean kill) {
        exiting = true;
        try {
            HashMap<String, String> items = null;
            // Leaves selection mode and snapshots the key store into the preference store before
            // restarting. Entries whose key or value cannot be read are skipped.
            if (listAdapter != null && listAdapter.isSelectionMode()) {
                listAdapter.setSelectionMode(false);

                Collection<PrefEntry> entries = AppUtils.getKeyStore(getApplicationContext()).getEntries();

                items = new HashMap<>(entries.size());
                for (PrefEntry entry : entries) {
                    try {
                        items.put(entry.getKey(), entry.getValue());
                    } catch (Throwable ignore) {
                    }
                }

                AppUtils.getPrefStore(getApplicationContext()).save(getApplicationContext(),
                        new PreferenceReader(items));
            }

            // A running download service is told the main app stopped and receives the same
            // snapshot, if one was taken.
            if (DownloadUtils.isServiceRunning(getApplicationContext())) {
                Intent intent = new Intent(getApplicationContext(), DownloadService.class);
                intent.setAction("idm.internet.download.manager:action_main_app_stopped");
                if (items != null) intent.putExtra("items", items);
                DownloadUtils.startService(getApplicationContext(), intent);
            }
        } catch (Throwable ignore) {
        }
        try {
            // Restarts MainActivity as a fresh task with close_app set.
            startActivitySuper(Intent.makeRestartActivityTask(new Intent(getApplicationContext(),
                    MainActivity.class).getComponent()).putExtra("close_app", true));
        } catch (Exception e) {
            // If the restart cannot be started, all activities in this task are closed instead,
            // and the process is killed only when kill is true.
            ActivityCompat.finishAffinity(this);
            if (kill) DownloadUtils.killProcess();
        }
    }

}
