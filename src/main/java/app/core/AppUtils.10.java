package app.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.collection.LruCache;
import com.aspsine.multithreaddownload.R;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppUtils {
    /**
     * LruCache counts entries here, so this is a cap on the entry count: 30000 below API 26, 50000
     * from API 26.
     */
    private static final int LRUMAX = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? 30000 : 50000;
    private static final String CPFROM1DM = "CPFROM1DM";

    public static PreferenceStore preferenceStore;
    public static Map settingsCache;
    public static Map cacheMap;
    public static PreferenceMigrator migrator;
    public static Map pendingMap;
    public static final Map contextMap = new HashMap<>();
    public static String cachedText = null;
    public static List defaultList = createDefaultList();
    public static final LruCache memoryCache = new LruCache<>(LRUMAX);
    public static boolean initialized = false;
    public static AtomicBoolean busyFlag = null;
    /**
     * The separator class [:|=] accepts ':', '=' or a literal '|'.
     */
    public static Pattern bandwidthPattern = Pattern.compile(",? *BANDWIDTH *[:|=] *([0-9]+)", Pattern.CASE_INSENSITIVE);
    /**
     * This accepts both METHOD and MEATHOD.
     */
    public static Pattern aesMethodPattern = Pattern.compile(",? *MEA?THOD *[:|=] *AES-128", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the length and group 3 is the optional offset after ':' or '@'.
     * "EXT-X-BYTERANGE:1000@200" gives 1000 and 200.
     */
    public static Pattern byteRangePattern = Pattern.compile("EXT-X-BYTERANGE *[:|=] *([0-9]+)([:|@]([0-9]+))?", Pattern.CASE_INSENSITIVE);
    public static Pattern audioPattern = Pattern.compile(",? *AUDIO *[:|=] *\"(.+?)\"", Pattern.CASE_INSENSITIVE);
    /**
     * Unlike audioPattern, this is case-sensitive.
     */
    public static Pattern videoPattern = Pattern.compile(",? *VIDEO *[:|=] *\"(.+?)\"");
    /**
     * Line breaks are allowed inside, and at most two '=' are allowed at the end.
     */
    public static Pattern base64Pattern = Pattern.compile("^[A-Za-z0-9+/\\r\\n]+={0,2}$");
    public static Pattern extInfPattern = Pattern.compile("#EXTINF *[:|=] *([0-9.]+)");
    public static Pattern chunkFilePattern = Pattern.compile("/getChunkLink\\?chunkFile=([^/]+)-chunk-0.");
    public static Pattern chunkPagePattern = Pattern.compile("/[A-Za-z0-9]+\\.html\\?ch=([^/]+)-chunk-0.");
    public static Pattern playlistEventPattern = Pattern.compile("#EXT-X-PLAYLIST-TYPE *[:|=] *EVENT");
    public static Pattern playlistLivePattern = Pattern.compile("#EXT-X-PLAYLIST-TYPE *[:|=] *LIVE");
    /**
     * "name_12" gives "name".
     */
    public static Pattern numberSuffixPattern = Pattern.compile("(.*)_\\d+$");
    public static final Map valueMap = new HashMap<>();
    public static final Map<String, String> urlMap = new HashMap<>();
    public static final Set blockedHosts = new HashSet<>();
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm");
    public static Long lastTime = null;
    public static final Pattern hashFolderPattern = Pattern.compile("^#F!(.*)!(.*)$", Pattern.CASE_INSENSITIVE);
    public static final Pattern folderPattern = Pattern.compile("^folder/(.*)#(.*)$", Pattern.CASE_INSENSITIVE);
    public static final Pattern nestedFolderPattern = Pattern.compile("^folder/(.*)#(.*)/folder/(.*)$", Pattern.CASE_INSENSITIVE);


    public static boolean runUpgrades(Context context, int type) {
        try {
            int version = getPreferenceStore(context).getVersion();
            if (version >= type) {
                return false;
            }

            // The new version is stored before any step runs, so a step that throws is not retried
            // on a later launch.
            getPreferenceStore(context).setVersion(type,true);

            getSettings(context).remove("server_check_day");

            // The version checks are independent ifs rather than else-ifs, so a store several
            // versions behind gets every step it skipped. These three steps share one try, so a
            // throw in an earlier one skips the later ones.
            try {
                if (version < 163 && !getSettings(context).contains("back_button_press")) {
                    if (getSettings(context).getBoolean("back_button_close_tab", true)) {
                        getSettings(context).putInt("back_button_press", 1);
                        getPreferenceStore(context).setBackButtonAction(1);
                    } else {
                        getSettings(context).putInt("back_button_press", 0);
                        getPreferenceStore(context).setBackButtonAction(0);
                    }
                }

                if (version < 143) {
                    int value = getSettings(context).getInt("idm_pref_text_size_overlay");
                    if (value > 0) {
                        // Before 143 this size was stored in pixels. With density 2.0, 32 px gives
                        // (32 - 0.5) / 2 = 15.75, which is truncated to 15.
                        value = pxToDp(context, value);
                        getSettings(context).putInt("idm_pref_text_size_overlay", value);
                        getPreferenceStore(context).setTextSizeOverlay(value);
                    }
                }

                if (version < 137) {
                    String selectedTabs = getSettings(context).getString("idm_pref_select_tabs");
                    if (!TextUtils.isEmpty(selectedTabs)) {
                        List<Integer> list = parseTabList(selectedTabs);
                        if (list.size() > 0) {
                            // The old index list is mapped onto ten tabs. Positions 0 and 9 are
                            // always shown, positions 3 and 4 are always hidden, and the rest
                            // follow whether a given old index was selected.
                            List<SortItem> sortItems = new ArrayList<>(10);
                            sortItems.add(new SortItem("1", 0, true, null));
                            sortItems.add(new SortItem("2", 1, list.contains(0), null));
                            sortItems.add(new SortItem("3", 2, list.contains(5), null));
                            sortItems.add(new SortItem("4", 3, false, null));
                            sortItems.add(new SortItem("5", 4, false, null));
                            sortItems.add(new SortItem("6", 5, list.contains(1), null));
                            sortItems.add(new SortItem("7", 6, list.contains(2), null));
                            sortItems.add(new SortItem("8", 7, list.contains(4), null));
                            sortItems.add(new SortItem("9", 8, list.contains(3), null));
                            sortItems.add(new SortItem("10", 9, true, null));
                            getPreferenceStore(context).setTabs(AppExecutors.getInstance().toJson(sortItems),true);
                            getPreferenceStore(context).setFlag(list.contains(4),true);
                        }
                    }
                }
            } catch (Throwable e) {
                ;
            }

            try {
                if (version < 133) {
                    processHosts(getHostsFile(context));
                }
            } catch (Throwable e) {
                ;
            }

            try {
                if (version < 108) {
                    String val = getSettings(context).getStringOrDefault("download_folder_new", null);

                    if (!TextUtils.isEmpty(val)) {
                        String val2 = resolveFolder(context, val);
                        // The folder is written back only when resolving changed it.
                        if (!val.equals(val2)) {
                            getPreferenceStore(context).setDownloadFolder(val2);
                            getSettings(context).putString("download_folder_new", val2);
                        }
                    }
                }
            } catch (Throwable e) {
                ;
            }

            // This step is outside any inner try. A throw here reaches the outer catch, skips the
            // steps below and returns false, even though the version is already stored.
            if (version < 126) {
                int s = getSettings(context).getBoolean("idm_pref_customize_progress_bar", false) ? 1 : 0;
                getPreferenceStore(context).setProgressBarStyle(s);
                getSettings(context).putInt("idm_pref_customize_progress_bar", s);
            }

            if (version < 130) {
                // This runs only for stored versions 126 to 128.
                if (version > 125 && version < 129) {
                    // clean up for older versions
                    try {
                        ArchiveFile hostsFile = new ArchiveFile(context.getFilesDir(), "hosts-online.txt");
                        deleteFile(hostsFile);
                    } catch (Throwable e) {
                        ;
                    }
                }

                getSettings(context).remove("remove_identifying_headers");
            }

            return true;
        } catch (Throwable e) {
            ;
        }
        return false;
    }





    /**
     * This drops the first and last characters whenever the text opens with [ or {, without
     * checking the closing character. A null stays null, and a lone "[" is returned unchanged
     * because the substring throws and the exception is caught.
     */
    public static String stripBrackets(String inputStr) {
        try {
            if ((inputStr.startsWith("[") || inputStr.startsWith("{"))) {
                inputStr = inputStr.substring(1, inputStr.length() - 1).trim();
            }
        } catch (Throwable e) {
            ;
        }

        return inputStr;
    }



    public static boolean isLightColor(int color, boolean allowAlpha) {
        // With allowAlpha, a nearly transparent colour counts as light whatever its RGB.
        if (allowAlpha && Color.alpha(color) <= 25)
            return true;

        return !isDark(color, false);
    }

    public static void checkMegaLink(Context context, String link, final boolean isRetry, AtomicReference sid) throws DownloadException, IOException, JSONException {
        link = normalizeUrl(link);
        String str = stripSuffix(link.substring(link.indexOf("/") + 1), "/");
        HttpResponse response = null;
        try {
            String id = null;
            String key = null;

            Matcher matcher;

            // Order matters: folderPattern would also match a nested link, with its key group
            // taking "key/folder/...", so the nested form has to be tried first.
            matcher = nestedFolderPattern.matcher(str);
            if (matcher.find()) {
                id = matcher.group(1);
                key = decodeGroup(matcher.group(2));
                final String sf = matcher.group(3);
            } else {
                matcher = folderPattern.matcher(str);
                if (matcher.find()) {
                    id = matcher.group(1);
                    key = decodeGroup(matcher.group(2));
                } else {
                    matcher = hashFolderPattern.matcher(str);
                    if (matcher.find()) {
                        id = matcher.group(1);
                        key = decodeGroup(matcher.group(2));
                    }
                }
            }

            // If no link form matched, return without sending any request. If an id matched but
            // the key is empty, throw code 164.
            if (TextUtils.isEmpty(id)) {
                return;
            }

            if (TextUtils.isEmpty(key)) {
                throw new DownloadException(164, ((Context) getAppContextFor(context, getAppContext())).getString(R.string.ۦۗۢ));
            }

            try {
                // This maps the URL-safe alphabet to standard Base64 and drops commas. Bad Base64,
                // or a decoded length other than 32 or 64, ends as code 165.
                key = key.replace("-", "+").replace("_", "/").replace(",", "");

                // the decoded key is 32 hex chars, or 64 whose halves are folded by XOR
                String value = decodeToString(Base64.decode(key, Base64.NO_WRAP)).trim();
                if (value.length() == 64) {
                    String s1 = String.format("%016x", new BigInteger(value.substring(0, 16), 16).longValue() ^ new BigInteger(value.substring(32, 48), 16).longValue());
                    String s2 = String.format("%016x", new BigInteger(value.substring(16, 32), 16).longValue() ^ new BigInteger(value.substring(48), 16).longValue());
                } else if (value.length() != 32) {
                    throw new Exception();
                }

            } catch (Throwable e) {
                throw new DownloadException(165, ((Context) getAppContextFor(context, getAppContext())).getString(R.string.ۦۗۡ));
            }

            JSONObject obj = new JSONObject();
            obj.put("a", "f");
            obj.put("c", "1");
            obj.put("r", "1");
            obj.put("ca", "1");


            // Only the id is sent; the key never leaves the device.
            response = requestServer(buildRequestUrl(context, "n=" + id), obj, isRetry, sid);

            if (response.isSuccessful()) {
                String content = readResponse(response, false, true);
                // The body is compared after one pair of outer brackets is removed, so "[-9]" is
                // tested as "-9".
                content = stripBrackets(content);

                if ("-15".equals(content)) {
                    getPreferenceStore(getAppContext()).setErrorState("E");
                    throw new DownloadException(166, ((Context) getAppContextFor(context, getAppContext())).getString(R.string.ۦ۠ۖ, "Mega"));
                }

                if ("-16".equals(content)) {
                    // For -16, retryMega handles the response and this call returns normally. Any
                    // other error code becomes 169, and non-error content returns normally.
                    retryMega(context, isRetry, sid);
                    return;
                }
                if ("-17".equals(content)) {
                    throw new DownloadException(168, ((Context) getAppContextFor(context, getAppContext())).getString(R.string.ۦۖۤ, "Mega"));
                }

                if ("-9".equals(content)) {
                    throw new DownloadException(121, ((Context) getAppContextFor(context, getAppContext())).getString(R.string.ۦۘۘ));
                }

                if (isErrorCode(content)) {
                    throw new DownloadException(169, ((Context) getAppContextFor(context, getAppContext())).getString(R.string.ۦۜۗ));
                }
            } else {
                // HTTP 509 is reported with the same code and text as -17.
                if (response.getStatusCode() == 509) {
                    throw new DownloadException(168, ((Context) getAppContextFor(context, getAppContext())).getString(R.string.ۦۖۤ, "Mega"));
                }
                response.handleError(getAppContext());
            }
        } finally {
            closeQuietly(response);
        }
    }




    public static String capitalize(String text) {
        // Null or empty text, or text that already starts uppercase, is returned as is. Only the
        // first character is changed.
        if (!TextUtils.isEmpty(text) && !Character.isUpperCase(text.charAt(0))) {
            StringBuilder builder = new StringBuilder();
            builder.append(Character.toUpperCase(text.charAt(0)));
            for (int i = 1; i < text.length(); i++) {
                builder.append(text.charAt(i));
            }
            return builder.toString();
        }
        return text;
    }

    /**
     * This returns true only when the text names an existing ArchiveFile. Null, empty or any
     * failure gives false.
     */
    public static boolean isValidUrl(final String text) {
        try {
            if (!TextUtils.isEmpty(text)) {
                return new ArchiveFile(text).exists();
            }
        } catch (Throwable e) {
            ;
        }

        return false;
    }

    public static boolean isDarkTheme(Context context) {
        Activity activity = getActivity(context);
        // An activity's own theme choice takes precedence over the stored preference.
        if (activity instanceof DisableBackListener) {
            return ((DisableBackListener)activity).isDarkTheme();
        }

        return getPreferenceStore(context).isDarkTheme();
    }

    public static boolean isAudioPlaylistTag(final String tag) {
        String str = tag;
        // Spaces are removed and the text upper-cased first, so "type = audio" matches. A URI
        // attribute is also required. A null tag throws.
        str = str.replace(" ", "");
        str = str.toUpperCase();
        return (str.contains("TYPE=AUDIO") || str.contains("TYPE:AUDIO") || str.contains("TYPE|AUDIO")) && str.contains("URI");
    }



    /**
     * Both streams are closed even when the copy fails. Read and write errors reach the caller.
     */
    public static void copyFile(final File source, final File target) throws IOException {
        InputStream src = null;
        OutputStream out = null;
        try {
            src = new ArchiveFile(source).openInput();
            out = new ArchiveFile(target).openOutput();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = src.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } finally {
            closeQuietly(src);
            closeQuietly(out);
        }
    }

    /**
     * Each urlMap entry is a pattern mapped to an operator code. The arguments go in this order:
     * the normalized host fills the url slot and headerName fills the host slot. So US/UP rules
     * test the host, and EQ, S, E, EQE and C test headerName. Any exception, such as a bad regex,
     * is printed and gives false.
     */
    public static boolean matchesAnyRule(String url, String headerName) {
        try {
            if (urlMap.size() > 0) {
                String host = normalizeHost(url);
                String path = normalizePath(headerName);

                for (Map.Entry<String, String> entry : urlMap.entrySet()) {
                    if (matchesByOpWithTarget(host, headerName, path, entry.getKey(), entry.getValue())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    public static int countChar(final String text, final char c) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == c) {
                count++;
            }
        }
        return count;
    }

    public static boolean isDark(int color, boolean allowAlpha) {
        // With allowAlpha, a nearly transparent colour is never dark.
        if (allowAlpha && Color.alpha(color) <= 26)
            return false;
        // This is one minus the Rec. 601 luma over 255. Grey 128 gives 0.498, which is not dark,
        // and grey 127 gives 0.502, which is dark. Pure red gives 0.701.
        double brightness = 1.0 - (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114) / 255;
        return brightness >= 0.5;
    }

    public static synchronized void createFolders(File download, boolean noAppend) {
        ensureAppDirs(getAppContext());

        // "1DM" is appended unless noAppend is set or the folder already has that name. The
        // category folders are created beside it, in its parent. For /x/Download this gives
        // /x/Download/1DM, /x/Download/Music and so on.
        ArchiveFile download1 = (!noAppend && !download.getName().equals("1DM")) ? new ArchiveFile(download, "1DM") : new ArchiveFile(download);
        download1.mkdirs();
        new ArchiveFile(download1.getParent(), "Compressed").mkdirs();
        new ArchiveFile(download1.getParent(), "Documents").mkdirs();
        new ArchiveFile(download1.getParent(), "Music").mkdirs();
        new ArchiveFile(download1.getParent(), "Videos").mkdirs();
        new ArchiveFile(download1.getParent(), "Photos").mkdirs();
        new ArchiveFile(download1.getParent(), "Programs").mkdirs();
        new ArchiveFile(download1.getParent(), "Others").mkdirs();
        new ArchiveFile(download1.getParent(), "General").mkdirs();
        new ArchiveFile(download1.getParent(), ".hidden").mkdirs();
        new ArchiveFile(download1.getParent(), "Torrents").mkdirs();
        new ArchiveFile(download1.getParent(), "Subtitles").mkdirs();
    }

    public static void copyFileByPath(String source, String target) throws IOException {
        InputStream src = null;
        OutputStream out = null;
        try {
            src = new ArchiveFile(source).openInput();
            out = new ArchiveFile(target).openOutput();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = src.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
        } finally {
            closeQuietly(src);
            closeQuietly(out);
        }
    }




    public static boolean hasMediaExtension(String str) {
        int index = str == null ? -1 : str.lastIndexOf('.');
        // Null text or text with no dot gives false. The extension is trimmed and lower-cased, so
        // "a.MP4 " is tested as "mp4".
        if (index != -1 && isMediaExt(str.substring(index + 1).trim().toLowerCase())) {
            return true;
        }
        return false;
    }

    public static boolean copyToClipboard(Context context, CharSequence text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // clearPrimaryClip exists only from API 28. Below that, empty text is set as an
            // ordinary plain clip. Any failure returns false.
            if (TextUtils.isEmpty(text) && Build.VERSION.SDK_INT >= 28) {
                clipboard.clearPrimaryClip();
            } else {
                clipboard.setPrimaryClip(ClipData.newPlainText(CPFROM1DM, toClipText(text)));
            }
            return true;
        } catch (Throwable error) {
            return false;
        }
    }

    public static boolean matchesByOp(String strInput, String strPattern, String conditionOp) {
        if (conditionOp.equals("EQ")) {
            if (strInput.equals(strPattern)) return true;
        } else if (conditionOp.equals("S")) {
            if (strInput.startsWith(strPattern)) return true;
        } else if (conditionOp.equals("E")) {
            if (strInput.endsWith(strPattern)) return true;
        } else if (conditionOp.equals("C")) {
            if (strInput.contains(strPattern)) return true;
        } else if (conditionOp.equals("P")) {
            Pattern regex = Pattern.compile(strPattern);
            Matcher matcher = regex.matcher(strInput);
            if (matcher.find()) return true;
        } else if (conditionOp.equals("EQI")) {
            if (strInput.equalsIgnoreCase(strPattern)) return true;
        } else if (conditionOp.equals("SI")) {
            if (strInput.toLowerCase().startsWith(strPattern.toLowerCase())) return true;
        } else if (conditionOp.equals("EI")) {
            if (strInput.toLowerCase().endsWith(strPattern.toLowerCase())) return true;
        } else if (conditionOp.equals("CI")) {
            if (strInput.toLowerCase().contains(strPattern.toLowerCase())) return true;
        } else if (conditionOp.equals("PI")) {
            Pattern regex = Pattern.compile(strPattern, Pattern.CASE_INSENSITIVE);
            Matcher matcher = regex.matcher(strInput);
            if (matcher.find()) return true;
        }
        return false;
    }

    /**
     * Plain codes test host, U codes test url and T codes test path, all case-sensitive.
     */
    public static boolean matchesByOpWithTarget(String url, String host, String path, String strPattern, String conditionOp) {
        if (conditionOp.equals("EQ")) {
            if (host.equals(strPattern)) {
                return true;
            }
        } else if (conditionOp.equals("S")) {
            if (host.startsWith(strPattern)) {
                return true;
            }
        } else if (conditionOp.equals("E")) {
            if (host.endsWith(strPattern)) {
                return true;
            }
        } else if (conditionOp.equals("EQE")) {
            // This matches the domain itself or any subdomain. "example.com" matches
            // "cdn.example.com" but not "badexample.com".
            if (host.equals(strPattern) || host.endsWith("." + strPattern)) {
                return true;
            }
        } else if (conditionOp.equals("C")) {
            if (host.contains(strPattern)) {
                return true;
            }
        } else if (conditionOp.equals("US")) {
            if (url.startsWith(strPattern)) {
                return true;
            }
        } else if (conditionOp.equals("UP")) {
            Pattern regex = Pattern.compile(strPattern);
            Matcher matcher = regex.matcher(url);
            if (matcher.find()) {
                return true;
            }
        } else if (conditionOp.equals("TEQ")) {
            if (path.equals(strPattern)) {
                return true;
            }
        } else if (conditionOp.equals("TS")) {
            if (path.startsWith(strPattern)) {
                return true;
            }
        } else if (conditionOp.equals("TE")) {
            if (path.endsWith(strPattern)) {
                return true;
            }
        } else if (conditionOp.equals("TC")) {
            if (path.contains(strPattern)) {
                return true;
            }
        }

        return false;
    }

    public static int dpToPx(Context context, final int dp) {
        // Adding 0.5 rounds to nearest. 10 dp at density 2.625 gives 26.75, which becomes 26.
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }

    public static int pxToDp(Context context, final int px) {
        return (int) ((px - 0.5f) / getDisplayMetrics(context).density);
    }

    public static boolean containsAnyChar(String text, Set<Character> set) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (set.contains(c)) {
                return true;
            }
        }

        return false;
    }

    public static boolean containsAnyIgnoreCase(String text, String... s) {
        text = text.toLowerCase();
        for (String var : s) {
            // Null or empty needles are skipped, so with none left the result is false.
            if (!TextUtils.isEmpty(var)) {
                if (text.contains(var.toLowerCase())) {
                    return true;
                }
            }
        }

        return false;
    }




}
