package app.core;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import androidx.core.content.ContextCompat;
import androidx.webkit.WebViewCompat;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.R;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public abstract class AppUtils {
  public static final SimpleDateFormat dateFormat24 = new SimpleDateFormat("MMM dd, yyyy HH:mm");
  public static final SimpleDateFormat dateFormat24Seconds = new SimpleDateFormat("MMM dd, yyyy HH:mm ss");
  public static final SimpleDateFormat dateFormat12 = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
  public static final SimpleDateFormat dateFormat12Seconds = new SimpleDateFormat("MMM dd, yyyy hh:mm ss a");
  public static final Map settingsCache = new HashMap();
  public static Map contextCache;
  public static final Map resultMap = new HashMap();
  public static final Object lock = new Object();
  public static Context appContext;
  public static Long cacheStamp = null;
  public static String cachedDbRoot = null;
  public static List storagePaths;
  public static List defaultPaths = loadDefaultPaths();
  public static String userAgentCache = null;

  public static String getAndroidId(Context context) {
    try {
      Context cCtx = (Context) AppUtils.localizedContext(context, AppUtils.currentContext());
      String androidId =
          Settings.Secure.getString(cCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
      // Returns "" when the ID is missing or the lookup throws, never null.
      return androidId == null ? "" : androidId;
    } catch (Throwable e) {
      return "";
    }
  }

  public static int colorFor(Integer secondary, Integer primary, int themeMode) {
    // A secondary color always wins and is scaled. If there is none, theme modes other than 0 and
    // 2 get a faint grey whenever the primary is missing or not opaque.
    return secondary != null
        ? AppUtils.scaleColor(secondary, 0.6F, 0.25F)
        : themeMode != 0 && themeMode != 2 && (primary == null || !AppUtils.isOpaqueColor(primary))
            ? Color.argb(60, 211, 211, 211)
            : Color.argb(200, 200, 200, 200);
  }

  public static String mergeJsonMap(Gson gson, String json) {
    try {
      // The shared result map is cleared on every call, so it only ever holds the last call's
      // entries. It is left empty when the JSON is null or cannot be parsed.
      resultMap.clear();
      if (json == null) {
        return null;
      } else {
        Map<String, String> map =
            (Map) gson.fromJson(json, (new TypeToken<Map<String, String>>() {}).getType());
        if (map != null) {
          Set entries = map.entrySet();

          for (Object o : entries) {
            Map.Entry e = (Map.Entry) o;
            e.setValue(transformValue((String) e.getValue()));
            resultMap.put((String) e.getKey(), (String) e.getValue());
          }
        }

        return gson.toJson(resultMap);
      }
    } catch (Throwable e) {
      e.printStackTrace();
      return null;
    }
  }

  public static String extractHost(String url) {
    try {
      if (AppUtils.isEmptyText(url)) {
        return "";
      } else {
        url = url.trim().toLowerCase();
        int slash = url.indexOf('/', 8);
        if (slash != -1) {
          url = url.substring(0, slash);
        }

        String host = Uri.parse(url).getHost();
        if (AppUtils.isEmptyText(host)) {
          return url.startsWith("www.") ? url.substring(4) : url;
        } else {
          return host.startsWith("www.") ? host.substring(4) : host;
        }
      }
    } catch (Exception e) {
      return url;
    }
  }

  public static String desktopUserAgent(Context context) {
    String ua = AppUtils.settingsPrefs(context).getString("desktop_user_agent");
    // A non-empty stored preference overrides the built-in desktop agent.
    return AppUtils.isEmptyText(ua)
        ? "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/134.0.0.0 Safari/537.36"
        : ua;
  }

  public static String countryCode(Context context) {
    try {
      TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
      if (tm != null) {
        // A SIM country is preferred over the network country, and only two-letter values are
        // accepted. If neither qualifies, or the lookup throws, the time-zone ID is used instead.
        String sim = tm.getSimCountryIso();
        if (sim != null && sim.length() == 2) {
          return sim.toLowerCase();
        }

        String net = tm.getNetworkCountryIso();
        if (net != null && net.length() == 2) {
          return net.toLowerCase();
        }
      }
    } catch (Throwable e) {
    }

    try {
      TimeZone tz = TimeZone.getDefault();
      String zid = tz.getID();
      return AppUtils.countryFromZone(zid);
    } catch (Throwable e) {
      return "";
    }
  }

  public static void loadSettings(Gson gson, String json) {
    try {
      settingsCache.clear();
      if (json == null) {
        return;
      }

      Map<String, String> map =
          (Map) gson.fromJson(json, (new TypeToken<Map<String, String>>() {}).getType());
      if (map != null) {
        // An empty but valid map is stored as the "EMPTY" marker. This keeps it distinct from the
        // cleared state left by null or unparsable JSON.
        if (map.size() == 0) {
          settingsCache.put("EMPTY", "");
        } else {
          settingsCache.putAll(map);
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public static boolean isMegaDomain(String host) {
    // Subdomains only match through the leading dot, so "notmega.nz" is rejected.
    return !TextUtils.isEmpty(host)
        && (host.equals("mega.nz")
            || host.equals("mega.io")
            || host.equals("mega.co.nz")
            || host.endsWith(".mega.nz")
            || host.endsWith(".mega.io")
            || host.endsWith(".mega.co.nz"));
  }

  public static long startOfDay(Calendar cal, boolean asCopy) {
    // When asCopy is false, the caller's Calendar is changed in place.
    if (asCopy) {
      cal = (Calendar) cal.clone();
    }

    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTimeInMillis();
  }

  public static String formatDate(long ts, boolean withSeconds) {
    // Non-positive timestamps count as unset and never reach the formatter. The 12- or 24-hour
    // pattern follows the device setting.
    if (ts <= 0L) {
      return "N/A";
    } else {
      try {
        Date d = new Date(ts);
        boolean use24 = android.text.format.DateFormat.is24HourFormat(AppUtils.currentContext());
        SimpleDateFormat fmt =
            use24
                ? (withSeconds ? dateFormat24Seconds : dateFormat24)
                : (withSeconds ? dateFormat12Seconds : dateFormat12);
        return fmt.format(d);
      } catch (Exception e) {
        return "N/A";
      }
    }
  }

  public static ArchiveFile tempFileFor(DownloadInfo info, ThreadInfo thread) {
    // When info.ۦۛۛ() is 3 or more, the name ends in ".dec.txt" instead of ".dec". With ۥۡ۬ۗ()
    // equal to 2 and ۦۖۧ() equal to 4, the name is "<base>.v4.dec".
    if (info.ۦۛۛ() >= 3) {
      String path = info.ۦۗۛ() + "/.tmp";
      String file =
          TextUtils.concat(
                  info.ۦۛ۠(),
                  ".",
                  thread.ۥۡ۬ۗ() == 2 ? "v" : (thread.ۥۡ۬ۗ() == 1 ? "a" : ""),
                  String.valueOf(thread.ۦۖۧ()),
                  ".dec.txt")
              .toString();
      return new ArchiveFile(path, file);
    } else {
      String path = info.ۦۗۛ() + "/.tmp";
      String file =
          TextUtils.concat(
                  info.ۦۛ۠(),
                  ".",
                  thread.ۥۡ۬ۗ() == 2 ? "v" : (thread.ۥۡ۬ۗ() == 1 ? "a" : ""),
                  String.valueOf(thread.ۦۖۧ()),
                  ".dec")
              .toString();
      return new ArchiveFile(path, file);
    }
  }

  public static String formatDuration(double duration) {
    return formatSeconds(duration, false, false);
  }

  public static String webViewUserAgent(Context context, String suffix) {
    try {
      // The result is computed once. An empty result from a failure is cached too and never
      // retried. The suffix is appended per call, so the cache holds the bare agent string.
      if (userAgentCache == null) {
        String releaseVersion = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        PackageInfo packageInfo =
            WebViewCompat.getCurrentWebViewPackage(
                (Context) AppUtils.localizedContext(context, AppUtils.currentContext()));
        if (packageInfo == null) {
          // Fall back to the hidden WebViewFactory to read the loaded WebView package.
          Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");

          // getProvider is invoked first, and its failure is ignored, before the loaded package
          // info is read.
          try {
            Method m = factoryClass.getDeclaredMethod("getProvider");
            m.setAccessible(true);
            m.invoke(null);
          } catch (Throwable e) {
          }

          Method getLoadedPackageInfo = factoryClass.getDeclaredMethod("getLoadedPackageInfo");
          getLoadedPackageInfo.setAccessible(true);
          packageInfo = (PackageInfo) getLoadedPackageInfo.invoke(null);
        }

        if (packageInfo == null
            || TextUtils.isEmpty(releaseVersion)
            || TextUtils.isEmpty(model)) {
          userAgentCache = "";
        } else {
          userAgentCache =
              String.format(
                  Locale.ROOT,
                  "Mozilla/5.0 (Linux; Android %s; %s) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/%s Mobile Safari/537.36",
                  releaseVersion,
                  model,
                  packageInfo.versionName);
        }
      }
    } catch (Throwable e) {
      userAgentCache = "";
    }

    return AppUtils.appendSuffix(userAgentCache, suffix);
  }

  public static Uri defaultNotificationUri() {
    try {
      return Settings.System.DEFAULT_NOTIFICATION_URI;
    } catch (Throwable e) {
      return null;
    }
  }

  public static String formatSeconds(double duration, boolean spaced, boolean returnZero) {
    try {
      // The value is rounded up first, so 59.2 becomes 60 and gives "1m00s". 3725 gives
      // "1h02m05s", or "1h 02m 05s" when spaced. Zero or negative input gives "", or "0s" when
      // returnZero is set.
      double totalSeconds = Math.ceil(duration);
      int hours = (int) (totalSeconds / 3600.0);
      int remainder = (int) (totalSeconds - hours * 3600);
      int minutes = remainder / 60;
      int seconds = remainder - minutes * 60;
      if (hours > 0) {
        String pattern = spaced ? "%dh %02dm %02ds" : "%dh%02dm%02ds";
        return String.format(Locale.ROOT, pattern, hours, minutes, seconds);
      } else if (minutes > 0) {
        String pattern = spaced ? "%dm %02ds" : "%dm%02ds";
        return String.format(Locale.ROOT, pattern, minutes, seconds);
      } else {
        return seconds > 0 ? seconds + "s" : (returnZero ? "0s" : "");
      }
    } catch (Exception e) {
      return "N/A";
    }
  }

  public static String dbFolder() {
    // The preference is read only once. Later changes are not seen until cachedDbRoot is reset to
    // null.
    if (cachedDbRoot == null) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppUtils.currentContext());
      cachedDbRoot = prefs.getString("dbfrl", "");
    }

    return cachedDbRoot;
  }

  public static String externalStoragePath() {
    try {
      File root = Environment.getExternalStorageDirectory();
      // If the storage root is missing or not writable, the public Downloads folder is mapped
      // through toAppPath. Returns "" if neither is available.
      if (root == null || !root.canWrite()) {
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (downloadsDir != null) {
          String path = downloadsDir.getAbsolutePath();
          return AppUtils.toAppPath(appContext, path);
        }
      } else {
        return root.getAbsolutePath();
      }
    } catch (Exception e) {
    }

    return "";
  }

  // Maps a download failure to an error code, singling out redirect loops,
  // proxy authentication failures and errors that name the configured domain.
  public static DownloadException toDownloadException(
      Context context,
      ConfigHolder holder,
      Throwable throwable,
      int fallbackCode,
      String fallbackMessage,
      String code124Msg) {
    // Without a configured domain, only a redirect loop ("Too many follow-up requests:") in the
    // message or its cause gets code 110; every other failure gets the fallback code. With a
    // domain, redirect loops and proxy authentication failures get 126, and messages that name the
    // domain get 124. The throwable's own message is checked before its cause's. Any exception
    // thrown here, including a null throwable, also yields the fallback.
    try {
      if (holder != null && !AppUtils.isEmptyText(holder.getDomain()) && !AppUtils.isEmptyText(throwable.getMessage())) {
        if (!AppUtils.isEmptyText(throwable.getMessage())
            && (throwable
                    .getMessage()
                    .toLowerCase()
                    .contains("Too many follow-up requests:".toLowerCase())
                || throwable.getMessage().toLowerCase().contains("authenticate with proxy".toLowerCase()))) {
          return new DownloadException(126, context.getString(R.string.ۦۙۜ), throwable);
        } else if (!AppUtils.isEmptyText(throwable.getMessage())
            && throwable.getMessage().contains(holder.getDomain())) {
          return new DownloadException(124, code124Msg, throwable);
        } else if (throwable.getCause() != null
            && !AppUtils.isEmptyText(throwable.getCause().getMessage())
            && (throwable
                    .getCause()
                    .getMessage()
                    .toLowerCase()
                    .contains("Too many follow-up requests:".toLowerCase())
                || throwable.getMessage().toLowerCase().contains("authenticate with proxy".toLowerCase()))) {
          return new DownloadException(126, context.getString(R.string.ۦۙۜ), throwable);
        } else {
          return throwable.getCause() != null
                  && !AppUtils.isEmptyText(throwable.getCause().getMessage())
                  && throwable.getCause().getMessage().contains(holder.getDomain())
              ? new DownloadException(124, code124Msg, throwable.getCause())
              : new DownloadException(fallbackCode, fallbackMessage, throwable);
        }
      } else {
        return !AppUtils.isEmptyText(throwable.getMessage())
                && throwable
                    .getMessage()
                    .toLowerCase()
                    .contains("Too many follow-up requests:".toLowerCase())
            ? new DownloadException(110, context.getString(R.string.ۦۙۛ), throwable)
            : (throwable.getCause() == null
                    || AppUtils.isEmptyText(throwable.getCause().getMessage())
                    || !throwable
                        .getCause()
                        .getMessage()
                        .toLowerCase()
                        .contains("Too many follow-up requests:".toLowerCase()))
                ? new DownloadException(fallbackCode, fallbackMessage, throwable)
                : new DownloadException(110, context.getString(R.string.ۦۙۛ), throwable);
      }
    } catch (Throwable e) {
      return new DownloadException(fallbackCode, fallbackMessage, throwable);
    }
  }

  /**
   * The returned duration is in milliseconds, as reported by MediaPlayer.
   */
  public static int durationOf(Context context, Uri uri) throws IOException {
    MediaPlayer player = new MediaPlayer();
    player.setDataSource(context, uri);
    player.prepare();
    int duration = player.getDuration();
    player.release();
    return duration;
  }

  public static List storagePaths(Context context, boolean rebuild) {
    // A rebuild clears and refills the same list instance, so callers already holding it see the
    // new contents. Order is primary storage, other volume roots, default paths, then the emulated
    // root, and duplicates are skipped.
    if (storagePaths == null || rebuild) {
      if (storagePaths == null) {
        storagePaths = new ArrayList();
      } else {
        storagePaths.clear();
      }

      String primary = primaryStoragePath(context, false);
      if (!TextUtils.isEmpty(primary)) {
        storagePaths.add(primary);
      }

      File[] dirs = ContextCompat.getExternalFilesDirs(context, "external");
      File ownDir = context.getExternalFilesDir("external");

      for (File f : dirs) {
        // The app's own directory on the primary volume is skipped because the primary path was
        // already added above.
        if (f != null && !f.equals(ownDir)) {
          String abs = f.getAbsolutePath();
          // Volume root is the part before the app-specific "/Android/data" folder.
          int split = abs.lastIndexOf("/Android/data");
          if (split >= 0) {
            String user = abs.substring(0, split);
            try {
              // If canonicalization fails, the raw path is kept.
              user = new File(user).getCanonicalPath();
            } catch (IOException e) {
            }

            if (!storagePaths.contains(user)) {
              storagePaths.add(user);
            }
          }
        }
      }

      for (String def : (List<String>) defaultPaths) {
        if (!storagePaths.contains(def)) {
          storagePaths.add(def);
        }
      }

      if (AppUtils.hasEmulatedStorage() && !storagePaths.contains("/storage/emulated/0")) {
        storagePaths.add("/storage/emulated/0");
      }
    }

    return storagePaths;
  }

}
