package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import java.util.List;
import java.util.TreeMap;

public class DownloadInfoDao extends DatabaseHolder {
	
	/**
	 * Builds the download for a tag from its stored row and its thread rows. Returns null for a
	 * null or empty tag or when no row matches. Thread progress and torrent data override some
	 * stored columns.
	 */
	public DownloadInfo getDownloadInfo(String tag) {
		if (AppUtils.isNullOrEmpty(tag)) {
			return null;
		}
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = getDatabase();
			// The tag match ignores case, so "Abc" and "ABC" find the same row.
			cursor = database.rawQuery("select * from downloads where upper(tag) = ?", new String[] { tag.toUpperCase() });
			// Returns on the first row, so any further rows with the same tag are ignored.
			while (cursor.moveToNext()) {
				DownloadInfo info = new DownloadInfo();
				info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				info.setTag(cursor.getString(cursor.getColumnIndex("tag")));
				info.setUri(cursor.getString(cursor.getColumnIndex("uri")));
				info.setPath(cursor.getString(cursor.getColumnIndex("path")));
				info.setName(cursor.getString(cursor.getColumnIndex("name")));
				info.setThreadNum(cursor.getInt(cursor.getColumnIndex("threadnum")), false);
				info.setResume(cursor.getInt(cursor.getColumnIndex("resume")));
				info.setResumable(info.getResumeState() == TriState.YES);
				info.setState(cursor.getInt(cursor.getColumnIndex("state")));
				// Records the state as stored, before the remapping below changes it.
				info.setLastState(info.getState());
				info.setCredentials(cursor.getString(cursor.getColumnIndex("user")), AppUtils.decodePassword(cursor.getString(cursor.getColumnIndex("pass"))));
				info.setType(cursor.getInt(cursor.getColumnIndex("type")));
				info.setAddedOn(cursor.getString(cursor.getColumnIndex("addedon")));
				info.setCompletedOn(cursor.getString(cursor.getColumnIndex("completedon")));
				info.setScheduled(cursor.getInt(cursor.getColumnIndex("scheduled")) == 1);
				info.setSpeedLimit(cursor.getInt(cursor.getColumnIndex("speedlimit")));
				info.setTorrentUpLimit(cursor.getInt(cursor.getColumnIndex("torrent_up_limit")));
				info.setWifiOnly(cursor.getInt(cursor.getColumnIndex("wifionly")) == 1);
				info.setProxy(cursor.getInt(cursor.getColumnIndex("proxy")) == 1);
				info.setRetry(cursor.getInt(cursor.getColumnIndex("retry")) == 1);
				info.setUserAgent(cursor.getString(cursor.getColumnIndex("useragent")));
				info.setReferer(cursor.getString(cursor.getColumnIndex("referer")));
				info.setContentType(cursor.getString(cursor.getColumnIndex("contenttype")));
				info.setMaxRetries(cursor.getInt(cursor.getColumnIndex("maxretries")));
				info.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")) == 1);
				info.setM3u8ThreadNum(cursor.getInt(cursor.getColumnIndex("m3u8threadnum")));
				info.setOrderNum(cursor.getInt(cursor.getColumnIndex("ordernum")));
				info.setUseReferer(cursor.getInt(cursor.getColumnIndex("use_referer")));
				info.setUseDbResume(cursor.getInt(cursor.getColumnIndex("use_db_resume")) == 1);
				info.setThreadCountUser(cursor.getInt(cursor.getColumnIndex("thread_count_user")));
				info.setOriginalName(cursor.getString(cursor.getColumnIndex("original_name")));
				info.setOldPartsType(cursor.getInt(cursor.getColumnIndex("old_parts_type")) == 1);
				info.setOldM3u8Type(cursor.getInt(cursor.getColumnIndex("old_m3u8_type")) == 1);
				info.setHasNoAudio(cursor.getInt(cursor.getColumnIndex("has_no_audio")) == 1);
				info.setAdvanceDownloadMethod(cursor.getInt(cursor.getColumnIndex("advance_download_method")) == 1);
				info.setLinkType(cursor.getInt(cursor.getColumnIndex("link_type")));
				info.setSpecialType(cursor.getInt(cursor.getColumnIndex("special_type")));
				info.setUseUuid4Parts(cursor.getInt(cursor.getColumnIndex("use_uuid4_parts")) == 1);
				info.setConversionNeeded(cursor.getInt(cursor.getColumnIndex("conversion_needed")) == 1);
				info.setRuntime(cursor.getDouble(cursor.getColumnIndex("runtime")));
				info.setCookies(cursor.getString(cursor.getColumnIndex("cookies")));
				info.setRefererOrig(cursor.getString(cursor.getColumnIndex("referer_orig")));
				info.setContentEncoding(cursor.getString(cursor.getColumnIndex("content_encoding")));
				info.setActiveTime(cursor.getLong(cursor.getColumnIndex("active_time")));
				info.setAudioUri(cursor.getString(cursor.getColumnIndex("audio_uri")));
				info.setIsM3u8(cursor.getInt(cursor.getColumnIndex("is_m3u8")) == 1);
				info.setIsM3u8Encrypted(cursor.getInt(cursor.getColumnIndex("is_m3u8_encrypted")) == 1);
				info.setIsSplitType(cursor.getInt(cursor.getColumnIndex("is_split_type")) == 1);
				info.setPartCount(cursor.getInt(cursor.getColumnIndex("part_count")));
				info.setM3u8PercentCompletion(cursor.getInt(cursor.getColumnIndex("m3u8_percent_completeion")));
				info.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
				info.setFfmpegConcatRequired(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required")) == 1);
				info.setIdentifier(cursor.getString(cursor.getColumnIndex("identifier")));
				info.setFfmpegConcatRequiredAudio(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required_audio")) == 1);
				info.setFfmpegConcatRequiredVideo(cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required_video")) == 1);
				info.setAdditionalHeaders(cursor.getString(cursor.getColumnIndex("additional_headers")));
				info.setM3u8KeyReq(cursor.getInt(cursor.getColumnIndex("m3u8_key_req")) == 1);
				info.setInitialUrl(cursor.getString(cursor.getColumnIndex("initial_url")));
				info.setSecureUri(cursor.getInt(cursor.getColumnIndex("secure_uri")) == 1);
				info.setAdditionalFields(cursor.getString(cursor.getColumnIndex("additional_fields")));
				
				// The first matching check wins: finished, then done, then reset needed.
				if (info.isFinished()) {
					info.setState(171);
				} else if (info.isDone(true, false)) {
					info.setState(145);
				} else if (info.isResetNeeded()) {
					info.setState(0);
				}
				
				List<ThreadInfo> threadInfos = queryThreadInfos(tag, database);
				if (threadInfos == null || threadInfos.isEmpty()) {
					// With no thread rows, the stored length is used only if the type is not 1 and
					// no positive length is already set.
					if (info.getType() != 1 && info.getLength() <= 0) {
						info.setLength(cursor.getLong(cursor.getColumnIndex("length")));
					}
				} else {
					boolean isM3u8 = false;
					long finished = 0;
					long fileSize = 0;
					TreeMap<String, Float> progressMap = new TreeMap<>();
					int completedParts = 0;
					int percentCompletion = 0;
					
					for (ThreadInfo threadInfo : threadInfos) {
						// One thread with a non-empty URL marks the whole download as m3u8. After
						// that no more progress-map entries are added, and the map is dropped.
						if (!isM3u8 && !AppUtils.isNullOrEmpty(threadInfo.getUrl())) {
							isM3u8 = true;
						}
						finished += threadInfo.getFinished();
						fileSize += threadInfo.getLength();
						if (threadInfo.getLength() > 0) {
							if (threadInfo.getFinished() >= threadInfo.getLength()) {
								if (!isM3u8) {
									progressMap.put(threadInfo.getThreadKey(), 1F);
								}
								completedParts++;
								percentCompletion += 100;
							} else {
								// Fraction done for this part, e.g. 250 of 1000 bytes gives 0.25
								// and adds 25. The total is a sum over parts, so four parts can
								// reach 400.
								float p = (float) (threadInfo.getFinished() / (float)threadInfo.getLength());
								percentCompletion = (int) (percentCompletion + (p * 100F));
								if (!isM3u8) {
									progressMap.put(threadInfo.getThreadKey(), p);
								}
							}
						} else {
							if (!isM3u8) {
								progressMap.put(threadInfo.getThreadKey(), 0F);
							}
						}
						if (!info.isHasEncryptionKey() && !AppUtils.isNullOrEmpty(threadInfo.getRedirectUrl())) {
							info.setIsM3u8Encrypted(true);
						}

						if (threadInfo.getSplitCount() > 0) {
							if (!info.isSplitType()) {
								info.setIsSplitType(true);
							}
						}
					}
					info.setCompletedParts(threadInfos.size());
					if (info.getCompletedParts() <= 0) {
						info.setCompletedParts(info.getDefaultThreadNum());
					}
					info.setFinished(finished);

					info.setIsM3u8(isM3u8);
					if (!isM3u8) {
						info.setProgressMap(progressMap);
					} else {
						info.setPartCount(threadInfos.size());
						// For m3u8, the part count is the number of thread rows and the completed
						// count is parts whose finished bytes reached their length.
						info.setM3u8PercentCompletion(completedParts);
						info.setTotalPercentCompletion(percentCompletion);
					}

					// When all bytes are in, the state becomes 105 unless the download is already
					// done, stopped or m3u8.
					if (fileSize > 0 && finished >= fileSize) {
						if (!info.isDone(true, true) && (!info.isStopped() && !isM3u8)) {
							info.setState(105);
						}
					}

					// An m3u8 still in progress keeps its stored length, and only when resumable.
					// Otherwise it takes the summed part sizes.
					if (isM3u8) {
						if (info.getState() != 105 && !info.isStopped() &&
								!info.isDone(true, true)) {
							if (info.isResumable()) {
								info.setLength(cursor.getLong(cursor.getColumnIndex("length")));
							}
						} else {
							info.setLength(fileSize);
						}
					} else {
						info.setLength(fileSize);
					}
					
					threadInfos.clear();
				}
				
				// Runs after the thread pass, so torrent values replace the length, finished
				// bytes, thread count and type set above.
				if (cursor.getInt(cursor.getColumnIndex("is_torrent")) == 1 && AppUtils.isTorrentSupported()) {
					// On any failure the error is logged, no torrent is attached, and the download
					// is still returned.
					try {
						Torrent torrent = new Torrent();
						torrent.setNewTorrent(cursor.getInt(cursor.getColumnIndex("new_torrent")) == 1);
						torrent.setInfoHash(cursor.getString(cursor.getColumnIndex("info_hash")));
						info.setLength(cursor.getLong(cursor.getColumnIndex("length")));
						info.setFinished(cursor.getLong(cursor.getColumnIndex("torrent_finished")));
						info.setThreadNum(1, true);
						info.setIsSplitTypeFlag(true);
						info.setResumable(true);
						info.setMaxRetries(0);
						info.setRetry(true);
						info.setType(8);
						torrent.setSequential(cursor.getInt(cursor.getColumnIndex("is_sequential")) == 1);
						torrent.setDownloaded(0);
						torrent.setUploaded(0);
						torrent.setRatio(0);
						torrent.setSeeding(false);
						torrent.setSeeders(cursor.getInt(cursor.getColumnIndex("torrent_seeders")));
						torrent.setLeechers(cursor.getInt(cursor.getColumnIndex("torrent_leechers")));
						
						// Parse resume data if available
						add_torrent_params atp = null;
						// Resume data that cannot be read or parsed leaves atp null. The trackers
						// then come from the .torrent file and the saved statistics are skipped.
						if (!AppUtils.isNullOrEmpty(torrent.getResumeDataPath())) {
							SmartFile smartFile = new SmartFile(torrent.getResumeDataPath());
							byte[] resumeData = smartFile.readBytes();
							if (resumeData != null) {
								error_code ec = new error_code();
								atp = add_torrent_params.read_resume_data(Vectors.bytes2byte_vector(resumeData), ec);
								if (ec.value() != 0) {
									atp = null;
								}
							}
						}

						Priority[] filePriorities = AppUtils.parsePriorities(cursor.getString(cursor.getColumnIndex("file_priorities")));
						long[] filesProgress = AppUtils.parseProgress(cursor.getString(cursor.getColumnIndex("file_progress")));

						if (!AppUtils.isNullOrEmpty(torrent.getTorrentFilePath())) {
							File torrentFile = new File(torrent.getTorrentFilePath());
							if(torrentFile.exists()) {
								TorrentInfo torrentInfo = new TorrentInfo(torrentFile);

								torrent.setComment(torrentInfo.comment());
								// The creation date is in seconds and is stored in milliseconds,
								// e.g. 1700000000 becomes 1700000000000.
								torrent.setCreationDate(torrentInfo.creationDate() * 1000L);
								torrent.setNumPieces(torrentInfo.numPieces());
								torrent.setPieceLength(torrentInfo.pieceLength());

								TorrentFile[] torrentFiles = new TorrentFile[torrentInfo.numFiles()];
								FileStorage fileStorage = torrentInfo.files();
								// A file with no stored progress starts at 0 and one with no
								// stored priority uses NORMAL. Stored entries beyond the file
								// count are ignored.
								for (int j = 0; j < torrentInfo.numFiles(); j++) {
									long fileProgress = 0;
									if (filesProgress != null && j < filesProgress.length) {
										fileProgress = filesProgress[j];
									}

									Priority filePriority = Priority.NORMAL;
									if (filePriorities != null && j < filePriorities.length) {
										filePriority = filePriorities[j];
									}

									torrentFiles[j] = new TorrentFile(
											j,
											fileStorage.fileName(j),
											fileStorage.filePath(j),
											fileProgress,
											fileStorage.fileSize(j),
											filePriority
									);
								}

								Tracker[] torrentTrackers;
								// Trackers from resume data take precedence over those in the
								// .torrent file.
								if (atp != null) {
									string_vector trackers = atp.get_trackers();
									torrentTrackers = new Tracker[(int) trackers.size()];
									for (int j = 0; j < (int) trackers.size(); j++) {
										torrentTrackers[j] = new Tracker(trackers.get(j), 3, "");
									}
								} else {
									ArrayList<AnnounceEntry> trackers = torrentInfo.trackers();
									torrentTrackers = new Tracker[trackers.size()];
									for (int i = 0; i < trackers.size(); i++) {
										AnnounceEntry tracker = trackers.get(i);
										torrentTrackers[i] = new Tracker(tracker.url(), 3, "");
									}
								}

								torrent.setFiles(torrentFiles);
								torrent.setTrackers(torrentTrackers);
							}
						}

						if (atp != null) {
							torrent.setTotalUploaded(atp.getTotal_uploaded());
							torrent.setActiveTime(atp.getActive_time());
							torrent.setSeedingTime(atp.getSeeding_time());
							torrent.setPiecesHave(atp.getHave_pieces().count());
						}

						// Guards the division against a zero or unknown total length.
						if (info.getTotalLength() > 0) {
							torrent.setProgress(torrent.getDownloaded() / (double) info.getTotalLength());
						}

						torrent.setTrackersText(AppUtils.parseTrackers(cursor.getString(cursor.getColumnIndex("new_trackers"))));
						info.setTorrent(torrent);
					} catch (Exception e) {
						Log.e("ThreadInfoDao", AppUtils.buildLogMessage(e.getMessage(), e.toString()));
					}
				}


				// Set for every download, torrent or not, including when the torrent block failed.
				info.setMoveFile(cursor.getInt(cursor.getColumnIndex("move_file")) == 1);
				info.setMoved(cursor.getInt(cursor.getColumnIndex("moved")) == 1);
				info.setDirIsFolder(cursor.getInt(cursor.getColumnIndex("dir_is_folder")) == 1);

				return info;
			}
			return null;
		} finally {
			// Only the cursor is closed here. The database handle comes from the holder and is
			// left open.
			AppUtils.closeCursor(cursor);
		}
	}

}
