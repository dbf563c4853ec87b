package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.utils.Utils;
import acr.browser.lightning.view.DismissListener;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.google.android.material.tabs.TabLayout;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import app.core.DownloadService2;
import app.core.MaterialDialog;
import app.core.SmartFile;
import app.core.ProgressTask;
import core.AppUtils;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import toan.android.floatingactionmenu.FloatingActionButton;

public class MainActivity extends MyAppCompatActivity implements  ItemAdapter.Listener, DownloadFilesDialog.FilesLoadedListener {
    public HistoryDatabase historyDatabase;
    public MaterialProgressBar progressBar;
    public RecyclerView recyclerView;
    public TabLayout tabLayout;
    public Toolbar toolbar;
    public ItemAdapter itemAdapter;
    public ExecutorService taskExecutor;

    public void prepareTorrent(DownloadInfo fInfo, List files, AtomicBoolean isTorrent, boolean folder, String name, String url, boolean start, boolean overwrite, boolean split) {
        AtomicBoolean success = new AtomicBoolean(false);
        // The lambda holds the same AtomicBoolean objects that doInBackground sets, so
        // startDownload sees the final flag values once it runs from onPostExecute.
        Runnable runOnTorrent = () -> startDownload(fInfo, files, name, overwrite, start, url, success, folder, split, isTorrent);
        new ProgressTask<Void>(this) {

            // Local .torrent files and magnet links are set up as torrent downloads before the form continues.
            @Override
            public Void doInBackground() {
                try {
                    // Only runs when fInfo.ۦۛۢ() is not a valid URL, fInfo.ۦۢۛ() is false and
                    // torrents are enabled. Otherwise isTorrent keeps the value it was given.
                    if (!AppUtils.isValidUrl(fInfo.ۦۛۢ()) && !fInfo.ۦۢۛ() && AppUtils.isTorrentEnabled()) {
                        SmartFile file = new SmartFile(fInfo.ۦۛۢ());
                        if (file.isTorrent() && file.exists()) {
                            // Lower-cased first, so ".TORRENT" also matches. A file that passes
                            // isTorrent() without this suffix is left unchanged.
                            if (file.getName().toLowerCase().endsWith(".torrent")) {
                                Torrent t = new Torrent();
                                t.ۦۚۨ(AppUtils.getSettings(MainActivity.this.getApplicationContext()).getTrackerUrl());
                                fInfo.ۦۤۜ(AppUtils.getFilePath(MainActivity.this.getApplicationContext(), AppUtils.getSettings(MainActivity.this.getApplicationContext()).getSavePath(), 8, false));
                                fInfo.ۦۨۖ(t);
                                isTorrent.set(true);
                            }
                        } else {
                            Uri mURL = Uri.parse(fInfo.ۦۛۢ());
                            // The scheme comparison ignores case, so "MAGNET:" is treated like
                            // "magnet:".
                            if (mURL != null && mURL.getScheme() != null && mURL.getScheme().equalsIgnoreCase("magnet")) {
                                // success is set to true only on the magnet branch. A local
                                // .torrent file sets isTorrent alone.
                                success.set(true);
                                Torrent t = new Torrent();
                                fInfo.ۦۨۖ(t);
                                AppUtils.applyMagnet(fInfo);
                                t.ۦۚۨ(AppUtils.getSettings(MainActivity.this.getApplicationContext()).getTrackerUrl());
                                fInfo.ۦۤۜ(AppUtils.getFilePath(MainActivity.this.getApplicationContext(), AppUtils.getSettings(MainActivity.this.getApplicationContext()).getSavePath(), 8, false));
                                isTorrent.set(true);
                            }
                        }
                    }
                } catch (Throwable e7) {
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs after the background step on every path, so startDownload always follows,
                // torrent or not.
                runOnTorrent.run();
            }

        }.execute();
    }

    public final void showNumberChoices() {
        // Maps a checked list position to the value passed on through onSelection. Position 1 maps
        // to 12, positions 2 to 12 map to one less (2→1, 12→11), and 0 and 13 map to themselves.
        Map<Integer, Integer> map = new HashMap<Integer, Integer>(13);
        map.put(0, 0);
        map.put(1, 12);
        map.put(2, 1);
        map.put(3, 2);
        map.put(4, 3);
        map.put(5, 4);
        map.put(6, 5);
        map.put(7, 6);
        map.put(8, 7);
        map.put(9, 8);
        map.put(10, 9);
        map.put(11, 10);
        map.put(12, 11);
        map.put(13, 13);
        // All 14 positions start checked, one for each item passed to setItems.
        Integer[] selected = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
        // Not cancelable and not auto-dismissed, so the click handlers control closing.
        new MaterialDialog.Builder(this).setTitle(getString(2131952570)).setCancelable(false).setAutoDismiss(false)
                .setItems(getString(com.ironsource.adapters.aps.R.string.settings), getString(2131953812), getString(2131951671), getString(2131951663), getString(2131951677), getString(2131952891), getString(2131952745), getString(2131953647), getString(2131952905), getString(2131954341), getString(2131952763), getString(2131952365), getString(2131952679), getString(2131952300)).setMultiChoiceItems(selected, (dialog, which, text) -> onPartsChosen(dialog, which, text)).setPositiveText(getString(2131951665)).setNeutralText(getString(2131952564)).setNeutralClick((dialog, which) -> onPartsNeutralClick(dialog, which)).setPositiveClick((dialog, which) -> {
            onSelection(map, dialog, which);
        }).setCancelListener(dialog -> onDismissDialog(dialog)).show();
    }

    public final void showDownloadForm(final DownloadInfo fInfo, final List files) {
        final View v = getLayoutInflater().inflate(2131558803, null);
        final MaterialEditText textView = v.findViewById(2131363140);
        final MaterialEditText nameEditor = v.findViewById(2131363736);
        final MaterialEditText sizeEditor = v.findViewById(2131363159);
        final TextView textInfo = v.findViewById(2131363836);
        final ImageView folderIcon = v.findViewById(2131362726);
        final CheckBox resume = v.findViewById(2131362387);
        final CheckBox overwrite = v.findViewById(2131362375);
        final CheckBox split = v.findViewById(2131362353);
        final CheckBox start = v.findViewById(2131362374);
        final CheckBox proxy = v.findViewById(2131362360);
        // The proxy box is shown and set from fInfo.ۦ۟ۛ() only when a proxy host is configured. It
        // is still handed to both click listeners either way.
        if (!TextUtils.isEmpty(AppUtils.getSettings(getApplicationContext()).getProxyHost())) {
            proxy.setVisibility(View.VISIBLE);
            proxy.setChecked(fInfo.ۦ۟ۛ());
        }
        // Kept in fields so code outside this dialog can reach the current editors.
        // startFolderPicker later replaces sizeEditor.
        this.nameEditor = nameEditor;
        this.sizeEditor = sizeEditor;
        resume.setChecked(fInfo.ۦۡۥ());
        overwrite.setChecked(fInfo.ۦ۠۠());
        split.setChecked(fInfo.ۦۜۧ());
        // Start always opens unchecked, whatever fInfo holds.
        start.setChecked(false);
        textView.setText(fInfo.ۦۢۖ() ? getString(2131954007) : fInfo.ۦۛۢ());
        nameEditor.setText(fInfo.ۦۘۗ());
        // A null files list is reported as a count of 0.
        DownloadHelper.updateInfoView(textInfo, fInfo.ۦۘ۠(), fInfo.ۦۗ۫(files), files != null ? files.size() : 0, fInfo.ۦۚۦ());
        folderIcon.setOnClickListener(view -> onFolderClick(fInfo, view));
        boolean hasProgress = false;
        // sizeEditor gets the default path only when no entry has ۦۖۦ() above zero. A null or
        // empty list counts as having no progress.
        if (files != null && files.size() != 0) {
            Iterator it = files.iterator();
            while (it.hasNext()) {
                // Every element must be a ThreadInfo, or the cast throws.
                if (((ThreadInfo) it.next()).ۦۖۦ() > 0L) {
                    hasProgress = true;
                    break;
                }
            }
        }
        if (!hasProgress) {
            sizeEditor.setTextProgrammatically(AppUtils.getFilePath(getApplicationContext(), AppUtils.getSettings(getApplicationContext()).getSavePath(), fInfo.ۦۛ۟(), false));
        }
        // Back and outside taps cannot close this dialog, and auto-dismiss is off, so only the
        // button handlers decide when it closes.
        new MaterialDialog.Builder(this).setAutoDismiss(false).setCancelOnTouch(false).setCancelOnBack(false).setTitle(getString(2131952825) + "!").setCustomView(v, false).setNeutralText(getString(2131953884)).setPositiveText(getString(2131951665)).setNegativeText(getString(2131951707)).setPositiveClick(new DownloadStartClickListener(this, nameEditor, sizeEditor, fInfo, resume, overwrite, start, split, proxy, files)).setNegativeClick(new DownloadFormClickListener(this, nameEditor, sizeEditor, fInfo, resume, overwrite, start, split, proxy, files)).setNeutralClick((which, dialog) -> onNeutral(which, dialog)).setDismissListener(new DismissListener() {
            @Override
            public void onDialogDismiss(DialogInterface dialog) {
                // Pending info and list are cleared on every dismissal, whichever button caused
                // it.
                MainActivity.setPendingInfo(MainActivity.this, null);
                MainActivity.setPendingList(MainActivity.this, null);
            }
        }).show();
    }

    public void startFolderPicker() {
        sizeEditor = DownloadHelper.createPicker(this, null, busyFlag, dir -> onFileSelected(dir), () -> onSelectionCancelled());
    }

    /**
     * Single-thread executor: tasks run one at a time in submission order.
     */
    public final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();

    public final ExecutorService queueExecutor = Executors.newSingleThreadExecutor();

    public final AtomicBoolean busyFlag = new AtomicBoolean(false);

    public final AtomicBoolean loadingFlag = new AtomicBoolean(false);

    public boolean resumedOnce = false;

    public final AtomicBoolean savingFlag = new AtomicBoolean(false);

    public final AtomicBoolean refreshFlag = new AtomicBoolean(false);

    public final Map itemMap = new HashMap<>();

    public final AtomicBoolean closingFlag = new AtomicBoolean(false);

    public ETextView filterToggle;

    public FloatingActionButton floatingActionButton;

    public TextView headerView;

    public TextView statusView;

    public MaterialEditText nameEditor;

    public MaterialEditText sizeEditor;

    public int selectedIndex = -1;

    public ViewGroup drawerContainer;
    public DownloadService2 downloadService;
    public final DownloadReceiver downloadReceiver = new DownloadReceiver();

    public volatile int accentColorRes = 2131362483;

    public final void setMenuAction(MenuItem item, int showAsAction) {
        if (item != null) {
            try {
                // A null item is skipped, and exceptions from setShowAsAction are ignored.
                item.setShowAsAction(showAsAction);
            } catch (Exception ignore) {
            }
        }
    }

    public final void configureDrawer() {
        int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
        int screenWidth = widthPixels - Utils.dpToPx(56F);
        // Drawer width is 320dp on tablets, else the smaller of 70% of the screen and 300dp, then
        // capped at the screen width minus 56dp. With a 1080px screen, dpToPx(56F)=168 and
        // dpToPx(300F)=900, the cap is 912 and the width is 756.
        int width = this.isTablet() ? Utils.dpToPx(320F) : (int) Math.min(widthPixels * 0.7F, Utils.dpToPx(300F));
        if(screenWidth > width){
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) this.drawerContainer.getLayoutParams();
            params.width = width;
            this.drawerContainer.setLayoutParams(params);
            this.drawerContainer.requestLayout();
        } else {
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) this.drawerContainer.getLayoutParams();
            params.width = screenWidth;
            this.drawerContainer.setLayoutParams(params);
            this.drawerContainer.requestLayout();
        }

        Integer drawerColor = AppUtils.getSettings(this.getApplicationContext()).getAccentColor();
        // With no accent color set, the drawer keeps its existing background.
        if(drawerColor != null){
            this.drawerContainer.setBackgroundColor(drawerColor);
        }

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        String filterName = "nav_all_selection";

        // Defaults to nav_all_selection. The time selection is used only when the file-type filter
        // is off and both time filters are selected.
        if (!this.itemAdapter.isFilterSelected("idm_pref_show_file_types_filter") && this.itemAdapter.isFilterSelected("idm_pref_show_time_filter") && this.itemAdapter.isFilterSelected("nav_all_time_selection")) {
            filterName = "nav_all_time_selection";
        }

        this.itemAdapter.setSelection(filterName);
        this.recyclerView.setAdapter(this.itemAdapter);
        // One AutoTransition instance is shared by every filter toggle click.
        final Transition nullTransition = new AutoTransition();
        this.filterToggle.setOnClickListener(view -> onFilterToggle(nullTransition, view));

        //noinspection ConstantConditions
        findViewById(2131363497).setOnClickListener((view -> onLeftButton(view)));
        findViewById(2131363820).setOnClickListener(this::onRightButton);
    }

}
