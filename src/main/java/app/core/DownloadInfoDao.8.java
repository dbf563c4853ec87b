package app.core;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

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
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Reads download, torrent and thread records from the database and builds
 * their in-memory objects.
 */
public class DownloadInfoDao extends DatabaseHolder {

	/**
	 * Returns the first download whose info hash matches, ignoring case. Returns null when the
	 * hash is empty, torrents are disabled, no row matches, or any read fails.
	 */
	public DownloadInfo queryByInfoHash(String infoHash) {

		Cursor c = null;

		try {

			if (AppUtils.isEmptyString(infoHash))
				return null;

			if (!AppUtils.isTorrentEnabled())
				return null;

			c = getDatabase().rawQuery("select * from downloads where upper(info_hash) = ? and is_torrent = 1",
					new String[] { infoHash.toUpperCase() });

			while (c.moveToNext()) {

				DownloadInfo downloadInfo = new DownloadInfo();

				downloadInfo.setId(c.getInt(c
						.getColumnIndex("_id")));

				downloadInfo.setState(c.getInt(c
						.getColumnIndex("state")));

				// Records the stored state before the remapping below, so the value as read from
				// the row is kept.
				downloadInfo.setPreviousState(downloadInfo.getState());

				downloadInfo.setTag(c.getString(c
						.getColumnIndex("tag")));

				downloadInfo.setUri(c.getString(c
						.getColumnIndex("uri")));

				downloadInfo.setPath(c.getString(c
						.getColumnIndex("path")));

				downloadInfo.setName(c.getString(c
						.getColumnIndex("name")));

				downloadInfo.setThreadNum(c.getInt(c
						.getColumnIndex("threadnum")), false);

				downloadInfo.setResume(c.getInt(c
						.getColumnIndex("resume")));

				downloadInfo.setResumeSupported(downloadInfo.getResumeSupport() == TriState.YES);

				// The password column holds encrypted text and is decrypted before use.
				downloadInfo.setCredentials(c.getString(c.getColumnIndex("user")),
						AppUtils.decrypt(c.getString(c.getColumnIndex("pass"))));

				downloadInfo.setType(c.getInt(c
						.getColumnIndex("type")));

				downloadInfo.setAddedOn(c.getString(c
						.getColumnIndex("addedon")));

				downloadInfo.setCompletedOn(c.getString(c
						.getColumnIndex("completedon")));

				downloadInfo.setScheduled(c.getInt(c
						.getColumnIndex("scheduled")) == 1);

				downloadInfo.setSpeedLimit(c.getInt(c
						.getColumnIndex("speedlimit")));

				downloadInfo.setTorrentUpLimit(c.getInt(c
						.getColumnIndex("torrent_up_limit")));

				downloadInfo.setWifiOnly(c.getInt(c
						.getColumnIndex("wifionly")) == 1);

				downloadInfo.setProxy(c.getInt(c
						.getColumnIndex("proxy")) == 1);

				downloadInfo.setRetry(c.getInt(c
						.getColumnIndex("retry")) == 1);

				downloadInfo.setUserAgent(c.getString(c
						.getColumnIndex("useragent")));

				downloadInfo.setReferer(c.getString(c
						.getColumnIndex("referer")));

				downloadInfo.setContentType(c.getString(c
						.getColumnIndex("contenttype")));

				downloadInfo.setMaxRetries(c.getInt(c
						.getColumnIndex("maxretries")));

				downloadInfo.setHidden(c.getInt(c
						.getColumnIndex("hidden")) == 1);

				downloadInfo.setM3u8ThreadNum(c.getInt(c
						.getColumnIndex("m3u8threadnum")));

				downloadInfo.setOrderNum(c.getInt(c
						.getColumnIndex("ordernum")));

				downloadInfo.setUseReferer(c.getInt(c
						.getColumnIndex("use_referer")));

				downloadInfo.setUseDbResume(c.getInt(c
						.getColumnIndex("use_db_resume")) == 1);

				downloadInfo.setThreadCountUser(c.getInt(c
						.getColumnIndex("thread_count_user")));

				downloadInfo.setOriginalName(c.getString(c
						.getColumnIndex("original_name")));

				downloadInfo.setOldPartsType(c.getInt(c
						.getColumnIndex("old_parts_type")) == 1);

				downloadInfo.setOldM3u8Type(c.getInt(c
						.getColumnIndex("old_m3u8_type")) == 1);

				downloadInfo.setHasNoAudio(c.getInt(c
						.getColumnIndex("has_no_audio")) == 1);

				downloadInfo.setAdvanceDownloadMethod(c.getInt(c
						.getColumnIndex("advance_download_method")) == 1);

				downloadInfo.setLinkType(c.getInt(c
						.getColumnIndex("link_type")));

				downloadInfo.setSpecialType(c.getInt(c
						.getColumnIndex("special_type")));

				downloadInfo.setUseUuid4Parts(c.getInt(c
						.getColumnIndex("use_uuid4_parts")) == 1);

				downloadInfo.setConversionNeeded(c.getInt(c
						.getColumnIndex("conversion_needed")) == 1);

				downloadInfo.setRuntime(c.getDouble(c
						.getColumnIndex("runtime")));

				downloadInfo.setCookies(c.getString(c
						.getColumnIndex("cookies")));

				downloadInfo.setRefererOrig(c.getString(c
						.getColumnIndex("referer_orig")));

				downloadInfo.setContentEncoding(c.getString(c
						.getColumnIndex("content_encoding")));

				downloadInfo.setActiveTime(c.getLong(c
						.getColumnIndex("active_time")));

				downloadInfo.setAudioUri(c.getString(c
						.getColumnIndex("audio_uri")));

				downloadInfo.setM3u8(c.getInt(c
						.getColumnIndex("is_m3u8")) == 1);

				downloadInfo.setM3u8Encrypted(c.getInt(c
						.getColumnIndex("is_m3u8_encrypted")) == 1);

				downloadInfo.setSplitType(c.getInt(c
						.getColumnIndex("is_split_type")) == 1);

				downloadInfo.setPartCount(c.getInt(c
						.getColumnIndex("part_count")));

				downloadInfo.setM3u8Percent(c.getInt(c
						.getColumnIndex("m3u8_percent_completeion")));

				downloadInfo.setVersion(c.getInt(c
						.getColumnIndex("version")));

				downloadInfo.setFfmpegConcatRequired(c.getInt(c
						.getColumnIndex("ffmpeg_concat_required")) == 1);

				downloadInfo.setIdentifier(c.getString(c
						.getColumnIndex("identifier")));

				downloadInfo.setFfmpegConcatRequiredAudio(c.getInt(c
						.getColumnIndex("ffmpeg_concat_required_audio")) == 1);

				downloadInfo.setFfmpegConcatRequiredVideo(c.getInt(c
						.getColumnIndex("ffmpeg_concat_required_video")) == 1);

				downloadInfo.setAdditionalHeaders(c.getString(c
						.getColumnIndex("additional_headers")));

				downloadInfo.setM3u8KeyReq(c.getInt(c
						.getColumnIndex("m3u8_key_req")) == 1);

				downloadInfo.setInitialUrl(c.getString(c
						.getColumnIndex("initial_url")));

				downloadInfo.setSecureUri(c.getInt(c
						.getColumnIndex("secure_uri")) == 1);

				downloadInfo.setAdditionalFields(c.getString(c
						.getColumnIndex("additional_fields")));

				// The stored state is replaced by a fixed code. The paused check comes first, so a
				// row that is both paused and running gets the paused code.
				if (downloadInfo.isPaused()) {
					downloadInfo.setState(171);
				} else if (downloadInfo.isRunning(true, false)) {
					downloadInfo.setState(145);
				} else if (downloadInfo.isIdle()) {
					downloadInfo.setState(0);
				}

				downloadInfo.setLength(c.getLong(c
						.getColumnIndex("length")));

				// torrent portion
				if (c.getInt(c
						.getColumnIndex("is_torrent")) == 1 &&
						AppUtils.isTorrentEnabled()) {
					// If any torrent step fails, the error is logged and the download is still
					// returned, with no torrent attached.
					try {
						Torrent torrent = new Torrent();

						torrent.setNewTorrent(c.getInt(c
								.getColumnIndex("new_torrent")) == 1);

						torrent.setInfoHash(c.getString(c
								.getColumnIndex("info_hash")));

						downloadInfo.setLength(c.getLong(c
								.getColumnIndex("length")));

						downloadInfo.setTorrentFinished(c.getLong(c
								.getColumnIndex("torrent_finished")));

						// Torrent rows override the thread, retry and type values read above.
						downloadInfo.setThreadNum(1, true);
						downloadInfo.setTorrentMode(true);
						downloadInfo.setResumeSupported(true);
						downloadInfo.setMaxRetries(0);
						downloadInfo.setRetry(true);
						downloadInfo.setType(8);

						torrent.setSequential(c.getInt(c
								.getColumnIndex("is_sequential")) == 1);

						// Rates, ratio and seeding are not stored in the row, so they always start
						// at zero.
						torrent.setDownloadRate(0L);
						torrent.setUploadRate(0L);
						torrent.setRatio(0.0);
						torrent.setSeeding(false);

						torrent.setSeeders(c.getInt(c
								.getColumnIndex("torrent_seeders")));

						torrent.setLeechers(c.getInt(c
								.getColumnIndex("torrent_leechers")));

						add_torrent_params atp = null;

						// Resume data is used only if the file exists, can be read and parses with
						// no error. Otherwise atp stays null, trackers come from the .torrent
						// file, and the upload, time and piece totals are left unset.
						if (!AppUtils.isEmptyString(torrent.getResumeFile())) {
							SmartFile resumeFile = new SmartFile(torrent.getResumeFile());

							byte[] data = resumeFile.readBytes();
							if (data != null) {
								error_code ec = new error_code();
								atp = add_torrent_params.read_resume_data(Vectors.bytes2byte_vector(data), ec);
								if (ec.value() != 0) {
									atp = null;
								}
							}
						}

						// Either list may be null or shorter than the torrent's file list. Missing
						// entries default to NORMAL priority and 0 bytes finished.
						Priority[] filePriorities = AppUtils.parsePriorities(c.getString(c
								.getColumnIndex("file_priorities")));

						long[] filesProgress = AppUtils.parseProgress(c.getString(c
								.getColumnIndex("file_progress")));

						// Without a readable .torrent file, the comment, pieces, files and
						// trackers are not set.
						if (!AppUtils.isEmptyString(torrent.getTorrentFilePath()) &&
								new File(torrent.getTorrentFilePath()).exists()) {
							TorrentInfo ti = new TorrentInfo(new File(torrent.getTorrentFilePath()));
							torrent.setComment(ti.comment());
							// Converts seconds to milliseconds, e.g. 1,500,000,000 s becomes
							// 1,500,000,000,000 ms.
							torrent.setCreationDate(ti.creationDate() * 1000L);
							torrent.setPieceCount(ti.numPieces());
							torrent.setPieceLength(ti.pieceLength());

							TorrentFile[] files = new TorrentFile[ti.numFiles()];

							FileStorage fs = ti.files();

							for (int i = 0; i < ti.numFiles(); i++) {

								long finished = 0;

								if (filesProgress != null && i < filesProgress.length) {
									finished = filesProgress[i];
								}

								Priority p = Priority.NORMAL;

								if (filePriorities != null && i < filePriorities.length) {
									p = filePriorities[i];
								}
								TorrentFile tfi = new TorrentFile(i,
										fs.fileName(i),
										fs.filePath(i),
										finished, fs.fileSize(i), p);

								files[i] = tfi;
							}

							Tracker[] trackers;

							// Trackers saved in the resume data take precedence over the .torrent
							// file's announce list.
							if (atp != null) {
								string_vector tv = atp.get_trackers();
								trackers = new Tracker[(int) tv.size()];
								for (int i = 0; i < trackers.length; i++) {
									Tracker tracker = new Tracker(tv.get(i), 3, "");
									trackers[i] = tracker;
								}
							} else {
								ArrayList<AnnounceEntry> trs = ti.trackers();
								trackers = new Tracker[trs.size()];
								for (int i = 0; i < trackers.length; i++) {
									Tracker tracker = new Tracker(trs.get(i).url(), 3, "");
									trackers[i] = tracker;
								}
							}

							torrent.setFiles(files);
							torrent.setTrackers(trackers);
						}

						if (atp != null) {
							torrent.setTotalUploaded(atp.getTotal_uploaded());
							torrent.setActiveTime(atp.getActive_time());
							torrent.setSeedingTime(atp.getSeeding_time());
							torrent.setHavePieces(atp.getHave_pieces().count());
						}

						// Progress is a fraction of the whole download, e.g. 250 of 1000 bytes
						// gives 0.25. It is skipped when the length is 0 to avoid dividing by
						// zero.
						if (downloadInfo.getLength() > 0) {
							torrent.setProgress((double) torrent.getFinished() / (double) downloadInfo.getLength());
						}

						torrent.setNewTrackers(AppUtils.parseTrackers(c.getString(c
								.getColumnIndex("new_trackers"))));

						downloadInfo.setTorrent(torrent);

					} catch (Exception torrentError) {
						Log.e("ThreadInfoDao", AppUtils.buildErrorMessage(
								torrentError.getMessage(), torrentError.toString())
						);
					}
				}

				downloadInfo.setMoveFile(c.getInt(c
						.getColumnIndex("move_file")) == 1);
				downloadInfo.setMoved(c.getInt(c
						.getColumnIndex("moved")) == 1);
				downloadInfo.setDirIsFolder(c.getInt(c
						.getColumnIndex("dir_is_folder")) == 1);

				return downloadInfo;
			}

		} catch (Exception err) {
			// a failed read is reported as "not found"
		} finally {
			AppUtils.closeQuietly(c);
		}

		return null;
	}

