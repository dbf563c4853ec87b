package app.core;

import android.content.Context;
import android.text.TextUtils;
import androidx.core.content.ContextCompat;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.R$string;
import com.aspsine.multithreaddownload.WebsiteSettingsInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AppUtils {

    public static final AtomicBoolean enabled = new AtomicBoolean(true);
    /**
     * The class [:|=] also accepts a literal '|' as the separator.
     */
    public static Pattern livePlaylistPattern = Pattern.compile("#EXT-X-PLAYLIST-TYPE *[:|=] *LIVE");
    /**
     * Matches a trailing "_digits", e.g. "clip_3" captures "clip".
     */
    public static Pattern numberedNamePattern = Pattern.compile("(.*)_\\d+$");
    public static final Cache cache = new Cache();
    public static final Map<String, String> settingsMapA = new HashMap<>();
    public static final Map<String, String> settingsMapB = new HashMap<>();
    public static final PreferenceStore siteSettingsStore = new PreferenceStore(true);
    public static Context appContext;
    public static final Object lock = new Object();
    public static final Pattern themeUrlPattern = Pattern.compile("^((https?|idmtheme)://)?(www\\.)?themes.example/theme/id/([\\d]+)",
            Pattern.CASE_INSENSITIVE);
    public static Long cachedId = null;
    /**
     * Only lines starting with a single digit, one non-digit and a digit after "public:" match,
     * such as "public:8,1".
     */
    public static final Pattern voldPublicPattern = Pattern.compile("^/dev/block/vold/public:[0-9][^0-9][0-9].*");

    public static Set<String> findStorageRoots(Context context, String[] mountLines) {
        if (context == null) {
            context = getDefaultContext();
        }

        Set<String> roots = new HashSet<>();

        String primaryStorage = getPrimaryStoragePath(context, false);
        if (!TextUtils.isEmpty(primaryStorage) && !primaryStorage.equals("/storage/emulated") && !primaryStorage.startsWith("/storage/emulated/")) {
            roots.add(primaryStorage);
        }

        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, "external");
        for (File externalFilesDir : externalFilesDirs) {
            if (externalFilesDir != null) {
                String path = externalFilesDir.getAbsolutePath();
                // The volume root is the part before "/Android/data"; canonicalizing it lets
                // symlinked paths compare equal.
                int index = path.lastIndexOf("/Android/data");
                if (index >= 0) {
                    String root = path.substring(0, index);
                    try {
                        root = new File(root).getCanonicalPath();
                    } catch (IOException ignored) {
                    }

                    if (root.toLowerCase().startsWith("/storage/") &&
                            countChar(root, '/') == 2 &&
                            !root.equals("/storage/emulated") && !root.startsWith("/storage/emulated/")) {
                        roots.add(root);
                    }
                }
            }
        }

        try {
            String[] lines = mountLines;
            if (lines == null) {
                lines = readFileText("/proc/mounts").split("\r?\n");
            }

            for (String line : lines) {
                // Mount points in /proc/mounts escape a space as "\040"; the second field is the
                // mount point.
                if (line.length() > 0 && voldPublicPattern.matcher(line).find()) {
                    String[] parts = line.split("\\s+");
                    if (parts.length > 1) {
                        String mountPoint = parts[1].replace("\\040", " ").replace("\\ ", " ");
                        // Paths under /mnt/media_rw/ are mapped to their /storage/ name so both
                        // sources give the same root.
                        if (mountPoint.startsWith("/mnt/media_rw/")) {
                            mountPoint = mountPoint.replaceFirst("/mnt/media_rw/", "/storage/");
                        }

                        // Only direct children of /storage such as "/storage/1234-ABCD" count, and
                        // emulated internal storage never does.
                        if (mountPoint.toLowerCase().startsWith("/storage/") &&
                                countChar(mountPoint, '/') == 2 &&
                                !mountPoint.equals("/storage/emulated") && !mountPoint.startsWith("/storage/emulated/")) {
                            roots.add(mountPoint);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return roots;
    }

    /**
     * The text includes speed only when both remaining time and speed are positive.
     */
    public static String buildProgressText(Context context, float progress, long currentBytes, long speed, int remainingSeconds, long totalBytes, long speedHint) {
        if (remainingSeconds > 0 && speed > 0) {
            return TextUtils.concat(
                    String.valueOf(progress), "% / ",
                    formatBytesWithUnit(false, speed, 1), " ",
                    context.getString(R$string.ۦۖ۠), " ",
                    context.getString(R$string.ۦ۠ۙ, speedHint)
            ).toString();
        }
        if (remainingSeconds > 0) {
            return TextUtils.concat(
                    String.valueOf(progress), "% - ",
                    context.getString(R$string.ۦۚۜ, totalBytes, speedHint)
            ).toString();
        }
        return formatTransferDetail(context, currentBytes, speed, 1);
    }

    public static void loadSettingsB(Gson gson, String json) {
        try {
            // Cleared first, so a null, unparsable or null-result JSON leaves the map empty.
            settingsMapB.clear();
            if (json == null) {
                return;
            }

            Map<String, String> map = gson.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
            if (map == null) {
                return;
            }

            // An empty JSON object stores a single "EMPTY" entry, which tells it apart from the
            // empty map left by null or a failed parse.
            if (map.size() == 0) {
                settingsMapB.put("EMPTY", "");
            } else {
                settingsMapB.putAll(map);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static synchronized String getFileName(Context context, DownloadInfo info, boolean force) {
        return resolveFileName(context, info, force, null);
    }

    public static String formatProgress(Context context, long downloadedBytes, long totalBytes) {
        return formatTransferDetail(context, downloadedBytes, totalBytes, 1);
    }

    public static String formatTransferDetail(Context context, long downloadedBytes, long totalBytes, int fileCount) {
        // A total of zero or less means the size is unknown.
        if (totalBytes <= 0) {
            if (downloadedBytes > 0) {
                return TextUtils.concat(formatBytesWithUnit(false, downloadedBytes, fileCount), " / ", context.getString(R$string.ۦۜۖ)).toString();
            }
            return context.getString(R$string.ۦۜۖ);
        }

        int mode = getSettings(context).getMode();
        if (mode == 4) {
            // Overshoot is shown as 100% of the total. Otherwise the percentage truncates, e.g.
            // 2047 of 2048 bytes gives 99.
            if (downloadedBytes > totalBytes) {
                return TextUtils.concat("100% | ", formatBytes(totalBytes), "/", formatBytes(totalBytes)).toString();
            }
            long percent = (100 * downloadedBytes) / totalBytes;
            return TextUtils.concat(String.valueOf(percent), "% | ", formatBytes(downloadedBytes), "/", formatBytes(totalBytes)).toString();
        }
        if (mode == 3) {
            if (downloadedBytes > totalBytes) {
                return TextUtils.concat("100% | ", formatBytesShort(false, totalBytes), "/", formatBytesShort(false, totalBytes)).toString();
            }
            long percent = (100 * downloadedBytes) / totalBytes;
            return TextUtils.concat(String.valueOf(percent), "% | ", formatBytesShort(false, downloadedBytes), "/", formatBytesShort(false, totalBytes)).toString();
        }
        if (mode == 2) {
            // Modes 2 and 1 clamp the downloaded count to the total instead of printing a
            // percentage.
            return TextUtils.concat(formatBytes(Math.min(downloadedBytes, totalBytes)), "/", formatBytes(totalBytes)).toString();
        }
        if (mode == 1) {
            return TextUtils.concat(formatBytesWithUnit(false, Math.min(downloadedBytes, totalBytes), fileCount), "/", formatBytesWithUnit(false, totalBytes, fileCount)).toString();
        }

        if (downloadedBytes > totalBytes) {
            return TextUtils.concat("100% | ", formatBytesWithUnit(false, totalBytes, fileCount)).toString();
        }
        long percent = (100 * downloadedBytes) / totalBytes;
        return TextUtils.concat(String.valueOf(percent), "% | ", formatBytesWithUnit(false, totalBytes, fileCount)).toString();
    }

    public static void loadSettingsA(Gson gson, String json) {
        try {
            // Cleared first, so a null, unparsable or null-result JSON leaves the map empty.
            settingsMapA.clear();
            if (json == null) {
                return;
            }

            Map<String, String> map = gson.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
            if (map == null) {
                return;
            }

            // An empty JSON object stores a single "EMPTY" entry, which tells it apart from the
            // empty map left by null or a failed parse.
            if (map.size() == 0) {
                settingsMapA.put("EMPTY", "");
            } else {
                settingsMapA.putAll(map);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Resolves against appContext without the numbered-append step being forced.
     */
    public static synchronized String resolveName(String fileName, String folder) {
        DownloadInfo info = new DownloadInfo();
        info.ۦۤۜ(fileName);
        info.ۦۥۢ(folder);
        return resolveFileName(appContext, info, false, null);
    }

    /**
     * Picks a name in the info's folder that is not yet taken and records it with addToSet. Every
     * path returns a name, falling back to the original when it is empty. The method is static
     * synchronized, so each check and its addToSet run under the AppUtils class lock, together
     * with getFileName and resolveName.
     */
    @SuppressWarnings("unchecked")
    public static synchronized String resolveFileName(Context context, DownloadInfo info, boolean allowAppend, Set<Integer> hashes) {
        Set<Integer> hashSet;
        String fileName = info.ۦۘۗ();
        if (isEmptyString(fileName)) {
            return fileName;
        }

        String candidate;
        int originalHash = nameHash(fileName);
        String baseName = "";
        String extension = "";
        try {
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex != -1) {
                extension = fileName.substring(dotIndex);
                baseName = fileName.substring(0, dotIndex);
                Matcher numberedMatcher = numberedNamePattern.matcher(baseName);
                if (numberedMatcher.find()) {
                    baseName = numberedMatcher.group(1);
                }
            } else {
                extension = "";
                baseName = fileName;
                Matcher numberedMatcher = numberedNamePattern.matcher(fileName);
                if (numberedMatcher.find()) {
                    baseName = numberedMatcher.group(1);
                }
            }

            boolean useExternalHashes = false;
            // When the caller passes hashes, that same set is used and gets the cached hashes
            // merged into it.
            hashSet = hashes;
            if (hashSet == null) {
                hashSet = DownloadRegistry.getInstance().getFileNames(info.ۦۗۛ(), info.ۦۛ۠());
            }

            Set<Integer> cachedHashes = (Set<Integer>) cache.get(info.ۦۗۛ());
            if (cachedHashes != null) {
                hashSet.addAll(cachedHashes);
            }

            // Without caller hashes, the original name and then base_1 to base_20 are checked
            // against both the hash set and the disk, e.g. "clip_3.mp4" tries "clip.mp4"? no,
            // "clip_1.mp4" first after the original.
            if (hashes == null) {
                if (new File(info.ۦۗۛ()).canRead()) {
                    if (!hashSet.contains(originalHash) && !new File(info.ۦۗۛ(), fileName).exists()) {
                        addToSet(info.ۦۗۛ(), fileName);
                        return fileName;
                    }
                    for (int i = 1; i <= 20; i++) {
                        candidate = TextUtils.concat(baseName, "_", String.valueOf(i), extension).toString();
                        if (!hashSet.contains(nameHash(candidate)) && !new File(info.ۦۗۛ(), candidate).exists()) {
                            addToSet(info.ۦۗۛ(), candidate);
                            return candidate;
                        }
                    }
                }
            } else if (!hashSet.contains(originalHash) && !hashes.contains(originalHash)) {
                addToSet(info.ۦۗۛ(), fileName);
                return fileName;
            }

            if (hashes == null) {
                ArchiveFile externalFile = new ArchiveFile(info.ۦۗۛ(), fileName);
                if (externalFile.exists()) {
                    hashSet.add(nameHash(fileName));
                }

                String prefix = baseName + "_";
                File folderFile = new File(info.ۦۗۛ());
                // If the folder can't be listed, later hash checks can't see what is on disk, so a
                // timestamp suffix is used instead of a numbered one.
                if (!isStorageUnavailable() && folderFile.canRead()) {
                    // The filter collects the names already present in the folder into the set
                    String suffix = extension;
                    String base = baseName;
                    Set<Integer> knownHashes = hashSet;
                    folderFile.listFiles(file -> matchesCandidate(suffix, base, prefix, knownHashes, file));
                    useExternalHashes = false;
                } else {
                    useExternalHashes = true;
                }
            }

            // Without allowAppend, an original name that is still free is kept as is.
            if (!allowAppend && !hashSet.contains(originalHash)) {
                addToSet(info.ۦۗۛ(), fileName);
                return fileName;
            }

            // The base has any trailing "_digits" stripped, so a free "clip.mp4" is preferred over
            // numbering "clip_3.mp4" again.
            if (!hashSet.contains(nameHash(baseName + extension))) {
                candidate = baseName + extension;
                addToSet(info.ۦۗۛ(), candidate);
                return candidate;
            }

            if (useExternalHashes) {
                candidate = TextUtils.concat(baseName, "_", String.valueOf(System.currentTimeMillis()), extension).toString();
                addToSet(info.ۦۗۛ(), candidate);
                return candidate;
            }

            // Names are compared by nameHash only here, so a hash collision makes a free name
            // count as taken.
            for (int i = 1; i < 10000; i++) {
                candidate = TextUtils.concat(baseName, "_", String.valueOf(i), extension).toString();
                if (!hashSet.contains(nameHash(candidate))) {
                    addToSet(info.ۦۗۛ(), candidate);
                    return candidate;
                }
            }
        } catch (Exception ignored) {
        }

        // Reached on an exception or after all 9999 numbers are taken; this name is not checked
        // against the set.
        if (!isEmptyString(baseName)) {
            candidate = baseName + "_1" + extension;
            addToSet(info.ۦۗۛ(), candidate);
            return candidate;
        }
        addToSet(info.ۦۗۛ(), fileName);
        return fileName;
    }

    public static String buildDownloadPath(Context context, String folder, int category, boolean hiddenCategory) {
        try {
            // The checks run in this order: flat plus general gives the folder itself, and a
            // hidden category wins over general.
            if (getSettings(context).isFlatLayout() && getSettings(context).isGeneralLayout()) {
                return folder;
            }
            if (hiddenCategory) {
                return folder + "/.hidden";
            }
            if (getSettings(context).isGeneralLayout()) {
                return folder + "/General";
            }

            String categoryFolder = "/Others";
            // Unlisted categories go to "/Others". Category 8 needs torrents enabled, and 9 goes
            // to "/Videos" or "/Subtitles" by setting.
            switch (category) {
                case 4:
                    categoryFolder = "/Videos";
                    break;
                case 6:
                    categoryFolder = "/Programs";
                    break;
                case 5:
                    categoryFolder = "/Photos";
                    break;
                case 3:
                    categoryFolder = "/Music";
                    break;
                case 1:
                    categoryFolder = "/Compressed";
                    break;
                case 8:
                    categoryFolder = isTorrentsEnabled() ? "/Torrents" : "/Others";
                    break;
                case 9:
                    categoryFolder = getSettings(context).isVideosFolderEnabled() ? "/Videos" : "/Subtitles";
                    break;
                case 2:
                    categoryFolder = "/Documents";
                    break;
            }
            return folder + categoryFolder;
        } catch (Exception ignored) {
        }
        // Any exception while reading settings gives an empty path.
        return "";
    }

    public static void loadWebsiteSettings(Gson gson, String json) {
        try {
            siteSettingsStore.clear();
            if (json == null) {
                return;
            }

            Map<String, WebsiteSettingsInfo> siteSettings = gson.fromJson(json, new TypeToken<Map<String, WebsiteSettingsInfo>>() {
            }.getType());
            if (siteSettings == null) {
                return;
            }

            // Each entry gets its map key and a 1-based position in the order Gson returns the
            // entries.
            int order = 0;
            for (Map.Entry<String, WebsiteSettingsInfo> entry : siteSettings.entrySet()) {
                entry.getValue().ۦۚۚ(entry.getKey()).ۦۛۢ(++order).ۦۛۛ(false);
            }
            siteSettingsStore.addAll(siteSettings.values());
            siteSettings.clear();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * A null or empty argument gives false; the first matching value stops the scan.
     */
    public static boolean anyPatternMatches(String... values) {
        if (values == null || values.length == 0) {
            return false;
        }
        for (String value : values) {
            if (isPatternMatch(toRegex(value))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the folder or name is empty or construction throws.
     */
    public static ArchiveFile getArchiveFile(Context context, DownloadInfo info) {
        try {
            if (!isEmptyString(info.ۦۗۛ()) && !isEmptyString(info.ۦۘۗ())) {
                return new ArchiveFile(info.ۦۗۛ(), info.ۦۘۗ());
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static void setEnabled(boolean value) {
        enabled.set(value);
    }
}
