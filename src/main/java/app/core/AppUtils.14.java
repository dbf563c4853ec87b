package app.core;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.widget.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AppUtils {

	public static Map themeMap;
	public static Context appContext;
	public static Settings settings;
	public static Map colorMap;
	public static int maxRedirects = 8;

	public static final Set torrentExtensions = new HashSet<String>(Arrays.asList("torrent"));
	public static final Set subtitleExtensions = new HashSet<String>(Arrays.asList("srt", "vtt", "sub", "ttml", "sbv", "ssa", "ass"));
	public static final Set imageExtensions = new HashSet<String>(Arrays.asList("iso", "img", "bin", "dmg"));

	public static Pattern bandwidthPattern = Pattern.compile(",? *BANDWIDTH *[:|=] *([0-9]+)", Pattern.CASE_INSENSITIVE);
	public static Pattern base64Pattern = Pattern.compile("^[A-Za-z0-9+/\\r\\n]+={0,2}$");

	public static final Map cacheMap = new HashMap();
	public static final Map colorCache = new LinkedHashMap();
	public static final Object stateLock = new Object();
	public static final Object fileLock = new Object();

	// Malformed magnet link prefixes that are rewritten to "magnet:?"
	public static final String[] magnetPrefixes = {"magnet/?", "https://magnet/?", "http://magnet/?", "https://magnet:?", "http://magnet:?"};

	public static final Set categoryFolders = new HashSet<String>(Arrays.asList(".hidden", "General", "Compressed", "Documents", "Music", "Videos", "Photos", "Programs", "Torrents", "Subtitles", "Others"));
	public static final SharedState sharedState = new SharedState();
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
	public static final AtomicLong lastToastTime = new AtomicLong(0);
	public static Long cachedInstallTime = null;
	public static Long cachedUpdateTime = null;
	public static String cachedVersionName = null;
	public static String cachedDeviceId = null;
	public static volatile Integer cachedVersionCode = null;
	public static Boolean cachedIsTablet = null;
	public static final Pattern voldPattern = Pattern.compile("^/dev/block/vold/public:[0-9][^0-9][0-9].*");
	public static final SparseArray sparseCache = new SparseArray();
	public static final AtomicInteger idCounter = new AtomicInteger(1);
	public static final Map mapCache = new HashMap();

	// Takes the matched group up to the first separator and returns its bytes as Base64.
	public static String groupToBase64(Matcher matcher, int group) {
		try {
			// Only the part before the first space, comma, CR or LF is encoded. For example, "
			// abc,def" becomes "abc". An empty result or any error gives "".
			String value = matcher.group(group).trim();
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if (c == ' ' || c == ',' || c == '\r' || c == '\n') {
					break;
				}
				builder.append(c);
			}
			if (builder.length() > 0) {
				return Base64.encodeToString(toBytes(builder.toString()), Base64.NO_WRAP);
			}
		} catch (Throwable ignored) {
		}
		return "";
	}

	public static CharSequence firstNonEmpty(CharSequence... sequences) {
		for (CharSequence sequence : sequences) {
			if (!TextUtils.isEmpty(sequence)) {
				return sequence;
			}
		}
		// Returns "" rather than null when every argument is null or empty.
		return "";
	}

	public static Object orElse(Object value, Object fallback) {
		return value == null ? fallback : value;
	}

	public static boolean isKnownExtension(String extension) {
		return videoExtensions.contains(extension) || audioExtensions.contains(extension) || photoExtensions.contains(extension)
				|| documentExtensions.contains(extension) || compressedExtensions.contains(extension) || programExtensions.contains(extension)
				|| torrentExtensions.contains(extension) || subtitleExtensions.contains(extension) || imageExtensions.contains(extension);
	}

	public static String firstNonEmptyString(CharSequence... sequences) {
		for (CharSequence sequence : sequences) {
			if (!TextUtils.isEmpty(sequence)) {
				return sequence.toString();
			}
		}
		return "";
	}

	public static String normalizeMagnet(String link) {
		if (link == null) {
			return link;
		}
		String trimmed = link.trim();
		String lower = trimmed.toLowerCase();
		for (String prefix : magnetPrefixes) {
			if (lower.startsWith(prefix)) {
				return "magnet:?" + trimmed.substring(prefix.length());
			}
		}
		return trimmed;
	}

	public static Object firstNonNull(Object o1, Object o2, Object o3, Object o4, Object o5, Object o6) {
		if (o1 != null) {
			return o1;
		}
		if (o2 != null) {
			return o2;
		}
		if (o3 != null) {
			return o3;
		}
		if (o4 != null) {
			return o4;
		}
		if (o5 != null) {
			return o5;
		}
		// o6 is returned as is, even when it is null.
		return o6;
	}

	// Sizes are given in KB or otherwise in MB; a bound that is not positive is ignored.
	public static boolean isSizeInRange(double minSize, String minUnit, double maxSize, String maxUnit, long size) {
		// Any unit other than "KB" means MB. Both bounds are inclusive; for example, min 500 KB
		// means size >= 512000 bytes.
		long minFactor = equalsIgnoreCase(minUnit, "KB") ? 1024L : 1048576L;
		long maxFactor = equalsIgnoreCase(maxUnit, "KB") ? 1024L : 1048576L;
		if (minSize > 0.0 && maxSize > 0.0) {
			double value = size;
			return value >= minFactor * minSize && value <= maxFactor * maxSize;
		}
		if (minSize > 0.0) {
			return size >= minFactor * minSize;
		}
		return !(maxSize > 0.0) || size <= maxFactor * maxSize;
	}

	public static boolean isMxPlayerUrl(String url) {
		try {
			if (TextUtils.isEmpty(url)) {
				return false;
			}
			String host = getHost(url);
			// Matching ".mxplayer.in" with its leading dot accepts subdomains but not hosts such
			// as "notmxplayer.in".
			return host.equals("mxplayer.in") || host.endsWith(".mxplayer.in");
		} catch (Throwable ignored) {
		}
		return false;
	}

	// Strips a trailing category folder from the path.
	public static String getBaseDownloadFolder(Context context, String path) {
		try {
			// When categories and custom folders are both on, the path is kept as is. Otherwise at
			// most one trailing category folder is removed.
			if (getSettings(context).isCategoriesEnabled() && getSettings(context).isCustomFolderEnabled()) {
				return path;
			}
			if (path.endsWith("/Compressed")) {
				// Each cut length counts the leading slash. For example, "/x/Compressed" minus 11
				// characters gives "/x".
				return path.substring(0, path.length() - 11);
			}
			if (path.endsWith("/Subtitles")) {
				return path.substring(0, path.length() - 10);
			}
			if (path.endsWith("/Documents")) {
				return path.substring(0, path.length() - 10);
			}
			if (path.endsWith("/Music")) {
				return path.substring(0, path.length() - 6);
			}
			if (path.endsWith("/Videos")) {
				return path.substring(0, path.length() - 7);
			}
			if (path.endsWith("/Photos")) {
				return path.substring(0, path.length() - 7);
			}
			if (path.endsWith("/Programs")) {
				return path.substring(0, path.length() - 9);
			}
			if (path.endsWith("/Others")) {
				return path.substring(0, path.length() - 7);
			}
			if (path.endsWith("/General")) {
				return path.substring(0, path.length() - 8);
			}
			if (path.endsWith("/Torrents")) {
				return path.substring(0, path.length() - 9);
			}
			if (path.endsWith("/.hidden")) {
				return path.substring(0, path.length() - 8);
			}
		} catch (Exception ignored) {
		}
		return path;
	}

	public static void showToast(Context context, CharSequence text, int gravity, int xOffset, int duration) {
		try {
			// Below Android R the custom toast is used; from R on, the platform Toast is used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
				CustomToast.make(context, text, null, gravity, xOffset, duration, false, true).show();
			} else {
				Toast.makeText(context, text, duration).show();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			// The time is recorded even if showing the toast threw.
			lastToastTime.set(System.currentTimeMillis());
		}
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static int applyAlpha(int color, float factor, float blendRatio) {
		double alpha = (double) Color.alpha(color) * factor;
		// Alpha is kept only when the scaled alpha is non-zero, factor is non-negative and the
		// color is not opaque black. Every other case falls back to blending with white.
		if (alpha != 0.0 && !(factor < 0.0F) && color != Color.BLACK) {
			return Color.argb((int) alpha, Color.red(color), Color.green(color), Color.blue(color));
		}
		return blendColors(Color.WHITE, color, blendRatio);
	}

	public static Drawable loadAppIcon(Context context, PackageManager manager, ApplicationInfo info, int sizeDp) {
		try {
			// An icon id of 0 falls back to the package manager's icon, as does a failed decode.
			// Any error gives null.
			if (info.icon == 0) {
				return manager.getApplicationIcon(info.packageName);
			}
			int size = dpToPx(context, sizeDp);
			Bitmap bitmap = decodeBitmap(manager.getResourcesForApplication(info), info.icon, size, size);
			if (bitmap == null) {
				return manager.getApplicationIcon(info.packageName);
			}
			return new BitmapDrawable(context.getResources(), bitmap);
		} catch (Throwable t) {
			return null;
		}
	}

	public static String getAccentColorHex(Context context) {
		Integer color = getSettings(context).getAccentColor();
		if (color != null) {
			// The mask drops alpha and %06X pads to six digits. For example, 0xFF8CA638 gives
			// "#8CA638".
			return String.format("#%06X", Integer.valueOf(color.intValue() & 0xffffff));
		}
		return "#8CA638";
	}

	public static void loadColorCache(Gson gson, String json) {
		try {
			Map cache = colorCache;
			// The cache is cleared first, so a null or unparsable json leaves it empty.
			cache.clear();
			if (json == null) {
				return;
			}
			Map parsed = (Map) gson.fromJson(json, new TypeToken<Map<String, Integer>>() {}.getType());
			if (parsed != null) {
				cache.putAll(parsed);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static String getAccentTextColorHex(Context context) {
		Integer color = getSettings(context).getAccentColor();
		if (color != null) {
			return String.format("#%06X", Integer.valueOf(color.intValue() & 0xffffff));
		}
		return "#006400";
	}

	public static int getPrimaryColor(Context context) {
		return resolvePrimaryColor(context, new AtomicBoolean());
	}

	// Sets isCustom when the user has picked a color.
	public static int resolvePrimaryColor(Context context, AtomicBoolean isCustom) {
		Integer color = getSettings(context).getPrimaryColor();
		if (color != null) {
			// isCustom is only ever set to true, never reset, so callers pass a fresh false flag.
			isCustom.set(true);
			return color;
		}
		return Color.parseColor("#F46C36");
	}

	public static int getAccentColor(Context context) {
		return resolveAccentColor(context, new AtomicBoolean());
	}

	public static int resolveAccentColor(Context context, AtomicBoolean isCustom) {
		Integer color = getSettings(context).getAccentColor();
		if (color != null) {
			isCustom.set(true);
			return color;
		}
		return Color.parseColor("#8CA638");
	}

	// Downloads the whole body, retrying without the referer and then without the cookies on failure.
	public static byte[] downloadBytes(AtomicBoolean jsonResponse, String url, String token, String username, String password,
			String cookies, String userAgent, String referer, boolean followRedirects, AtomicInteger statusCode,
			AtomicReference finalUrl, Map headers) throws RequestException, IOException {
		try {
			HttpResponse response = null;
			try {
				String origin = "";
				try {
					origin = getOrigin(url);
				} catch (Throwable ignored) {
				}
				int timeout = getSettings(getAppContext()).getTimeout();
				StringBuilder builder = new StringBuilder();
				AtomicBoolean retryHandled = new AtomicBoolean(false);
				response = executeRequest(null, builder, url, followRedirects, origin, token, username, password, cookies,
						userAgent, referer, timeout, null, maxRedirects, false, retryHandled, statusCode, finalUrl, headers);
				if (response.code() == 200 || response.code() == 206) {
					return response.body().bytes();
				}
				boolean isJson = jsonResponse != null && jsonResponse.get();
				if (jsonResponse != null && emptyIfNull(response.header("Content-Type")).contains("application/json")) {
					isJson = true;
				}
				if (!TextUtils.isEmpty(referer) && !retryHandled.get()) {
					// The previous response is closed before each retry so that only one body is
					// open at a time.
					closeQuietly(response);
					response = executeRequest(null, builder, url, followRedirects, origin, token, username, password, cookies,
							userAgent, null, timeout, null, maxRedirects, false, new AtomicBoolean(false), statusCode, finalUrl,
							headers);
					if (response.code() == 200 || response.code() == 206) {
						return response.body().bytes();
					}
					if (jsonResponse != null && !isJson
							&& emptyIfNull(response.header("Content-Type")).contains("application/json")) {
						isJson = true;
					}
				}
				if (!TextUtils.isEmpty(cookies)) {
					closeQuietly(response);
					response = executeRequest(null, builder, url, followRedirects, origin, token, username, password, null,
							userAgent, referer, timeout, null, maxRedirects, false, new AtomicBoolean(false), statusCode,
							finalUrl, headers);
					if (response.code() == 200 || response.code() == 206) {
						return response.body().bytes();
					}
				}
				// jsonResponse is written only after every attempt has failed. A true value passed
				// in stays true.
				if (jsonResponse != null) {
					jsonResponse.set(isJson);
				}
				// A non-success status gives null rather than an exception. Thrown errors go
				// through rethrow.
				return null;
			} finally {
				closeQuietly(response);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public static Calendar createDate(int year, int month, int day) {
		// A year of 0 means no date. month uses Calendar's zero-based months.
		if (year == 0) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		return calendar;
	}

	// Reads the body from the start, stopping once maxBytes have been read when maxBytes is positive.
	public static byte[] downloadPartial(String url, String cookies, String userAgent, String referer, boolean followRedirects,
			AtomicInteger statusCode, AtomicReference finalUrl, long maxBytes, Map headers) throws RequestException, IOException {
		try {
			String token = "";
			HttpResponse response = null;
			String origin = "";
			try {
				origin = getOrigin(url);
			} catch (Throwable ignored) {
			}
			AuthInfo auth = null;
			ByteArrayOutputStream stream = null;
			try {
				// A URL whose auth info cannot be parsed is still requested, with an empty token
				// and no credentials.
				try {
					auth = parseAuthInfo(url);
					if (auth != null) {
						try {
							token = auth.getToken();
						} catch (Exception ignored) {
						}
					}
				} catch (Exception ignored) {
				}
				int timeout = getSettings(getAppContext()).getTimeout();
				// The request always asks for "bytes=0-", so a server that supports ranges may
				// answer 206, which is accepted like 200.
				response = executeRequest(null, new StringBuilder(), url, followRedirects, origin, token,
						auth != null ? auth.getUsername() : null, auth != null ? auth.getPassword() : null, cookies, userAgent,
						referer, timeout, "bytes=0-", maxRedirects, false, new AtomicBoolean(false), statusCode, finalUrl,
						headers);
				if (response.code() != 200 && response.code() != 206) {
					return null;
				}
				stream = new ByteArrayOutputStream();
				byte[] buffer = new byte[2048];
				InputStream input = response.body().byteStream();
				long total = 0L;
				int read;
				while ((read = input.read(buffer, 0, 2048)) != -1) {
					stream.write(buffer, 0, read);
					total += (long) read;
					// The cap is checked only after a whole chunk is written, so the result can
					// exceed maxBytes by up to 2047 bytes. For example, maxBytes 3000 with full
					// reads stops at 4096.
					if (maxBytes > 0L && total >= maxBytes) {
						break;
					}
				}
				return stream.toByteArray();
			} finally {
				closeQuietly(response);
				closeQuietly(stream);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// targetPackage is either a package name or "package`~>activity".
	public static void openFile(FileEntry entry, Context context, Uri uri, String mimeType, ErrorCallback errorCallback,
			String targetPackage) {
		Intent intent;
		if (entry.hasContentUri()) {
			intent = createViewIntent(context, (Uri) orElse(entry.getContentUri(), uri));
		} else {
			intent = null;
		}
		if (intent == null) {
			intent = new Intent("android.intent.action.VIEW");
			if (isNullOrEmpty(mimeType)) {
				intent.setDataAndType(uri, "*/*");
			} else if (mimeType.equals("application/vnd.android.package-archive") && isPackageInstaller(targetPackage)
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (!canInstallPackages(context)) {
					Intent settingsIntent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
					settingsIntent.setData(Uri.parse("package:" + context.getPackageName()));
					context.startActivity(settingsIntent);
					return;
				}
				intent.setAction("android.intent.action.INSTALL_PACKAGE");
				intent.setDataAndType(uri, mimeType);
				targetPackage = null;
			} else {
				intent.setDataAndType(uri, mimeType);
			}
		}
		if (!TextUtils.isEmpty(targetPackage)) {
			if (targetPackage.contains("`~>")) {
				// Only the text before and after the first separator is used; a value like
				// "pkg`~>" with nothing after it fails on parts[1].
				String[] parts = targetPackage.split(Pattern.quote("`~>"));
				intent.setComponent(new ComponentName(parts[0], parts[1]));
			} else {
				intent.setPackage(targetPackage);
			}
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			if (!TextUtils.isEmpty(targetPackage)) {
				errorCallback.onError(errorCallback, null);
			} else {
				intent.setDataAndType(uri, "*/*");
				context.startActivity(intent);
			}
		}
	}

	public static String getPrimaryColorHex(Context context) {
		Integer color = getSettings(context).getPrimaryColor();
		if (color != null) {
			return String.format("#%06X", Integer.valueOf(color.intValue() & 0xffffff));
		}
		return "#F46C36";
	}

	public static String getHighlightColorHex(Context context) {
		Integer color = getSettings(context).getPrimaryColor();
		if (color != null) {
			return String.format("#%06X", Integer.valueOf(color.intValue() & 0xffffff));
		}
		return "#FF0000";
	}

	public static Calendar toCalendar(long millis) {
		// Zero or negative millis means no time and gives null.
		if (millis > 0L) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(millis);
			return calendar;
		}
		return null;
	}

	// Adds the file's normalized name to the set when it matches; always returns false.
	public static boolean collectMatchingFile(String extension, String baseName, String prefix, Set result, File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String fileExtension;
		String stem;
		if (dot != -1) {
			fileExtension = name.substring(dot);
			stem = name.substring(0, dot);
		} else {
			fileExtension = "";
			stem = name;
		}
		// fileExtension keeps its dot, so extension must include it, e.g. ".srt". With baseName
		// "movie" and prefix "movie.", "movie.en.srt" matches because its stem "movie.en" starts
		// with the prefix.
		if (extension.equalsIgnoreCase(fileExtension) && (stem.equals(baseName) || stem.startsWith(prefix))) {
			result.add(normalizeFileName(name));
		}
		return false;
	}
}