	/**
	 * Maps each tag to its DownloadInfo and returns one TimedRequest per download. Downloads with
	 * thread rows come first, in order of their lowest thread id. The rest follow in map order. A
	 * cancel returns an empty list. Unlike the other queries, exceptions are passed to the caller.
	 */
	public List queryThreadInfos(LinkedHashMap infos, CancelSignal cancelSignal) {
		LinkedHashMap<String, TimedRequest> threadsToReturn = new LinkedHashMap<String, TimedRequest>();

		Cursor c = null;

		try {

			// Keys are bound unchanged against upper(tag), so only upper-case keys can match a
			// row.
			Set<String> tags = new HashSet<String>(infos.keySet());

			String selectionClause = TextUtils.concat("select * from threads where ",
					AppUtils.buildInClause("upper(tag)", tags.size()),
					" order by id asc").toString();

			// HashSet order does not matter here, because the values only fill an IN list.
			String[] selectionArgs = tags.toArray(new String[0]);

			c = getDatabase().rawQuery(
					selectionClause,
					selectionArgs
			);

			// Safe to clear, since the arguments were already copied into selectionArgs.
			tags.clear();

			while (c.moveToNext()) {

				// Cancellation is checked once per row, so a large result can be abandoned midway.
				if (cancelSignal.isCancelled()) {
					return new ArrayList(0);
				}

				ThreadInfo info = new ThreadInfo();
				info.setId(c.getInt(c.getColumnIndex("id")));
				info.setTag(c.getString(c.getColumnIndex("tag")));
				info.setEnd(c.getLong(c.getColumnIndex("end")));
				info.setStart(c.getLong(c.getColumnIndex("start")));
				info.setFinished(c.getLong(c.getColumnIndex("finished")));
				info.setLength(c.getLong(c.getColumnIndex("length")));
				info.setUri(c.getString(c.getColumnIndex("uri")));
				info.setUriResoluted(c.getString(c.getColumnIndex("uri_resoluted")));
				info.setPosition(c.getLong(c.getColumnIndex("position")));
				try {
					info.setM3u8Key(c.getString(c.getColumnIndex("m3u8key")));
				} catch (Throwable ignored) {

				}

				info.setM3u8Iv(c.getString(c.getColumnIndex("m3u8iv")));
				info.setSplitFileType(c.getInt(c.getColumnIndex("split_file_type")));
				info.setHasByteRange(c.getInt(c
						.getColumnIndex("has_byte_range")) == 1);
				info.setContentEncoding(c.getString(
						c.getColumnIndex("content_encoding")));
				info.setM3u8ThreadType(c.getInt(
						c.getColumnIndex("m3u8_thread_type")));
				info.setM3u8RawUrl(c.getString(
						c.getColumnIndex("m3u8_raw_url")));

				TimedRequest timedRequest = threadsToReturn.get(info.getTag());
				if (timedRequest == null) {

					// The lookup uses the tag exactly as stored. A row whose tag differs only in
					// case from its key is dropped.
					DownloadInfo dlInfo = (DownloadInfo)infos.get(info.getTag());

					if (dlInfo != null) {
						// Copies the download's existing threads so they stay ahead of the rows
						// read here. Later rows for the same tag are appended at the else branch.
						List dlThreads = new ArrayList(dlInfo.getThreads());
						dlThreads.add(info);
						timedRequest = new TimedRequest(dlInfo, dlThreads);
						threadsToReturn.put(dlInfo.getTag(), timedRequest);
					}
				} else {
					timedRequest.getThreadInfos().add(info);
				}
			}

			Iterator it = infos.entrySet().iterator();
			while (it.hasNext()) {
				if (cancelSignal.isCancelled()) {
					return new ArrayList(0);
				}

				Map.Entry pair = (Map.Entry) it.next();

				if (!threadsToReturn.containsKey(pair.getKey())) {
					// Downloads with no thread rows get a null thread list, not an empty one.
					threadsToReturn.put((String) pair.getKey(), new TimedRequest((DownloadInfo) pair.getValue(), null));
				}
			}

			return new ArrayList(threadsToReturn.values());

		} finally {
			AppUtils.closeQuietly(c);
		}
	}

	/**
	 * Looks up the tag ignoring case. Returns -1 for an empty tag or no match, and 0 when the
	 * query fails.
	 */
	public int queryIdByTag(String tag) {

		if (AppUtils.isEmptyString(tag))
			return -1;

		Cursor cursor = null;

		try {
			cursor = getDatabase().rawQuery(
					"select _id from downloads where upper(tag) = ?", new String[]{tag.toUpperCase()}
			);

			int id = -1;

			if (cursor.moveToNext()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
			}

			return id;
		} catch (Exception err) {
			// errors are reported as 0
		} finally {
			AppUtils.closeQuietly(cursor);
		}

		return 0;
	}
}
