package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.WebsiteSettingsInfo;
import com.aspsine.multithreaddownload.util.Scheduler;
import com.frostwire.jlibtorrent.TorrentHandle;
import com.frostwire.jlibtorrent.swig.torrent_flags_t;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public abstract class AppUtils {
    public static final char[] HEX_UPPER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    public static final char[] HEX_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static Context appContext;
    public static final AtomicBoolean sFlag = new AtomicBoolean(false);
    public static int radix = 16;
    public static char[] hexDigits = "0123456789abcdef".toCharArray();
    public static final Set SUBTITLE_EXTENSIONS = new HashSet(Arrays.asList(new String[]{"srt", "vtt", "sub", "ttml", "sbv", "ssa", "ass"}));
    public static PreferenceMigrator preferenceMigrator;
    public static SiteSettingsIndex siteSettingsIndex;
    public static final AtomicBoolean sEnabled = new AtomicBoolean(true);
    public static Pattern AUDIO_PATTERN = Pattern.compile(",? *AUDIO *[:|=] *\"(.+?)\"", Pattern.CASE_INSENSITIVE);
    public static final Map urlRewriteRules = new HashMap();
    public static final Map valueMapA = new HashMap();
    public static final Map valueMapB = new HashMap();
    public static final Map valueMapC = new HashMap();
    public static final Map valueMapD = new HashMap();
    public static final Map valueMapE = new HashMap();
    public static final Object lock = new Object();
    public static Long abmFlutTime;
    public static Long appLotTime;
    public static String dbFrl;
    public static Boolean scopedStorage;

    /**
     * The field is updated at once and the preference is written asynchronously by apply.
     */
    public static void setDbFrl(String dbFrl1) {
        dbFrl = dbFrl1;
        PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit().putString("dbfrl", dbFrl1).apply();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }
            // 128 is GET_META_DATA. Any failure, including an unknown package, returns false.
            context.getPackageManager().getPackageInfo(packageName, 128/*GET_META_DATA*/);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static void initFfmpegSaf() {
        if (FFmpegKitConfig.ۦۖۙ()) {
            return;
        }
        FFmpegKitConfig.ۦۖۜ(new FFmpegKitConfig.c() {
            @Override
            public int ۦۖۨ(int safId) {
                try {
                    // The entry is removed before the open, so each id can be opened at most once.
                    // Unknown ids and open failures both return -1.
                    int indexOfKey = getSafFiles().indexOfKey(safId);
                    if (indexOfKey >= 0) {
                        SmartFile file = (SmartFile) getSafFiles().valueAt(indexOfKey);
                        getSafFiles().removeAt(indexOfKey);
                        int open = file.openFd(file.getContext());
                        if (open != -1) {
                            return open;
                        }
                        throw new Exception("Unable to open file");
                    }
                    Log.e(FFmpegKitConfig.ۦۖۛ(), String.format("SAF id %d not found", new Object[]{Integer.valueOf(safId)}));
                    return -1;
                } catch (Throwable e) {
                    Log.e(FFmpegKitConfig.ۦۖۛ(), String.format("Failed to open SAF id: %d. %s", new Object[]{Integer.valueOf(safId), e.getMessage()}));
                    return -1;
                }
            }

            @Override
            public int ۦۖ۫(int fd) {
                try {
                    // adoptFd takes ownership of the raw descriptor so closing it releases it. The
                    // method returns 1 whether or not the close succeeded.
                    ParcelFileDescriptor.adoptFd(fd).close();
                } catch (Throwable e) {
                }
                return 1;
            }
        });
    }

    /**
     * The stored path is only replaced by a non-empty normalized path. A failure keeps the old
     * one.
     */
    public static void fixPath(DownloadInfo downloadInfo) {
        String path = "";
        try {
            path = normalizePath(downloadInfo.ۦۛۢ());
        } catch (Throwable e) {
        }
        if (!isEmptyString(path)) {
            downloadInfo.ۦۢۡ(path);
        }
    }

    // Checks writability by creating and then deleting a probe file in the directory.
    public static boolean canWriteDir(String dir) {
        if (isEmptyString(dir)) {
            return false;
        }
        // The probe name is the current millis under the directory, and a trailing slash is
        // trimmed first. For example, "/a/" gives "/a/1234".
        String probePath = trimSuffix(dir, "/") + "/" + System.currentTimeMillis();
        try {
            new SmartFile(dir).mkdirs();
        } catch (Exception e) {
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(probePath);
            fileOutputStream.write(1);
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;
        } catch (Throwable e) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception closeError) {
                }
            }
            return false;
        } finally {
            // Runs on success and on failure, so no probe file is left behind.
            try {
                new SmartFile(probePath).delete();
            } catch (Exception deleteError) {
            }
        }
    }

    public static void setCursorColor(EditText editText, int color) {
        try {
            Drawable drawable;
            // From API 29 the public getter is used. If it returns null, the code falls through to
            // the reflective path.
            if (Build.VERSION.SDK_INT >= 29) {
                drawable = editText.getTextCursorDrawable();
                if (drawable != null) {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    return;
                }
            }
            // Older platforms: tint the cursor drawables held by the TextView's editor via reflection.
            Field declaredField = TextView.class.getDeclaredField("mCursorDrawableRes");
            declaredField.setAccessible(true);
            int cursorRes = declaredField.getInt(editText);
            if (cursorRes == 0) {
                return;
            }
            declaredField = TextView.class.getDeclaredField("mEditor");
            declaredField.setAccessible(true);
            Object editor = declaredField.get(editText);
            declaredField = editor.getClass().getDeclaredField("mCursorDrawable");
            declaredField.setAccessible(true);
            drawable = ContextCompat.getDrawable(editText.getContext(), cursorRes);
            Drawable drawable2 = ContextCompat.getDrawable(editText.getContext(), cursorRes);
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawable2.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // The editor field holds a two-element array, so two separate drawables are tinted
            // rather than one shared instance. Any reflection failure leaves the cursor unchanged.
            declaredField.set(editor, new Drawable[]{drawable, drawable2});
        } catch (Throwable e) {
        }
    }

    /**
     * Rounds half-up on the exact binary value of the double, then formats with the default
     * locale, which may use a comma. For example, 1.25 with scale 1 gives "1.3".
     */
    public static String formatDouble(double value, int scale) {
        return String.format(new StringBuilder("%.").append(scale).append("f").toString(), new Object[]{Double.valueOf(new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).doubleValue())});
    }

    public static void saveSiteSettings(WebsiteSettingsInfo websiteSettingsInfo) {
        // An entry whose URL starts with "data:" is removed from the index and the database rather
        // than saved.
        if (!websiteSettingsInfo.ۦۙ۟() || isPrefixed(websiteSettingsInfo.ۦۗۧ(), "data:")) {
            if (siteSettingsIndex != null) {
                siteSettingsIndex.remove(websiteSettingsInfo);
            }
            // A positive value deletes by id; otherwise the row is deleted by URL.
            if (websiteSettingsInfo.ۦۘ۬() > 0) {
                DownloadManager2.getInstance(getAppContext()).removeById(websiteSettingsInfo.ۦۘ۬());
            } else {
                DownloadManager2.getInstance(getAppContext()).removeByUrl(websiteSettingsInfo.ۦۗۧ());
            }
            return;
        }
        DownloadManager2.getInstance(getAppContext()).save(websiteSettingsInfo);
        if (siteSettingsIndex != null) {
            siteSettingsIndex.add(websiteSettingsInfo);
        }
    }

    public static void setAppLotTime(long time) {
        try {
            appLotTime = Long.valueOf(time);
            PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit().putLong("applot", time).apply();
        } catch (Throwable e) {
        }
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void scheduleAlarm(Context context, Scheduler scheduler, Class activityClass, Class serviceClass, boolean forceNextDay) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, serviceClass);
        intent.setPackage(context.getPackageName());
        intent.setAction("run_scheduler");
        // Fixed request code 1 with FLAG_UPDATE_CURRENT, so every call reuses one PendingIntent.
        // Rescheduling replaces the earlier alarm, and the cancel branch below matches it.
        PendingIntent service = PendingIntent.getService(context, 1, intent, getPendingFlags(134217728/*FLAG_UPDATE_CURRENT*/));
        if (scheduler.isEnabled()) {
            Calendar instance = Calendar.getInstance();
            // Start time is in minutes of the day; move to tomorrow once today's start has passed.
            if (forceNextDay || ((instance.get(11) * 60) + instance.get(12)) >= scheduler.getStart()) {
                instance.add(5, 1);
            }
            // 510 minutes gives hour 8 and minute 30. Seconds are zeroed so the alarm fires on the
            // minute.
            instance.set(11, scheduler.getStart() / 60);
            instance.set(12, scheduler.getStart() % 60);
            instance.set(13, 0);
            if (scheduler.isAlarmClock()) {
                // The activity intent is what the system opens when the user taps the shown alarm.
                // It is separate from the service intent that actually runs.
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(instance.getTimeInMillis(), PendingIntent.getActivity(context, 5, new Intent(context, activityClass), getPendingFlags(0))), service);
            } else {
                // Type 0 is RTC_WAKEUP, so the time is wall-clock millis and wakes the device even
                // in idle mode.
                alarmManager.setExactAndAllowWhileIdle(0, instance.getTimeInMillis(), service);
            }
        } else {
            service.cancel();
            alarmManager.cancel(service);
        }
    }

    public static void scrollToView(View view) {
        if (view != null) {
            try {
                // The rectangle reaches 20dp above and 60dp below the view so some surrounding
                // space stays visible.
                view.requestRectangleOnScreen(new Rect(0, -dpToPx(20.0f), view.getWidth(), view.getHeight() + dpToPx(60.0f)), false);
                if (view instanceof EditText) {
                    view.requestFocus();
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * When any rewrite rules exist, only the rules for this URL's host apply, and the built-in
     * table below is ignored. Keys are regexes. The first rule that changes the URL wins. Any
     * failure returns the URL unchanged.
     */
    public static String rewriteUrl(String url) {
        try {
            String host = extractHost(url);
            if (!TextUtils.isEmpty(host)) {
                Map map = (Map) urlRewriteRules.get(host);
                if (urlRewriteRules.size() != 0) {
                    if (map != null) {
                        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                            String replaced = url.replaceFirst((String) entry.getKey(), (String) entry.getValue());
                            if (!replaced.equals(url)) {
                                return replaced;
                            }
                        }
                    }
                } else if (host.equals("oload.stream")) {
                    return url.replaceFirst("oload.stream/f/", "oload.stream/embed/");
                } else {
                    if (host.equals("oload.fun")) {
                        return url.replaceFirst("oload.fun/f/", "oload.fun/embed/");
                    }
                    if (host.equals("openload.fun")) {
                        return url.replaceFirst("openload.fun/f/", "openload.fun/embed/");
                    }
                    if (host.equals("openload.co")) {
                        return url.replaceFirst("openload.co/f/", "openload.co/embed/");
                    }
                    if (host.equals("oload.download")) {
                        return url.replaceFirst("oload.download/f/", "oload.download/embed/");
                    }
                    if (host.equals("oload.info")) {
                        return url.replaceFirst("oload.info/f/", "oload.info/embed/");
                    }
                    return url;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Compares year and day-of-year in the default time zone, so times near midnight depend on the
     * device zone.
     */
    public static boolean isSameDay(long time) {
        Calendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTimeInMillis(time);
        int year = gregorianCalendar.get(1);
        int dayOfYear = gregorianCalendar.get(6);
        gregorianCalendar.setTimeInMillis(System.currentTimeMillis());
        return year == gregorianCalendar.get(1) && dayOfYear == gregorianCalendar.get(6);
    }

    public static String rewriteDailymotion(String url) {
        if (url == null) {
            return url;
        }
        if (url.toLowerCase().startsWith("https://")) {
            return "http://" + url.substring(8).replaceFirst("proxy-([^/]*)\\.dailymotion\\.com/", "vid2.ec.dmcdn.net/");
        }
        return url.replaceFirst("proxy-([^/]*)\\.dailymotion\\.com/", "vid2.ec.dmcdn.net/");
    }

    /**
     * The agent is a format template: the first argument is the OS release and the second the
     * device model, each with a fallback. Locale.ROOT keeps digits unlocalized. A bad template is
     * returned as given.
     */
    public static String formatUserAgent(String userAgent) {
        if (userAgent != null) {
            try {
                userAgent = String.format(Locale.ROOT, userAgent, new Object[]{valueOrDefault(Build.VERSION.RELEASE, "10"), valueOrDefault(Build.MODEL, "ONEPLUS LE2111")});
            } catch (Throwable e) {
            }
        }
        return userAgent;
    }

    /**
     * Fits the bitmap inside maxWidth x maxHeight and keeps its aspect ratio. For example,
     * 1000x500 (ratio 2.0) into 400x400 becomes 400x200. A non-positive bound returns the bitmap
     * unscaled.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (!(maxHeight <= 0 || maxWidth <= 0)) {
            float ratio = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
            if (((float) maxWidth) / ((float) maxHeight) > ratio) {
                maxWidth = (int) (((float) maxHeight) * ratio);
            } else {
                maxHeight = (int) (((float) maxWidth) / ratio);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
        }
        return bitmap;
    }

    public static boolean isEnabled() {
        return sEnabled.get();
    }

    /**
     * Maps the /storage/emulated/legacy prefix to the per-user directory. If that directory cannot
     * be used and the id is non-zero, it falls back to /storage/emulated/0. The prefix check needs
     * the trailing slash, so "legacyX" paths are left alone.
     */
    public static String resolveLegacyPath(Context context, String path) {
        try {
            if (path.equals("/storage/emulated/legacy") || path.startsWith("/storage/emulated/legacy/")) {
                long storageId = getLegacyStorageId(context);
                File file = new File("/storage/emulated/" + storageId);
                // A target is accepted when it is writable, or when the legacy path is not
                // writable either, so switching never loses write access.
                if (file.exists() && (file.canWrite() || !new File("/storage/emulated/legacy").canWrite())) {
                    return path.replaceFirst("/storage/emulated/legacy", file.getAbsolutePath());
                }
                if (storageId != 0) {
                    file = new File("/storage/emulated/0");
                    if (file.exists()) {
                        if (file.canWrite() || !new File("/storage/emulated/legacy").canWrite()) {
                            return path.replaceFirst("/storage/emulated/legacy", file.getAbsolutePath());
                        }
                        return path;
                    }
                }
            }
        } catch (Throwable e) {
        }
        return path;
    }

    /**
     * Drops the last dot-separated label, then a trailing ".co". "example.co.uk" becomes "example"
     * and "example.com" becomes "example". A host without a dot is returned unchanged. Empty or
     * special input gives "".
     */
    public static String stripCoSuffix(String host) {
        try {
            if (TextUtils.isEmpty(host) || isSpecialPath(host)) {
                host = "";
            } else {
                int lastIndexOf = host.lastIndexOf(46);
                if (lastIndexOf != -1) {
                    host = host.substring(0, lastIndexOf);
                    if (host.endsWith(".co")) {
                        return host.substring(0, host.length() - 3);
                    }
                }
            }
            return host;
        } catch (Throwable e) {
            return host;
        }
    }

    public static String replaceRegex(String regex, String input, String replacement) {
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(input).replaceAll(replacement);
    }

    public static boolean isPathAllowed(Context context, String path, boolean flag) {
        return true;
    }

    /**
     * The result is cached after the first successful check. On failure, above API 29 the code
     * assumes scoped storage.
     */
    public static boolean isScopedStorage() {
        boolean scoped = false;
        try {
            if (scopedStorage == null) {
                if (Build.VERSION.SDK_INT >= 29 && !Environment.isExternalStorageLegacy()) {
                    scoped = true;
                }
                scopedStorage = Boolean.valueOf(scoped);
            }
            return scopedStorage.booleanValue();
        } catch (Throwable e) {
            if (Build.VERSION.SDK_INT > 29) {
                return true;
            }
            return false;
        }
    }

    /**
     * A blank agent removes the header. One host and all its subdomains never receive a
     * User-agent, and the host is lower-cased before comparing.
     */
    public static void setUserAgentHeader(URL url, HttpRequest.Builder requestBuilder, String userAgent) {
        if (isUserAgentBlank(userAgent)) {
            requestBuilder.removeHeader("User-agent");
            return;
        }
        String host = url.getHost().toLowerCase();
        if (!host.equals("linksnappy.com") && !host.endsWith(".linksnappy.com")) {
            requestBuilder.setHeader("User-agent", userAgent);
        }
    }

    /**
     * An empty value matches a null or empty candidate. With no candidates only emptiness is
     * tested.
     */
    public static boolean isEmptyOrEquals(CharSequence value, CharSequence... candidates) {
        boolean isEmpty = TextUtils.isEmpty(value);
        if (candidates == null || candidates.length == 0) {
            return isEmpty;
        }
        String text = value == null ? null : value.toString();
        for (CharSequence candidate : candidates) {
            if (isEmpty && TextUtils.isEmpty(candidate)) {
                return true;
            }
            if (!(text == null || candidate == null || !text.equals(candidate.toString()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the builder variant, a blank agent leaves the connection untouched.
     */
    public static void setUserAgent(HttpURLConnection httpURLConnection, String userAgent) {
        if (!isUserAgentBlank(userAgent)) {
            String host = httpURLConnection.getURL().getHost().toLowerCase();
            if (!host.equals("linksnappy.com") && !host.endsWith(".linksnappy.com")) {
                httpURLConnection.setRequestProperty("User-agent", userAgent);
            }
        }
    }

    /**
     * Null matches null. With no candidates the result is always false.
     */
    public static boolean equalsAnyIgnoreCase(CharSequence value, CharSequence... candidates) {
        if (candidates != null && candidates.length != 0) {
            String text = value == null ? null : value.toString();
            for (CharSequence candidate : candidates) {
                if (text == null && candidate == null) {
                    return true;
                }
                if (!(text == null || candidate == null || !text.equalsIgnoreCase(candidate.toString()))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void putMapA(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            valueMapC.put(key, value);
        }
    }

    public static void putMapB(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            valueMapA.put(key, value);
        }
    }

    public static boolean isAdsAllowed(Context context) {
        return getAppSettings(context).isSafEnabled() && isFeatureEnabled(context, false);
    }

    public static void putMapC(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            valueMapB.put(key, value);
        }
    }

    public static void putMapD(String key, int value) {
        if (!TextUtils.isEmpty(key)) {
            valueMapD.put(key, value);
        }
    }

    // Installs a default authenticator that answers with the proxy credentials for the configured proxy host and port.
    public static void updateAuthenticator() {
        // Whether an authenticator exists is decided here, so call again after proxy auth is
        // switched on or off.
        try {
            final AppSettings appSettings = getAppSettings(getAppContext());
            if (appSettings.getProxy() == null || !appSettings.getProxy().isAuthEnabled() || isEmptyString(appSettings.getProxy().getUsername())) {
                Authenticator.setDefault(null);
            } else {
                Authenticator.setDefault(new Authenticator() {
                    @Override
                    public PasswordAuthentication getPasswordAuthentication() {
                        try {
                            // Credentials go out only when host (case-insensitive) and port both
                            // match the proxy; otherwise null. An empty password is sent as an
                            // empty char array.
                            if (!isEmptyString(getRequestingHost())) {
                                if (getRequestingHost().equalsIgnoreCase(appSettings.getProxy().getHost())) {
                                    if (appSettings.getProxy().getPort() == getRequestingPort()) {
                                        return new PasswordAuthentication(appSettings.getProxy().getUsername(), isEmptyString(appSettings.getProxy().getPassword()) ? new char[0] : appSettings.getProxy().getPassword().toCharArray());
                                    }
                                }
                            }
                        } catch (Throwable e) {
                        }
                        return null;
                    }
                });
            }
        } catch (Throwable e) {
        }
    }

    public static void setAbmFlutTime(long time) {
        abmFlutTime = Long.valueOf(time);
        PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit().putLong("abmflut", time).apply();
    }

    /**
     * Flags are unset before they are set, so a flag present in both ends up set.
     */
    public static void swapFlags(TorrentHandle torrentHandle, torrent_flags_t flagsToUnset, torrent_flags_t flagsToSet) {
        torrentHandle.unsetFlags(flagsToUnset);
        torrentHandle.setFlags(flagsToSet);
    }

    public static void setEnabled(boolean enabled) {
        sEnabled.set(enabled);
    }

    /**
     * size is in sp and converted to pixels. The span covers the whole text. Empty text is
     * returned as is.
     */
    public static CharSequence bigText(CharSequence text, int size) {
        try {
            if (TextUtils.isEmpty(text)) {
                return text;
            }
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new AbsoluteSizeSpan((int) spToPx(size)), 0, spannableString.length(), 0);
            return spannableString;
        } catch (Throwable e) {
            return text;
        }
    }

    /**
     * Re-stores the configured root in SmartFile URI form. An empty root is left unchanged.
     */
    public static void updateDownloadRoot(Context context) {
        try {
            String downloadRoot = getAppSettings(context).getDownloadRoot(false);
            if (!isEmptyString(downloadRoot)) {
                getAppSettings(context).setDownloadRoot(new SmartFile(downloadRoot).getUri());
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Needs length of at least 3, only ASCII letters, digits, '.' and '-', and at least one dot.
     * "1.2" and "v1-2.0" pass, "12-3" fails. A null value throws.
     */
    public static boolean isVersionString(String value) {
        if (value.length() >= 3) {
            boolean hasDot = false;
            for (int index = 0; index < value.length(); index++) {
                char charAt = value.charAt(index);
                if (!isAsciiLetter(charAt) && !isAsciiDigit(charAt) && charAt != '.') {
                    if (charAt != '-') {
                        return false;
                    }
                }
                if (charAt == '.') {
                    hasDot = true;
                }
            }
            return hasDot;
        }
        return false;
    }

    public static void setLastModified(SmartFile smartFile, long time) {
        try {
            if (smartFile.exists()) {
                smartFile.getFile().setLastModified(time);
            }
        } catch (Throwable e) {
        }
    }
}
