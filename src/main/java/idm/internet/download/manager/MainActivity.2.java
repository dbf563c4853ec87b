package idm.internet.download.manager;
import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.dialog.MultiPostSocialMediaDownloadDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.aspsine.multithreaddownload.DownloadInfo;
import app.core.MaterialDialog;
import app.core.SmartFile;
import app.core.ProgressTask;
import app.core.Sentiment;
import app.core.DownloadManager2;
import core.AppUtils;
import core.LinkType;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import toan.android.floatingactionmenu.FloatingActionsMenu;

public class MainActivity extends MyAppCompatActivity implements ItemAdapter.Listener, DownloadFilesDialog.FilesLoadedListener {

    public String pendingUrl;

    public final void onDownloadButtonClick(View v) {
        fabMenu.ۦۖۘ();
        String linkToDownload = AppUtils.getDownloadDir(getApplicationContext());
        boolean downResumable = AppUtils.getSettings(getApplicationContext(), false).isAutoResume();
        // If the text is blank, a download is started without a URL being set, and its title is
        // built from two string resources.
        if (AppUtils.isBlankUrl(linkToDownload)) {
            DownloadInfo info = new DownloadInfo(true).ۦۤۜ(AppUtils.buildSavePath(getApplicationContext(), AppUtils.getStorage(getApplicationContext()).getDefaultDir(), 7, false)).ۦۧۥ("");
            info.ۦۨ۬(AppUtils.getSettings(getApplicationContext(), false).getCookies()).ۦۦۢ(AppUtils.getSettings(getApplicationContext(), false).getReferer()).ۦۥۧ(AppUtils.getSettings(getApplicationContext(), false).getUserAgent()).ۦۧۚ(downResumable).ۦۨۙ(AppUtils.getSettings(getApplicationContext(), false).getStoragePath(), true).ۦۤۖ(getApplicationContext());
            startDownload(info, new AtomicBoolean(false), false, getString(2131954034) + ": " + getString(2131952447), null);
        } else {
            boolean videohls = AppUtils.isDirectFile(linkToDownload);
            // MEGA folders and direct files open the file list dialog, and Tumblr and Twitter
            // links open the multi-post dialog. Anything else goes through link extraction.
            if (AppUtils.getLinkType(linkToDownload) == LinkType.MEGA_FOLDER || videohls) {
                new DownloadFilesDialog(this, linkToDownload, downResumable, this).setDirectFile(videohls).show();
            } else if (AppUtils.isTumblrLink(linkToDownload)) {
                new MultiPostSocialMediaDownloadDialog(linkToDownload, LinkType.TUMBLR, downResumable, this).load(this);
            } else if (AppUtils.isTwitterLink(linkToDownload)) {
                new MultiPostSocialMediaDownloadDialog(linkToDownload, LinkType.TWITTER, downResumable, this).load(this);
            } else {
                AtomicBoolean isReal = new AtomicBoolean(false);
                Collection<String> list = AppUtils.extractLinks(linkToDownload, false, false, true, isReal);
                // Several extracted links are queued together, and no single download is started.
                if (list.size() > 1) {
                    new MultiDownloadTask(list).execute();
                    return;
                }
                // The raw text is used when isReal is set or nothing was extracted. Otherwise the
                // first extracted link is used. For example, text holding one link gives that
                // link.
                String url = (isReal.get() || list.size() <= 0) ? linkToDownload : list.iterator().next();
                // Built the same way as the blank case, but with the chosen URL set.
                DownloadInfo info = new DownloadInfo(true).ۦۤۜ(AppUtils.buildSavePath(getApplicationContext(), AppUtils.getStorage(getApplicationContext()).getDefaultDir(), 7, false)).ۦۧۥ("");
                info.ۦۨ۬(AppUtils.getSettings(getApplicationContext(), false).getCookies()).ۦۧۡ(url).ۦۦۢ(AppUtils.getSettings(getApplicationContext(), false).getReferer()).ۦۥۧ(AppUtils.getSettings(getApplicationContext(), false).getUserAgent()).ۦۧۚ(downResumable).ۦۨۙ(AppUtils.getSettings(getApplicationContext(), false).getStoragePath(), true).ۦۤۖ(getApplicationContext());
                startDownload(info, new AtomicBoolean(true), false, null, null);
            }
        }
    }
    /**
     * ConcurrentHashMap accepts neither null keys nor null values.
     */
    public final ConcurrentHashMap<Integer, Object> activeTasks = new ConcurrentHashMap<>();
    public FloatingActionsMenu fabMenu;
    public int selectedPosition = -1;
    public DownloadDialogHolder dialogHolder;
    public volatile int iconResId = 2131362483;
    public boolean batchMode = false;
    /**
     * With one worker thread, submitted tasks run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final AtomicBoolean processing = new AtomicBoolean(false);
    public final ActivityStateTracker stateTracker = new ActivityStateTracker();
    public final AtomicBoolean busy = new AtomicBoolean(false);

    /**
     * Deletes leftover temporary files whose owning download is not active, then shows either how
     * many were removed or the error.
     */
    public final void countCacheFiles(MaterialDialog p_dialog, final Sentiment which) {
        new ProgressTask(this, true, 0) {
            public int count = 0;
            public String status;

            public final void updateTotals(final Set<String> downloadFolderSet, final Set<String> cacheSet) {
                try {
                    // The maximum is the number of folders in both groups. For example, 11
                    // download folders plus 3 cache folders give 14. Dialog errors are ignored so
                    // a closed dialog cannot stop the scan.
                    this.getDialog().setMax(downloadFolderSet.size() + cacheSet.size());
                    this.getDialog().setProgress(0);
                } catch (Throwable th) {
                }
            }


            // Casts and forwards to the Void overload below, which reports the result.
            @Override
            public void onPostExecute(Object obj) {
                onPostExecute((Void) obj);
            }

            public final void updateProgress(final AtomicInteger count) {
                try {
                    this.getDialog().setProgress(count.get());
                } catch (Throwable th) {
                }
            }

            @Override
            public Void doInBackground() {
                try {
                    Set<String> cacheNames = new HashSet<>();
                    Map<String, Set<String>> activeFiles = DownloadManager2.getInstance(MainActivity.this.getApplicationContext()).getActiveFiles(cacheNames);
                    Set<String> downloadFolderSet = DownloadManager2.getInstance(MainActivity.this.getApplicationContext()).getDownloadFolders();
                    // History folders are merged into the set returned by getDownloadFolders.
                    // Being a set, duplicates are dropped.
                    downloadFolderSet.addAll(DownloadManager2.getInstance(MainActivity.this.getApplicationContext()).getHistoryFolders());
                    String defaultDir = AppUtils.getStorage(MainActivity.this.getApplicationContext()).getDefaultDir();
                    // Empty roots are skipped so that no path such as "/Music" at the filesystem
                    // root gets scanned.
                    if (!TextUtils.isEmpty(defaultDir)) {
                        downloadFolderSet.add(defaultDir + "/Compressed");
                        downloadFolderSet.add(defaultDir + "/Documents");
                        downloadFolderSet.add(defaultDir + "/Music");
                        downloadFolderSet.add(defaultDir + "/Videos");
                        downloadFolderSet.add(defaultDir + "/Photos");
                        downloadFolderSet.add(defaultDir + "/Programs");
                        downloadFolderSet.add(defaultDir + "/Others");
                        downloadFolderSet.add(defaultDir + "/General");
                        downloadFolderSet.add(defaultDir + "/.hidden");
                        downloadFolderSet.add(defaultDir + "/Torrents");
                        downloadFolderSet.add(defaultDir + "/Subtitles");
                    }
                    String secondaryDir = AppUtils.getStorage(MainActivity.this.getApplicationContext()).getSecondaryDir(true);
                    if (!TextUtils.isEmpty(secondaryDir)) {
                        downloadFolderSet.add(secondaryDir + "/Compressed");
                        downloadFolderSet.add(secondaryDir + "/Documents");
                        downloadFolderSet.add(secondaryDir + "/Music");
                        downloadFolderSet.add(secondaryDir + "/Videos");
                        downloadFolderSet.add(secondaryDir + "/Photos");
                        downloadFolderSet.add(secondaryDir + "/Programs");
                        downloadFolderSet.add(secondaryDir + "/Others");
                        downloadFolderSet.add(secondaryDir + "/General");
                        downloadFolderSet.add(secondaryDir + "/.hidden");
                        downloadFolderSet.add(secondaryDir + "/Torrents");
                        downloadFolderSet.add(secondaryDir + "/Subtitles");
                    }
                    String extraDir = AppUtils.getStorage(MainActivity.this.getApplicationContext()).getExtraDir(true);
                    if (!TextUtils.isEmpty(extraDir)) {
                        downloadFolderSet.add(extraDir + "/Compressed");
                        downloadFolderSet.add(extraDir + "/Documents");
                        downloadFolderSet.add(extraDir + "/Music");
                        downloadFolderSet.add(extraDir + "/Videos");
                        downloadFolderSet.add(extraDir + "/Photos");
                        downloadFolderSet.add(extraDir + "/Programs");
                        downloadFolderSet.add(extraDir + "/Others");
                        downloadFolderSet.add(extraDir + "/General");
                        downloadFolderSet.add(extraDir + "/.hidden");
                        downloadFolderSet.add(extraDir + "/Torrents");
                        downloadFolderSet.add(extraDir + "/Subtitles");
                    }
                    Set<String> cacheSet = new HashSet<>();
                    String internalRoot = AppUtils.getStorageRoot(MainActivity.this.getApplicationContext(), false);
                    if (!TextUtils.isEmpty(internalRoot)) {
                        cacheSet.add(internalRoot + "/Android/data/" + MainActivity.this.getPackageName() + "/cache");
                    }
                    String externalRoot = AppUtils.getStorageRoot(MainActivity.this.getApplicationContext(), true);
                    if (!TextUtils.isEmpty(externalRoot)) {
                        cacheSet.add(externalRoot + "/Android/data/" + MainActivity.this.getPackageName() + "/cache");
                    }
                    // The app's internal cache directory is always scanned, whatever the storage
                    // roots return.
                    cacheSet.add(MainActivity.this.getCacheDir().getAbsolutePath());
                    // The key selects the naming rule: 1 means download folders with part-file
                    // suffixes, and 2 means cache folders with the "_ofile" marker.
                    Map<Integer, Set<String>> folders = new HashMap<>(2);
                    folders.put(1, downloadFolderSet);
                    folders.put(2, cacheSet);
                    // Totals are posted to the UI thread before scanning starts, so the maximum is
                    // set before any progress update arrives.
                    MainActivity.this.runOnUiThread(() -> updateTotals(downloadFolderSet, cacheSet));
                    // Suffixes of part/segment files, stripped to recover the owning file's name
                    Pattern audioPartPattern = Pattern.compile("\\.a[\\d]+(\\.dec)?(\\.txt)?$");
                    Pattern videoPartPattern = Pattern.compile("\\.v[\\d]+(\\.dec)?(\\.txt)?$");
                    Pattern partPattern = Pattern.compile("\\.[\\d]+(\\.dec)?(\\.txt)?$");
                    Pattern videoStreamPattern = Pattern.compile("_v(\\.txt)?(\\.ts|\\.mp4)?");
                    Pattern audioStreamPattern = Pattern.compile("_a(\\.txt)?(\\.ts|\\.aac|\\.mp3)?");
                    Pattern outputPattern = Pattern.compile("_ofile(_a|_v)?");
                    AtomicInteger processed = new AtomicInteger(0);
                    for (Map.Entry<Integer, Set<String>> entry : folders.entrySet()) {
                        for (String folder : entry.getValue()) {
                            // This break leaves only the folder loop. The outer loop then reaches
                            // this check again for the next group and stops at once.
                            if (isCancelled()) {
                                break;
                            }
                            // Only the ".tmp" subfolder of each folder is scanned. Files directly
                            // inside the folder are never touched.
                            List<SmartFile> files = new SmartFile(folder + "/.tmp").listFiles();
                            if (files != null && files.size() > 0) {
                                Set<String> knownNames = activeFiles.get(folder);
                                for (SmartFile file : files) {
                                    if (isCancelled()) {
                                        break;
                                    }
                                    String name = file.getName();
                                    int folderType = entry.getKey();
                                    String ownerName;
                                    if (folderType == 1) {
                                        // For example, "movie.mp4.parts" has its 6-character
                                        // ".parts" suffix cut, giving "movie.mp4".
                                        if (name.endsWith(".parts")) {
                                            ownerName = name.substring(0, name.length() - 6);
                                        } else {
                                            // The suffix checks run in a fixed order, and the
                                            // first pattern that matches decides the owner name.
                                            // For example, "clip.mp4.a3.dec" gives "clip.mp4" and
                                            // "clip.mp4.12.txt" gives "clip.mp4".
                                            Matcher matcher = audioPartPattern.matcher(name);
                                            if (matcher.find()) {
                                                ownerName = matcher.replaceFirst("");
                                            } else {
                                                Matcher videoPartMatcher = videoPartPattern.matcher(name);
                                                if (videoPartMatcher.find()) {
                                                    ownerName = videoPartMatcher.replaceFirst("");
                                                } else {
                                                    Matcher partMatcher = partPattern.matcher(name);
                                                    if (partMatcher.find()) {
                                                        ownerName = partMatcher.replaceFirst("");
                                                    } else {
                                                        // The stream patterns have no end anchor, so the
                                                        // first "_a" or "_v" anywhere in the name is removed
                                                        // along with any extension after it. For example,
                                                        // "song_a.aac" gives "song".
                                                        Matcher audioStreamMatcher = audioStreamPattern.matcher(name);
                                                        if (audioStreamMatcher.find()) {
                                                            ownerName = audioStreamMatcher.replaceFirst("");
                                                        } else {
                                                            Matcher videoStreamMatcher = videoStreamPattern.matcher(name);
                                                            if (videoStreamMatcher.find()) {
                                                                ownerName = videoStreamMatcher.replaceFirst("");
                                                            } else {
                                                                // A name that matches no pattern is never deleted.
                                                                ownerName = null;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Cache files carry an "_ofile" marker, optionally
                                        // followed by "_a" or "_v". For example, "abc_ofile_v"
                                        // gives the owner "abc". An owner listed in cacheNames is
                                        // kept.
                                        Matcher matcher = outputPattern.matcher(name);
                                        if (matcher.find()) {
                                            ownerName = matcher.replaceFirst("");
                                            if (cacheNames.contains(ownerName)) {
                                                ownerName = null;
                                            }
                                        } else {
                                            ownerName = null;
                                        }
                                    }
                                    // A temp file is deleted only when a non-empty owner name was
                                    // derived and that owner is not among the active names for
                                    // this folder. When the folder has no entry in activeFiles,
                                    // every matched file is a candidate. count rises only when
                                    // delete() succeeds.
                                    if (!TextUtils.isEmpty(ownerName) && (knownNames == null || !knownNames.contains(ownerName)) && file.delete()) {
                                        count++;
                                    }
                                }
                            }
                            // Progress counts folders, not files. It advances even when ".tmp" is
                            // missing or empty, so it reaches the dialog maximum when the scan is
                            // not cancelled.
                            processed.incrementAndGet();
                            MainActivity.this.runOnUiThread(() -> updateProgress(processed));
                        }
                    }
                } catch (Throwable e) {
                    // Any failure ends the whole scan. Files already deleted stay deleted, and the
                    // message is shown instead of the count. A null or empty message falls through
                    // to the count message.
                    status = e.getMessage();
                }
                return null;
            }

            public void onPostExecute(Void r4) {
                super.onPostExecute(r4);
                if (!TextUtils.isEmpty(this.status)) {
                    AppUtils.showError(MainActivity.this.getApplicationContext(), this.status);
                } else {
                    AppUtils.showMessage(MainActivity.this.getApplicationContext(), MainActivity.this.getString(2131953180, Integer.valueOf(this.count)));
                }
            }
        }.execute();
    }

    public final void openBackupPicker(MaterialDialog p_dialog, Sentiment which) {
        // The picker is limited to the two backup extensions. Its result returns through
        // onActivityResult with request code 129.
        startActivityForResult(new Intent(this, FolderPicker.class).putExtra("type", 114).putExtra("extra_file_extensions", new String[]{"idmbak", "1dmbak"}), 129);
    }

}
