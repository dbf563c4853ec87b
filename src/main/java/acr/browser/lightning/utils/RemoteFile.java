/*
 * Holds everything known about one downloadable remote resource: its URLs, request headers, name
 * variants, content type, size, streaming parts (ThreadInfo list) and conversion and decryption
 * flags. The constructor builds a prefixed display name and derives a Type from the content type,
 * and setFileType can later fill that Type in only while it is still NONE. The filter methods test
 * a user string against the names, language and resolution, and optionally the URLs, first as a
 * regex and then as a plain substring. matchIt compares this file with a candidate's attributes
 * and caches the outcome in match, which isMatch returns. The size getters fall back from the
 * known length to the split audio/video estimates and then to an estimate from the first part.
 * setM3u8DecryptionKey and resetM3u8DecryptionKeyIfManuallySet work as a pair through
 * m3u8DecryptionKeySetManually.
 */
package acr.browser.lightning.utils;

import android.text.TextUtils;

import com.aspsine.multithreaddownload.db.ThreadInfo;

import core.AppUtils;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class RemoteFile {
	/**
	 * Only touched by setSelected and isSelected; no other logic here reads it.
	 */
	private boolean selected = false;
	private String url;
	private String audioUri;
	private String userAgent;
	private int id;
	private String fileName;
	/**
	 * The file name exactly as passed to the constructor, without the resolution/language prefix
	 * and without sanitizing; fileName holds the display form.
	 */
	private String fileNameRaw;
	private String fileNameTitle;
	private String contentType;
	private long length;//file size in bytes
	private boolean resume = false;
	/**
	 * Set by the constructor from contentType. The no-arg constructor leaves it null, and
	 * setFileType only fills it while it is NONE.
	 */
	private Type type;
	/**
	 * Numeric code written by setFileType. getFileType and getIDMFileCategory prefer the mapping
	 * from type, while getTypeForSorting reads only this field.
	 */
	private int fileType;
	private String extension;
	/**
	 * Cached result of the last matchIt call; the constructor and matchIt both reset it to false.
	 */
	private boolean match = false;
	private String referer1;
	private String referer2;
	private boolean downloaded;
	private int requestId;
	/**
	 * One entry per part. A non-empty list alone makes isM3u8 true. The list is stored by
	 * reference, so key changes made here are visible to whoever else holds it.
	 */
	private List<ThreadInfo> threadInfos;
	private boolean isStream;
	private String cookies;
	private boolean hasSplitAudioVideo;
	private boolean hasNoAudio;
	private int order = -1;
	private int linkType = 0;
	private int specialType = 0;
	/**
	 * Makes isEncryptedStream and isM3u8 return true, and makes matchIt skip the per-part key
	 * comparison.
	 */
	private boolean lazyEncryptionResolution = false;
	private String firstChunkUrl;
	private boolean conversionNeeded = false;
	private boolean conversionNeededOriginal = false;
	private double runtime = 0;
	private long approxAudioSize = 0;
	private long approxVideoSize = 0;
	/**
	 * When true, overrides both conversionNeeded and conversionNeededOriginal in their getters.
	 */
	private boolean conversionNeededForce = false;
	private boolean encryptedStream = false;
	private String resolution;
	private String language;
	private String identifier;
	private String additionalHeaders;
	private boolean m3u8DecryptionKeyRequired = false;
	/**
	 * True only between setM3u8DecryptionKey and resetM3u8DecryptionKeyIfManuallySet; it decides
	 * whether a reset has anything to undo.
	 */
	private boolean m3u8DecryptionKeySetManually = false;
	private String initialUrl;
	private String pageTitle;

	public enum Type {
		NONE,
		AUDIO,
		VIDEO,
		IMAGE,
		SUBTITLE
	};
	
	public RemoteFile() {}
	
	public RemoteFile(
			String url, 
			String audioUri, 
			String userAgent, 
			String fileName, 
			String fileTitle, 
			String contentType, 
			long length, 
			boolean resume, 
			String referer1, 
			String referer2, 
			List<ThreadInfo> threadInfos, 
			boolean isStream, 
			String cookies,
			boolean hasSplitAudioVideo,
			boolean hasNoAudio,
			int order,
			int liType,
			int sType,
			boolean lazyEncRes,
			String firstChunkUrl,
			boolean cvtNeeded,
			boolean cvtNeededOriginal,
			double runtime,
			long approxAudioSize,
			long approxVideoSize,
			boolean cvtNeededForce,
			boolean encryptedStream,
			String resolution,
			String language,
			String identifier,
			String additionalHeaders,
			boolean m3u8DecryptionKeyRequired, 
			String initialUrl, 
			String pageTitle) {
		// Each instance built this way gets a fresh id from AppUtils.generateId; setId can replace
		// it.
		this.id = AppUtils.generateId();
		this.url = url;
		this.audioUri = audioUri;
		this.userAgent = userAgent;
		
		// Example: resolution "720p", language "en" and fileName "clip.mp4" give
		// "720p-en-clip.mp4" before sanitizing. Empty parts add no prefix and no dash.
		StringBuilder uiBuilder = new StringBuilder();
		//Prefix the display name with resolution and language
		if (!TextUtils.isEmpty(resolution)) {
			uiBuilder.append(resolution).append("-");
		}
		if (!TextUtils.isEmpty(language)) {
			uiBuilder.append(language).append("-");
		}
		uiBuilder.append(fileName);
		
		this.fileNameRaw = fileName;
		this.fileName = AppUtils.sanitizeFileName(uiBuilder.toString());
		this.fileNameTitle = AppUtils.sanitizeFileName(fileTitle);
		this.contentType = contentType;
		this.length = length;
		// The subtitle check runs first, so it wins over the content type. If it fails,
		// contentType is dereferenced, so a null value throws here. "audio/" is tested before
		// "video/", so a string containing both yields AUDIO.
		if (AppUtils.isSubtitle(fileName, contentType)) {
			type = Type.SUBTITLE;
		} else if (contentType.contains("audio/")) {
			type = Type.AUDIO;
		} else if (contentType.contains("video/")) {
			type = Type.VIDEO;
		} else if (contentType.contains("image/")) {
			type = Type.IMAGE;
		} else {
			type = Type.NONE;
		}
		this.resume = resume;
		this.match = false;
		this.referer1 = referer1;
		this.referer2 = referer2;
		this.downloaded = false;
		this.threadInfos = threadInfos;
		this.isStream = isStream;
		this.cookies = cookies;
		this.hasSplitAudioVideo = hasSplitAudioVideo;
		this.hasNoAudio = hasNoAudio;
		this.order = order;
		this.linkType = liType;
		this.specialType = sType;
		this.lazyEncryptionResolution = lazyEncRes;
		this.firstChunkUrl = firstChunkUrl;
		this.conversionNeeded = cvtNeeded;
		this.conversionNeededOriginal = cvtNeededOriginal;
		this.runtime = runtime;
		this.approxAudioSize = approxAudioSize;
		this.approxVideoSize = approxVideoSize;
		this.conversionNeededForce = cvtNeededForce;
		this.encryptedStream = encryptedStream;
		this.resolution = resolution;
		this.language = language;
		this.identifier = identifier;
		this.additionalHeaders = additionalHeaders;
		this.m3u8DecryptionKeyRequired = m3u8DecryptionKeyRequired;
		this.initialUrl = initialUrl;
		this.pageTitle = pageTitle;
	}
	
	/**
	 * An empty or null filter accepts every file. A regex that compiles decides the result on its
	 * own; the substring pass runs only when compiling throws.
	 */
	public boolean filterNameOrLanguageOrResolution(String filter) {
		if (TextUtils.isEmpty(filter)) {
			return true;
		}
		
		//Try to match with regex
		try {
			// find() accepts a match anywhere in a field, and CASE_INSENSITIVE makes "1080P" match
			// "1080p". An invalid pattern such as "[720" throws here and falls through to the
			// substring pass.
			Pattern p = Pattern.compile(filter, Pattern.CASE_INSENSITIVE);
			if ((!TextUtils.isEmpty(fileName) && p.matcher(fileName).find()) ||
				(!TextUtils.isEmpty(fileNameRaw) && p.matcher(fileNameRaw).find()) ||
				(!TextUtils.isEmpty(language) && p.matcher(language).find()) ||
				(!TextUtils.isEmpty(resolution) && p.matcher(resolution).find())) {
				return true;
			}
			return false;
		} catch (Throwable e) {
		}
		
		//Fall back to a plain substring match
		try {
			// Both sides are lower-cased, which gives the same case-insensitive behaviour as the
			// regex pass. Reaching the final return true requires this block to throw as well.
			filter = filter.toLowerCase();
			if ((!TextUtils.isEmpty(fileName) && fileName.toLowerCase().contains(filter)) ||
					(!TextUtils.isEmpty(fileNameRaw) && fileNameRaw.toLowerCase().contains(filter)) ||
					(!TextUtils.isEmpty(language) && language.toLowerCase().contains(filter)) ||
					(!TextUtils.isEmpty(resolution) && resolution.toLowerCase().contains(filter))) {
				return true;
			}
			return false;
		} catch (Throwable e) {}
		return true;
	}
	
	/**
	 * Same two-pass scheme as filterNameOrLanguageOrResolution, but the url and audioUri fields
	 * are tested as well.
	 */
	public boolean filterNameOrUrlOrLanguageOrResolution(String filter) {
		if (TextUtils.isEmpty(filter)) {
			return true;
		}
		
		//Try to match with regex
		try {
			Pattern p = Pattern.compile(filter, Pattern.CASE_INSENSITIVE);
			if ((!TextUtils.isEmpty(fileName) && p.matcher(fileName).find()) ||
				(!TextUtils.isEmpty(fileNameRaw) && p.matcher(fileNameRaw).find()) ||
				(!TextUtils.isEmpty(url) && p.matcher(url).find()) || 
				(!TextUtils.isEmpty(audioUri) && p.matcher(audioUri).find()) ||
				(!TextUtils.isEmpty(language) && p.matcher(language).find()) ||
				(!TextUtils.isEmpty(resolution) && p.matcher(resolution).find())) {
				return true;
			}
			return false;
		} catch (Throwable e) {
		}
		
		//Fall back to a plain substring match
		try {
			filter = filter.toLowerCase();
			if ((!TextUtils.isEmpty(fileName) && fileName.toLowerCase().contains(filter)) ||
					(!TextUtils.isEmpty(fileNameRaw) && fileNameRaw.toLowerCase().contains(filter)) ||
					(!TextUtils.isEmpty(url) && url.toLowerCase().contains(filter)) || 
					(!TextUtils.isEmpty(audioUri) && audioUri.toLowerCase().contains(filter)) ||
					(!TextUtils.isEmpty(language) && language.toLowerCase().contains(filter)) ||
					(!TextUtils.isEmpty(resolution) && resolution.toLowerCase().contains(filter))) {
				return true;
			}
			return false;
		} catch (Throwable e) {}
		return true;
	}
	
	public String getAdditionalHeaders() {
		return additionalHeaders;
	}

	public Map<String, String> getAdditionalHeadersMap() {
		return AppUtils.parseHeaders(additionalHeaders);
	}

	public long getApproxAudioSize() {
		return approxAudioSize;
	}
	
	public long getApproxLengthFromThreadInfo() {
		// With split audio and video, the stored estimates are summed and the parts are ignored.
		if (hasSplitAudioVideo) {
			return approxVideoSize + approxAudioSize;
		}
		
		if (threadInfos == null || threadInfos.size() <= 0) {
			return 0;
		}
		
		List<ThreadInfo> threadInfoForApprox = threadInfos;
		// Only the first part (or the second, as below) is sampled, on the assumption that it
		// stands in for every part.
		ThreadInfo threadInfo = threadInfoForApprox.get(0);
		// If the first part's getFileEnd() is not positive, the second part is used instead, when one
		// exists.
		if (threadInfo.getFileEnd() <= 0 && threadInfoForApprox.size() > 1) {
			threadInfo = threadInfoForApprox.get(1);
		}
		
		long threadLength = threadInfo.getFileEnd();
		// Scales one part up to the full runtime with a 10% margin. Example: getFileEnd() 500000, runtime
		// 600 and getSpeed() 10 give 500000*600*1.1/10 = 33000000.
		if (threadInfo.getSpeed() > 0 && runtime > 0 && threadLength > 0) {
			return (long) ((threadLength * runtime * 1.1) / threadInfo.getSpeed());
		} else if (threadLength > 10* 1024 || (type != null && type == Type.SUBTITLE)) {
			return (long) (threadInfos.size() * threadLength * 1.1);
		}
		return 0;
	}
	
	public long getApproxVideoSize() {
		return approxVideoSize;
	}
	
	/**
	 * With the flag set and split audio/video, it scans back over trailing digits and cuts at the
	 * '&' or '?' just before them. Example: "a.m4a?x=1&123" gives "a.m4a?x=1", while "a?t=123"
	 * stops at '=' and is returned unchanged. A string made only of digits is also returned
	 * unchanged.
	 */
	public String getAudioUri(boolean removeVideoTimestamp) {
		if (removeVideoTimestamp && hasSplitAudioVideo && !TextUtils.isEmpty(audioUri)) {
			int indexUrl = -1;
			for (int i = audioUri.length()-1; i >= 0; i--) {
				char c = audioUri.charAt(i);
				if (Character.isDigit(c)) {
					indexUrl = i;
				} else if (c == '&' || c == '?') {
					indexUrl = i;
					break;
				} else {
					indexUrl = -1;
					break;
				}
			}
			if (indexUrl > 0) {
				return audioUri.substring(0, indexUrl);
			}
		}
		return audioUri;
	}

	public String getContentType() {
		return contentType;
	}

	public String getCookies() {
		return cookies;
	}

	public String getExtension() {
		return extension;
	}

	public String getFileName() {
		return fileName;
	}
	
	public String getFileNameRaw() {
		return fileNameRaw;
	}
	
	public String getFileNameTitle() {
		return fileNameTitle;
	}

	/**
	 * A known type maps to 3, 4, 5 or 9, the same codes setFileType accepts. Only when type is
	 * NONE or null is the stored fileType returned.
	 */
	public int getFileType() {
		if (type == Type.AUDIO) {
			return 3;
		} else if (type == Type.VIDEO) {
			return 4;
		} else if (type == Type.IMAGE) {
			return 5;
		} else if (type == Type.SUBTITLE) {
			return 9;
		}
		return fileType;
	}
	
	public String getFirstChunkUrl() {
		return firstChunkUrl;
	}

	/**
	 * Same mapping as getFileType, except that an unknown type gives 7 instead of the stored
	 * fileType.
	 */
	public int getIDMFileCategory() {
		if (type == Type.AUDIO) {
			return 3;
		} else if (type == Type.VIDEO) {
			return 4;
		} else if (type == Type.IMAGE) {
			return 5;
		} else if (type == Type.SUBTITLE) {
			return 9;
		}
		return 7;
	}

	public int getId() {
		return id;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getInitialUrl() {
		return initialUrl;
	}

	public String getLanguage() {
		return language;
	}

	public long getLength() {
		return length;
	}
	
	/**
	 * Order: split estimates when they exceed the known length, then a positive length, then the
	 * part-based estimate. Example: split sizes 3000+1000 with length 2000 return 4000.
	 */
	public long getLengthOrApproxLength() {
		if (hasSplitAudioVideo && approxVideoSize + approxAudioSize > length) {
			return approxVideoSize + approxAudioSize;
		} else if (length > 0) {
			return length;
		}
		return getApproxLengthFromThreadInfo();
	}
	
	public int getLinkType() {
		return linkType;
	}

	public int getOrder() {
		return order;
	}
	
	public String getPageTitle() {
		return pageTitle;
	}
	
	public int getPartCount() {
		return threadInfos != null ? threadInfos.size() : 0;
	}
	
	public String getReferer1() {
		return referer1;
	}

	public String getReferer2() {
		return referer2;
	}
	
	public int getRequestId() {
		return requestId;
	}
	
	public String getResolution() {
		return resolution;
	}

	public double getRuntime() {
		return runtime;
	}

	public int getSpecialType() {
		return specialType;
	}

	public List<ThreadInfo> getThreadInfos() {
		return threadInfos;
	}
	
	public Type getType() {
		return type;
	}

	/**
	 * Only the raw fileType field is read here. A file typed VIDEO from its content type but never
	 * given a fileType still has 0, so it ranks 9.
	 */
	public int getTypeForSorting() {
		if (fileType == 4) {
			return 1;
		} else if (fileType == 3) {
			return 2;
		} else if (fileType == 5) {
			return 3;
		} else if (fileType == 9) {
			return 4;
		} else if (fileType == 2) {
			return 5;
		} else if (fileType == 1) {
			return 6;
		} else if (fileType == 6) {
			return 7;
		} else if (fileType == 8) {
			return 8;
		}
		
		return 9;
	}
	
	/**
	 * Same trailing-digit trimming as getAudioUri, applied to url.
	 */
	public String getUrl(boolean removeVideoTimestamp) {
		if (removeVideoTimestamp && hasSplitAudioVideo && !TextUtils.isEmpty(url)) {
			int indexUrl = -1;
			for (int i = url.length()-1; i >= 0; i--) {
				char c = url.charAt(i);
				if (Character.isDigit(c)) {
					indexUrl = i;
				} else if (c == '&' || c == '?') {
					indexUrl = i;
					break;
				} else {
					indexUrl = -1;
					break;
				}
			}
			if (indexUrl > 0) {
				return url.substring(0, indexUrl);
			}
		}
		return url;
	}
	
	/**
	 * Priority: the explicit first chunk, then the first part's getUrl() for a subtitle with parts,
	 * then the trimmed URL.
	 */
	public String getUrlForPreviewAndStreaming() {
		if (!TextUtils.isEmpty(firstChunkUrl)) {
			return firstChunkUrl;
		}
		
		if (threadInfos != null && threadInfos.size() > 0 && type == Type.SUBTITLE) {
			return threadInfos.get(0).getUrl();
		}
		
		return getUrl(true);
	}

	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * True if either the derived type or the stored fileType code says audio, so the two may
	 * disagree and still count.
	 */
	public boolean isAudio() {
		return type == Type.AUDIO || fileType == 3;
	}
	
	public boolean isConversionNeeded() {
		return conversionNeededForce || conversionNeeded;
	}
	
	public boolean isConversionNeededForce() {
		return conversionNeededForce;
	}
	
	public boolean isConversionNeededOriginal() {
		return conversionNeededForce || conversionNeededOriginal;
	}
	
	public boolean isDownloaded() {
		return downloaded;
	}
	
	/**
	 * Lazy encryption resolution also counts as encrypted.
	 */
	public boolean isEncryptedStream() {
		return encryptedStream || lazyEncryptionResolution;
	}
	
	public boolean isHasNoAudio() {
		return hasNoAudio;
	}

	public boolean isHasSplitAudioVideo() {
		return hasSplitAudioVideo;
	}
	
	public boolean isLazyEncryptionResolution() {
		return lazyEncryptionResolution;
	}

	/**
	 * Any one of the four conditions is enough. An MPD link (linkType 2) that has parts is
	 * therefore also true, which is why matchIt checks isMpd inside this branch.
	 */
	public boolean isM3u8() {
		return isStream || lazyEncryptionResolution || linkType == 1 || (threadInfos != null && threadInfos.size() > 0);
	}
	
	public boolean isM3u8DecryptionKeyRequired() {
		return m3u8DecryptionKeyRequired;
	}
	
	public boolean isMatch() {
		return match;
	}
	
	public boolean isMpd() {
		return linkType == 2;
	}

	public boolean isResume() {
		return resume;
	}
	
	public boolean isSelected() {
		return selected;
	}

	public boolean isStream() {
		return isStream;
	}
	
	public boolean isVideo() {
		return type == Type.VIDEO || fileType == 4;
	}

	/**
	 * Returns and caches whether the candidate describes this same file. Streams are matched by
	 * identifier (MPD) or by name plus part sizes; plain files are matched by name, size or
	 * extension, and content type.
	 */
	public boolean matchIt(
			String matchType, 
			String matchName, 
			String matchNameRaw,
			String matchTitle,
			String matchContentType, 
			String matchExt, 
			long matchLength,
			boolean matchThreadInfo,
			List<ThreadInfo> threadInfoList,
			String mpdName) {
		// Clearing first keeps a previous true from surviving any early return below.
		match = false;
		if (isM3u8()) {
			if (isMpd()) {
				// MPD files are matched only through the identifier against mpdName, and the name
				// arguments are ignored.
				match = (AppUtils.matchesIdentifier(mpdName, identifier));
			} else if (linkType != 1 && !AppUtils.isNullOrEmpty(matchType) &&
					(
					AppUtils.matchesName(matchType, matchName) || 
					AppUtils.matchesName(matchType, matchNameRaw) || 
					AppUtils.matchesName(matchType, matchTitle) 
					)) {
				// Both part lists must be non-empty and the same length; otherwise match stays
				// false.
				if (threadInfos != null && threadInfos.size() > 0 && 
						threadInfoList != null && threadInfoList.size() > 0 &&
						threadInfos.size() == threadInfoList.size()) {

					// The key comparison runs only when the caller asks for it and encryption is
					// not resolved lazily.
					if (matchThreadInfo && !lazyEncryptionResolution) {
						for (int i = 0; i < threadInfos.size(); i++) {
							if (!AppUtils.isSameUrl(threadInfoList.get(i).getM3u8Key(), 
									threadInfos.get(i).getM3u8Key())) {
								// Stops at the first part whose getM3u8Key() differs. match is still
								// false at this point.
								return match;
							}
						}
					}
					
					List<ThreadInfo> threadInfoForMatch = threadInfoList;
					ThreadInfo threadInfo = threadInfos.get(0);
					ThreadInfo threadInfoM = threadInfoForMatch.get(0);
					// Falls back to the second part in both lists at the same index, mirroring
					// getApproxLengthFromThreadInfo.
					if (threadInfo.getFileEnd() <= 0 && threadInfos.size() > 1) {
						threadInfo = threadInfos.get(1);
						threadInfoM = threadInfoForMatch.get(1);
					}
					
					// This compares getFileEnd() on this file's part with getFileSize() on the request's part.
					// These are different accessors.
					if (threadInfo.getFileEnd() > 0 && threadInfo.getFileEnd() == threadInfoM.getFileSize()) {
						match = true;
					}
				}
			}
		} else if (!AppUtils.isNullOrEmpty(matchType) && 
				!AppUtils.isNullOrEmpty(contentType) && 
				!AppUtils.isNullOrEmpty(matchExt) &&
				(
				AppUtils.matchesName(matchType, matchName) || 
				AppUtils.matchesName(matchType, matchNameRaw) || 
				AppUtils.matchesName(matchType, matchTitle) 
				) &&
				((matchLength > 0 && length == matchLength) || 
				((matchLength <= 0 || length <= 0) && AppUtils.matchesFileName(fileName, matchExt))) &&
				(
				AppUtils.matchesContentType(contentType, matchContentType) || 
				AppUtils.matchesContentType(contentType, AppUtils.getMimeType(matchExt)) 
				)) {
			match = true;
		}
		return match;
	}
	
	/**
	 * Undoes setM3u8DecryptionKey: marks a key as required again and blanks the key on every part.
	 * It does nothing if no key was set manually, and it returns this for chaining.
	 */
	public RemoteFile resetM3u8DecryptionKeyIfManuallySet() {
		if (m3u8DecryptionKeySetManually) {
			m3u8DecryptionKeySetManually = false;
			m3u8DecryptionKeyRequired = true;
			if (threadInfos != null) {
				for (ThreadInfo threadInfo : threadInfos) {
					threadInfo.setM3u8Key("");
				}
			}
		}
		return this;
	}
	
	public void setAdditionalHeaders(String additionalHeaders) {
		this.additionalHeaders = additionalHeaders;
	}
	
	public void setApproxAudioSize(long approxAudioSize) {
		this.approxAudioSize = approxAudioSize;
	}
	
	public void setApproxVideoSize(long approxVideoSize) {
		this.approxVideoSize = approxVideoSize;
	}
	
	public void setAudioUri(String audioUri) {
		this.audioUri = audioUri;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public void setConversionNeeded(boolean conversionNeeded) {
		this.conversionNeeded = conversionNeeded;
	}
	
	public void setConversionNeededForce(boolean conversionNeededForce) {
		this.conversionNeededForce = conversionNeededForce;
	}
	
	public void setConversionNeededOriginal(boolean conversionNeededOriginal) {
		this.conversionNeededOriginal = conversionNeededOriginal;
	}
	
	public void setCookies(String cookies) {
		this.cookies = cookies;
	}

	public RemoteFile setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
		return this;
	}
	
	public void setEncryptedStream(boolean encryptedStream) {
		this.encryptedStream = encryptedStream;
	}
	
	public RemoteFile setExtension(String extension) {
		this.extension = extension;
		return this;
	}
	
	/**
	 * Unlike the constructor, no prefix or sanitizing is applied, so callers must pass both names
	 * already in their final form.
	 */
	public void setFileNameOnExtensionChange(String fileName, String fileNameRaw) {
		this.fileName = fileName;
		this.fileNameRaw = fileNameRaw;
	}
	
	public void setFileNameTitle(String fileNameTitle) {
		this.fileNameTitle = fileNameTitle;
	}
	
	/**
	 * Fills type from codes 3, 4, 5 and 9 only while it is NONE, so a type derived from the
	 * content type is never overwritten. After the no-arg constructor, type is null and stays
	 * null.
	 */
	public RemoteFile setFileType(int fileType) {
		this.fileType = fileType;
		if (type == Type.NONE) {
			if (fileType == 3) {
				type = Type.AUDIO;
			} else if (fileType == 4) {
				type = Type.VIDEO;
			} else if (fileType == 5) {
				type = Type.IMAGE;
			} else if (fileType == 9) {
				type = Type.SUBTITLE;
			}
		}
		return this;
	}
	
	public void setFirstChunkUrl(String firstChunkUrl) {
		this.firstChunkUrl = firstChunkUrl;
	}

	public void setHasNoAudio(boolean hasNoAudio) {
		this.hasNoAudio = hasNoAudio;
	}

	public void setHasSplitAudioVideo(boolean hasSplitAudioVideo) {
		this.hasSplitAudioVideo = hasSplitAudioVideo;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setInitialUrl(String initialUrl) {
		this.initialUrl = initialUrl;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public void setLazyEncryptionResolution(boolean lazyEncryptionResolution) {
		this.lazyEncryptionResolution = lazyEncryptionResolution;
	}
	
	public void setLength(long length) {
		this.length = length;
	}
	
	/**
	 * Writes the same key into every part and marks it as set manually. If threadInfos is null,
	 * nothing changes, flags included.
	 */
	public void setM3u8DecryptionKey(String m3u8PersonalDecKey) {
		if (threadInfos != null) {
			m3u8DecryptionKeySetManually = true;
			m3u8DecryptionKeyRequired = false;
			for (ThreadInfo threadInfo : threadInfos) {
				threadInfo.setM3u8Key(m3u8PersonalDecKey);
			}
		}
	}
	
	public void setM3u8DecryptionKeyRequired(boolean m3u8DecryptionKeyRequired) {
		this.m3u8DecryptionKeyRequired = m3u8DecryptionKeyRequired;
	}
	
	public void setMatch(boolean match) {
		this.match = match;
	}

	public void setReferer1(String referer1) {
		this.referer1 = referer1;
	}
	
	public void setReferer2(String referer2) {
		this.referer2 = referer2;
	}
	
	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}
	
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	
	public void setResume(final boolean resume) {
		this.resume = resume;
	}
	
	public void setRuntime(double runtime) {
		this.runtime = runtime;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public void setSpecialType(int specialType) {
		this.specialType = specialType;
	}
	
	public void setStream(boolean isStream) {
		this.isStream = isStream;
	}
	
	/**
	 * Stored by reference; this changes what isM3u8, getPartCount and the size estimates see.
	 */
	public void setThreadInfos(List<ThreadInfo> threadInfos) {
		this.threadInfos = threadInfos;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
}
