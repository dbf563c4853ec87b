package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.view.BannerCallback;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Transition;
import androidx.viewpager.widget.ViewPager;

import carbon.widget.CheckBox;
import carbon.widget.RadioButton;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.google.android.material.tabs.TabLayout;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;
import app.core.DownloadManager;
import app.core.DownloadService2;
import app.core.TorrentFetchTask;
import app.core.MaterialDialog;
import app.core.Callback2;
import app.core.SmartFile;
import app.core.ThemeUtils;
import app.core.AppSettings;
import app.core.Cancelable;
import app.core.Sentiment;
import app.core.DownloadResult;
import app.core.CancellableRequest;
import app.core.AppUtils;
import app.core.RuntimeAnnotation;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.TransformerException;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import org.xml.sax.SAXException;

import toan.android.floatingactionmenu.FloatingActionButton;
import toan.android.floatingactionmenu.FloatingActionsMenu;

public class MainActivity extends MyAppCompatActivity
        implements DownloadListAdapter.Callback, DownloadActions.FinishCallback {

    /**
     * second stays null when the one-argument constructor is used, so readers of getSecond must
     * allow for null.
     */
    public static class TextPair {

        public CharSequence first;
        public CharSequence second;

        public TextPair(CharSequence first, CharSequence second) {
            this.first = first;
            this.second = second;
        }

        public TextPair(CharSequence first) {
            this.first = first;
        }

        public CharSequence getFirst() {
            return this.first;
        }

        public CharSequence getSecond() {
            return this.second;
        }
    }

    public ActionBarDrawerToggle drawerToggle;
    public FloatingActionButton fab;
    public MaterialEditText urlEdit;
    public MaterialEditText nameEdit;
    public String currentPath;
    public FloatingActionsMenu fabMenu;
    public ViewPager viewPager;
    public TabsAdapter pagerAdapter;
    public TabLayout tabLayout;
    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public View containerView;
    public TextPair textPair;
    public MaterialProgressBar progressBar;
    public TextView infoText;
    public TextView detailText;
    public ExecutorService executor;
    public EFloatingActionButton extraFab;
    public PendingState pendingState;
    public TextView statusText;
    public ETextView headerText;
    public ViewGroup container;
    public DownloadListAdapter downloadListAdapter;
    public HistoryDatabase historyDb;
    public RecyclerView recyclerView;
    public DownloadServiceConnection serviceConnection;
    public DownloadService2 downloadService;
    public final DownloadReceiver receiver = new DownloadReceiver();
    /**
     * Both download maps are concurrent because the static accessors below hand them to code
     * outside this class. Entries may be added or removed while another thread iterates.
     */
    public final ConcurrentHashMap activeDownloads = new ConcurrentHashMap<>();
    public final ConcurrentHashMap pendingDownloads = new ConcurrentHashMap<>();
    public int selectedCount = 0;
    /**
     * Starts at -1, which is never a valid list index.
     */
    public int selectedIndex = -1;
    /**
     * Volatile so a write on one thread is seen by readers on other threads, such as those going
     * through accessSelectedNavId.
     */
    public volatile int selectedNavId = 2131362483;
    public final AtomicBoolean isRefreshing = new AtomicBoolean(false);
    public boolean showingDialog = false;
    public boolean dialogDismissed = false;
    public boolean permissionRequested = false;
    public final AtomicInteger counter = new AtomicInteger(0);
    /**
     * Each of these executors runs one task at a time, so tasks on the same executor run in the
     * order they were submitted and never overlap.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    public final ExecutorService fileExecutor = Executors.newSingleThreadExecutor();
    public final AtomicBoolean isLoading = new AtomicBoolean(false);
    public volatile boolean running = false;
    public boolean selectionMode = false;
    public final UpdateHandler updateHandler = new UpdateHandler(null);
    /**
     * java.util.Timer starts its background thread when constructed, so every instance of this
     * activity creates one. isTimerScheduled below tracks whether a task is already queued on it.
     */
    public final Timer timer = new Timer();
    public final AtomicBoolean isTimerScheduled = new AtomicBoolean(false);
    public SmartFile smartFile = null;
    public boolean backPressed = false;
    public final AtomicBoolean isPaused = new AtomicBoolean(false);
    public final AtomicBoolean isStopped = new AtomicBoolean(false);
    public final AtomicBoolean isUpdating = new AtomicBoolean(false);
    public final Map cache = new HashMap<>();
    public final AtomicBoolean isRestoring = new AtomicBoolean(false);
    /**
     * Both stay null until a position is first recorded, so callers must check for null before
     * unboxing.
     */
    public Integer lastPosition = null;
    public Integer lastOffset = null;

    private void onRefreshClick(View view) {
        refresh(true, false);
    }

    private void onAddClick(View view) {
        showAddMenu();
    }

    public static void onOptionsDialogDismiss(MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
    }

    /**
     * The dialog may have no input field, so the text is cleared only when one is present.
     */
    public static void onOptionsDialogClear(MaterialDialog dialog, Sentiment action) {
        if (dialog.getInputEditText() != null) {
            dialog.getInputEditText().setText("");
        }
    }

    /**
     * These static methods forward to fields and methods of the given activity without any checks.
     * A field that is still null is returned as null.
     */
    public static UpdateHandler accessUpdateHandler(MainActivity activity) {
        return activity.updateHandler;
    }

    /**
     * trimmedText, readTrimmedText, textOf, trimmedValue and inputText all delegate to the same
     * getTrimmedText call and can be swapped for one another.
     */
    public static String trimmedText(TextView view) {
        return MyAppCompatActivity.getTrimmedText(view);
    }

    public static void accessOnDownloadDialogShown(MainActivity activity, AppCompatButton positiveButton,
            DownloadInfo info, TextView titleView, AppCompatButton negativeButton, View progressView,
            MaterialEditText editText, View contentView, MaterialDialog dialog, DialogInterface dialogInterface) {
        activity.onDownloadDialogShown(positiveButton, info, titleView, negativeButton, progressView, editText,
                contentView, dialog, dialogInterface);
    }

    public static void runHandleNewDownload(MainActivity activity, DownloadInfo info) {
        activity.handleNewDownload(info);
    }

    public static void runHandleResult(MainActivity activity, int code, Boolean result) {
        activity.handleResult(code, result);
    }

    public static void accessOnStartOptionChosen(MainActivity activity, RadioButton firstOption,
            RadioButton secondOption, boolean firstDefault, boolean secondDefault, RadioButton thirdOption,
            AtomicBoolean confirmed, boolean thirdDefault, boolean fourthDefault, MaterialDialog dialog,
            Sentiment action) {
        activity.onStartOptionChosen(firstOption, secondOption, firstDefault, secondDefault, thirdOption, confirmed,
                thirdDefault, fourthDefault, dialog, action);
    }

    public static DownloadService2 accessDownloadService(MainActivity activity) {
        return activity.downloadService;
    }

    public static View accessContainerView(MainActivity activity) {
        return activity.containerView;
    }

    public static void accessOnCategorySelected(MainActivity activity, Integer[] selection,
            MaterialBetterSpinner spinner, StringBuilder folder, StringBuilder fileName, DownloadInfo info,
            MaterialEditText editText, AdapterView parent, View view, int position, long id) {
        activity.onCategorySelected(selection, spinner, folder, fileName, info, editText, parent, view, position, id);
    }

    public static void accessOnTabUpdated(MainActivity activity, int position, String title) {
        activity.onTabUpdated(position, title);
    }

    public static ConcurrentHashMap accessActiveDownloads(MainActivity activity) {
        return activity.activeDownloads;
    }

    public static int accessSelectedCount(MainActivity activity) {
        return activity.selectedCount;
    }

    public static int accessSelectedNavId(MainActivity activity) {
        return activity.selectedNavId;
    }

    public static void accessAnimateSearch(MainActivity activity, boolean show, boolean animate,
            Transition transition) {
        activity.animateSearch(show, animate, transition);
    }

    public static boolean accessRunning(MainActivity activity) {
        return activity.running;
    }

    public static void accessUpdateBanner(MainActivity activity) {
        activity.updateBanner();
    }

    public static String accessCurrentPath(MainActivity activity) {
        return activity.currentPath;
    }

    public static void accessShowBannerAdIfNecessary(MainActivity activity) {
        activity.showBannerAdIfNecessary();
    }

    public static void accessUpdateStatus(MainActivity activity) {
        activity.updateStatus();
    }

    public static void accessRemoveDownloads(MainActivity activity, List list) {
        activity.removeDownloads(list);
    }

    /**
     * Each static setter returns the value it just assigned, so a call can sit inside an
     * expression.
     */
    public static String accessSetCurrentPath(MainActivity activity, String path) {
        activity.currentPath = path;
        return path;
    }

    public static int accessSelectedIndex(MainActivity activity) {
        return activity.selectedIndex;
    }

    public static void accessSelectTab(MainActivity activity, int position) {
        activity.selectTab(position);
    }

    public static ViewPager accessViewPager(MainActivity activity) {
        return activity.viewPager;
    }

    public static void accessUpdateFab(MainActivity activity) {
        activity.updateFab();
    }

    public static AtomicBoolean accessTimerScheduled(MainActivity activity) {
        return activity.isTimerScheduled;
    }

    public static TabsAdapter accessPagerAdapter(MainActivity activity) {
        return activity.pagerAdapter;
    }

    public static ConcurrentHashMap accessPendingDownloads(MainActivity activity) {
        return activity.pendingDownloads;
    }

    public static ExecutorService accessFileExecutor(MainActivity activity) {
        return activity.fileExecutor;
    }

    public static void accessUpdateToolbar(MainActivity activity) {
        activity.updateToolbar();
    }

    public static void accessInvalidateList(MainActivity activity) {
        activity.invalidateList();
    }

    public static MenuItem accessFindMenuItem(MainActivity activity, int id) {
        return activity.findMenuItem(id);
    }

    public static void accessUpdateSelection(MainActivity activity, boolean first, boolean second) {
        activity.updateSelection(first, second);
    }

    public static void accessSetLoading(MainActivity activity, boolean loading) {
        activity.setLoading(loading);
    }

    public static String readTrimmedText(TextView view) {
        return MyAppCompatActivity.getTrimmedText(view);
    }

    public static String accessBuildDownloadXml(MainActivity activity, DocumentBuilder builder, DownloadInfo info,
            List threads, boolean withThreads, boolean withState) throws IOException, TransformerException {
        return activity.buildDownloadXml(builder, info, threads, withThreads, withState);
    }

    public static PendingState accessSetPendingState(MainActivity activity, PendingState state) {
        activity.pendingState = state;
        return state;
    }

    public static void accessDeleteDownloads(MainActivity activity, Collection collection) {
        activity.deleteDownloads(collection);
    }

    public static String textOf(TextView view) {
        return MyAppCompatActivity.getTrimmedText(view);
    }

    public static Toolbar accessToolbar(MainActivity activity) {
        return activity.toolbar;
    }

    public static void accessSetHeader(MainActivity activity, TextPair pair) {
        activity.setHeader(pair);
    }

    public static void accessBindDownloadService(MainActivity activity) {
        activity.bindDownloadService();
    }

    public static ActionBarDrawerToggle accessDrawerToggle(MainActivity activity) {
        return activity.drawerToggle;
    }

    public static AtomicBoolean accessUpdating(MainActivity activity) {
        return activity.isUpdating;
    }

    public static void accessStartDownload(MainActivity activity, DownloadInfo info) {
        activity.startDownload(info);
    }

    public static AtomicBoolean accessLoading(MainActivity activity) {
        return activity.isLoading;
    }

    public static ExecutorService accessWorker(MainActivity activity) {
        return activity.worker;
    }

    public static AtomicBoolean accessRestoring(MainActivity activity) {
        return activity.isRestoring;
    }

    public static void accessUpdateCount(MainActivity activity, int count) {
        activity.updateCount(count);
    }

    public static boolean accessSetBackPressed(MainActivity activity, boolean pressed) {
        activity.backPressed = pressed;
        return pressed;
    }

    public static FloatingActionsMenu accessFabMenu(MainActivity activity) {
        return activity.fabMenu;
    }

    public static boolean accessSelectionMode(MainActivity activity) {
        return activity.selectionMode;
    }

    public static void accessShowProgress(MainActivity activity, boolean show) {
        activity.showProgress(show);
    }

    public static void accessSetSearchVisible(MainActivity activity, boolean visible) {
        activity.setSearchVisible(visible);
    }

    public static void accessShowBannerAd(MainActivity activity) {
        activity.showBannerAd();
    }

    public static TabLayout accessTabLayout(MainActivity activity) {
        return activity.tabLayout;
    }

    public static void accessRefreshCounts(MainActivity activity) {
        activity.refreshCounts();
    }

    public static MaterialProgressBar accessProgressBar(MainActivity activity) {
        return activity.progressBar;
    }

    public static boolean accessSetShowingDialog(MainActivity activity, boolean showing) {
        activity.showingDialog = showing;
        return showing;
    }

    public static void accessUpdateEmptyView(MainActivity activity) {
        activity.updateEmptyView();
    }

    public static boolean accessShowingDialog(MainActivity activity) {
        return activity.showingDialog;
    }

    public static String trimmedValue(TextView view) {
        return MyAppCompatActivity.getTrimmedText(view);
    }

    public static String inputText(TextView view) {
        return MyAppCompatActivity.getTrimmedText(view);
    }

    public static DownloadResult accessParseDownloadXml(MainActivity activity, DocumentBuilder builder,
            String content, boolean strict) throws IOException, SAXException {
        return activity.parseDownloadXml(builder, content, strict);
    }

    public static MaterialEditText accessSetUrlEdit(MainActivity activity, MaterialEditText editText) {
        activity.urlEdit = editText;
        return editText;
    }

    public static void accessSetMenuItemVisible(MainActivity activity, MenuItem item, boolean visible) {
        activity.setMenuItemVisible(item, visible);
    }

    public static void accessSaveThreads(MainActivity activity, DownloadInfo info, List threads) {
        activity.saveThreads(info, threads);
    }

    public static MaterialEditText accessSetNameEdit(MainActivity activity, MaterialEditText editText) {
        activity.nameEdit = editText;
        return editText;
    }

    /**
     * Same call as accessShowBannerAd.
     */
    public static void accessDisplayBannerAd(MainActivity activity) {
        activity.showBannerAd();
    }

    public static void accessFinishActions(MainActivity activity) {
        activity.finishActions();
    }

    public static void accessBindThreadView(MainActivity activity, View view, View container, DownloadInfo info,
            ThreadInfo threadInfo) {
        activity.bindThreadView(view, container, info, threadInfo);
    }

    public static AtomicBoolean accessRefreshing(MainActivity activity) {
        return activity.isRefreshing;
    }

    public static DownloadListAdapter accessDownloadListAdapter(MainActivity activity) {
        return activity.downloadListAdapter;
    }

    /**
     * The setting stores the inverse of the box: a checked box turns the prompt off.
     */
    public static void saveShowPrompt(AppSettings settings, CheckBox box, MaterialDialog dialog, Sentiment action) {
        settings.setShowPrompt(!box.isChecked(), true);
    }

    /**
     * The choice is saved before the optional follow-up runs, so that runnable already sees the
     * new value. A null runnable is allowed and skipped.
     */
    public static void saveRememberChoice(AppSettings settings, CheckBox box, Runnable runnable,
            MaterialDialog dialog, Sentiment action) {
        settings.setRememberChoice(box.isChecked(), true);
        if (runnable != null) {
            runnable.run();
        }
    }

    public static boolean ignoreMultiChoice(MaterialDialog dialog, Integer[] indices, CharSequence[] items) {
        return false;
    }

    public static boolean skipMultiChoice(MaterialDialog dialog, Integer[] indices, CharSequence[] items) {
        return false;
    }

    public static void accessReloadList(MainActivity activity, boolean force) {
        activity.reloadList(force);
    }

    public static boolean ignoreListChoice(MaterialDialog dialog, View view, int position, CharSequence text) {
        return false;
    }

    public static void accessClearSelection(MainActivity activity) {
        activity.clearSelection();
    }

    public static DownloadService2 accessSetDownloadService(MainActivity activity, DownloadService2 service) {
        activity.downloadService = service;
        return service;
    }

    public static boolean passMultiChoice(MaterialDialog dialog, Integer[] indices, CharSequence[] items) {
        return false;
    }

    /**
     * The dialog closes before the callback runs, and the callback always gets FALSE, so callers
     * can treat this path as a refusal.
     */
    public static void cancelWithCallback(Callback2 callback, MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
        callback.run(Boolean.FALSE);
    }

    public static void dismissDialog(MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
    }

    public static void onWebDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
            long contentLength) {}

    /**
     * The dialog stays open here. With no history to go back to, the press does nothing.
     */
    public static void goBackInWebView(WebView view, MaterialDialog dialog, Sentiment action) {
        if (view.canGoBack()) {
            view.goBack();
        }
    }

    public static void closeDialog(MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
    }

    /**
     * Only one case changes anything: when the option is not allowed and the button turns on, the
     * box is forced to checked. In every other case the box is left as it is.
     */
    public static void syncCheckBox(boolean allowed, CheckBox box, CompoundButton button, boolean isChecked) {
        if (!allowed && isChecked) {
            box.setChecked(true);
        }
    }

    public static void hideDialog(MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
    }

    /**
     * This cast requires the shown dialog to be a MaterialDialog, or it throws ClassCastException.
     * The neutral button is disabled before the page starts to load.
     */
    public static void loadUrlOnShow(WebView view, String url, DialogInterface dialogInterface) {
        ((MaterialDialog) dialogInterface).getActionButton(Sentiment.NEUTRAL).setEnabled(false);
        view.loadUrl(url);
    }

    /**
     * The same sanitized name is written to both the download and the text field, so they can't
     * differ after this call.
     */
    public static void applyFileName(String name, DownloadInfo info, MaterialEditText editText, View view) {
        String fileName = AppUtils.sanitizeFileName(name);
        info.ۦۧۡ(fileName);
        editText.setTextProgrammatically(fileName);
    }

    public static void dismissNotice(MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
    }

    public static void dismissPrompt(MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
    }

    public static boolean declineMultiChoice(MaterialDialog dialog, Integer[] indices, CharSequence[] items) {
        return false;
    }

    public static void styleDialog(MaterialDialog dialog) {
        ThemeUtils.applyTheme(dialog);
    }

    /**
     * Order matters: the active flag is cleared first so work still in flight can see it, then
     * each pending task or request is cancelled and its slot set to null, so a second call finds
     * nothing left to cancel. The dialog is dismissed last.
     */
    public static void cancelFetching(AtomicBoolean active, AtomicReference fetchTask, AtomicReference torrentTask,
            AtomicReference request, DownloadInfo info, MaterialDialog dialog, Sentiment action) {
        active.set(false);
        if (fetchTask.get() != null) {
            ((Cancelable) fetchTask.get()).cancel();
            fetchTask.set(null);
        }
        if (torrentTask.get() != null) {
            ((TorrentFetchTask) torrentTask.get()).cancel();
            torrentTask.set(null);
        }
        if (request.get() != null) {
            ((CancellableRequest) request.get()).cancel();
            request.set(null);
        }
        // The saved file is deleted only if all four conditions hold: the first check on info
        // passes, deleting on cancel is enabled, the stored path is not null or empty, and the
        // database does not report the entry as in use. Any exception here is swallowed, so the
        // dialog below is still dismissed.
        try {
            if (info.ۦۢۛ() && AppUtils.shouldDeleteOnCancel() && !AppUtils.isNullOrEmpty(info.ۦۚۙ().ۦۗۖ())
                    && !DownloadManager.getInstance().getDatabase().isInUse(info.ۦۘۥ(), info.ۦۛ۠())) {
                new SmartFile(info.ۦۚۙ().ۦۗۖ()).delete();
            }
        } catch (Exception e) {
            // Cleanup is best effort; failures are ignored.
        }
        dialog.dismiss();
    }

    /**
     * A banner is shown only when banners are enabled and the callback reports the ad as loaded.
     * If either is false, nothing happens.
     */
    @RuntimeAnnotation
    public void bannerCallback(BannerCallback callback) {
        if (this.isShowBanner() && callback.isLoaded()) {
            this.showBannerAd();
        }
    }


    /**
     * The stored exit preference decides whether back needs a long press.
     */
    @Override
    public boolean isBackButtonLongPressRequired() {
        return AppUtils.getPreferences(this.getApplicationContext()).getExit();
    }

    public final void onSettingsClick(View view) {
        AppUtils.handleBack(this);
    }

    public final void onSearchClick(View view) {
        this.fabMenu.ۦۖ۟();
    }

    /**
     * A fresh DownloadInfo gets the default folder and the stored download defaults, then goes to
     * enqueueDownload with a new flag that starts false. That flag belongs to this click only and
     * is not shared with earlier downloads.
     */
    public final void onNewDownloadClick(View view) {
        FloatingActionsMenu menu = this.fabMenu;
        menu.ۦۖۘ();
        DownloadInfo info = new DownloadInfo(true).ۦۤۜ(
                        AppUtils.getDownloadFolder(
                                this.getApplicationContext(), AppUtils.getPreferences(this.getApplicationContext())
                                        .getDefaultFolder(),
                                7, false
                        )
                )
                .ۦۧۥ("");

        // Each default is read by a separate getDownloadDefaults call. The five values match only
        // if the settings don't change between these calls.
        info.ۦۨ۬(AppUtils.getDownloadDefaults(this.getApplicationContext(), false).getThreadCount())
                .ۦۦۢ(AppUtils.getDownloadDefaults(this.getApplicationContext(), false).getRetryCount())
                .ۦۥۧ(AppUtils.getDownloadDefaults(this.getApplicationContext(), false).getSpeedLimit())
                .ۦۧۚ(AppUtils.getDownloadDefaults(this.getApplicationContext(), false).getUserAgent())
                .ۦۨۙ(AppUtils.getDownloadDefaults(this.getApplicationContext(), false).getTimeout(), true)
                .ۦۤۖ(this.getApplicationContext());
        this.enqueueDownload(info, new AtomicBoolean(false), false, null, null);
    }
}
