package idm.internet.download.manager;

import acr.browser.lightning.activity.AdblockerSourceManagementActivity;
import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.database.HistoryDatabase;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import core.AppDialog;
import core.AppUtils;
import core.BackgroundTask;
import core.BannerHelper;
import core.DialogButton;
import app.core.DownloadManager;
import app.core.DownloadManager2;
import app.core.ProgressTask;
import app.core.SmartFile;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;
import com.frostwire.jlibtorrent.swig.libtorrent_jni;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import java.util.ArrayList;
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

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import me.zhanghai.android.materialprogressbar.R;
import toan.android.floatingactionmenu.FloatingActionsMenu;

/**
 * This is the main download screen. It keeps the download maps and selection state shared by the
 * pager pages, and it receives callbacks from ItemAdapter and TaskHelper.
 */
public class MainActivity extends MyAppCompatActivity implements ItemAdapter.Listener, TaskHelper.Listener {
    public ActionBarDrawerToggle drawerToggle;
    public MaterialEditText urlInput;
    public String currentPath;
    public FloatingActionsMenu fabMenu;
    public ViewPager viewPager;
    public DownloadsPagerAdapter pagerAdapter;
    public Toolbar toolbar;
    public View emptyView;
    public StateHolder stateHolder;
    public MaterialProgressBar progressBar;
    public TextView statusText;
    public ExecutorService executor;
    public ConnectionHelper connectionHelper;
    public TextView titleText;
    public ETextView infoText;
    public ViewGroup container;
    public ItemAdapter itemAdapter;
    public HistoryDatabase historyDatabase;
    public RecyclerView recyclerView;
    public MenuAdapter menuAdapter;
    public BannerHelper bannerHelper;
    public final DownloadReceiver downloadReceiver = new DownloadReceiver();
    /**
     * This map is iterated on the UI thread here to count entries. ConcurrentHashMap iterators
     * never throw ConcurrentModificationException if another thread changes the map during that
     * loop.
     */
    public final ConcurrentHashMap downloadMap = new ConcurrentHashMap<>();
    public final ConcurrentHashMap pendingMap = new ConcurrentHashMap<>();
    public int viewMode = 0;
    public int currentTab = -1;
    /**
     * This field is volatile so that a sort choice made on the UI thread is seen by other threads
     * that read it. It starts as one of the sort menu ids and is replaced by whichever sort item
     * is picked.
     */
    public volatile int selectedSortId = 2131362483;
    public boolean isPaused = false;
    public boolean isLoaded = false;
    public final AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Each single-thread executor runs its tasks one at a time, in the order they were submitted.
     */
    public final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService workerExecutor = Executors.newSingleThreadExecutor();
    public final AtomicBoolean isRefreshing = new AtomicBoolean(false);
    public volatile boolean stopRequested = false;
    public boolean isSearching = false;
    public SmartFile pendingFile = null;
    public final AtomicBoolean isLoading = new AtomicBoolean(false);
    public final AtomicBoolean isSyncing = new AtomicBoolean(false);
    public final Map selectedDownloads = new HashMap<>();
    public final AtomicBoolean isWaiting = new AtomicBoolean(false);
    public Integer pendingPosition = null;

    /**
     * This is one row in the folder browser. file is false for folders, including the "../" parent
     * row, and only rows with file true can be selected.
     */
    public static class FileEntry {
        public String name;
        public String path;
        public boolean file;
        public boolean selected;

        public FileEntry(String name, String path, boolean file, boolean selected) {
            this.name = name;
            this.path = path;
            this.file = file;
            this.selected = selected;
        }

        public void setSelected(boolean isSelected) {
            this.selected = isSelected;
        }

        public boolean isSelected() {
            return selected;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public boolean isFile() {
            return file;
        }
    }

    /**
     * The name always passes through AppUtils.normalizeName, and callers may pass null for it.
     */
    public static class DownloadEntry {
        public String url;
        public String name;
        public boolean active;

        public DownloadEntry(String url, String name, boolean active) {
            this.url = url;
            this.name = AppUtils.normalizeName(name);
            this.active = active;
        }
    }

