package app.core;
import android.content.Context;
import android.text.TextUtils;
import com.aspsine.multithreaddownload.R;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.frostwire.jlibtorrent.FileStorage;
import com.frostwire.jlibtorrent.Priority;
import com.frostwire.jlibtorrent.TorrentHandle;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

public abstract class AppUtils  {

	public static final Object lock = new Object();
	public static Context context = null;
	public static Long cachedLength = null;
	public static int retryCount = 8;
	public static final Set subtitleExtensions = new HashSet<>(Arrays.asList("srt", "vtt", "sub", "ttml", "sbv", "ssa", "ass"));
	public static Pattern bandwidthPattern = Pattern.compile(",? *BANDWIDTH *[:|=] *([0-9]+)", Pattern.CASE_INSENSITIVE);
	public static Pattern videoPattern = Pattern.compile(",? *VIDEO *[:|=] *\"(.+?)\"");
	public static Pattern livePlaylistPattern = Pattern.compile("#EXT-X-PLAYLIST-TYPE *[:|=] *LIVE");
	
	public static CosmeticFilterSetResult resolveStreamInfo(
		String rawInput,
		String mediaType,
		boolean preferStreams,
		int opType,
		int taskId,
		long downloadId,
		long startPos,
		long endPos,
		String requestUrl,
		StringBuilder responseText,
		String mediaCodec,
		String audioCodec,
		String videoCodec,
		String acceptEncoding,
		String cookie,
		String referer,
		boolean fresh,
		AtomicInteger statusReference,
		AtomicReference cancelledReference,
		boolean skipPlayableResolution,
		String fileName,
		Map additionalInfo) throws DownloadException {
		
		if (isInvalidUrl(requestUrl))
			return null;
		HttpResponse response = null;
		try {

			String host = requestUrl;
			
			String UA = "";
			// A failure here leaves the header value empty.
			try {
				UA = getReferer(requestUrl);
			} catch ( Throwable e ) {
			}
			
			int timeoutMs = getSettings(context).getTimeoutMs();
			// A negative start is clamped so the Range header is at least "bytes=0-".
			if (startPos < 0L)
				startPos = 0;
			String range = "bytes=" + startPos + "-";
			StringBuilder finalUrl = new StringBuilder();
			response = openConnection(null, finalUrl, host, fresh, UA, mediaCodec, audioCodec, videoCodec, acceptEncoding, cookie, referer, timeoutMs, range, retryCount, false, new AtomicBoolean(false), statusReference, cancelledReference, additionalInfo);
			int statusCode = response.getStatusCode();
			if (statusCode == 206 || statusCode == 200) {
				// After a redirect, host becomes the final URL, and later records use that value.
				host = finalUrl.length() > 0 ? finalUrl.toString() : requestUrl ;
				boolean partial = false;
				if (response.getStatusCode() == 206)
					partial = true;
				long length = getContentLength(response, partial);
				// The length is cut down to the requested range. For example, with startPos 100
				// and endPos 499 the length becomes 500 - 100 = 400. With only startPos 100 and a
				// content length of 1000, it becomes 900.
				if (startPos > 0 || endPos > 0) {
					if (endPos > 0) 
						length = endPos + 1;
					length = length - startPos;
				}
				String fileName2 = getFileName(finalUrl, response.getHeaders(), response.getFinalUrl());                     
				String mimeType = resolveMimeType(fileName2, response, length);
				if (mimeType.equalsIgnoreCase("text/html")) {

					// an HTML response is rejected when it looks like a web page
					boolean invalid = false;
					String preview = readPrefix(response, 256L, false);
					// A preview shorter than 256 characters is rejected as well, so only a long
					// HTML body that lacks page markers gets through as a stream.
					if (preview != null && preview.length() >= 256) { // min size
						// Spaces after "<" are collapsed so that a tag like "< html" still matches
						// the page markers.
						preview = preview.replaceAll("< +", "<");
						if (!isHtmlPage(preview, "<!DOCTYPE html>", "<html", "<head", "<body")) {
							// looks like stream and no need pages check
						} else {
							invalid = true;
						}
					} else {
						invalid = true;
					}
					if (invalid) {
						String errText = getResources().getString(R.string.ۦۥۖۗ);
						throw new DownloadException(117, errText);
					}
					// opType 2 means a subtitle and 1 means audio. Any other value is treated as
					// video, matching the track status chosen below.
					if (opType == 2)
						mimeType = "text/vtt";
					else {
						if (!skipPlayableResolution)
							if (opType == 1)
								mimeType = "audio/mp2t";
							else {
								mimeType = "video/mp2t";
							}
						else
							if (opType == 1)
								mimeType = "audio/x-m4a";
							else
								mimeType = "video/x-m4v";
					}
				} else 
				if (skipPlayableResolution && opType != 2) {
					if (opType == 1)
						mimeType = "audio/x-m4a";
					else
						mimeType = "video/x-m4v";
				}

				String tmpFile = mimeType;
				boolean nativeMediaFile = true;
				boolean isRemuxed = false;
				// Types that are neither stream nor media, and whose name does not look like
				// media, are forced to a media type. Images become mp4 and are marked for
				// remuxing. Everything else becomes mp2t and is marked as not native, which
				// triggers content sniffing further down.
				if (opType != 2 && !isStreamMime(tmpFile) && !tmpFile.startsWith("audio/") && !tmpFile.startsWith("video/") 
						&& !isMediaName(makeFileName(fileName2, response.getHeader("Content-Disposition"), tmpFile, fileName), tmpFile) ) {
					
					if (!tmpFile.startsWith("image/")) {
						if (opType == 1)
							tmpFile = "audio/mp2t";
						else
							tmpFile = "video/mp2t";
						nativeMediaFile = false;
						
					} else {
						// image content types are handled as mp4 video
						tmpFile = "video/mp4";
						isRemuxed = true;
					}
				}
				
	
				if ( TextUtils.isEmpty(tmpFile) && opType == 2)
					tmpFile = "text/vtt";

				// With mp4 output, every audio type becomes audio/aac and every video type becomes
				// video/mp4.
				if (isMp4Enabled(true) || skipPlayableResolution) {
					if (tmpFile.startsWith("audio/")) {
						tmpFile = "audio/aac";
					} else 
					if (tmpFile.startsWith("video/")) {
						tmpFile = "video/mp4";
					}
				}
				

				String tmpName = makeFileName(fileName2, response.getHeader("Content-Disposition"), tmpFile, fileName);
				
				String ext = getExtension(tmpFile);
				if (opType != 2) {
					// substring(1) drops the leading dot so the extension matches the undotted
					// entries in subtitleExtensions.
					if (!TextUtils.isEmpty(ext) && subtitleExtensions.contains(ext.substring(1))) {
						tmpName = appendSuffix(tmpName, firstNonEmpty(ext, ".vtt"));
					}
				} else {
					tmpName = appendSuffix(tmpName, firstNonEmpty(ext, ".vtt"));
				}
				

				if ( isRemuxed ) {
					tmpName = appendSuffix(tmpName, ".mp4");
				} else {
					if (isMp4Enabled(true) && tmpFile.startsWith("video/")
						&& !"mp4".equals(getExtensionOf(tmpName, true))) {
						tmpName = appendSuffix(tmpName, ".mp4");
					} else {
						// add extension for *.ts
						if (opType != 2 && !mimeType.startsWith("audio/") && !mimeType.startsWith("video/")) {
							ext = getExtension(tmpFile);
							if (!TextUtils.isEmpty(ext)) {
								tmpName = appendSuffix(tmpName, ext);
							}
						}
					}
				}

				if ( preferStreams ) {
					responseText.setLength(0);
					InputStream in = null;
					try {
						byte[] bytes = new byte[8 * 1024];
						in = response.getInputStream();
						
						int read;
						boolean isP = isStreamMime(tmpFile) || isStreamMime(mimeType);
						while ((read = in.read(bytes)) != -1) {
							String line = new String(bytes, 0, read);
							// 8 << 6 is 512. Once more than 512 characters have been collected and
							// no "#EXTM3U" has turned up, the body is taken as not a playlist. The
							// check runs before each chunk is appended, and it stops once a
							// playlist is found.
							if ( !isP && responseText.length() > (8 << 6) ) {
								isP = responseText.toString().toUpperCase().contains("#EXTM3U");
								if ( !isP )
									return null; // not a playlist
							}
							responseText.append(line);
						}

						String requestedContent = responseText.toString();

						// live playlists are dropped
						if ( livePlaylistPattern.matcher(requestedContent).find() ) {
							responseText.setLength(0);
						}
					} catch ( Throwable t ) {
					} finally {
						if (in != null) try { in.close(); } catch ( Throwable t ) {}
					}
					if (responseText.length() > 0) {
						String requestedHost = getFileName(finalUrl, response.getHeaders(), response.getFinalUrl());
						return new CosmeticFilterSetResult(null, requestedHost);
					}
					return null;
				}

				String prefix = null;
				// A status value of 1 enables the Google storage pass-through, either from the
				// final URL or from a link in the body.
				if (statusReference != null && statusReference.get() == 1) {
					// links to Google storage are passed on as they are
					boolean prefixRead = false;
					try {
						String mediaUrl = getFileNameFromUrl(response.getHeaders(), response.getFinalUrl());
						String tmp = getHost(mediaUrl);
						if ( tmp != null && 
							( tmp.equals("googleapis.com") || tmp.endsWith(".googleapis.com") || tmp.endsWith(".googleusercontent.com") || tmp.equals("docs.google.com") || tmp.endsWith(".docs.google.com") ) ) {
							ThreadInfo threadInfo = new ThreadInfo(taskId, "", 0, length, 0, length).ۦۗۗ(downloadId).ۦۘۥ(host).ۦۘۢ(mediaUrl);
							MediaStream mediaStream = new MediaStream(threadInfo, tmpFile, mimeType, tmpName, partial, opType ==  2 ? MediaTrack.DownloadStatus.SUBTITLE : opType == 1 ? MediaTrack.DownloadStatus.AUDIO : MediaTrack.DownloadStatus.VIDEO);
							return new CosmeticFilterSetResult(mediaStream, null);
						}
						// the response body may hold a link to Google storage
						prefix = readPrefix(response, 10240L, true);
						prefixRead = true;
					} catch (Throwable th) {
					}
					if ( prefixRead ) {
						String mediaUrl = null;
						boolean hostChecked = false;
						try {
							String tmp = getHost(prefix);
							if ( tmp != null && ( tmp.equals("googleapis.com") || tmp.endsWith(".googleapis.com") || tmp.endsWith(".googleusercontent.com") || tmp.equals("docs.google.com") || tmp.endsWith(".docs.google.com") )
									&& prefix.length() <= 10240 )
								mediaUrl = prefix;
							hostChecked = true;
						} catch (Throwable th) {
						}
						if ( hostChecked ) {
							// Once the host check has run, a body that does not name a Google
							// storage host ends the lookup with null. It does not fall through to
							// the generic stream below.
							if ( TextUtils.isEmpty(mediaUrl) )
								return null;
							HttpResponse mresponse = null;
							try {
								mresponse = openMediaResponse(mediaUrl, fresh, acceptEncoding, referer, cancelledReference);
								long mlength = 0;
								// If the media request fails, the stream is still returned, with a
								// length of 0.
								if ( mresponse != null && mresponse.isSuccessful() ) {
									if ( mresponse.getStatusCode() == 206 )
										partial = true;
									mlength = getContentLength(mresponse, mresponse.getStatusCode() == 206);
								}
								ThreadInfo threadInfo = new ThreadInfo(taskId, "", 0, mlength, 0, mlength).ۦۗۗ(downloadId).ۦۘۥ(host).ۦۘۢ(mediaUrl);
								MediaStream mediaStream = new MediaStream(threadInfo, tmpFile, mimeType, tmpName, partial, opType ==  2 ? MediaTrack.DownloadStatus.SUBTITLE : opType == 1 ? MediaTrack.DownloadStatus.AUDIO : MediaTrack.DownloadStatus.VIDEO);
								return new CosmeticFilterSetResult(mediaStream, null);
							} catch (Throwable th) {
								return null;
							} finally {
								closeResponse(mresponse);
							}
						}
					}
				}

				// content of unknown type may still be a WebVTT or ASS subtitle
				String finalMime = tmpFile;
				// Sniffing only happens for content that was forced to mp2t, or for a subtitle
				// request whose name does not look like media. At most 10 bytes are read, and one
				// read may return fewer.
				if ( !nativeMediaFile || ( opType == 2 && !isMediaName(tmpName, tmpFile) ) ) {
					try {
						if ( prefix == null ) {
							byte[] head = new byte[10];
							int read = response.getInputStream().read(head, 0, 10);
							if ( read > 0 )
								prefix = new String(head, 0, read).trim();
						}
						if ( prefix != null ) {
							String upper = prefix.toUpperCase();
							if ( upper.contains("WEBVTT") ) {
								finalMime = "text/vtt";
								tmpName = appendSuffix(tmpName, ".vtt");
							} else if ( upper.contains("[Script Info]".toUpperCase()) ) {
								finalMime = "application/x-ass";
								tmpName = appendSuffix(tmpName, ".ass");
							}
						}
					} catch (Throwable th) {
					}
				}

				ThreadInfo threadInfo = new ThreadInfo(taskId, "", 0, length, 0, length).ۦۗۗ(downloadId).ۦۘۥ(host).ۦۗ۟(getTitleFromUrl(rawInput, mediaType));
				MediaStream mediaStream = new MediaStream(threadInfo, finalMime, mimeType, tmpName, partial, opType ==  2 ? MediaTrack.DownloadStatus.SUBTITLE : opType == 1 ? MediaTrack.DownloadStatus.AUDIO : MediaTrack.DownloadStatus.VIDEO);
				return new CosmeticFilterSetResult(mediaStream, null);
			}
		} catch (Throwable e) {
			// Only DownloadException reaches the caller. Any other failure ends in null, and the
			// response is closed on every path.
			if (e instanceof DownloadException)
				throw (DownloadException)e;
		} finally {
			closeResponse(response);
		}
		return null;
	}
	

	
	public static CosmeticFilterSetResult resolveStreamInfoWithRetry(
															String rawInput,
															String mediaType,
															boolean preferStreams,
															int opType,
															int taskId,
															long downloadId,
															long startPos,
															long endPos,
															String requestUrl,
															StringBuilder responseText,
															String mediaCodec,
															String audioCodec,
															String videoCodec,
															String acceptEncoding,
															String cookie,
															String referer,
															boolean fresh,
															AtomicInteger statusReference,
															AtomicReference cancelledReference,
															AtomicBoolean connectWhileBackgroundMode,
															boolean skipPlayableResolution,
															String fileName,
															Map additionalInfo) throws DownloadException {
		CosmeticFilterSetResult result = resolveStreamInfo(rawInput, mediaType, preferStreams, opType, taskId, downloadId, startPos, endPos, requestUrl, responseText, mediaCodec, audioCodec, videoCodec, acceptEncoding, cookie, referer, fresh, statusReference, cancelledReference, skipPlayableResolution, fileName, additionalInfo);	
		// The fallbacks run only when no stream was built and nothing was collected into
		// responseText.
		if ( ( result == null || result.getStream() == null ) && responseText.length() == 0) {
			String tmp = UrlUtils2.resolve(rawInput, mediaType);
			// A second try uses the resolved URL, but only when it names a different resource.
			if ( !isSameResource(tmp, requestUrl) ) 
				result = resolveStreamInfo(rawInput, mediaType, preferStreams, opType, taskId, downloadId, startPos, endPos, tmp, responseText, mediaCodec, audioCodec, videoCodec, acceptEncoding, cookie, referer, fresh, statusReference, cancelledReference, skipPlayableResolution, fileName, additionalInfo);	
			
			if ( ( result == null || result.getStream() == null ) && responseText.length() == 0) {
				
				int p = tmp.indexOf('?');
				if ( p != -1 ) {
					result = resolveStreamInfo(rawInput, mediaType, preferStreams, opType, taskId, downloadId, startPos, endPos, tmp.substring( 0, p ), responseText, mediaCodec, audioCodec, videoCodec, acceptEncoding, cookie, referer, fresh, statusReference, cancelledReference, skipPlayableResolution, fileName, additionalInfo);	
				}
			}
		}
		
		if ( ( result == null || result.getStream() == null ) && responseText.length() == 0) {
			if ( connectWhileBackgroundMode != null ) {
				
				// 40 polls of 50 ms wait the same 2 seconds as the other branch. The wait ends
				// early with null as soon as the flag is set.
				for ( int k = 0; k < 40; k++ ) {
					if ( connectWhileBackgroundMode.get() ) {
						return null;
					}
					try { Thread.sleep(50); } catch (Throwable e) {}
				}

				if ( connectWhileBackgroundMode.get() ) {
					return null;
				}
				
			} else {
				
				try { Thread.sleep(2000); } catch (Throwable e) {} // wait 2 sec.
			}
			// The last attempt goes back to the original requestUrl.
			result = resolveStreamInfo(rawInput, mediaType, preferStreams, opType, taskId, downloadId, startPos, endPos, requestUrl, responseText, mediaCodec, audioCodec, videoCodec, acceptEncoding, cookie, referer, fresh, statusReference, cancelledReference, skipPlayableResolution, fileName, additionalInfo);
		}
		return result;
	}

	/**
	 * Callers may pass cached progress and priority arrays, and null fetches them from the handle.
	 * Files with priority IGNORE are skipped. When the array lengths differ or a call throws, the
	 * handle's finished status decides.
	 */
	public static boolean isTorrentComplete(TorrentHandle th, long[] status /*Cached*/, Priority[] priority /*Cached*/, boolean flags2) {
		if ( th == null )
			return false;
		try {
			if ( status == null ) 
				status = th.fileProgress();
			if ( priority == null )
				priority = th.filePriorities();
			FileStorage fileStorage = th.torrentFile().files();
			if ( status.length == priority.length ) {
				for ( int n = 0; n < priority.length; n ++ ) {
					if ( priority[n] != Priority.IGNORE && status[n] < fileStorage.fileSize(n) )
						return false;
				}
				return true;
			}
		} catch (Throwable th2) {
		}
		// Falls back to the handle status when per-file progress cannot be compared.
		return th.status(flags2).isFinished(); // fast status check
	}

	public static class BrowserInfo {
		public String userAgent = "";
		public String acceptLanguage = "";
	}
}