    /**
     * Picks the action for a menu or toolbar item by its id. It always returns true, so every item
     * counts as handled, even one that matches no branch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int count = 0;
        String prefill = "";
        // This call runs first for every selected item, before any branch is taken.
        fabMenu.ۦۖ۟();
        int itemId = item.getItemId();
        // This boxed 1 is used both as the preselected index in the start dialog and as the first
        // list number in the exit dialog.
        Integer one = 1;

        // Items handled by the pages themselves
        if (itemId == 2131362076 || itemId == 2131361932 || itemId == 2131362025 || itemId == 2131362012
                || itemId == 2131362013 || itemId == 2131362081 || itemId == 2131361899 || itemId == 2131362010
                || itemId == 2131362011 || itemId == 2131362017 || itemId == 2131361912 || itemId == 2131361913
                || itemId == 2131362006 || itemId == 2131362094 || itemId == 2131362038 || itemId == 2131361993
                || itemId == com.ironsource.adapters.aps.R.id.action_share || itemId == 2131361995
                || itemId == 2131361958 || itemId == 2131361868 || itemId == 2131362022 || itemId == 2131361985
                || itemId == 2131361986 || itemId == 2131361947 || itemId == 2131361911 || itemId == 2131362079
                || itemId == 2131361956 || itemId == 2131361917 || itemId == 2131361976 || itemId == 2131362014
                || itemId == 2131361957) {
            // All of these ids are actions handled by the pager's pages. A page action whose id is
            // missing from this list falls through to the branches below and is silently ignored.
            pagerAdapter.onItemSelected(item);
        } else if (itemId == 2131361994) {
            // The service-active flag is cleared (with true as the second argument) before the
            // other activity is started, and only if it was set.
            if (AppUtils.getSettings(getApplicationContext()).isServiceActive()) {
                AppUtils.getSettings(getApplicationContext()).setServiceActive(false, true);
            }
            // REORDER_TO_FRONT brings an existing instance of the target activity forward instead
            // of stacking a new one. The result comes back under request code 120.
            startActivityForResult(new Intent(getApplicationContext(),
                    DownloadUtils.getActivityClass(getApplicationContext(), true))
                    .putExtra("reordered", true).putExtra("extra_called_from_within_app", true)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 120);
        } else if (itemId == 2131361870) {
            // The clipboard is used to prefill the dialog only with an existing file ending in
            // ".torrent" (matched case-insensitively), a URI with the magnet scheme, or an http
            // address. Any other text, or an exception while checking, leaves the prefill as "".
            String textInputValue = AppUtils.getClipboardText(getApplicationContext());

            // Prefill only with a torrent file path, a magnet link or a web address
            if (!AppUtils.isBlank(textInputValue)) {
                try {
                    textInputValue = textInputValue.trim();

                    // The existing-file test comes first, so an existing file that is not a
                    // torrent gives no prefill, even if its text would also parse as a URI.
                    SmartFile file = new SmartFile(textInputValue);

                    if (file.exists() && file.isFile()) {
                        if (textInputValue.toLowerCase().endsWith(".torrent")) {
                            prefill = textInputValue;
                        }
                    } else if (!AppUtils.isHttpUrl(textInputValue)) {
                        Uri uri = Uri.parse(textInputValue);
                        if (uri != null && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("magnet")) {
                            prefill = textInputValue;
                        }
                    } else {
                        prefill = textInputValue;
                    }
                } catch (Exception e) {
                    // Ignore
                }
            } else {
                // Blank clipboard text is passed to the dialog as it is, not replaced by "".
                prefill = textInputValue;
            }

            // autoDismiss is false, so every button callback must call dismiss() itself. The
            // dialog also cannot be cancelled or closed by a touch outside, so one of the three
            // buttons is the only way out. Empty input is allowed.
            new AppDialog.Builder(this)
                    .cancelable(false)
                    .title(getString(2131951727))
                    .autoDismiss(false)
                    .canceledOnTouchOutside(false)
                    .inputType(16)
                    .input(getString(2131954075), prefill, false, new AppDialog.InputCallback() {
                        @Override
                        public void onInput(AppDialog dialog, CharSequence input) {
                        }
                    }).inputAllowEmpty(true)
                    .positiveText(getString(2131951685)).neutralText(getString(2131951664))
                    .negativeText(getString(2131951665))
                    .onNegative(new AppDialog.ButtonCallback() {
                        @Override
                        public void onClick(AppDialog dialog, DialogButton which) {
                            dialog.dismiss();
                        }
                    }).onPositive(new AppDialog.ButtonCallback() {
                        @Override
                        public void onClick(AppDialog dialog, DialogButton which) {
                            // The chained setters are applied in this order. The input text goes
                            // through toFileUri and then toSafeName(..., true) before it is stored
                            // with ۦۧۡ. The path uses type 7 under the default path.
                            DownloadInfo downloadInfo = new DownloadInfo(true)
                                    .ۦۤۜ(AppUtils.getDownloadPath(MainActivity.this.getApplicationContext(),
                                            AppUtils.getSettings(MainActivity.this.getApplicationContext()).getDefaultPath(),
                                            7, false))
                                    .ۦۧۥ("");

                            downloadInfo.ۦۨ۬(AppUtils.getSettingsValue(MainActivity.this.getApplicationContext(), false).getAgent())
                                    .ۦۧۡ(AppUtils.toSafeName(AppUtils.toFileUri(dialog.getInputText()), true))
                                    .ۦۦۢ(AppUtils.getSettingsValue(MainActivity.this.getApplicationContext(), false).getContentType())
                                    .ۦۥۧ(AppUtils.getSettingsValue(MainActivity.this.getApplicationContext(), false).getReferer())
                                    .ۦۧۚ(AppUtils.getSettingsValue(MainActivity.this.getApplicationContext(), false).getTitle())
                                    .ۦۨۙ(AppUtils.getSettingsValue(MainActivity.this.getApplicationContext(), false).getResumeFlag(), true)
                                    .ۦۤۖ(MainActivity.this.getApplicationContext());

                            // Each start gets its own fresh AtomicBoolean(true). The dialog is
                            // dismissed only after startDownload returns.
                            MainActivity.this.startDownload(downloadInfo, new AtomicBoolean(true), false, null, null);
                            dialog.dismiss();
                        }
                    })
                    .onNeutral(new AppDialog.ButtonCallback() {
                        public void onSelectAllChanged(TorrentFileAdapter adapter, CompoundButton button, boolean isChecked) {
                            adapter.setAllChecked(isChecked);
                        }

                        @Override
                        public void onClick(AppDialog dialog, DialogButton which) {
                            // This one mutable builder is the browser's current folder. It is
                            // shared by the row click listener, every DirectoryLoadTask and the
                            // positive button, and it is changed in place so navigation carries
                            // across clicks while the dialog stays open. It starts at the default
                            // folder.
                            StringBuilder pathBuilder = new StringBuilder(AppUtils.getDefaultFolder(MainActivity.this.getApplicationContext(),
                                    true));

                            TorrentFileAdapter adapter = new TorrentFileAdapter(MainActivity.this, new ArrayList<>());
                            View dialogView = MainActivity.this.getLayoutInflater().inflate(2131558774, null, false);

                            ((ListView) dialogView.findViewById(2131362733)).setAdapter(adapter);

                            ((CheckBox) dialogView.findViewById(2131362377))
                                    .setOnCheckedChangeListener((buttonView, isChecked) -> onSelectAllChanged(adapter, buttonView, isChecked));

                            // selectDialog is also not auto-dismissed. Its neutral button appears
                            // only when AppUtils.isEnabled() is false. Each of its buttons
                            // dismisses both this dialog and the input dialog behind it.
                            AppDialog selectDialog = new AppDialog.Builder(MainActivity.this)
                                    .autoDismiss(false)
                                    .title(MainActivity.this.getString(2131953386))
                                    .customView(dialogView, false)
                                    .positiveText(MainActivity.this.getString(2131953690))
                                    .neutralTextIf(MainActivity.this.getString(2131952625), !AppUtils.isEnabled())
                                    .onPositive(new AppDialog.ButtonCallback() {
                                        @Override
                                        public void onClick(AppDialog dialog2, DialogButton which2) {
                                            // With nothing selected, a warning is shown and both
                                            // dialogs stay open so the user can pick again.
                                            List selectedFiles = adapter.getSelectedItems();
                                            if (selectedFiles.size() == 0) {
                                                new AppDialog.Builder(MainActivity.this)
                                                        .title(MainActivity.this.getString(2131954034) + "!")
                                                        .content(MainActivity.this.getString(2131953705))
                                                        .positiveText(MainActivity.this.getString(2131951685))
                                                        .show();
                                            } else {
                                                dialog.dismiss();
                                                dialog2.dismiss();
                                                // A single selection starts a torrent download right
                                                // away. The Torrent is given the entry's path and
                                                // the hash from settings, and it uses download path
                                                // type 8. Two or more selections go through
                                                // AddDownloadsTask as one DownloadEntry per file
                                                // instead.
                                                if (selectedFiles.size() == 1) {
                                                    FileEntry entry = (FileEntry) selectedFiles.get(0);
                                                    // Each selected file's full path is the current
                                                    // folder plus "/" plus its name. For example, folder
                                                    // "/storage/x" and name "a.torrent" give
                                                    // "/storage/x/a.torrent".
                                                    String selectedPath = pathBuilder.toString() + "/" + entry.getName();
                                                    DownloadInfo downloadInfo = new DownloadInfo(true);
                                                    downloadInfo.ۦۧۡ(selectedPath);

                                                    Torrent torrent = new Torrent();
                                                    torrent.ۦۙۖ(entry.getPath());
                                                    torrent.ۦۚۨ(AppUtils.getSettings(MainActivity.this.getApplicationContext()).getTorrentHash());

                                                    downloadInfo.ۦۤۖ(MainActivity.this.getApplicationContext());
                                                    downloadInfo.ۦۨ۬(AppUtils.getSettingsValue(MainActivity.this.getApplicationContext(), false).getAgent());
                                                    downloadInfo.ۦۧۚ(AppUtils.getSettingsValue(MainActivity.this.getApplicationContext(), false)
                                                            .getTitle());
                                                    downloadInfo.ۦۤۜ(AppUtils.getDownloadPath(MainActivity.this.getApplicationContext(),
                                                            AppUtils.getSettings(MainActivity.this.getApplicationContext()).getDefaultPath(),
                                                            8, false));
                                                    downloadInfo.ۦۨۖ(torrent);

                                                    MainActivity.this.startDownload(downloadInfo, new AtomicBoolean(true), false, null, null);
                                                } else {
                                                    // Each selected path becomes the url of a
                                                    // DownloadEntry with a null name and active set to
                                                    // true. The whole list is then handed to one
                                                    // AddDownloadsTask.
                                                    List list = new ArrayList<>();

                                                    for (FileEntry entry : (List<FileEntry>) selectedFiles) {
                                                        String selectedPath = pathBuilder.toString() + "/" + entry.getName();
                                                        list.add(new DownloadEntry(selectedPath, null, true));
                                                    }

                                                    new AddDownloadsTask(true, 0, new HashSet<>(), list,
                                                            false, true,
                                                            null, true).execute();
                                                }

                                                // The selection list is cleared once it has been
                                                // used for the download.
                                                selectedFiles.clear();
                                            }
                                        }
                                    })
                                    .onNeutral(new AppDialog.ButtonCallback() {
                                        @Override
                                        public void onClick(AppDialog dialog2, DialogButton which2) {
                                            // The picker browser is abandoned in favour of the
                                            // system file chooser, filtered to the BitTorrent MIME
                                            // type. Its result returns under request code 155.
                                            MainActivity.openFileChooser(MainActivity.this, 155, "application/x-bittorrent");
                                            dialog.dismiss();
                                            dialog2.dismiss();
                                        }
                                    })
                                    .onNegative(new AppDialog.ButtonCallback() {
                                        @Override
                                        public void onClick(AppDialog dialog2, DialogButton which2) {
                                            dialog.dismiss();
                                            dialog2.dismiss();
                                        }
                                    })
                                    .negativeText(MainActivity.this.getString(2131951665))
                                    .show();

                            ((ListView) dialogView.findViewById(2131362733))
                                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView parent, View view, int position, long id) {
                                    // Only file rows can be selected. A tap toggles the entry and
                                    // updates the row's checkbox in place, or redraws the whole
                                    // list when the row has no checkbox. It then swaps the button
                                    // labels depending on whether more than one file is selected.
                                    FileEntry entry = (FileEntry) adapter.getItem(position);
                                    if (entry.isFile()) {
                                        entry.setSelected(!entry.isSelected());
                                        CompoundButton checkBox = (CheckBox) view.findViewById(2131363812);
                                        if (checkBox != null) {
                                            checkBox.setChecked(entry.isSelected());
                                        } else {
                                            adapter.notifyDataSetChanged();
                                        }
                                        // With more than one file selected, both the neutral and
                                        // positive labels change. Dropping back to one or none
                                        // restores the positive label, and hides the neutral one
                                        // again when isEnabled() is false.
                                        if (adapter.getSelectedCount() > 1) {
                                            selectDialog.setNeutralText(MainActivity.this.getString(2131951707))
                                                    .setPositiveText(MainActivity.this.getString(2131953884));
                                        } else if (!AppUtils.isEnabled()) {
                                            selectDialog.setNeutralText(null).setPositiveText(MainActivity.this.getString(2131953690));
                                        } else {
                                            selectDialog.setPositiveText(MainActivity.this.getString(2131953690));
                                        }
                                    } else {
                                        // A directory tap resets the labels the same way before
                                        // navigating, since the selection count may no longer
                                        // match the folder being shown.
                                        if (!AppUtils.isEnabled()) {
                                            selectDialog.setNeutralText(null).setPositiveText(MainActivity.this.getString(2131953690));
                                        } else {
                                            selectDialog.setPositiveText(MainActivity.this.getString(2131953690));
                                        }

                                        // The "../" row moves up one level by cutting the path at
                                        // its last '/'. For example, "/storage/emulated/0" becomes
                                        // "/storage/emulated", and "/storage" becomes "" and then
                                        // "/". A path without any '/' is left as it is and nothing
                                        // is reloaded.
                                        if (entry.getName().equals("../")) {
                                            if (pathBuilder.lastIndexOf("/") != -1) {
                                                String temp = pathBuilder.toString();
                                                pathBuilder.setLength(0);
                                                pathBuilder.append(temp.substring(0, temp.lastIndexOf('/')));
                                                // Cutting a top-level path such as "/storage" leaves
                                                // an empty builder, so it is reset to "/" rather
                                                // than loading an empty path.
                                                if (pathBuilder.length() == 0) {
                                                    pathBuilder.append("/");
                                                }
                                                new DirectoryLoadTask(pathBuilder, true,
                                                        dialogView, adapter).execute();
                                            }
                                        } else {
                                            // A '/' is added only when the path does not already
                                            // end in one, so going down from the root gives
                                            // "/Download" and not "//Download".
                                            if (!pathBuilder.toString().endsWith("/")) {
                                                pathBuilder.append("/");
                                            }
                                            pathBuilder.append(entry.getName());
                                            new DirectoryLoadTask(pathBuilder, false,
                                                    dialogView, adapter).execute();
                                        }
                                    }
                                }
                            });

                            // The list is cleared and the path label set once before the first
                            // load. Later navigation reloads through DirectoryLoadTask with the
                            // same builder.
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            ((MyTextView) dialogView.findViewById(2131362730))
                                    .setText(MainActivity.this.getString(2131953365) + ": " + pathBuilder.toString());

                            // The first load uses false, the same flag as going down into a
                            // folder. Only the "../" path passes true.
                            new DirectoryLoadTask(pathBuilder, false,
                                    dialogView, adapter).execute();
                        }
                    }).show();
        } else if (item.getGroupId() == 2131362051) {
            // A sort choice is checked, stored in the volatile field, saved, and then applied at
            // once to the current tab with the current view mode and path.
            item.setChecked(true);
            selectedSortId = itemId;
            DownloadUtils.saveSortId(getApplicationContext(), selectedSortId);
            pagerAdapter.updateSort(currentTab, viewMode, itemId, currentPath, false);
        } else if (itemId == 2131361886) {
            openSettings();
        } else if (itemId == 2131361898) {
            refreshDownloads(true, false);
        } else if (itemId == 2131361977) {
            startActivity(new Intent(getApplicationContext(), AdblockerSourceManagementActivity.class));
        } else if (itemId == 2131362052) {
            // Resuming all passes the current sort id to the service.
            DownloadService.resumeAll(getApplicationContext(), selectedSortId);
        } else if (itemId == 2131362002) {
            DownloadService.stopAll(getApplicationContext());
        } else if (itemId == 2131361952) {
            AppUtils.openUrl(getApplicationContext(), "https://www.vendor.example/idmp/faq");
        } else if (itemId == 2131362059 || itemId == 2131362034) {
            AppUtils.openUrl(getApplicationContext(), "https://www.vendor.example/idmp/faq?id=2");
        } else if (itemId == 2131362073) {
            AppUtils.shareApp(getApplicationContext(), AppUtils.getAppLabel(getApplicationContext()), true, false);
        } else if (itemId == 2131361948) {
            // An empty map and a map where every entry has ۦۢۖ() true each return early with their
            // own toast, so the start dialog opens only when at least one entry can be counted.
            if (downloadMap.size() == 0) {
                AppUtils.showToast(getApplicationContext(), getString(2131953214));
                return true;
            }
            for (DownloadInfo value : (Collection<DownloadInfo>) downloadMap.values()) {
                if (!value.ۦۢۖ()) {
                    count++;
                }
            }
            if (count == 0) {
                AppUtils.showToast(getApplicationContext(), getString(2131951751));
                return true;
            }
            // Option index 1 is preselected through the boxed constant `one`.
            new AppDialog.Builder(this).title(getString(2131952577))
                    .items(new String[]{
                            getString(2131952575), getString(R.string.downloading),
                            getString(2131952490), getString(2131952654)})
                    .itemsCallbackMultiChoice(new Integer[]{one}, (d, selected, text) -> onMultiChoice(d, selected, text))
                    .content(getString(2131952573))
                    .positiveText(getString(2131952564))
                    .negativeText(getString(2131951665))
                    .onPositive((d, w) -> onStartAction(d, w))
                    .show();
        } else if (itemId == 2131362039 || itemId == 2131362040) {
            pagerAdapter.refreshPages();
        } else if (itemId == 2131362018) {
            // With no downloads, an info message replaces the confirmation dialog.
            if (downloadMap.size() > 0) {
                new AppDialog.Builder(this).title(getString(2131952061)).items(new String[]{getString(2131952190)})
                        .itemsCallbackMultiChoice(null, new AppDialog.MultiChoiceCallback() {
                            @Override
                            public boolean onSelection(AppDialog dialog, Integer[] which, CharSequence[] text) {
                                return false;
                            }
                        })
                        .content(getBoldString(2131952186, new CharSequence[]{
                                String.valueOf(downloadMap.size()), getString(2131953177)}))
                        .positiveText(getString(2131951668)).negativeText(getString(2131951683))
                        .onPositive(new AppDialog.ButtonCallback() {
                            @Override
                            public void onClick(AppDialog dialog, DialogButton which) {
                                new ProgressTask(MainActivity.this) {
                                    @Override
                                    public void onPostExecute(Object o) {
                                        // This is a bridge from the untyped callback to the typed
                                        // Void overload below. The typed overload does the refresh
                                        // and then calls super.
                                        onPostExecute((Void) o);
                                    }

                                    @Override
                                    public Void doInBackground() {
                                        try {
                                            HashMap referers = new HashMap<>();
                                            List activeItems = new ArrayList<>();
                                            List removedKeys = new ArrayList<>();

                                            // Entries for which ۦ۟۫() is true are left for the
                                            // service to delete. All others are handled here: the
                                            // key is queued for database removal, the ۦۛ۠()→ۦۘۥ()
                                            // pair is kept when ۦۘۥ() is not empty, and the file
                                            // is deleted.
                                            for (Map.Entry entry : (Set<Map.Entry>) MainActivity.getDownloadMap(MainActivity.this).entrySet()) {
                                                if (((DownloadInfo) entry.getValue()).ۦ۟۫()) {
                                                    activeItems.add((DownloadInfo) entry.getValue());
                                                } else {
                                                    removedKeys.add((String) entry.getKey());
                                                    if (!TextUtils.isEmpty(((DownloadInfo) entry.getValue()).ۦۘۥ())) {
                                                        referers.put(((DownloadInfo) entry.getValue()).ۦۛ۠(),
                                                                ((DownloadInfo) entry.getValue()).ۦۘۥ());
                                                    }
                                                    // Files are deleted only when the dialog's single
                                                    // checkbox item is ticked, which means
                                                    // getSelectedIndices() is non-null and non-empty.
                                                    // The same rule is passed to deleteDownloads below.
                                                    AppUtils.deleteFile(MainActivity.this.getApplicationContext(),
                                                            (DownloadInfo) entry.getValue(),
                                                            dialog.getSelectedIndices() != null && dialog.getSelectedIndices().length > 0);
                                                }
                                            }

                                            // Everything is paused before the service deletes its
                                            // entries. The bound service is used when present; if
                                            // it is null or throws, the static call is used
                                            // instead. Any failure here is swallowed so the
                                            // removal still goes ahead.
                                            try {
                                                if (MainActivity.getDownloadService(MainActivity.this) != null) {
                                                    try {
                                                        MainActivity.getDownloadService(MainActivity.this).pauseAll(null);
                                                    } catch (Throwable e) {
                                                        DownloadService.pauseAll(MainActivity.this.getApplicationContext(),
                                                                null);
                                                    }
                                                } else {
                                                    DownloadService.pauseAll(MainActivity.this.getApplicationContext(),
                                                            null);
                                                }
                                            } catch (Throwable e) {
                                                // Ignore
                                            }

                                            if (activeItems.size() > 0) {
                                                DownloadService.deleteDownloads(MainActivity.this.getApplicationContext(),
                                                        activeItems,
                                                        dialog.getSelectedIndices() != null && dialog.getSelectedIndices().length > 0);
                                            }
                                            if (referers.size() > 0) {
                                                DownloadService.updateMap(MainActivity.this.getApplicationContext(), referers);
                                            }
                                            // The database rows go only after the files and the
                                            // service hand-off. If an earlier step throws, the
                                            // catch below skips this and returns null, but
                                            // onPostExecute still refreshes the list.
                                            DownloadManager.getInstance().getDatabase().deleteEntries(removedKeys);
                                            // When entries were handed to the service, this
                                            // background thread waits 2 s, so the refresh in
                                            // onPostExecute runs after that delay. When no entries
                                            // were handed over, it returns at once.
                                            if (activeItems.size() > 0) {
                                                SystemClock.sleep(2000L);
                                            }
                                            return null;
                                        } catch (Throwable e) {
                                            // Ignore
                                        }
                                        return null;
                                    }

                                    @Override
                                    public void onPostExecute(Void result) {
                                        // The list and widgets are refreshed whether the
                                        // background work succeeded or not.
                                        MainActivity.refreshAfterRemove(MainActivity.this);
                                        DownloadUtils.refreshWidgets(MainActivity.this.getApplicationContext());
                                        super.onPostExecute(result);
                                    }
                                }.execute();
                            }
                        }).show();
            } else {
                AppUtils.showInfo(getApplicationContext(), getString(2131953267));
            }
        } else if (itemId == 2131362003) {
            String textInputValue = AppUtils.getClipboardText(getApplicationContext());
            String folderValue = !AppUtils.isBlank(textInputValue) ? AppUtils.toUrlPath(textInputValue) : textInputValue;

            new AppDialog.Builder(this).title(getString(2131953446)).autoDismiss(false)
                    .inputType(16)
                    .input(getString(2131952328), folderValue, false, new AppDialog.InputCallback() {
                        @Override
                        public void onInput(AppDialog dialog, CharSequence input) {
                        }
                    }).inputAllowEmpty(true).positiveText(getString(2131953446)).neutralText(getString(2131953591))
                    .negativeText(getString(2131951665))
                    .onPositive((d, w) -> onFolderAction(d, w))
                    .onNegative((d, w) -> onFolderActionCancel(d, w))
                    .onNeutral((d, w) -> onFolderActionNeutral(d, w))
                    .show();
        } else if (itemId == 2131361963) {
            importFile();
        } else if (itemId == 2131361972) {
            startActivityForResult(new Intent(this, FolderPicker.class).putExtra("type", 118), 131);
        } else if (itemId == 2131362019) {
            int completedCount = 0;
            for (Map.Entry entry : (Set<Map.Entry>) downloadMap.entrySet()) {
                if (((DownloadInfo) entry.getValue()).ۦ۟ۗ()) {
                    completedCount++;
                }
            }
            // The confirmation dialog appears only when at least one entry satisfies ۦ۟ۗ(). Its
            // text shows that count.
            if (completedCount > 0) {
                new AppDialog.Builder(this).title(getString(2131952061)).items(new String[]{getString(2131952190)})
                        .itemsCallbackMultiChoice(null, (d, selected, text) -> onDeleteChoice(d, selected, text))
                        .content(getBoldString(2131952194, new CharSequence[]{
                                String.valueOf(completedCount), getString(2131953177)}))
                        .positiveText(getString(2131951668)).negativeText(getString(2131951683))
                        .onPositive(new AppDialog.ButtonCallback() {
                            @Override
                            public void onClick(AppDialog dialog, DialogButton which) {
                                new ProgressTask(MainActivity.this) {
                                    @Override
                                    public void onPostExecute(Object o) {
                                        onPostExecute((Void) o);
                                    }

                                    @Override
                                    public Void doInBackground() {
                                        try {
                                            HashMap referers = new HashMap<>();
                                            List urlList = new ArrayList<>();

                                            for (Map.Entry entry : (Set<Map.Entry>) MainActivity.getDownloadMap(MainActivity.this).entrySet()) {
                                                if (((DownloadInfo) entry.getValue()).ۦ۟ۗ()) {
                                                    urlList.add((String) entry.getKey());
                                                    // Only entries where ۦ۟ۗ() is true are touched.
                                                    // Their files are deleted, using the checkbox rule
                                                    // above, before their keys are removed from the
                                                    // database. Unlike removing all, nothing is paused
                                                    // here.
                                                    AppUtils.deleteFile(MainActivity.this.getApplicationContext(),
                                                            (DownloadInfo) entry.getValue(),
                                                            dialog.getSelectedIndices() != null && dialog.getSelectedIndices().length > 0);
                                                    if (!TextUtils.isEmpty(((DownloadInfo) entry.getValue()).ۦۘۥ())) {
                                                        referers.put(((DownloadInfo) entry.getValue()).ۦۛ۠(),
                                                                ((DownloadInfo) entry.getValue()).ۦۘۥ());
                                                    }
                                                }
                                            }
                                            if (referers.size() > 0) {
                                                DownloadService.updateMap(MainActivity.this.getApplicationContext(), referers);
                                            }
                                            // Any Throwable in this block is ignored.
                                            // onPostExecute still runs refreshAfterDelete.
                                            DownloadManager.getInstance().getDatabase().deleteEntries(urlList);
                                        } catch (Throwable e) {
                                            // Ignore
                                        }
                                        return null;
                                    }

                                    @Override
                                    public void onPostExecute(Void result) {
                                        MainActivity.refreshAfterDelete(MainActivity.this);
                                        DownloadUtils.refreshWidgets(MainActivity.this.getApplicationContext());
                                        super.onPostExecute(result);
                                    }
                                }.execute();
                            }
                        }).show();
            } else {
                AppUtils.showInfo(getApplicationContext(), getString(2131953267));
            }
        } else if (itemId == 2131362021) {
            new AppDialog.Builder(this).title(getString(2131952061)).content(getString(2131953513))
                    .positiveTextRes(com.ironsource.adapters.aps.R.string.yes).negativeTextRes(2131951665)
                    .onPositive((d, w) -> onClearConfirmed(d, w)).show();
        } else if (itemId == 2131361902) {
            DownloadUtils.refreshWidgets(getApplicationContext());
        } else if (itemId == 2131362090) {
            startActivity(new Intent(getApplicationContext(), SavedPasswords.class));
        } else if (itemId == 2131361931) {
            startActivity(new Intent(getApplicationContext(), DomainPartLimitActivity.class));
        } else if (itemId == 2131362095) {
            startActivity(new Intent(getApplicationContext(), WebsiteDownloadLimit.class));
        } else if (itemId == 2131362055) {
            DownloadUtils.openMailApp(this);
        } else if (itemId == 2131361896) {
            new LogTask(this, this,
                    true, -1).execute();
        } else if (itemId == 2131362078) {
            showAbout();
        } else if (itemId == 2131361925) {
            toggleSelection(false);
        } else if (itemId == 2131361916) {
            exportList();
        } else if (itemId == 2131362042) {
            DownloadDialogs.showRating(this, true, true);
        } else if (itemId == 2131362031) {
            new AppDialog.Builder(this).titleRes(2131953645).canceledOnTouchOutside(false)
                    .items(AppUtils.getFormatted("1) Mega"), AppUtils.getFormatted("2) Google Drive"))
                    .itemsCallback((d, view, which, text) -> onFolderItem(d, view, which, text))
                    .positiveTextRes(2131952023)
                    .show();
        } else if (itemId == 2131361962) {
            // The folder browser always starts at this fixed storage root. Its result returns
            // under request code 141.
            DownloadUtils.browseFolder(this, new SmartFile("/storage/emulated/0"), 141);
        } else if (itemId == 2131361979) {
            new ListSelectTask(this, this).execute();
        } else if (itemId == 2131361857) {
            new BackgroundTask(this) {
                public final void openChangelog(View v) {
                    MainActivity.this.openWebPage("file:///android_asset/changelog.html?app=1",
                            MainActivity.this.getString(2131951986), true);
                }

                @Override
                public void onSuccess2(Object o) {
                    // This is a bridge from the untyped success callback to the typed String
                    // overload below.
                    onSuccess2((String) o);
                }

                public final void onRateConfirm(AppDialog dialog, DialogButton which) {
                    AppUtils.openStore(MainActivity.this.getApplicationContext());
                }

                public final void onResync(AppDialog dialog, DialogButton which) {
                    // The stored "server_check_day" preference is removed before the version check
                    // service is started.
                    AppUtils.getPreferences(MainActivity.this.getApplicationContext()).remove("server_check_day");
                    DownloadUtils.startCheck(MainActivity.this.getApplicationContext(),
                            new Intent(MainActivity.this.getApplicationContext(), CheckAppVersion.class));
                }

                public final void onDownloadUpdateClick(View v) {
                    AppUtils.openUpdateUrl(MainActivity.this.getApplicationContext());
                }

                public final void onCopyClick(TextView tv, AppDialog dialog, View iconView) {
                    Context context = MainActivity.this;
                    if (AppUtils.copyToClipboard(context,
                            TextUtils.concat(context.getString(2131953177), "\n\n", tv.getText()))) {
                        AppUtils.showInfo(context, context.getString(2131953079));
                    } else {
                        AppUtils.showToast(context, context.getString(2131954226));
                    }
                }

                public final void onPrivacyClick(View v) {
                    MainActivity.this.openWebPage("https://www.vendor.example/idm/ppa.html?hl="
                                    + AppUtils.getLocale(MainActivity.this.getApplicationContext()),
                            MainActivity.this.getString(2131953455), true);
                }

                public final void onRateClick(View v) {
                    AppUtils.openStore(MainActivity.this.getApplicationContext());
                }

                public final void onContactClick(View v) {
                    AppUtils.openLink(MainActivity.this, "https://www.vendor.example/contact", true);
                }

                @Override
                public String doInBackground() {
                    try {
                        // Any failure while counting shows "N/A" in the about text instead of a
                        // number.
                        return String.valueOf(DownloadManager2.getInstance(MainActivity.this.getApplicationContext()).getCount());
                    } catch (Throwable e) {
                        return "N/A";
                    }
                }

                public void onSuccess2(String result) {
                    String installerName = AppUtils.getInstallerName(MainActivity.this, true);
                    SpannableStringBuilder summaryText = new SpannableStringBuilder(MainActivity.this.getString(2131953995));
                    StringBuilder statusBuilder = new StringBuilder();
                    // Every branch appends its status text after this opening "<b>: " and closes
                    // the tag before Html.fromHtml parses it. Changing one branch's tags
                    // unbalances the others.
                    statusBuilder.append("<b>: ");
                    if (AppUtils.getSettings(MainActivity.this).isPremium()) {
                        String licenseKey = AppUtils.getSettings(MainActivity.this).getLicenseKey();
                        if (TextUtils.isEmpty(licenseKey)) {
                            summaryText.append(
                                    Html.fromHtml(statusBuilder.append(MainActivity.this.getString(MainActivity.this.isDarkTheme()
                                            ? 2131953998 : 2131954000)).append(" ")
                                            .append(MainActivity.this.getString(2131951947)).append("</b>").toString()));
                        } else {
                            StringBuilder licenseBuilder = statusBuilder.append(MainActivity.this.getString(MainActivity.this.isDarkTheme()
                                    ? 2131953998 : 2131954000)).append(" (").append(licenseKey).append(") ");
                            summaryText.append(
                                    Html.fromHtml(licenseBuilder.append(MainActivity.this.getString(2131951946,
                                            AppUtils.getSettings(MainActivity.this).getExpiryDate())).append("</b>").toString()));
                            String owner = AppUtils.getSettings(MainActivity.this).getLicenseOwner();
                            if (!TextUtils.isEmpty(owner)) {
                                summaryText.append("\n").append(MainActivity.this.getString(2131954001))
                                        .append(AppUtils.getFormatted(": "))
                                        .append(AppUtils.getFormatted(DownloadUtils.getOwnerLabel(MainActivity.this, owner)));
                            }
                        }
                    } else {
                        summaryText.append(
                                Html.fromHtml(statusBuilder.append(MainActivity.this.getString(MainActivity.this.isDarkTheme()
                                        ? 2131953997 : 2131953999)).append(" (")
                                        .append(MainActivity.this.getString(2131951743)).append(")").append("</b>").toString()));
                    }

                    View view = MainActivity.this.getLayoutInflater().inflate(2131558686, null);

                    view.findViewById(2131362436).setOnClickListener(v -> onContactClick(v));

                    view.findViewById(2131363653).setOnClickListener(v -> onPrivacyClick(v));

                    view.findViewById(2131362397).setOnClickListener(v -> openChangelog(v));

                    // An empty update URL is treated as a store install. The update link then
                    // opens the store and the neutral rate button is shown; otherwise the link
                    // opens the update URL and no rate button appears.
                    boolean isGooglePlay = TextUtils.isEmpty(AppUtils.getUpdateUrl(MainActivity.this.getApplicationContext()));

                    TextView updateLink = (TextView) view.findViewById(2131364006);

                    if (isGooglePlay) {
                        updateLink.setText(MainActivity.this.getString(2131953524,
                                MainActivity.this.getString(2131953177)));

                        updateLink.setOnClickListener(v -> onRateClick(v));
                    } else {
                        updateLink.setOnClickListener(v -> onDownloadUpdateClick(v));
                    }

                    TextView message = (TextView) view.findViewById(com.amazon.aps.ads.R.id.message);
                    message.setMovementMethod(LinkMovementMethod.getInstance());

                    StringBuilder libBuilder = new StringBuilder();
                    try {
                        // Any Throwable from the torrent check or the native version call, such as
                        // a library that fails to load, discards the partial text. The about
                        // dialog then simply has no library line.
                        if (AppUtils.isTorrentAvailable()) {
                            libBuilder.append(MainActivity.this.getString(2131954061));
                            libBuilder.append("<b>: ");
                            libBuilder.append(libtorrent_jni.version());
                            libBuilder.append("</b><br />");
                        }
                    } catch (Throwable e) {
                        libBuilder.setLength(0);
                    }

                    String deviceId = DownloadUtils.getDeviceId(MainActivity.this);
                    int sdkInt = Build.VERSION.SDK_INT;

                    String autoStart;
                    if (AppUtils.isAutoStart(MainActivity.this.getApplicationContext())) {
                        autoStart = MainActivity.this.getString(com.ironsource.adapters.aps.R.string.yes);
                    } else {
                        autoStart = MainActivity.this.getString(com.ironsource.adapters.aps.R.string.no);
                    }

                    // The first block is one HTML string parsed once. summaryText is already
                    // styled and is concatenated as is, so it is not parsed a second time. The
                    // installer line is parsed on its own.
                    CharSequence infoLabel = TextUtils.concat("",
                            Html.fromHtml(
                                    TextUtils.concat(
                                            MainActivity.this.getString(2131954291), "<b>: ", deviceId, "</b> ",
                                            MainActivity.this.getString(2131954299), "<b>: ", "18.2",
                                            " (", String.valueOf(30249), ")", "</b><br />",
                                            MainActivity.this.getString(2131952163), "<b>: ", String.valueOf(71), "</b> ",
                                            libBuilder, MainActivity.this.getString(2131951777), "<b>: ", String.valueOf(sdkInt), "</b><br />",
                                            AppUtils.getFormattedText(MainActivity.this, 2131954379,
                                                    String.valueOf(Runtime.getRuntime().availableProcessors()),
                                                    AppUtils.getMemoryText(MainActivity.this.getApplicationContext()), result), "<br />",
                                            MainActivity.this.getString(2131951849), "<b>: ", autoStart, "</b><br />",
                                            MainActivity.this.getString(2131952974), "<b>: ",
                                            AppUtils.getFirstOrDefault(Build.MANUFACTURER, Build.BRAND, "-"), "</b><br />",
                                            MainActivity.this.getString(2131953096), "<b>: ",
                                            AppUtils.getFirstOrDefault(Build.MODEL, Build.PRODUCT, "-"), "</b><br />ROM<b>: ",
                                            AppUtils.getOrDefault(Build.DISPLAY, "-"), "</b><br />",
                                            MainActivity.this.getString(2131954032), "<b>: ",
                                            AppUtils.getOrDefault(AppUtils.getSettings(MainActivity.this.getApplicationContext()).getDefaultPath(), "-"),
                                            "</b><br />").toString()),
                            summaryText,
                            Html.fromHtml(TextUtils.concat("<br />", MainActivity.this.getString(2131954347), "<b>: ",
                                    AppUtils.getOrDefault(installerName, "-"), "</b>").toString()));

                    message.setText(infoLabel);

                    // The icon copies the app name followed by the full message text, and reports
                    // success or failure. The RE-SYNC negative button is always shown.
                    AppDialog.Builder dialogBuilder = new AppDialog.Builder(MainActivity.this)
                            .canceledOnTouchOutside(false)
                            .titleRes(2131953177)
                            .iconAndCallback(MainActivity.this.isDarkTheme() ? 2131231364 : 2131231365,
                                    (d, iconView) -> onCopyClick(message, d, iconView))
                            .customView(view, false)
                            .negativeTextIf("RE-SYNC", true)
                            .positiveText(MainActivity.this.getString(2131952023));

                    dialogBuilder
                            .neutralTextIf(MainActivity.this.getString(2131953524,
                                    MainActivity.this.getString(2131953177)), isGooglePlay)
                            .onNeutral((d, w) -> onRateConfirm(d, w)).onNegative((d, w) -> onResync(d, w))
                            .show();
                }
            }.execute();
        } else if (itemId == 2131361949) {
            importBackup();
        } else if (itemId == 2131361973) {
            startActivityForResult(new Intent(this, FolderPicker.class).putExtra("type", 114)
                    .putExtra("extra_file_extensions", new String[]{"idmbak", "1dmbak"}), 129);
        } else if (itemId == 2131361901) {
            // The content lists three numbered choices in the same order as the positive, neutral
            // and negative buttons. Keep the two in step when changing either one.
            new AppDialog.Builder(this).title(item.getTitle().toString()).canceledOnTouchOutside(false)
                    .content(TextUtils.concat(getBoldString(2131952005,
                            new CharSequence[]{getString(2131953177)}), "\n", getString(2131953902, one), ") ",
                            getString(2131952570), "\n", getString(2131953902, Integer.valueOf(2)), ") ",
                            getString(2131952001), "\n", getString(2131953902, Integer.valueOf(3)), ") ",
                            getString(2131952820)))
                    .neutralTextRes(2131952001)
                    .negativeTextRes(2131952820)
                    .positiveTextRes(2131952570)
                    .onNegative((d, w) -> onExitNegative(d, w))
                    .onPositive((d, w) -> onExitPositive(d, w))
                    .onNeutral((d, w) -> onExitNeutral(d, w))
                    .show();
        }

        // This is reached by every branch except the two early returns in the start action, which
        // also return true.
        return true;
    }
}
