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
import com.rengwuxian.materialedittext.LTextView;
import com.rengwuxian.materialedittext.ESwitch;
import com.rengwuxian.materialedittext.ESeekBar;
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
import com.squareup.otto.Subscribe;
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
import acr.browser.lightning.dialog.MultiPostSocialMediaDownloadDialog;
import android.content.Intent;
import android.text.TextUtils;
import app.core.ProgressTask;
import app.core.DownloadManager2;
import core.AppUtils;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import acr.browser.lightning.activity.IncognitoActivityLauncher;
import acr.browser.lightning.activity.MainActivityLauncher;
import acr.browser.lightning.database.BookMarkItem;
import acr.browser.lightning.database.HistoryRecord;
import acr.browser.lightning.utils.AdBlockRefreshEvent;
import acr.browser.lightning.view.BookmarkSort;
import acr.browser.lightning.view.BookmarksMap;
import acr.browser.lightning.view.BookmarksWriter;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Base64;
import com.aspsine.multithreaddownload.StringPair;
import com.aspsine.multithreaddownload.Torrent;
import com.aspsine.multithreaddownload.WebsiteSettingsInfo;
import com.google.gson.reflect.TypeToken;
import app.core.AdblockFilterSource;
import core.ArchiveException;
import app.core.BadFilter;
import core.CancelledException;
import app.core.Credential;
import app.core.DataSession;
import app.core.DomainMapping;
import app.core.DomainPartLimit;
import core.DownloadBatch;
import core.DownloadComparator;
import app.core.DownloadConfig;
import app.core.DownloadInfoComparator;
import app.core.FilterDatabase;
import app.core.FlaggedText;
import app.core.JsonHelper;
import app.core.LabelledCount;
import app.core.MenuItem2;
import app.core.PrefEntry;
import app.core.SavedPage;
import app.core.SelectionItem;
import app.core.ZipJsonWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import me.zhanghai.android.materialprogressbar.R;
import org.json.JSONException;
import acr.browser.lightning.app.BrowserApp;
import acr.browser.lightning.utils.AppCloseEvent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;
import androidx.core.content.ContextCompat;
import core.ConfirmDialog;
import java.util.TimerTask;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import app.core.PreferenceReader;
import acr.browser.lightning.activity.AdblockerSourceManagementActivity;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.widget.ListView;
import com.frostwire.jlibtorrent.swig.libtorrent_jni;
import acr.browser.lightning.bus.AppEvent;
import acr.browser.lightning.utils.ProxyChangeEvent;
import acr.browser.lightning.utils.RecreateDownloadListEvent;
import acr.browser.lightning.utils.Refresh1DMSettingsEvent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.widget.SeekBar;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import androidx.core.app.ActivityCompat;
import com.aspsine.multithreaddownload.TorrentFile;
import com.aspsine.multithreaddownload.Tracker;
import com.frostwire.jlibtorrent.AnnounceEntry;
import com.frostwire.jlibtorrent.FileStorage;
import com.frostwire.jlibtorrent.Priority;
import com.frostwire.jlibtorrent.TorrentInfo;
import com.frostwire.jlibtorrent.Vectors;
import com.frostwire.jlibtorrent.swig.add_torrent_params;
import com.frostwire.jlibtorrent.swig.error_code;
import com.frostwire.jlibtorrent.swig.string_vector;
import java.io.StringReader;
import java.util.TreeMap;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import app.core.SortItem;
import android.app.Activity;
import app.core.PreferenceMigrator;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Node;
import acr.browser.lightning.activity.GrabberActivity;
import acr.browser.lightning.utils.DataHolder;
import android.Manifest;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import app.core.IconListPopup;
import acr.browser.lightning.view.FileNameView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import app.core.DownloadDialogShowListener;
import app.core.LinkType;
import app.core.OptionAdapter;
import app.core.SpinnerItemListener;
import acr.browser.lightning.bottomsheets.PreviewBottomSheet;
import acr.browser.lightning.view.DismissListener;
import android.content.ActivityNotFoundException;
import android.util.Patterns;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import acr.browser.lightning.dialog.DataUsageDialog;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.Toast;
import app.core.TooltipSequence;
import app.core.BackgroundTask;
import app.core.RadioClickListener;
import app.core.TooltipBuilder;
import java.util.Iterator;
import acr.browser.lightning.utils.Utils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.transition.AutoTransition;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.transition.TransitionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import java.util.concurrent.atomic.AtomicLong;
import android.content.BroadcastReceiver;
import android.net.ConnectivityManager;
import com.google.firebase.messaging.FirebaseMessaging;
import app.core.BackgroundTask2;
import android.widget.Button;
import acr.browser.lightning.fragment.MyFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.rengwuxian.materialedittext.EButton;
import app.core.Triple2;
import java.io.BufferedReader;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import com.aspsine.multithreaddownload.util.Scheduler;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import androidx.appcompat.widget.PopupMenu;
import app.core.ActivityHost;
import core.FileInfoLoader;
import app.core.MediaLink;
import android.content.res.Resources;
import android.graphics.Color;
import app.core.TriState;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import core.CompareHelper;
import java.io.FileFilter;
import java.util.LinkedList;
import android.text.Editable;
import android.text.TextWatcher;
import app.core.DownloadTask4;

public class MainActivity extends MyAppCompatActivity
        implements ItemAdapter.Listener, DownloadFilesDialog.FilesLoadedListener {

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

    /**
     * Drawer views, filled by MainActivity_ViewBinding and cleared again by its unbind().
     */
    public CheckBox nav_types_selection;
    public CheckBox nav_all_selection;
    public CheckBox nav_torrent_selection;
    public CheckBox nav_compressed_selection;
    public CheckBox nav_document_selection;
    public CheckBox nav_music_selection;
    public CheckBox nav_video_selection;
    public CheckBox nav_photo_selection;
    public CheckBox nav_program_selection;
    public CheckBox nav_other_selection;
    public CheckBox nav_time_selection;
    public CheckBox nav_today_selection;
    public CheckBox nav_week_selection;
    public CheckBox nav_month_selection;
    public CheckBox nav_year_selection;
    public CheckBox nav_all_time_selection;
    public CheckBox nav_download_selection;
    public CheckBox nav_download_location_selection;
    public CheckBox nav_download_count_selection;
    public CheckBox nav_number_parts_selection;
    public CheckBox nav_speed_limit_selection;
    public CheckBox nav_speed_limit_cascade_selection;
    public CheckBox nav_download_speed_limit_selection;
    public CheckBox nav_upload_speed_limit_selection;
    public CheckBox nav_smart_download_selection;
    public CheckBox nav_options_selection;
    public CheckBox nav_wifi_only_selection;
    public CheckBox nav_advance_download_method_selection;
    public CheckBox nav_disable_cataloguing_selection;
    public CheckBox nav_use_proxy_selection;
    public CheckBox nav_disable_torrent_support_selection;
    public CheckBox nav_retry_selection;
    public CheckBox nav_create_empty_file_selection;
    public CheckBox nav_wake_lock_selection;
    public CheckBox nav_wifi_lock_selection;
    public CheckBox nav_auto_restart_non_resumable_links_selection;
    public CheckBox nav_seed_finished_torrent_selection;
    public CheckBox nav_notifications_selection;
    public CheckBox nav_enable_notifications_selection;
    public CheckBox nav_play_sound_selection;
    public CheckBox nav_vibrate_selection;
    public CheckBox nav_notification_window_overlay_selection;
    public CheckBox nav_app_settings_selection;
    public CheckBox nav_follow_me_selection;
    public CheckBox nav_settings_selection;
    public CheckBox nav_password_manager_selection;
    public CheckBox nav_host_management_selection;
    public CheckBox nav_grabber_selection;
    public CheckBox nav_batch_download_selection;
    public CheckBox nav_saved_pages_selection;
    public CheckBox nav_share_selection;
    public CheckBox nav_tutorials_selection;
    public CheckBox nav_faq_selection;
    public CheckBox nav_browser_selection;
    public CheckBox nav_storage_info_selection;
    public CheckBox nav_translate_selection;
    public CheckBox nav_exit_selection;
    public ETextView nav_types_header;
    public ETextView nav_time_header;
    public ETextView nav_download_header;
    public ETextView nav_options_header;
    public ETextView nav_notifications_header;
    public ETextView nav_app_settings_header;
    public ViewGroup nav_types_container;
    public ViewGroup nav_time_container;
    public ViewGroup nav_download_container;
    public ViewGroup nav_options_container;
    public ViewGroup nav_notifications_container;
    public ViewGroup nav_app_settings_container;
    public ETextView nav_all;
    public ETextView nav_torrent;
    public ETextView nav_compressed;
    public ETextView nav_document;
    public ETextView nav_music;
    public ETextView nav_video;
    public ETextView nav_photo;
    public ETextView nav_program;
    public ETextView nav_other;
    public ETextView nav_today;
    public ETextView nav_week;
    public ETextView nav_month;
    public ETextView nav_year;
    public ETextView nav_all_time;
    public ESeekBar nav_download_count;
    public ESeekBar nav_number_parts;
    public ESeekBar nav_download_speed_limit;
    public ESeekBar nav_upload_speed_limit;
    public LTextView nav_download_location;
    public ESwitch nav_speed_limit;
    public ESwitch nav_speed_limit_cascade;
    public ESwitch nav_smart_download;
    public ESwitch nav_wifi_only;
    public ESwitch nav_advance_download_method;
    public ESwitch nav_disable_cataloguing;
    public ESwitch nav_use_proxy;
    public ESwitch nav_disable_torrent_support;
    public ESwitch nav_retry;
    public ESwitch nav_create_empty_file;
    public ESwitch nav_wake_lock;
    public ESwitch nav_wifi_lock;
    public ESwitch nav_auto_restart_non_resumable_links;
    public ESwitch nav_seed_finished_torrent;
    public ESwitch nav_enable_notifications;
    public ESwitch nav_play_sound;
    public ESwitch nav_vibrate;
    public ESwitch nav_notification_window_overlay;
    public ETextView nav_download_count_value;
    public ETextView nav_number_parts_value;
    public ETextView nav_download_speed_limit_value;
    public ETextView nav_upload_speed_limit_value;
    public ETextView nav_saved_pages;
    public View nav_types_divider;
    public View nav_time_divider;
    public View nav_download_divider;
    public View nav_options_divider;
    public View nav_notifications_divider;
    public TextView folder_write_access_note;

    public ActionBarDrawerToggle drawerToggle;
    public MaterialEditText urlEdit;
    public MaterialEditText nameEdit;
    public String currentPath;
    public FloatingActionsMenu fabMenu;
    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public View containerView;
    public MaterialProgressBar progressBar;
    public ExecutorService executor;
    public TextView statusText;
    public ViewGroup container;
    public ItemAdapter itemAdapter;
    public HistoryDatabase historyDatabase;
    public RecyclerView recyclerView;
    public DownloadServiceConnection serviceConnection;
    public DownloadService2 downloadService;
    public final DownloadReceiver downloadReceiver = new DownloadReceiver();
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
    public volatile int selectedMenuId = 2131362483;
    public final AtomicBoolean isRefreshing = new AtomicBoolean(false);
    public boolean showingDialog = false;
    /**
     * Each of these executors runs one task at a time, so tasks on the same executor run in the
     * order they were submitted and never overlap.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    public final ExecutorService fileExecutor = Executors.newSingleThreadExecutor();
    public final AtomicBoolean isLoading = new AtomicBoolean(false);
    public volatile boolean running = false;
    public boolean selectionMode = false;
    public final ThrottledUpdater updateHandler = new ThrottledUpdater();
    /**
     * java.util.Timer starts its background thread when constructed, so every instance of this
     * activity creates one. isTimerScheduled below tracks whether a task is already queued on it.
     */
    public final Timer timer = new Timer();
    public final AtomicBoolean isTimerScheduled = new AtomicBoolean(false);
    public boolean backPressed = false;
    public final AtomicBoolean isUpdating = new AtomicBoolean(false);
    public final Map cache = new HashMap<>();
    public final AtomicBoolean isRestoring = new AtomicBoolean(false);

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
    public static ThrottledUpdater accessUpdateHandler(MainActivity activity) {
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
        return activity.selectedMenuId;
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
        activity.updateFabVisibility(activity.viewPager.getCurrentItem());
    }

    public static AtomicBoolean accessTimerScheduled(MainActivity activity) {
        return activity.isTimerScheduled;
    }

    public static TabPagerAdapter accessPagerAdapter(MainActivity activity) {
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

    public static AppState accessSetPendingState(MainActivity activity, AppState state) {
        activity.appState = state;
        return state;
    }

    public static void accessDeleteDownloads(MainActivity activity, Collection collection) {
        activity.removeDownloads(collection);
    }

    public static String textOf(TextView view) {
        return MyAppCompatActivity.getTrimmedText(view);
    }

    public static Toolbar accessToolbar(MainActivity activity) {
        return activity.toolbar;
    }

    public static void accessSetHeader(MainActivity activity, TextPair pair) {
        activity.setTitles(pair);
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
        MyAppCompatActivity.setVisibility(activity.progressBar, show ? View.VISIBLE : View.GONE);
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
        activity.updateNavCounts(true);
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
        return activity.parseDownloadInfo(builder, content, strict);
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
        return activity.downloadAdapter;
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

    public static void accessReloadList(MainActivity activity) {
        activity.reloadList(false);
    }

    public static void reloadList(MainActivity activity) {
        activity.reloadList(false);
    }

    public static void reloadDownloads(MainActivity activity) {
        activity.reloadList(false);
    }

    /**
     * Loads the downloads from the database again and refreshes the tabs. Unless forced, nothing
     * starts while a load is running.
     */
    public final void reloadList(boolean force) {
        if (force || !isLoading.get()) {
            new LoadDownloadsTask().execute();
        }
    }

    public static boolean ignoreListChoice(MaterialDialog dialog, View view, int position, CharSequence text) {
        return false;
    }

    public static void accessClearSelection(MainActivity activity) {
        DownloadListFragment fragment = activity.pagerAdapter == null ? null
                : activity.pagerAdapter.getFragment(activity.viewPager.getCurrentItem());
        if (fragment != null) {
            fragment.finishActionMode(false, true);
        }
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
        info.setFileName(fileName);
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
        AppUtils.applyTheme(dialog);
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
            if (info.isTorrent() && AppUtils.shouldDeleteOnCancel() && !AppUtils.isNullOrEmpty(info.getTorrent().getTorrentPath())
                    && !DownloadManager.getInstance().getDatabase().isInUse(info.getTorrentInfoHash(), info.getKey())) {
                new SmartFile(info.getTorrent().getTorrentPath()).delete();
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
    @Subscribe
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
        return AppUtils.getPreferences(this.getApplicationContext()).getExit() != 0;
    }

    public final void onSettingsClick(View view) {
        AppUtils.handleBack(this);
    }

    public final void onSearchClick(View view) {
        this.fabMenu.collapseImmediately();
    }

    /**
     * A fresh DownloadInfo gets the default folder and the stored download defaults, then goes to
     * enqueueDownload with a new flag that starts false. That flag belongs to this click only and
     * is not shared with earlier downloads.
     */
    public final void onNewDownloadClick(View view) {
        FloatingActionsMenu menu = this.fabMenu;
        menu.collapse();
        DownloadInfo info = new DownloadInfo(true).setDirectory(
                        AppUtils.buildDownloadPath(
                                this.getApplicationContext(), AppUtils.getPreferences(this.getApplicationContext())
                                        .getDefaultFolder(),
                                7, false
                        )
                )
                .setUserAgent("");

        // Each default is read by a separate getDownloadDefaults call. The five values match only
        // if the settings don't change between these calls.
        info.setWifiOnly(AppUtils.getSettings(this.getApplicationContext(), false).isWifiOnly())
                .setRetryEnabled(AppUtils.getSettings(this.getApplicationContext(), false).isRetryEnabled())
                .setMaxRetries(AppUtils.getSettings(this.getApplicationContext(), false).getMaxRetries())
                .setProxy(AppUtils.getSettings(this.getApplicationContext(), false).isProxyEnabled())
                .setThreadCount(AppUtils.getSettings(this.getApplicationContext(), false).getThreadCount(), true)
                .applySpeedLimits(this.getApplicationContext());
        this.startDownload(info, new AtomicBoolean(false), false, null, null);
    }

    public final void onDownloadButtonClick(View v) {
        fabMenu.collapse();
        String linkToDownload = AppUtils.getDownloadDir(getApplicationContext());
        boolean downResumable = AppUtils.getSettings(getApplicationContext(), false).isAutoResume();
        // If the text is blank, a download is started without a URL being set, and its title is
        // built from two string resources.
        if (AppUtils.isBlankUrl(linkToDownload)) {
            DownloadInfo info = new DownloadInfo(true).setDirectory(AppUtils.buildDownloadPath(getApplicationContext(), AppUtils.getSettings(getApplicationContext()).getDefaultDir(), 7, false)).setUserAgent("");
            info.setWifiOnly(AppUtils.getSettings(getApplicationContext(), false).isWifiOnly()).setRetryEnabled(AppUtils.getSettings(getApplicationContext(), false).isRetryEnabled()).setMaxRetries(AppUtils.getSettings(getApplicationContext(), false).getMaxRetries()).setProxy(downResumable).setThreadCount(AppUtils.getSettings(getApplicationContext(), false).getThreadCount(), true).applySpeedLimits(getApplicationContext());
            startDownload(info, new AtomicBoolean(false), false, getString(2131954034) + ": " + getString(2131952447), null);
        } else {
            boolean videohls = AppUtils.isDirectFile(linkToDownload);
            // MEGA folders and direct files open the file list dialog, and Tumblr and Twitter
            // links open the multi-post dialog. Anything else goes through link extraction.
            if (AppUtils.getLinkType(linkToDownload) == LinkType.MEGA_FOLDER || videohls) {
                new DownloadFilesDialog(this, linkToDownload, downResumable, this).setDirectFile(videohls).show();
            } else if (AppUtils.isTumblrMedia(linkToDownload)) {
                new MultiPostSocialMediaDownloadDialog(linkToDownload, LinkType.TUMBLR, downResumable, this).load(this);
            } else if (AppUtils.isTwitterUrl(linkToDownload)) {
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
                DownloadInfo info = new DownloadInfo(true).setDirectory(AppUtils.buildDownloadPath(getApplicationContext(), AppUtils.getSettings(getApplicationContext()).getDefaultDir(), 7, false)).setUserAgent("");
                info.setWifiOnly(AppUtils.getSettings(getApplicationContext(), false).isWifiOnly()).setUrl(url).setRetryEnabled(AppUtils.getSettings(getApplicationContext(), false).isRetryEnabled()).setMaxRetries(AppUtils.getSettings(getApplicationContext(), false).getMaxRetries()).setProxy(downResumable).setThreadCount(AppUtils.getSettings(getApplicationContext(), false).getThreadCount(), true).applySpeedLimits(getApplicationContext());
                startDownload(info, new AtomicBoolean(true), false, null, null);
            }
        }
    }
    /**
     * ConcurrentHashMap accepts neither null keys nor null values.
     */
    public final ConcurrentHashMap<Integer, Object> activeTasks = new ConcurrentHashMap<>();
    public int selectedPosition = -1;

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
                    this.getDialog().setMaxProgress(downloadFolderSet.size() + cacheSet.size());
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
                    Set<String> downloadFolderSet = DownloadManager2.getInstance(MainActivity.this.getApplicationContext()).getDistinctPaths();
                    // History folders are merged into the set returned by getDownloadFolders.
                    // Being a set, duplicates are dropped.
                    downloadFolderSet.addAll(DownloadManager2.getInstance(MainActivity.this.getApplicationContext()).getRecentFolders());
                    String defaultDir = AppUtils.getSettings(MainActivity.this.getApplicationContext()).getDefaultDir();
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
                    String secondaryDir = AppUtils.getSettings(MainActivity.this.getApplicationContext()).getSecondaryDir(true);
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
                    String extraDir = AppUtils.getSettings(MainActivity.this.getApplicationContext()).getExtraDir(true);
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
                    AppUtils.toast(MainActivity.this.getApplicationContext(), MainActivity.this.getString(2131953180, Integer.valueOf(this.count)));
                }
            }
        }.execute();
    }

    public final void openBackupPicker(MaterialDialog p_dialog, Sentiment which) {
        // The picker is limited to the two backup extensions. Its result returns through
        // onActivityResult with request code 129.
        startActivityForResult(new Intent(this, FolderPicker.class).putExtra("type", 114).putExtra("extra_file_extensions", new String[]{"idmbak", "1dmbak"}), 129);
    }
    public MaterialEditText pathField;
    public View rootView;
    public TextView toolbarTitle;
    public ETextView emptyText;
    public final ConcurrentHashMap downloadMap = new ConcurrentHashMap<>();
    public final AtomicBoolean runningFlag = new AtomicBoolean(false);
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public final AtomicBoolean loadingFlag = new AtomicBoolean(false);
    public volatile boolean destroyed = false;
    public final EventListener eventListener = new EventListener();
    public final AtomicBoolean pendingRefresh = new AtomicBoolean(false);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            if(null != data && data.getBooleanExtra("close_app",false)){
                exitApp(true);
                return;
            }
            if(requestCode==155){
                if(resultCode == RESULT_OK){
                    Uri uri = data.getData();
                    String folder = uri.getScheme().equalsIgnoreCase("file") ? uri.getPath() : uri.getScheme().equalsIgnoreCase("content") ? SmartFile.getPathFromUri(getApplicationContext(), uri) : data.getDataString();
                    DownloadInfo info = new DownloadInfo(true).setDirectory(AppUtils.buildDownloadPath(getApplicationContext(),AppUtils.prefs(getApplicationContext()).getDownloadPath(),8,false));
                    info.setWifiOnly(AppUtils.getSettings(getApplicationContext(),false).isWifiOnly()).setUrl(folder).setRetryEnabled(AppUtils.getSettings(getApplicationContext(),false).isRetryEnabled())
                            .setMaxRetries(AppUtils.getSettings(getApplicationContext(),false).getMaxRetries()).setProxy(false).setThreadCount(AppUtils.getSettings(getApplicationContext(),false).getThreadCount(), true).applySpeedLimits(getApplicationContext());
                    Torrent torrent = new Torrent();
                    torrent.setSavePath(AppUtils.prefs(getApplicationContext()).getTorrentDir());
                    info.setTorrent(torrent);
                    startDownload(info,new AtomicBoolean(true),false,null,null);
                }else{
                    throw new Exception(getString(2131953216));
                }
            }
            else if(requestCode==150 || requestCode==151){
                final Callback2 callback = given0 -> handlePermissionResult(this,requestCode,(Boolean) given0);

                if(resultCode==RESULT_OK){
                    Uri uri = data.getData();
                    String currentPath = AppUtils.prefs(getApplicationContext()).getDownloadPath();
                    String selectedPath = SmartFile.getTreePath(getApplicationContext(),uri);
                    boolean sameFolders = selectedPath.equals(currentPath);
                    if(sameFolders || (!selectedPath.startsWith(currentPath+"/")) || new SmartFile(currentPath).isDirectory()){
                        int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getContentResolver().takePersistableUriPermission(uri,flags);
                        AppUtils.setPersistPermission(getApplicationContext(),true);
                    }
                    if(sameFolders){
                        callback.run(Boolean.TRUE);
                    }
                    else{
                        final String path = currentPath;
                        final boolean externalDocuments = "com.android.externalstorage.documents".equals(uri.getAuthority());
                        final MainActivity activity = MainActivity.this;
                        new MaterialDialog.Builder(MainActivity.this).autoDismiss(false).canceledOnTouchOutside(false).title(getString(2131954034)+"!")
                                .content(TextUtils.concat(getBoldString(2131952439,new CharSequence[]{selectedPath, path}),"\n\n",getBoldString(2131952017,new CharSequence[]{getString(2131954217).toUpperCase()})))
                                .positiveText(2131951697).negativeText(2131951683).neutralText(2131954217)
                                .onPositive((di, which) -> activity.onStorageDenied(path,requestCode,di,which))
                                .onNegative((di, which) -> onStorageRetry(callback,di,which))
                                .onNeutral((di, which) -> activity.onStorageCancel(externalDocuments,di,which)).show();
                    }
                }else{
                    callback.run(Boolean.FALSE);
                }
            }
            else if(requestCode==141){
                if(resultCode==RESULT_OK){
                    Uri uri = data.getData();
                    int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(uri,flags);
                    AppUtils.setPersistPermission(getApplicationContext(),true);
                }
            }
            else if(requestCode==135){
                if(resultCode==RESULT_OK){
                    new SettingsSaveTask(false).execute();
                }
            }
            else if(requestCode==122){
                new RefreshTask(true,true).execute();
                pagerAdapter.refresh();
            }
            else if(requestCode==121){
                new SettingsSaveTask(false).execute();
            }
            else if(requestCode==120){
                new SettingsSaveTask(false).execute();
            }
            else if(requestCode==116){
                if(resultCode==RESULT_OK){
                    new RefreshTask(false,false).execute();
                    itemAdapter.notifyChange("nav_download_location_selection", DownloadUtils.getLocation(this));
                    new SettingsSaveTask(false,true).execute();
                }
            }
            else if(requestCode==114){
                if(resultCode==RESULT_OK){
                    String value = data.getStringExtra("result");
                    if(!AppUtils.isEmpty(value)){
                        new MultiDownloadTask(value).execute();
                        return;
                    }
                }
                AppUtils.toast(getApplicationContext(),getString(2131953863));
            }
            else if(requestCode==123){
                if(null != pathField && resultCode==RESULT_OK){
                    String value = data.getStringExtra("result");
                    if(!AppUtils.isEmpty(value)){
                        runningFlag.set(true);
                        pathField.setEnabled(true);
                        pathField.setTextProgrammatically(value);
                        pathField.setSelection(pathField.length());
                        DownloadManager.getInstance().getRepository().saveFolder(value);
                    }
                }
            }
            else if(requestCode==124){
                if(null != pathField && null != nameEdit && resultCode==RESULT_OK){
                    String value = data.getStringExtra("result");
                    if(!AppUtils.isEmpty(value)){
                        File file = new File(value);
                        nameEdit.setText(file.getName()); pathField.setTextProgrammatically(file.getParentFile().getAbsolutePath());
                    }
                }
            }
            else if(requestCode==126){
                if(resultCode==RESULT_OK){
                    Uri uri = data.getData();
                    int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(uri,flags);
                    AppUtils.setPersistPermission(getApplicationContext(),true);
                    String selectedPath = SmartFile.getTreePath(getApplicationContext(),uri);
                    if(!AppUtils.isWritable(getApplicationContext(),selectedPath)){
                        AppUtils.prefs(getApplicationContext()).setExternalPath(selectedPath);
                        AppUtils.prefs(getApplicationContext()).setExternalFolder(new SmartFile(selectedPath).isDirectory());
                        AppUtils.getSettings(getApplicationContext()).putString("external_card_path",selectedPath);
                    }
                    AppUtils.prefs(getApplicationContext()).setDownloadPath(selectedPath);
                    AppUtils.getSettings(getApplicationContext()).putString("download_folder_new",selectedPath);
                    new RefreshTask(false,false).execute();
                    itemAdapter.notifyChange("nav_download_location_selection", DownloadUtils.getLocation(this));
                    try{
                        sendBroadcast(new Intent("intent.action.ACTION_DOWNLOAD_LOCATION_SELECTED"));
                    }catch (Throwable e){
                    }
                    new SettingsSaveTask(false,true).execute();
                }else if(AppUtils.isEmpty(AppUtils.prefs(getApplicationContext()).getDownloadPath())){
                    if(!AppUtils.isEmpty(AppUtils.prefs(getApplicationContext()).getDownloadPathAlt(false))){
                        AppUtils.prefs(getApplicationContext()).setDownloadPath(AppUtils.prefs(getApplicationContext()).getDownloadPathAlt(false));
                        AppUtils.getSettings(getApplicationContext()).putString("download_folder_new",AppUtils.prefs(getApplicationContext()).getDownloadPathAlt(false));
                    }
                    else{
                        AppUtils.prefs(getApplicationContext()).setDownloadPath(AppUtils.getDefaultDownloadPath());
                        AppUtils.getSettings(getApplicationContext()).putString("download_folder_new",AppUtils.getDefaultDownloadPath());
                    }
                    new RefreshTask(false,false).execute();
                    itemAdapter.notifyChange("nav_download_location_selection", DownloadUtils.getLocation(this));
                    new SettingsSaveTask(false,true).execute();
                }
            }
            else if(requestCode==128){
                if(resultCode==RESULT_OK){
                    final String prefPath = null == data ? null : data.getStringExtra("result");
                    if(!AppUtils.isEmpty(prefPath)){
                        new ProgressTask<Void>(MainActivity.this,true){

                            public FlaggedText result;

                            public final void showDetails(MaterialDialog dialog, Sentiment which) {
                                try{
                                    Context context = MainActivity.this;
                                    AppUtils.showDialogMessage(context, context.getString(2131951691),null,this.result.getText().toString());
                                }catch (Throwable e){
                                    AppUtils.toast(getApplicationContext(), e.getMessage());
                                }
                            }

                            @Override
                            public Void doInBackground() {
                                ZipJsonWriter writer = null;
                                SmartFile backup = null;
                                try{
                                    List filePaths = new ArrayList();
                                    List kinds = DownloadUtils.getExportKinds(data.getSerializableExtra("extra_return_object"));
                                    if(kinds.size() == 0){
                                        throw  new Exception(getString(2131953226));
                                    }
                                    backup = new SmartFile(prefPath+"/"+ "1DM_Data_" + AppUtils.DATE_FORMAT.format(new Date()) + ".1dmbak");
                                    writer = new ZipJsonWriter(backup);
                                    if(kinds.contains(0)){
                                        Map settings = new HashMap();
                                        AppSettings prefsSource = AppUtils.getSettings(getApplicationContext());
                                        boolean all = kinds.contains(5);
                                        Set exceptions = AppUtils.newSet(String.CASE_INSENSITIVE_ORDER,new String[]{"gdoauthinfo"});
                                        for(PrefEntry entry : (Collection<PrefEntry>) prefsSource.getEntries()){
                                            if (all || !exceptions.contains(entry.getKey())){
                                                settings.put(entry.getKey(),entry.getValue());
                                            }
                                        }
                                        settings.put("abmfe",String.valueOf(AppUtils.getAbMobileFlag()));
                                        if(AppUtils.getAbLastUpdate() > 0L){
                                            settings.put("abmflut",String.valueOf(AppUtils.getAbLastUpdate()));
                                        }
                                        if(!TextUtils.isEmpty(AppUtils.getDomainFilterRule())){
                                            settings.put("dbfrl", AppUtils.getDomainFilterRule());
                                        }
                                        String gl = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("belpo",null);
                                        if(!TextUtils.isEmpty(gl)){
                                            settings.put("belpo", gl);
                                        }
                                        // write settings
                                        writer.writeJson("idm_settings.json",settings);
                                        settings.clear();
                                        List shortCuts = DownloadUtils.getDownloadsSnapshot();
                                        List menuItems  = DownloadManager2.getInstance(getApplicationContext()).getBrowserShortcutMenuStrip();
                                        List items = new ArrayList((null != shortCuts ? shortCuts.size() : 0) + (null != menuItems ? menuItems.size() : 0 ));
                                        if(null != shortCuts){
                                            items.addAll(shortCuts);
                                        }
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        if(null != menuItems && menuItems.size() > 0){
                                            items.addAll(menuItems);
                                            writer.writeJson(JsonHelper.getInstance().getGson(), "key_browser_menu_strip.json",menuItems);
                                            menuItems.clear();
                                            if(isCancelled()){
                                                throw new CancelledException();
                                            }
                                        }
                                        if(items.size() > 0){
                                            File iconsDir =  new File(getFilesDir(),"icons");
                                            InputStream is = null; ZipEntry entry = null;
                                            for(MenuItem2 item : (List<MenuItem2>)items){
                                                if(isCancelled()){
                                                    throw new CancelledException();
                                                }
                                                try{
                                                    SmartFile file = new SmartFile(iconsDir, item.getIconKey()+".png");
                                                    if(!file.exists()){
                                                        continue;
                                                    }
                                                    is = file.openInput();
                                                    entry = new ZipEntry("shortcut_icon_" + file.getName());
                                                    writer.putNextEntry(entry);
                                                    byte[] buffer = new byte[8096]; int len = 0;
                                                    while ((len = is.read(buffer)) >= 0) {
                                                        writer.write(buffer, 0, len);
                                                    }
                                                    writer.closeEntry();
                                                }catch (Throwable e){
                                                }finally {
                                                    AppUtils.closeQuietly(is);
                                                    is = null;
                                                }
                                            }
                                            items.clear();
                                        }
                                    }
                                    if(kinds.contains(1)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        DocumentBuilderFactory dbf=   DocumentBuilderFactory.newInstance();
                                        DocumentBuilder db = dbf.newDocumentBuilder();
                                        List downloads = DownloadManager.getInstance().getDownloads(false);
                                        Collections.sort(downloads,new DownloadComparator(getSortOrder(MainActivity.this)));
                                        // split into maps of limited size to reduce memory usage
                                        Map collectionOfMaps = new HashMap();
                                        int mapIndex = 0;
                                        for(DownloadInfo downloadInfo : (List<DownloadInfo>) downloads){
                                            if(isCancelled()){
                                                throw new CancelledException();
                                            }
                                            LinkedHashMap downloadMap = (LinkedHashMap) collectionOfMaps.get(mapIndex);
                                            if(null == downloadMap || downloadMap.size() > 450){
                                                if(null != downloadMap){
                                                    mapIndex++;
                                                }
                                                downloadMap = new LinkedHashMap();
                                                collectionOfMaps.put(mapIndex, downloadMap);
                                            }
                                            downloadMap.put(downloadInfo.getKey(),downloadInfo);
                                        }
                                        downloads.clear();
                                        for(Map.Entry record : (Set<Map.Entry>) collectionOfMaps.entrySet()){
                                            List results = DownloadManager.getInstance().getRepository().getResults((LinkedHashMap) record.getValue(),this);
                                            if(isCancelled()){
                                                throw new CancelledException();
                                            }
                                            Collections.sort(results,new DownloadInfoComparator(getSortOrder(MainActivity.this)));
                                            for(DownloadResult result : (List<DownloadResult>)results){
                                                if(isCancelled()){
                                                    throw new CancelledException();
                                                }
                                                String xml = buildDownloadXml(MainActivity.this,db,result.getInfo(),result.getThreads(),true,true);
                                                writer.writeJson("download_info_"+result.getInfo().getId()+".json",xml);
                                            }
                                            results.clear();
                                            ((LinkedHashMap) record.getValue()).clear();
                                        }
                                        collectionOfMaps.clear();
                                    }
                                    if(kinds.contains(2)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        writer.writeJson(JsonHelper.getInstance().getGson(), "key_bookmarks.json", DownloadUtils.loadBookmarks(getApplicationContext()));
                                    }
                                    if(kinds.contains(3)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        writer.writeJson(JsonHelper.getInstance().getGson(), "key_history.json", historyDatabase.getAllHistoryRecordsForExport(this));
                                    }
                                    if(kinds.contains(4)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        List tabInfos = DownloadManager2.getInstance(getApplicationContext()).getBrowserTabs();
                                        if(tabInfos.size() > 0){
                                            writer.writeJson("key_last_saved_tabs_2.json",tabInfos);
                                            tabInfos.clear();
                                        }
                                    }
                                    if(kinds.contains(5)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        List credentials = DownloadManager2.getInstance(getApplicationContext()).getCredentials();
                                        if(null != credentials){
                                            writer.writeJson("key_passwords.json", credentials);
                                            credentials.clear();
                                        }
                                    }
                                    if(kinds.contains(6)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        List pages = DownloadManager2.getInstance(getApplicationContext()).getSavedPages();
                                        if(pages.size() > 0){
                                            for(SavedPage page : (List<SavedPage>)pages){
                                                if(isCancelled()){
                                                    throw new CancelledException();
                                                }
                                                String fileKey = new File(page.getFilePath()).getName();
                                                if(!AppUtils.startsWith(fileKey,"page_")){
                                                    fileKey = "page_filename_" + fileKey;
                                                }
                                                String iconKey = "icon_" + AppUtils.defaultIfNull(page.getUuid(), UUID.randomUUID().toString()) + ".png";
                                                filePaths.add(new StringPair(page.getFilePath(), fileKey));
                                                filePaths.add(new StringPair(page.getIconPath(), iconKey));
                                                // store relative names instead of absolute paths
                                                page.setFilePath(fileKey);
                                                page.setIconPath(iconKey);
                                            }
                                            writer.writeJson(JsonHelper.getInstance().getGson(), "key_saved_pages.json",pages);
                                            pages.clear();
                                        }
                                    }
                                    if(kinds.contains(7)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        Map limits = DownloadManager2.getInstance(getApplicationContext()).getDomainPartLimits();
                                        if(null != limits){
                                            writer.writeJson("key_domain_part_limit.json",limits.values());
                                            limits.clear();
                                        }
                                    }
                                    if(kinds.contains(8)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        Map limits = DownloadManager2.getInstance(getApplicationContext()).getWebsiteDownloadLimits();
                                        if(null != limits){
                                            writer.writeJson("key_website_limit.json",limits.values());
                                            limits.clear();
                                        }
                                    }
                                    if(kinds.contains(9)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        List whitelist = new ArrayList(DownloadManager2.getInstance(getApplicationContext()).getHostWhitelist());
                                        if(null != whitelist){
                                            writer.writeJson("key_adblock_whitelist2.json",whitelist);
                                            whitelist.clear();
                                        }
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        List sources = DownloadManager2.getInstance(getApplicationContext()).getAdblockSources(new AtomicInteger(0));
                                        if(null != sources){
                                            writer.writeJson(JsonHelper.getInstance().getGson(), "key_adblock_filter_sources.json",sources);
                                            sources.clear();
                                        }
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        FilterDatabase rules = DownloadUtils.getFilterDatabase(getApplicationContext());
                                        List manual = rules.getManualFilters();
                                        if(null != manual){
                                            writer.writeJson(JsonHelper.getInstance().getGson(), "key_adblock_manual_filters.json",manual);
                                            manual.clear();
                                        }
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        List bads = rules.getBadFilters();
                                        if(null != bads){
                                            writer.writeJson(JsonHelper.getInstance().getGson(), "key_adblock_bad_filters.json",bads);
                                            bads.clear();
                                        }
                                    }
                                    if(kinds.contains(10)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        Map enabled = DownloadManager2.getInstance(getApplicationContext()).getDrmVideoResponses();
                                        if(null != enabled){
                                            writer.writeJson("key_drm_video_play_response.json",enabled);
                                            enabled.clear();
                                        }
                                    }
                                    if(kinds.contains(11)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        Set disabled = DownloadManager2.getInstance(getApplicationContext()).getDisabledContextMenuDomains();
                                        if(null != disabled){
                                            writer.writeJson("key_disable_context_menu_response.json",disabled);
                                            disabled.clear();
                                        }
                                    }
                                    if(kinds.contains(12)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        Map sites = DownloadManager2.getInstance(getApplicationContext()).getWebsiteSettings();
                                        if(null != sites){
                                            writer.writeJson(JsonHelper.getInstance().getGson(), "key_site_settings.json",sites.values());
                                            sites.clear();
                                        }
                                    }
                                    if(kinds.contains(13)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        Map hosts = DownloadManager2.getInstance(getApplicationContext()).getUrlAppMappings();
                                        if(null != hosts){
                                            writer.writeJson("key_domain_to_app_mapping.json",hosts);
                                            hosts.clear();
                                        }
                                    }
                                    // copy the files of the saved pages into the archive
                                    if(filePaths.size() > 0){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        for(StringPair pair : (List<StringPair>)filePaths){
                                            if(isCancelled()){
                                                throw new CancelledException();
                                            }
                                            InputStream fis = null; ZipEntry entry = null;
                                            try{
                                                SmartFile source = new SmartFile(pair.getKey());
                                                fis = source.openInput();
                                                entry = new ZipEntry(pair.getValue());
                                                writer.putNextEntry(entry);
                                                byte[] buffer = new byte[8096]; int len = 0;
                                                while ((len = fis.read(buffer)) >= 0) {
                                                    writer.write(buffer, 0, len);
                                                }
                                                writer.closeEntry();
                                            }
                                            catch (Throwable e){
                                            }finally {
                                                AppUtils.closeQuietly(fis);
                                                fis = null;
                                            }
                                        }
                                        filePaths.clear();
                                    }
                                    if(isCancelled()){
                                        throw new CancelledException();
                                    }
                                    writer.flush();
                                    AppUtils.closeQuietly(writer);
                                    result = new FlaggedText(false,backup.getPath());
                                }catch (Throwable e){
                                    try{
                                        AppUtils.closeQuietly(writer);
                                        AppUtils.deleteFile(backup);
                                        if(e instanceof CancelledException){
                                            result = null;
                                        }else{
                                            result = new FlaggedText(true,e.getMessage());
                                        }
                                    }finally {
                                        AppUtils.closeQuietly(writer);
                                    }
                                }
                                finally {
                                    AppUtils.closeQuietly(writer);
                                }
                                return null;
                            }

                            @Override
                            public void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                FlaggedText current = this.result;
                                if(null != current){
                                    if (current.isFlag()) {
                                        AppUtils.toast(getApplicationContext(), this.result.getText());
                                    } else{
                                        new MaterialDialog.Builder(MainActivity.this)
                                                .title(2131952850).cancelable(false)
                                                .content(getBoldString(2131952580,new CharSequence[]{this.result.getText()}))
                                                .positiveText(2131951685).neutralText(2131951691)
                                                .onNeutral((dialog, which) -> showDetails(dialog, which)).show();
                                    }
                                }
                            }

                        }.execute();

                    }else{
                        AppUtils.toast(getApplicationContext(), getString(2131952867));
                    }
                }
            }
            else if(requestCode==130){
                if(resultCode==RESULT_OK){
                    final String prefPath = null == data ? null : data.getStringExtra("result");
                    if(!AppUtils.isEmpty(prefPath)){
                        new ProgressTask<Void>(MainActivity.this){

                            public SmartFile exportFile = null;

                            @Override
                            public Void doInBackground() throws IOException, ParserConfigurationException, TransformerException {
                                try{
                                    String downloadKey  = data.getStringExtra("extra_data");
                                    OutputStream os = null;
                                    DownloadInfo info = AppUtils.isEmpty(downloadKey) ? null : (DownloadInfo) getDownloadMap(MainActivity.this).get(downloadKey);
                                    if(null != info){
                                        try{
                                            try{
                                                try{
                                                    exportFile = new SmartFile(prefPath+"/1DM_Download_" + info.getFileName() + "_" +AppUtils.DATE_FORMAT.format(new Date())+ ".1dm");
                                                    os = exportFile.openOutput();
                                                }catch (IOException e){
                                                    // retry without the download name in the file name
                                                    AppUtils.closeQuietly(os);
                                                    AppUtils.deleteFile(exportFile);
                                                    exportFile = new SmartFile(prefPath+"/1DM_Download_" + AppUtils.DATE_FORMAT.format(new Date())+ ".1dm");
                                                    os = exportFile.openOutput();
                                                }
                                            }
                                            catch (Exception e){
                                                AppUtils.deleteFile(exportFile);
                                                throw e;
                                            }
                                            try{
                                                os.write(String.valueOf(buildDownloadXml(MainActivity.this,DocumentBuilderFactory.newInstance().newDocumentBuilder(),info,DownloadManager.getInstance().getRepository().getSettings(info.getKey()),false,false)).getBytes("UTF-8"));
                                                os.flush();
                                            }catch (Exception e){
                                                AppUtils.deleteFile(exportFile);
                                                throw e;
                                            }
                                        }
                                        finally {
                                            AppUtils.closeQuietly(os);
                                        }
                                    }
                                    return null;
                                }catch (Throwable undeclared){
                                    throw rethrow(undeclared);
                                }
                            }

                            @Override
                            public void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                if(null != exportFile){
                                    AppUtils.toast(getApplicationContext(), Html.fromHtml(getString(2131952574,"<b>"+exportFile.getPath()+"</b>")));
                                }
                            }

                            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                                throw (T) thrown;
                            }

                        }.execute();

                    }else{
                        AppUtils.toast(getApplicationContext(), getString(2131952867));
                    }
                }
            }
            else if(requestCode==129){
                if(resultCode==RESULT_OK) {
                    try{
                        final String prefPath = null == data ? null : data.getStringExtra("result");
                        if (AppUtils.isEmpty(prefPath)) {
                            AppUtils.toast(getApplicationContext(), getString(2131952858));
                        } else {
                            final SmartFile backup = new SmartFile(prefPath);
                            if (!backup.exists()) {
                                AppUtils.toast(getApplicationContext(), getString(2131952858));
                            } else {
                                // maps the position in the dialog to the kind of data
                                final Map indices = new HashMap<>(13);
                                indices.put(0, 0);indices.put(1, 12);indices.put(2, 1);indices.put(3, 2);indices.put(4, 3);
                                indices.put(5, 4);indices.put(6, 5);indices.put(7, 6);indices.put(8, 7);indices.put(9, 8);
                                indices.put(10, 9);indices.put(11, 10);indices.put(12, 11);indices.put(13, 13);
                                final MainActivity activity = this;
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(this).title(getString(2131952820)).cancelable(false).canceledOnTouchOutside(false);
                                MaterialDialog.Builder dialogBuilder = builder.items(getString(com.ironsource.adapters.aps.R.string.settings),
                                        getString(2131953812), getString(2131951671), getString(2131951663),
                                        getString(2131951677), getString(2131952891), getString(2131952745),
                                        getString(2131953647), getString(2131952905), getString(2131954341), getString(2131952763), getString(2131952365), getString(2131952679),getString(2131952300))
                                        .itemsCallbackMultiChoice(new Integer[]{0, 1, 2, 3, 4,5,6,7,8,9,10,11,12,13},(dialog, which, text) -> onFieldsChosen(dialog,which,text));
                                dialogBuilder.positiveText(getString(2131952820)).negativeText(getString(2131951679)).onNegative((materialDialog, dialogAction) -> onBrowserSettingPicked(materialDialog,dialogAction)).onPositive(new MaterialDialog.AppDialogListener() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, Sentiment which) {
                                        Integer[] selectedIndices = dialog.getSelectedIndices();
                                        if (null != selectedIndices && selectedIndices.length != 0) {
                                            dialog.dismiss();
                                            final List kinds = new ArrayList(selectedIndices.length);
                                            for (int i = 0; i < selectedIndices.length; i++) {
                                                kinds.add((Integer) indices.get(selectedIndices[i]));
                                            }
                                            new ProgressTask<Void>(MainActivity.this) {

                                                public FlaggedText result;
                                                public boolean reloadDownloads = false;
                                                public boolean reloadSettings = false;
                                                public boolean reloadTabs = false;
                                                public boolean hasUpdates = false;
                                                public boolean hasTileChanges = false;

                                                public final void parseSettingsJson(DocumentBuilder db, Set downloadSet, byte[] bytes, String destRoot, Set files) {
                                                    try {
                                                        reloadDownloads = false;
                                                        if (null != bytes && bytes.length != 0) {
                                                            String dataAscii = new String(Base64.decode(bytes, Base64.NO_WRAP));
                                                            Map map = (Map) AppUtils.getGson().fromJson(dataAscii, new TypeToken<Map<String, Object>>() {
                                                            }.getType());
                                                            if (null != map) {
                                                                Object downloads = map.remove("key_downloads");
                                                                Object bookmarks = map.remove("key_bookmarks");
                                                                Object history = map.remove("key_history");
                                                                map.remove("key_last_saved_tabs");
                                                                Object tabs = map.remove("key_last_saved_tabs_2");
                                                                Object passwords = map.remove("key_passwords");
                                                                Object entries = map.remove("key_saved_pages");
                                                                if (TextUtils.isEmpty(destRoot)) {
                                                                    entries = null;
                                                                }
                                                                Object limits = map.remove("key_domain_part_limit");
                                                                Object websites = map.remove("key_website_limit");
                                                                Object drmResponses = map.remove("key_drm_video_play_response");
                                                                Object disabledContextMenu = map.remove("key_disable_context_menu_response");
                                                                if (kinds.contains(0)) {
                                                                    AppSettings preferences = AppUtils.getSettings(getApplicationContext());
                                                                    preferences.setAutoCommit(false);
                                                                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                                                                        if (null != entry.getValue()) {
                                                                            preferences.putString((String) entry.getKey(), entry.getValue().toString());
                                                                        }
                                                                    }
                                                                    preferences.remove("server_check_day");
                                                                    preferences.setAutoCommit(true);
                                                                    AppUtils.getSettings(getApplicationContext(), true);
                                                                    reloadDownloads = true;
                                                                    DownloadUtils.applySettings(getApplicationContext());
                                                                }
                                                                if (kinds.contains(1) && downloads instanceof List) {
                                                                    List xmlList = (List) downloads;
                                                                    while (xmlList.size() > 0) {
                                                                        String xmlString = (String) xmlList.remove(0);
                                                                        DownloadResult download = accessParseDownloadXml(MainActivity.this, db, xmlString, true);
                                                                        if (null != download) {
                                                                            if (!downloadSet.contains(download.getInfo().getKey().toUpperCase())) {
                                                                                DownloadManager.getInstance().getRepository().saveDownload(download.getInfo(), download.getThreads(), false);
                                                                            }
                                                                            download.release();
                                                                        }
                                                                    }
                                                                    reloadSettings = true;
                                                                }
                                                                if (kinds.contains(2) && !AppUtils.isNullJson(bookmarks)) {
                                                                    List bookmarkItems = (List) AppUtils.getGson().fromJson(bookmarks.toString(), new TypeToken<List<BookMarkItem>>() {
                                                                    }.getType());
                                                                    if (null != bookmarkItems) {
                                                                        BookmarksMap bookmarksMap = DownloadUtils.getBookmarksMap(getApplicationContext());
                                                                        for (BookMarkItem item : (List<BookMarkItem>) bookmarkItems) {
                                                                            if (!bookmarksMap.containsKey(item.getUrl())) {
                                                                                item.setImageId(0);
                                                                                bookmarksMap.put(item.getUrl(), item);
                                                                            }
                                                                        }
                                                                        ArrayList toWrite = new ArrayList<>(bookmarksMap.values());
                                                                        BookmarkSort.sort(MainActivity.this, toWrite);
                                                                        new BookmarksWriter(toWrite, getFilesDir()).run();
                                                                    }
                                                                }
                                                                if (kinds.contains(3) && !AppUtils.isNullJson(history)) {
                                                                    List historyRecords = (List) JsonHelper.getInstance().fromJsonList(history.toString(), new TypeToken<List<HistoryRecord>>() {
                                                                    }.getType());
                                                                    if (null != historyRecords) {
                                                                        boolean transactionStarted = historyDatabase.beginTransaction();
                                                                        try {
                                                                            for (HistoryRecord record : (List<HistoryRecord>) historyRecords) {
                                                                                historyDatabase.visitHistoryItem(record.getUrl(), record.getTitle(), record.getModifiedDate());
                                                                            }
                                                                            if (transactionStarted) {
                                                                                historyDatabase.setTransactionSuccessful();
                                                                            }
                                                                        } finally {
                                                                            if (transactionStarted) {
                                                                                historyDatabase.endTransaction();
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                if (kinds.contains(4) && !AppUtils.isNullJson(tabs)) {
                                                                    List tabInfos = (List) AppUtils.getGson().fromJson(tabs.toString(), new TypeToken<List<StringPair>>() {
                                                                    }.getType());
                                                                    if (null != tabInfos) {
                                                                        DownloadManager2.getInstance(getApplicationContext()).clearBrowserTabUrls();
                                                                        int index = 0;
                                                                        for (StringPair item : (List<StringPair>) tabInfos) {
                                                                            if (AppUtils.startsWith(item.getKey(), "data:")) {
                                                                                continue;
                                                                            }
                                                                            DownloadManager2.getInstance(getApplicationContext()).saveBrowserTab(++index, item.getKey(), item.getValue(), item.isFlag(), 0);
                                                                        }
                                                                    }
                                                                }
                                                                if (kinds.contains(5) && !AppUtils.isNullJson(passwords)) {
                                                                    List credentials = (List) AppUtils.getGson().fromJson(passwords.toString(), new TypeToken<List<Credential>>() {
                                                                    }.getType());
                                                                    if (null != credentials) {
                                                                        for (Credential credential : (List<Credential>) credentials) {
                                                                            DownloadManager2.getInstance(getApplicationContext()).saveCredential(0L, credential.getDomain(), credential.getUsername(), credential.getPassword(), credential.isUseForSubdomain(), false, false);
                                                                        }
                                                                    }
                                                                    AppUtils.setPasswordsFlag(true);
                                                                }
                                                                if (kinds.contains(6) && !AppUtils.isNullJson(entries)) {
                                                                    List pages = (List) AppUtils.getGson().fromJson(entries.toString(), new TypeToken<List<SavedPage>>() {
                                                                    }.getType());
                                                                    if (null != pages) {
                                                                        Set set = DownloadManager2.getInstance(getApplicationContext()).getSavedPageKeys();
                                                                        for (SavedPage page : (List<SavedPage>) pages) {
                                                                            if (!set.contains(page.getUuid())) {
                                                                                page.setFilePath(destRoot + "/" + (page.getFilePath().startsWith("page_filename_") ? page.getFilePath().substring(14) : page.getFilePath()));
                                                                                page.setIconPath(destRoot + "/" + page.getIconPath());
                                                                                if (!DownloadManager2.getInstance(getApplicationContext()).saveSavedPage(page)) {
                                                                                    files.add(page.getFilePath());
                                                                                    files.add(page.getIconPath());
                                                                                }
                                                                            } else {
                                                                                files.add(page.getFilePath());
                                                                                files.add(page.getIconPath());
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                if (kinds.contains(7) && !AppUtils.isNullJson(limits)) {
                                                                    List domainPartLimits = (List) AppUtils.getGson().fromJson(limits.toString(), new TypeToken<List<DomainPartLimit>>() {
                                                                    }.getType());
                                                                    if (null != domainPartLimits) {
                                                                        for (DomainPartLimit limit : (List<DomainPartLimit>) domainPartLimits) {
                                                                            DownloadManager2.getInstance(getApplicationContext()).savePartLimit(0L, limit.getDomain(), limit.getPartLimit(), limit.isUseForSubdomain(), false);
                                                                        }
                                                                    }
                                                                    AppUtils.setDomainPartFlag(true);
                                                                }
                                                                if (kinds.contains(8) && !AppUtils.isNullJson(websites)) {
                                                                    List websiteLimits = (List) AppUtils.getGson().fromJson(websites.toString(), new TypeToken<List<DownloadConfig>>() {
                                                                    }.getType());
                                                                    if (null != websiteLimits) {
                                                                        for (DownloadConfig config : (List<DownloadConfig>) websiteLimits) {
                                                                            DownloadManager2.getInstance(getApplicationContext()).addWebsiteLimit(config, false);
                                                                        }
                                                                    }
                                                                    AppUtils.setWebsiteLimitFlag(true);
                                                                }
                                                                if (kinds.contains(10) && !AppUtils.isNullJson(drmResponses)) {
                                                                    Map responses = (Map) AppUtils.getGson().fromJson(drmResponses.toString(), new TypeToken<Map<String, Integer>>() {
                                                                    }.getType());
                                                                    if (null != responses && responses.size() > 0) {
                                                                        for (Map.Entry entry : (Set<Map.Entry>) responses.entrySet()) {
                                                                            if (((Integer) entry.getValue()).intValue() == 1) {
                                                                                DownloadManager2.getInstance(getApplicationContext()).enableDrm((String) entry.getKey());
                                                                            } else {
                                                                                DownloadManager2.getInstance(getApplicationContext()).disableDrm((String) entry.getKey());
                                                                            }
                                                                        }
                                                                        reloadTabs = true;
                                                                    }
                                                                }
                                                                if (kinds.contains(11) && !AppUtils.isNullJson(disabledContextMenu)) {
                                                                    Set rules = (Set) AppUtils.getGson().fromJson(disabledContextMenu.toString(), new TypeToken<Set<String>>() {
                                                                    }.getType());
                                                                    if (null != rules && rules.size() > 0) {
                                                                        for (String rule : (Set<String>) rules) {
                                                                            DownloadManager2.getInstance(getApplicationContext()).saveDomainDisableContextMenu(rule);
                                                                        }
                                                                        reloadTabs = true;
                                                                    }
                                                                }
                                                                result = new FlaggedText(false, getString(2131952827));
                                                                map.clear();
                                                            } else {
                                                                result = new FlaggedText(true, getString(2131952858));
                                                            }
                                                        } else {
                                                            result = new FlaggedText(true, getString(2131952858));
                                                        }
                                                    } catch (Throwable e) {
                                                        result = new FlaggedText(true, e.getMessage());
                                                    }
                                                }

                                                @Override
                                                public Void doInBackground() throws IOException, ParserConfigurationException, JSONException, SAXException{
                                                    try {
                                                        DocumentBuilder db = null; SQLiteDatabase database = null; Set downloadSet = null;
                                                        try {
                                                            db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                                                            database = DownloadManager2.getInstance(getApplicationContext()).getDatabase();
                                                            database.beginTransaction();
                                                            downloadSet = DownloadManager2.getInstance(getApplicationContext()).getDownloadNames();
                                                            if (!backup.getName().toLowerCase().endsWith(".idmbak") && !backup.getName().toLowerCase().endsWith(".1dmbak")) {
                                                                // plain settings file
                                                                parseSettingsJson(db, downloadSet, AppUtils.readBytes(backup), null, new HashSet(0));
                                                            } else {
                                                                DownloadBatch batch = new DownloadBatch(false,this);
                                                                ZipInputStream zis = null;
                                                                try {
                                                                    List folders = DownloadUtils.getBackupFolders(getApplicationContext());
                                                                    String destRoot = folders.size() > 0 ? (String) folders.get(0) : null;
                                                                    File iconsDir = new File(getFilesDir(),"icons");
                                                                    InputStream fis = backup.openInput(); zis = new ZipInputStream(fis); ZipEntry entry = null;
                                                                    InputStreamReader reader = new InputStreamReader(zis);
                                                                    byte[] buffer = new byte[8192]; int len = 0;
                                                                    // names of archived page files that must not be extracted
                                                                    Set files = new HashSet();
                                                                    while ((entry = zis.getNextEntry()) != null) {
                                                                        String name = entry.getName();
                                                                        if (name.equals("settings.txt")) {
                                                                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                                                            while ((len = zis.read(buffer)) >= 0) {
                                                                                bytes.write(buffer, 0, len);
                                                                            }
                                                                            parseSettingsJson(db, downloadSet, bytes.toByteArray(), destRoot, files);
                                                                            bytes.reset();
                                                                        } else if (name.equals("idm_settings.json")) {
                                                                            if (kinds.contains(0)) {
                                                                                Map settings = (Map) AppUtils.getGson().fromJson(reader, new TypeToken<Map<String, String>>() {
                                                                                }.getType());
                                                                                String abMobileFlag = (String) settings.remove("abmfe");
                                                                                String abLastUpdate = (String) settings.remove("abmflut");
                                                                                String filterRule = (String) settings.remove("dbfrl");
                                                                                String locationPref = (String) settings.remove("belpo");
                                                                                AppUtils.setAbMobileFlag("true".equalsIgnoreCase(abMobileFlag));
                                                                                if (!TextUtils.isEmpty(abLastUpdate)) {
                                                                                    AppUtils.setAbLastUpdate(AppUtils.parseLong(abLastUpdate, 0L));
                                                                                }
                                                                                if (!TextUtils.isEmpty(filterRule)) {
                                                                                    AppUtils.setDomainFilterRule(filterRule);
                                                                                }
                                                                                if (!TextUtils.isEmpty(locationPref)) {
                                                                                    DownloadUtils.setDownloadPath(getApplicationContext(), locationPref);
                                                                                }
                                                                                AppSettings preferences = AppUtils.getSettings(getApplicationContext());
                                                                                preferences.setAutoCommit(false);
                                                                                for (Map.Entry setting : (Set<Map.Entry>) settings.entrySet()) {
                                                                                    if (null == setting.getValue()) {
                                                                                        continue;
                                                                                    }
                                                                                    preferences.putString((String) setting.getKey(), (String) setting.getValue());
                                                                                    if ("tile_action_p".equals(setting.getKey())) {
                                                                                        try {
                                                                                            if (DownloadUtils.setComponentEnabled(MainActivity.this, IDMTileServicePrimary.class, AppUtils.parseInt((String) setting.getValue()) != 16)) {
                                                                                                hasTileChanges = true;
                                                                                            }
                                                                                        } catch (Throwable e) {
                                                                                        }
                                                                                    } else if ("tile_action_s".equals(setting.getKey())) {
                                                                                        try {
                                                                                            if (DownloadUtils.setComponentEnabled(MainActivity.this, IDMTileServiceSecondary.class, AppUtils.parseInt((String) setting.getValue()) != 16)) {
                                                                                                hasTileChanges = true;
                                                                                            }
                                                                                        } catch (Throwable e) {
                                                                                        }
                                                                                    } else if ("tile_action_t".equals(setting.getKey())) {
                                                                                        try {
                                                                                            if (DownloadUtils.setComponentEnabled(MainActivity.this, IDMTileServiceTertiary.class, AppUtils.parseInt((String) setting.getValue()) != 16)) {
                                                                                                hasTileChanges = true;
                                                                                            }
                                                                                        } catch (Throwable e) {
                                                                                        }
                                                                                    } else if ("tile_action_q".equals(setting.getKey())) {
                                                                                        try {
                                                                                            if (DownloadUtils.setComponentEnabled(MainActivity.this, IDMTileServiceQuaternary.class, AppUtils.parseInt((String) setting.getValue()) != 16)) {
                                                                                                hasTileChanges = true;
                                                                                            }
                                                                                        } catch (Throwable e) {
                                                                                        }
                                                                                    }
                                                                                    if ("add_browser_launcher".equals(setting.getKey())) {
                                                                                        try {
                                                                                            int mode = AppUtils.parseInt((String) setting.getValue());
                                                                                            if (mode == 2) {
                                                                                                DownloadUtils.setComponentEnabled(MainActivity.this, IncognitoActivityLauncher.class, true);
                                                                                                DownloadUtils.setComponentEnabled(MainActivity.this, MainActivityLauncher.class, false);
                                                                                            } else if (mode == 1) {
                                                                                                DownloadUtils.setComponentEnabled(MainActivity.this, IncognitoActivityLauncher.class, false);
                                                                                                DownloadUtils.setComponentEnabled(MainActivity.this, MainActivityLauncher.class, true);
                                                                                            } else {
                                                                                                DownloadUtils.setComponentEnabled(MainActivity.this, IncognitoActivityLauncher.class, false);
                                                                                                DownloadUtils.setComponentEnabled(MainActivity.this, MainActivityLauncher.class, false);
                                                                                            }
                                                                                        } catch (Throwable e) {
                                                                                        }
                                                                                    }
                                                                                }
                                                                                settings.clear();
                                                                                preferences.remove("server_check_day");
                                                                                preferences.setAutoCommit(true);
                                                                                AppUtils.getSettings(getApplicationContext(), true);
                                                                                reloadDownloads = true;
                                                                                if (!AppUtils.isSessionEnabled(getApplicationContext())) {
                                                                                    DataSession session = AppUtils.prefs(getApplicationContext()).getSession();
                                                                                    DataSession secondarySession = AppUtils.prefs(getApplicationContext()).getSecondarySession();
                                                                                    DataSession tertiarySession = AppUtils.prefs(getApplicationContext()).getTertiarySession();
                                                                                    if (session != null && session.isActive()) {
                                                                                        session.setActive(false);
                                                                                        AppUtils.prefs(getApplicationContext()).saveMobileSession(session, DataSession.SessionScope.SESSION_SETTING);
                                                                                    }
                                                                                    if (secondarySession != null && secondarySession.isActive()) {
                                                                                        secondarySession.setActive(false);
                                                                                        AppUtils.prefs(getApplicationContext()).saveWifiSession(secondarySession, DataSession.SessionScope.SESSION_SETTING);
                                                                                    }
                                                                                    if (tertiarySession != null && tertiarySession.isActive()) {
                                                                                        tertiarySession.setActive(false);
                                                                                        AppUtils.prefs(getApplicationContext()).saveWifiMobileSession(tertiarySession, DataSession.SessionScope.SESSION_SETTING);
                                                                                    }
                                                                                }
                                                                                DownloadUtils.applySettings(getApplicationContext());
                                                                            }
                                                                        } else if (name.equals("key_browser_menu_strip.json")) {
                                                                            if (kinds.contains(0)) {
                                                                                List shortcuts = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<MenuItem2>>() {
                                                                                }.getType());
                                                                                if (null != shortcuts && shortcuts.size() > 0) {
                                                                                    DownloadManager2.getInstance(getApplicationContext()).addShortcuts(shortcuts);
                                                                                    shortcuts.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.startsWith("shortcut_icon_")) {
                                                                            if(kinds.contains(0)){
                                                                                OutputStream os = null;
                                                                                try{
                                                                                    String shortKey = name.substring(14);
                                                                                    if(!isPlainFileName(shortKey)){
                                                                                        throw new IOException(name);
                                                                                    }
                                                                                    SmartFile iconFile = new SmartFile(iconsDir, shortKey);
                                                                                    os = iconFile.openOutput();
                                                                                    while ((len = zis.read(buffer)) >= 0) {
                                                                                        os.write(buffer, 0, len);
                                                                                    }
                                                                                    os.flush();
                                                                                    AppUtils.closeQuietly(os);
                                                                                    if(!iconFile.exists()){
                                                                                        String legacyFilePath = iconFile.getPath() + ".bin";
                                                                                        File legacyFile = new File(legacyFilePath);
                                                                                        if(legacyFile.exists()){
                                                                                            AppUtils.moveFile(legacyFile, iconFile.getParent());
                                                                                            AppUtils.deleteQuietly(legacyFile);
                                                                                        }
                                                                                    }
                                                                                }
                                                                                catch (Throwable e){
                                                                                }finally {
                                                                                    AppUtils.closeQuietly(os);
                                                                                    os = null;
                                                                                }
                                                                            }
                                                                        } else if (name.startsWith("download_info_")) {
                                                                            if(kinds.contains(1)){
                                                                                String xmlString = AppUtils.getGson().fromJson(reader,String.class);
                                                                                if(!TextUtils.isEmpty(xmlString)){
                                                                                    DownloadResult download = accessParseDownloadXml(MainActivity.this, db, xmlString, true);
                                                                                    if (null != download) {
                                                                                        if (!downloadSet.contains(download.getInfo().getKey().toUpperCase())) {
                                                                                            batch.add(download);
                                                                                        }
                                                                                        download.release();
                                                                                    }
                                                                                    reloadSettings = true;
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_bookmarks.json")) {
                                                                            if (kinds.contains(2)) {
                                                                                List bookmarkItems = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<BookMarkItem>>() {
                                                                                }.getType());
                                                                                if (null != bookmarkItems) {
                                                                                    BookmarksMap bookmarksMap = DownloadUtils.getBookmarksMap(getApplicationContext());
                                                                                    for (BookMarkItem item : (List<BookMarkItem>) bookmarkItems) {
                                                                                        if (!bookmarksMap.containsKey(item.getUrl())) {
                                                                                            item.setImageId(0);
                                                                                            bookmarksMap.put(item.getUrl(), item);
                                                                                        }
                                                                                    }
                                                                                    bookmarkItems.clear();
                                                                                    ArrayList toWrite = new ArrayList<>(bookmarksMap.values());
                                                                                    bookmarksMap.clear();
                                                                                    BookmarkSort.sort(MainActivity.this, toWrite);
                                                                                    new BookmarksWriter(toWrite, getFilesDir()).run();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_history.json")) {
                                                                            if (kinds.contains(3)) {
                                                                                List historyRecords = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<HistoryRecord>>() {
                                                                                }.getType());
                                                                                if (null != historyRecords) {
                                                                                    boolean transactionStarted = historyDatabase.beginTransaction();
                                                                                    try {
                                                                                        for (HistoryRecord record : (List<HistoryRecord>) historyRecords) {
                                                                                            historyDatabase.visitHistoryItem(record.getUrl(), record.getTitle(), record.getModifiedDate());
                                                                                        }
                                                                                        if (transactionStarted) {
                                                                                            historyDatabase.setTransactionSuccessful();
                                                                                        }
                                                                                    } finally {
                                                                                        if (transactionStarted) {
                                                                                            historyDatabase.endTransaction();
                                                                                        }
                                                                                    }
                                                                                    historyRecords.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_last_saved_tabs_2.json")) {
                                                                            if (kinds.contains(4)) {
                                                                                List tabInfos = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<StringPair>>() {
                                                                                }.getType());
                                                                                if (null != tabInfos) {
                                                                                    DownloadManager2.getInstance(getApplicationContext()).clearBrowserTabUrls();
                                                                                    int index = 0;
                                                                                    for (StringPair item : (List<StringPair>) tabInfos) {
                                                                                        if (AppUtils.startsWith(item.getKey(), "data:")) {
                                                                                            continue;
                                                                                        }
                                                                                        DownloadManager2.getInstance(getApplicationContext()).saveBrowserTab(++index, item.getKey(), item.getValue(), item.isFlag(), 0);
                                                                                    }
                                                                                    tabInfos.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_passwords.json")) {
                                                                            if (kinds.contains(5)) {
                                                                                List credentials = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<Credential>>() {
                                                                                }.getType());
                                                                                if (null != credentials) {
                                                                                    for (Credential credential : (List<Credential>) credentials) {
                                                                                        DownloadManager2.getInstance(getApplicationContext()).saveCredential(0L, credential.getDomain(), credential.getUsername(), credential.getPassword(), credential.isUseForSubdomain(), false, false);
                                                                                    }
                                                                                    credentials.clear();
                                                                                }
                                                                                AppUtils.setPasswordsFlag(true);
                                                                            }
                                                                        } else if (name.equals("key_saved_pages.json")) {
                                                                            if (kinds.contains(6) && !TextUtils.isEmpty(destRoot)) {
                                                                                List pages = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<SavedPage>>() {
                                                                                }.getType());
                                                                                if (null != pages) {
                                                                                    Set pageKeys = DownloadManager2.getInstance(getApplicationContext()).getSavedPageKeys();
                                                                                    for (SavedPage page : (List<SavedPage>) pages) {
                                                                                        if (!pageKeys.contains(page.getUuid())) {
                                                                                            StringBuilder pathBuilder = new StringBuilder().append(destRoot).append("/");
                                                                                            String fileName;
                                                                                            if (page.getFilePath().startsWith("page_filename_")) {
                                                                                                fileName = page.getFilePath().substring(14);
                                                                                            } else {
                                                                                                fileName = page.getFilePath();
                                                                                            }
                                                                                            page.setFilePath(pathBuilder.append(fileName).toString());
                                                                                            page.setIconPath(destRoot + "/" + page.getIconPath());
                                                                                            if (!DownloadManager2.getInstance(getApplicationContext()).saveSavedPage(page)) {
                                                                                                files.add(page.getFilePath());
                                                                                                files.add(page.getIconPath());
                                                                                            }
                                                                                        } else {
                                                                                            files.add(page.getFilePath());
                                                                                            files.add(page.getIconPath());
                                                                                        }
                                                                                    }
                                                                                    pageKeys.clear();
                                                                                    pages.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_domain_part_limit.json")) {
                                                                            if (kinds.contains(7)) {
                                                                                List domainPartLimits = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<DomainPartLimit>>() {
                                                                                }.getType());
                                                                                if (null != domainPartLimits) {
                                                                                    for (DomainPartLimit limit : (List<DomainPartLimit>) domainPartLimits) {
                                                                                        DownloadManager2.getInstance(getApplicationContext()).savePartLimit(0L, limit.getDomain(), limit.getPartLimit(), limit.isUseForSubdomain(), false);
                                                                                    }
                                                                                    domainPartLimits.clear();
                                                                                }
                                                                                AppUtils.setDomainPartFlag(true);
                                                                            }
                                                                        } else if (name.equals("key_website_limit.json")) {
                                                                            if (kinds.contains(8)) {
                                                                                List websiteLimits = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<DownloadConfig>>() {
                                                                                }.getType());
                                                                                if (null != websiteLimits) {
                                                                                    for (DownloadConfig config : (List<DownloadConfig>) websiteLimits) {
                                                                                        config.setId(0L);
                                                                                        DownloadManager2.getInstance(getApplicationContext()).addWebsiteLimit(config, false);
                                                                                    }
                                                                                    websiteLimits.clear();
                                                                                }
                                                                                AppUtils.setWebsiteLimitFlag(true);
                                                                            }
                                                                        } else if (name.equals("key_adblock_whitelist2.json")) {
                                                                            if (kinds.contains(9)) {
                                                                                List selections = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<SelectionItem>>() {
                                                                                }.getType());
                                                                                if (null != selections && selections.size() > 0) {
                                                                                    Set keys = DownloadManager2.getInstance(getApplicationContext()).getSelectionKeys();
                                                                                    for (SelectionItem item : (List<SelectionItem>) selections) {
                                                                                        item.setSelection(false);
                                                                                        if (keys.contains(item.getUrl())) {
                                                                                            DownloadManager2.getInstance(getApplicationContext()).updateSelection(item);
                                                                                            continue;
                                                                                        }
                                                                                        DownloadManager2.getInstance(getApplicationContext()).insertHostWhitelistEntry(item.getUrl(), item.isSelection());
                                                                                    }
                                                                                    reloadTabs = true;
                                                                                    selections.clear();
                                                                                    keys.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_adblock_filter_sources.json")) {
                                                                            if (kinds.contains(9)) {
                                                                                List sources = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<AdblockFilterSource>>() {
                                                                                }.getType());
                                                                                if (null != sources && sources.size() > 0) {
                                                                                    Map sourceMap = DownloadManager2.getInstance(getApplicationContext()).getSourceMap();
                                                                                    Map targets = new HashMap(sources.size());
                                                                                    boolean updatesSubs = false;
                                                                                    for (AdblockFilterSource item : (List<AdblockFilterSource>) sources) {
                                                                                        String existingKey = (String) sourceMap.get(item.getId());
                                                                                        if (TextUtils.isEmpty(existingKey)) {
                                                                                            if (TextUtils.isEmpty(item.getKey())) {
                                                                                                item.setKey(UUID.randomUUID().toString());
                                                                                            }
                                                                                        } else {
                                                                                            item.setKey(existingKey);
                                                                                        }
                                                                                        if (!targets.containsKey(item.getId())) {
                                                                                            targets.put(item.getId(), item);
                                                                                            if (item.isEnabled() && AppUtils.isSameMonth(item.getLastUpdate(true))) {
                                                                                                updatesSubs = true;
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                    if (targets.size() > 0) {
                                                                                        DownloadManager2.getInstance(getApplicationContext()).saveFilterSubscriptions(targets.values());
                                                                                        hasUpdates = updatesSubs;
                                                                                        targets.clear();
                                                                                    }
                                                                                    sources.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_adblock_manual_filters.json")) {
                                                                            if (kinds.contains(9)) {
                                                                                List manualFilters = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<LabelledCount>>() {
                                                                                }.getType());
                                                                                if (null != manualFilters && manualFilters.size() > 0) {
                                                                                    Set dbFilters = new HashSet(manualFilters.size());
                                                                                    FilterDatabase filterDatabase = DownloadUtils.getFilterDatabase(getApplicationContext());
                                                                                    Set currFilters = filterDatabase.getManualKeys();
                                                                                    if (currFilters.size() > 0) {
                                                                                        for (LabelledCount item : (List<LabelledCount>) manualFilters) {
                                                                                            if (!TextUtils.isEmpty(item.getLabel()) && !currFilters.contains(item.getLabel().toUpperCase())) {
                                                                                                dbFilters.add(item.getLabel());
                                                                                            }
                                                                                        }
                                                                                        currFilters.clear();
                                                                                    } else {
                                                                                        for (LabelledCount count : (List<LabelledCount>) manualFilters) {
                                                                                            dbFilters.add(count.getLabel());
                                                                                        }
                                                                                    }
                                                                                    if (dbFilters.size() > 0) {
                                                                                        filterDatabase.addManualFilters(dbFilters, false);
                                                                                        reloadTabs = true;
                                                                                        dbFilters.clear();
                                                                                    }
                                                                                    manualFilters.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_adblock_bad_filters.json")) {
                                                                            if (kinds.contains(9)) {
                                                                                List badFilters = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<BadFilter>>() {
                                                                                }.getType());
                                                                                if (null != badFilters && badFilters.size() > 0) {
                                                                                    FilterDatabase filterDatabase = DownloadUtils.getFilterDatabase(getApplicationContext());
                                                                                    Set currKeys = filterDatabase.getBadKeys();
                                                                                    List toAdd;
                                                                                    if (currKeys.size() > 0) {
                                                                                        toAdd = new ArrayList(badFilters.size());
                                                                                        for (BadFilter filter : (List<BadFilter>) badFilters) {
                                                                                            if (!currKeys.contains(filter.getKey())) {
                                                                                                toAdd.add(filter);
                                                                                            }
                                                                                        }
                                                                                        currKeys.clear();
                                                                                    } else {
                                                                                        toAdd = badFilters;
                                                                                    }
                                                                                    if (toAdd.size() > 0) {
                                                                                        filterDatabase.addBadFilters(toAdd);
                                                                                        reloadTabs = true;
                                                                                        toAdd.clear();
                                                                                    }
                                                                                    badFilters.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_drm_video_play_response.json")) {
                                                                            if (kinds.contains(10)) {
                                                                                Map responses = (Map) AppUtils.getGson().fromJson(reader, new TypeToken<Map<String, Integer>>() {
                                                                                }.getType());
                                                                                if (null != responses && responses.size() > 0) {
                                                                                    for (Map.Entry response : (Set<Map.Entry>) responses.entrySet()) {
                                                                                        if (((Integer) response.getValue()).intValue() == 1) {
                                                                                            DownloadManager2.getInstance(getApplicationContext()).enableDrm((String) response.getKey());
                                                                                            continue;
                                                                                        }
                                                                                        DownloadManager2.getInstance(getApplicationContext()).disableDrm((String) response.getKey());
                                                                                    }
                                                                                    reloadTabs = true;
                                                                                    responses.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_disable_context_menu_response.json")) {
                                                                            if (kinds.contains(11)) {
                                                                                Set rules = (Set) AppUtils.getGson().fromJson(reader, new TypeToken<Set<String>>() {
                                                                                }.getType());
                                                                                if (null != rules && rules.size() > 0) {
                                                                                    for (String rule : (Set<String>) rules) {
                                                                                        DownloadManager2.getInstance(getApplicationContext()).saveDomainDisableContextMenu(rule);
                                                                                    }
                                                                                    reloadTabs = true;
                                                                                    rules.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_site_settings.json")) {
                                                                            if (kinds.contains(12)) {
                                                                                List sites = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<WebsiteSettingsInfo>>() {
                                                                                }.getType());
                                                                                if (null != sites && sites.size() > 0) {
                                                                                    for (WebsiteSettingsInfo info : (List<WebsiteSettingsInfo>) sites) {
                                                                                        info.setId(0L);
                                                                                        DownloadManager2.getInstance(getApplicationContext()).saveWebsiteSettings(info);
                                                                                    }
                                                                                    reloadTabs = true;
                                                                                    sites.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_domain_to_app_mapping.json")) {
                                                                            if (kinds.contains(13)) {
                                                                                Map mappings = (Map) AppUtils.getGson().fromJson(reader, new TypeToken<Map<String, String>>() {
                                                                                }.getType());
                                                                                if (null != mappings && mappings.size() > 0) {
                                                                                    String tag = getString(2131953536);
                                                                                    Set remoteSet = DownloadManager2.getInstance(getApplicationContext()).getUrlAppMappingDomains();
                                                                                    for (Map.Entry mapping : (Set<Map.Entry>) mappings.entrySet()) {
                                                                                        try {
                                                                                            if (remoteSet.contains(mapping.getKey())) {
                                                                                                continue;
                                                                                            }
                                                                                            DownloadManager2.getInstance(getApplicationContext()).addDomainMapping(new DomainMapping(0L, (String) mapping.getKey(), (String) mapping.getValue()), tag);
                                                                                        } catch (Throwable e) {
                                                                                        }
                                                                                    }
                                                                                    remoteSet.clear();
                                                                                    mappings.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.startsWith("icon_") || name.startsWith("page_")) {
                                                                            if (!files.contains(name)) {
                                                                                OutputStream os = null;
                                                                                try{
                                                                                    SmartFile target;
                                                                                    String targetName = name.startsWith("page_filename_") ? name.substring(14) : name;
                                                                                    if(!isPlainFileName(targetName)){
                                                                                        throw new IOException(name);
                                                                                    }
                                                                                    if(name.startsWith("page_filename_")){
                                                                                        target = new SmartFile(destRoot, targetName);
                                                                                    }
                                                                                    else{
                                                                                        target = new SmartFile(destRoot, targetName);
                                                                                    }
                                                                                    os = target.openOutput();
                                                                                    while ((len = zis.read(buffer)) >= 0) {
                                                                                        os.write(buffer, 0, len);
                                                                                    }
                                                                                    os.flush();
                                                                                    AppUtils.closeQuietly(os);
                                                                                    if(!target.exists()){
                                                                                        String legacyFilePath = target.getPath() + ".bin";
                                                                                        File legacyFile = new File(legacyFilePath);
                                                                                        if(legacyFile.exists()){
                                                                                            AppUtils.moveFile(legacyFile, target.getParent());
                                                                                            AppUtils.deleteQuietly(legacyFile);
                                                                                        }
                                                                                    }
                                                                                }catch (Throwable e){
                                                                                }
                                                                                finally {
                                                                                    AppUtils.closeQuietly(os);
                                                                                    os = null;
                                                                                }
                                                                            }
                                                                        }
                                                                        zis.closeEntry();
                                                                    }
                                                                    try {
                                                                        zis.closeEntry();
                                                                    } catch (Throwable e) {
                                                                    }
                                                                    batch.commit();
                                                                } catch (Throwable e) {
                                                                    e.printStackTrace();
                                                                    batch.abort();
                                                                    throw e;
                                                                }
                                                                finally {
                                                                    AppUtils.closeQuietly(zis);
                                                                    zis = null;
                                                                }
                                                            }
                                                            database.setTransactionSuccessful();
                                                        } finally {
                                                            try {
                                                                if (downloadSet != null) {
                                                                    downloadSet.clear();
                                                                }
                                                                if (db != null) {
                                                                    db.reset();
                                                                }
                                                            } catch (Throwable e) {
                                                            }
                                                            if (database != null) {
                                                                database.endTransaction();
                                                            }
                                                            DownloadUtils.clearTemp();
                                                        }
                                                        return null;
                                                    } catch (Throwable undeclared) {
                                                        throw rethrow(undeclared);
                                                    }
                                                }

                                                @Override
                                                public void onPostExecute(Void aVoid) {
                                                    super.onPostExecute(aVoid);
                                                    if (null != result) {
                                                        if (result.isFlag()) {
                                                            AppUtils.toast(getApplicationContext(), result.getText());
                                                        } else {
                                                            if(hasTileChanges){
                                                                AppUtils.toast(getApplicationContext(), TextUtils.concat(result.getText(),". ",getString(2131952216)));
                                                            }else{
                                                                AppUtils.toast(getApplicationContext(), result.getText());
                                                            }
                                                        }
                                                    }else{
                                                        if(hasTileChanges){
                                                            AppUtils.toast(getApplicationContext(), TextUtils.concat(getString(2131952818),". ",getString(2131952216)));
                                                        }
                                                        else{
                                                            AppUtils.toast(getApplicationContext(), getString(2131952818));
                                                        }
                                                    }
                                                    try{
                                                        if(hasUpdates){
                                                            DownloadUtils.startService(getApplicationContext(), new Intent(MainActivity.this, CheckAppVersion.class).putExtra("extra_parse_ab_list",true));
                                                        }
                                                        else if(reloadTabs){
                                                            DownloadUtils.postEvent(getApplicationContext(), new AdBlockRefreshEvent());
                                                        }
                                                    }catch (Throwable e){
                                                    }
                                                    if (reloadDownloads) {
                                                        DownloadUtils.reloadDownloads(getApplicationContext());
                                                    } else if (reloadSettings) {
                                                        new SettingsSaveTask(false,false).execute();
                                                    }
                                                }

                                                private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                                                    throw (T) thrown;
                                                }
                                            }.execute();
                                        } else {
                                            new MaterialDialog.Builder(MainActivity.this).title(getString(2131954034))
                                                    .content(getString(2131953226))
                                                    .negativeText(getString(2131952023)).show();
                                        }
                                    }
                                }).dismissListener((dialogInterface -> activity.onDialogShown(dialogInterface))).show();
                            }
                        }
                    }
                    catch (Throwable e){
                        AppUtils.toast(getApplicationContext(), e.getMessage());
                    }
                }

            }
            else if(requestCode==158){
                try{
                    showMessage(getStr(2131361925),  AppUtils.getStatusText(getApplicationContext()));
                }catch (Throwable e){}
                Runnable runnable = getRunnable(AppUtils.prefs(getApplicationContext()));
                if(null != runnable){
                    runnable.run();
                }
            }
            else if(requestCode==138){
                showMessage(getStr(2131361925),  AppUtils.getStatusText(getApplicationContext()));
            }
            else if(requestCode==154){
                if(AppUtils.isPermissionDenied(getApplicationContext())){
                    AppUtils.toast(getApplicationContext(), getString(R.string.permission_denied));
                }else{
                    AppUtils.toast(getApplicationContext(),getString(2131954406));
                }
            }
            else if(requestCode==144){
                if(resultCode==RESULT_OK){
                    String dataString = data == null ? null: data.getStringExtra("result");
                    if(!TextUtils.isEmpty(dataString)){
                        new ProgressTask<Void>(MainActivity.this){
                            public FlaggedText result;
                            @Override
                            public Void doInBackground() {
                                try{
                                    String destFolder = dataString;
                                    List kinds = DownloadUtils.getExportKinds(data.getSerializableExtra("extra_return_object"));
                                    if(kinds.size() > 0){
                                        boolean includeAll = kinds.contains(0);
                                        StringBuilder sb = new StringBuilder();
                                        List downloads = new ArrayList(getDownloadMap(MainActivity.this).size());
                                        for(DownloadInfo info : (Collection<DownloadInfo>) getDownloadMap(MainActivity.this).values()){
                                            if(info.isSecureUri()){
                                                continue;
                                            }
                                            if(kinds.contains(2) && kinds.contains(3) && kinds.contains(4)){
                                                downloads.add(info);
                                            }
                                            else if(kinds.contains(2) && info.isPaused()){
                                                downloads.add(info);
                                            }
                                            else if(kinds.contains(3) && info.isCompleted()){
                                                downloads.add(info);
                                            }
                                            else if(kinds.contains(1) && !info.isPaused() && !info.isCompleted()){
                                                downloads.add(info);
                                            }
                                        }
                                        int order = getSortOrder(MainActivity.this);
                                        Collections.sort(downloads,new DownloadComparator(order));
                                        int count = 0;
                                        for(DownloadInfo info : (List<DownloadInfo>)downloads){
                                            sb.append(info.getUrl());
                                            if(includeAll){
                                                sb.append("\t").append(info.getFileName());
                                            }
                                            sb.append("\n");
                                            count++;
                                        }
                                        downloads.clear();
                                        if(sb.length() > 0){
                                            String exportPath  = destFolder + "/1DM_export-"+ AppUtils.DATE_FORMAT.format(new Date()) + ".txt";
                                            SmartFile exportFile = new SmartFile(exportPath);
                                            OutputStream os = exportFile.openOutput();
                                            os.write(sb.toString().getBytes("UTF-8"));
                                            os.flush();
                                            os.close();
                                            result = new FlaggedText(false,getString(2131952322,""+count,"\""+exportFile.getPath()+"\""));
                                        }else{
                                            result = new FlaggedText(true,getString(2131953214));
                                        }
                                    }
                                }catch (Exception e){
                                    result = new FlaggedText(true,e.getMessage());
                                }
                                return null;
                            }

                            @Override
                            public void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                if(null != result){
                                    if (result.isFlag()) {
                                        AppUtils.toast(getApplicationContext(), this.result.getText());
                                    } else{
                                        AppUtils.toast(getApplicationContext(), result.getText());
                                    }
                                }
                            }
                        }.execute();

                    }else{
                        AppUtils.toast(getApplicationContext(), getString(2131952867));
                    }
                }
            }
            else if (requestCode==133 || requestCode==134){
                if(resultCode==RESULT_OK) {
                    final String prefPath = data.getStringExtra("result");
                    if (!AppUtils.isEmpty(prefPath)) {
                        String downloadKey = data.getStringExtra("extra_data");
                        ArrayList ids;
                        if(AppUtils.isEmpty(downloadKey)){
                            ids = (ArrayList) data.getSerializableExtra("extra_return_object");
                        }
                        else{
                            ids = new ArrayList();
                            ids.add(downloadKey);
                        }
                        if(null != ids && !ids.isEmpty()){
                            final SmartFile target = new SmartFile(prefPath);
                            if (target.isDirectory()) {
                                new CopyDownloadsTask(ids,target,requestCode == 134).execute();
                            } else {
                                AppUtils.toast(getApplicationContext(), getString(2131954367));
                            }
                        }
                        else {
                            AppUtils.toast(getApplicationContext(), getString(2131953863));
                        }
                    }
                }
            }
            else if (requestCode==131){
                if(resultCode==RESULT_OK) {
                    try{
                        final String prefPath = null == data ? null : data.getStringExtra("result");
                        if (!AppUtils.isEmpty(prefPath)) {
                            new ProgressTask<Void>(MainActivity.this){
                                public DownloadResult result;
                                @Override
                                public Void doInBackground() throws ArchiveException, IOException, ParserConfigurationException, SAXException {
                                    try{
                                        String xml = AppUtils.getText(AppUtils.openText(new SmartFile(prefPath)));
                                        if(AppUtils.isEmpty(xml)){
                                            throw new Exception(getString(2131952858));
                                        }
                                        try{
                                            DownloadResult parsed = accessParseDownloadXml(MainActivity.this, DocumentBuilderFactory.newInstance().newDocumentBuilder(), xml, false);
                                            result = parsed;
                                            if(null == parsed || parsed.getInfo() == null){
                                                throw new Exception(getString(2131952858));
                                            }
                                            if(DownloadManager.getInstance().getRepository().isDuplicate(result.getInfo().getUrl())){
                                                throw new ArchiveException(getString(2131952321));
                                            }
                                            if(!result.getInfo().hasUrlAndFileName()){
                                                throw  new Exception(getString(2131952858));
                                            }
                                            result.getInfo().generateKey().setDirectory("");
                                            for(ThreadInfo info : (List<ThreadInfo>) result.getThreads()){
                                                info.setName(result.getInfo().getKey());
                                            }
                                            return null;
                                        }catch (Throwable e){
                                            if(e instanceof ArchiveException){
                                                throw e;
                                            }
                                            throw new Exception(getString(2131952858));
                                        }
                                    }catch (Throwable undeclared){
                                        throw rethrow(undeclared);
                                    }
                                }

                                @Override
                                public void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    if(null != result && null != result.getInfo() && result.getInfo().hasUrlAndFileName()){
                                        applyDownload(MainActivity.this, result.getInfo(), result.getThreads());
                                    }else{
                                        AppUtils.toast(getApplicationContext(), getString(2131952858));
                                    }
                                }

                                private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                                    throw (T) thrown;
                                }
                            }.execute();
                            return;
                        }
                        AppUtils.toast(getApplicationContext(), getString(2131952858));
                    }
                    catch (Throwable e){
                        AppUtils.toast(getApplicationContext(), e.getMessage());
                    }
                }
            }
        }
        catch (Throwable e){

        }
    }

    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name) && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !".".equals(name) && !"..".equals(name);
    }
	public FloatingActionButton menuButton;
	public View menuOverlay;
	public TextPair currentTitle;
	public TextView toolbarSubtitle;
	public EFloatingActionButton actionButton;
	public TextView actionText;
	public ETextView messageView;
	public ViewGroup messageContainer;
	public DownloadFilesDialog fileListLoader;
	public int currentTab = 0;
	public boolean accessRequested = false;
	public boolean accessGranted = false;
	public final AtomicInteger requestCounter = new AtomicInteger(0);
	public final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
	public volatile boolean stopped = false;
	public boolean hasStoragePermission = false;
	public boolean pendingStart = false;
	public final AtomicBoolean appClosing = new AtomicBoolean(false);
	public final AtomicBoolean reloadPending = new AtomicBoolean(false);
	public final AtomicBoolean listLoaded = new AtomicBoolean(false);

	@Subscribe
	public void onAppClose(AppCloseEvent event) {
		// Only records that the app is closing; nothing is torn down here.
		appClosing.set(true);
	}

	@Override
	public void onBackLongPressed() {
		// Does nothing unless the long-press preference is on; result comes back with request code
		// 120.
		if (AppUtils.getSettings(getApplicationContext()).isBackLongPressEnabled()) {
			startActivityForResult(new Intent(getApplicationContext(),
					DownloadUtils.getActivityClass(getApplicationContext(), true)).putExtra("reordered", true)
					.putExtra("extra_called_from_within_app", true).addFlags(131072), 120);
		}
	}

	@Override
	public void onBackPressed() {
		// Order matters: drawer first, then the expanded FAB menu, then an open sub view, and only
		// then exit.
		if (drawerLayout.isDrawerOpen(8388611)) {
			drawerLayout.closeDrawer(8388611);
		} else if (fabMenu.isExpanded()) {
			fabMenu.collapse();
		} else if (!drawerToggle.isDrawerIndicatorEnabled()) {
			showDownloadList();
		} else {
			exitApp(false);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Counted before the close_app check, so an instance that finishes at once is still
		// counted.
		DownloadUtils.activityCount.incrementAndGet();
		Intent intent = getIntent();
		boolean fallbackAutoStart = false;
		// With close_app set, the activity finishes before any layout, timer, receiver or bus is
		// set up.
		if (intent != null && getIntent().getBooleanExtra("close_app", false)) {
			finish();
			DownloadUtils.exitApp();
			return;
		}
		prepareLaunch();
		stopped = false;
		// A failed injection is only printed; onCreate carries on, and anything injected may stay
		// unset.
		try {
			BrowserApp.getAppComponent().inject(this);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		setContentView(2131558445);
		// The drawer rows are bound once, here; the binding is not kept since they live as long as
		// the screen.
		new MainActivity_ViewBinding(this, getWindow().getDecorView());
		toolbar = (Toolbar) findViewById(com.ironsource.adapters.aps.R.id.toolbar);
		toolbarTitle = (TextView) findViewById(2131364063);
		toolbarSubtitle = (TextView) findViewById(2131363963);
		Integer toolbarTextColor = AppUtils.getSettings(getApplicationContext()).getToolbarTextColor(null);
		if (toolbarTextColor != null) {
			toolbarTitle.setTextColor(toolbarTextColor.intValue());
			toolbarSubtitle.setTextColor(toolbarTextColor.intValue());
		}
		messageView = (ETextView) findViewById(2131363498);
		messageContainer = (ViewGroup) findViewById(2131363505);
		actionText = (TextView) findViewById(2131362737);
		recyclerView = (RecyclerView) findViewById(2131363507);
		// From API 33 on, WRITE_EXTERNAL_STORAGE is not checked and storage is taken as granted;
		// below it, 0 is PERMISSION_GRANTED.
		if (Build.VERSION.SDK_INT < 33) {
			hasStoragePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
		} else {
			hasStoragePermission = true;
		}
		try {
			// Access is requested only when not already granted. Any exception leaves both flags
			// false, so the toolbar gets no click listener.
			if (!(accessGranted = AppUtils.hasAccessPermission(this))) {
				accessRequested = AppUtils.requestAccessPermission(this, 30249, requestCounter);
			}
		} catch (Throwable e) {}
		// The current value is the fallback when no menu id has been saved.
		selectedMenuId = DownloadUtils.getSortOrder(getApplicationContext(), selectedMenuId);
		fileListLoader = new DownloadFilesDialog(this, null, false, this);
		actionText.setTextColor(getResources().getColor(sg.bigo.ads.R.color.white));
		MainActivity activity = this;
		actionText.setOnClickListener(clickedView -> activity._lambda$onCreate$0(clickedView));
		drawerLayout = (DrawerLayout) findViewById(2131362572);
		setTitles(currentTitle = buildTitle(getString(2131953177)));
		fabMenu = (FloatingActionsMenu) findViewById(2131363472);
		setSupportActionBar(toolbar);
		// Polls the download service state once a second.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					// The first run is immediate (delay 0) and runs on the Timer thread, not the
					// UI thread.
					if (MainActivity.getDownloadService(MainActivity.this) != null) {
						try {
							MainActivity activity = MainActivity.this;
							MainActivity.accessHandleServiceState(activity, MainActivity.getDownloadService(activity).getDownloadInfos());
						} catch (DeadObjectException e) {
							MainActivity.setDownloadService(MainActivity.this, null);
						} catch (RemoteException e) {}
					} else if (DownloadUtils.isDownloadServiceRunning(MainActivity.this.getApplicationContext())) {
						MainActivity.bindDownloadService(MainActivity.this);
					} else if (MainActivity.accessReloadPending(MainActivity.this).get()) {
						MainActivity.accessReloadPending(MainActivity.this).set(false);
						MainActivity.accessReloadList(MainActivity.this);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}, 0L, 1000L);
		configureDrawer();
		// Which toolbar click handler is used depends on whether access was just requested or
		// already granted.
		if (accessRequested) {
			toolbar.setOnClickListener(clickedView -> activity._lambda$onCreate$1(clickedView));
		} else if (accessGranted) {
			toolbar.setOnClickListener(clickedView -> activity._lambda$onCreate$2(clickedView));
		}
		IntentFilter filter = new IntentFilter("idm.internet.download.manager:action_download_broad_cast");
		filter.addAction("idm.internet.download.manager:action_download_broad_cast_multi");
		filter.addAction("idm.internet.download.manager:action_download_state_broad_cast");
		filter.addAction("idm.internet.download.manager:action_download_state_broad_cast_minimal");
		filter.addAction("idm.internet.download.manager:action_check_app_running_state");
		filter.addAction("idm.internet.download.manager:ACTION_APP_IN_FOREGROUND");
		filter.addAction("idm.internet.download.manager:action_service_started");
		filter.addAction("idm.internet.download.manager:action_service_stopped");
		filter.addAction("idm.internet.download.manager:action_exit_app_ui");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("idm.internet.download.manager:ACTION_DOWNLOAD_ROW_INSERTED");
		filter.addAction("idm.internet.download.manager:ACTION_TRACKER_REPLACED");
		filter.addAction("android.intent.action.MEDIA_MOUNTED");
		filter.addAction("android.intent.action.MEDIA_REMOVED");
		filter.addAction("android.intent.action.MEDIA_EJECT");
		filter.addAction("intent.action.ACTION_DOWNLOAD_LOCATION_SELECTED");
		filter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
		filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
		ActionBarDrawerToggle toggle = (drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 2131953200,
				2131953199) {
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				try {
					// The menu item is tinted only in drawer mode, not while a sub view is
					// showing.
					if (isDrawerIndicatorEnabled()) {
						MainActivity activity = MainActivity.this;
						MainActivity.accessTintMenuItem(activity, MainActivity.accessFindMenuItem(activity, 2131361870), AppUtils.getSettings(activity).getMenuIconColor());
					}
				} catch (Throwable e) {}
				MainActivity.accessDrawerMenu(MainActivity.this).notifyDataSetChanged();
				if (MainActivity.accessPendingChanges(MainActivity.this) != null && MainActivity.accessPendingChanges(MainActivity.this).isChanged()) {
					// The change flag is cleared before the reload starts, so one batch of changes
					// gives one reload.
					MainActivity.accessPendingChanges(MainActivity.this).setChanged(false);
					new RefreshTask(true, false).execute();
				}
			}

			@Override
			public void onDrawerOpened(View view) {
				super.onDrawerOpened(view);
				MainActivity.accessDrawerMenu(MainActivity.this).notifyDataSetChanged();
			}
		});
		drawerLayout.addDrawerListener(toggle);
		drawerToggle.syncState();
		// The toggle's own listener is captured before it is replaced, so onNavigationClicked can
		// still call it.
		View.OnClickListener toolbarNavigationClickListener = drawerToggle.getToolbarNavigationClickListener();
		drawerToggle.setToolbarNavigationClickListener(clickedView -> activity.onNavigationClick(toolbarNavigationClickListener, clickedView));
		progressBar = (MaterialProgressBar) findViewById(2131363659);
		actionButton = (EFloatingActionButton) findViewById(2131362684);
		menuOverlay = findViewById(2131363581);
		Integer overlayColor = AppUtils.getSettings(getApplicationContext()).getOverlayColor();
		if (overlayColor != null) {
			menuOverlay.setBackgroundColor(overlayColor);
		}
		menuButton = (FloatingActionButton) findViewById(2131361866);
		View secondaryMenuButton = (FloatingActionButton) findViewById(2131361861);
		View tertiaryMenuButton = (FloatingActionButton) findViewById(2131361863);
		fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
			@Override
			public void onMenuExpanded() {
				MainActivity.accessMenuOverlay(MainActivity.this).setVisibility(0);
			}

			@Override
			public void onMenuCollapsed() {
				MainActivity.accessMenuOverlay(MainActivity.this).setVisibility(8);
			}
		});
		menuOverlay.setOnClickListener(clickedView -> activity._lambda$onCreate$4(clickedView));
		actionButton.setOnClickListener(clickedView -> activity.onActionButtonClicked(clickedView));
		actionButton.setOnLongClickListener(clickedView -> activity.onActionButtonLongClicked(clickedView));
		menuButton.setOnClickListener(clickedView -> activity._lambda$onCreate$7(clickedView));
		secondaryMenuButton.setOnClickListener(clickedView -> activity._lambda$onCreate$8(clickedView));
		tertiaryMenuButton.setOnClickListener(clickedView -> activity.onMenuButtonClicked(clickedView));
		viewPager = (ViewPager) findViewById(2131364180);
		tabLayout = (TabLayout) findViewById(2131363990);
		Integer tabBackgroundColor = AppUtils.getSettings(getApplicationContext()).getTabBackgroundColor();
		Integer tabIndicatorColor = AppUtils.getSettings(getApplicationContext()).getTabIndicatorColor();
		Integer tabSelectedTextColor = AppUtils.getSettings(getApplicationContext()).getTabSelectedTextColor();
		Integer tabTextColor = AppUtils.getSettings(getApplicationContext()).getTabTextColor();
		if (tabBackgroundColor != null) {
			tabLayout.setBackgroundColor(tabBackgroundColor);
		}
		// When only one tab text colour is set, the other falls back to a fixed resource colour
		// (normal, selected).
		if (tabSelectedTextColor != null || tabTextColor != null) {
			if (tabSelectedTextColor == null) {
				tabLayout.setTabTextColors(tabTextColor.intValue(), getResources().getColor(sg.bigo.ads.R.color.white));
			} else if (tabTextColor == null) {
				tabLayout.setTabTextColors(getResources().getColor(2131100748), tabSelectedTextColor.intValue());
			} else {
				tabLayout.setTabTextColors(tabTextColor.intValue(), tabSelectedTextColor.intValue());
			}
		}
		if (tabIndicatorColor != null) {
			tabLayout.setSelectedTabIndicatorColor(tabIndicatorColor);
		}
		TabPagerAdapter adapter = pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				try {
					// The exception is ignored when the menu item is not there yet.
					MainActivity.accessFindMenuItem(MainActivity.this, 2131362035).collapseActionView();
				} catch (Exception e) {}
				MainActivity.accessClearSelection(MainActivity.this);
				MainActivity.accessSetCurrentTab(MainActivity.this, tab.getPosition());
				MainActivity.accessDrawerMenu(MainActivity.this).notifyDataSetChanged();
				MainActivity.accessViewPager(MainActivity.this).setCurrentItem(tab.getPosition());
				MainActivity.accessPagerAdapter(MainActivity.this).refreshTabs();
				try {
					// Until the list has loaded once, selecting the page with id "8" marks its
					// fragment and forces a reload.
					if (!MainActivity.accessListLoaded(MainActivity.this).get()) {
						DownloadListFragment fragment = MainActivity.accessPagerAdapter(MainActivity.this).getFragment(tab.getPosition());
						if (fragment != null && MainActivity.accessPagerAdapter(MainActivity.this).getPageId(tab.getPosition()).equals("8")) {
							fragment.setReloadNeeded(true);
							MainActivity.accessReloadList(MainActivity.this);
						}
					}
				} catch (Throwable e) {}
				MainActivity.accessUpdateTabViews(MainActivity.this);
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {}
		});
		registerReceiverSafe(downloadReceiver, filter);
		loadDownloads();
		AppSettings preferences = AppUtils.getPreferences(getApplicationContext());
		// No language chosen yet: ask for one before anything else starts.
		if (AppUtils.isBlank(preferences.getString("idm_pref_language"))) {
			new MaterialDialog.Builder(this).cancelable(false).title(getString(2131952888))
					.items(getResources().getStringArray(2130903053))
					.itemsCallbackSingleChoice(0, (dialog, itemView, index, text) -> onLanguageSelected(dialog, itemView, index, text))
					.positiveText(getString(2131953690)).onPositive((dialog, action) -> activity.onLanguageConfirmed(preferences, dialog, action)).show();
		} else {
			// An incoming intent is handled only once a download folder is set.
			if (!AppUtils.isBlank(AppUtils.getSettings(getApplicationContext()).getDownloadFolder())) {
				handleIncomingIntent(getIntent());
			}
			boolean dialogShown = false;
			try {
				ConfirmDialog confirmDialog = new ConfirmDialog(this);
				confirmDialog.setThresholds(5, 3, 6, 4);
				confirmDialog.setTitle(getString(2131953525));
				confirmDialog.setMessage(getString(2131953524, getString(2131953177)));
				confirmDialog.setPositiveText(getString(2131953938));
				confirmDialog.setNegativeText(getString(2131952894));
				confirmDialog.setNeutralText("");
				// The startup below runs only when no dialog is shown, storage is granted and a
				// download folder is set.
				dialogShown = confirmDialog.showIfNeeded();
				if (!dialogShown && hasStoragePermission && !TextUtils.isEmpty(AppUtils.getSettings(getApplicationContext()).getDownloadFolder())) {
					// With auto start on, startup is deferred via pendingStart instead of running
					// now.
					if (AppUtils.getSettings(getApplicationContext()).isAutoStartEnabled()) {
						pendingStart = true;
					} else {
						initSettingsAndRun();
					}
				}
			} catch (Exception e) {}
			new SettingsSaveTask(true).setShowDialog(true)
					.setAutoStart(!dialogShown && AppUtils.getSettings(getApplicationContext()).isAutoStartEnabled() && !pendingStart ? true : fallbackAutoStart).execute();
		}
		registerBus();
	}

	/**
	 * Sets the app up before the screen is built: the application state the download service and
	 * the dialogs share.
	 */
	/** The action of the message strip closes the strip. */
	public final void _lambda$onCreate$0(View view) {
		messageContainer.setVisibility(View.GONE);
	}

	/** While file access is not granted, a tap on the toolbar asks for it again. */
	public final void _lambda$onCreate$1(View view) {
		try {
			accessRequested = AppUtils.requestAccessPermission(this, 30249, requestCounter);
		} catch (Throwable ignored) {
		}
	}

	/** With access granted, a tap on the toolbar goes back to the download list. */
	public final void _lambda$onCreate$2(View view) {
		showDownloadList();
	}

	/** A tap beside the open add menu closes it. */
	public final void _lambda$onCreate$4(View view) {
		fabMenu.collapse();
	}

	/** Add menu: a new download typed in the add dialog. */
	public final void _lambda$onCreate$7(View view) {
		onNewDownloadClick(view);
	}

	/** Add menu: a download of the link on the clipboard. */
	public final void _lambda$onCreate$8(View view) {
		onDownloadButtonClick(view);
	}

	/** Add menu: a download from a file (a .torrent or a list) picked on the device. */
	public final void onMenuButtonClicked(View view) {
		openFolderPicker(view);
	}

	/** The second button opens the browser; a long press opens the browser's search. */
	public final void onActionButtonClicked(View view) {
		fabMenu.collapse();
		openWebSearch(view);
	}

	public final boolean onActionButtonLongClicked(View view) {
		fabMenu.collapse();
		return openDownloadsSearch(view);
	}

	/** The add button of the toolbar opens the add menu. */
	public final void showAddMenu() {
		fabMenu.expand();
	}

	/** Reloads the whole list, as after a change of the download folder or the settings. */
	public final void refresh(boolean requestStorage, boolean createFolders) {
		new RefreshTask(requestStorage, createFolders).execute();
	}

	/**
	 * Marks the list as loading; when loading ends the progress bar goes and the pages show
	 * again.
	 */
	public final void setLoading(boolean loading) {
		isLoading.set(loading);
		if (!loading) {
			MyAppCompatActivity.setVisibility(progressBar, View.GONE);
			MyAppCompatActivity.setVisibility(viewPager, View.VISIBLE);
		}
	}

	public static void setLoading(MainActivity activity, boolean loading) {
		activity.setLoading(loading);
	}

	public static void startLoading(MainActivity activity) {
		activity.setLoading(true);
	}

	/** Set once the downloads have been read from the database. */
	public static AtomicBoolean getLoaded(MainActivity activity) {
		return activity.listLoaded;
	}

	public final void selectTab(int position) {
		if (viewPager != null && position >= 0 && position < pagerAdapter.getCount()) {
			viewPager.setCurrentItem(position);
		}
	}

	public static void selectPage(MainActivity activity, int position) {
		activity.selectTab(position);
	}

	/** The tab the user selected last. */
	public static void accessSetCurrentTab(MainActivity activity, int position) {
		activity.selectedPosition = position;
	}

	/** The downloads shown are dropped before the list is read again. */
	public static void clearItems(MainActivity activity) {
		activity.downloadMap.clear();
	}

	/** The drawer shows all its rows in advanced mode. */
	public final boolean isAdvancedMode() {
		return itemAdapter != null && itemAdapter.advancedMode;
	}

	public final void prepareLaunch() {
		BrowserApp.initApp(getApplication(), getApplicationContext());
	}

	/**
	 * The screen receives the app's bus events (app close, list recreate, settings refresh) from
	 * onCreate to onDestroy. A failed registration is ignored, as in the other screens.
	 */
	public final void registerBus() {
		try {
			BrowserApp.getBus(this).register(this);
		} catch (Throwable ignored) {
		}
	}

	public final void unregisterBus() {
		try {
			BrowserApp.getBus(this).unregister(this);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Leaves the screen. With force the app exits too (the process ends unless the download
	 * service is running), as with the close_app extra in onCreate.
	 */
	public final void exitApp(boolean force) {
		finish();
		if (force) {
			DownloadUtils.exitApp();
		}
	}

	public static void exitApp(MainActivity activity, boolean force) {
		activity.exitApp(force);
	}

	/**
	 * Stops the polling timers and the single-thread executor and unbinds the download service.
	 */
	public final void releaseResources() {
		try {
			timer.cancel();
		} catch (Throwable ignored) {
		}
		try {
			workExecutor.shutdownNow();
		} catch (Throwable ignored) {
		}
		stopServices();
	}

    public final ExecutorService workExecutor = Executors.newSingleThreadExecutor();

    public final ActivityStateTracker activityStateTracker = new ActivityStateTracker(null);
    public final Map menuItemsById = new HashMap<>();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps a re-inflation from adding a second copy of every item.
        if (menu != null) {
            menu.clear();
        }

        getMenuInflater().inflate(R.menu.menu_main, menu);
        try {
            // The index is rebuilt on every inflation so ids from an older menu never linger. Only
            // top-level items and their direct sub-items are indexed. A failure part way through
            // leaves the map partly filled, which is why every lookup below is null-checked.
            menuItemsById.clear();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                menuItemsById.put(item.getItemId(), item);
                if (item.hasSubMenu()) {
                    Menu subMenu = item.getSubMenu();
                    for (int j = 0; j < subMenu.size(); j++) {
                        MenuItem subItem = subMenu.getItem(j);
                        menuItemsById.put(subItem.getItemId(), subItem);
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        MenuItem selectItem = findMenuItem(R.id.menu_select_mode);
        if (selectItem != null) {
            selectItem.setTitle(getBoldString(R.string.ads_ts, new CharSequence[]{getString(R.string.dl_label)}));
        }
        MenuItem showHiddenItem = findMenuItem(R.id.menu_show_hidden);
        if (showHiddenItem != null) {
            showHiddenItem.setTitle(TextUtils.concat(getString(R.string.menu_show_hidden), " + ", getString(R.string.mute_hidden)));
        }
        Integer iconColor = AppUtils.getPrefs(getApplicationContext()).getIconColor();
        if (iconColor != null) {
            DownloadUtils.tintMenuItem(findMenuItem(R.id.menu_search), iconColor);
            DownloadUtils.tintMenuItem(findMenuItem(R.id.menu_stop), iconColor);
            DownloadUtils.tintMenuItem(findMenuItem(R.id.menu_pause), iconColor);
            DownloadUtils.tintMenuItem(findMenuItem(R.id.menu_add), iconColor);
            DownloadUtils.tintMenuItem(findMenuItem(R.id.menu_select_all), iconColor);
            DownloadUtils.tintMenuItem(findMenuItem(R.id.menu_clear_all), iconColor);
            DownloadUtils.tintMenuItem(findMenuItem(R.id.menu_delete), iconColor);
            DownloadUtils.tintMenuItem(findMenuItem(R.id.menu_rename), iconColor);
        }
        updateMenuCounts();
        setMenuItemVisible(findMenuItem(R.id.menu_advanced), isAdvancedMode());
        setMenuItemVisible(findMenuItem(R.id.menu_download_all), AppUtils.getBooleanSetting(getApplicationContext()));
        // Inflating resets checked state, so the remembered sort item is checked again here.
        MenuItem currentItem = findMenuItem(selectedMenuId);
        if (currentItem != null) {
            currentItem.setChecked(true);
        }
        boolean hasFeature = AppUtils.hasFeature();
        // Runs after tinting and the count update, so a missing feature always leaves "add"
        // disabled.
        if (!hasFeature) {
            setMenuItemVisible(findMenuItem(R.id.menu_add), false);
        }

        MenuItem searchMenu = findMenuItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenu);
        EditText editText = searchView.findViewById(com.amazon.aps.ads.R.id.search_src_text);
        ImageView closeButton = searchView.findViewById(com.amazon.aps.ads.R.id.search_close_btn);
        Integer textColor = AppUtils.getPrefs(getApplicationContext()).getTextColor();
        if (textColor != null) {
            AppUtils.tintEditText(editText, textColor);
        }
        try {
            // If color resolution throws, the search text keeps its default colors.
            Integer resolveColor = (Integer) AppUtils.resolveColor(iconColor, null);
            if (resolveColor != null) {
                if (closeButton != null) {
                    closeButton.setColorFilter(resolveColor);
                }
                if (editText != null) {
                    editText.setTextColor(resolveColor);
                    // hint uses the text color at half opacity
                    editText.setHintTextColor(resolveColor & 0x80ffffff);
                }
            }
        } catch (Throwable ignored) {
        }
        if (closeButton != null) {
            closeButton.setImageResource(R.drawable.ic_cancel_white_24dp);
            closeButton.setOnClickListener(v -> onSearchClear(searchMenu, v));
        }
        if (editText != null) {
            editText.setHint(R.string.menu_search);
            // Skipped when an icon color exists, because the hint color was already set from the
            // resolved color. The mask keeps RGB and ANDs alpha with 0x80. For example, 0xFF336699
            // becomes 0x80336699. Any alpha below 0x80 becomes 0, which makes the hint invisible.
            if (iconColor == null) {
                editText.setHintTextColor(editText.getCurrentTextColor() & 0x80ffffff);
            }
        } else {
            searchView.setQueryHint(getString(com.ironsource.adapters.aps.R.string.search_hint));
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // A null or empty query is stored as "". Anything else is stored lowercased, and
                // the list is refiltered on every keystroke. Returning true marks the event as
                // handled.
                MainActivity.setSearchQuery(MainActivity.this, AppUtils.isEmpty(newText) ? "" : newText.toLowerCase());
                MainActivity.getDownloadAdapter(MainActivity.this).filterDownloads(MainActivity.getFilterType(MainActivity.this), MainActivity.getFilterStatus(MainActivity.this), MainActivity.getFilterSort(MainActivity.this), MainActivity.getFilterDate(MainActivity.this), true);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                MainActivity.setSearchQuery(MainActivity.this, AppUtils.isEmpty(query) ? "" : query.toLowerCase());
                MainActivity.getDownloadAdapter(MainActivity.this).filterDownloads(MainActivity.getFilterType(MainActivity.this), MainActivity.getFilterStatus(MainActivity.this), MainActivity.getFilterSort(MainActivity.this), MainActivity.getFilterDate(MainActivity.this), true);
                return true;
            }
        });
        searchMenu.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // While search is open, the query starts empty and the list actions are hidden.
                MainActivity.setSearchQuery(MainActivity.this, "");
                MainActivity.setActionVisible(MainActivity.this, MainActivity.findMenuItem(MainActivity.this, R.id.menu_add), false);
                MainActivity.setActionVisible(MainActivity.this, MainActivity.findMenuItem(MainActivity.this, R.id.menu_pause), false);
                MainActivity.setActionVisible(MainActivity.this, MainActivity.findMenuItem(MainActivity.this, R.id.menu_stop), false);
                MainActivity.setActionVisible(MainActivity.this, MainActivity.findMenuItem(MainActivity.this, R.id.menu_clear_all), false);
                MainActivity.setActionVisible(MainActivity.this, MainActivity.findMenuItem(MainActivity.this, R.id.menu_select_all), false);
                MainActivity.setActionVisible(MainActivity.this, MainActivity.findMenuItem(MainActivity.this, R.id.menu_delete), false);
                MainActivity.setActionVisible(MainActivity.this, MainActivity.findMenuItem(MainActivity.this, R.id.menu_rename), false);
                MainActivity.getDownloadAdapter(MainActivity.this).clearDownloadFilter(MainActivity.getFilterType(MainActivity.this), MainActivity.getFilterStatus(MainActivity.this), MainActivity.getFilterSort(MainActivity.this), MainActivity.getFilterDate(MainActivity.this), true);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                MainActivity.setSearchQuery(MainActivity.this, "");
                MainActivity.clearSearch(MainActivity.this);
                return true;
            }
        });
        // Runs last, after every item has been tinted, enabled and wired.
        applyMenuState(true, false);
        refreshToolbar(true);
        return true;
    }


    @Override
    public void onDestroy() {
        // Set first so background work stops treating the activity as live before teardown begins.
        destroyed = true;
        DownloadUtils.activityCount.decrementAndGet();
        try {
            // Throws if the receiver was never registered. That case is ignored so teardown
            // continues.
            unregisterReceiver(downloadReceiver);
        } catch (Throwable ignored) {
        }
        unregisterBus();
        super.onDestroy();
        try {
            pendingDownloads.clear();
        } catch (Throwable ignored) {
        }
        try {
            menuItemsById.clear();
        } catch (Throwable ignored) {
        }
        activityStateTracker.releaseTracking();
        releaseResources();
        try {
            ItemAdapter itemAdapter = this.itemAdapter;
            HashMap entries = null;
            // Entries are snapshotted and saved only once the adapter has loaded. Otherwise
            // entries stays null and the service intent carries no "items" extra.
            if (itemAdapter != null && itemAdapter.isLoaded()) {
                itemAdapter.setSaving(false);
                Collection<PrefEntry> toCopy = AppUtils.getEntryStore(getApplicationContext()).loadEntries();
                HashMap mapCopy = new HashMap(toCopy.size());
                for (PrefEntry entry : toCopy) {
                    // An entry that fails to copy is skipped, and the rest are still saved.
                    try {
                        mapCopy.put(entry.getKey(), entry.getValue());
                    } catch (Throwable ignored) {
                    }
                }
                AppUtils.getPrefs(getApplicationContext()).saveEntries(getApplicationContext(), new PreferenceReader(mapCopy));
                entries = mapCopy;
            }
            // The service is told the main screen stopped only while downloads are active.
            if (DownloadUtils.isDownloadServiceRunning(getApplicationContext())) {
                Intent serviceIntent = new Intent(getApplicationContext(), DownloadService.class);
                serviceIntent.setAction("idm.internet.download.manager:action_main_app_stopped");
                if (entries != null) {
                    serviceIntent.putExtra("items", entries);
                }
                DownloadUtils.startService(getApplicationContext(), serviceIntent);
            }
        } catch (Throwable ignored) {
        }
        try {
            // shutdown() lets queued tasks finish and does not interrupt running ones.
            workExecutor.shutdown();
            ioExecutor.shutdown();
            ExecutorService service = executor;
            if (service != null) {
                service.shutdown();
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onFinish(boolean shouldDelete) {
        // Settings are saved only when shouldDelete is true.
        if (shouldDelete) {
            new SettingsSaveTask(false, false).execute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The MENU key-down is consumed so that key-up alone handles the key instead of the
        // default options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // MENU collapses the FAB menu, then toggles the start drawer. If either view is still
        // null, the exception is swallowed and the key still counts as handled.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            try {
                if (fabMenu.isExpanded()) {
                    fabMenu.collapse();
                }
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            } catch (Exception ignored) {
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // close_app takes precedence over reordered. Either one returns before the URL
            // handling below.
            if (intent.getBooleanExtra("close_app", false)) {
                finish();
                DownloadUtils.exitApp();
                return;
            } else if (intent.getBooleanExtra("reordered", false)) {
                try {
                    // With animations turned off, a fade transition replaces the default one.
                    if (!AppUtils.getPrefs(getApplicationContext()).isAnimationEnabled()) {
                        MyAppCompatActivity.animating.set(true);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                } catch (Throwable ignored) {
                }
                new SettingsSaveTask(false).execute();
                return;
            }
        }
        // A null intent also reaches this check. As in onCreate, the intent is handled only once a
        // download folder is set.
        if (!AppUtils.isEmpty(AppUtils.getPrefs(getApplicationContext()).getDownloadFolder())) {
            handleIncomingIntent(intent);
        }
    }
    public MaterialEditText urlInput;
    public View emptyView;
    public int viewMode = 0;
    public boolean isLoaded = false;

    /**
     * Picks the action for a menu or toolbar item by its id. It always returns true, so every item
     * counts as handled, even one that matches no branch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int count = 0;
        String prefill = "";
        // This call runs first for every selected item, before any branch is taken.
        fabMenu.collapseImmediately();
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
            pagerAdapter.handleMenuItem(item);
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
                    } else if (!AppUtils.isWebUrl(textInputValue)) {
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
            new MaterialDialog.Builder(this)
                    .cancelable(false)
                    .title(getString(2131951727))
                    .autoDismiss(false)
                    .canceledOnTouchOutside(false)
                    .inputType(16)
                    .input(getString(2131954075), prefill, false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                        }
                    }).inputAllowEmpty(true)
                    .positiveText(getString(2131951685)).neutralText(getString(2131951664))
                    .negativeText(getString(2131951665))
                    .onNegative(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, Sentiment which) {
                            dialog.dismiss();
                        }
                    }).onPositive(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, Sentiment which) {
                            // The chained setters are applied in this order. The input text goes
                            // through toFileUri and then toSafeName(..., true) before it is stored
                            // with setUrl(). The path uses type 7 under the default path.
                            DownloadInfo downloadInfo = new DownloadInfo(true)
                                    .setDirectory(AppUtils.buildDownloadPath(MainActivity.this.getApplicationContext(),
                                            AppUtils.getSettings(MainActivity.this.getApplicationContext()).getDefaultPath(),
                                            7, false))
                                    .setUserAgent("");

                            downloadInfo.setWifiOnly(AppUtils.getSettings(MainActivity.this.getApplicationContext(), false).isWifiOnly())
                                    .setUrl(AppUtils.toSafeName(AppUtils.toFileUri(dialog.getInputEditText()), true))
                                    .setRetryEnabled(AppUtils.getSettings(MainActivity.this.getApplicationContext(), false).isRetryEnabled())
                                    .setMaxRetries(AppUtils.getSettings(MainActivity.this.getApplicationContext(), false).getMaxRetries())
                                    .setProxy(AppUtils.getSettings(MainActivity.this.getApplicationContext(), false).isProxyEnabled())
                                    .setThreadCount(AppUtils.getSettings(MainActivity.this.getApplicationContext(), false).getThreadCount(), true)
                                    .applySpeedLimits(MainActivity.this.getApplicationContext());

                            // Each start gets its own fresh AtomicBoolean(true). The dialog is
                            // dismissed only after startDownload returns.
                            MainActivity.this.startDownload(downloadInfo, new AtomicBoolean(true), false, null, null);
                            dialog.dismiss();
                        }
                    })
                    .onNeutral(new MaterialDialog.ButtonCallback() {
                        public void onSelectAllChanged(TorrentFileAdapter adapter, CompoundButton button, boolean isChecked) {
                            adapter.setAllChecked(isChecked);
                        }

                        @Override
                        public void onClick(MaterialDialog dialog, Sentiment which) {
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
                            MaterialDialog selectDialog = new MaterialDialog.Builder(MainActivity.this)
                                    .autoDismiss(false)
                                    .title(MainActivity.this.getString(2131953386))
                                    .customView(dialogView, false)
                                    .positiveText(MainActivity.this.getString(2131953690))
                                    .neutralText(MainActivity.this.getString(2131952625), !AppUtils.isEnabled())
                                    .onPositive(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog2, Sentiment which2) {
                                            // With nothing selected, a warning is shown and both
                                            // dialogs stay open so the user can pick again.
                                            List selectedFiles = adapter.getCheckedItems();
                                            if (selectedFiles.size() == 0) {
                                                new MaterialDialog.Builder(MainActivity.this)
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
                                                    downloadInfo.setUrl(selectedPath);

                                                    Torrent torrent = new Torrent();
                                                    torrent.setInfoHash(entry.getHash());
                                                    torrent.setSavePath(AppUtils.getSettings(MainActivity.this.getApplicationContext()).getTorrentDir());

                                                    downloadInfo.applySpeedLimits(MainActivity.this.getApplicationContext());
                                                    downloadInfo.setWifiOnly(AppUtils.getSettings(MainActivity.this.getApplicationContext(), false).getAgent());
                                                    downloadInfo.setProxy(AppUtils.getSettings(MainActivity.this.getApplicationContext(), false)
                                                            .getTitle());
                                                    downloadInfo.setDirectory(AppUtils.buildDownloadPath(MainActivity.this.getApplicationContext(),
                                                            AppUtils.getSettings(MainActivity.this.getApplicationContext()).getDefaultPath(),
                                                            8, false));
                                                    downloadInfo.setTorrent(torrent);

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
                                    .onNeutral(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog2, Sentiment which2) {
                                            // The picker browser is abandoned in favour of the
                                            // system file chooser, filtered to the BitTorrent MIME
                                            // type. Its result returns under request code 155.
                                            MainActivity.openFileChooser(MainActivity.this, 155, "application/x-bittorrent");
                                            dialog.dismiss();
                                            dialog2.dismiss();
                                        }
                                    })
                                    .onNegative(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog2, Sentiment which2) {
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
                                    if (entry.isTorrent()) {
                                        entry.setChecked(!entry.isChecked());
                                        CompoundButton checkBox = (CheckBox) view.findViewById(2131363812);
                                        if (checkBox != null) {
                                            checkBox.setChecked(entry.isChecked());
                                        } else {
                                            adapter.notifyDataSetChanged();
                                        }
                                        // With more than one file selected, both the neutral and
                                        // positive labels change. Dropping back to one or none
                                        // restores the positive label, and hides the neutral one
                                        // again when isEnabled() is false.
                                        if (adapter.getCheckedCount() > 1) {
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
            // once to the current tab with the drawer's filter and the search text.
            item.setChecked(true);
            selectedMenuId = itemId;
            DownloadUtils.saveSortOrder(getApplicationContext(), selectedMenuId);
            pagerAdapter.applyFilterCurrent(dateIndex, categoryIndex, itemId, searchQuery, false);
        } else if (itemId == 2131361886) {
            openSettings(null);
        } else if (itemId == 2131361898) {
            refresh(true, false);
        } else if (itemId == 2131361977) {
            startActivity(new Intent(getApplicationContext(), AdblockerSourceManagementActivity.class));
        } else if (itemId == 2131362052) {
            // Resuming all passes the current sort id to the service.
            DownloadService.startAll(getApplicationContext(), selectedMenuId);
        } else if (itemId == 2131362002) {
            DownloadService.pauseAll(getApplicationContext());
        } else if (itemId == 2131361952) {
            AppUtils.openUrl(getApplicationContext(), "https://www.vendor.example/idmp/faq");
        } else if (itemId == 2131362059 || itemId == 2131362034) {
            AppUtils.openUrl(getApplicationContext(), "https://www.vendor.example/idmp/faq?id=2");
        } else if (itemId == 2131362073) {
            AppUtils.shareApp(getApplicationContext(), AppUtils.getAppLabel(getApplicationContext()), true, false);
        } else if (itemId == 2131361948) {
            // An empty map and a map where every entry has isSecureUri() true each return early with their
            // own toast, so the start dialog opens only when at least one entry can be counted.
            if (downloadMap.size() == 0) {
                AppUtils.toast(getApplicationContext(), getString(2131953214));
                return true;
            }
            for (DownloadInfo value : (Collection<DownloadInfo>) downloadMap.values()) {
                if (!value.isSecureUri()) {
                    count++;
                }
            }
            if (count == 0) {
                AppUtils.toast(getApplicationContext(), getString(2131951751));
                return true;
            }
            // Option index 1 is preselected through the boxed constant `one`.
            new MaterialDialog.Builder(this).title(getString(2131952577))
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
            pagerAdapter.refresh();
        } else if (itemId == 2131362018) {
            // With no downloads, an info message replaces the confirmation dialog.
            if (downloadMap.size() > 0) {
                new MaterialDialog.Builder(this).title(getString(2131952061)).items(new String[]{getString(2131952190)})
                        .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                return false;
                            }
                        })
                        .content(getBoldString(2131952186, new CharSequence[]{
                                String.valueOf(downloadMap.size()), getString(2131953177)}))
                        .positiveText(getString(2131951668)).negativeText(getString(2131951683))
                        .onPositive(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, Sentiment which) {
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

                                            // Entries for which isBusyOrStreamable() is true are left for the
                                            // service to delete. All others are handled here: the
                                            // key is queued for database removal, the getKey()→getTorrentInfoHash()
                                            // pair is kept when getTorrentInfoHash() is not empty, and the file
                                            // is deleted.
                                            for (Map.Entry entry : (Set<Map.Entry>) MainActivity.getDownloadMap(MainActivity.this).entrySet()) {
                                                if (((DownloadInfo) entry.getValue()).isBusyOrStreamable()) {
                                                    activeItems.add((DownloadInfo) entry.getValue());
                                                } else {
                                                    removedKeys.add((String) entry.getKey());
                                                    if (!TextUtils.isEmpty(((DownloadInfo) entry.getValue()).getTorrentInfoHash())) {
                                                        referers.put(((DownloadInfo) entry.getValue()).getKey(),
                                                                ((DownloadInfo) entry.getValue()).getTorrentInfoHash());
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
                                                        DownloadService.pauseAll(MainActivity.this.getApplicationContext());
                                                    } catch (Throwable e) {
                                                        DownloadService.pauseAll(MainActivity.this.getApplicationContext()
                                                                );
                                                    }
                                                } else {
                                                    DownloadService.pauseAll(MainActivity.this.getApplicationContext()
                                                            );
                                                }
                                            } catch (Throwable e) {
                                                // Ignore
                                            }

                                            if (activeItems.size() > 0) {
                                                DownloadService.deleteList(MainActivity.this.getApplicationContext(),
                                                        activeItems,
                                                        dialog.getSelectedIndices() != null && dialog.getSelectedIndices().length > 0);
                                            }
                                            if (referers.size() > 0) {
                                                DownloadService.removeNonRunningTorrents(MainActivity.this.getApplicationContext(), referers);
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
                                        MainActivity.reloadList(MainActivity.this);
                                        DownloadUtils.refreshWidgets(MainActivity.this.getApplicationContext());
                                        super.onPostExecute(result);
                                    }
                                }.execute();
                            }
                        }).show();
            } else {
                AppUtils.toast(getApplicationContext(), getString(2131953267));
            }
        } else if (itemId == 2131362003) {
            String textInputValue = AppUtils.getClipboardText(getApplicationContext());
            String folderValue = !AppUtils.isBlank(textInputValue) ? AppUtils.toUrlPath(textInputValue) : textInputValue;

            new MaterialDialog.Builder(this).title(getString(2131953446)).autoDismiss(false)
                    .inputType(16)
                    .input(getString(2131952328), folderValue, false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                        }
                    }).inputAllowEmpty(true).positiveText(getString(2131953446)).neutralText(getString(2131953591))
                    .negativeText(getString(2131951665))
                    .onPositive((d, w) -> onFolderAction(d, w))
                    .onNegative((d, w) -> dismissDialog(d, w))
                    .onNeutral((d, w) -> onFolderActionNeutral(d, w))
                    .show();
        } else if (itemId == 2131361963) {
            importFile();
        } else if (itemId == 2131361972) {
            startActivityForResult(new Intent(this, FolderPicker.class).putExtra("type", 118), 131);
        } else if (itemId == 2131362019) {
            int completedCount = 0;
            for (Map.Entry entry : (Set<Map.Entry>) downloadMap.entrySet()) {
                if (((DownloadInfo) entry.getValue()).isCompleted()) {
                    completedCount++;
                }
            }
            // The confirmation dialog appears only when at least one entry satisfies isCompleted(). Its
            // text shows that count.
            if (completedCount > 0) {
                new MaterialDialog.Builder(this).title(getString(2131952061)).items(new String[]{getString(2131952190)})
                        .itemsCallbackMultiChoice(null, (d, selected, text) -> onDeleteChoice(d, selected, text))
                        .content(getBoldString(2131952194, new CharSequence[]{
                                String.valueOf(completedCount), getString(2131953177)}))
                        .positiveText(getString(2131951668)).negativeText(getString(2131951683))
                        .onPositive(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, Sentiment which) {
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
                                                if (((DownloadInfo) entry.getValue()).isCompleted()) {
                                                    urlList.add((String) entry.getKey());
                                                    // Only entries where isCompleted() is true are touched.
                                                    // Their files are deleted, using the checkbox rule
                                                    // above, before their keys are removed from the
                                                    // database. Unlike removing all, nothing is paused
                                                    // here.
                                                    AppUtils.deleteFile(MainActivity.this.getApplicationContext(),
                                                            (DownloadInfo) entry.getValue(),
                                                            dialog.getSelectedIndices() != null && dialog.getSelectedIndices().length > 0);
                                                    if (!TextUtils.isEmpty(((DownloadInfo) entry.getValue()).getTorrentInfoHash())) {
                                                        referers.put(((DownloadInfo) entry.getValue()).getKey(),
                                                                ((DownloadInfo) entry.getValue()).getTorrentInfoHash());
                                                    }
                                                }
                                            }
                                            if (referers.size() > 0) {
                                                DownloadService.removeNonRunningTorrents(MainActivity.this.getApplicationContext(), referers);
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
                                        MainActivity.reloadList(MainActivity.this);
                                        DownloadUtils.refreshWidgets(MainActivity.this.getApplicationContext());
                                        super.onPostExecute(result);
                                    }
                                }.execute();
                            }
                        }).show();
            } else {
                AppUtils.toast(getApplicationContext(), getString(2131953267));
            }
        } else if (itemId == 2131362021) {
            new MaterialDialog.Builder(this).title(getString(2131952061)).content(getString(2131953513))
                    .positiveText(com.ironsource.adapters.aps.R.string.yes).negativeText(2131951665)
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
            openBatteryOptimizationSettings(false);
        } else if (itemId == 2131361916) {
            exportList();
        } else if (itemId == 2131362042) {
            DownloadDialogs.showRating(this, true, true);
        } else if (itemId == 2131362031) {
            new MaterialDialog.Builder(this).title(2131953645).canceledOnTouchOutside(false)
                    .items(AppUtils.getFormatted("1) Mega"), AppUtils.getFormatted("2) Google Drive"))
                    .itemsCallback((d, view, which, text) -> onFolderItem(d, view, which, text))
                    .positiveText(2131952023)
                    .show();
        } else if (itemId == 2131361962) {
            // The folder browser always starts at this fixed storage root. Its result returns
            // under request code 141.
            DownloadUtils.requestFolderAccess(this, new SmartFile("/storage/emulated/0"), 141);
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

                public final void onRateConfirm(MaterialDialog dialog, Sentiment which) {
                    AppUtils.openStore(MainActivity.this.getApplicationContext());
                }

                public final void onResync(MaterialDialog dialog, Sentiment which) {
                    // The stored "server_check_day" preference is removed before the version check
                    // service is started.
                    AppUtils.getPreferences(MainActivity.this.getApplicationContext()).remove("server_check_day");
                    DownloadUtils.startService(MainActivity.this.getApplicationContext(),
                            new Intent(MainActivity.this.getApplicationContext(), CheckAppVersion.class));
                }

                public final void onDownloadUpdateClick(View v) {
                    AppUtils.openUpdateUrl(MainActivity.this.getApplicationContext());
                }

                public final void onCopyClick(TextView tv, MaterialDialog dialog, View iconView) {
                    Context context = MainActivity.this;
                    if (AppUtils.copyToClipboard(context,
                            TextUtils.concat(context.getString(2131953177), "\n\n", tv.getText()))) {
                        AppUtils.toast(context, context.getString(2131953079));
                    } else {
                        AppUtils.toast(context, context.getString(2131954226));
                    }
                }

                public final void onPrivacyClick(View v) {
                    MainActivity.this.openWebPage("https://www.vendor.example/idm/ppa.html?hl="
                                    + AppUtils.getLocale(),
                            MainActivity.this.getString(2131953455), true);
                }

                public final void onRateClick(View v) {
                    AppUtils.openStore(MainActivity.this.getApplicationContext());
                }

                public final void onContactClick(View v) {
                    AppUtils.openUrl(MainActivity.this, "https://www.vendor.example/contact", true);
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
                                            AppUtils.valueOrDefault(Build.DISPLAY, "-"), "</b><br />",
                                            MainActivity.this.getString(2131954032), "<b>: ",
                                            AppUtils.valueOrDefault(AppUtils.getSettings(MainActivity.this.getApplicationContext()).getDefaultPath(), "-"),
                                            "</b><br />").toString()),
                            summaryText,
                            Html.fromHtml(TextUtils.concat("<br />", MainActivity.this.getString(2131954347), "<b>: ",
                                    AppUtils.valueOrDefault(installerName, "-"), "</b>").toString()));

                    message.setText(infoLabel);

                    // The icon copies the app name followed by the full message text, and reports
                    // success or failure. The RE-SYNC negative button is always shown.
                    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(MainActivity.this)
                            .canceledOnTouchOutside(false)
                            .title(2131953177)
                            .actionIcon(MainActivity.this.isDarkTheme() ? 2131231364 : 2131231365,
                                    (d, iconView) -> onCopyClick(message, d, iconView))
                            .customView(view, false)
                            .negativeText("RE-SYNC", true)
                            .positiveText(MainActivity.this.getString(2131952023));

                    dialogBuilder
                            .neutralText(MainActivity.this.getString(2131953524,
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
            new MaterialDialog.Builder(this).title(item.getTitle().toString()).canceledOnTouchOutside(false)
                    .content(TextUtils.concat(getBoldString(2131952005,
                            new CharSequence[]{getString(2131953177)}), "\n", getString(2131953902, one), ") ",
                            getString(2131952570), "\n", getString(2131953902, Integer.valueOf(2)), ") ",
                            getString(2131952001), "\n", getString(2131953902, Integer.valueOf(3)), ") ",
                            getString(2131952820)))
                    .neutralText(2131952001)
                    .negativeText(2131952820)
                    .positiveText(2131952570)
                    .onNegative((d, w) -> onExitNegative(d, w))
                    .onPositive((d, w) -> onExitPositive(d, w))
                    .onNeutral((d, w) -> onExitNeutral(d, w))
                    .show();
        }

        // This is reached by every branch except the two early returns in the start action, which
        // also return true.
        return true;
    }

	public final ConcurrentHashMap fileTypeMap = new ConcurrentHashMap<>();

	private static final int STORAGE_PERMISSION_REQUEST_CODE = 125;

	public boolean awaitingStoragePermission = false;

	private static final int NETWORK_PERMISSION_REQUEST_CODE = 149;

	private static final int POST_NOTIFICATION_PERMISSION_REQUEST_CODE = 156;

	public boolean forceReload = false;

	public final AtomicBoolean resumeReload = new AtomicBoolean(false);

	public final AtomicBoolean refreshSettings = new AtomicBoolean(false);

	public final AtomicBoolean recreateList = new AtomicBoolean(false);

	public Integer savedRequestedOrientation = null;

	public Integer savedOrientation = null;

	private static final long DELAY_TIME_IN_MILLISECONDS = 1000L;

	@Override
	public void onPause()
	{
		eventListener.unregister();
		super.onPause();
	}

	@Subscribe
	public void onRecreateDownloadList(RecreateDownloadListEvent recreateDownloadListEvent)
	{
		recreateList.set(true);
	}

	@Subscribe
	public void onRefreshIDMSettings(Refresh1DMSettingsEvent refresh1DMSettingsEvent)
	{
		refreshSettings.set(true);
	}

	/**
	 * A notification-permission result does not depend on the grant: storage setup continues
	 * either way. For the storage and network codes, one granted entry is enough. An empty or null
	 * result array, as from a cancelled request, counts as denied.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == POST_NOTIFICATION_PERMISSION_REQUEST_CODE)
		{
			AppSettings settings = AppUtils.getSettings(getApplicationContext());
			Runnable runnable = createRunnable(settings);
			// A null runnable means storage access is already granted or not needed, so there is
			// nothing to run.
			if (!deferTask(settings, runnable) && (runnable != null))
				runnable.run();
			return;
		}
		if ((requestCode == STORAGE_PERMISSION_REQUEST_CODE) || (requestCode == NETWORK_PERMISSION_REQUEST_CODE))
		{
			if ((permissions != null) && (grantResults != null))
			{
				int index = 0, length = permissions.length;
				while (index < length)
				{
					if (grantResults[index] == PackageManager.PERMISSION_GRANTED)
					{
						// The storage request is repeated only while a flow is waiting for it. The
						// second argument says whether the grant came from the network request
						// code.
						if (awaitingStoragePermission)
							requestStorageAccess(false, (requestCode == NETWORK_PERMISSION_REQUEST_CODE));
						return;
					}
					++index;
				}
			}
			Context appContext = getApplicationContext();
			AppUtils.toast(appContext, getString(R.string.FPermissionDenied));
			// A denied network request with folder setup still pending forces a reload, so the
			// folder setup runs without the permission.
			if (requestCode == NETWORK_PERMISSION_REQUEST_CODE)
			{
				AppSettings settings = AppUtils.getSettings(appContext);
				if (settings.isFolderSetupPending())
				{
					forceReload = true;
					handleDownloadPermission(false);
				}
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The flag is cleared before reloading so that one request causes one reload. This path
		// returns before the listener is registered and the pages are refreshed.
		if (resumeReload.get())
		{
			resumeReload.set(false);
			reloadList(true);
			return;
		}
		// Paired with unregister in onPause, so events are only handled while the activity is in
		// front.
		eventListener.register();
		refreshNavigation();
		if (pagerAdapter != null)
			pagerAdapter.refresh();
		// Set by the settings-refresh event while paused and consumed here once.
		if (refreshSettings.get())
		{
			refreshSettings.set(false);
			new RefreshTask(true, true).execute();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The values come from saveOrientationStateOnAppMinimize and are cleared below, so they
		// apply to a single restart only.
		if (savedOrientation != null)
		{
			int currentOrientation = getResources().getConfiguration().orientation;
			// The Integer is unboxed for this comparison. The saved orientation is only reapplied
			// when the screen came back in a different orientation.
			if (savedOrientation != currentOrientation)
			{
				setRequestedOrientation(savedOrientation);
				// If the activity had requested a different orientation mode, that mode is put
				// back after 1000 ms, once the forced orientation has taken effect.
				if ((savedRequestedOrientation != null) && (!savedOrientation.equals(savedRequestedOrientation)))
				{
					final int orientationToReset = savedRequestedOrientation;
					JsonHelper.getInstance().postDelayed(() -> applyOrientation(orientationToReset), DELAY_TIME_IN_MILLISECONDS);
				}
			}
		}
		savedOrientation = null;
		savedRequestedOrientation = null;
	}

	@Subscribe
	public void saveOrientationStateOnAppMinimize(AppEvent.Minimized minimized)
	{
		savedOrientation = getResources().getConfiguration().orientation;
		savedRequestedOrientation = getRequestedOrientation();
	}

	@Override
	public void showAddDialog(DownloadInfo info, List items, String selection, boolean quickAdd)
	{
		processDownload(info, items, new AtomicBoolean(false), false, null, null, false, false, false);
	}

	public void setNavigationTitle()
	{
		updateTitle(true);
		updateNavCounts(true);
	}

	@Override
	public void onItemClick(ItemAdapter adapter, SettingsItem item)
	{
		selectNavItem(item.getId(), getCategoryType(item.getId()), true, true);
	}

	@Override
	public void onSpinnerSelected(ItemAdapter adapter, SettingsItem item, MaterialBetterSpinner spinner)
	{
		if ("idm_pref_theme".equals(item.getKey()) || "idm_pref_language".equals(item.getKey()))
		{
			Context appContext = getApplicationContext();
			AppUtils.applyTheme(appContext, true);
			DownloadUtils.restartTheme(appContext);
		}
	}

	@Override
	public boolean onSeekTouch(ItemAdapter adapter, SeekBar seekBar, MotionEvent event)
	{
		// Without a parent there is nothing to stop intercepting, so the touch is left unhandled.
		if (seekBar.getParent() == null)
			return false;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// The parent stops taking the gesture, such as a pager swipe, while the bar is
				// dragged. ACTION_UP hands it back.
				seekBar.getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				seekBar.getParent().requestDisallowInterceptTouchEvent(false);
				break;
		}
		seekBar.onTouchEvent(event);
		return true;
	}

	@Override
	public void onSwitchChanged(ItemAdapter adapter, SettingsItem item)
	{
		// Each branch applies the change and then enables or disables the dependent rows.
		if ("idm_pref_smart_download".equals(item.getKey()))
		{
			if (item.isOn())
				DownloadUtils.enableSmartDownload(this);
		}
		else if ("idm_pref_disable_cataloguing".equals(item.getKey()))
			AppUtils.getSettings(getApplicationContext()).setCatalogingDisabled(item.isOn());
		else if ("disable_torrent".equals(item.getKey()))
		{
			if (AppUtils.isEnabled())
			{
				AppUtils.setTorrentEnabled(!item.isOn());
				if (item.isOn())
				{
					if (adapter.removeItem("nav_torrent_selection", true))
					{
						// If the torrent filter is selected when it is removed, selection moves to
						// the "all" filter first.
						if ("nav_torrent_selection".equals(itemAdapter.getSelectedKey()))
							selectNavItem(itemAdapter.resolveKey("nav_all_selection"), 1, false, false);
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					SettingsItem navItem = SettingsItem.create("nav_torrent_selection", buildSummary(getString(R.string.FTorrentsOnly), limitValues(fileTypeMap.values(), 8)), isDarkTheme() ? R.drawable.torrent_files_d_dark : R.drawable.torrent_files_d);
					navItem.setTitle(getString(2131954079));
					navItem.setChecked(AppUtils.getPreferences(getApplicationContext()).getBoolean(navItem.getId(), true));
					adapter.insertItem("idm_pref_show_file_types_filter", "nav_all_selection", navItem, true);
				}
				adapter.setItemChecked("seed_finished_torrent", !item.isOn());
				adapter.setItemChecked("sequential_download", !item.isOn());
				adapter.setItemChecked("folder_view_default", !item.isOn());
				// Upload limiting stays enabled only while torrents are on and an upload limit is
				// set.
				adapter.setItemChecked("idm_pref_up_speed_limit", !item.isOn() ? AppUtils.getSettings(getApplicationContext()).isUploadLimited() : false);
				setNavigationTitle();
			}
		}
		else if ("idm_pref_speed_limiter".equals(item.getKey()))
		{
			AppUtils.getSettings(getApplicationContext()).setSpeedLimiterEnabled(item.isOn());
			adapter.setItemChecked("idm_pref_speed_limit", item.isOn());
			adapter.setItemChecked("idm_pref_up_speed_limit", item.isOn() ? AppUtils.isUploadLimitSupported() : false);
			adapter.setItemChecked("idm_pref_speed_limiter_cascade", item.isOn());
		}
		else if ("idm_pref_proxy".equals(item.getKey()))
		{
			AppUtils.getSettings(getApplicationContext()).setProxyEnabled(item.isOn(), true);
			app.core.AppUtils.setupNetworkDefaults();
			DownloadUtils.postEvent(getApplicationContext(), new ProxyChangeEvent());
		}
		else if ("folsystm".equals(item.getKey()))
		{
			adapter.setItemChecked("idm_pref_theme", !item.isOn());
			Context appContext = getApplicationContext();
			// A candidate preference set carries the new "folsystm" value. The appearance is only
			// refreshed if the theme change it implies is allowed.
			PreferenceReader newValues = new PreferenceReader(AppUtils.buildPreferenceArgs("idm_pref_theme", AppUtils.getPreferences(appContext).getString("idm_pref_theme"), "folsystm", String.valueOf(item.isOn())));
			if (AppUtils.getSettings(getApplicationContext()).isThemeChangeAllowed(appContext, newValues))
				DownloadUtils.restartTheme(appContext);
		}
	}

	@Override
	public void onIconClick(ItemAdapter adapter, SettingsItem item)
	{
		if ("nav_download_location_selection".equals(item.getId()))
		{
			try
			{
				AppUtils.openLocation(this, AppUtils.getSettings(getApplicationContext()).getDownloadLocation());
			}
			catch (Exception error)
			{
				AppUtils.toast(this, error.getMessage());
			}
		}
	}

	@Override
	public void onTextClick(ItemAdapter adapter, SettingsItem item, TextView summaryView)
	{
		if ("idm_pref_download_count".equals(item.getKey()))
		{
			// The stored value is zero-based. A stored 2 shows as 3 concurrent downloads, and the
			// part count below works the same way.
			item.setSummary(TextUtils.concat(getString(R.string.FConcurrentDownloads), " ", String.valueOf(item.getIntValue() + 1)));
			summaryView.setText(item.getSummary());
		}
		else if ("idm_pref_download_part".equals(item.getKey()))
		{
			item.setSummary(getString(R.string.FPartValue, String.valueOf(item.getIntValue() + 1)));
			summaryView.setText(item.getSummary());
		}
		else if ("idm_pref_speed_limit".equals(item.getKey()))
		{
			item.setSummary(getString(R.string.FSpeedLimiterSummary, AppUtils.formatSpeed(this, item.getIntValue(), false)));
			summaryView.setText(item.getSummary());
		}
		else if ("idm_pref_up_speed_limit".equals(item.getKey()))
		{
			item.setSummary(getString(R.string.FUploadLimitSummary, AppUtils.formatSpeed(this, item.getIntValue(), true)));
			summaryView.setText(item.getSummary());
		}
		else if ("idm_pref_battery_limit".equals(item.getKey()))
		{
			// Zero means no limit and shows as disabled. 20 shows as "20%".
			item.setSummary(getString(R.string.FBatteryLimiterSummary, item.getIntValue() > 0 ? new StringBuilder().append(item.getIntValue()).append("%").toString() : getString(R.string.FDisabled)));
			summaryView.setText(item.getSummary());
		}
	}

	public final boolean getBooleanElement(Element rootElement, String name, boolean keepValue)
	{
		// getElementsByTagName searches every descendant, and only the first match in document
		// order is read.
		NodeList childNodes = rootElement.getElementsByTagName(name);
		if ((childNodes != null) && (childNodes.getLength() > 0))
		{
			String textValue = childNodes.item(0).getTextContent();
			// Matching is case-insensitive. Text other than true or false, such as "yes" or "1",
			// returns keepValue.
			if (textValue.equalsIgnoreCase("true"))
				return true;
			else if (textValue.equalsIgnoreCase("false"))
				return false;
		}
		return keepValue;
	}

	public final Runnable createRunnable(AppSettings settings)
	{
		Runnable runnable = null;
		// Null is returned unless permission is required and not yet granted. Callers must check
		// for it.
		if (settings.needsDownloadPermission() && !DownloadUtils.hasStoragePermission(getApplicationContext()))
			runnable = () -> runPendingTask(settings);
		return runnable;
	}

	// Maps a navigation id to its category: 1 for file types, 2 for time ranges, 0 otherwise
	public final int getCategoryType(String itemId)
	{
		// Null and empty ids both map to 0.
		if (TextUtils.isEmpty(itemId))
			return 0;
		switch (itemId)
		{
			case "nav_photo_selection":
			case "nav_other_selection":
			case "nav_compressed_selection":
			case "nav_video_selection":
			case "nav_subtitle_selection":
			case "nav_torrent_selection":
			case "nav_document_selection":
			case "nav_all_selection":
			case "nav_program_selection":
			case "nav_music_selection":
				return 1;
			case "nav_month_selection":
			case "nav_year_selection":
			case "nav_week_selection":
			case "nav_today_selection":
			case "nav_all_time_selection":
				return 2;
		}
		return 0;
	}

	public final int getIntElement(Element rootElement, String name, int keepValue)
	{
		NodeList childNodes = rootElement.getElementsByTagName(name);
		if ((childNodes != null) && (childNodes.getLength() > 0))
			return AppUtils.toIntOrDefault(childNodes.item(0).getTextContent(), keepValue);
		return keepValue;
	}

	public final double getDoubleElement(Element rootElement, String name, double keepValue)
	{
		NodeList childNodes = rootElement.getElementsByTagName(name);
		if ((childNodes != null) && (childNodes.getLength() > 0))
			return AppUtils.parseDouble(childNodes.item(0).getTextContent(), keepValue);
		return keepValue;
	}

    public volatile boolean exiting = false;

    /**
     * Stores the flag as the text "true" or "false".
     */
    public final void putBoolean(Document document, Element element, String name, boolean value)
    {
        appendElement(document, element, name, String.valueOf(value));
    }

    public final DownloadResult parseDownloadInfo(DocumentBuilder docBuilder, String data, boolean restoreTag)
            throws IOException, SAXException
    {

        // Clears state left on a reused builder by an earlier parse before this document is read.
        docBuilder.reset();
        Document doc = docBuilder.parse(new InputSource(new StringReader(data)));

        // Only the first downloadInfo element is used. threadInfo elements are collected from
        // anywhere in the document, not just under that element.
        NodeList downloadNode = doc.getElementsByTagName("downloadInfo");
        NodeList threadNode = doc.getElementsByTagName("threadInfo");
        // No downloadInfo element yields null rather than an empty result, so callers must handle
        // null.
        if (downloadNode.getLength() == 0) return null;

        Element downloadElement = (Element) downloadNode.item(0);
        DownloadInfo downloadInfo = new DownloadInfo(true);

        // A missing version reads as 0, so unversioned data takes the pre-133 paths below: plain
        // credentials, and move_file derived from the preference store.
        int version = getIntElement(downloadElement, "version", 0);
        boolean torrentMode = getBooleanElement(downloadElement, "is_torrent", false);

        // Without restoreTag the tag stays the one the fresh DownloadInfo was created with.
        if (restoreTag) {
            downloadInfo.setKey(getElementText(downloadElement, "tag", downloadInfo.getKey()));
        }

        downloadInfo.setUserAgent(getElementText(downloadElement, "userAgent", ""));
        downloadInfo.setDirectory(getElementText(downloadElement, "dir", ""));
        // When absent, dirIsFolder is true only for torrent entries on a platform where torrents
        // are supported.
        downloadInfo.setDirIsFolder(getBooleanElement(downloadElement, "dirIsFolder",
                torrentMode && AppUtils.isTorrentSupported()));
        downloadInfo.setFileName(getElementText(downloadElement, "name", ""));
        downloadInfo.setOriginalName(getElementText(downloadElement, "original_name", ""));
        downloadInfo.setUrl(getElementText(downloadElement, "uri", ""));
        downloadInfo.setAudioUri(getElementText(downloadElement, "audio_uri", ""));
        downloadInfo.setReferer(getElementText(downloadElement, "referer", ""));
        downloadInfo.setRefererOrig(getElementText(downloadElement, "refererOriginal", ""));
        downloadInfo.setMimeType(getElementText(downloadElement, "contentType", ""));
        downloadInfo.setTotalSize(getElementLong(downloadElement, "length", 0));
        downloadInfo.setSupportsParallel(getBooleanElement(downloadElement, "acceptRanges", false));
        downloadInfo.setThreadCount(getIntElement(downloadElement, "threadnum", 0), false);
        downloadInfo.setActiveThreadCount(getIntElement(downloadElement, "threadCount", downloadInfo
                .getDefaultThreadCount()));
        // From version 133 on, credentials are stored encoded
        if (version >= 133) {
            downloadInfo.setCredentials(AppUtils.decryptValue(
                    getElementText(downloadElement, "user", "")),
                    AppUtils.decryptValue(getElementText(downloadElement, "pass", ""))
            );
        } else downloadInfo.setCredentials(getElementText(downloadElement, "user", ""),
                getElementText(downloadElement, "pass", ""));
        downloadInfo.setStatus(getIntElement(downloadElement, "state", 0));
        downloadInfo.setErrorCode(getIntElement(downloadElement, "error", 0));
        downloadInfo.setCategory(getIntElement(downloadElement, "type", 0));
        // Absent maxRetries, wifiOnly, proxy, retry and advanceDownloadMethod fall back to the
        // current app settings, not to fixed values.
        downloadInfo.setMaxRetries(getIntElement(downloadElement, "maxRetries", AppUtils.getSettings
                (getApplicationContext(), false).getMaxRetries()));
        downloadInfo.setRangeSupportValue(getIntElement(downloadElement, "resume", 0));
        downloadInfo.setCreatedTimeText(getElementText(downloadElement, "addedOn", ""));
        downloadInfo.setFinishedTimeText(getElementText(downloadElement, "completedOn", ""));
        downloadInfo.setScheduled(getBooleanElement(downloadElement, "scheduled", false));
        downloadInfo.setDownloadSpeedLimit(getIntElement(downloadElement, "downLimit", 0));
        downloadInfo.setUploadSpeedLimit(getIntElement(downloadElement, "upLimit", 0));
        downloadInfo.setWifiOnly(getBooleanElement(downloadElement, "wifiOnly", AppUtils.getSettings
                (getApplicationContext(), false).isWifiOnly()));
        downloadInfo.setProxy(getBooleanElement(downloadElement, "proxy", AppUtils.getSettings
                (getApplicationContext(), false).isProxy()));
        downloadInfo.setRetryEnabled(getBooleanElement(downloadElement, "retry", AppUtils.getSettings
                ( getApplicationContext(), false).isRetry()));
        downloadInfo.setAdvanceDownloadMethod(getBooleanElement(downloadElement, "advanceDownloadMethod",
                AppUtils.getSettings(getApplicationContext(), false).isAdvanceDownloadMethod()));
        downloadInfo.setLinkType(getIntElement(downloadElement, "linkType", 0));
        downloadInfo.setSpecialType(getIntElement(downloadElement, "specialType", 0));
        downloadInfo.setM3u8ThreadNum(getIntElement(downloadElement, "m3u8Threadnum", downloadInfo
                .getDefaultThreadCount()));
        downloadInfo.setUseReferer(getIntElement(downloadElement, "useReferer", 1));
        downloadInfo.setUseDbResume(getBooleanElement(downloadElement, "useDBResume", false));
        downloadInfo.setCookies(getElementText(downloadElement, "cookies", ""));
        downloadInfo.setOldM3u8Type(getBooleanElement(downloadElement, "old_m3u8_type", false));
        downloadInfo.setHasNoAudio(getBooleanElement(downloadElement, "has_no_audio", false));
        downloadInfo.setOldPartsType(getBooleanElement(downloadElement, "old_parts_type", false));
        downloadInfo.setConversionNeeded(getBooleanElement(downloadElement, "conversion_needed", false));
        downloadInfo.setDuration(getDoubleElement(downloadElement, "runtime", 0));
        downloadInfo.setUseUuid4Parts(getBooleanElement(downloadElement, "use_uuid4_parts", false));
        downloadInfo.setHidden(getBooleanElement(downloadElement, "hidden", false));
        downloadInfo.setOrderIndex(getIntElement(downloadElement, "ordernum", 0));
        downloadInfo.setContentEncoding(getElementText(downloadElement, "content_encoding", ""));
        downloadInfo.setActiveTime(getElementLong(downloadElement, "active_time", 0));
        downloadInfo.setStreaming(getBooleanElement(downloadElement, "is_m3u8", false));
        downloadInfo.setEncrypted(getBooleanElement(downloadElement, "is_m3u8_encrypted", false));
        downloadInfo.setSplitType(getBooleanElement(downloadElement, "is_split_type", false));
        downloadInfo.setTotalSegments(getIntElement(downloadElement, "part_count", 0));
        downloadInfo.setDownloadedSegments(getIntElement(downloadElement, "m3u8_percent_completeion", 0));
        downloadInfo.setVersion(getIntElement(downloadElement, "download_info_version", 0));
        downloadInfo.setDownloadedBytes(getElementLong(downloadElement, "torrent_finished", 0));
        downloadInfo.setFfmpegConcatRequired(getBooleanElement(downloadElement, "ffmpeg_concat_required", false));
        downloadInfo.setFfmpegConcatRequiredAudio(getBooleanElement(downloadElement, "ffmpeg_concat_required_audio", false));
        downloadInfo.setFfmpegConcatRequiredVideo(getBooleanElement(downloadElement, "ffmpeg_concat_required_video", false));
        // Unlike most string attributes, identifier and additional_headers default to null rather
        // than "", so readers must handle null.
        downloadInfo.setIdentifier(getElementText(downloadElement, "identifier", null));
        downloadInfo.setHeaders(getElementText(downloadElement, "additional_headers", null));
        downloadInfo.setM3u8KeyReq(getBooleanElement(downloadElement, "m3u8_key_req", false));
        downloadInfo.setOriginalUrl(getElementText(downloadElement, "initial_url", ""));
        downloadInfo.setSecureUri(getBooleanElement(downloadElement, "secure_uri", false));
        downloadInfo.setParams(getElementText(downloadElement, "additional_fields", ""));

        // For torrents this block overrides threadNum, acceptRanges, maxRetries, retry and type
        // already read from attributes, so those stored values never apply to a torrent entry.
        if (torrentMode && AppUtils.isTorrentSupported()) {
            try {
                Torrent torrent = new Torrent();

                torrent.setInfoHash(getElementText(downloadElement, "info_hash", ""));
                downloadInfo.setThreadCount(1, true);
                downloadInfo.setStatus(135);
                downloadInfo.setSupportsParallel(true);
                downloadInfo.setMaxRetries(0);
                downloadInfo.setRetryEnabled(true);
                downloadInfo.setCategory(8);
                torrent.setSequential(getBooleanElement(downloadElement, "is_sequential", false));
                torrent.setTotalDownloaded(0);
                torrent.setUploadedBytes(0);
                torrent.setRatio(0);
                torrent.setSeeding(false);
                torrent.setSeeders((int) getElementLong(downloadElement, "torrent_seeders", 0));
                torrent.setLeechers((int) getElementLong(downloadElement, "torrent_leechers", 0));

                add_torrent_params resumeData = null;

                if (!AppUtils.isBlank(torrent.getResumeFile())) {
                    SmartFile file = new SmartFile(torrent.getResumeFile());
                    byte[] content = file.readBytes();
                    if (content != null) {
                        error_code ec = new error_code();
                        resumeData = add_torrent_params.read_resume_data(
                                Vectors.bytes2byte_vector(content), ec);
                        // A nonzero error code discards the resume data, which then counts as
                        // absent: new_torrent is forced true and no tracker list comes from it.
                        if (ec.value() != 0) resumeData = null;
                    }
                }

                String filePriorities = getElementText(downloadElement, "file_priorities", null);
                Priority[] priorities = AppUtils.parsePriorities(filePriorities);
                String fileProgress = getElementText(downloadElement, "file_progress", null);
                long[] progress = AppUtils.parseProgress(fileProgress);

                // Files and trackers are filled only when the .torrent file exists on disk.
                // Otherwise the Torrent keeps none of them.
                if (!AppUtils.isBlank(torrent.getTorrentPath())
                        && new File(torrent.getTorrentPath()).exists()) {
                    TorrentInfo torrentInfo = new TorrentInfo(new File(torrent.getTorrentPath()));

                    torrent.setComment(torrentInfo.comment());
                    // The torrent creation date is in seconds and is stored in milliseconds, so 1
                    // becomes 1000.
                    torrent.setCreationDate(torrentInfo.creationDate() * 1000L);
                    torrent.setNumPieces(torrentInfo.numPieces());
                    torrent.setPieceLength(torrentInfo.pieceLength());

                    TorrentFile[] torrentFiles = new TorrentFile[torrentInfo.numFiles()];

                    FileStorage fileStorage = torrentInfo.files();
                    for (int i = 0; i < torrentInfo.numFiles(); i++) {
                        // Progress and priority lists may be null or shorter than the file count.
                        // Missing entries fall back to 0 and NORMAL.
                        long progressInfo = (progress != null && i < progress.length) ? progress[i] : 0;
                        Priority priority = (priorities != null && i < priorities.length)
                                ? priorities[i] : Priority.NORMAL;

                        torrentFiles[i] = new TorrentFile(
                                i,
                                fileStorage.fileName(i),
                                fileStorage.filePath(i),
                                progressInfo,
                                fileStorage.fileSize(i),
                                priority
                        );
                    }

                    Tracker[] trackers;

                    // Trackers from resume data take precedence over those in the torrent file
                    if (resumeData != null) {
                        string_vector vector = resumeData.get_trackers();
                        // The native vector size is a long and is narrowed to int for the array
                        // length.
                        int size = (int) vector.size();
                        trackers = new Tracker[size];

                        for (int i = 0; i < size; i++) {
                            trackers[i] = new Tracker(
                                    vector.get(i),
                                    3,
                                    ""
                            );
                        }
                    } else {
                        java.util.ArrayList<AnnounceEntry> entries = torrentInfo.trackers();
                        int size = entries.size();
                        trackers = new Tracker[size];
                        for (int i = 0; i < size; i++) {
                            trackers[i] = new Tracker(
                                    entries.get(i).url(),
                                    3,
                                    ""
                            );
                        }
                    }

                    torrent.setFiles(torrentFiles);
                    torrent.setTrackers(trackers);
                }

                if (resumeData != null) {
                    torrent.setNewTorrent(getBooleanElement(downloadElement, "new_torrent", false));
                    torrent.setTotalUploaded(resumeData.getTotal_uploaded());
                    torrent.setActiveTime(resumeData.getActive_time());
                    torrent.setSeedingTime(resumeData.getSeeding_time());
                    torrent.setHavePieces(resumeData.getHave_pieces().count());
                } else torrent.setNewTorrent(true);

                // Guards against dividing by zero when the total is unknown.
                if (downloadInfo.getTotalSize() > 0) {
                    torrent.setProgress((double) torrent.getTotalDownloaded()
                            / downloadInfo.getTotalSize());
                }

                // A finished count in the range (0, total] moves the state to 105, replacing the
                // stored state attribute.
                if (downloadInfo.getDownloadedBytes() > 0 && downloadInfo.getDownloadedBytes()
                        <= downloadInfo.getTotalSize()) {
                    downloadInfo.setStatus(105);
                }

                torrent.setNewTrackers(AppUtils.parseStringList(getElementText(downloadElement,
                        "new_trackers", null)));

                downloadInfo.setTorrent(torrent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Older records have no move_file attribute. The preference store decides from the file
        // path instead, so dir and name must already be set above.
        if (version >= 133) {
            downloadInfo.setMoveFile(getBooleanElement(downloadElement, "move_file", false));
        } else downloadInfo.setMoveFile(AppUtils.getSettings(getApplicationContext())
                .isMoveAllowed(false));

        downloadInfo.setMoved(getBooleanElement(downloadElement, "moved", false));

        List<ThreadInfo> threads = new ArrayList<>();

        TreeMap<Integer, Float> threadProgress = new TreeMap<>();

        for (int i = 0; i < threadNode.getLength(); i++) {
            Element threadElement = (Element) threadNode.item(i);

            ThreadInfo threadInfo = new ThreadInfo();
            // Every thread takes the download's tag as it stands after the restoreTag step. That
            // step has to run first.
            threadInfo.setName(downloadInfo.getKey());
            threadInfo.setId(getIntElement(threadElement, "id", -1));
            threadInfo.setStart(getElementLong(threadElement, "start", 0));
            threadInfo.setEnd(getElementLong(threadElement, "end", 0));
            threadInfo.setDownloaded(getElementLong(threadElement, "finished", 0));
            threadInfo.setFileSize(getElementLong(threadElement, "length", 0));
            threadInfo.setPosition(getElementLong(threadElement, "position", 0));
            threadInfo.setUrl(getElementText(threadElement, "threadUrl", ""));
            threadInfo.setResolvedUrl(getElementText(threadElement, "threadUrlResoluted", ""));
            threadInfo.setM3u8Key(getElementText(threadElement, "m3u8key", ""));
            threadInfo.setM3u8Iv(getElementText(threadElement, "m3u8iv", ""));
            threadInfo.setSplitFileType(getIntElement(threadElement, "split_file_type", 0));
            threadInfo.setHasByteRange(getBooleanElement(threadElement, "has_byte_range", false));
            threadInfo.setContentEncoding(getElementText(threadElement, "content_encoding", ""));
            threadInfo.setM3u8ThreadType(getIntElement(threadElement, "m3u8_thread_type", 0));
            threadInfo.setM3u8RawUrl(getElementText(threadElement, "m3u8_raw_url", ""));

            threads.add(threadInfo);

            // Per-thread progress in [0, 1], keyed by id. Zero or negative length gives 0, and
            // finished at or past length is capped at 1. For example, 250 of 1000 gives 0.25. A
            // duplicate id overwrites the earlier entry, and a missing id falls under -1.
            if (threadInfo.getFileSize() > 0) {
                if (threadInfo.getDownloaded() >= threadInfo.getFileSize()) {
                    threadProgress.put(threadInfo.getId(), 1f);
                } else {
                    // The division is done in double before narrowing, so large byte counts keep
                    // their precision.
                    float progress = (float) (double) threadInfo.getDownloaded()
                            / threadInfo.getFileSize();
                    threadProgress.put(threadInfo.getId(), progress);
                }
            } else threadProgress.put(threadInfo.getId(), 0f);
        }

        downloadInfo.setChunkProgress(threadProgress);

        return new DownloadResult(downloadInfo, threads);
    }

    /**
     * Sets exiting first, so other code checking the flag sees the shutdown before any saving
     * starts.
     */
    public final void restartApp(boolean kill) {
        exiting = true;
        try {
            HashMap<String, String> items = null;
            // Leaves selection mode and snapshots the key store into the preference store before
            // restarting. Entries whose key or value cannot be read are skipped.
            if (itemAdapter != null && itemAdapter.isSelectionMode()) {
                itemAdapter.setSelectionMode(false);

                Collection<PrefEntry> entries = AppUtils.getKeyStore(getApplicationContext()).getEntries();

                items = new HashMap<>(entries.size());
                for (PrefEntry entry : entries) {
                    try {
                        items.put(entry.getKey(), entry.getValue());
                    } catch (Throwable ignore) {
                    }
                }

                AppUtils.getSettings(getApplicationContext()).save(getApplicationContext(),
                        new PreferenceReader(items));
            }

            // A running download service is told the main app stopped and receives the same
            // snapshot, if one was taken.
            if (DownloadUtils.isDownloadServiceRunning(getApplicationContext())) {
                Intent intent = new Intent(getApplicationContext(), DownloadService.class);
                intent.setAction("idm.internet.download.manager:action_main_app_stopped");
                if (items != null) intent.putExtra("items", items);
                DownloadUtils.startService(getApplicationContext(), intent);
            }
        } catch (Throwable ignore) {
        }
        try {
            // Restarts MainActivity as a fresh task with close_app set.
            startActivitySuper(Intent.makeRestartActivityTask(new Intent(getApplicationContext(),
                    MainActivity.class).getComponent()).putExtra("close_app", true));
        } catch (Exception e) {
            // If the restart cannot be started, all activities in this task are closed instead,
            // and the process is killed only when kill is true.
            ActivityCompat.finishAffinity(this);
            if (kill) DownloadUtils.killProcess();
        }
    }
    public final AtomicBoolean serviceBound = new AtomicBoolean(false);
    public boolean folderTitlePrimary = false;
    public boolean folderTitleSecondary = false;

    /**
     * Compares the tag's toString case-insensitively, so "TRUE" matches. A null tag is false.
     */
    public final boolean isTrueTag(View v) {
        return v.getTag() != null && v.getTag().toString().equalsIgnoreCase("true");
    }

    public final void refreshTabs() {
        SortItem sortItem = null;
        List<SortItem> items = DownloadUtils.getSortList(this);

        // Starts at -1 so the first added tab gets position 0. Skipped items do not advance it, so
        // positions stay contiguous.
        int i = -1;
        for (SortItem item : items) {
            if (item.isSelected()) {
                // Item "9" becomes a tab only while notification settings are enabled.
                if (!item.getId().equals("9") || AppUtils
                        .getSettings(getApplicationContext()).isEnabled()) {
                    // Keeps the first tab actually added. A skipped "9" never becomes sortItem.
                    if (sortItem == null) sortItem = item;
                    pagerAdapter.addTab(DownloadListFragment
                            .newInstance(item.getId(), selectedMenuId), ++i, item.getId(),
                            item.getName(MainActivity.this).toString());
                }
            }
        }
        // hide the fab when the first selected tab has id "10"
        if (sortItem != null && sortItem.getId().equals("10")) {
            fabMenu.setVisibility(View.GONE);
        }
        setLoading(false);
        // One tab hides the tab strip. Two or fewer switch to fixed mode, and zero tabs also lands
        // here. Three or more keep the current mode.
        if (pagerAdapter.getCount() == 1) {
            tabLayout.setVisibility(View.GONE);
        } else if (pagerAdapter.getCount() <= 2) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        // Called once after all addTab calls, so the pager refreshes a single time.
        pagerAdapter.notifyDataSetChanged();
        setProgressVisible(false);
    }

    public final void updateMenuState(boolean enabled) {
        // An exception on any item skips every item after it, and those keep their previous
        // visibility.
        try {
            // Items shown while enabled is true (the list's menu)
            setMenuItemVisible(findMenuItem(2131362050), enabled);
            setMenuItemVisible(findMenuItem(2131361994), enabled);
            setMenuItemVisible(findMenuItem(2131361870), enabled && DownloadUtils.hasStoragePermission(getApplicationContext()));
            setMenuItemVisible(findMenuItem(2131362035), enabled);
            setMenuItemVisible(findMenuItem(2131361886), enabled);
            setMenuItemVisible(findMenuItem(2131362052), enabled);
            setMenuItemVisible(findMenuItem(2131362002), enabled);
            setMenuItemVisible(findMenuItem(2131362018), enabled);
            setMenuItemVisible(findMenuItem(2131362039), enabled);
            setMenuItemVisible(findMenuItem(2131362019), enabled);
            setMenuItemVisible(findMenuItem(2131362021), enabled);
            setMenuItemVisible(findMenuItem(2131361972), enabled);
            setMenuItemVisible(findMenuItem(2131362003), enabled);
            setMenuItemVisible(findMenuItem(2131361948), enabled);
            setMenuItemVisible(findMenuItem(2131361898), enabled);
            setMenuItemVisible(findMenuItem(2131361977), enabled);
            setMenuItemVisible(findMenuItem(2131361858), enabled);
            setMenuItemVisible(findMenuItem(2131361964), enabled);
            setMenuItemVisible(findMenuItem(2131362001), enabled);
            setMenuItemVisible(findMenuItem(2131361902), enabled);
            setMenuItemVisible(findMenuItem(2131362090), enabled);
            setMenuItemVisible(findMenuItem(2131361931), enabled);
            setMenuItemVisible(findMenuItem(2131362095), enabled);
            setMenuItemVisible(findMenuItem(2131362055), enabled);
            setMenuItemVisible(findMenuItem(2131361896), enabled);
            setMenuItemVisible(findMenuItem(2131361901), enabled);
            setMenuItemVisible(findMenuItem(2131362073), enabled);
            setMenuItemVisible(findMenuItem(2131361952), enabled);
            setMenuItemVisible(findMenuItem(2131362059), enabled);
            setMenuItemVisible(findMenuItem(2131362034), enabled);
            setMenuItemVisible(findMenuItem(2131361963), enabled);
            setMenuItemVisible(findMenuItem(2131362078), enabled && isSdkSupported());
            setMenuItemVisible(findMenuItem(2131361925), enabled && AppUtils
                    .hasOverlayPermission(getApplicationContext()));

            MenuItem item = findMenuItem(2131361916);
            int sdkInt = Build.VERSION.SDK_INT;
            setMenuItemVisible(item, enabled);
            setMenuItemVisible(findMenuItem(2131362042), enabled);
            setMenuItemVisible(findMenuItem(2131362031), enabled);
            // Needs Android 10 (API 29) or later as well as enabled.
            setMenuItemVisible(findMenuItem(2131361962), enabled && sdkInt >= Build.VERSION_CODES.Q);
            setMenuItemVisible(findMenuItem(2131361979), enabled);
            setMenuItemVisible(findMenuItem(2131361857), enabled);
            setMenuItemVisible(findMenuItem(2131361949), enabled);
            setMenuItemVisible(findMenuItem(2131361973), enabled);

            // Items shown while enabled is false (selection mode)
            setMenuItemVisible(findMenuItem(2131362076), !enabled);
            setMenuItemVisible(findMenuItem(2131361932), !enabled);
            setMenuItemVisible(findMenuItem(2131362025), !enabled);
            setMenuItemVisible(findMenuItem(2131362013), !enabled);
            setMenuItemVisible(findMenuItem(2131361899), !enabled);
            setMenuItemVisible(findMenuItem(2131362010), !enabled);
            setMenuItemVisible(findMenuItem(2131362017), !enabled);
            setMenuItemVisible(findMenuItem(2131361912), !enabled);
            setMenuItemVisible(findMenuItem(2131361913), !enabled);
            setMenuItemVisible(findMenuItem(2131361911), !enabled);
            setMenuItemVisible(findMenuItem(2131362079), !enabled);
            setMenuItemVisible(findMenuItem(2131361947), !enabled);

            // Items that are always hidden here; updateMenu shows them where they apply
            setMenuItemVisible(findMenuItem(2131362094), false);
            setMenuItemVisible(findMenuItem(2131361957), false);
            setMenuItemVisible(findMenuItem(2131362038), false);
            setMenuItemVisible(findMenuItem(2131361993), false);
            setMenuItemVisible(findMenuItem(com.ironsource.adapters.aps.R.id.action_share), false);
            setMenuItemVisible(findMenuItem(2131361995), false);
            setMenuItemVisible(findMenuItem(2131361958), false);
            setMenuItemVisible(findMenuItem(2131361868), false);
            setMenuItemVisible(findMenuItem(2131362022), false);
            setMenuItemVisible(findMenuItem(2131362040), false);
            setMenuItemVisible(findMenuItem(2131361917), false);
            setMenuItemVisible(findMenuItem(2131361976), false);
            setMenuItemVisible(findMenuItem(2131362014), false);
            setMenuItemVisible(findMenuItem(2131361985), false);
            setMenuItemVisible(findMenuItem(2131361986), false);
            setMenuItemVisible(findMenuItem(2131361956), false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Checks the menuItemsById cache first, then the toolbar menu. Returns null if neither has the id.
     * A toolbar hit is not written back into menuItemsById.
     */
    public final MenuItem findMenuItem(int id) {
        MenuItem item = (MenuItem) menuItemsById.get(id);
        if (item == null && toolbar != null && toolbar.getMenu() != null) {
            item = toolbar.getMenu().findItem(id);
        }
        return item;
    }

    public final TextPair buildTitle(CharSequence title) {
        // Either folder flag adds a second line of a label and the default folder path, with 14
        // and 12 as the length limits. The primary label wins when both flags are set.
        if (folderTitlePrimary || folderTitleSecondary) {
            return new TextPair(AppUtils.truncate(title, 14), AppUtils.abbreviate(getString(
                    folderTitlePrimary ? 2131954239 : 2131952796),
                    AppUtils.normalizePath(AppUtils.getPrefs(getApplicationContext()).getDefaultFolder()),
                    12));
        }
        // Leaves second as null, so callers must handle a missing second line.
        return new TextPair(title);
    }

    public final void appendLongElement(Document doc, Element root, String tag, long value) {
        appendElement(doc, root, tag, String.valueOf(value));
    }

    public final void appendElement(Document doc, Element root, String tag, String value) {
        // A null value becomes an empty text node, so the element always has a text child.
        if (value == null) value = "";
        Element element = doc.createElement(tag);
        element.appendChild(doc.createTextNode(value));
        root.appendChild(element);
    }

    /**
     * String.valueOf may switch to exponent form, for example 12345678.0 is written as
     * "1.2345678E7".
     */
    public final void appendDoubleElement(Document doc, Element root, String tag, double value) {
        appendElement(doc, root, tag, String.valueOf(value));
    }

    /**
     * The connection to the download service: while bound, downloadService is the service's
     * interface, which the one-second timer polls for its state.
     */
    public class DownloadServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            downloadService = DownloadService2.DownloadServiceStub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
            serviceBound.set(false);
        }
    }

    public final void bindDownloadService() {
        try {
            // Reuses one connection object across repeated binds.
            if (serviceConnection == null)
                serviceConnection = new DownloadServiceConnection();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), DownloadService.class.getName());
            // Flags 0 omit BIND_AUTO_CREATE, so this bind does not start the service. serviceBound
            // records only that the call did not throw, not its boolean result.
            bindService(intent, serviceConnection, 0);
            serviceBound.set(true);
        } catch (Throwable t) {
            AppUtils.toast(getApplicationContext(), t.getMessage());
        }
    }

    /**
     * Returns true only when the fallback folder exists, or a newly created default folder exists.
     * changed is set only when a default folder was created.
     */
    public boolean prepareDownloadFolder(AtomicBoolean changed) {
        String defaultFolder = AppUtils.getPrefs(getApplicationContext()).getFolderPath(false);
        String strictFolder = AppUtils.getPrefs(getApplicationContext()).getStrictFolder(false);
        String fallbackFolder = AppUtils.getPrefs(getApplicationContext()).getFallbackFolder();

        // The folder flag is true only for a non-empty strict folder that exists.
        if (!AppUtils.isBlank(strictFolder)) {
            SmartFile folder = new SmartFile(strictFolder);
            AppUtils.getPrefs(getApplicationContext()).setFolderFlag(folder.exists());
        } else AppUtils.getPrefs(getApplicationContext()).setFolderFlag(false);

        // An existing fallback folder returns early and skips default-folder creation.
        if (!AppUtils.isBlank(fallbackFolder)
                && new SmartFile(fallbackFolder).exists())
            return true;

        try {
            // A default folder is created only when all three paths are empty. A set default
            // folder without a usable fallback returns false.
            if (AppUtils.isBlank(strictFolder)
                    && AppUtils.isBlank(defaultFolder)
                    && AppUtils.isBlank(fallbackFolder)) {
                String foldername = AppUtils.createDefaultFolder();
                AppUtils.getPrefs(getApplicationContext()).setDownloadFolder(foldername).setRemember(false);
                AppUtils.getSettings(getApplicationContext()).putString("download_folder_new", foldername);
                AppUtils.getSettings(getApplicationContext()).putBoolean("download_folder_strict", false);
                // Set before the existence check, so the caller sees the change even when this
                // returns false.
                changed.set(true);

                if (new SmartFile(foldername).exists())
                    return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public final void clearDownloadsIfStopped() {
        try {
            // Cleared only while the service is not running. An exception leaves the map
            // untouched.
            if (!DownloadUtils.isDownloadServiceRunning(getApplicationContext()))
                activeDownloads.clear();
        } catch (Exception ignored) {
        }
    }

    public final int countDownloads(Collection<DownloadInfo> data,
                               int state) {
        // Any exception while iterating returns 0, not a partial count.
        try {
            if (data == null || data.size() == 0) return 0;
            int total = 0;
            for (DownloadInfo info : data) {
                // A state of -1 selects the catch-all count described below. Any other value
                // counts only exact matches of getCategory(). In the catch-all, an item whose isTorrent() is
                // true is counted only while storage permission is missing.
                if (state == -1) {
                    // state -1 counts everything outside states 1..6 and 9
                    if ((!info.isTorrent() || !DownloadUtils.hasStoragePermission(getApplicationContext()))
                            && info.getCategory() != 9
                            && (info.getCategory() < 1 || info.getCategory() > 6))
                        total++;
                } else if (state == info.getCategory())
                    total++;
            }
            return total;
        } catch (Exception ignored) {
        }
        return 0;
    }
    public String searchQuery;
    public AppState appState;
    public final AtomicBoolean isCancelled = new AtomicBoolean(false);

    // Serializes a download and its thread states into an XML string.
    public final String buildDownloadXml(DocumentBuilder builder, DownloadInfo info, List threadInfos, boolean includeDir,
            boolean includeOrder) throws IOException, TransformerException {
        // The builder may be reused across calls, so it is reset before building each new
        // document.
        builder.reset();
        Document document = builder.newDocument();
        Node root = document.createElement("idm");
        document.appendChild(root);
        Element element = document.createElement("downloadInfo");
        root.appendChild(element);
        appendLongElement(document, element, "version", 30249L);
        appendElement(document, element, "tag", info.getKey());
        appendElement(document, element, "userAgent", info.getUserAgent());
        // "dir" is written only when includeDir is set, so readers must handle its absence, for
        // example through the default in getElementText.
        if (includeDir) {
            appendElement(document, element, "dir", info.getDirectory());
        }
        putBoolean(document, element, "dirIsFolder", info.isDirIsFolder());
        appendElement(document, element, "name", info.getFileName());
        appendElement(document, element, "original_name", info.getOriginalName());
        appendElement(document, element, "uri", info.getUrl());
        appendElement(document, element, "audio_uri", info.getAudioUri());
        appendElement(document, element, "referer", info.getReferer());
        appendElement(document, element, "refererOriginal", info.getRefererOrig());
        appendElement(document, element, "contentType", info.getMimeType());
        appendLongElement(document, element, "length", info.getTotalSize());
        putBoolean(document, element, "acceptRanges", info.isSupportsParallel());
        appendLongElement(document, element, "threadnum", info.getThreadCount());
        appendLongElement(document, element, "threadCount", info.getActiveThreadCount());
        // user and pass are stored as the output of AppUtils.encodeCredential rather than the raw
        // values, so whatever reads them back receives the encoded form.
        appendElement(document, element, "user", AppUtils.encryptValue(info.getUsername()));
        appendElement(document, element, "pass", AppUtils.encryptValue(info.getPassword()));
        appendLongElement(document, element, "state", info.getStatus());
        appendLongElement(document, element, "error", info.getErrorCode());
        appendLongElement(document, element, "type", info.getCategory());
        appendLongElement(document, element, "maxRetries", info.getMaxRetries());
        appendLongElement(document, element, "resume", info.getRangeSupport().getValue());
        appendLongElement(document, element, "addedOn", info.getCreatedTime());
        appendLongElement(document, element, "completedOn", info.getFinishedTime());
        putBoolean(document, element, "scheduled", info.isScheduled());
        appendLongElement(document, element, "downLimit", info.getDownloadSpeedLimit());
        appendLongElement(document, element, "upLimit", info.getUploadSpeedLimit());
        putBoolean(document, element, "wifiOnly", info.isWifiOnly());
        putBoolean(document, element, "proxy", info.isProxy());
        putBoolean(document, element, "retry", info.isRetryEnabled());
        putBoolean(document, element, "advanceDownloadMethod", info.isAdvanceDownloadMethod());
        appendLongElement(document, element, "linkType", info.getLinkType());
        appendLongElement(document, element, "specialType", info.getSpecialType());
        appendLongElement(document, element, "m3u8Threadnum", info.getM3u8ThreadNum());
        appendLongElement(document, element, "useReferer", info.getUseReferer());
        putBoolean(document, element, "useDBResume", info.isUseDbResume());
        appendElement(document, element, "cookies", info.getCookies());
        putBoolean(document, element, "old_m3u8_type", info.isOldM3u8Type());
        putBoolean(document, element, "has_no_audio", info.isHasNoAudio());
        putBoolean(document, element, "old_parts_type", info.isOldPartsType());
        putBoolean(document, element, "conversion_needed", info.isConversionNeeded());
        appendDoubleElement(document, element, "runtime", info.getDuration());
        putBoolean(document, element, "use_uuid4_parts", info.isUseUuid4Parts());
        appendElement(document, element, "content_encoding", info.getContentEncoding());
        appendLongElement(document, element, "active_time", info.getActiveTime());
        putBoolean(document, element, "is_m3u8", info.isStreaming());
        putBoolean(document, element, "is_m3u8_encrypted", info.isEncrypted());
        putBoolean(document, element, "is_split_type", info.isSplitType());
        appendLongElement(document, element, "part_count", info.getPartCount());
        appendLongElement(document, element, "m3u8_percent_completeion", info.getDownloadedSegments());
        appendLongElement(document, element, "download_info_version", info.getVersion());
        appendLongElement(document, element, "torrent_finished", info.getDownloadedBytes());
        putBoolean(document, element, "ffmpeg_concat_required", info.isFfmpegConcatRequired());
        putBoolean(document, element, "ffmpeg_concat_required_audio", info.isFfmpegConcatRequiredAudio());
        putBoolean(document, element, "ffmpeg_concat_required_video", info.isFfmpegConcatRequiredVideo());
        appendElement(document, element, "identifier", info.getIdentifier());
        appendElement(document, element, "additional_headers", info.getHeaders());
        putBoolean(document, element, "m3u8_key_req", info.isM3u8KeyReq());
        appendElement(document, element, "initial_url", info.getOriginalUrl());
        putBoolean(document, element, "secure_uri", info.isSecureUri());
        appendElement(document, element, "additional_fields", info.getParams());
        putBoolean(document, element, "is_torrent", info.isTorrent());
        // The Torrent object is fetched and its fields written only when is_torrent is true, so
        // non-torrent downloads carry none of these elements.
        if (info.isTorrent()) {
            Torrent torrent = info.getTorrent();
            appendElement(document, element, "info_hash", torrent.getInfoHash());
            putBoolean(document, element, "is_sequential", torrent.isSequential());
            appendElement(document, element, "file_priorities", torrent.getFilePriorityText());
            appendElement(document, element, "file_progress", torrent.getFileNames());
            appendElement(document, element, "new_trackers", torrent.getNewTrackers());
            appendLongElement(document, element, "torrent_seeders", torrent.getSeeders());
            appendLongElement(document, element, "torrent_leechers", torrent.getLeechers());
            putBoolean(document, element, "new_torrent", torrent.isNewTorrent());
        }
        // hidden and ordernum are written only when includeOrder is set.
        if (includeOrder) {
            putBoolean(document, element, "hidden", info.isHidden());
            appendLongElement(document, element, "ordernum", info.getOrderIndex());
        }
        putBoolean(document, element, "move_file", info.isMoveFile());
        putBoolean(document, element, "moved", info.isMoved());
        // threadInfos is always appended, even when the list is null or empty, so the output
        // always has both children under the root.
        Node threadsNode = document.createElement("threadInfos");
        root.appendChild(threadsNode);
        if (threadInfos != null) {
            for (ThreadInfo threadInfo : (List<ThreadInfo>) threadInfos) {
                Element threadElement = document.createElement("threadInfo");
                threadsNode.appendChild(threadElement);
                appendLongElement(document, threadElement, "id", threadInfo.getId());
                appendLongElement(document, threadElement, "start", threadInfo.getStart());
                appendLongElement(document, threadElement, "end", threadInfo.getEnd());
                appendLongElement(document, threadElement, "finished", threadInfo.getDownloaded());
                appendLongElement(document, threadElement, "length", threadInfo.getFileSize());
                appendLongElement(document, threadElement, "position", threadInfo.getPosition());
                appendElement(document, threadElement, "threadUrl", threadInfo.getUrl());
                appendElement(document, threadElement, "threadUrlResoluted", threadInfo.getResolvedUrl());
                appendElement(document, threadElement, "m3u8key", threadInfo.getM3u8Key());
                appendElement(document, threadElement, "m3u8iv", threadInfo.getM3u8Iv());
                appendLongElement(document, threadElement, "split_file_type", threadInfo.getSplitFileType());
                putBoolean(document, threadElement, "has_byte_range", threadInfo.hasByteRange());
                appendElement(document, threadElement, "content_encoding", threadInfo.getContentEncoding());
                appendLongElement(document, threadElement, "m3u8_thread_type", threadInfo.getM3u8ThreadType());
                appendElement(document, threadElement, "m3u8_raw_url", threadInfo.getM3u8RawUrl());
            }
        }
        // A Transformer with no stylesheet copies the DOM unchanged and serializes it as XML text
        // into the writer.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        DOMSource source = new DOMSource(document);
        StringWriter writer = new StringWriter();
        transformer.transform(source, new StreamResult(writer));
        String xml = writer.getBuffer().toString();
        writer.close();
        return xml;
    }

    public final String getElementText(Element element, String tagName, String defaultValue) {
        // getElementsByTagName searches every descendant, not only direct children, and item(0) is
        // the first match in document order. "length" and "content_encoding" appear under both
        // downloadInfo and threadInfo, so call these helpers on the downloadInfo or threadInfo
        // element itself, never on the root. A present but empty element yields "", not the
        // default.
        NodeList elementsByTagName = element.getElementsByTagName(tagName);
        if (elementsByTagName != null && elementsByTagName.getLength() > 0) {
            return elementsByTagName.item(0).getTextContent();
        }
        return defaultValue;
    }

    /**
     * A positive count is appended after two spaces, so ("Downloads", 3) gives "Downloads  (3)".
     * Zero or a negative count returns the title unchanged.
     */
    public final CharSequence formatTitle(String title, int n) {
        return n > 0 ? TextUtils.concat(title, "  (", String.valueOf(n), ")") : title;
    }

    public final void handleIncomingIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri uri2 = null;
        // Exceptions from processIntent or getData are swallowed, and uri2 stays null unless the
        // intent carries data.
        try {
            AppUtils.processIntent(intent, null, false, true);
            if (intent.getData() != null) {
                uri2 = intent.getData();
            }
        } catch (Exception unused) {
        }
        if (uri2 == null) {
            return;
        }
        try {
            if (!AppUtils.isBlank(uri2.toString())) {
                String carbon = uri2.toString();
                // A file URI is reduced to its path, and a content URI is resolved through
                // SmartFile. Any other scheme, or no scheme, keeps the full URI string.
                if (uri2.getScheme() != null) {
                    if (uri2.getScheme().equalsIgnoreCase("file")) {
                        carbon = uri2.getPath();
                    } else if (uri2.getScheme().equalsIgnoreCase("content")) {
                        carbon = SmartFile.getPathFromUri(getApplicationContext(), uri2);
                    }
                }
                // If the resolved path is blank, for example because a content URI could not be
                // mapped, nothing is queued.
                if (!AppUtils.isBlank(carbon)) {
                    DownloadInfo info = new DownloadInfo(true).setDirectory(AppUtils.buildDownloadPath(getApplicationContext(), AppUtils.getSettings(getApplicationContext()).getDownloadFolder(), 7, false)).setUserAgent("");
                    // Every field except the path comes from the current settings. The optional
                    // "title" extra is passed on to startDownload.
                    info.setWifiOnly(AppUtils.getSettings(getApplicationContext(), false).isWifiOnly()).setUrl(carbon).setRetryEnabled(AppUtils.getSettings(getApplicationContext(), false).isRetryEnabled()).setMaxRetries(AppUtils.getSettings(getApplicationContext(), false).getMaxRetries()).setProxy(AppUtils.getSettings(getApplicationContext(), false).isProxyEnabled()).setThreadCount(AppUtils.getSettings(getApplicationContext(), false).getThreadCount(), true).applySpeedLimits(getApplicationContext());
                    startDownload(info, new AtomicBoolean(true), false, null, intent.getStringExtra("title"));
                }
            }
        } catch (Exception unused2) {
        }
    }

    public final boolean maybeShowWarning(AppSettings settings, Runnable runnable) {
        // Returns false when the warning was dismissed or is not needed, so the caller goes on at
        // once. True means the dialog is showing and its buttons take over, including any
        // runnable.
        if (settings.isWarningDismissed() || !AppUtils.shouldWarnWifi(getApplicationContext())) {
            return false;
        }

        View inflate = getLayoutInflater().inflate(2131558694, null);
        CheckBox box = inflate.findViewById(2131362553);
        TextView textView = inflate.findViewById(com.amazon.aps.ads.R.id.message);
        TextView textView3 = inflate.findViewById(2131363952);
        Integer textColor = AppUtils.getSettings(getApplicationContext()).getTextColor();
        if (textColor != null) {
            textView3.setTextColor(textColor);
        } else if (isDarkTheme()) {
            textView3.setTextColor(ContextCompat.getColor(this, 2131100700));
        } else {
            textView3.setTextColor(ContextCompat.getColor(this, 2131100688));
        }
        textView.setText(getString(2131954331, getString(2131953177)));
        textView3.setOnClickListener(this::openFaqPage);

        // cancelable(false) forces the user to choose a button, so one of the two callbacks always
        // runs.
        new MaterialDialog.Builder(this).title(2131954047).cancelable(false).customView(inflate, true).positiveText(2131951685).negativeText(2131951665).onPositive((dialog, sentiment) -> applyDownloadSettings(settings, box, runnable, dialog, sentiment)).onNegative((dialog, sentiment) -> onConfirmClick(settings, box, runnable, dialog, sentiment)).show();
        return true;
    }

    public final long getElementLong(Element element, String tagName, long defaultValue) {
        NodeList elementsByTagName = element.getElementsByTagName(tagName);
        if (elementsByTagName != null && elementsByTagName.getLength() > 0) {
            // A missing element returns defaultValue, and the same default is passed to
            // AppUtils.parseLong for the element's text.
            return AppUtils.parseLong(elementsByTagName.item(0).getTextContent(), defaultValue);
        }
        return defaultValue;
    }

    public final void showDefaultDialog(AppSettings settings) {
        View inflate = getLayoutInflater().inflate(2131558699, null);
        CheckBox box = inflate.findViewById(2131362553);
        ((TextView) inflate.findViewById(2131363522)).setText(getBoldString(2131953243, getString(2131951649), getString(R.string.app_name_browser)));
        new MaterialDialog.Builder(this).title(R.string.app_name_browser).icon(isDarkTheme() ? ContextCompat.getDrawable(this, 2131231330) : ContextCompat.getDrawable(this, 2131231332)).autoDismiss(false).customView(inflate, true).positiveText(DownloadUtils.buildMessage(this, 2131952117)).negativeText(2131951665).onPositive((dialog, sentiment) -> onPositiveClick(settings, box, dialog, sentiment)).onNegative((dialog, sentiment) -> onDeclineClick(settings, box, dialog, sentiment)).show();
    }

    public final void openFaqPage(View view) {
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor.example/idmp/faq?id=2")));
        } catch (Throwable th2) {
            AppUtils.toast(getApplicationContext(), th2.getMessage());
        }
    }

    /** Yes in the default-browser dialog: the choice is remembered and the system's default apps screen opens. */
    public final void onPositiveClick(AppSettings settings, CheckBox box, MaterialDialog dialog, Sentiment sentiment) {
        settings.setDontAsk(!box.isChecked(), true);
        dialog.dismiss();
        try {
            startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
        } catch (Throwable e) {
            AppUtils.toast(getApplicationContext(), e.getMessage());
        }
    }

    /** The folder chosen for the torrent form goes into its path field. */
    public final void onFileSelected(String dir) {
        if (sizeEditor != null) {
            sizeEditor.setTextProgrammatically(dir);
        }
        busyFlag.set(false);
    }

    public final void onDeclineClick(AppSettings settings, CheckBox box, MaterialDialog dialog, Sentiment sentiment) {
        // The checkbox is stored inverted: a checked box saves dontAsk as false.
        settings.setDontAsk(!box.isChecked(), true);
        DownloadUtils.restartService(this);
    }

    public final void onConfirmClick(AppSettings settings, CheckBox box, Runnable runnable, MaterialDialog dialog, Sentiment sentiment) {
        settings.setWarnOnWifi(box.isChecked(), true);
        // finishSettings is told only whether a runnable was supplied.
        finishSettings(runnable != null);
    }

    public final void startSettingsTask(int i, Boolean bool) {
        // bool is unboxed, so a null value throws here. The mode flag is true only when i equals
        // 151.
        new SettingsSaveTask(false, bool.booleanValue()).setMode(i == 151).execute();
    }

    public final void onItemsSelected(MaterialDialog dialog, Sentiment sentiment) {
        Integer[] selectedItems = dialog.getSelectedIndices();
        // The folder picker opens only when at least one item is selected. A null or empty
        // selection does nothing.
        if (selectedItems != null && selectedItems.length > 0) {
            startActivityForResult(new Intent(this, FolderPicker.class).putExtra("type", 140).putExtra("extra_return_object", selectedItems), 144);
        }
    }

    public final void onSearchAction(MenuItem menuItem, View view) {
        startActivityForResult(new Intent(getApplicationContext(), DownloadUtils.getActivityClass(getApplicationContext(), true)).setAction("android.intent.action.WEB_SEARCH").putExtra("reordered", true).putExtra("extra_called_from_within_app", true).putExtra("query", searchQuery).addFlags(131072), 120);
        // The action view collapses 200 ms after the browser launch is requested, not immediately.
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                menuItem.collapseActionView();
            }
        }, 200L);
    }

    public final void queueDownload(DownloadInfo info) {
        startDownload(info, new AtomicBoolean(true), false, null, null);
    }

    public final void loadDownloads() {
        // The first load after the app starts also does the one-time startup work (RefreshTask);
        // the flag is set at once, so a screen recreated meanwhile does not do it again.
        if (AppUtils.initialized) {
            new LoadDownloadsTask().execute();
        } else {
            AppUtils.setInitialized(true);
            new RefreshTask(false, false).withCheckVersion(true).execute();
        }
    }

    public final void onFolderConfirm(MaterialDialog dialog, Sentiment sentiment) {
        try {
            // The input is trimmed before use. dismiss is skipped when an exception is thrown, so
            // the dialog stays open and the error is shown as a toast.
            String s = dialog.getInputEditText().getText().toString().trim();
            DialogHelper.showAddDialog(this, false, s,
                    null,
                    null,
                    AppUtils.getSettings(getApplicationContext()).getLastFolder(),
                    null, null, false, false, null,
                    given0 -> queueDownload((DownloadInfo) given0),
                    false,
                    AppUtils.getSettings(getApplicationContext()).isRememberFolder());
            dialog.dismiss();

        } catch (Exception e) {
            AppUtils.toast(getApplicationContext(), e.getMessage());
        }
    }

    public final void onNavigationClick(View.OnClickListener onClickListener, View view) {
        // With the drawer indicator shown, the supplied listener handles the tap. Otherwise the
        // tap navigates back.
        if (drawerToggle.isDrawerIndicatorEnabled()) {
            onClickListener.onClick(view);
        } else {
            showDownloadList();
        }
    }

    public final void openWebSearch(View view) {
        startActivityForResult(new Intent(getApplicationContext(), DownloadUtils.getActivityClass(getApplicationContext(), true)).putExtra("reordered", true).putExtra("extra_called_from_within_app", true).addFlags(131072), 120);
    }

    public final void onLanguageSelected(PreferenceMigrator preferenceMigrator, MaterialDialog dialog, Sentiment sentiment) {
        String str;
        int selectedIndex = dialog.getSelectedIndex();
        List asList = Arrays.asList(getResources().getStringArray(2130903054));
        String str2 = "en";
        // An index outside the language array, including -1 when nothing is selected, falls back
        // to "en".
        str = selectedIndex >= 0 && selectedIndex < asList.size() ? (String) asList.get(selectedIndex) : str2;
        AppUtils.getSettings(getApplicationContext()).setLanguage(str);
        preferenceMigrator.putString("idm_pref_language", str);
        // The activity is recreated so the new language takes effect.
        recreate();
    }

    public final void openFolderPicker(View view) {
        fabMenu.collapse();
        try {
            startActivityForResult(new Intent(this, FolderPicker.class).putExtra("type", 114).putExtra("path", AppUtils.getDefaultDownloadPath()), 114);
        } catch (Exception unused) {
        }
    }

    public final boolean openDownloadsSearch(View view) {
        startActivityForResult(new Intent(getApplicationContext(), DownloadUtils.getActivityClass(getApplicationContext(), false)).putExtra("reordered", true).putExtra("extra_called_from_within_app", true).addFlags(131072), 120);
        return true;
    }

    // Calls the hidden Activity#convertFromTranslucent through reflection.
    public final void disableTranslucent() {
        // Any failure is caught as Throwable, including a missing method or a blocked reflective
        // call. In that case the orientation is set instead and the stack trace is printed.
        try {
            Method declaredMethod = Activity.class.getDeclaredMethod("convertFromTranslucent");
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(this);
        } catch (Throwable t) {
            setRequestedOrientation(13);
            t.printStackTrace();
        }
    }

    public final void onScopedSite(boolean z, MaterialDialog dialog, Sentiment sentiment) {
        // Locale.ROOT keeps the lowercasing and %d formatting independent of the device locale.
        // The flag becomes 1 or 0 in the query.
        DownloadUtils.openUrl(this, String.format(Locale.ROOT, "https://www.vendor.example/scoped?app=%s&providerok=%d", new Object[]{"1DM".toLowerCase(Locale.ROOT), z ? 1 : 0}));
    }

    public final void onOpenFile(String str, int i, MaterialDialog dialog, Sentiment sentiment) {
        // The dialog is dismissed before the file is opened.
        dialog.dismiss();
        DownloadUtils.openFile(this, new SmartFile(str), i);
    }

    public final void onDialogShow(DialogInterface dialogInterface) {
        // Only MaterialDialog instances are retitled. Any other DialogInterface is left unchanged.
        if (dialogInterface instanceof MaterialDialog) {
            ((MaterialDialog) dialogInterface).setTitle(getString(2131953691).toUpperCase());
        }
    }
    public final AtomicBoolean isProcessing = new AtomicBoolean(false);
    /**
     * volatile makes a write from one thread visible to reads on any other. The field starts on
     * the completed tab.
     */
    public volatile int currentTabId = R.id.ctab_completed;

    public final void hideDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public final void openHelpLink(MaterialDialog dialog, Sentiment action) {
        try {
            // Any failure to start the viewer, such as no app handling the link, is shown as a
            // toast with the exception message.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.HELP_URL)));
        } catch (Throwable e) {
            AppUtils.toast(getApplicationContext(), e.getMessage());
        }
    }

    public final void openDownloadFolderPicker(MaterialDialog dialog, Sentiment action) {
        idm.internet.download.manager.DownloadUtils.requestFolderAccess(this, null, 126);
    }

    public final void launchUrlSelection(final EditText textField, final MaterialDialog dialog, Sentiment action) {
        Collection<String> links = AppUtils.parseUrls(textField.getText().toString().trim(), true, true, false);
        if (links.size() > 0) {
            // Unlike launchGrabber, duplicates are kept here, and every parsed link becomes one
            // StringPair.
            ArrayList<StringPair> pairs = new ArrayList<>(links.size());
            for (String u : links) {
                pairs.add(new StringPair(u));
            }

            // pairs already holds a StringPair for each link, so the parsed collection is not read
            // after this point.
            links.clear();

            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the picker forward
            // instead of stacking a new one. The result comes back under request code 120.
            startActivityForResult(new Intent(getApplicationContext(), idm.internet.download.manager.DownloadUtils.getActivityClass(getApplicationContext(), false))
                    .putExtra("reordered", true)
                    .putExtra("extra_called_from_within_app", true)
                    .putExtra("extra_url_title_list", pairs)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), 120);
            dialog.dismiss();
        } else {
            textField.setError(getString(2131953218));
        }
    }

    public final void launchGrabber(EditText textField, MaterialDialog dialog, Sentiment action) {
        Collection<String> links = AppUtils.parseUrls(textField.getText().toString().trim(), true, true, false);
        if (links.size() > 0) {
            List<StringPair> pairs = new ArrayList<>(links.size());
            // The set drops repeated links while the list keeps first-seen order, so "a, b, a"
            // yields pairs [a, b].
            Set<String> seen = new HashSet<>(links.size());
            for (String u : links) {
                if (!seen.contains(u)) {
                    seen.add(u);
                    pairs.add(new StringPair(u));
                }
            }
            // The list goes through DataHolder under a new random UUID on every call, and the
            // extra carries what save returns. The proxy from the current settings goes along,
            // under request code 135.
            startActivityForResult(new Intent(this, GrabberActivity.class)
                    .putExtra("extra_download_info_uuid",
                            DataHolder.getInstance().save(UUID.randomUUID().toString(), pairs))
                    .putExtra("proxy", AppUtils.getSettings(getApplicationContext()).getProxy() != null), 135);
        } else {
            textField.setError(getString(2131953218));
        }
        // The dialog is dismissed whether or not a link was found. launchUrlSelection instead
        // keeps its dialog open on an empty result.
        dialog.dismiss();
    }

    // Returns true when the result belongs to the import folder picker.
    public final boolean handleImportResult(EditText textField, int requestCode, int resultCode, Intent data) {
        // This matches the request code used by openFolderBrowser. Any result under 145 counts as
        // handled, including a cancelled pick or an empty result that imports nothing.
        if (requestCode == 145) {
            // -1 is Activity.RESULT_OK.
            if (resultCode == -1) {
                String result = data.getStringExtra("result");
                if (!TextUtils.isEmpty(result)) {
                    new ReadFileTask(this, this, result, textField).execute();
                }
            }
            return true;
        }
        return false;
    }

    public final void openFolderBrowser(View view) {
        startActivityForResult(new Intent(MainActivity.this, FolderPicker.class)
                .putExtra("type", 114), 145);
    }

    public final void clearDownloads(MaterialDialog dialog, Sentiment action) {
        new ClearDataTask(this, this, true, -1).execute();
    }

    public final void showConfirmClear(MaterialDialog dialog, Sentiment action) {
        MainActivity activity = this;
        // With setCancelable(false), only the buttons close this dialog, and only the positive
        // button starts clearing.
        new MaterialDialog.Builder(activity)
                .cancelable(false)
                .title(getString(2131952061))
                .content(TextUtils.concat(Html.fromHtml(getString(2131953498, getString(2131953177))), "\n\n", getString(2131953241)))
                .negativeText(2131951665)
                .positiveText(getString(com.ironsource.adapters.aps.R.string.yes))
                .onPositive((famDialog, famAction) -> activity.clearDownloads(famDialog, famAction))
                .show();
    }

    public final void onHelpItemClick(MaterialDialog dialog, View view, int which, CharSequence text) {
        // Only positions 0 and 1 act. Other positions are ignored.
        if (which == 0) {
            idm.internet.download.manager.DownloadUtils.openUrl(this, "https://mega.nz/login/aff=YOUR_AFFILIATE_ID");
        } else if (which == 1) {
            DownloadDialogs.showThemeDialog(this, isDarkTheme());
        }
    }

    public final void onResetConfirmed(MaterialDialog dialog, Sentiment action) {
        resetAppState();
    }

    public final void setOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    public final void onSpinnerItemSelected(Integer[] indexes, MaterialBetterSpinner spinnerFolders, StringBuilder oldVal, StringBuilder newVal, DownloadInfo downloadInfo, MaterialEditText textSaveTo, AdapterView<?> parent, View view, int pos, long id) {
        // pos indexes into indexes, which maps a spinner position to a folder type, so pos must be
        // within its bounds. The type is stored as the spinner's tag.
        int type = indexes[pos];
        spinnerFolders.setTag(type);
        if (!isCancelled.get()) {
            // The save path is rebuilt only when not cancelled and both builders hold equal text.
            // The field is rewritten only when the built path differs from what it shows, so an
            // unchanged path leaves the text as it is.
            if (oldVal.toString().equals(newVal.toString())) {
                downloadInfo.setDirectory(AppUtils.buildDownloadPath(getApplicationContext(), newVal.toString(), type, downloadInfo.isHidden()));
                if (!AppUtils.isSamePath(downloadInfo.getDirectory(), textSaveTo.getText())) {
                    textSaveTo.setTextProgrammatically(downloadInfo.getDirectory());
                }
            }
        }
    }


    public final void updateSpinnerText(DownloadInfo downloadInfo, MaterialBetterSpinner spinnerFolders, StringBuilder oldVal, StringBuilder newVal, MaterialEditText textSaveTo, String contentType) {
        try {
            // When isTorrent() is true under scoped storage, nothing changes: the tag, path and label
            // all stay as they were.
            if (downloadInfo.isTorrent() && AppUtils.isScopedStorage()) {
                return;
            }
            int type = AppUtils.parseFolderType(contentType, downloadInfo.getMimeType());
            // The tag is set before the label, so a later exception in this block still leaves the
            // new type on the spinner.
            spinnerFolders.setTag(type);
            if (!isCancelled.get()) {
                if (oldVal.toString().equals(newVal.toString())) {
                    downloadInfo.setDirectory(AppUtils.buildDownloadPath(getApplicationContext(), newVal.toString(), type, downloadInfo.isHidden()));
                    if (!AppUtils.isSamePath(downloadInfo.getDirectory(), textSaveTo.getText())) {
                        textSaveTo.setTextProgrammatically(downloadInfo.getDirectory());
                    }
                }
            }

            // Type 7 and any unlisted value fall to default, which shows the same label as type 8
            // without scoped storage.
            switch (type) {
                case 1:
                    spinnerFolders.setText(getString(2131952059));
                    break;
                case 2:
                    spinnerFolders.setText(getString(2131952292));
                    break;
                case 3:
                    spinnerFolders.setText(getString(2131953175));
                    break;
                case 4:
                    spinnerFolders.setText(getString(2131954303));
                    break;
                case 5:
                    spinnerFolders.setText(getString(2131953384));
                    break;
                case 6:
                    spinnerFolders.setText(getString(2131953460));
                    break;
                case 8:
                    if (AppUtils.isScopedStorage()) {
                        spinnerFolders.setText(getString(2131954061));
                    } else {
                        spinnerFolders.setText(getString(2131953337));
                    }
                    break;
                case 9:
                    spinnerFolders.setText(getString(2131953926));
                    break;
                default:
                    spinnerFolders.setText(getString(2131953337));
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    public final void onTypeSelected(DownloadInfo info, AdapterView<?> parent, View view, int position, long id) {
        // position goes straight to getUserAgent, so the spinner order must match the settings'
        // agent presets.
        info.setUserAgent(AppUtils.getSettings(getApplicationContext()).getUserAgent(position));
    }

    public final void onDialogItemClick(DialogInterface dlg, DownloadInfo download, TextView currentTab, View view) {
        DownloadDialogs.handleDialogItem(this, dlg, download, currentTab);
    }

    public final void validateFolderPath(MaterialEditText editFolderPath, View view) {
        String test = AppUtils.getText(editFolderPath);
        // Empty text gives no feedback at all.
        if (!TextUtils.isEmpty(test)) {
            if (AppUtils.isWritable(getApplicationContext(), test)) {
                AppUtils.showSuccessToast(getApplicationContext(), getString(2131952331));
            } else {
                AppUtils.toast(getApplicationContext(), getString(2131952334));
            }
        }
    }

    public final void showFileInfo(MaterialEditText textSaveTo, View view) {
        String filePath = AppUtils.getText(textSaveTo);
        if (!TextUtils.isEmpty(filePath)) {
            AppUtils.openFileLocation(MainActivity.this, filePath, null);
        }
    }

    public final void showDownloadPopup(MaterialEditText textSaveTo, View view) {
        try {
            List downloads = DownloadManager.getInstance().getDatabase().getRecentPaths();
            // A null or empty list shows no popup, and any error while loading or showing it is
            // swallowed.
            if (downloads != null) {
                if (downloads.size() > 0) {
                    IconListPopup popup;
                    popup = new IconListPopup(
                            this,
                            view,
                            downloads,
                            ContextCompat.getDrawable(
                                    this, isDarkTheme() ? 2131231343
                                            : 2131231344),
                            new ItemDialogListener(this, textSaveTo));
                    popup.show();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public final void onInfoClick(DownloadInfo downloadInfo, View v1) {
        DownloadDialogs.showInfoDialog(MainActivity.this, false, downloadInfo.getUrl(), downloadInfo.getSourceUrl(), downloadInfo.getCookies(), downloadInfo.getUserAgent(), null, downloadInfo.getHeadersMap(), false, true, null, downloadInfo.isSecureUri(), downloadInfo.isProxy());
    }

    public final void pickFolder(MaterialEditText textSaveTo, DownloadInfo downloadInfo, View view) {
        // The picker opens at the typed path only if that path is non-empty and exists. Otherwise
        // it opens at downloadInfo.getDirectory(). Both cases use type 140 and request code 123.
        if (!AppUtils.isNullOrEmpty(textSaveTo.getText()) && new SmartFile(textSaveTo.getText().toString()).exists()) {
            startActivityForResult(new Intent(MainActivity.this, FolderPicker.class)
                    .putExtra("type", 140)
                    .putExtra("path", textSaveTo.getText().toString()), 123);
        } else {
            startActivityForResult(new Intent(MainActivity.this, FolderPicker.class)
                    .putExtra("type", 140)
                    .putExtra("path", downloadInfo.getDirectory()), 123);
        }
    }

    public final void onDetailClick(DownloadInfo downloadInfo, boolean editable, android.view.View v2) {
        DownloadDialogs.showInfoDialog(MainActivity.this, false, downloadInfo.getUrl(), downloadInfo.getSourceUrl(), downloadInfo.getCookies(), downloadInfo.getUserAgent(), null, downloadInfo.getHeadersMap(), editable, false, null, downloadInfo.isSecureUri(), downloadInfo.isProxy());
    }

    public final void openSettings(View view) {
        MainActivity activity = MainActivity.this;
        activity.startActivityForResult(new Intent(getApplicationContext(), IDMSettingsActivity.class), 122);
        // The settings activity starts under request code 122. The drawer closes 100 ms later
        // through the drawer view's message queue.
        activity.drawerLayout.postDelayed(() -> activity.closeNavDrawer(), 100L);
    }

    public final void onShowFileClick(DownloadInfo info, ThreadInfo threadInfo, boolean finished, View list) {
        // The condition parses as ((getLinkType() != 1 && !isGoogleDriveLink()) || threadInfo == null), because &&
        // binds tighter than || and both bind tighter than ?:. So threadInfo.getUrlOrPath() is used only
        // when threadInfo is non-null and getLinkType() is 1 or isGoogleDriveLink() is true. Every other case uses
        // info.getUrl().
        AppUtils.openMedia(MainActivity.this, info.getLinkType() != 1 && !info.isGoogleDriveLink() || threadInfo == null ? info.getUrl() : threadInfo.getUrlOrPath(), info.getCategory(), info.getMimeType(), info.getSourceUrl(), info.getCookies(), info.getUserAgent(), info.getHeadersMap(), getString(2131953918), getString(2131952474), finished);
    }

    public final void refreshDownloads() {
        try {
            // The tab view updates first, so an exception there also skips the save. All
            // exceptions here are swallowed.
            idm.internet.download.manager.DownloadUtils.updateTabView(getApplicationContext(), currentTabId);
            // values() is a live, weakly consistent view, so tasks added or removed during the
            // save may or may not be written.
            DownloadManager.getInstance().getDatabase().saveDownloads(activeTasks.values());
        } catch (Exception ignored) {
        }
    }

    public final void onTransitionEnd(Transition transition1, View view1) {
        runTransition(true, false, transition1);
    }

    public final void onFolderChoice(RadioButton r_cannot, RadioButton r_buy, boolean cancel, boolean readex, RadioButton r_use, AtomicBoolean wantMigrate, boolean dontKeep, boolean readwrite, MaterialDialog dialog, Sentiment action) {
        // Exactly one branch runs, checked in the order r_cannot, r_buy, r_use, then the fallback.
        if (r_cannot.isChecked()) {
            startActivityForResult(new Intent(MainActivity.this, FolderPicker.class)
                    .putExtra("path", AppUtils.getSettings(getApplicationContext()).getDownloadFolder())
                    .putExtra("type", 116), 116);
            dialog.dismiss();
        } else if (r_buy.isChecked()) {
            // Each folder change writes the settings object and the matching prefs keys together.
            // "download_folder_strict" follows setCustomFolder, and "download_folder_new" follows
            // setDownloadPath.
            AppUtils.getSettings(getApplicationContext()).setCustomFolder(false);
            AppUtils.getPrefs(getApplicationContext()).putBoolean("download_folder_strict", false);

            android.view.View satdat = getLayoutInflater().inflate(2131559070, null);

            MyTextView nothanksbtn = satdat.findViewById(R.id.nothanks);
            nothanksbtn.setText(getString(2131953659, getString(2131953177)));

            MyTextView cannotsettext = satdat.findViewById(R.id.satcannotsetdownload);
            cannotsettext.setText(getString(2131953663, getString(2131953177)));

            MainActivity mainActivity = this;
            // The original dialog is not dismissed in this branch. It is handed to
            // DialogDismissListener on the new dialog instead.
            new MaterialDialog.Builder(MainActivity.this)
                    .cancelable(cancel)
                    .title(getString(2131954369))
                    .customView(satdat, false)
                    .positiveText(getString(2131951685))
                    .negativeText(getString(2131951665))
                    .onPositive((famDialog1, famAction1) -> mainActivity.openDownloadFolderPicker(famDialog1, famAction1))
                    .dismissListener(new DialogDismissListener(mainActivity, dialog)).show();
        } else if (r_use.isChecked()) {
            AppUtils.getSettings(getApplicationContext()).setCustomFolder(false);
            AppUtils.getPrefs(getApplicationContext()).putBoolean("download_folder_strict", false);
            AppUtils.getSettings(getApplicationContext()).setDownloadPath(
                    AppUtils.getSettings(getApplicationContext()).getFolderPath(false));
            AppUtils.getPrefs(getApplicationContext()).putString("download_folder_new",
                    AppUtils.getSettings(getApplicationContext()).getFolderPath(false));
            // The move or the notice is reached only when the custom folder does not exist. The
            // path change above applies either way.
            if (!new SmartFile(AppUtils.getSettings(getApplicationContext())
                    .getCustomFolder()).exists()) {
                if (AppUtils.hasManageStorage()) {
                    // wantMigrate is set before startFolderMove, so the flag is already true while
                    // the move runs.
                    wantMigrate.set(true);
                    startFolderMove(dontKeep);
                } else {
                    MainActivity mainActivity = this;
                    new MaterialDialog.Builder(MainActivity.this)
                            .title(getString(2131954034) + "!")
                            .canceledOnTouchOutside(false)
                            .content(2131953383)
                            .neutralText(2131954217)
                            .positiveText(getString(2131951685))
                            .onNegative((famDialog2, famAction2) -> mainActivity.openHelpLink(famDialog2, famAction2))
                            .show();

                }
            }
            dialog.dismiss();
        } else {
            // Only when neither readwrite nor readex is set does this reset to the default path
            // and close the dialog. Otherwise a message is shown and the choice dialog stays open.
            if (!readwrite && !readex) {
                AppUtils.getSettings(getApplicationContext()).setCustomFolder(false);
                AppUtils.getPrefs(getApplicationContext()).putBoolean("download_folder_strict", false);
                AppUtils.getSettings(getApplicationContext()).setDownloadPath(
                        AppUtils.getDefaultDownloadPath());
                AppUtils.getPrefs(getApplicationContext()).putString("download_folder_new",
                        AppUtils.getDefaultDownloadPath());
                dialog.dismiss();
            } else {
                new MaterialDialog.Builder(MainActivity.this)
                        .title(getString(2131954034) + "!")
                        .content(getString(2131952467))
                        .positiveText(getString(2131951685))
                        .show();
            }
        }
    }

    public final void onFolderReset(boolean dontKeep, MaterialDialog dialog, Sentiment action) {
        // Nothing changes unless dontKeep is false and the custom folder path is blank. The
        // fallback order is the folder path, then the alt path, then the default path. The dialog
        // is dismissed in every case.
        if (!dontKeep && AppUtils.isBlank(AppUtils.getSettings(getApplicationContext()).getCustomFolder())) {
            AppUtils.getSettings(getApplicationContext()).setCustomFolder(false);
            AppUtils.getPrefs(getApplicationContext()).putBoolean("download_folder_strict", false);
            if (!AppUtils.isBlank(AppUtils.getSettings(getApplicationContext()).getFolderPath(false))) {
                AppUtils.getSettings(getApplicationContext()).setDownloadPath(AppUtils.getSettings(getApplicationContext()).getFolderPath(false));
                AppUtils.getPrefs(getApplicationContext()).putString("download_folder_new", AppUtils.getSettings(getApplicationContext()).getFolderPath(false));
            } else if (!AppUtils.isBlank(AppUtils.getSettings(getApplicationContext()).getAltPath(false))) {
                AppUtils.getSettings(getApplicationContext()).setDownloadPath(AppUtils.getSettings(getApplicationContext()).getAltPath(false));
                AppUtils.getPrefs(getApplicationContext()).putString("download_folder_new", AppUtils.getSettings(getApplicationContext()).getAltPath(false));
            } else {
                AppUtils.getSettings(getApplicationContext()).setDownloadPath(AppUtils.getDefaultDownloadPath());
                AppUtils.getPrefs(getApplicationContext()).putString("download_folder_new", AppUtils.getDefaultDownloadPath());
            }
        }
        dialog.dismiss();
    }

    public final void openStorageSettings(View view) {
        AppUtils.openStorageSettings(getApplicationContext());
    }

    public final void closeNavDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public final void pickFolderForInfo(DownloadInfo download, View view1) {
        startActivityForResult(new Intent(MainActivity.this, FolderPicker.class)
                .putExtra("type", 119)
                .putExtra("extra_data", download.getFileName()), 124);
    }

    public final void styleDialogTitle(DialogInterface dialogInterface) {
        // Other DialogInterface types are left unstyled.
        if (dialogInterface instanceof MaterialDialog) {
            ((MaterialDialog) dialogInterface).setTitleText(getString(2131953691).toUpperCase(), true);
        }
    }

    public final void openAppsToSd(MaterialDialog dialog, Sentiment action) {
        // Locale.ROOT keeps both the lowercasing and the %d formatting independent of the device
        // locale.
        idm.internet.download.manager.DownloadUtils.openUrl(this, String.format(Locale.ROOT, "https://storage-helper.example/scoped?app=%s&providerok=%d", "1DM".toLowerCase(Locale.ROOT), 0));
    }

    public final void onFolderModeChanged(boolean readonlypathget) {
        applyFolderMode(readonlypathget);
    }

    public final void onUrlConfirmed(String text, boolean useNewPicker, MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
        // The dialog closes before the picker opens. Request code 151 or 150 distinguishes the two
        // picker modes when the result returns.
        idm.internet.download.manager.DownloadUtils.requestFolderAccess(this, new SmartFile(text), useNewPicker ? 151 : 150);
    }

    public final void onSettingsConfirmed(boolean settings, MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
        new SettingsSaveTask(false, false).setForce(settings).execute();
    }

    public final void onSelectionConfirmed(Map<Integer, Integer> settingsValues, MaterialDialog dialog, Sentiment action) {
        // A null or empty selection shows a message and leaves the dialog open.
        Integer[] indexes = dialog.getSelectedIndices();
        if (indexes != null && indexes.length != 0) {
            dialog.dismiss();
            Integer[] subsets = new Integer[indexes.length];
            // Each selected index is mapped through settingsValues. For example, selection [0, 2]
            // with {0→5, 2→7} gives [5, 7]. An index with no entry becomes null in the array.
            for (int index = 0; index < indexes.length; index++) {
                subsets[index] = settingsValues.get(indexes[index]);
            }

            startActivityForResult(
                    new Intent(MainActivity.this, FolderPicker.class)
                            .putExtra("type", 140)
                            .putExtra("extra_return_object", subsets), 128);
        } else {
            new MaterialDialog.Builder(this).title(getString(2131954034)).content(getString(2131953226)).positiveText(getString(2131952023)).show();
        }
    }

    public final void startSettingsSave() {
        new SettingsSaveTask(false).execute();
    }

    public final void onSettingsChanged(AppSettings original) {
        // The banner ad reloads before the permission check, so it runs even when the method
        // returns early.
        loadBannerAd();
        // check for runtime notification permission
        try {

            // On API 33 and later, if POST_NOTIFICATIONS is not granted, this requests it under
            // request code 156 and returns early. buildRunnable and handleSettings are then
            // skipped on this call. Earlier API levels continue straight on.
            if (Build.VERSION.SDK_INT >= 33
                    && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        156);
                return;
            }

        } catch (Throwable e) {
            // A failure during the permission check is only logged, and the settings handling
            // below still runs.
            e.printStackTrace();
        }

        Runnable afterHandle = buildRunnable(original);

        // When handleSettings returns false, the follow-up runnable runs here directly. A null
        // runnable is skipped.
        if (!handleSettings(original, afterHandle)) {
            if (afterHandle != null) {
                afterHandle.run();
            }
        }
    }
    public final Map pending = new HashMap<>();

    /**
     * Builds the download dialog around info and wires every field to its listeners. A null
     * threadInfoList counts as empty. A non-blank warning appears under the details link. running3
     * decides whether a fetch starts as soon as the dialog opens.
     */
    public final void showDownloadDialog(DownloadInfo info, List threadInfoList, String warning, boolean isSingleFile,
            boolean b2, String cookies, AtomicBoolean isRunning, boolean isPrivate, boolean showCancel,
            AtomicBoolean running3) {
        // Unless this is a torrent item on a device with torrent support, the link shown in the URL
        // field is trimmed (defaultName gives the trimmed link, or "" when there is none).
        if (!info.isTorrent() || !AppUtils.isTorrentSupported()) {
            info.setUrl(AppUtils.defaultName(info.getUrl()));
        }
        String defaultDownloadDir = AppUtils.getSettings(getApplicationContext()).getDownloadDir();
        // Held in StringBuilders rather than Strings so the listeners built below share and update
        // one mutable value. folderName at 93 works the same way.
        final StringBuilder nsSizePath = new StringBuilder(defaultDownloadDir);
        // A null thread list becomes empty, so the size() checks at 309 and 435 need no null test.
        final List list = threadInfoList != null ? threadInfoList : new ArrayList<>();
        String resolvedPath = AppUtils.resolvePath(getApplicationContext(), info.getDirectory());
        // resolvePath may return null, and new StringBuilder(null) throws a NullPointerException.
        // The empty string avoids that.
        if (resolvedPath == null) {
            resolvedPath = "";
        }
        final StringBuilder folderName = new StringBuilder(resolvedPath);
        // One pool per dialog, used to run fetch tasks and handed to the cancel listeners.
        final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
        // Both flags start false. Single-file mode at 165 then sets the first one to true.
        info.setFileReady(false);
        info.setConnecting(false);
        View inflatedView = getLayoutInflater().inflate(2131558979, null, false);
        DownloadUtils.styleDialog(this, inflatedView);
        TextView previewInfoTxt = inflatedView.findViewById(2131362560);
        final MaterialEditText urlInput = inflatedView.findViewById(2131363140);
        View noticeLayout = inflatedView.findViewById(2131362502);
        MaterialEditText usernameInputView = inflatedView.findViewById(2131362501);
        MaterialEditText passwordInput = inflatedView.findViewById(2131362500);
        MaterialEditText noteInput = inflatedView.findViewById(2131363698);
        final FileNameView fileNameView = inflatedView.findViewById(2131362694);
        final MaterialEditText pathInput = inflatedView.findViewById(2131363159);
        final SeekBar numBytes = inflatedView.findViewById(2131363848);
        final SeekBar nBytesAlt = inflatedView.findViewById(2131363847);
        final TextView sizeText = inflatedView.findViewById(2131363901);
        final SeekBar fmtSizeSeekBar = inflatedView.findViewById(2131363849);
        final TextView minSizeTxt = inflatedView.findViewById(2131364147);
        final TextView cookieTextView = inflatedView.findViewById(2131363146);
        final ImageView downloadFolderBtn = inflatedView.findViewById(2131362726);
        final ImageView openFolderBtn = inflatedView.findViewById(2131362727);
        this.pathField = pathInput;
        final MaterialBetterSpinner typeSpinner = inflatedView.findViewById(2131362351);
        MaterialBetterSpinner saveModeSpinner = inflatedView.findViewById(2131364160);
        final TextView numThreadsTextView = inflatedView.findViewById(2131364046);
        TextView statusMessageTextView = inflatedView.findViewById(2131363836);
        final AppCompatButton startDownloadButton = inflatedView.findViewById(2131363809);
        final AppCompatButton cancelDownloadButton = inflatedView.findViewById(2131362587);
        final View authFormLayout = inflatedView.findViewById(2131363561);
        final MaterialEditText authUsernameEdit = inflatedView.findViewById(2131364159);
        final MaterialEditText authPasswordEdit = inflatedView.findViewById(2131363594);
        final CheckBox requiresAuthCheckBox = inflatedView.findViewById(2131363743);
        CheckBox saveMyPasswordCheckBox = inflatedView.findViewById(2131364155);
        final LinearLayout resumeTorrentRowLayout = inflatedView.findViewById(2131364146);
        final LinearLayout categoryLayout = inflatedView.findViewById(2131364045);
        TextView categoryTxtView = inflatedView.findViewById(2131362352);
        LinearLayout typeLayout = inflatedView.findViewById(2131362208);
        final CheckBox seedingCheckBox = inflatedView.findViewById(2131362379);
        final LinearLayout maxSizeLayout = inflatedView.findViewById(2131362139);
        final TextView moreDetailsTxt = inflatedView.findViewById(2131362618);
        // Bit 8 is ORed into the existing paint flags so the flags already set are kept.
        moreDetailsTxt.setPaintFlags(moreDetailsTxt.getPaintFlags() | 8);
        moreDetailsTxt.setTextColor(AppUtils.getAccentColor(getApplicationContext()));
        // This flag chooses which progress bar is used and, at 170, hides the URL helper views.
        final MaterialProgressBar progressBar = inflatedView.findViewById(info.isSecureUri() ? 2131363660 : 2131363659);
        final CheckBox advDropDownCheckBox = inflatedView.findViewById(2131362354);
        final CheckBox nameAutoCheckBox = inflatedView.findViewById(2131362387);
        final CheckBox autoFolderCheckBox = inflatedView.findViewById(2131362375);
        final CheckBox autoSubFolderCheckBox = inflatedView.findViewById(2131362353);
        final CheckBox skipHashCheckBox = inflatedView.findViewById(2131362374);
        final CheckBox autoSplitCheckBox = inflatedView.findViewById(2131362367);
        final CheckBox autoDuplicateCheckBox = inflatedView.findViewById(2131362376);
        final CheckBox checkBoxAskFirst = inflatedView.findViewById(2131362360);
        // The ask-first box shows only after a last path has been stored. Checked means
        // confirmation is not required.
        if (!TextUtils.isEmpty(AppUtils.getSettings(getApplicationContext()).getLastPath())) {
            checkBoxAskFirst.setVisibility(View.VISIBLE);
            checkBoxAskFirst.setChecked(!AppUtils.getSettings(getApplicationContext()).isConfirmRequired(info.isTorrent()));
        }

        ((TextView) inflatedView.findViewById(2131364161)).setText(getString(2131954046) + ":");

        // The tag starts empty and is reset to empty again when a fetch starts at 383.
        moreDetailsTxt.setTag("");
        if (!AppUtils.isBlank(warning)) {
            moreDetailsTxt.setText(warning);
            moreDetailsTxt.setVisibility(View.VISIBLE);
        }
        if (info.isM3u8KeyReq()) {
            noticeLayout.setVisibility(View.VISIBLE);
        }
        if (info.isHasNoAudio()) {
            TextView totalSizeTxt = inflatedView.findViewById(2131363737);
            totalSizeTxt.setText(AppUtils.joinText(getString(2131953628), " " + getString(2131954305),
                    AppUtils.getSizeUnit(getApplicationContext())));
        }
        // Single-file mode forces the two flags and locks the URL field so the link cannot be
        // edited.
        if (isSingleFile) {
            info.setFileReady(true);
            info.setConnecting(false);
            urlInput.setEnabled(false);
        }
        if (info.isSecureUri()) {
            inflatedView.findViewById(2131363142).setVisibility(View.GONE);
            inflatedView.findViewById(2131363141).setVisibility(View.GONE);
            inflatedView.findViewById(2131363144).setVisibility(View.GONE);
            ((TextView) inflatedView.findViewById(2131363786)).setText(Html.fromHtml("<u>" + getString(2131954007) + "</u>"));
            inflatedView.findViewById(2131363787).setVisibility(View.VISIBLE);
        } else {
            authFormLayout.setVisibility(View.VISIBLE);
            if (!isSingleFile) {
                noteInput.setVisibility(View.VISIBLE);
                inflatedView.findViewById(2131363699).setVisibility(View.VISIBLE);
            }
        }
        pathInput.addTextChangedListener(new PathTextWatcher(this, previewInfoTxt, pathInput, info));
        final int acColor = AppUtils.getAccentColor(getApplicationContext());
        nameAutoCheckBox.setButtonTintColor(acColor).setTextColor(acColor);
        pathInput.setTextProgrammatically(info.getDirectory());
        // When threads are hidden, the split flag is forced off and its checkbox hidden. Its
        // change listener is then never attached.
        if (AppUtils.getSettings(getApplicationContext()).isHideThreads()) {
            info.setHidden(false);
            autoSplitCheckBox.setChecked(false);
            autoSplitCheckBox.setVisibility(View.GONE);
        } else {
            autoSplitCheckBox.setChecked(info.isHidden());
            autoSplitCheckBox.setOnCheckedChangeListener(new AutoNameCheckListener(this, info, folderName, nsSizePath,
                    typeSpinner, pathInput, downloadFolderBtn, openFolderBtn));
        }
        // The remember checkbox appears only with advanced settings on and either remember-path
        // enabled or this path already remembered. Its initial state reflects the latter.
        if (AppUtils.getSettings(getApplicationContext()).isAdvancedEnabled()
                && (AppUtils.getSettings(getApplicationContext()).isRememberPath()
                || AppUtils.getSettings(getApplicationContext()).isRemembered(info.isTorrent()))) {
            autoDuplicateCheckBox.setVisibility(View.VISIBLE);
            autoDuplicateCheckBox.setChecked(AppUtils.getSettings(getApplicationContext()).isRemembered(info.isTorrent()));
            autoDuplicateCheckBox.setOnCheckedChangeListener(new PathCheckListener(this, typeSpinner, info, nsSizePath,
                    folderName, pathInput));
        }
        fileNameView.setFileName(info.getFileName());
        openFolderBtn.setOnClickListener(v -> this.onPickFolder(pathInput, v));
        downloadFolderBtn.setOnClickListener(v -> this.onPickFile(pathInput, info, v));
        Integer defIdx = AppUtils.getSettings(getApplicationContext()).getDefaultType();
        List optionsList = new ArrayList<>();
        // Entries 0-2 are always present. A fourth is added only when a default folder is
        // configured, so spinner positions line up with the indexes passed to getUserAgent.
        final ArrayAdapter saveItemsSpinnerAdapter = new OptionAdapter(this, defIdx, optionsList);
        saveItemsSpinnerAdapter.add(getString(2131951743));
        saveItemsSpinnerAdapter.add(getString(2131951744));
        saveItemsSpinnerAdapter.add(getString(2131951745));
        if (!AppUtils.isBlank(AppUtils.getSettings(getApplicationContext()).getDefaultFolder())) {
            saveItemsSpinnerAdapter.add(getString(2131951742));
        }
        saveModeSpinner.setAdapter(saveItemsSpinnerAdapter);
        saveModeSpinner.setOnItemClickListener((parent, v, position, id) -> this.onTypeSelected(info, parent, v, position, id));
        // Runs only when the item has no value for this field yet. A stored default index that is
        // past the end of the list falls back to entry 0 and an empty agent. For example, index 3
        // is out of range when no default folder is set and only three entries exist.
        if (AppUtils.isBlank(info.getUserAgent())) {
            int typeIndex = AppUtils.getSettings(getApplicationContext()).getUserAgentPreset();
            if (typeIndex < saveItemsSpinnerAdapter.getCount()) {
                saveModeSpinner.setText((CharSequence) saveItemsSpinnerAdapter.getItem(typeIndex));
                info.setUserAgent(AppUtils.getSettings(getApplicationContext()).getUserAgent(typeIndex));
            } else {
                saveModeSpinner.setText((CharSequence) saveItemsSpinnerAdapter.getItem(0));
                info.setUserAgent("");
            }
        }
        // The category ids and the names at 231 are parallel arrays: position i of one labels
        // position i of the other. Id 9 sits after 4, not in numeric order. With torrent support,
        // id 8 is inserted before 7. Without it, both arrays drop that entry together so positions
        // still line up.
        final Integer[] categories = AppUtils.isTorrentSupported()
                ? new Integer[]{Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(9), Integer.valueOf(5), Integer.valueOf(6), Integer.valueOf(8), Integer.valueOf(7)}
                : new Integer[]{Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(9), Integer.valueOf(5), Integer.valueOf(6), Integer.valueOf(7)};
        String[] categoryName = AppUtils.isTorrentSupported()
                ? new String[]{getString(2131952059), getString(2131952292), getString(2131953175), getString(2131954303), getString(2131953926), getString(2131953384), getString(2131953460), getString(2131954061), getString(2131953337)}
                : new String[]{getString(2131952059), getString(2131952292), getString(2131953175), getString(2131954303), getString(2131953926), getString(2131953384), getString(2131953460), getString(2131953337)};
        typeSpinner.setAdapter(new OptionAdapter(this, defIdx, categoryName));
        final SpinnerItemListener spinnerItemL = new SpinnerItemListener(this, categories, typeSpinner, folderName, nsSizePath, info, pathInput);
        typeSpinner.setOnItemClickListener(spinnerItemL);
        typeSpinner.setTag(Integer.valueOf(info.getCategory()));
        // Maps the stored category id to the same labels used in the spinner adapter. Id 7 and any
        // unknown id get the default label. Id 8 also gets that label when torrent support is off.
        switch (info.getCategory()) {
            case 1 -> typeSpinner.setText(getString(2131952059));
            case 2 -> typeSpinner.setText(getString(2131952292));
            case 3 -> typeSpinner.setText(getString(2131953175));
            case 4 -> typeSpinner.setText(getString(2131954303));
            case 5 -> typeSpinner.setText(getString(2131953384));
            case 6 -> typeSpinner.setText(getString(2131953460));
            case 8 -> typeSpinner.setText(AppUtils.isTorrentSupported() ? getString(2131954061) : getString(2131953337));
            case 9 -> typeSpinner.setText(getString(2131953926));
            default -> typeSpinner.setText(getString(2131953337));
        }

        fileNameView.setListener(s -> this.onFileNameChanged(info, typeSpinner, folderName, nsSizePath, pathInput, s));
        final AtomicBoolean showAdvControls = new AtomicBoolean(false);
        advDropDownCheckBox.setOnCheckedChangeListener(new VisibilityToggleListener(this, maxSizeLayout, showAdvControls));
        numThreadsTextView.setText(Html.fromHtml(getString(2131953224, "<b>" + info.getThreadCount() + "</b>")));
        try {
            numBytes.setOnSeekBarChangeListener(new ThreadCountSeekListener(this, numThreadsTextView));
        } catch (Throwable ignored) {
        }
        try {
            nBytesAlt.setOnSeekBarChangeListener(new MaxSizeSeekListener(this, sizeText));
        } catch (Throwable ignored) {
        }
        try {
            fmtSizeSeekBar.setOnSeekBarChangeListener(new SeekBarLabelListener(this, minSizeTxt));
        } catch (Throwable ignored) {
        }
        nameAutoCheckBox.setChecked(info.isWifiOnly());
        autoFolderCheckBox.setChecked(info.isRetryEnabled());
        autoSubFolderCheckBox.setChecked(info.isAdvanceDownloadMethod());
        skipHashCheckBox.setChecked(false);
        skipHashCheckBox.setOnClickListener(new ConfirmClickListener(this, skipHashCheckBox));
        // If the item carries neither a user name nor a password, a stored credential for the link
        // is looked up and used when found. Otherwise the item's own values fill the fields and
        // the save box reflects whether the link is saved.
        if (TextUtils.isEmpty(info.getUsername()) && TextUtils.isEmpty(info.getPassword())) {
            Credential credential = AppUtils.findCredential(info.getUrl());
            if (credential != null) {
                authUsernameEdit.setTextProgrammatically(credential.getUsername());
                authPasswordEdit.setTextProgrammatically(credential.getPassword());
                saveMyPasswordCheckBox.setChecked(credential.getId() > 0);
            }
        } else {
            authUsernameEdit.setTextProgrammatically(info.getUsername());
            authPasswordEdit.setTextProgrammatically(info.getPassword());
            saveMyPasswordCheckBox.setChecked(AppUtils.isSavedLink(info.getUrl()));
        }
        // The seek bar's progress runs from 0 to its max, so valid thread counts are 1 to max+1. A
        // count outside that range is replaced by the bar's current progress plus one. With a max
        // of 15, a stored 0 or 20 becomes progress+1, and a stored 16 is kept.
        if (info.getThreadCount() > numBytes.getMax() + 1 || info.getThreadCount() < 1) {
            info.setThreadCount(numBytes.getProgress() + 1, true);
        }
        nBytesAlt.setProgress(AppUtils.toProgress(info.getDownloadLimit(), false));
        // Progress is the thread count minus one, matching the mapping above. Because of the
        // clamp, a count of 1 gives progress 0 and never a negative value.
        numBytes.setProgress(info.getThreadCount() - 1);
        urlInput.setText(info.getUrl());
        noteInput.setText(info.getSourceUrl());
        inflatedView.findViewById(2131363141).setOnClickListener(v -> this.onClearPath(urlInput, v));
        inflatedView.findViewById(2131363144).setOnClickListener(v -> this.validateFolderPath(urlInput, v));

        final View tab = inflatedView.findViewById(2131363145);
        final View parentFrame = inflatedView.findViewById(2131363647);

        // With no link yet, offer a link found on the clipboard
        try {
            if (TextUtils.isEmpty(info.getUrl())) {
                final String clipboardText = AppUtils.getClipboardText(getApplicationContext());
                if (AppUtils.isWebUrl(clipboardText)) {
                    View pasteLinkBtn = inflatedView.findViewById(2131363143);
                    pasteLinkBtn.setOnClickListener(v -> this.onOpenFolder(clipboardText, info, urlInput, v));
                    pasteLinkBtn.setVisibility(View.VISIBLE);
                }
            }
        } catch (Throwable ignored) {
        }

        // Only the first thread record is bound, or null when there are none.
        this.bindThreads(tab, parentFrame, info, list.size() > 0 ? (ThreadInfo) list.get(0) : null);
        // Torrent layout: naming, folder and category controls are hidden and the file name is
        // locked. The else branch shows them again, since the same views are reused.
        if (info.isTorrent() && AppUtils.isTorrentSupported()) {
            fmtSizeSeekBar.setProgress(AppUtils.toProgress(info.getUploadLimit(), true));
            resumeTorrentRowLayout.setVisibility(View.VISIBLE);
            seedingCheckBox.setVisibility(View.VISIBLE);
            seedingCheckBox.setChecked(info.getTorrent().isSequential());
            fileNameView.setEnabled(false);
            autoFolderCheckBox.setVisibility(View.GONE);
            autoSubFolderCheckBox.setVisibility(View.GONE);
            categoryTxtView.setVisibility(View.GONE);
            typeSpinner.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.GONE);
            typeLayout.setVisibility(View.GONE);
        } else {
            resumeTorrentRowLayout.setVisibility(View.GONE);
            seedingCheckBox.setVisibility(View.GONE);
            fileNameView.setEnabled(true);
            autoFolderCheckBox.setVisibility(View.VISIBLE);
            autoSubFolderCheckBox.setVisibility(View.VISIBLE);
            categoryTxtView.setVisibility(View.VISIBLE);
            typeSpinner.setVisibility(View.VISIBLE);
            categoryLayout.setVisibility(View.VISIBLE);
        }

        // These hold whichever fetch is currently running. They are shared with the neutral, any
        // and negative handlers so each can cancel it.
        final AtomicReference mediaTaskRef = new AtomicReference<>();
        final AtomicReference torrentTaskRef = new AtomicReference<>();
        final AtomicReference requestRef = new AtomicReference<>();
        // Starts true because a fetch may begin as soon as the dialog opens (see 378).
        final AtomicBoolean isLoading = new AtomicBoolean(true);
        // The dialog is not cancelable and does not auto-dismiss, so button presses leave it open.
        // The registered listeners decide when it closes.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this).cancelable(false).positiveText(2131951707)
                .negativeText(getString(2131952062)).neutralText(getString(2131951665)).autoDismiss(false)
                .customView(inflatedView, false)
                .onNeutral(new FetchCancelListener(this, mediaTaskRef, torrentTaskRef, requestRef, cachedThreadPool, isLoading));
        final MaterialDialog dialog = builder.build();
        dialog.setOnShowListener(new DownloadDialogShowListener(this, startDownloadButton, info, statusMessageTextView,
                cancelDownloadButton, authFormLayout, urlInput, inflatedView, dialog));
        dialog.show();
        moreDetailsTxt.setOnClickListener(v -> this.saveDownloadSettings(moreDetailsTxt, info, pathInput, typeSpinner, urlInput,
                fileNameView, nameAutoCheckBox, autoFolderCheckBox, autoSubFolderCheckBox, checkBoxAskFirst,
                skipHashCheckBox, numBytes, nBytesAlt, authUsernameEdit, authPasswordEdit, dialog, v));

        // Built before DetailsListener and NegativeClickListener because both take it as a
        // constructor argument. DetailsListener must in turn exist before the negative handler at
        // 371.
        final DownloadInfoCallback connectListener = new DownloadInfoCallback(this, info, dialog, b2, urlInput, noteInput, list,
                startDownloadButton, cancelDownloadButton, statusMessageTextView, progressBar, moreDetailsTxt,
                fileNameView, tab, parentFrame);
        dialog.setOnDismissListener(new CancelDownloadsOnDismiss(this, mediaTaskRef, torrentTaskRef, requestRef, cachedThreadPool, isLoading));
        final DownloadConnectListener detailsListener = new DownloadConnectListener(this, info, dialog, isLoading, cookies,
                skipHashCheckBox, nameAutoCheckBox, autoFolderCheckBox, autoSplitCheckBox, autoSubFolderCheckBox,
                numBytes, noteInput, urlInput, noticeLayout, startDownloadButton, cancelDownloadButton, nsSizePath,
                pathInput, fmtSizeSeekBar, resumeTorrentRowLayout, seedingCheckBox, fileNameView, categoryTxtView,
                typeSpinner, categoryLayout, typeLayout, torrentTaskRef, connectListener, cachedThreadPool, b2,
                cookieTextView, progressBar, moreDetailsTxt, list, statusMessageTextView, tab, parentFrame);

        urlInput.addTextChangedListener(new MagnetTextWatcher(this, urlInput, info, isRunning, b2, list, noticeLayout,
                cookieTextView, startDownloadButton, cancelDownloadButton, dialog, statusMessageTextView, fileNameView,
                authUsernameEdit, authPasswordEdit, saveMyPasswordCheckBox));
        noteInput.addTextChangedListener(new DownloadNameWatcher(this, noteInput, info));
        authUsernameEdit.addTextChangedListener(new AutoCheckBoxWatcher(this, authUsernameEdit, requiresAuthCheckBox));
        authPasswordEdit.addTextChangedListener(new AutoCheckBoxWatcherAlt(this, authPasswordEdit, requiresAuthCheckBox));
        builder.onPositive(new DownloadClickListener(this, urlInput, pathInput, info, fileNameView, moreDetailsTxt,
                typeSpinner, nameAutoCheckBox, autoFolderCheckBox, autoSubFolderCheckBox, checkBoxAskFirst,
                skipHashCheckBox, numBytes, nBytesAlt, authUsernameEdit, authPasswordEdit, fmtSizeSeekBar,
                seedingCheckBox, usernameInputView, passwordInput, isPrivate, list, dialog, requiresAuthCheckBox,
                showAdvControls, saveMyPasswordCheckBox, advDropDownCheckBox, b2, nsSizePath));
        builder.onNegative(new DownloadClickListener2(this, info, fileNameView, urlInput, pathInput, moreDetailsTxt,
                showCancel, skipHashCheckBox, isRunning, noteInput, progressBar, authUsernameEdit, authPasswordEdit,
                dialog, torrentTaskRef, connectListener, cachedThreadPool, nsSizePath, fmtSizeSeekBar,
                resumeTorrentRowLayout, seedingCheckBox, autoFolderCheckBox, autoSubFolderCheckBox, categoryTxtView,
                typeSpinner, categoryLayout, typeLayout, mediaTaskRef, requestRef, detailsListener, cookies,
                nameAutoCheckBox, checkBoxAskFirst, numBytes, nBytesAlt, usernameInputView, passwordInput, isPrivate,
                list, requiresAuthCheckBox, showAdvControls, saveMyPasswordCheckBox, advDropDownCheckBox, b2));
        // When running3 is set, the dialog opens already fetching. Inputs are locked, the progress
        // bar shows, the details text and tag are cleared, and a fetch task starts at once.
        if (running3.get()) {
            urlInput.setEnabled(false);
            noteInput.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            moreDetailsTxt.setText("");
            moreDetailsTxt.setTag("");
            moreDetailsTxt.setVisibility(View.GONE);
            dialog.setPositiveText(getString(2131951707)).setNegativeText(getString(2131953884));
            if (AppUtils.isTorrentSupported() && info.isTorrent()) {
                // Any earlier torrent task is cancelled before the reference is replaced, so the
                // neutral and negative listeners always cancel the current one.
                if (torrentTaskRef.get() != null) {
                    ((TorrentFetchTask) torrentTaskRef.get()).cancel();
                }
                TorrentFetchTask fetcher = new TorrentFetchTask(this, info.getUrl(), info.getSourceUrl(), info.getTorrent().getTorrentPath(),
                        connectListener, info.isProxy());
                torrentTaskRef.set(fetcher);
                // If the pool refuses the task, the error appears as a toast. Nothing is shown
                // once the dialog is cancelled.
                try {
                    cachedThreadPool.execute(fetcher);
                } catch (Throwable ez) {
                    if (!dialog.isCancelled()) {
                        AppUtils.toast(getApplicationContext(), ez.getMessage());
                    }
                }
            } else {
                // The site checks run in this order and the first match wins. Anything unmatched
                // is NONE.
                LinkType type;
                if (AppUtils.isRedditUrl(info.getUrl())) {
                    type = LinkType.REDDIT;
                } else if (AppUtils.isPinterestUrl(info.getUrl())) {
                    type = LinkType.PINTEREST;
                } else if (AppUtils.isGoogleImageLink(info.getUrl())) {
                    type = LinkType.GOOGLE_APP_IMAGE;
                } else if (AppUtils.isTikTokUrl(info.getUrl())) {
                    type = LinkType.TIKTOK;
                } else {
                    type = LinkType.NONE;
                }
                // Recognised media-site links go through MediaLinkTask unless showCancel is set.
                // Everything else, and every link when showCancel is set, uses a
                // CancellableRequest.
                if (!showCancel && type != LinkType.NONE) {
                    new MediaLinkTask(this, type, info, mediaTaskRef, requestRef, noteInput, detailsListener,
                            cachedThreadPool, dialog, skipHashCheckBox).execute();
                } else {
                    // Same rule for the plain request: cancel the previous one, then store the new
                    // one in requestRef.
                    if (requestRef.get() != null) {
                        ((CancellableRequest) requestRef.get()).cancel();
                    }
                    CancellableRequest cancellableRequest = new CancellableRequest(this, null, info.getUrl(), info.getDirectory(),
                            info.getDownloadedBytes(), info.getUsername(), info.getPassword(), detailsListener, info.getUserAgent(), true, info.isProxy(),
                            info.getReferer(), info.getRefererOrig(), info.isWifiOnly(), AppUtils.resolveCookies(info.getTitle(), cookies),
                            info.getUseReferer(), info.getHeadersMap());
                    requestRef.set(cancellableRequest);
                    try {
                        cachedThreadPool.execute(cancellableRequest);
                    } catch (Throwable err) {
                        if (!dialog.isCancelled()) {
                            AppUtils.toast(getApplicationContext(), err.getMessage());
                        }
                    }
                }
            }
        } else {
            // When the dialog opens without fetching, part progress is shown only if thread
            // records exist.
            if (list.size() > 0) {
                DownloadUtils.showPartsInfo(statusMessageTextView, info.getTotalSize(), info.estimateSize(list), list.size(), info.getDuration());
            }
            if (isSingleFile) {
                dialog.setNegativeText(getString(2131953884));
            }
            dialog.setPositiveText(getString(2131951707));
        }
    }
    public TextPair lastLabels;
    /**
     * Shared with other threads, hence concurrent maps. applyAppState looks up the current
     * AppState's key in downloadInfos.
     */
    public final ConcurrentHashMap downloadInfos = new ConcurrentHashMap<>();

    /**
     * Defaults mean "all categories, no date filter". onNavSelected resets both before each filter
     * choice, so only one of them is ever in effect.
     */
    public int categoryIndex = 0, dateIndex = -1;

    /**
     * Matches the dismiss-listener shape so it can be passed as a method reference. It only drops
     * the field.
     */
    public final void clearPathEdit(DialogInterface di) {
        this.pathField = null;
    }

    public final void openUrlInBrowser(MaterialEditText dialogUrl, DialogInterface di, View v) {
        // Request code 120 is shared with the browser drawer item and saveDownloadSettings, so
        // their results arrive through the same code. The URL is trimmed, so pasted leading or
        // trailing spaces do not reach Uri.parse.
        startActivityForResult(new Intent(getApplicationContext(), DownloadUtils.getActivityClass(getApplicationContext(), false)).setData(Uri.parse(dialogUrl.getText().toString().trim())).putExtra("reordered", true).putExtra("extra_called_from_within_app", true).addFlags(131072), 120);
        // The activity is started before the dialog is dismissed.
        di.dismiss();
    }

    public final void showDownloadInfo(DownloadInfo item, View anchor) {
        DownloadDialogs.showDetailsDialog(getActivity(), item, null, null);
    }

    public final void bindDialogButtons(
            AppCompatButton btn1,
            DownloadInfo infoSnapshot,
            TextView errors,
            AppCompatButton btn2,
            View serverBtn,
            MaterialEditText dialogUrl,
            View customView,
            MaterialDialog downloadDialog,
            DialogInterface orgDialog
    ) {

        btn1.setOnClickListener(v -> onDialogItemClick(orgDialog, infoSnapshot, errors, v));
        btn2.setOnClickListener(v -> showDownloadInfo(infoSnapshot, v));

        serverBtn.setOnClickListener(v -> openUrlInBrowser(dialogUrl, orgDialog, v));

        // The height fix is posted 10 ms later so it runs after the dialog has laid out its custom
        // view. Failures are swallowed so button binding never throws.
        try {
            customView.postDelayed(() -> fixDialogHeight(downloadDialog), 10);
        } catch (Throwable e) {
        }
    }


    public final void saveDownloadSettings(
            TextView error,
            DownloadInfo infoSnapshot,
            MaterialEditText fName,
            MaterialBetterSpinner typeEdit,
            MaterialEditText folder,
            FileNameView iName,
            CheckBox switch1,
            CheckBox switch2,
            CheckBox switch3,
            CheckBox switch4,
            CheckBox switch5,
            SeekBar threadCount,
            SeekBar threadSize,
            MaterialEditText userName,
            MaterialEditText password, MaterialDialog downloadDialog, View customView
    ) {

        // Any exception in the valid-input path falls through to the error message below instead
        // of leaving the dialog unanswered.
        try {
            // the error view's tag marks valid input (-9999) or a folder that still has to be picked (119)
            String errorStr = "";
            if (error.getTag() != null) errorStr = String.valueOf(error.getTag());

            if (errorStr.equals(String.valueOf(-9999))) {

                infoSnapshot.setDirectory(AppUtils.getFolderPath(fName));
                infoSnapshot.setCategory(AppUtils.parseCategory(typeEdit.getTag(), 7));

                infoSnapshot.setUrl(folder.getText().toString().trim());
                // constrain file-name
                infoSnapshot.setFileName(AppUtils.sanitizeFileName(iName.getFileNameWithExtension()));


                infoSnapshot.setWifiOnly(switch1.isChecked());
                infoSnapshot.setRetryEnabled(switch2.isChecked());

                infoSnapshot.setAdvanceDownloadMethod(switch3.isChecked());
                infoSnapshot.setMoveFile(switch4.isCheckedAndVisible());
                infoSnapshot.setProxy(switch5.isChecked());

                // Seek bar progress starts at 0, so one is added: progress 0 gives 1 thread,
                // progress 7 gives 8.
                infoSnapshot.setThreadCount(threadCount.getProgress() + 1, true);
                infoSnapshot.setDownloadSpeedLimit(AppUtils.indexToBufferSize(threadSize.getProgress(), false));

                infoSnapshot.setCredentials(userName.getText().toString().trim(), password.getText().toString().trim());

                // Only the edited snapshot is sent, wrapped in a one-element ArrayList, because
                // the extra is read as a list.
                startActivityForResult(new Intent(getApplicationContext(), DownloadUtils.getActivityClass(getApplicationContext(), false)).putExtra("reordered", true).putExtra("extra_called_from_within_app", true).addFlags(131072).putExtra("extra_download_info_list", new ArrayList<>(Collections.singletonList(infoSnapshot.copy(true)))), 120);

                // The dialog closes only after the download has been handed over. Every other path
                // leaves it open.
                downloadDialog.dismiss();

                return;
            } else if (errorStr.equals(String.valueOf(119))) {
                pickDownloadFolder(true, false);
                return;

            }
        } catch (Exception ignored) {
        }


        String usefulMsg = null;
        // Reached for any tag other than the two handled above, including a null tag.
        if (error.getText() != null) usefulMsg = error.getText().toString();
        // If the message repeats the title word as a prefix, it is cut off, because the title
        // already shows it. For example, "Error: bad name" with title "Error!" shows "bad name".
        if (!AppUtils.isBlank(usefulMsg))
            new MaterialDialog.Builder(this).title(getString(2131954034) + "!").content((usefulMsg.startsWith(getString(2131954034) + ": ")) ? usefulMsg.substring((getString(2131954034) + ": ").length()) : usefulMsg).positiveText(getString(2131951685)).show();
    }

    // Shows a dialog to enter a URL, prefilled from the clipboard;
    // reopens the grabber instead if it is already open
    public final void showUrlInputDialog() {

        // A grabber that is already open is brought back with request code 135 instead of stacking
        // a second input dialog.
        if (GrabberActivity.isOpen()) {
            startActivityForResult(new Intent(this, GrabberActivity.class).addFlags(131072), 135);
            return;
        }

        String cb = AppUtils.getClipboardText(
                getApplicationContext());
        // find() accepts a URL anywhere in the clipboard, and then the whole clipboard text is
        // kept, not just the matched part.
        String text = !Patterns.WEB_URL.matcher(cb).find() ? "" : cb;

        View customView = getLayoutInflater().inflate(2131558714, null);

        EditText url = customView.findViewById(io.presage.R.id.text);
        url.setHint(getString(2131953356) + "(" + getString(2131953304) + ")");
        url.setText(text);

        // Results of activities started from this dialog are routed to this EditText. The listener
        // is cleared on dismiss so later results do not write into a closed dialog.
        setActivityResultListener((req, sta, data) -> handleImportResult(url, req, sta, data));

        customView.findViewById(2131363794).setOnClickListener(this::onBrowseClicked);

        new MaterialDialog.Builder(this).cancelable(false)
                .canceledOnTouchOutside(false).positiveText(getString(2131952711)).negativeText(getString(2131951665)).neutralText(2131951932).customView(customView, false).onNeutral(this::onNeutralClick).onPositive(((dialog, sentiment) -> onPositiveClick(url, dialog, sentiment))).onNegative(
                        (dialog, sentiment) -> onNegativeClick(url, dialog, sentiment)
                ).dismissListener(new DismissListener() {
                    @Override
                    public void onDialogDismiss(DialogInterface di) {
                        setActivityResultListener(null);

                    }
                }).show();

    }

    public final void initSettingsAndRun() {

        // Settings are read once here, so the runnable applies that snapshot even if it runs
        // later.
        AppSettings settings = AppUtils.getSettings(getApplicationContext());
        Runnable r = () -> {
            applyAppSettings(settings);
        };

        // When initializeConsentAndAds returns true, the settings are not applied here.
        if (!initializeConsentAndAds(r)) r.run();

    }



    /**
     * Request code 158 marks a second attempt and 138 the first, so the result handler can tell
     * them apart.
     */
    public final void openBatteryOptimizationSettings(boolean isSecondTry) {
        try {
            startActivityForResult(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"), isSecondTry ? 158 : 138);
        } catch (Throwable e1) {
            // Devices without the battery-optimization screen fall back to the general settings
            // screen. If that also fails, only a toast is shown.
            try {
                startActivityForResult(new Intent("android.settings.SETTINGS"), isSecondTry ? 158 : 138);
            } catch (Throwable e2) {
                AppUtils.toast(getApplicationContext(), e2.getMessage());

            }
        }

    }

    public final void openFileChooser(int reqCode, String type) {

        try {
            // OPEN_DOCUMENT with CATEGORY_OPENABLE limits the picker to documents that can be
            // opened as streams.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(type);

            startActivityForResult(Intent.createChooser(intent, getString(2131954035)), reqCode);
        } catch (Throwable e2) {
            AppUtils.toast(getApplicationContext(), getString(2131953210));
        }
    }


    public final void onNavSelected(final String id, int value, boolean pendingExecution, boolean selectionChanged) {

        // value 1 selects a category filter, value 2 a date filter, and any other value runs a
        // one-off action.
        if (value == 1) {
            categoryIndex = 0;
            dateIndex = -1;

            if (selectionChanged) {
                itemAdapter.selectItem(id);
            }

            if ("nav_all_selection".equals(id)) {
                categoryIndex = 0;
                setTitles(buildTitle(getString(2131953177)));

            } else if ("nav_torrent_selection".equals(id) && AppUtils.isTorrentEnabled()) {
                categoryIndex = 8;
                setTitles(buildTitle(getString(2131954079)));

            } else if ("nav_compressed_selection".equals(id)) {
                categoryIndex = 1;
                setTitles(buildTitle(getString(2131952059)));

            } else if ("nav_document_selection".equals(id)) {
                categoryIndex = 2;
                setTitles(buildTitle(getString(2131952293)));

            } else if ("nav_music_selection".equals(id)) {
                categoryIndex = 3;
                setTitles(buildTitle(getString(2131953175)));

            } else if ("nav_video_selection".equals(id)) {
                categoryIndex = 4;
                setTitles(buildTitle(getString(2131954306)));

            } else if ("nav_subtitle_selection".equals(id)) {
                categoryIndex = 9;
                setTitles(buildTitle(getString(2131953927)));

            } else if ("nav_photo_selection".equals(id)) {
                categoryIndex = 5;
                setTitles(buildTitle(getString(2131953385)));

            } else if ("nav_program_selection".equals(id)) {
                categoryIndex = 6;
                setTitles(buildTitle(getString(2131953461)));

            } else {
                categoryIndex = -1;
                setTitles(buildTitle(getString(2131953339)));

            }

            // Captured after the title update, so it holds the new labels.
            lastLabels = new TextPair(toolbarTitle.getText(), toolbarSubtitle.getText());

            // Category mode passes -1 as the date filter, so no date restriction applies.
            int filterValue = -1;


            pagerAdapter.applyFilterToAll(filterValue, categoryIndex, selectedMenuId, searchQuery, true);

            updateTitleBar(false);

        } else if (value == 2) {

            categoryIndex = 0;
            dateIndex = -1;

            if (selectionChanged) {
                itemAdapter.selectItem(id);
            }

            // Date indices run from 0 (today) to 4 (all). checkSelection relies on the range 0 to
            // 4.
            if ("nav_today_selection".equals(id)) {
                dateIndex = 0;
                setTitles(buildTitle(getString(com.ironsource.adapters.aps.R.string.today)));

            } else if ("nav_week_selection".equals(id)) {
                dateIndex = 1;
                setTitles(buildTitle(getString(2131954009)));

            } else if ("nav_month_selection".equals(id)) {
                dateIndex = 2;
                setTitles(buildTitle(getString(2131954008)));

            } else if ("nav_year_selection".equals(id)) {
                dateIndex = 3;
                setTitles(buildTitle(getString(2131954010)));

            } else {
                dateIndex = 4;
                setTitles(buildTitle(getString(2131953177)));

            }

            lastLabels = new TextPair(toolbarTitle.getText(), toolbarSubtitle.getText());

            pagerAdapter.applyFilterToAll(dateIndex, categoryIndex, selectedMenuId, searchQuery, true);

            updateTitleBar(false);

        } else {

            if ("nav_exit_selection".equals(id)) {

                exitApp(false);

            } else if ("nav_tutorials_selection".equals(id)) {
                AppUtils.openUrlInBrowser(getApplicationContext(), AppUtils.getTutorialUrl(getApplicationContext()), true, false);


            } else if ("nav_translate_selection".equals(id)) {
                AppUtils.openUrl(getApplicationContext(), AppUtils.getSettings(getApplicationContext()).getLanguage());


            } else if ("nav_password_manager_selection".equals(id)) {
                startActivity(new Intent(getApplicationContext(), SavedPasswords.class));


            } else if ("nav_host_management_selection".equals(id)) {
                startActivity(new Intent(getApplicationContext(), AdblockerSourceManagementActivity.class));


            } else if ("nav_grabber_selection".equals(id)) {
                showUrlInputDialog();


            } else if ("nav_batch_download_selection".equals(id)) {
                openBatchDownload();
            } else if ("nav_follow_me_selection".equals(id)) {
                String instLink = "http://instagram.com/_u/example_user";
                try {
                    Uri uri = Uri.parse(instLink);
                    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                    // Targets the Instagram app directly. If it is not installed, startActivity
                    // throws ActivityNotFoundException and the link opens in a browser instead. No
                    // other exception is caught here.
                    likeIng.setPackage("com.instagram.android");

                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    AppUtils.openUrlInBrowser(getApplicationContext(), instLink, true, false);

                }


            } else if ("nav_saved_pages_selection".equals(id)) {
                startActivity(new Intent(getApplicationContext(), Archive.class));
            } else if ("nav_faq_selection".equals(id)) {
                AppUtils.openUrl(getApplicationContext(), "https://help.example/faq");
            }

            else if ("nav_share_selection".equals(id)) {
                try {

                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_SUBJECT, "1DM: Download Music/Video/Torrent has been recommended for you");
                    i.putExtra(Intent.EXTRA_TEXT, "Hi,\n\nI'm using 1DM to download music, video, torrent and other files and I think you'll like it. Try it on your Android device: " + AppUtils.decodeText("gddxq://xjck.vzzvjh.iza/qdznh/cxxq/whdcbjq?bw=") + "idm.internet.download.manager");
                    i.setType("text/plain");
                    // NEW_TASK is set on both the inner intent and the chooser.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(Intent.createChooser(i, getString(2131951691) + " 1DM").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Throwable e) {
                    AppUtils.toast(this, e.getMessage());
                }
            } else if ("nav_settings_selection".equals(id)) {
                startActivityForResult(new Intent(getApplicationContext(), IDMSettingsActivity.class), 122);
            } else if ("nav_browser_selection".equals(id)) {
                startActivityForResult(new Intent(getApplicationContext(), DownloadUtils.getActivityClass(getApplicationContext(), true)).putExtra("reordered", true).putExtra("extra_called_from_within_app", true).addFlags(131072), 120);
            } else if ("nav_storage_info_selection".equals(id)) {
                DownloadUtils.showStorageInfo(this);
            } else if ("nav_download_location_selection".equals(id)) {
                pickDownloadFolder(true, false);
            }

        }

        // Runs for every value, including the actions branch, and is delayed 100 ms.
        if (pendingExecution) {
            drawerLayout.postDelayed(this::restoreNavigation, 100);
        }
    }


    public void showPreview(String contentUrl, String filename, boolean jsEnabled) {

        // Outside fast mode the preview is shown in a bottom sheet. Fast mode uses the inline
        // WebView dialog below.
        if (!AppUtils.getSettings(
                getApplicationContext()).isFastMode()) {
            PreviewBottomSheet.newInstance(contentUrl, jsEnabled, null, null, false, AppUtils.getSettings(
                    getApplicationContext()).isProxyFlag()).show(this);
            return;
        }


        View previewView = getLayoutInflater().inflate(2131558816, null);
        WebView view = previewView.findViewById(2131363643);
        DownloadUtils.setupWebView(view, true, contentUrl, true);
        // Kept hidden until loading ends, so a half-rendered page is never shown. It is revealed
        // either at progress 100 or on onPageFinished, whichever comes first.
        view.setVisibility(View.INVISIBLE);


        final MaterialProgressBar progressBar = previewView.findViewById(2131363659);

        try {
            if (isDarkTheme()) {

                previewView.findViewById(2131363645).setBackgroundColor(getResources().getColor(2131099723));
            }

        } catch (Exception ignored) {
        }


        // Settings failures are ignored, so the preview still opens with WebView defaults.
        try {
            WebSettings settings = view.getSettings();
            settings.setJavaScriptEnabled(jsEnabled);
            settings.setDomStorageEnabled(true);


            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDatabaseEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setUserAgentString(AppUtils.buildUserAgent(this,
                    AppUtils.getBaseUserAgent(this)));


        } catch (Throwable ignored) {
        }

        progressBar.setVisibility(View.VISIBLE);


        // With auto-dismiss off, button presses do not close the dialog. The click handlers decide
        // when it closes.
        MaterialDialog dialog = new MaterialDialog.Builder(this).customView(previewView, false).autoDismiss(false).title(
                filename
        ).cancelable(false).positiveText(getString(2131952023)).neutralText(2131951660).showListener(di -> onPreviewShow(view, contentUrl, di)).onPositive(
                ((dialog1, sentiment) -> onPreviewPositive(view, dialog1, sentiment))).onNegative((dialog12, sentiment) -> dismissDialog(dialog12, sentiment)).dismissListener(new DismissListener() {
                    @Override
                    public void onDialogDismiss(DialogInterface di) {
                        try {

                            // Loading is stopped and the view paused before destroy(), which must
                            // come last because the view is unusable afterwards.
                            view.stopLoading();
                            view.onPause();
                            view.clearHistory();
                            view.setVisibility(View.GONE);
                            view.removeAllViews();
                            view.destroyDrawingCache();
                            view.destroy();
                        } catch (Throwable ignored) {
                        }
                    }
                }).show();


        // The clients are attached after show(). Both paths hide the progress bar and reveal the
        // view, and errors from a view torn down by dismiss are swallowed.
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view1, int newProgress) {
                super.onProgressChanged(view1, newProgress);

                if (newProgress >= 100) {

                    try {
                        progressBar.setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);

                    } catch (Exception ignored) {
                    }
                }
            }
        });

        view.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> onDownloadRequested(url, userAgent, contentDisposition, mimetype, contentLength));

        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view1, String url) {

                try {
                    progressBar.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);

                } catch (Exception ignored) {
                }


                try {
                    // The neutral button is enabled only while the preview has history to go back
                    // to.
                    dialog.getActionButton(Sentiment.NEUTRAL).setEnabled(view.canGoBack());

                } catch (Throwable ignored) {
                }
            }
        });


    }

    /**
     * Returns false when the current tab's fragment does not exist yet or on any error.
     */
    public final synchronized boolean checkSelection(Set value) {
        try {
            int currentTabIndex = viewPager.getCurrentItem();

            if (dateIndex >= 0 && dateIndex <= 4) {
                DownloadListFragment fragment = pagerAdapter.getFragment(currentTabIndex);
                if (fragment != null)
                    return DownloadListFragment.callHandleSelection(fragment, value);

            } else {
                DownloadListFragment fragment = pagerAdapter.getFragment(currentTabIndex);
                if (fragment != null)
                    return DownloadListFragment.callHandleSelection(fragment, value);

            }
        } catch (Throwable e) {
        }

        return false;
    }

    public final void applyAppState() {
        try {
            // Copied to a local so a concurrent change of appState cannot slip in between the null
            // check and the use.
            AppState state = appState;
            if (state != null) {
                // The map lookup may return null, and that null is passed on to applyTo as is.
                state.update(this, (DownloadInfo) downloadInfos.get(state.getName()));
            }
        } catch (Throwable e) {
        }
    }
    public final ConcurrentHashMap progressMap = new ConcurrentHashMap<>();
    public boolean loaded = false;
    public final Timer refreshTimer = new Timer();
    public boolean tutorialPending = false;
    public final AtomicBoolean started = new AtomicBoolean(false);

    public void showStorageDialog(boolean firstTime, boolean restart) {
        View view = getLayoutInflater().inflate(2131559078, null);
        RadioButton sdCardRadio = (RadioButton) view.findViewById(2131363602);
        RadioButton usbRadio = (RadioButton) view.findViewById(2131362677);
        RadioButton customRadio = (RadioButton) view.findViewById(2131362475);
        CheckBox disableCatalogCheckBox = (CheckBox) view.findViewById(2131362537);
        ETextView sdCardNotification = (ETextView) view.findViewById(2131363529);

        disableCatalogCheckBox.setChecked(AppUtils.getSettings(getApplicationContext()).isCataloguingDisabled());

        usbRadio.setText(getString(2131952588) + "/USB OTG");

        boolean otgMissing = AppUtils.isNullOrEmpty(AppUtils.getSettings(getApplicationContext()).getOtgPath(false));
        boolean otgAvailable = !otgMissing;
        boolean sdCardMissing = AppUtils.isNullOrEmpty(AppUtils.getSettings(getApplicationContext()).getSdCardPath(false));
        boolean sdCardAvailable = !sdCardMissing;
        if (otgMissing) {
            usbRadio.setVisibility(View.GONE);
        }
        if (sdCardMissing) {
            sdCardRadio.setVisibility(View.GONE);
            sdCardNotification.setVisibility(View.GONE);
        } else {
            sdCardNotification.setTextColor(AppUtils.getTextColor(this));
            if (AppUtils.isScopedStorage()) {
                sdCardNotification.setText(TextUtils.concat(getBoldString(2131954021,
                        new CharSequence[]{getString(R.string.phone_storage)}), "\n\n", getString(2131953264)));
            } else {
                sdCardNotification.setText(getBoldString(2131954021, new CharSequence[]{getString(R.string.phone_storage)}));
            }
        }
        // Preselection order is custom location first, then USB when a path exists and OTG mode is
        // on, then SD card. If none applies, no radio is checked.
        if (AppUtils.getSettings(getApplicationContext()).isCustomLocation()) {
            customRadio.setChecked(true);
            if (!AppUtils.isNullOrEmpty(AppUtils.getSettings(getApplicationContext()).getCustomPath())) {
                customRadio.setText(Html.fromHtml(getString(2131952137) + " (<b>"
                        + AppUtils.getSettings(getApplicationContext()).getCustomPath() + "</b>)"));
            }
        } else if (!otgMissing && AppUtils.getSettings(getApplicationContext()).isOtgMode()) {
            usbRadio.setChecked(true);
        } else if (!sdCardMissing) {
            sdCardRadio.setChecked(true);
        }
        // This captures the state before the listener is attached, so the callback always sees the
        // initial selection and not the current one.
        final boolean wasCustomSelected = customRadio.isChecked();
        customRadio.setOnCheckedChangeListener((btnView, isChecked) -> onCheckChanged(wasCustomSelected, disableCatalogCheckBox, btnView, isChecked));

        AtomicBoolean cancelled = new AtomicBoolean(false);
        // The dialog is cancelable only on first run. The neutral button shows only when an
        // external path is known.
        new MaterialDialog.Builder(this)
                .cancelable(firstTime)
                .canceledOnTouchOutside(false)
                .title(getString(2131953699))
                .customView(view, true)
                .positiveText(getString(2131953690))
                .negativeText(getString(2131951665))
                .neutralText(getString(2131953737), !AppUtils.isNullOrEmpty(AppUtils.getExternalPath(getApplicationContext(), false)))
                .onNeutral(new ChangePathClickListener(this, usbRadio))
                .onPositive(new RadioClickListener(this, customRadio, usbRadio, firstTime, sdCardAvailable, sdCardRadio, cancelled, restart, otgAvailable))
                .onNegative((dlg, action) -> onStorageCancel(firstTime, dlg, action))
                .dismissListener(new DismissListener() {
                    @Override
                    public void onDialogDismiss(DialogInterface dialogInterface) {
                        // The checkbox is saved on every dismissal, including cancel, to both
                        // settings and prefs so the two stay in step.
                        AppUtils.getSettings(getApplicationContext()).setCataloguingDisabled(disableCatalogCheckBox.isChecked());
                        AppUtils.getPrefs(getApplicationContext()).putBoolean("idm_pref_disable_cataloguing", disableCatalogCheckBox.isChecked());
                        new RefreshTask(false, false).execute();
                        getAnalytics(MainActivity.this).recordSelection("nav_download_location_selection", DownloadUtils.getLocation(MainActivity.this));
                        getAnalytics(MainActivity.this).recordToggle("nav_disable_cataloguing_selection", disableCatalogCheckBox.isChecked());
                        // The cancelled flag is shared with the positive callback. Settings are
                        // saved and a restart passed on only while it is still false.
                        if (!cancelled.get()) {
                            new SettingsSaveTask(false, true).setRestart(restart).execute();
                        }
                    }
                }).show();
    }

    public final void removeFinishedDownloads() {
        try {
            List list = new ArrayList<>();
            // The inner catch stops the scan silently. Keys gathered before the failure are still
            // removed, and the title and pager are still refreshed.
            try {
                for (Map.Entry entry : (Set<Map.Entry>) downloadMap.entrySet()) {
                    if (((DownloadInfo) entry.getValue()).isCompleted()) {
                        list.add((String) entry.getKey());
                    }
                }
                // Keys are collected first and removed afterwards, so the map is not changed while
                // its entry set is being walked.
                for (String key : (List<String>) list) {
                    downloadMap.remove(key);
                }
            } catch (Throwable ignored) {}
            setNavigationTitle();
            pagerAdapter.applyFilterToAll(dateIndex, categoryIndex, selectedMenuId, searchQuery, false);
        } catch (Exception ignored) {}
    }

    public final void showDataUsage() {
        new BackgroundTask<Boolean>(this) {
            @Override
            public Boolean doInBackground() {
                return AppUtils.hasUsageAccess(MainActivity.this.getApplicationContext());
            }

            @Override
            public void onSuccess2(Boolean granted) {
                // A null result is treated the same as a denial.
                if (granted != null && granted) {
                    new DataUsageDialog(MainActivity.this).show();
                } else {
                    new MaterialDialog.Builder(MainActivity.this).cancelable(false).title(MainActivity.this.getString(2131952850))
                            .content(MainActivity.this.getString(2131952206))
                            .positiveText(MainActivity.this.getString(2131951697))
                            .negativeText(MainActivity.this.getString(2131951683)).callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            try {
                                // Opens the usage access screen first. If that throws, the app's
                                // details page is tried. If that also fails, a toast shows the
                                // error.
                                MainActivity.this.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS")
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            } catch (Throwable e) {
                                // Fall back to the app's details page when usage access settings are unavailable
                                try {
                                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                            Uri.parse("package:" + MainActivity.this.getPackageName()));
                                    intent.addCategory("android.intent.category.DEFAULT");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MainActivity.this.startActivity(intent);
                                } catch (Exception e1) {
                                    Toast.makeText(MainActivity.this.getApplicationContext(),
                                            "An exception occurred. Error msg: " + e1.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }).show();
                }
            }
        }.execute();
    }

    public final void updateFabLayout(boolean hideSecondary) {
        try {
            boolean secondaryEnabled = AppUtils.getSettings(getApplicationContext()).isSecondaryFabEnabled();
            boolean showSecondary = secondaryEnabled && !hideSecondary;
            MyAppCompatActivity.setVisibility(actionButton, showSecondary ? View.VISIBLE : View.GONE);
            boolean fabOnLeft = AppUtils.getSettings(getApplicationContext()).isFabOnLeft();
            int menuGravity = (fabOnLeft ? Gravity.START : Gravity.END) | Gravity.BOTTOM;
            if (showSecondary) {
                // The secondary button sits on the side opposite to the menu
                int secondaryGravity = (!fabOnLeft ? Gravity.START : Gravity.END) | Gravity.BOTTOM;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) actionButton.getLayoutParams();
                // This is a subset test, not an equality test. With a target of END|BOTTOM, a
                // current gravity of START|BOTTOM adds a bit and is rewritten. A current gravity
                // of plain BOTTOM already fits inside the target and is left alone.
                if ((layoutParams.gravity | secondaryGravity) != secondaryGravity) {
                    layoutParams.gravity = secondaryGravity;
                    actionButton.setLayoutParams(layoutParams);
                }
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fabMenu.getLayoutParams();
            if ((layoutParams.gravity | menuGravity) != menuGravity) {
                layoutParams.gravity = menuGravity;
                // This runs only when the menu's gravity actually changes, before the new params
                // are applied.
                fabMenu.setAlignedLeft(fabOnLeft);
                fabMenu.setLayoutParams(layoutParams);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Category "10" hides the menu and also forces the secondary button hidden. An empty category
     * or a failure leaves the menu as it is, but the layout is still refreshed.
     */
    public final void updateFabVisibility(int position) {
        boolean menuHidden = false;
        try {
            String category = pagerAdapter.getFilterKey(position);
            if (!TextUtils.isEmpty(category)) {
                int visibility;
                if (category.equals("10")) {
                    visibility = View.GONE;
                } else {
                    visibility = View.VISIBLE;
                }
                if (visibility == View.GONE) {
                    menuHidden = true;
                }
                if (fabMenu.getVisibility() != visibility) {
                    fabMenu.setVisibility(visibility);
                }
            }
        } catch (Throwable ignored) {}
        updateFabLayout(menuHidden);
    }

    public final void showDownloadList() {
        try {
            finishActions();
            drawerToggle.setDrawerIndicatorEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(false);
            restoreTitle();
            updateStorage(true, false);
            pagerAdapter.applyFilterToAll(dateIndex, categoryIndex, selectedMenuId, searchQuery, true);
            updateFabVisibility(viewPager.getCurrentItem());
        } catch (Exception ignored) {}
        // This is a separate try so that a failure while restoring the list view does not drop a
        // pending refresh.
        try {
            // The flag is cleared before queuing, so one pending refresh is queued once. The
            // single-thread executor runs these refreshes one after another.
            if (pendingRefresh.get()) {
                pendingRefresh.set(false);
                singleExecutor.execute(() -> processPendingRefresh());
            }
        } catch (Exception ignored) {}
    }

    public final void restoreTitle() {
        TextPair title = lastLabels;
        // Falls back to the default title when no title was saved or its first part is blank.
        if (title != null && !AppUtils.isBlank(title.getFirst())) {
            setTitles(lastLabels);
        } else {
            setTitles(buildTitle(getString(2131953177)));
        }
    }

    /**
     * Merges a batch from the service into downloadMap and empties the caller's list afterwards,
     * so the caller must not reuse it. A null or empty list does nothing and sends no change
     * notification.
     */
    public final void updateDownloads(List list) {
        boolean changed = false;
        if (list != null && list.size() != 0) {
            try {
                for (DownloadInfo info : (List<DownloadInfo>) list) {
                    // Progress is copied only into entries that already exist in progressMap, and
                    // never for status 107 or 113. Entries are never added here.
                    if (info.getStatus() != 107 && info.getStatus() != 113 && progressMap.containsKey(info.getId())) {
                        ((IntegerPair) progressMap.get(info.getId())).setFirst(info.getStatus()).setSecond(info.getRetryCount());
                    }
                }
            } catch (Throwable ignored) {}
            Set unchanged = new HashSet<>(list.size());
            try {
                Iterator iterator = list.iterator();
                changed = false;
                while (iterator.hasNext()) {
                    DownloadInfo info = (DownloadInfo) iterator.next();
                    info.setSelected(false);
                    DownloadInfo existing = (DownloadInfo) downloadMap.get(info.getKey());
                    if (existing != null) {
                        if (info.getStatus() != 107) {
                            if (info.getStatus() == existing.getStatus() && existing.getTotalSize() == info.getTotalSize()
                                    && existing.getCreatedTime() == info.getCreatedTime() && AppUtils.isEqual(existing.getFileName(), info.getFileName())) {
                                unchanged.add(info.getKey());
                            } else {
                                changed = true;
                            }
                            // An existing entry is updated in place rather than replaced, so
                            // objects already held by adapters stay current. The continue skips
                            // the changed flag below unless a field differed.
                            existing.copyFrom(info, true);
                            continue;
                        }
                        // A known entry that now reports 107 is dropped from the map. A new entry
                        // with 107 or 113 is never added.
                        downloadMap.remove(info.getKey());
                    } else {
                        if (info.getStatus() == 107 || info.getStatus() == 113) {
                            continue;
                        }
                        downloadMap.put(info.getKey(), info);
                    }
                    changed = true;
                }
            } catch (Throwable ignored) {}
            // The light refresh path needs every item to be unchanged. Duplicate keys in one batch
            // shrink the set below list.size(), so such a batch always takes the full
            // notifyChanged path.
            if (!changed && unchanged.size() == list.size()) {
                // If updateVisibleItems returns false, this falls back to a full notification
                // instead of refreshing rows.
                if (updateVisibleItems(unchanged)) {
                    refreshVisibleItems();
                } else {
                    eventListener.notifyChanged();
                }
            } else {
                eventListener.notifyChanged();
            }
            list.clear();
        }
    }

    public final void stopServices() {
        // Each step has its own try, so a failing timer cancel does not block the unbind.
        try {
            refreshTimer.cancel();
        } catch (Throwable ignored) {}
        try {
            DownloadServiceConnection connection = serviceConnection;
            if (connection != null) {
                unbindService(connection);
                // The field is cleared so a second call does not unbind the same connection again.
                serviceConnection = null;
            }
        } catch (Throwable ignored) {}
    }

    public final void removeDownload(DownloadInfo info) {
        try {
            // A null info throws inside this try. The title and pager below are still refreshed.
            if (downloadMap.containsKey(info.getKey())) {
                downloadMap.remove(info.getKey());
            }
        } catch (Throwable ignored) {}
        try {
            setNavigationTitle();
            pagerAdapter.applyFilterToAll(dateIndex, categoryIndex, selectedMenuId, searchQuery, false);
        } catch (Exception ignored) {}
    }

    public final void removeDownloads(Collection collection) {
        try {
            for (DownloadInfo info : (Collection<DownloadInfo>) collection) {
                if (downloadMap.containsKey(info.getKey())) {
                    downloadMap.remove(info.getKey());
                }
            }
        } catch (Throwable ignored) {}
        try {
            setNavigationTitle();
            pagerAdapter.applyFilterToAll(dateIndex, categoryIndex, selectedMenuId, searchQuery, false);
        } catch (Exception ignored) {}
    }

    public final void clearDownloads() {
        try {
            downloadMap.clear();
        } catch (Throwable ignored) {}
        try {
            setNavigationTitle();
            // Clearing passes true to invalidate, while single removals pass false.
            pagerAdapter.applyFilterToAll(dateIndex, categoryIndex, selectedMenuId, searchQuery, true);
        } catch (Exception ignored) {}
    }

    public final void showTutorialIfPending(boolean force) {
        // Without force, the tutorial waits until the toolbar item it points at exists. The flag
        // is cleared first, so the tutorial is posted at most once.
        if (tutorialPending && (force || toolbar.findViewById(2131361994) != null)) {
            tutorialPending = false;
            toolbar.post(() -> showTutorial());
        }
    }

    public final void showTutorial() {
        try {
            // The state is written at the start and written again at the end even if building the
            // sequence throws.
            AppUtils.getSettings(getApplicationContext()).setTutorialState(false, false);
            // There are at most three targets, and each is added only when its view exists. No
            // sequence starts when the list is empty.
            List targets = new ArrayList<>(3);
            View browserView = toolbar.findViewById(2131361994);
            if (browserView != null) {
                targets.add(setColorsForDarkTheme(TooltipBuilder.create(browserView,
                        getString(2131951942, getString(R.string.app_name_browser)))));
            }
            View otherView = toolbar.findViewById(2131361870);
            if (otherView != null) {
                targets.add(setColorsForDarkTheme(TooltipBuilder.create(otherView, getString(2131954070))));
            }
            FloatingActionButton button = menuButton;
            if (button != null) {
                targets.add(setColorsForDarkTheme(TooltipBuilder.create(button, getString(2131951718))
                        .setIcon(ContextCompat.getDrawable(this, 2131231492))));
            }
            if (targets.size() > 0) {
                new TooltipSequence(this).setTargets(targets).continueOnCancel(true).considerOuterCircleCanceled(true).setListener(new TooltipSequence.Listener() {
                    @Override
                    public void onSequenceStep(TooltipBuilder tooltip, boolean clicked) {}

                    @Override
                    public void onSequenceFinish() {
                        // finishTutorial is skipped once the activity is destroyed, since the
                        // sequence can end after that.
                        if (!MainActivity.this.destroyed()) {
                            MainActivity.finishTutorial(MainActivity.this);
                        }
                    }

                    @Override
                    public void onSequenceCanceled(TooltipBuilder tooltip) {}
                }).start();
            }
        } catch (Throwable ignored) {}
        AppUtils.getSettings(getApplicationContext()).setTutorialState(false, true);
    }

    public final void setMenuItemVisible(MenuItem item, boolean visible) {
        try {
            // Visibility is changed only when it differs, which avoids needless menu invalidation.
            // A null item is ignored.
            if (item != null && item.isVisible() != visible) {
                item.setVisible(visible);
            }
        } catch (Exception ignored) {}
    }

    public final void showCustomPathDialog(boolean firstTime) {
        String customPath = AppUtils.getSettings(getApplicationContext()).getCustomPath();
        new MaterialDialog.Builder(this).cancelable(false).canceledOnTouchOutside(false)
                .content(getBoldStringNewLineSupport(2131953239, new CharSequence[]{getString(2131953177), customPath}))
                .positiveText(getString(2131951697)).negativeText(getString(2131951683)).neutralText(2131954217)
                .onPositive((dlg, action) -> onCustomPathConfirmed(customPath, firstTime, dlg, action))
                .onNegative((dlg, action) -> onCustomPathRejected(firstTime, dlg, action))
                .onNeutral((dlg, action) -> onCustomPathNeutral(dlg, action)).show();
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final void updateStorage(boolean refresh, boolean delayed) {
        if (delayed) {
            // Defers the update by 50 ms through the toolbar's handler. Otherwise it runs at once
            // on the calling thread.
            toolbar.postDelayed(() -> onDelayedStorageUpdate(refresh), 50L);
        } else {
            applyStorageUpdate(refresh);
        }
    }

    /**
     * Same as startDownloadWithOption with extraOption set to false.
     */
    public void startDownload(DownloadInfo info, AtomicBoolean flag, boolean option, String primary, String secondary) {
        processDownload(info, null, flag, option, primary, secondary, false, false, false);
    }

    public void startDownloadWithOption(DownloadInfo info, AtomicBoolean flag, boolean option, String primary, String secondary, boolean extraOption) {
        processDownload(info, null, flag, option, primary, secondary, extraOption, false, false);
    }

    /**
     * Opens the add dialog for info with nothing else given: the fetch starts as the dialog opens.
     */
    public void startDownload(DownloadInfo info) {
        startDownload(info, new AtomicBoolean(true), false, null, null);
    }

    /**
     * Opens the add dialog for info. warning is shown under the details link, title is the name
     * the file gets when the server suggests none; fetch says whether the dialog opens already
     * fetching the link and stays set while it fetches.
     */
    public final void processDownload(DownloadInfo info, List threadInfoList, AtomicBoolean fetch, boolean singleFile,
            String warning, String title, boolean extraOption, boolean isPrivate, boolean showCancel) {
        showDownloadDialog(info, threadInfoList, warning, singleFile, extraOption, title, fetch, isPrivate, showCancel,
                fetch);
    }

    public final void compactToolbarMenu() {
        try {
            // On narrow toolbars these items are moved out of the action bar
            if (toolbar.getWidth() > 0 && toolbar.getWidth() < 600) {
                setMenuAction(findMenuItem(2131362076), 0);
                setMenuAction(findMenuItem(2131361932), 0);
            }
        } catch (Throwable ignored) {}
    }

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
                    // Only runs when fInfo.getUrl() is not a valid URL, fInfo.isTorrent() is false and
                    // torrents are enabled. Otherwise isTorrent keeps the value it was given.
                    if (!AppUtils.isValidUrl(fInfo.getUrl()) && !fInfo.isTorrent() && AppUtils.isTorrentEnabled()) {
                        SmartFile file = new SmartFile(fInfo.getUrl());
                        if (file.isTorrent() && file.exists()) {
                            // Lower-cased first, so ".TORRENT" also matches. A file that passes
                            // isTorrent() without this suffix is left unchanged.
                            if (file.getName().toLowerCase().endsWith(".torrent")) {
                                Torrent t = new Torrent();
                                t.setSavePath(AppUtils.getSettings(MainActivity.this.getApplicationContext()).getTorrentDir());
                                fInfo.setDirectory(AppUtils.buildDownloadPath(MainActivity.this.getApplicationContext(), AppUtils.getSettings(MainActivity.this.getApplicationContext()).getSavePath(), 8, false));
                                fInfo.setTorrent(t);
                                isTorrent.set(true);
                            }
                        } else {
                            Uri mURL = Uri.parse(fInfo.getUrl());
                            // The scheme comparison ignores case, so "MAGNET:" is treated like
                            // "magnet:".
                            if (mURL != null && mURL.getScheme() != null && mURL.getScheme().equalsIgnoreCase("magnet")) {
                                // success is set to true only on the magnet branch. A local
                                // .torrent file sets isTorrent alone.
                                success.set(true);
                                Torrent t = new Torrent();
                                fInfo.setTorrent(t);
                                AppUtils.applyMagnet(fInfo);
                                t.setSavePath(AppUtils.getSettings(MainActivity.this.getApplicationContext()).getTorrentDir());
                                fInfo.setDirectory(AppUtils.buildDownloadPath(MainActivity.this.getApplicationContext(), AppUtils.getSettings(MainActivity.this.getApplicationContext()).getSavePath(), 8, false));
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
        new MaterialDialog.Builder(this).title(getString(2131952570)).cancelable(false).autoDismiss(false)
                .items(getString(com.ironsource.adapters.aps.R.string.settings), getString(2131953812), getString(2131951671), getString(2131951663), getString(2131951677), getString(2131952891), getString(2131952745), getString(2131953647), getString(2131952905), getString(2131954341), getString(2131952763), getString(2131952365), getString(2131952679), getString(2131952300)).itemsCallbackMultiChoice(selected, (dialog, which, text) -> onPartsChosen(dialog, which, text)).positiveText(getString(2131952564)).neutralText(getString(2131951665)).onNeutral((dialog, which) -> onPartsNeutralClick(dialog, which)).onPositive((dialog, which) -> {
            onSelection(map, dialog, which);
        }).cancelListener(dialog -> onDismissDialog(dialog)).show();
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
        // The proxy box is shown and set from fInfo.isMoveFile() only when a proxy host is configured. It
        // is still handed to both click listeners either way.
        if (!TextUtils.isEmpty(AppUtils.getSettings(getApplicationContext()).getProxyHost())) {
            proxy.setVisibility(View.VISIBLE);
            proxy.setChecked(fInfo.isMoveFile());
        }
        // Kept in fields so code outside this dialog can reach the current editors.
        // startFolderPicker later replaces sizeEditor.
        this.nameEditor = nameEditor;
        this.sizeEditor = sizeEditor;
        resume.setChecked(fInfo.isWifiOnly());
        overwrite.setChecked(fInfo.isRetryEnabled());
        split.setChecked(fInfo.isAdvanceDownloadMethod());
        // Start always opens unchecked, whatever fInfo holds.
        start.setChecked(false);
        textView.setText(fInfo.isSecureUri() ? getString(2131954007) : fInfo.getUrl());
        nameEditor.setText(fInfo.getFileName());
        // A null files list is reported as a count of 0.
        DownloadUtils.showPartsInfo(textInfo, fInfo.getTotalSize(), fInfo.estimateSize(files), files != null ? files.size() : 0, fInfo.getDuration());
        folderIcon.setOnClickListener(view -> onFolderClick(fInfo, view));
        boolean hasProgress = false;
        // sizeEditor gets the default path only when no entry has getDownloaded() above zero. A null or
        // empty list counts as having no progress.
        if (files != null && files.size() != 0) {
            Iterator it = files.iterator();
            while (it.hasNext()) {
                // Every element must be a ThreadInfo, or the cast throws.
                if (((ThreadInfo) it.next()).getDownloaded() > 0L) {
                    hasProgress = true;
                    break;
                }
            }
        }
        if (!hasProgress) {
            sizeEditor.setTextProgrammatically(AppUtils.buildDownloadPath(getApplicationContext(), AppUtils.getSettings(getApplicationContext()).getSavePath(), fInfo.getCategory(), false));
        }
        // Back and outside taps cannot close this dialog, and auto-dismiss is off, so only the
        // button handlers decide when it closes.
        new MaterialDialog.Builder(this).autoDismiss(false).canceledOnTouchOutside(false).cancelable(false).title(getString(2131952825) + "!").customView(v, false).neutralText(getString(2131953884)).positiveText(getString(2131951665)).negativeText(getString(2131951707)).onPositive(new DownloadStartClickListener(this, nameEditor, sizeEditor, fInfo, resume, overwrite, start, split, proxy, files)).onNegative(new DownloadFormClickListener(this, nameEditor, sizeEditor, fInfo, resume, overwrite, start, split, proxy, files)).onNeutral((which, dialog) -> onNeutral(which, dialog)).dismissListener(new DismissListener() {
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

    public final AtomicBoolean busyFlag = new AtomicBoolean(false);

    public final AtomicBoolean refreshFlag = new AtomicBoolean(false);

    public TextView statusView;

    public MaterialEditText nameEditor;

    public MaterialEditText sizeEditor;

    public ViewGroup navigation_drawer;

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
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) this.navigation_drawer.getLayoutParams();
            params.width = width;
            this.navigation_drawer.setLayoutParams(params);
            this.navigation_drawer.requestLayout();
        } else {
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) this.navigation_drawer.getLayoutParams();
            params.width = screenWidth;
            this.navigation_drawer.setLayoutParams(params);
            this.navigation_drawer.requestLayout();
        }

        Integer drawerColor = AppUtils.getSettings(this.getApplicationContext()).getAccentColor();
        // With no accent color set, the drawer keeps its existing background.
        if(drawerColor != null){
            this.navigation_drawer.setBackgroundColor(drawerColor);
        }

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The drawer lists the filter and option rows of the settings; this screen is told of
        // clicks, switches and seek bars on them.
        if (this.itemAdapter == null) {
            this.itemAdapter = new ItemAdapter(this, this);
        }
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
        this.nav_view_all.setOnClickListener(view -> onFilterToggle(nullTransition, view));

        //noinspection ConstantConditions
        findViewById(2131363497).setOnClickListener((view -> onLeftButton(view)));
        findViewById(2131363820).setOnClickListener(this::onRightButton);
    }

    @NonNull public final ConcurrentHashMap<Integer, DownloadInfo> downloads = new ConcurrentHashMap<>();
    public String title;
    public final AtomicBoolean flag = new AtomicBoolean(false);
    public ETextView nav_view_all;
    public ViewGroup navigation_content;
    @Override
    public boolean isMenuMultiLine() {
        return true;
    }

    @Override
    public boolean isShowBanner() {
        return true;
    }

    @Override
    public boolean isShowConsentAndInitializeAds() {
        return false;
    }

    @Override
    public void onCancel() {}

    @Override
    public void onDismiss() {}

    @Override
    public void onFilesLoaded(List list) {}

    public final void updateNavCounts(boolean fullUpdate) {
        try {
            // Iterating a ConcurrentHashMap is weakly consistent, so entries added or removed
            // during the loops can make the per-type sums differ from countAll.
            int countAll = downloadMap.size();
            boolean isTorrentModeLocal = AppUtils.isTorrentMode();

            boolean showCounts = AppUtils.getSettings(getActivity()).showCounts();

            int countTorrents = 0;
            int countDocs = 0;
            int countComp = 0;
            int countMusic = 0;
            int countVideos = 0;
            int countPhotos = 0;
            int countPrograms = 0;
            int countOther = 0;
            int countTitles = 0;
            
            int today = 0, week = 0, month = 0, year = 0;

            int countFiltered = 0;
            int inProgress = 0, queued = 0, pending = 0, complete = 0, notComplete = 0, partial = 0, paused = 0, files = 0, errors = 0;

            if (showCounts) {
                for (DownloadInfo d : (Collection<DownloadInfo>) downloadMap.values()) {
                    // The value from getCategory() is read as a type code: 1 to 6, 8 and 9 each have their
                    // own counter, and every other value, 7 included, counts as other with isMatch
                    // false.
                    int status = d.getCategory();
                    // false only for files of an unknown type
                    boolean isMatch = false;

                    if (status == 9) {
                        countTitles++;
                        isMatch = true;
                    } else if (status == 8) {
                        // Code 8 counts as torrent only in torrent mode and as other otherwise,
                        // but isMatch stays true either way, so a filterType of -1 never selects
                        // it.
                        if (isTorrentModeLocal)
                            countTorrents++;
                        else
                            countOther++;
                        isMatch = true;
                    } else if (status == 6) {
                        countPrograms++;
                        isMatch = true;
                    } else if (status == 5) {
                        countPhotos++;
                        isMatch = true;
                    } else if (status == 4) {
                        countVideos++;
                        isMatch = true;
                    } else if (status == 3) {
                        countMusic++;
                        isMatch = true;
                    } else if (status == 2) {
                        countDocs++;
                        isMatch = true;
                    } else if (status == 1) {
                        countComp++;
                        isMatch = true;
                    } else {
                        countOther++;
                        isMatch = false;
                    }

                    // The four periods are checked independently, so one download can raise
                    // several of today, week, month and year.
                    boolean isToday = AppUtils.isSameDay(d.getCreatedTime());
                    boolean isThisWeek = AppUtils.isSameWeek(d.getCreatedTime());
                    boolean isThisMonth = AppUtils.isSameMonth(d.getCreatedTime());
                    boolean isThisYear = AppUtils.isSameYear(d.getCreatedTime());

                    if (isToday)
                        today++;
                    if (isThisWeek)
                        week++;
                    if (isThisMonth)
                        month++;
                    if (isThisYear)
                        year++;

                    boolean typesMatch;
                    // A dateIndex of -1 filters by type, and 0 to 3 filter by today, week,
                    // month and year. Any other value matches everything. A time filter ignores
                    // categoryIndex completely.
                    if (dateIndex == -1) {
                        // no time filter: match by file type (0 = all types, -1 = other types)
                        typesMatch = (categoryIndex == 0 || (categoryIndex == status) || (categoryIndex == -1 && !isMatch));
                    } else if (dateIndex == 0) {
                        typesMatch = isToday;
                    } else if (dateIndex == 1) {
                        typesMatch = isThisWeek;
                    } else if (dateIndex == 2) {
                        typesMatch = isThisMonth;
                    } else if (dateIndex == 3) {
                        typesMatch = isThisYear;
                    } else {
                        typesMatch = true;
                    }

                    // These counters overlap. Complete plus notComplete always equals
                    // countFiltered, so 10 matches with 4 complete give 6 not complete. Pending is
                    // inProgress minus the entries for which isActive() is true.
                    if (typesMatch) {
                        countFiltered++;
                        if (!d.isCompleted() && !d.isPaused())
                            inProgress++;
                        if (d.isActive())
                            queued++;
                        if (!d.isCompleted() && !d.isPaused() && !d.isActive())
                            pending++;
                        if (d.isCompleted())
                            complete++;
                        if (!d.isCompleted())
                            notComplete++;
                        if (!d.isCompleted() && d.getDownloadedBytes() > 0)
                            partial++;
                        if (d.isPaused())
                            paused++;
                        if (d.isScheduled() && d.canStart(getApplicationContext()))
                            files++;
                        if (AppUtils.isErrorCode(d.getStatus()))
                            errors++;
                    }

                }
                // Errors here are swallowed so that a failing tab does not stop the navigation
                // labels from updating.
                try {
                    // Tab keys map to the counters below. Key "10" keeps its title untouched, and
                    // any other unlisted key shows a count of 0.
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        if (tab == null)
                            continue;
                        String key = pagerAdapter.getFilterKey(i);
                        if (key.equals("10"))
                            continue;

                        int count = 0;
                        if (key.equals("1"))
                            count = countFiltered;
                        else if (key.equals("2"))
                            count = inProgress;
                        else if (key.equals("3"))
                            count = queued;
                        else if (key.equals("4"))
                            count = pending;
                        else if (key.equals("6"))
                            count = complete;
                        else if (key.equals("5"))
                            count = notComplete;
                        else if (key.equals("11"))
                            count = partial;
                        else if (key.equals("7"))
                            count = paused;
                        else if (key.equals("9"))
                            count = files;
                        else if (key.equals("8"))
                            count = errors;

                        // For example, page title "All" with 5 matches becomes "All (5)".
                        CharSequence text = TextUtils.concat(pagerAdapter.getPageTitle(i), " (", String.valueOf(count), ")");

                        // The text is set only when it changes, so repeated refreshes do not reset
                        // an unchanged tab.
                        if (!TextUtils.isEmpty(text) && !AppUtils.isSameText(text, tab.getText()))
                            tab.setText(text);
                    }
                } catch (Throwable IGNORE) {
                }
            } else {
                // With counts switched off, this puts back the plain page titles and skips tabs
                // whose title is empty.
                try {
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        if (tab == null)
                            continue;
                        String key = pagerAdapter.getFilterKey(i);
                        if (key.equals("10"))
                            continue;
                        CharSequence rawTitle = pagerAdapter.getPageTitle(i);
                        if(TextUtils.isEmpty(rawTitle))
                            continue;
                        if (!AppUtils.isSameText(rawTitle, tab.getText()))
                            tab.setText(rawTitle);
                    }
                } catch (Throwable IGNORE) {}
                // With counts off, the type and date tallies are only needed for the navigation
                // labels, so they are gathered only on a full update. With counts on, the first
                // loop always gathers them.
                if (fullUpdate) {
                    for (DownloadInfo info : (Collection<DownloadInfo>) downloadMap.values()) {
                        int id = info.getCategory();
                        if (id == 3) {
                            countMusic++;
                        } else if (id == 4) {
                            countVideos++;
                        } else if (id == 2) {
                            countDocs++;
                        } else if (id == 6) {
                            countPrograms++;
                        } else if (id == 1) {
                            countComp++;
                        } else if (id == 5) {
                            countPhotos++;
                        } else if (id == 8) {
                            if (isTorrentModeLocal)
                                countTorrents++;
                            else
                                countOther++;
                        } else if (id == 9) {
                            countTitles++;
                        } else {
                            countOther++;
                        }

                        if (AppUtils.isSameDay(info.getCreatedTime()))
                            today++;
                        if (AppUtils.isSameWeek(info.getCreatedTime()))
                            week++;
                        if (AppUtils.isSameMonth(info.getCreatedTime()))
                            month++;
                        if (AppUtils.isSameYear(info.getCreatedTime()))
                            year++;
                    }
                }
            }
            // Navigation labels change only on a full update, and the torrent label appears only
            // in torrent mode. Any exception in this method leaves all labels as they were.
            if (fullUpdate) {
                itemAdapter.setNavLabel("nav_all_selection", formatTitle(getString(2131952494), countAll));
                if (AppUtils.isTorrentMode()) {
                    itemAdapter.setNavLabel("nav_torrent_selection", formatTitle(getString(2131954079), countTorrents));
                }
                itemAdapter.setNavLabel("nav_compressed_selection", formatTitle(getString(2131952059), countComp));
                itemAdapter.setNavLabel("nav_document_selection", formatTitle(getString(2131952293), countDocs));
                itemAdapter.setNavLabel("nav_music_selection", formatTitle(getString(2131953175), countMusic));
                itemAdapter.setNavLabel("nav_video_selection", formatTitle(getString(2131954306), countVideos));
                itemAdapter.setNavLabel("nav_subtitle_selection", formatTitle(getString(2131953927), countTitles));
                itemAdapter.setNavLabel("nav_photo_selection", formatTitle(getString(2131953385), countPhotos));
                itemAdapter.setNavLabel("nav_program_selection", formatTitle(getString(2131953461), countPrograms));
                itemAdapter.setNavLabel("nav_other_selection", formatTitle(getString(2131953339), countOther));
                itemAdapter.setNavLabel("nav_today_selection", formatTitle(getString(com.ironsource.adapters.aps.R.string.today), today));
                itemAdapter.setNavLabel("nav_week_selection", formatTitle(getString(2131954009), week));
                itemAdapter.setNavLabel("nav_month_selection", formatTitle(getString(2131954008), month));
                itemAdapter.setNavLabel("nav_year_selection", formatTitle(getString(2131954010), year));
                // The all-time label uses the same total as the all label.
                itemAdapter.setNavLabel("nav_all_time_selection", formatTitle(getString(2131951752), countAll));
            }
        } catch (Exception IGNORE) {
        }
    }

    public final void setTitles(TextPair text) {
        toolbarTitle.setText(text.getFirst());
        setTextWithVisibility(toolbarSubtitle, text.getSecond());
    }

    /**
     * The id is stored before the lookup, so it stays selected even when no menu item matches it.
     */
    public final void setSelectedMenu(@IdRes int id) {
        try {
            selectedMenuId = id;
            MenuItem menuItem = findMenuItem(selectedMenuId);
            if (menuItem != null) {
                menuItem.setChecked(true);
            }

        } catch (Exception IGNORE) {}
    }

    public final void bindButtons(@NonNull View button1, @NonNull View button2, @NonNull DownloadInfo info, ThreadInfo threadInfo) {
        // An item counts as media if its type code is 3 or 4 or its MIME type starts with audio/
        // or video/. A null MIME type relies on the code alone.
        if (info.getCategory() == 3 || info.getCategory() == 4 || (info.getMimeType() != null && (info.getMimeType().startsWith("audio/") || info.getMimeType().startsWith("video/")))) {
            // When isSecureUri() is true, the first button is hidden for this media item.
            button1.setVisibility(info.isSecureUri() ? View.GONE : View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
            // An item with code 3 or an audio/ MIME type counts as music, even if its code is 4.
            boolean isMusic = info.getCategory() == 3 || (info.getMimeType() != null && info.getMimeType().startsWith("audio/"));
            button1.setOnClickListener(v -> onRemoveClick(info, threadInfo, isMusic, v));
            button2.setOnClickListener(v -> onShareClick(info, isMusic, v));
        } else if (info.getCategory() == 5) {
            button2.setVisibility(View.VISIBLE);
            button2.setOnClickListener(v -> onActionClick(info, v));
        } else {
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
        }
    }
    public final void refreshStorage() {
        AppUtils.ensureStorageDirs(getApplicationContext());
    }

    public final void scheduleRefresh() {
        try {
            // The refresh runs on an executor thread. If submitting the task fails, the error is
            // ignored and nothing is refreshed.
            JsonHelper.getInstance().execute(this::refreshDownloads);
        } catch (Throwable IGNORE) {}
    }
    /**
     * When animate is true, the visibility stored in the search field's tag is flipped before
     * being applied. Otherwise the current state is applied again.
     */
    public final void applyFilterVisibility(boolean animate, boolean duplicate, @NonNull Transition transition) {
        boolean visibility = isSearchVisible(nav_view_all);
        if (animate) {
            nav_view_all.setTag(visibility = !visibility);
        }
        itemAdapter.setFilterExpanded(visibility, duplicate, false);
        // Once the filter area is collapsed, a selected type filter (1) or time filter (2) whose
        // section or item is disabled falls back to the all selection. This keeps the list from
        // staying filtered by a hidden entry.
        if (!visibility) {
            try {
                // An empty current filter or the all selection needs no reset.
                if (!TextUtils.isEmpty(itemAdapter.getCurrentFilter()) && !"nav_all_selection".equals(itemAdapter.getCurrentFilter())) {
                    int idm = getFilterType(itemAdapter.getCurrentFilter());
                    boolean needReset = false;
                    if ((idm == 1) && (!itemAdapter.isFilterEnabled("idm_pref_show_file_types_filter") || !itemAdapter.isFilterEnabled(itemAdapter.getCurrentFilter()))) {
                        needReset = true;
                    } else if ((idm == 2) && (!itemAdapter.isFilterEnabled("idm_pref_show_time_filter") || !itemAdapter.isFilterEnabled(itemAdapter.getCurrentFilter()))) {
                        needReset = true;
                    }
                    if (needReset) {
                        applyFilter(itemAdapter.getNavItem("nav_all_selection"), idm, false, false);
                    }
                }
            } catch (Throwable IGNORE) {}
        }

        // Running transitions are ended first so that a new one does not overlap an unfinished
        // animation.
        TransitionManager.endTransitions(navigation_content);
        if (animate) {
            TransitionManager.beginDelayedTransition(navigation_content, transition);
        }
        itemAdapter.notifyDataSetChanged();
    }
    public ETextView titleView;

    /**
     * Holds the text views for one download's details. update copies the download's current values
     * into them.
     */
    public static class AppState {
        public String name;
        public ETextView nameView;
        public ETextView pathView;
        public ETextView statusView;
        public ETextView typeView;
        public ETextView urlView;
        public ETextView sizeView;
        public ETextView totalSizeView;
        public ETextView timeLabelView;
        public ETextView timeView;
        public ETextView remainingView;
        public ETextView statusDetailView;
        public ETextView speedView;
        public ETextView elapsedView;
        public ETextView resumableView;
        public ETextView progressView;

        /**
         * Starts at 0, so the first update always refreshes the remaining view.
         */
        public long lastUpdateMillis;

        public AppState(String name, ETextView nameView, ETextView progressView, ETextView statusView, ETextView urlView, ETextView sizeView, ETextView totalSizeView, ETextView timeView, ETextView timeLabelView, ETextView remainingView, ETextView statusDetailView, ETextView speedView, ETextView elapsedView, ETextView resumableView, ETextView typeView, ETextView pathView) {
            this.name = name;
            this.nameView = nameView;
            this.progressView = progressView;
            this.statusView = statusView;
            this.urlView = urlView;
            this.sizeView = sizeView;
            this.totalSizeView = totalSizeView;
            this.timeView = timeView;
            this.timeLabelView = timeLabelView;
            this.remainingView = remainingView;
            this.statusDetailView = statusDetailView;
            this.speedView = speedView;
            this.elapsedView = elapsedView;
            this.resumableView = resumableView;
            this.typeView = typeView;
            this.pathView = pathView;
        }

        public void update(Context context, DownloadInfo downloadInfo) {
            if (context == null || downloadInfo == null) {
                return;
            }

            // Any failure leaves the views set so far updated and the rest showing their previous
            // text.
            try {
                // When this is false the path view is left untouched rather than cleared. A null
                // or empty value shows "-".
                if (downloadInfo.isTorrent()) {
                    if (AppUtils.isNullOrEmpty(downloadInfo.getTorrentInfoHash())) {
                        pathView.setTextIfChanged("-");
                    }
                    else {
                        pathView.setTextIfChanged(downloadInfo.getTorrentInfoHash());
                    }
                }
                nameView.setTextIfChanged(downloadInfo.getFileName());
                statusView.setTextIfChanged(downloadInfo.isSecureUri() ? context.getString(2131954007) : downloadInfo.getUrl());
                typeView.setTextIfChanged(downloadInfo.getRangeSupport().getLabel(context));
                urlView.setTextIfChanged(downloadInfo.getDirectory());

                // Three cases in priority order. A positive first count shows the formatted size
                // plus the raw number. Otherwise, if the second check passes and the other count
                // is positive, it shows "part x of y". Otherwise it shows unknown.
                if (downloadInfo.getTotalSize() > 0) {
                    String sizeNow = AppUtils.formatSize(false, downloadInfo.getTotalSize()) + " (" + context.getString(2131953178, downloadInfo.getTotalSize() + "") + ")";
                    sizeView.setTextIfChanged(sizeNow);
                }
                else if (downloadInfo.isStreaming() && downloadInfo.getPartCount() > 0) {
                    sizeView.setTextIfChanged(context.getString(R.string.part_x_of_y, downloadInfo.getDownloadedSegments(), downloadInfo.getPartCount()));
                }
                else {
                    sizeView.setTextIfChanged(context.getString(R.string.unknown));
                }

                totalSizeView.setTextIfChanged(AppUtils.formatSize(false, downloadInfo.getDownloadedBytes()) + " (" + context.getString(2131953178, downloadInfo.getDownloadedBytes() + "") + ")");

                if (downloadInfo.isDownloading()) {
                    timeLabelView.setTextIfChanged(context.getString(2131953871));
                    timeView.setTextIfChanged(downloadInfo.getSizeProgressText());
                }
                else {
                    timeLabelView.setTextIfChanged(context.getString(2131951834));
                    timeView.setTextIfChanged(downloadInfo.getAverageSpeedText("-"));
                }

                speedView.setTextIfChanged(AppUtils.formatSize(downloadInfo.getCreatedTime(), false));
                // The value is divided by 1000 before formatting, so 90500 gives 90.5.
                elapsedView.setTextIfChanged(AppUtils.formatTime(downloadInfo.getDownloadTime() / 1000d, true));
                resumableView.setTextIfChanged(context.getString(downloadInfo.isWifiOnly() ? com.ironsource.adapters.aps.R.string.yes : com.ironsource.adapters.aps.R.string.no));

                if (downloadInfo.isCompleted() || downloadInfo.isPostProcessState()) {
                    statusDetailView.setTextIfChanged(context.getString(2131952155));
                    remainingView.setTextIfChanged(AppUtils.formatSize(downloadInfo.getFinishedTime(), false));
                }
                else {
                    statusDetailView.setTextIfChanged(context.getString(2131952157));

                    // Refreshed at most every 15 seconds unless the download asks for it
                    if (downloadInfo.isRunningState() || System.currentTimeMillis() - lastUpdateMillis > 15000) {
                        DownloadUtils.updateProgress(downloadInfo, remainingView);
                        lastUpdateMillis = System.currentTimeMillis();
                    }
                }
            }
            catch (Throwable ignored) {

            }
        }

        public String getName() {
            return name;
        }
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {
        public final SparseArray<DownloadListFragment> fragments = new SparseArray<>();
        public final List<String> titles = new ArrayList<>();
        public final List<String> filterKeys = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Titles and keys are appended in call order, while fragments are stored under index.
         * index must therefore equal the number of tabs already added, or positions stop lining
         * up.
         */
        public void addTab(DownloadListFragment fragment, int index, String key, String title) {
            fragments.put(index, fragment);
            filterKeys.add(key);
            titles.add(title);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records the instance the FragmentManager actually returns, which may be an existing
            // one rather than the fragment passed to addTab.
            DownloadListFragment fragment = (DownloadListFragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After removal, getFragment returns null for this position, which is why every caller
            // checks for null.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // A negative position yields a blank fragment. A position with no stored fragment
            // yields null.
            if (position < 0) {
                return new Fragment();
            }

            return fragments.get(position);
        }

        public DownloadListFragment getFragment(int position) {
            return fragments.get(position);
        }

        /**
         * The tab count comes from titles alone.
         */
        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position < 0) {
                return "";
            }

            return titles.get(position);
        }

        public String getFilterKey(int position) {
            return filterKeys.get(position);
        }

        public void setCheckMode(boolean check) {
            try {
                for (int i = 0; i < getCount(); i++) {
                    DownloadListFragment fragment = getFragment(i);
                    if (fragment != null) {
                        fragment.setCheckMode(check);
                    }
                }
            }
            catch (Throwable ignored) {

            }
        }

        public void updateCheckedState() {
            try {
                boolean checked = false;
                // The loop stops at the first tab reporting a checked item. The combined result is
                // pushed only to the visible tab.
                for (int i = 0; i < getCount() && !checked; i++) {
                    DownloadListFragment fragment = getFragment(i);
                    if (fragment != null) {
                        checked = fragment.isAnyChecked();
                    }
                }

                DownloadListFragment fragment = getFragment(MainActivity.getViewPager(MainActivity.this).getCurrentItem());
                if (fragment != null) {
                    fragment.setAnyChecked(checked);
                }
            }
            catch (Throwable ignored) {

            }
        }

        /** The id of the tab at a position (its filter key, "1" to "11"). */
        public String getPageId(int position) {
            return getFilterKey(position);
        }

        /** The tabs show the downloads again with the filter, sort and search in force. */
        public void refreshTabs() {
            applyFilterAll(getSortMode(MainActivity.this), categoryIndex, selectedMenuId, searchQuery, false, true);
        }

        public void refreshTabs(int filterType, int filterCategory, int order, String query, boolean layoutChanged, boolean forceReapply) {
            applyFilterAll(filterType, filterCategory, order, query, layoutChanged, forceReapply);
        }

        public void update(int filterType, int filterCategory, int filterMode, String query, boolean layoutChanged) {
            applyFilterAll(filterType, filterCategory, selectedMenuId, query, layoutChanged, true);
        }

        /** The search box and the drawer filters refilter every tab with the current query. */
        public void filterDownloads(int filterType, int filterCategory, int order, int date, boolean layoutChanged) {
            applyFilterToAll(filterType, filterCategory, order, searchQuery, layoutChanged);
        }

        public void clearDownloadFilter(int filterType, int filterCategory, int order, int date, boolean layoutChanged) {
            applyFilterToAll(filterType, filterCategory, order, "", layoutChanged);
        }

        /** A reloaded list: every tab is filled again. */
        public void updateList(List downloads) {
            refresh();
        }

        public void applyFilterToAll(int filterType, int filterCategory, int order, String query, boolean layoutChanged) {
            // Same as applyFilterAll without forcing a reapply.
            applyFilterAll(filterType, filterCategory, order, query, layoutChanged, false);
        }

        public void applyFilterAll(int filterType, int filterCategory, int order, String query, boolean layoutChanged, boolean forceReapply) {
            try {
                // Types 0 to 4 go through the type filter. Every other value, negative included,
                // uses the category filter.
                if (filterType >= 0 && filterType <= 4) {
                    for (int i = 0; i < getCount(); i++) {
                        String filterKey = getFilterKey(i);

                        DownloadListFragment fragment = getFragment(i);
                        if (fragment != null) {
                            // Each tab gets its own unsorted list built from its filter key.
                            ArrayList<DownloadInfo> list = getFilteredDownloads(filterKey, false);

                            fragment.populateList(list, filterType, order, query, layoutChanged, forceReapply);
                        }
                    }
                }
                else {
                    for (int i = 0; i < getCount(); i++) {
                        String filterKey = getFilterKey(i);

                        DownloadListFragment fragment = getFragment(i);
                        if (fragment != null) {
                            ArrayList<DownloadInfo> list = getFilteredDownloads(filterKey, false);

                            fragment.showDownloads(list, filterCategory, order, query, layoutChanged, forceReapply);
                        }
                    }
                }
            }
            catch (Throwable ignored) {

            }
        }

        public void applyFilterCurrent(int filterType, int filterCategory, int order, String query, boolean layoutChanged) {
            try {
                // Only the visible tab is filtered. Other tabs keep their lists until
                // applyFilterAll runs.
                int currentPosition = MainActivity.getViewPager(MainActivity.this).getCurrentItem();
                if (filterType >= 0 && filterType <= 4) {
                    DownloadListFragment fragment = getFragment(currentPosition);
                    if (fragment != null) {
                        ArrayList<DownloadInfo> list = getFilteredDownloads(getFilterKey(currentPosition), false);

                        fragment.populateList(list, filterType, order, query, layoutChanged, false);
                    }
                }
                else {
                    DownloadListFragment fragment = getFragment(currentPosition);
                    if (fragment != null) {
                        ArrayList<DownloadInfo> list = getFilteredDownloads(getFilterKey(currentPosition), false);

                        fragment.showDownloads(list, filterCategory, order, query, layoutChanged, false);
                    }
                }
            }
            catch (Throwable ignored) {

            }
        }

        // An empty key or "10" gives no downloads
        @SuppressWarnings("unchecked")
        public final ArrayList<DownloadInfo> getFilteredDownloads(String filter, boolean sorted) {
            if (TextUtils.isEmpty(filter) || filter.equals("10")) {
                return new ArrayList<>(0);
            }

            ArrayList<DownloadInfo> list = new ArrayList<>();
            // Keys are matched exactly. Any key not listed below also gives an empty list, and "1"
            // takes every download. A new list is built on every call.
            for (DownloadInfo downloadInfo : (Collection<DownloadInfo>) MainActivity.getDownloadMap(MainActivity.this).values()) {

                if (filter.equals("1")) {
                    list.add(downloadInfo);
                }
                else if (filter.equals("2") && !downloadInfo.isCompleted() && !downloadInfo.isPaused()) {
                    list.add(downloadInfo);
                }
                else if (filter.equals("3") && downloadInfo.isActive()) {
                    list.add(downloadInfo);
                }
                else if (filter.equals("4") && !downloadInfo.isCompleted() && !downloadInfo.isPaused() && !downloadInfo.isActive()) {
                    list.add(downloadInfo);
                }
                else if (filter.equals("6") && downloadInfo.isCompleted()) {
                    list.add(downloadInfo);
                }
                else if (filter.equals("5") && !downloadInfo.isCompleted()) {
                    list.add(downloadInfo);
                }
                else if (filter.equals("11") && !downloadInfo.isCompleted() && downloadInfo.getDownloadedBytes() > 0) {
                    list.add(downloadInfo);
                }
                else if (filter.equals("7") && downloadInfo.isPaused()) {
                    list.add(downloadInfo);
                }
                else if (filter.equals("9") && downloadInfo.isScheduled() && downloadInfo.canStart(getApplicationContext())) {
                    list.add(downloadInfo);
                }
                else if (filter.equals("8") && AppUtils.isErrorCode(downloadInfo.getStatus())) {
                    list.add(downloadInfo);
                }
            }

            // If sorting throws, the list keeps the map's iteration order.
            if (sorted) {
                try {
                    Collections.sort(list, new DownloadComparator(MainActivity.getFilterOrder(MainActivity.this)));
                }
                catch (Throwable ignored) {

                }
            }
            return list;
        }

        public void refresh() {
            try {
                // Only runs while the flag is set, and clears it before refreshing, so one set of
                // the flag causes one pass over the tabs.
                if (MainActivity.getRefreshFlag(MainActivity.this).get()) {
                    MainActivity.getRefreshFlag(MainActivity.this).set(false);
                    for (int i = 0; i < getCount(); i++) {
                        DownloadListFragment fragment = getFragment(i);
                        if (fragment != null) {
                            fragment.refreshList();
                        }
                    }
                }
            }
            catch (Throwable ignored) {

            }
        }

        public void refreshCurrent() {
            try {
                DownloadListFragment fragment = getFragment(MainActivity.getViewPager(MainActivity.this).getCurrentItem());
                if (fragment != null) {
                    fragment.reload(false, false);
                }
            }
            catch (Throwable ignored) {

            }
        }

        /**
         * Unlike the other adapter methods, this has no catch, so an exception from the fragment
         * reaches the caller.
         */
        public void handleMenuItem(MenuItem menuItem) {
            DownloadListFragment fragment = getFragment(MainActivity.getViewPager(MainActivity.this).getCurrentItem());
            if (fragment != null) {
                DownloadListFragment.callHandleMenuItem(fragment, menuItem);
            }
        }
    }

    // Runs updateTask at most once every 500 ms
    public class ThrottledUpdater {
        public final AtomicBoolean paused = new AtomicBoolean(false);
        public final Handler handler = new Handler(Looper.getMainLooper());
        public final AtomicLong lastUpdate = new AtomicLong(System.currentTimeMillis());
        /**
         * Posted to the main looper, so the view and adapter work here happens on the UI thread.
         * The flags and timestamp are atomic, so scheduling may come from other threads.
         */
        public final Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                try {
                    setNavigationTitle();

                    TabPagerAdapter adapter = MainActivity.getPagerAdapter(MainActivity.this);
                    int filterType = MainActivity.getFilterMode(MainActivity.this);
                    int filterCategory = MainActivity.getFilterCategory(MainActivity.this);
                    int filterOrder = MainActivity.getFilterOrder(MainActivity.this);
                    String filterQuery = MainActivity.getFilterQuery(MainActivity.this);
                    adapter.applyFilterToAll(filterType, filterCategory, filterOrder, filterQuery, false);
                }
                catch (Throwable ignored) {

                }

                // This runs even when the filter step throws, so listeners are notified after
                // every attempt.
                MainActivity.notifyRefreshed(MainActivity.this);

                // The run also stamps its finish time, so the next window is measured from when
                // the work actually ended.
                lastUpdate.set(System.currentTimeMillis());
            }
        };

        public ThrottledUpdater() {
        }

        /**
         * Only stops new scheduling. A task that is already posted still runs unless cancelUpdate
         * is called.
         */
        public void pause() {
            paused.set(true);
        }

        /**
         * Resuming schedules one update at once, so changes made while paused are shown.
         */
        public void resume() {
            paused.set(false);
            scheduleUpdate();
        }

        /**
         * Calls within 500 ms of the last run collapse into one delayed run. For example, if the
         * last run was at t=1000 and a call comes at t=1200, delta is 200 and the task runs at
         * about t=1500. Calls while paused are dropped, not queued.
         */
        public void scheduleUpdate() {
            if (paused.get()) {
                return;
            }

            long delta = System.currentTimeMillis() - lastUpdate.get();
            long MIN_UPDATE_INTERVAL = 500;
            if (delta >= MIN_UPDATE_INTERVAL) {
                // The timestamp is set before posting, so a second call arriving before the task
                // executes takes the delayed path instead of posting again.
                lastUpdate.set(System.currentTimeMillis());
                handler.post(updateTask);
            }
            else {
                long delay = MIN_UPDATE_INTERVAL - delta;
                // Removing the pending task first means a burst of calls leaves only one run
                // queued. Each call pushes that run to 500 ms after the last run, not 500 ms after
                // the latest call.
                handler.removeCallbacks(updateTask);
                handler.postDelayed(updateTask, delay);
            }
        }

        /**
         * Drops any posted run, whether immediate or delayed. The paused flag is left as it was.
         */
        public void cancelUpdate() {
            try {
                handler.removeCallbacks(updateTask);
            }
            catch (Throwable ignored) {

            }
        }
    }
    public MaterialEditText urlField;

    public class DownloadReceiver extends BroadcastReceiver {
        public static void onSystemAction(Context context) {
            AppUtils.handleSystemAction(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The receiver can outlive the screen. Once the activity is destroyed or finishing
                // it returns at once, so no map or view is touched afterwards.
                if (MainActivity.isActivityDestroyed(MainActivity.this) || isFinishing()) return;

                String action = intent.getAction();

                if (AppUtils.isEmpty(action)) return;

                // The action is matched against a chain of constants. The first match wins, so a
                // system action listed above a later constant is handled as a system action.
                if (action.compareTo("idm.internet.download.manager:ACTION_TRACKER_REPLACED") == 0) {
                    String infoUuid = intent.getStringExtra("extra_download_info_uuid");

                    if (AppUtils.isEmpty(infoUuid)) return;

                    List trackerList = intent.getParcelableArrayListExtra("extra_tracker_list");

                    // A null or empty tracker list leaves the stored info unchanged. An unknown
                    // uuid is ignored.
                    if (trackerList != null && trackerList.size() > 0) {
                        if (MainActivity.getDownloadInfoMap(MainActivity.this).containsKey(infoUuid))
                            ((DownloadInfo) MainActivity.getDownloadInfoMap(MainActivity.this).get(infoUuid)).getTorrent()
                                    .setTrackers((Tracker[]) trackerList.toArray(new Tracker[0]));
                    }
                } else if (action.compareTo("idm.internet.download.manager:ACTION_DOWNLOAD_ROW_INSERTED") == 0) {
                    new RefreshTask(false, false).execute();
                } else if (action.compareTo(ConnectivityManager.CONNECTIVITY_ACTION) == 0) {
                    // The storage info update runs on the executor. Only the pager refresh goes
                    // back to the UI thread.
                    MainActivity.getExecutor(MainActivity.this).execute(() -> refreshInBackground());

                } else if (action.compareTo("idm.internet.download.manager:action_check_app_running_state") == 0) {
                    // The result code only reaches the sender of an ordered broadcast. RESULT_OK
                    // tells it this activity is still alive.
                    if (!MainActivity.isActivityDestroyed(MainActivity.this)) setResultCode(Activity.RESULT_OK);
                    else setResultCode(Activity.RESULT_CANCELED);
                } else if (AppUtils.isSystemAction(action)) JsonHelper.getInstance().post(() -> onSystemAction(context));
                else if (action.compareTo("idm.internet.download.manager:ACTION_APP_IN_FOREGROUND") == 0) {
                    // Answers with the process-wide foreground flag, not with this activity's
                    // state.
                    setResultCode(DownloadUtils.isAppForeground.get() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                } else if (action.compareTo("idm.internet.download.manager:action_download_broad_cast_multi") == 0) {
                    ArrayList downloadInfoList = intent.getParcelableArrayListExtra("extra_download_info_list");
                    if (downloadInfoList == null || downloadInfoList.size() == 0) return;
                    // Each pass has its own catch, so a failure while updating states does not
                    // stop the info map merge that follows.
                    try {
                        for (DownloadInfo info : (ArrayList<DownloadInfo>) downloadInfoList) {
                            // Infos whose getStatus() is 107 or 113 never update the state map.
                            if (info.getStatus() == 107 ||
                                    info.getStatus() == 113) continue;

                            if (MainActivity.getDownloadStateMap(MainActivity.this).containsKey(info.getId()))
                                ((IntegerPair) MainActivity.getDownloadStateMap(MainActivity.this).get(info.getId()))
                                        .setFirst(info.getStatus())
                                        .setSecond(info.getRetryCount());
                        }

                    } catch (Throwable e) {

                    }


                    // The merge is keyed by getKey(). A known entry with 107 is removed, and any
                    // other known entry takes copyFrom(info, true). Unknown entries are added unless
                    // they carry 107 or 113, so those two values never create a row.
                    try {
                        for (DownloadInfo info : (ArrayList<DownloadInfo>) downloadInfoList) {
                            info.setSelected(false);

                            if (MainActivity.getDownloadInfoMap(MainActivity.this).containsKey(info.getKey()))
                                if (info.getStatus() == 107)
                                    MainActivity.getDownloadInfoMap(MainActivity.this).remove(info.getKey());
                                else ((DownloadInfo) MainActivity.getDownloadInfoMap(MainActivity.this).get(info.getKey())).copyFrom(info, true);
                            else {
                                if (info.getStatus() == 107 ||
                                        info.getStatus() == 113) continue;

                                MainActivity.getDownloadInfoMap(MainActivity.this).put(info.getKey(), info);
                            }
                        }

                    } catch (Throwable e) {

                    }

                    // notifyChanged runs even when either pass threw part way through.
                    downloadInfoList.clear();
                    MainActivity.getListNotifier(MainActivity.this).scheduleUpdate();
                } else if (action.compareTo("idm.internet.download.manager:action_download_broad_cast") == 0) {

                    DownloadInfo info = intent.getParcelableExtra("extra_download_info");
                    if (info == null) return;
                    try {
                        // Same rules as the multi broadcast, applied to a single info.
                        if (info.getStatus() != 107 && info.getStatus() != 113) {
                            if (MainActivity.getDownloadStateMap(MainActivity.this).containsKey(info.getId()))
                                ((IntegerPair) MainActivity.getDownloadStateMap(MainActivity.this).get(info.getId()))
                                        .setFirst(info.getStatus())
                                        .setSecond(info.getRetryCount());
                        }

                    } catch (Throwable e) {

                    }

                    try {
                        info.setSelected(false);

                        if (MainActivity.getDownloadInfoMap(MainActivity.this).containsKey(info.getKey())) {
                            if (info.getStatus() == 107) {
                                MainActivity.getDownloadInfoMap(MainActivity.this).remove(info.getKey());
                            } else
                                ((DownloadInfo) MainActivity.getDownloadInfoMap(MainActivity.this).get(info.getKey())).copyFrom(info, true);
                        } else if (!(info.getStatus() == 107 ||
                                info.getStatus() == 113)) {
                            MainActivity.getDownloadInfoMap(MainActivity.this).put(info.getKey(), info);
                        }

                    } catch (Throwable e) {

                    }

                    MainActivity.getListNotifier(MainActivity.this).scheduleUpdate();
                } else if (action.compareTo("idm.internet.download.manager:action_download_state_broad_cast") == 0) {
                    HashMap map = DownloadUtils.readStateMap(intent);

                    if (map != null) {
                        // The state map is replaced as a whole, so keys missing from the broadcast
                        // are dropped. A null map keeps the old states, but the refresh still
                        // runs.
                        MainActivity.getDownloadStateMap(MainActivity.this).clear();
                        MainActivity.getDownloadStateMap(MainActivity.this).putAll(map);
                    }

                    new RefreshTask(false, false).execute();
                } else if (action
                        .compareTo("idm.internet.download.manager:action_download_state_broad_cast_minimal") == 0) {
                    HashMap map = DownloadUtils.readStateMap(intent);

                    // The minimal variant copies each pair's first and second values onto the
                    // matching infos already in memory. Only the list notifier runs, with no
                    // reload through RefreshTask.
                    if (map != null) {
                        MainActivity.getDownloadStateMap(MainActivity.this).clear();
                        MainActivity.getDownloadStateMap(MainActivity.this).putAll(map);

                        for (DownloadInfo di : (Collection<DownloadInfo>) MainActivity
                                .getDownloadInfoMap(MainActivity.this).values()) {
                            if (map.containsKey(di.getId())) {
                                di.setStatus(((IntegerPair) map.get(di.getId())).getFirst());
                                di.setRetryCount(((IntegerPair) map.get(di.getId())).getSecond());
                            }
                        }
                    }

                    MainActivity.getListNotifier(MainActivity.this).scheduleUpdate();
                } else if (action.compareTo("idm.internet.download.manager:action_service_stopped") == 0) {
                    // With close_app the app exits. Otherwise states from the stopped service are
                    // dropped and the list is reloaded.
                    if (intent.getBooleanExtra("close_app", false)) MainActivity.exitApp(MainActivity.this, true);
                    else {
                        MainActivity.getDownloadStateMap(MainActivity.this).clear();

                        new RefreshTask(false).execute();
                    }
                } else if (action.compareTo("idm.internet.download.manager:action_exit_app_ui") == 0) {
                    // Exits only when forced or when the app is not in the foreground.
                    if (intent.getBooleanExtra("extra_force", false) ||
                            !DownloadUtils.isAppForeground.get()) MainActivity.exitApp(MainActivity.this, true);
                } else if (action.compareTo("idm.internet.download.manager:action_service_started") == 0) {
                    // States from an earlier service run are dropped. The service is bound only if
                    // no bound instance exists.
                    MainActivity.getDownloadStateMap(MainActivity.this).clear();

                    if (MainActivity.getDownloadService(MainActivity.this) == null) MainActivity.bindDownloadService(MainActivity.this);
                }
            } catch (Throwable e) {

            }
        }

        public final void refreshInBackground() {
            try {
                AppUtils.updateStorageInfo(getApplicationContext());
                runOnUiThread(() -> refreshUi());
            } catch (Exception e) {

            }
        }

        public final void refreshUi() {

            MainActivity.getPagerAdapter(MainActivity.this).refresh();

        }
    }


    /**
     * Reloads downloads from DownloadManager off the UI thread and rebuilds the tabs. The flags
     * add startup, storage and folder work.
     */
    public class RefreshTask extends BackgroundTask2 {
        public boolean requestStorage;
        public final AtomicBoolean changed = new AtomicBoolean();
        public boolean forceRequest;
        public boolean checkVersion;
        public boolean createFolders;
        public boolean hasWarning = false;

        public RefreshTask(boolean requestStorage) {
            this.requestStorage = requestStorage;
        }

        public RefreshTask(boolean requestStorage, boolean createFolders) {
            this.requestStorage = requestStorage;
            this.createFolders = createFolders;
        }

        @Override
        public void onPostExecute(Object result) {
            // Routes the untyped callback to the typed overload below.
            onPostExecute((Void) result);
        }

        @Override
        public void onPreExecute() {
            MainActivity.clearItems(MainActivity.this);
            MainActivity.getProgressBar(MainActivity.this).setVisibility(View.VISIBLE);
            MainActivity.getViewPager(MainActivity.this).setVisibility(View.GONE);

            // Tab bar visibility only changes when the page count is not exactly one.
            // onPostExecute uses the same rule.
            if (MainActivity.getPagerAdapter(MainActivity.this).getCount() != 1)
                MainActivity.getTabLayout(MainActivity.this).setVisibility(View.GONE);

            MainActivity.getHintView(MainActivity.this).setVisibility(View.GONE);
            MainActivity.setLoading(MainActivity.this, true);
        }

        // True when a path is set but does not exist
        public final boolean isInvalidPath(String path) {
            // A SmartFile error counts as a valid path, and an empty path never warns.
            try {
                if (!AppUtils.isEmpty(path) &&
                        !new SmartFile(path).exists()) return true;
            } catch (Throwable e) {

            }

            return false;
        }

        public RefreshTask withCheckVersion(boolean checkVersion) {
            this.checkVersion = checkVersion;

            return this;
        }

        public RefreshTask withForceRequest(boolean forceRequest) {
            this.forceRequest = forceRequest;

            return this;
        }

        @Override
        public Void doInBackground() {
            try {
                // One-time startup work: it starts the version check and moves the push topic from
                // "notify" to "notify_v2". It also marks the app initialized and re-arms the
                // scheduled task when its id is 0 or more. Each topic call has its own catch, so
                // one failure does not skip the rest.
                if (checkVersion) {
                    Intent i = new Intent(getApplicationContext(), CheckAppVersion.class);
                    DownloadUtils.startService(getApplicationContext(), i);

                try {
                    com.google.firebase.messaging.FirebaseMessaging.getInstance()
                            .unsubscribeFromTopic("notify")
                            .addOnFailureListener(Throwable::printStackTrace);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                try {
                    com.google.firebase.messaging.FirebaseMessaging.getInstance()
                            .subscribeToTopic("notify_v2")
                                .addOnFailureListener(Throwable::printStackTrace);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                    AppUtils.setInitialized(true);

                    if (AppUtils.getSettings(getApplicationContext()).getScheduledTaskId() >= 0)
                        AppUtils.scheduleAlarm(getApplicationContext(), AppUtils.getScheduler(getApplicationContext(), false), MainActivity.class,
                                DownloadService.class, false);
                }

                List<DownloadInfo> downloadInfoList = DownloadManager.getInstance().getDownloads(false);

                try {
                    if (downloadInfoList.size() > 0) SystemClock.sleep(100);
                } catch (Throwable e) {

                }

                try {
                    // The info map is rebuilt from scratch. Each info first takes the pair stored
                    // under getId(). It is added when isRunning() is false or no pair exists, so an info
                    // with isRunning() true and a pair is left out.
                    MainActivity.getDownloadInfoMap(MainActivity.this).clear();

                    for (DownloadInfo di : downloadInfoList) {
                        IntegerPair pair= (IntegerPair) MainActivity.getDownloadStateMap(MainActivity.this).get(di.getId());

                        if(pair!=null)di
                                .setStatus(pair.getFirst()).
                                setRetryCount(pair.getSecond());

                        if (!di.isRunning()||pair==null)
                            MainActivity.getDownloadInfoMap(MainActivity.this).put(di.getKey(), di);
                    }
                } catch (Exception e) {

                }

                downloadInfoList.clear();

                // The download folder is created before hasWarning is computed below, so a path
                // created here does not raise the warning.
                if (checkVersion || createFolders) {
                    AppUtils.ensureDirectory(AppUtils.getSettings(getApplicationContext()).getDownloadPath());
                }

                // With requestStorage the result is recorded as the invalid-location flag. With
                // only createFolders the folder service starts and the location is checked, but no
                // flag is stored. Either path may set changed.
                if (requestStorage) {
                    AppUtils.updateStorageInfo(getApplicationContext());

                    MainActivity activity = MainActivity.this;
                    MainActivity.setLocationInvalid(activity, !activity.checkDownloadLocation(changed));
                } else if (createFolders) {
                    try {
                        Intent i = new Intent(getApplicationContext(),
                                CheckAppVersion.class)
                                .putExtra("create_folders", true);

                        DownloadUtils.startService(getApplicationContext(), i);
                    } catch (Throwable e) {

                    }

                    MainActivity.this.checkDownloadLocation(changed);
                }

                hasWarning = isInvalidPath(AppUtils.getSettings(getApplicationContext()).getDownloadPath());
            } catch (Exception e) {

            }

            try {
                // The busy flag is cleared even when the work above threw.
                AppUtils.setBusy(false);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return null;
        }

        public void onPostExecute(Void voids) {
            if (hasWarning) {
                // On API 29 and later, without manage-storage access and with an external download
                // path, a second message is appended to the warning.
                if (Build.VERSION.SDK_INT >= 29 && !AppUtils.hasManageStorageAccess() &&
                        AppUtils.isExternalStoragePath(AppUtils.getSettings(getApplicationContext()).getDownloadPath()))
                    messageView.setText(TextUtils.concat(getString(2131954326), "\n\n", getString(2131953559)));
                else
                    messageView.setText(2131954326);

                messageView.setVisibility(View.VISIBLE);
            } else messageView.setVisibility(View.GONE);

            MainActivity.getProgressBar(MainActivity.this).setVisibility(View.GONE);
            MainActivity.getViewPager(MainActivity.this).setVisibility(View.VISIBLE);
            MainActivity.setLoading(MainActivity.this, false);

            if (MainActivity.getPagerAdapter(MainActivity.this).getCount() != 1)
                MainActivity.getTabLayout(MainActivity.this).setVisibility(View.VISIBLE);

            setNavigationTitle();

            // With no pages yet, the tabs are created and all of them are kept loaded offscreen.
            // Otherwise sort, filter and search are applied again and the current page is
            // reselected.
            if (MainActivity.getPagerAdapter(MainActivity.this).getCount() == 0) {
                MainActivity.createTabs(MainActivity.this);
                MainActivity.getViewPager(MainActivity.this)
                        .setOffscreenPageLimit(MainActivity.getPagerAdapter(MainActivity.this).getCount());
            } else {
                MainActivity.getPagerAdapter(MainActivity.this)
                        .update(MainActivity.getSortMode(MainActivity.this), MainActivity.getSortOrder(MainActivity.this),
                                MainActivity.getFilterMode(MainActivity.this), MainActivity.getSearchQuery(MainActivity.this), true);

                MainActivity.selectPage(MainActivity.this, MainActivity.getViewPager(MainActivity.this).getCurrentItem());
            }

            if (requestStorage) {
                if (!MainActivity.hasStoragePermission(MainActivity.this)) {
                    // The request code is 149 when forceRequest is set and 125 otherwise.
                    // forceRequest is reset after the prompt, so the root step below only runs in
                    // a pass where no storage prompt was made.
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                            forceRequest ? 149 : 125);

                    forceRequest = false;
                } else if (MainActivity.needsStorageAccessCheck(MainActivity.this)) {

                    MainActivity.this.checkStorageAccess(false, forceRequest);
                    forceRequest = false;
                }
            }

            // A changed location reloads the list and refreshes the navigation label.
            if (changed.get()) {
                new RefreshTask(false, false).execute();

                MainActivity.getNavigationHelper(MainActivity.this).updateItem("nav_download_location_selection",
                        DownloadUtils.getLocation(MainActivity.this));
            }

            if (forceRequest && AppUtils.getSettings(getApplicationContext()).isRootEnabled()) {
                MainActivity.setRequestRootAccess(MainActivity.this, true);

                MainActivity.setRootAccessRequested(MainActivity.this, false);
            }

            // Pending actions run last, after the list and tabs are rebuilt.
            MainActivity.runPendingActions(MainActivity.this);
        }
    }
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public boolean paused = false;
    public boolean downloading = false;

    //Copies or moves downloaded files to another folder
    public class CopyDownloadsTask extends BackgroundTask2<Void>{

        public String errMsg;
        public boolean done=false;
        public AtomicBoolean error=new AtomicBoolean(false);
        public long progress=0L;
        public long lastProg=0L;
        public List downloadInfos;
        public SmartFile moveDest;
        public boolean isMove;
        public MaterialDialog.Builder builder;
        public MaterialDialog dialog;

        public CopyDownloadsTask(List downloadInfos, SmartFile moveDest, boolean isMove){
            this.downloadInfos=downloadInfos;
            this.moveDest=moveDest;
            this.isMove=isMove;
            // The dialog is shown in the constructor, before execute, and stays non-cancelable. It
            // becomes cancelable only after a successful run.
            builder=new MaterialDialog.Builder(MainActivity.this)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .positiveText(getString(2131951665))
                    .title(getString(2131953650)+"!")
                    .progressIndeterminateStyle(true)
                    .cancelListener(this::onCancel)
                    .onAny(this::onCancelClick)
                    .progress(false, 0, true)
                    .content(getString(com.ironsource.adapters.aps.R.string.please_wait)+"...");

            dialog=builder.show();
        }

        /**
         * Until done, this button does not close the dialog. It only flags cancellation, and the
         * copy loop notices it between reads and between files.
         */
        public final void onCancelClick(MaterialDialog dialog, Sentiment which) {
            if(done) dialog.dismiss();
            else {
                error.set(true);
                dialog.setContent(null);
                dialog.setContent(getString(2131951966)+"...");
            }
        }

        public final void updateTitle(){
            dialog.setTitle(getString(isMove ? 2131953108 : 2131952108)+"!");
        }

        /**
         * Dismissing the dialog counts as cancellation as well.
         */
        public final void onCancel(DialogInterface dialog){error.set(true);}

        public final void doCopyFile(SmartFile src, SmartFile dest, boolean isMove) throws IOException {
            // A source and destination with the same key are left alone, since the destination is
            // deleted before copying and that would destroy the source.
            if(src.getKey().equals(dest.getKey())) return; //Copying onto itself
            // Directories are recreated and walked recursively. On a move, the directory gets the
            // source's attributes before its children are copied.
            if(src.isDirectory()){
                dest.mkdirs();
                if(isMove) AppUtils.applyAttributes(dest, src.getAttributes(false));
                List<SmartFile> files=src.listChildren();
                // A null child list leaves the new directory empty.
                if(files!=null) for(SmartFile f:files) doCopyFile(f, new SmartFile(dest.getPath(), f.getName()),isMove);
            }
            else{
                //Clean up first
                dest.deleteFile();
                //Now we attempt to copy
                InputStream in=null;
                OutputStream out=null;
                try{
                    in=src.openInput();
                    out=dest.openOutput();
                    byte[] buffer=new byte[16*1024];
                    int read;
                    while(true){
                        // Cancellation is checked before every read, so a cancel stops within one
                        // 16 KiB buffer. The partial destination is closed and deleted, and the
                        // loop then ends at the break below.
                        if(error.get()) {
                            //We want to stop
                            AppUtils.closeQuietly(out);
                            dest.deleteFile(); //Delete the incomplete file
                        }
                        else if((read=in.read(buffer)) != -1){
                            //Write to file
                            out.write(buffer,0,read);
                            // progress counts bytes across every file in the task, not per file.
                            progress+=read;
                            long t=System.currentTimeMillis();
                            // Dialog updates are limited to one every 500 ms. lastProg starts at
                            // 0, so the first write always updates.
                            if((t-lastProg)>500){
                                lastProg=t;
                                // Progress and max are both in KiB. For example, 3 MiB copied
                                // shows as 3072. The int cast holds totals up to about 2 TiB.
                                dialog.setProgress((int)(progress/1024));
                            }
                            continue;
                        }
                        // Streams are closed before attributes are applied, so the attributes land
                        // on the finished file. The finally block calls closeQuietly on them
                        // again.
                        if(isMove){
                            //Carry the attributes over too
                            AppUtils.closeQuietly(in);
                            AppUtils.closeQuietly(out);
                            AppUtils.applyAttributes(dest, src.getAttributes(false));
                        }
                        break;
                    }
                } finally{
                    AppUtils.closeQuietly(in);
                    AppUtils.closeQuietly(out);
                }
            }
        }

        @Override
        public Void doInBackground() {
            try{
                //Determine total size of everything
                List<DownloadInfo> list=DownloadManager.getInstance().queryByIds(downloadInfos);
                long total=0L;
                for(DownloadInfo info : list) {
                    SmartFile df = new SmartFile(info.getDirectory(), info.getFileName());
                    total += df.computeSize(this);
                }

                runOnUiThread(this::updateTitle);
                //Set max progress
                dialog.setMaxProgress((int)(total/1024));
                //Now, we go for each individual file and copy.
                progress=0;
                for(DownloadInfo info:list){
                    //Check if we should exit
                    if(error.get()) break;
                    //Process a single file
                    SmartFile from=new SmartFile(info.getDirectory(), info.getFileName());
                    // A file already at the destination path is not copied, but its size still
                    // counts so the bar can reach the total.
                    if(from.getKey().equals(new SmartFile(moveDest.getPath(), info.getFileName()).getKey())){
                        //Same path. Do nothing
                        progress+=from.computeSize(this);
                        continue;
                    }
                    //Now, we will have to perform the copy
                    SmartFile to=new SmartFile(moveDest.getPath(), info.getFileName());
                    // Files found in the source's parent folder before the operation. They are
                    // passed to AppUtils.cleanup only after a successful move, never after a copy.
                    List<String> fList=new ArrayList<>(); //Original files in local folder
                    AppUtils.collectInto(from.getParentPath(), fList);
                    // Fast path: when SmartFile.canMove allows it, moveTo is tried. If it returns
                    // false, the byte copy below runs instead.
                    if(isMove && SmartFile.canMove(from, to)){
                        //Can do a fast move
                        if(from.moveTo(new File(to.getPath()))){
                            //Successfully moved
                            progress+=from.computeSize(this);
                            //Now, change the folder path manually
                            info.setDirectory(moveDest.getPath());
                            // The stored location changes only after the physical move succeeded,
                            // so the record never points at a folder the file has not reached.
                            DownloadManager.getInstance().getDatabase().updatePathAndName(info.getKey(), info.getDirectory(), info.getFileName());
                            //Remove originally created files
                            AppUtils.cleanup(fList);
                            //Move all physical files
                            to.commit();
                            continue;
                        }
                    }
                    //We perform a manual copy operation
                    doCopyFile(from, to, isMove);
                    //Check whether we should commit changes or rollback
                    if(!error.get()){
                        if(isMove){
                            //Delete original file
                            from.deleteFile();
                            //Delete middle-men files
                            AppUtils.cleanup(fList);
                            //Move all physical files
                            to.commit();
                            //Edit database value
                            info.setDirectory(moveDest.getPath());
                            DownloadManager.getInstance().getDatabase().updatePathAndName(info.getKey(), info.getDirectory(), info.getFileName());
                        }
                        else {
                            //Keep the source and commit the copy
                            to.commit();
                        }
                    }
                    else{
                        // A failure while removing the partial copy is ignored so the loop still
                        // stops and done is still set.
                        try{
                            to.deleteFile();
                        }
                        catch(Throwable ignored){
                            //NOP
                        }
                        break;
                    }
                }
                // done is set after a cancel too, which lets the button close the dialog. It stays
                // false when an exception is caught, and errMsg reports that case.
                done=true;
                // Fills the bar on success, covering KiB rounding and files whose size changed
                // while copying.
                if(!error.get()) dialog.setProgress(dialog.getMaxProgress());
            }
            catch(Throwable err){errMsg=err.getMessage();}
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid){
            // A cancelled run closes silently. A failure replaces the dialog with an error dialog.
            // Success keeps the dialog open for the user to close.
            if(error.get()) dialog.dismiss(); //Operation cancelled
            else if(!AppUtils.isBlank(errMsg)) {
                dialog.dismiss();
                new MaterialDialog.Builder(MainActivity.this)
                        .title(getString(2131954034)+"!")
                        .content(errMsg)
                        .positiveText(getString(2131951685))
                        .show();
            }
            else{
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContent(getString(R.string.completed));
                dialog.setContent(getString(2131952023));
            }
            //Refresh list
            new RefreshTask(false).execute();
        }
    }

    public class FolderSyncTask extends BackgroundTask2<Void> {

        //Fields
        public List loadedDownloads;
        public final boolean importSettings;
        public final boolean loadDownloads;

        //Constructor
        public FolderSyncTask(boolean importSettings, boolean loadDownloads) {
            this.importSettings = importSettings;
            this.loadDownloads = loadDownloads;
        }

        @Override
        public Void doInBackground() {
            // Any failure ends the run quietly and skips the steps after it.
            try {
                AppSettings prefs = AppUtils.getSettings(getApplicationContext());
                // The download folder is applied before settings are imported and before folders
                // are loaded.
                DownloadUtils.setDownloadPath(getApplicationContext(), prefs.getDownloadDir());
                if (importSettings) {
                    AppUtils.getSettings(getApplicationContext(), true);
                }
                if (loadDownloads) {
                    loadedDownloads = DownloadUtils.loadFolders(MainActivity.this, prefs);
                }
            } catch (Throwable ignored) {}
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                // The UI is touched only when downloads were requested. The list is updated before
                // reloading, retitling, disabling the drawer and reselecting the current tab.
                if (loadDownloads) {
                    getDownloadAdapter(MainActivity.this).updateList(loadedDownloads);
                    reloadDownloads(MainActivity.this, false, true, null);
                    setNavigationTitle();
                    getDrawerAdapter(MainActivity.this).setEnabled(false);
                    selectTab(MainActivity.this, getPager(MainActivity.this).getCurrentItem());
                }
            } catch (Throwable ignored) {}
        }
    }

    //Show selection dialog
    public class FolderSelectTask extends BackgroundTask2<Void>{

        //Fields
        public Set excludeFrom;
        public String filterQuery;
        public MaterialDialog dialog;
        public Map fileMap=new LinkedHashMap<>();
        public String url;
        public MaterialDialog.Builder dialogBuilder;
        public Collection selected;

        public FolderSelectTask(String url){
            this.url=url;
            dialogBuilder=new MaterialDialog.Builder(MainActivity.this).canceledOnTouchOutside(false)
                    .cancelable(false).progress(true, 0).title(getString(2131952834))
                    .content(getString(com.ironsource.adapters.aps.R.string.please_wait));
        }

        // Builds the entry list from the file map and flags whether an excluded name is present
        private List buildEntries(AtomicBoolean hasExcluded){
            List list=new ArrayList<>();
            for(Map.Entry entry:(Set<Map.Entry>)fileMap.entrySet()){
                // hasExcluded is set at most once. The size check skips the lookup when nothing is
                // excluded.
                if(!hasExcluded.get() && excludeFrom.size()>0 && excludeFrom.contains(entry.getKey())){
                    hasExcluded.set(true);
                }
                // Every entry is listed, excluded or not, and none starts selected.
                list.add(new DownloadEntry((String)entry.getKey(), (String)entry.getValue(), false));
            }
            return list;
        }

        public final void handleSelectionClick(ItemAdapter adapter, AtomicBoolean selectedAll, Button button, TextView statusView, ListView listView, CheckBox boxAll, CheckBox boxNone, View view) {
            selectedAll.set(!selectedAll.get());
            adapter.setSelectAll(selectedAll.get());
            boxAll.setChecked(selectedAll.get());
            adapter.notifyDataSetChanged();
        }

        /** The folder typed in the dialog, or null for the download's own folder. */
        public final String getMovePath(MaterialEditText pathText) {
            return pathText == null || AppUtils.isBlank(pathText.getText()) ? null : pathText.getText().toString().trim();
        }

        public final String getCopyPath(MaterialEditText pathText) {
            return getMovePath(pathText);
        }

        public final void onClearClick(MaterialEditText pathText, View view) {
            pathText.setText("");
        }

        public final void onSelectClick(MaterialEditText pathText, View view) {
            pathField = pathText;
            openFolderPicker(pathText, view);
        }

        public final void onBoxClick(ItemAdapter adapter, CheckBox boxAll, View view) {
            for (Object entry : ItemAdapter.getItems(adapter)) {
                ((DownloadEntry) entry).checked = boxAll.isChecked();
            }
            adapter.notifyDataSetChanged();
        }

        /** The dialog's icon opens the list of links as text. */
        public final void onOkClick(ItemAdapter adapter, MaterialDialog dialog, View view) {
            StringBuilder sb = new StringBuilder();
            for (Object entry : ItemAdapter.getItems(adapter)) {
                sb.append(((DownloadEntry) entry).url).append('\n');
            }
            AppUtils.copyToClipboard(getApplicationContext(), sb.toString().trim());
        }

        public final void onNeutralClick(MaterialDialog dialog, Sentiment which) {
            dialog.dismiss();
        }

        public final void onDismissClick(MaterialEditText pathText, DialogInterface dialog) {
            if (pathField == pathText) {
                pathField = null;
            }
        }

        public static void dispatchSelectionClick(FolderSelectTask task, ItemAdapter adapter, AtomicBoolean showCapacityWarning, Button button, TextView textView, ListView listView, CheckBox selectAllCheckbox, CheckBox overwriteCheckbox, View view) {
            task.handleSelectionClick(adapter, showCapacityWarning, button, textView, listView, selectAllCheckbox, overwriteCheckbox, view);
        }

        private void registerResultListener(MaterialEditText editText, DialogInterface di) {
            setActivityResultListener((requestCode, resultCode, intent) -> handleFolderResult(editText, requestCode, resultCode, intent));
        }

        public static void selectAll(ItemAdapter adapter, CheckBox checkBox, View view) {
            adapter.setSelectAll(checkBox.isChecked());
            adapter.notifyDataSetChanged();
        }

        private static boolean handleFolderResult(MaterialEditText editText,int requestCode, int resultCode, Intent intent) {
            boolean success=false;
            // Only request code 123 is handled, the one openFolderPicker uses. Any result for it
            // is reported as handled, even a cancel or an empty result.
            if(requestCode==123){
                if(resultCode==RESULT_OK){
                    String fileName=intent.getStringExtra("result");
                    if(!TextUtils.isEmpty(fileName)){
                        editText.setEnabled(true);
                        editText.setText(fileName);
                        editText.setSelection(editText.length());
                        // Only a non-empty picked path is stored among recent paths.
                        DownloadManager.getInstance().getDatabase().saveRecentPath(fileName);
                    }
                }
                success=true;
            }
            return success;
        }

        private static void dismissDialog(MaterialDialog dialog, Sentiment sentiment) {
            dialog.dismiss();
        }

        public static void applyChoice(ItemAdapter adapter, MaterialDialog dialog, Sentiment which) {
            adapter.setSelectedIndex(dialog.getSelectedIndex());
        }

        private void showRecentPaths(MaterialEditText path, View btn){
            try{
                List paths=DownloadManager.getInstance().getDatabase().getRecentPaths();
                // The popup appears only when there is at least one recent path. Errors while
                // reading them are ignored.
                if(paths!=null && paths.size()>0){
                    IconListPopup popup=new IconListPopup(MainActivity.this, btn, paths, ContextCompat.getDrawable(MainActivity.this, isDarkTheme() ? 2131231343 : 2131231344), new PathSelectCallback(this, path));
                    popup.show();
                }
            }
            catch(Throwable ignored){}
        }

        private void openFolderPicker(MaterialEditText editText, View button){
            // The picker opens at the default path when the field is empty or names a path that
            // does not exist. Otherwise it opens at the typed path.
            if(TextUtils.isEmpty(editText.getText()) || !(new SmartFile(editText.getText().toString())).exists())
                startActivityForResult(new Intent(getApplicationContext(), FolderPicker.class)
                        .putExtra("ext_disable_finish_anim", true)
                        .putExtra("type", 140)
                        .putExtra("path", AppUtils.getSettings(getApplicationContext()).getDefaultPath()), 123);
            else startActivityForResult(new Intent(getApplicationContext(), FolderPicker.class).
                    putExtra("ext_disable_finish_anim", true)
                    .putExtra("type", 140).
                    putExtra("path", editText.getText().toString()),123);
        }

        public final void startMoveTask(ItemAdapter adapter, AtomicBoolean showCapacityWarning, CheckBox overwrite, MaterialEditText keepPath, MaterialDialog dialog, Sentiment which) {
            //We have to get a list of selected strings
            List selection=adapter.getSelected();
            // An empty selection shows a message and leaves the selection dialog open.
            if(selection.size()==0){
                //Nothing chose!!
                new MaterialDialog.Builder(MainActivity.this)
                        .title(getString(2131954034)+"!")
                        .content(getString(2131953220))
                        .positiveText(getString(2131951685))
                        .show();
            }
            else{
                //Begin download addition process
                new AddDownloadsTask(false, adapter.getSelectedIndex(), excludeFrom, selection, showCapacityWarning.get(), overwrite.isChecked(), getMovePath(keepPath), true).execute();
                //Dismiss this dialog
                dialog.dismiss();
            }
        }

        @Override
        public void onPreExecute(){
            // The progress dialog is shown before the background work starts.
            dialog=dialogBuilder.show();
        }

        public final void startCopyTask(ItemAdapter adapter, AtomicBoolean showCapacityWarning, CheckBox overwrite, MaterialEditText keepPath, MaterialDialog dialog, Sentiment which) {
            //We have to get a list of selected strings
            List selection=adapter.getSelected();
            if(selection.size()==0){
                //Nothing chose!!
                new MaterialDialog.Builder(MainActivity.this)
                        .title(getString(2131954034)+"!")
                        .content(getString(2131953220))
                        .positiveText(getString(2131951685))
                        .show();
            }
            else{
                //Begin download addition process
                new AddDownloadsTask(false, adapter.getSelectedIndex(), excludeFrom, selection, showCapacityWarning.get(), overwrite.isChecked(), getCopyPath(keepPath), false).execute();
                //Dismiss this dialog
                dialog.dismiss();
            }
        }

        public final void showSelectionDialog(ItemAdapter adapter, MaterialDialog host, View anchor){
            new MaterialDialog.Builder(MainActivity.this)
                    .title(getString(2131953864))
                    //Options
                    .items(
                            getString(2131952156),
                            getString(2131952154),
                            getString(2131953188),
                            getString(2131953187),
                            getString(2131953819),
                            getString(2131953818)
                    )
                    .itemsCallbackSingleChoice(adapter.getSelectedIndex(), (optionsDialog, itemView, position, text) -> false)
                    .positiveText(getString(2131951685))
                    .negativeText(getString(2131951665))
                    .onAny((optionsDialog, which) -> applyChoice(adapter, optionsDialog, which))
                    .show();
        }

        public Collection items;
        public String folderPath;
        public MaterialDialog progressDialog;
        public Map paths = new LinkedHashMap<>();
        public String errorMessage;
        public Set excluded;

        public FolderSelectTask(Collection items) {
            this.items = items;
            dialogBuilder = new MaterialDialog.Builder(MainActivity.this)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .progress(true, 0)
                    .title(getString(2131952834))
                    .content(getString(com.ironsource.adapters.aps.R.string.please_wait));
        }

        // Switches between all entries and only those not already excluded
        public final void toggleFilter(ItemAdapter adapter, AtomicBoolean filtered, Button button, TextView statusView, ListView listView, CheckBox boxAll,
                CheckBox boxNone, View view) {
            // Clears the visible entries and rebuilds them from the full copy. With the filter
            // off, every entry is shown. With it on, only entries whose url is not in excluded are
            // shown. Checked state lives on each entry, so it survives the switch.
            adapter.clear();
            filtered.set(!filtered.get());
            if (!filtered.get()) {
                button.setText(getString(2131952732));
                for (DownloadEntry entry : (List<DownloadEntry>) ItemAdapter.getItems(adapter)) {
                    adapter.add(entry);
                }
            } else {
                button.setText(getString(2131953778));
                for (DownloadEntry entry : (List<DownloadEntry>) ItemAdapter.getItems(adapter)) {
                    if (!excluded.contains(entry.url)) {
                        adapter.add(entry);
                    }
                }
            }
            // With nothing left to show, the list and both checkboxes are hidden and only the
            // status text remains.
            if (adapter.getCount() == 0) {
                statusView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                boxAll.setVisibility(View.GONE);
                boxNone.setVisibility(View.GONE);
            } else {
                statusView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                boxAll.setVisibility(View.VISIBLE);
                boxNone.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public Void doInBackground() {

            BufferedReader reader = null;

            try {
                excluded = DownloadManager.getInstance().getDatabase().getExcludedIds();
                // Given items skip the file entirely; each becomes a key with a null value. The
                // excluded set is still loaded first, so toggleFilter can use it either way.
                if (items != null && items.size() > 0) {

                    // Every element must be a String, or the cast fails and the error message is
                    // shown instead of the dialog.
                    for (String url : (Collection<String>) items) {
                        paths.put(url, null);
                    }
                    return null;
                }
                // Each line of the file is read as a url, optionally followed by a tab and a
                // value. Lines whose url is blank are skipped.
                reader = new BufferedReader(new InputStreamReader(new SmartFile(folderPath).openInputStream()));
                String s = null;

                while ((s = reader.readLine()) != null) {
                    String[] parts = s.trim().split("\t");
                    String url = parts[0].trim();
                    if (!AppUtils.isBlank(url)) {
                        String path = (String) paths.get(url);
                        String value = parts.length > 1 ? parts[1].trim() : "";
                        // The first non-empty value for a url wins; a later line only fills a url
                        // whose value is still empty. For "a\tx" then "a\ty", x is kept. For "a"
                        // then "a\ty", y is stored. The LinkedHashMap keeps urls in first-seen
                        // order.
                        if (TextUtils.isEmpty(path)) {
                            paths.put(url, value);
                        }

                    }
                }
            } catch (Exception e) {
                // Paths read before the failure stay in the map. If the exception has no message,
                // the result is treated as a success and the dialog shows whatever was read.
                errorMessage = e.getMessage();
            } finally {
                AppUtils.closeQuietly(reader);
            }
            return null;
        }


        public void onPostExecute(Void result) {

            progressDialog.dismiss();

            // A non-blank error wins over any paths read; only the toast is shown.
            if (!AppUtils.isBlank(errorMessage)) {
                AppUtils.toast(getApplicationContext(), errorMessage);
            } else {
                // An empty result shows a toast instead of the selection dialog.
                if (paths.size() == 0) {
                    AppUtils.toast(getApplicationContext(), getString(2131952447));
                } else {

                    final View v = getLayoutInflater().inflate(2131558805, null, false);
                    final ListView listView = v.findViewById(2131364154);
                    final TextView statusView = v.findViewById(2131363513);
                    statusView.setTextColor(AppUtils.getTextColor(getApplicationContext()));
                    final CheckBox boxAll = v.findViewById(2131362377);
                    final CheckBox boxNone = v.findViewById(2131362382);
                    final Button selectAllButton = v.findViewById(2131362368);
                    final MaterialEditText pathText = v.findViewById(2131363159);
                    pathText.setText(AppUtils.getSettings(getApplicationContext()).getDownloadDir());
                    final AtomicBoolean originalAll = new AtomicBoolean(false);

                    final ItemAdapter adapter = new ItemAdapter(getApplicationContext(), buildEntries(originalAll));
                    final AtomicBoolean selectedAll = new AtomicBoolean(false);
                    listView.setAdapter(adapter);
                    // With more than 15 entries, boxNone starts checked.
                    if (adapter.getCount() > 15) {
                        boxNone.setChecked(true);
                    }
                    v.findViewById(2131362727).setOnClickListener(view -> onClearClick(pathText, view));
                    v.findViewById(2131362726).setOnClickListener(view -> onSelectClick(pathText, view));
                    boxAll.setOnClickListener(view -> onBoxClick(adapter, boxAll, view));
                    selectAllButton.setOnClickListener(view -> dispatchSelectionClick(this, adapter, selectedAll, selectAllButton, statusView, listView, boxAll, boxNone, view));
                    // The select-all button appears only when buildEntries sets originalAll.
                    if (originalAll.get()) {
                        selectAllButton.setVisibility(View.VISIBLE);
                    }
                    new MaterialDialog.Builder(MainActivity.this)
                            .title(getString(2131951679) + "!")
                            .cancelable(false)
                            .canceledOnTouchOutside(false)
                            .actionIcon(isDarkTheme() ? 2131231558 : 2131231559, (d, view) -> onOkClick(adapter, d, view))
                            .customView(v, false)
                            .positiveText(getString(2131951671))
                            .negativeText(getString(2131951665))
                            .neutralText(getString(2131951679))
                            .onPositive((d, oi) -> startMoveTask(adapter, selectedAll, boxNone, pathText, d, oi))
                            .onNeutral((d, oi) -> onNeutralClick(d, oi))
                            .onNegative((d, oi) -> startCopyTask(adapter, selectedAll, boxNone, pathText, d, oi))
                            .dismissListener(di -> onDismissClick(pathText, di))
                            .dismissListener(new DismissListener() {
                                @Override
                                public void onDialogDismiss(DialogInterface dialog) {
                                    // Dismissing the dialog in any way also clears the activity
                                    // result listener.
                                    setActivityResultListener(null);
                                }
                            })
                            .show();

                }
            }
        }

        public class ItemAdapter extends ArrayAdapter {

            public int limit = 1;
            public final List items = new ArrayList<>();

            public ItemAdapter(Context context, List items) {
                super(context, 0, items);
                // ArrayAdapter keeps the list it was given as its backing store, so clear() in
                // toggleFilter empties that list. This separate copy keeps the full set of entries
                // so the view can be rebuilt in either filter mode.
                this.items.clear();
                this.items.addAll(items);
            }

            public static void toggleChecked(DownloadEntry item, ViewHolder holder, View view) {
                item.checked = !item.checked;
                holder.checkBox.setChecked(item.checked);
            }

            public static List getItems(ItemAdapter adapter) {
                return adapter.items;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final DownloadEntry item = (DownloadEntry) getItem(position);
                final ViewHolder holder;

                // A fresh row is inflated only when none is recycled; otherwise its holder is
                // taken back from the row's tag.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(2131558804, parent, false);
                    holder = new ViewHolder();
                    holder.row = convertView.findViewById(2131363812);
                    holder.checkBox = convertView.findViewById(androidx.appcompat.R.id.checkbox);
                    holder.nameView = convertView.findViewById(com.ironsource.adapters.aps.R.id.url);
                    holder.sizeView = convertView.findViewById(2131362693);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // The listener is set again on every bind because a recycled row must toggle the
                // entry it now shows, not the one it was created for.
                holder.row.setOnClickListener(view -> toggleChecked(item, holder, view));
                holder.checkBox.setChecked(item.checked);
                holder.nameView.setText(item.url);
                holder.sizeView.setTextWithVisibility(item.sizeText);

                return convertView;
            }

            public int getLimit() {
                // Negative limits read as 0 here, while getRawLimit returns the value as stored.
                return Math.max(limit, 0);
            }

            public int getRawLimit() {
                return limit;
            }

            public void setAllChecked(boolean checked) {
                try {
                    // This only touches entries currently in the adapter, so entries hidden by the
                    // filter keep their old checked state.
                    for (int i = 0; i < getCount(); i++) {
                        DownloadEntry q = (DownloadEntry) getItem(i);
                        q.checked = checked;
                    }
                } catch (Exception e) {
                }
            }

            public void setLimit(int limit) {
                this.limit = limit;
            }

            /**
             * Only entries currently shown are returned; a checked entry hidden by the filter is
             * left out.
             */
            /** The choice made in the options dialog (what the copy or move adds). */
            public int selectedIndex;

            public void setSelectAll(boolean checked) {
                setAllChecked(checked);
            }

            public List getSelected() {
                return getCheckedItems();
            }

            public void setSelectedIndex(int index) {
                selectedIndex = index;
            }

            public int getSelectedIndex() {
                return selectedIndex;
            }

            public List getCheckedItems() {
                List list = new ArrayList<>();
                for (int i = 0; i < getCount(); i++) {
                    if (((DownloadEntry) getItem(i)).checked) {
                        list.add((DownloadEntry) getItem(i));
                    }
                }
                return list;
            }

        }

        public class ViewHolder {
            public ETextView sizeView;
            public CheckBox checkBox;
            public View row;
            public ETextView nameView;

            public ViewHolder() {
            }
        }
    }
    public DownloadListAdapter downloadAdapter;

    public volatile int listId = 2131362483;

    public final AtomicInteger activeCount = new AtomicInteger(0);
    public final AtomicBoolean loading = new AtomicBoolean(false);

    public static class DownloadEntry {
        public String url;
        public String sizeText;
        public boolean checked;

        public DownloadEntry(String url, String size, boolean checked) {
            this.url = url;
            // The size is formatted once, when the entry is built; sizeText holds display text,
            // not the raw size.
            this.sizeText = AppUtils.formatSize(size);
            this.checked = checked;
        }
    }

    public class LoadDownloadsTask extends BackgroundTask2 {

        public boolean showCompleted;

        public LoadDownloadsTask() {
        }

        @Override
        public void onPostExecute(Object result) {
            // Bridges the untyped callback to the typed overload below.
            onPostExecute((Void) result);
        }

        @Override
        public void onPreExecute() {
            try {
                final String tag = getPagerAdapter(MainActivity.this).getFilterKey(getViewPager(MainActivity.this).getCurrentItem());
                if (tag != null) {
                    // Only the tab whose tag is "8" loads with showCompleted true; a null tag, or
                    // any exception while reading the pager, also falls back to true.
                    showCompleted = tag.equals("8");
                } else {
                    showCompleted = true;
                }
            } catch (Exception e) {
                showCompleted = true;
            }
            startLoading(MainActivity.this);
        }


        @Override
        public Void doInBackground() {
            try {
                SystemClock.sleep(100);
            } catch (Throwable e) {
            }
            try {
                List<DownloadInfo> list = DownloadManager.getInstance().getDownloads(showCompleted);
                // The loaded flag is set as soon as the query returns, before the map is rebuilt,
                // and it stays set even if the rebuild below fails.
                getLoaded(MainActivity.this).set(true);
                try {
                    // The map is emptied and rebuilt on every load. If getDownloads throws, this
                    // point is never reached, so the map and the loaded flag keep their previous
                    // state. If the loop throws partway, the map is left partly filled.
                    getDownloadMap(MainActivity.this).clear();
                    for (DownloadInfo info : list) {
                        // Start and end from the pair stored under info.getId() are copied onto the
                        // info before deciding whether to keep it.
                        IntegerPair pair = (IntegerPair) getDownloadStateMap(MainActivity.this).get(info.getId());
                        if (pair != null) {
                            info.setStatus(pair.getFirst()).setRetryCount(pair.getSecond());
                        }
                        // An entry is dropped only when isRunning() is true and a pair was found.
                        // Entries sharing the same getKey() key overwrite each other, so the last one
                        // in list order wins.
                        if (!info.isRunning() || pair == null) {
                            getDownloadMap(MainActivity.this).put(info.getKey(), info);
                        }
                    }
                } catch (Exception e) {
                }
                list.clear();
            } catch (Exception e) {
            }
            return null;
        }

        public void onPostExecute(Void result) {
            // Loading ends with every load, so the pages show again and the next reload may start.
            setLoading(MainActivity.this, false);
            getPagerAdapter(MainActivity.this).refreshTabs(getSortKey(MainActivity.this), getSortOrder(MainActivity.this), getFilterKey(MainActivity.this), getFilterValue(MainActivity.this), false, true);

            MainActivity.this.updateNavCounts(true);
        }
    }

    public static class DownloadListFragment extends MyFragment {

        public DownloadAdapter adapter;
        public LinearLayout emptyLayout;
        public MyTextView emptyText;
        public EButton cancelAllButton, deleteAllButton;
        public String sortKey, sortOrder;
        public EButton negativeButton, positiveButton;
        public RecyclerView listView;
        public TextView countView;
        public SwipeRefreshLayout swipeLayout;

        public int listId = 2131362483;
        /**
         * The comparator starts from the same id that listId is initialised to.
         */
        public final DownloadComparator comparator = new DownloadComparator(2131362483);

        public final AtomicBoolean busy = new AtomicBoolean(false);

        // Fills up to five key/value rows from the download's extra info map
        public static void showExtraInfo(ETextView infoView, DownloadInfo info, View layout, View infoLayout) {
            // "-" is the placeholder shown until at least one row is filled.
            infoView.setTextIfChanged("-");
            try {
                Map map = info.getDetails();
                if (map != null && map.size() > 0) {
                    // There are exactly five rows. Map entries fill them in the map's iteration
                    // order, and any entries past the fifth are ignored.
                    List rows = new ArrayList<>(5);
                    rows.add(new Triple2(layout.findViewById(2131362127), (ETextView) layout.findViewById(2131362121),
                            (ETextView) layout.findViewById(2131362132)));
                    rows.add(new Triple2(layout.findViewById(2131362128), (ETextView) layout.findViewById(2131362122),
                            (ETextView) layout.findViewById(2131362133)));
                    rows.add(new Triple2(layout.findViewById(2131362129), (ETextView) layout.findViewById(2131362123),
                            (ETextView) layout.findViewById(2131362134)));
                    rows.add(new Triple2(layout.findViewById(2131362130), (ETextView) layout.findViewById(2131362124),
                            (ETextView) layout.findViewById(2131362135)));
                    rows.add(new Triple2(layout.findViewById(2131362131), (ETextView) layout.findViewById(2131362125),
                            (ETextView) layout.findViewById(2131362136)));
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        if (rows.size() == 0) {
                            break;
                        }
                        Triple2 row = (Triple2) rows.remove(0);
                        if (row != null) {
                            ((ETextView) row.second).setText((CharSequence) entry.getKey());
                            ((ETextView) row.third).setText((CharSequence) entry.getValue());
                        }
                    }
                    // Rows left unfilled are hidden, so a map with two entries shows two rows.
                    for (Triple2 row : (List<Triple2>) rows) {
                        ((View) row.first).setVisibility(View.GONE);
                    }
                    rows.clear();
                    infoView.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);
                    // A null or empty map leaves the visibility of both views unchanged, showing
                    // only the placeholder text. Any exception switches back to the plain info
                    // view.
                    return;
                }
            } catch (Throwable e) {
                infoView.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Each of these static helpers forwards its arguments unchanged to the fragment method of
         * matching name.
         */
        public static void callApplyText(DownloadListFragment fragment, String text) {
            fragment.applyText(text);
        }

        public static void callBindExtraInfo(DownloadListFragment fragment, DownloadInfo info, ETextView infoView, View layout, View infoLayout) {
            showExtraInfo(infoView, info, layout, infoLayout);
        }

        public static void callOpenItem(DownloadListFragment fragment, DownloadInfo info) {
            fragment.openItem(info);
        }

        public static void callReload(DownloadListFragment fragment, boolean first, boolean second) {
            fragment.reload(first, second);
        }

        /**
         * Has the activity load the downloads again; showProgress shows the pull-to-refresh
         * indicator meanwhile.
         */
        public final void reload(boolean showProgress, boolean force) {
            setRefreshing(showProgress);
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.reloadList(force);
            }
        }

        public static void callHandleMenuItem(DownloadListFragment fragment, MenuItem item) {
            fragment.handleMenuItem(item);
        }

        /**
         * All the toggleOn* helpers flip the checkbox and ignore the clicked view.
         */
        public static void toggleOnClick(CheckBox box, View view) {
            box.setChecked(!box.isChecked());
        }

        public static boolean callHandleSelection(DownloadListFragment fragment, Set set) {
            return fragment.removeMatchingDownloads(set);
        }

        public static boolean callHandleItemMenu(DownloadListFragment fragment, DownloadInfo info, MenuItem item) {
            return fragment.handleItemMenu(info, item);
        }

        public static String getSortOrder(DownloadListFragment fragment) {
            return fragment.sortOrder;
        }

        public static int getListId(DownloadListFragment fragment) {
            return fragment.listId;
        }

        public static void callSetSelectionMode(DownloadListFragment fragment, boolean enabled) {
            fragment.setSelectionMode(enabled);
        }

        public static void callHandleMenuChoice(DownloadListFragment fragment, MenuItem item, int which, CharSequence[] choices) {
            fragment.handleMenuChoice(item, which, choices);
        }

        public static void callRefreshItem(DownloadListFragment fragment, DownloadInfo info, boolean flag) {
            fragment.refreshItem(info, flag);
        }

        /**
         * Puts info in place of the row that has its key; with rebind the row is drawn again. A
         * download that has no row is left out.
         */
        public final void updateItem(DownloadInfo info, boolean rebind) {
            if (adapter == null || info == null) {
                return;
            }
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (info.getKey().equals(adapter.getItem(i).getKey())) {
                    // the row's download, not the pending marks of infoMap (those keep the row's menu shut)
                    adapter.getItems().set(i, info);
                    if (rebind) {
                        adapter.notifyItemChanged(i);
                    }
                    return;
                }
            }
        }

        /**
         * Draws the row of info again, or with all every row of the list.
         */
        public final void refreshItem(DownloadInfo info, boolean all) {
            if (all) {
                refreshList();
            } else {
                updateItem(info, true);
            }
        }

        public static DownloadAdapter getAdapter(DownloadListFragment fragment) {
            return fragment.adapter;
        }

        /**
         * Input is accepted without acting on it.
         */
        public static void ignoreInput(MaterialDialog dialog, CharSequence input) {
        }

        public static void setTextAndTag(TextView view, String tag, String text) {
            view.setText(text);
            view.setTag(tag);
        }

        /**
         * Any dialog action unchecks the box, whichever button was pressed.
         */
        public static void uncheckOnAction(CheckBox box, MaterialDialog dialog, Sentiment which) {
            box.setChecked(false);
        }

        public static void toggleOnRowClick(CheckBox box, View view) {
            box.setChecked(!box.isChecked());
        }

        public static void toggleOnLabelClick(CheckBox box, View view) {
            box.setChecked(!box.isChecked());
        }

        public static void toggleOnTitleClick(CheckBox box, View view) {
            box.setChecked(!box.isChecked());
        }

        public static void toggleOnIconClick(CheckBox box, View view) {
            box.setChecked(!box.isChecked());
        }

        public static void toggleOnTextClick(CheckBox box, View view) {
            box.setChecked(!box.isChecked());
        }

        public static void toggleOnItemClick(CheckBox box, View view) {
            box.setChecked(!box.isChecked());
        }

        /**
         * Any dialog action checks the box, whichever button was pressed.
         */
        public static void checkOnAction(CheckBox box, MaterialDialog dialog, Sentiment which) {
            box.setChecked(true);
        }

        public static void ignoreInputChange(MaterialDialog dialog, CharSequence input) {
        }

        public static void dismissDialog(MaterialDialog dialog, Sentiment which) {
            dialog.dismiss();
        }
        public String sectionNumber;
        public String sectionLabel;
        public TextView emptyMessage;
        public RecyclerView recyclerView;
        public SwipeRefreshLayout swipeRefresh;
        public int sortId = 2131362483;
        public EButton importButton;
        public EButton browseButton;
        public EButton sampleButton;
        public EButton pasteButton;

        /**
         * Both arguments are read back in onCreateView, which falls back to defaults when they are
         * null or zero.
         */
        public static DownloadListFragment newInstance(String sectionNumber, int sort_id) {
            DownloadListFragment fragment = new DownloadListFragment();
            Bundle args = new Bundle();
            args.putInt("sort_id", sort_id);
            args.putString("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        // Notifies the adapter about the rows whose keys are all found in the given set.
        private synchronized boolean removeMatchingDownloads(Set<String> targetKeys) {
            // An empty set returns false without touching the adapter. Note that the set is
            // consumed: every key that matches a row is removed from it.
            if (targetKeys.size() > 0) {
                List<Integer> indexes = new ArrayList<>(targetKeys.size());
                // Stops scanning as soon as every key has been matched.
                for (int i = 0; i < adapter.getItemCount() && targetKeys.size() > 0; i++) {
                    // Set.remove returns true only the first time a key is seen. If two rows share
                    // a key, only the first one is notified.
                    if (targetKeys.remove(adapter.getItem(i).getKey())) {
                        indexes.add(i);
                    }
                }
                // Notifications go out only when every key matched a row. On a partial match
                // nothing is notified, false is returned, and the set keeps just the unmatched
                // keys.
                if (targetKeys.size() == 0) {
                    // Adapter notifications must run on the main thread. Off it, the work is
                    // posted there and this thread blocks until it finishes.
                    if (!JsonHelper.getInstance().isMainThread()) {
                        CountDownLatch latch = new CountDownLatch(1);
                        JsonHelper.getInstance().post(() -> {
                            notifyChangedItems(indexes, latch);
                        });
                        try {
                            // Returns false if the main thread did not count down within 3000 ms.
                            // The posted notifications may still run after that.
                            return latch.await(3000, TimeUnit.MILLISECONDS);
                        } catch (Throwable ignored) {
                            // An interrupted wait is reported as success even though the
                            // notifications may not have run.
                            return true;
                        }
                    }
                    // Already on the main thread, so the rows are notified directly.
                    for (Integer index : indexes) {
                        adapter.notifyItemChanged(index);
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A missing section number becomes "", which falls through to the download-list branch
            // below.
            sectionNumber = getArguments().getString("section_number");
            if (sectionNumber == null) {
                sectionNumber = "";
            }
            // getInt yields 0 when the key is absent, so 0 is treated as unset and replaced by the
            // same default used for defaultSortId.
            sortId = getArguments().getInt("sort_id");
            if (sortId == 0) {
                sortId = 2131362483;
            }
            // Section "10" shows the scheduler settings instead of a download list
            if (sectionNumber.equals("10")) {
                View view = inflater.inflate(2131559068, container, false);
                try {
                    // Extra bottom padding keeps the content clear of a visible banner. If the
                    // banner has not been measured yet its height is 0 and no padding is added. A
                    // missing activity or banner is swallowed by the catch.
                    View bannerView = ((MainActivity) getActivity()).bottomBanner;
                    if (bannerView.getVisibility() == View.VISIBLE) {
                        int height = bannerView.getMeasuredHeight();
                        if (height > 0) {
                            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom() + height);
                        }
                    }
                } catch (Throwable ignored) {
                }
                Scheduler currentScheduler = AppUtils.getScheduler(getActivity(), false);
                // On Android Q and later the start and stop labels are rebuilt with a "10+" badge
                // appended. The text set at 209 and 210 goes into different views looked up by
                // other ids.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    TextView tvSchedulerStart = view.findViewById(2131363981);
                    TextView tvSchedulerStop = view.findViewById(2131363980);
                    tvSchedulerStart.setText(TextUtils.concat(getString(2131953950), " (", AppUtils.formatBadge(getString(2131952606, "10+")), ")"));
                    tvSchedulerStop.setText(TextUtils.concat(getString(2131953945), " (", AppUtils.formatBadge(getString(2131952606, "10+")), ")"));
                }
                final View schedulerContent = view.findViewById(com.amazon.aps.ads.R.id.content);
                CheckBox enabledBox = (CheckBox) view.findViewById(2131363746);
                CheckBox alarmClockBox = (CheckBox) view.findViewById(2131362142);
                CheckBox wifiOnlyBox = (CheckBox) view.findViewById(2131364202);
                CheckBox wifiOnBox = (CheckBox) view.findViewById(2131364206);
                CheckBox wifiOffBox = (CheckBox) view.findViewById(2131364204);
                CheckBox notificationDisabledBox = (CheckBox) view.findViewById(2131363532);
                CheckBox vibrationBox = (CheckBox) view.findViewById(2131364169);
                CheckBox soundBox = (CheckBox) view.findViewById(2131363876);
                TextView tvSchedulerStart = view.findViewById(sg.bigo.ads.R.id.start);
                TextView tvSchedulerStop = view.findViewById(com.google.android.material.R.id.stop);
                View enabledLayout = view.findViewById(2131363747);
                View startLayout = view.findViewById(2131363939);
                View stopLayout = view.findViewById(2131363954);
                View alarmClockLayout = view.findViewById(2131362141);
                View wifiOnlyLayout = view.findViewById(2131364203);
                View wifiOnLayout = view.findViewById(2131364207);
                View wifiOffLayout = view.findViewById(2131364205);
                View downLimitLayout = view.findViewById(2131363899);
                TextView tvDownLimit = view.findViewById(2131363900);
                SeekBar downLimitBar = (SeekBar) view.findViewById(2131363896);
                CheckBox downLimitBox = (CheckBox) view.findViewById(2131363897);
                View notificationDisabledLayout = view.findViewById(2131363533);
                View vibrationLayout = view.findViewById(2131364170);
                View soundLayout = view.findViewById(2131363877);
                View ringtoneLayout = view.findViewById(2131363728);
                TextView ringtoneValue = view.findViewById(2131363727);
                TextView retryValue = view.findViewById(2131362474);
                View retryLayout = view.findViewById(2131363715);
                TextView alarmInfo = view.findViewById(2131362766);
                alarmInfo.setTextColor(AppUtils.getAccentColor(getActivity().getApplicationContext()));
                tvDownLimit.setText(Html.fromHtml(getString(2131952346, "<b>" + getString(R.string.max) + "</b>")));
                downLimitBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The top of the bar means no limit and shows the "max" label. Any lower
                        // position is shown as a speed.
                        if (progress == seekBar.getMax()) {
                            tvDownLimit.setText(Html.fromHtml(getString(2131952346, "<b>" + getString(R.string.max) + "</b>")));
                        } else {
                            tvDownLimit.setText(Html.fromHtml(getString(2131952346, "<b>" + AppUtils.formatSpeed(getActivity(), progress, false) + "</b>")));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                tvSchedulerStart.setText(AppUtils.formatTime(currentScheduler.getStart()));
                tvSchedulerStop.setText(AppUtils.formatTime(currentScheduler.getStop()));
                // The tags hold the raw start and stop values. The visible text is only the
                // formatted form, so the save handler should read from the tags.
                tvSchedulerStart.setTag(currentScheduler.getStart());
                tvSchedulerStop.setTag(currentScheduler.getStop());
                // Initial enablement mirrors the stored scheduler. The ringtone and speed-limit
                // rows are enabled only when the scheduler and their own option are both on.
                setViewEnabled(schedulerContent, currentScheduler.isEnabled());
                setViewEnabled(ringtoneLayout, currentScheduler.isEnabled() && currentScheduler.isSound());
                setViewEnabled(downLimitLayout, currentScheduler.isEnabled() && currentScheduler.isSpeedLimitEnabled());
                // These listeners are attached before the stored values are applied further down.
                // The setChecked calls there can therefore trigger them.
                enabledBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateSchedulerViews(schedulerContent, ringtoneLayout, soundBox, downLimitLayout, downLimitBox, buttonView, isChecked));
                enabledLayout.setOnClickListener(v -> toggleOnClick(enabledBox, v));
                alarmClockLayout.setOnClickListener(v -> toggleOnClick(alarmClockBox, v));
                wifiOnlyLayout.setOnClickListener(v -> toggleOnClick(wifiOnlyBox, v));
                wifiOnLayout.setOnClickListener(v -> toggleOnClick(wifiOnBox, v));
                wifiOffLayout.setOnClickListener(v -> toggleOnClick(wifiOffBox, v));
                downLimitBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onSpeedLimitChanged(downLimitLayout, enabledBox, compoundButton, isChecked));
                notificationDisabledLayout.setOnClickListener(v -> toggleOnClick(notificationDisabledBox, v));
                vibrationLayout.setOnClickListener(v -> toggleOnClick(vibrationBox, v));
                soundBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onSoundChanged(ringtoneLayout, enabledBox, compoundButton, isChecked));
                soundLayout.setOnClickListener(v -> toggleOnClick(soundBox, v));
                ringtoneLayout.setOnClickListener(v -> onRingtoneClick(ringtoneValue, v));
                retryLayout.setOnClickListener(v -> onRetryClick(retryValue, v));
                startLayout.setOnClickListener(v -> onStartTimeClick(tvSchedulerStart, v));
                stopLayout.setOnClickListener(v -> onStopTimeClick(tvSchedulerStop, v));
                enabledBox.setChecked(currentScheduler.isEnabled());
                alarmClockBox.setChecked(currentScheduler.isAlarmClock());
                downLimitBox.setChecked(currentScheduler.isSpeedLimitEnabled());
                // The stored limit is converted to a bar position, which also sets the label
                // through the listener above.
                downLimitBar.setProgress(AppUtils.toProgress(currentScheduler.getDownLimit(false), false));
                wifiOnlyBox.setChecked(currentScheduler.isWifi());
                wifiOnBox.setChecked(currentScheduler.isWifiOn());
                wifiOffBox.setChecked(currentScheduler.isWifiOff());
                notificationDisabledBox.setChecked(currentScheduler.isNotificationDisabled());
                notificationDisabledBox.setOnClickListener(v -> onNotificationBoxClick(notificationDisabledBox, v));
                vibrationBox.setChecked(currentScheduler.isVibration());
                soundBox.setChecked(currentScheduler.isSound());
                try {
                    new BackgroundTask2() {
                        @Override
                        public StringPair doInBackground() {
                            try {
                                // If the stored ringtone is the default and the scheduler is not
                                // valid, the system default ringtone URI is resolved instead. When
                                // that URI is null, nothing is returned and the row keeps its
                                // layout text.
                                if (AppUtils.isDefaultRingtone(currentScheduler.getRingtone()) && !currentScheduler.isValid()) {
                                    Uri uri = AppUtils.defaultNotificationUri();
                                    if (uri != null) {
                                        String sUri = uri.toString();
                                        String ringtoneName = RingtonePicker.getRingtoneTitle(getActivity(), sUri, AppUtils.getFileNameFromUrl(sUri));
                                        return new StringPair(ringtoneName, sUri);
                                    }
                                } else {
                                    // The fallback display name is a fixed string for the default
                                    // ringtone, or otherwise the file name taken from the stored
                                    // URI.
                                    String rName = RingtonePicker.getRingtoneTitle(getActivity(), currentScheduler.getRingtone(),
                                            AppUtils.isDefaultRingtone(currentScheduler.getRingtone()) ? getString(2131953433) : AppUtils.getFileNameFromUrl(currentScheduler.getRingtone()));
                                    return new StringPair(rName, currentScheduler.getRingtone());
                                }
                            } catch (Throwable ignored) {
                            }
                            // Reached on failure or a null default URI. applyRingtone then leaves
                            // the row unchanged.
                            return null;
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            applyRingtone((StringPair) result);
                        }

                        // The text holds the display name and the tag holds the ringtone URI.
                        public void applyRingtone(StringPair value) {
                            if (value != null) {
                                ringtoneValue.setText(value.getKey());
                                ringtoneValue.setTag(value.getValue());
                            }
                        }
                    }.execute();
                } catch (Throwable ignored) {
                }
                // A negative retry count is shown as a fixed string rather than a number.
                retryValue.setText(currentScheduler.getRetryCount() >= 0 ? String.valueOf(currentScheduler.getRetryCount()) : getString(2131951743));
                // These final copies are what the save lambda below captures, so it reads the
                // views' state at click time.
                final CheckBox f1boxSchedulerEnabled = enabledBox;
                final TextView f2edtSchedulerStart = tvSchedulerStart;
                final TextView f3edtSchedulerStop = tvSchedulerStop;
                final CheckBox f4boxAlarmClock = alarmClockBox;
                final CheckBox f5boxWifiOnly = wifiOnlyBox;
                final CheckBox f6boxWifiOn = wifiOnBox;
                final CheckBox f7boxWifiOff = wifiOffBox;
                final CheckBox f8boxNotified = notificationDisabledBox;
                final CheckBox f9boxVibration = vibrationBox;
                final CheckBox f10boxSilently = soundBox;
                final TextView f11edtRingtoneValue = ringtoneValue;
                final TextView f12edtRetryValue = retryValue;
                final CheckBox f13boxSpeedLimit = downLimitBox;
                final SeekBar f14bupDownLimit = downLimitBar;
                view.findViewById(2131362678).setOnClickListener(view1 -> onSaveSchedule(f1boxSchedulerEnabled, f2edtSchedulerStart, f3edtSchedulerStop, f4boxAlarmClock, f5boxWifiOnly, f6boxWifiOn, f7boxWifiOff, f8boxNotified, f9boxVibration, f10boxSilently, f11edtRingtoneValue, f12edtRetryValue, f13boxSpeedLimit, f14bupDownLimit, view1));
                return view;
            } else {
                View rootView = inflater.inflate(2131558746, container, false);
                swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(2131363978);
                // A configured primary color takes precedence over the theme-dependent spinner
                // colors.
                final Integer aColor = AppUtils.getSettings(getActivity()).getPrimaryColor();
                if (aColor != null) {
                    swipeRefresh.setColorSchemeColors(aColor);
                } else {
                    if (AppUtils.isDarkTheme(getActivity())) {
                        swipeRefresh.setColorSchemeResources(2131099900);
                    } else {
                        swipeRefresh.setColorSchemeResources(2131099676);
                    }
                }
                this.emptyLayout = (LinearLayout) rootView.findViewById(2131363548);
                this.emptyText = (MyTextView) rootView.findViewById(2131363547);
                rootView.findViewById(2131362776).setOnClickListener(v -> onBackClick(v));
                final Integer tColor = AppUtils.getSettings(getActivity()).getHeaderColor();
                if (tColor != null) {
                    emptyText.setTextColor(tColor);
                } else {
                    emptyText.setTextColor(getResources().getColor(2131100774));
                }
                setRefreshing(false);
                this.emptyLayout.setOnClickListener(v -> onEmptyLayoutClick(v));
                recyclerView = (RecyclerView) rootView.findViewById(com.ironsource.adapters.aps.R.id.listView);
                try {
                    View bannerView = ((MainActivity) getActivity()).bottomBanner;
                    if (bannerView.getVisibility() == View.VISIBLE) {
                        int height = bannerView.getMeasuredHeight();
                        if (height > 0) {
                            // Adds 5 dp of spacing on top of the banner height. For example, a 50
                            // px banner with 5 dp = 15 px adds 65 px of bottom padding.
                            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom() + height + AppUtils.dpToPx(getActivity().getApplicationContext(), 5));
                        }
                    }
                } catch (Throwable ignored) {
                }
                emptyMessage = rootView.findViewById(2131363513);
                emptyMessage.setTextColor(AppUtils.getAccentColor(getActivity().getApplicationContext()));
                importButton = rootView.findViewById(2131364191);
                browseButton = rootView.findViewById(2131362874);
                sampleButton = rootView.findViewById(2131363692);
                pasteButton = rootView.findViewById(2131364058);
                importButton.setOnClickListener(v -> onImportClick(v));
                browseButton.setOnClickListener(v -> onPasteClick(v));
                sampleButton.setOnClickListener(v -> onBrowseClick(v));
                pasteButton.setOnClickListener(v -> onSampleClick(v));
                swipeRefresh.setOnChildScrollUpCallback((parent, child) -> canChildScrollUp(parent, child));
                swipeRefresh.setOnRefreshListener(() -> onRefreshRequested());
                // The adapter only shows downloads that belong to this fragment's section number.
                this.adapter = new DownloadAdapter(MainActivity.getPagerAdapter((MainActivity) getActivity()).getFilteredDownloads(sectionNumber, true), AppUtils.isDarkTheme(getActivity()));
                this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                this.recyclerView.setItemAnimator(null);
                this.recyclerView.setAdapter(adapter);
                // With an empty list, section "1" for non-pro users shows the action buttons and
                // hides the message. Every other case shows only the message.
                if (adapter.getItemCount() == 0) {
                    emptyMessage.setVisibility(sectionNumber.equals("1") && !AppUtils.getSettings(getActivity()).isProUser() ? View.GONE : View.VISIBLE);
                    importButton.setVisibility(sectionNumber.equals("1") && !AppUtils.getSettings(getActivity()).isProUser() ? View.VISIBLE : View.GONE);
                    // The browse button additionally needs a non-empty special folder setting.
                    browseButton.setVisibility(sectionNumber.equals("1") && !AppUtils.getSettings(getActivity()).isProUser() && !TextUtils.isEmpty(AppUtils.getSettings(getActivity()).getSpecialFolder()) ? View.VISIBLE : View.GONE);
                    sampleButton.setVisibility(sectionNumber.equals("1") && !AppUtils.getSettings(getActivity()).isProUser() ? View.VISIBLE : View.GONE);
                    pasteButton.setVisibility(sectionNumber.equals("1") && !AppUtils.getSettings(getActivity()).isProUser() ? View.VISIBLE : View.GONE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyMessage.setVisibility(View.GONE);
                    importButton.setVisibility(View.GONE);
                    browseButton.setVisibility(View.GONE);
                    sampleButton.setVisibility(View.GONE);
                    pasteButton.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                return rootView;
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            try {
                super.onSaveInstanceState(outState);
            } catch (Throwable ignored) {
                // state-saving failures are ignored
            }
        }

        public static void ignoreDialog(MaterialDialog dialog, CharSequence input) {
        }

        /**
         * Confirming the dialog leaves the box checked.
         */
        public static void checkOnConfirm(CheckBox checkbox, MaterialDialog dialog, Sentiment v2) {
            checkbox.setChecked(true);
        }

        /**
         * Cancelling the dialog reverts the box to unchecked.
         */
        public static void uncheckOnCancel(CheckBox checkbox, MaterialDialog dialog, Sentiment v2) {
            checkbox.setChecked(false);
        }

        /**
         * The button and progress views are switched before the null check. They change even when
         * no thread is supplied.
         */
        public final void startThreadedDownload(Button btnStartDownload, TextView progressView, HandlerThread handlerThread, DownloadInfo info, AtomicBoolean isWaiting, MaterialDialog errorDialog, View v3) {
            btnStartDownload.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            if (handlerThread == null) return;
            try {
                // A HandlerThread can be started only once. A second call throws
                // IllegalThreadStateException, which the catch swallows, so nothing is posted.
                handlerThread.start();
                // The download work runs on the handler thread's looper, off the main thread.
                new Handler(handlerThread.getLooper()).post(() -> computeMd5(info, isWaiting, errorDialog, progressView));
            } catch (Throwable ignored) {
            }
        }

        public final void removeDownload(boolean fromExceptions, DownloadInfo downloadInfo, MaterialDialog dialog, Sentiment v2) {
            new RemoveDownloadTask(this, (MainActivity) getActivity(), fromExceptions, downloadInfo).execute();
        }

        public final void cancelDownload(boolean fromExceptions, DownloadInfo downloadInfo, MaterialDialog dialog, Sentiment v2) {
            new CancelDownloadTask(this, (MainActivity) getActivity(), fromExceptions, downloadInfo).execute();
        }

        /**
         * The ringtone and speed-limit rows are enabled only while the scheduler box and their own
         * box are both checked.
         */
        public final void updateSchedulerViews(View schedulerContent, View ringtoneLayout, CheckBox soundBox, View downLimitLayout, CheckBox downLimitBox, CompoundButton compoundButton, boolean isChecked) {
            setViewEnabled(schedulerContent, isChecked);
            setViewEnabled(ringtoneLayout, isChecked && soundBox.isChecked());
            setViewEnabled(downLimitLayout, isChecked && downLimitBox.isChecked());
        }

        public final void notifyChangedItems(List<Integer> indexes, CountDownLatch latch) {
            try {
                for (Integer index : indexes) {
                    adapter.notifyItemChanged(index);
                }
            } catch (Throwable ignored) {
            }
            // countDown sits outside the try so the waiting thread is always released, even when a
            // notification throws.
            latch.countDown();
        }

        public boolean isRefreshingNow() {
            try {
                // swipeRefresh is never assigned in the scheduler section ("10"), so that fragment
                // always reports false here.
                if (swipeRefresh != null) {
                    return swipeRefresh.isRefreshing();
                }
            } catch (Throwable ignored) {
            }
            return false;
        }

		public String mode;
		public String label;
		public RecyclerView list;
		public LinearLayout bottomBar;
		public int viewId = R.id.page_pending;

		// Runs the chosen menu action on a download; returns false where a dialog takes over
		public final boolean handleMenuItem(final DownloadInfo info, MenuItem item) {
			if (item.getItemId() == R.id.action_down) {
				if (info.isStreaming() || info.isTorrent() || info.isCompleted()) {
					new MaterialDialog.Builder(getActivity()).title(getString(2131951655) + "!").cancelable(false)
							.negativeText(getString(2131951665))
							.items(info.isTorrent() ? new String[]{getString(2131952083), getString(2131953103)} : new String[]{getString(2131952083), getString(2131953103), getString(2131953583)})
							.content(AppUtils.toHtml(getString(2131953247))).itemsCallback(new MaterialDialog.ListCallback() {
								@Override
								public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
									if (which == 0) {
										// Same intent as choice 1 except the request code. The
										// result handler tells the two apart only by 133 versus
										// 134, with the uuid in extra_data.
										getActivity().startActivityForResult(new Intent(getActivity(), FolderPicker.class).putExtra("type", 140).putExtra("extra_data", info.getKey()), 133);
									} else if (which == 1) {
										getActivity().startActivityForResult(new Intent(getActivity(), FolderPicker.class).putExtra("type", 140).putExtra("extra_data", info.getKey()), 134);
									} else if (which == 2) {
										applyFileAction(DownloadListFragment.this, info);
									}
									// Runs on every choice, before the picker returns a result.
									callReload(DownloadListFragment.this, false, true);
								}
							}).show();
				} else {
					showMoveDialog(info);
				}
			} else if (item.getItemId() == R.id.action_fdown) {
				DownloadService.download(getActivity().getApplicationContext(), info, false);
			} else if (item.getItemId() == R.id.action_delete) {
				try {
					// The stored mark changes first, so if it throws, the in-memory flag keeps its
					// old value.
					DownloadManager.getInstance().setMarked(info.getKey(), 1);
					info.setScheduled(true);
					AppUtils.toast(getActivity(), getString(2131953928));
				} catch (Throwable e) {
					AppUtils.showError(getActivity(), e.getMessage());
				}
			} else if (item.getItemId() == R.id.action_restore) {
				try {
					DownloadManager.getInstance().setMarked(info.getKey(), 0);
					info.setScheduled(false);
					AppUtils.toast(getActivity(), getString(2131953928));
				} catch (Throwable e) {
					AppUtils.showError(getActivity(), e.getMessage());
					// A failed restore returns early and skips the reload below.
					return true;
				}
				try {
					// A null mode throws here and the catch swallows it, so no reload happens.
					if (mode.equals("9")) {
						MainActivity.reloadDownloads((MainActivity) getActivity());
					}
				} catch (Throwable ignored) {
				}
			} else if (item.getItemId() == R.id.action_pause) {
				DownloadService.pauseDownload(getActivity(), info);
			} else if (item.getItemId() == R.id.action_message) {
				DownloadService.sendAction(getActivity(), info, "idm.internet.download.manager:action_torrent_force_recheck");
			} else if (item.getItemId() == R.id.action_copy) {
				try {
					AppUtils.openDownload(getActivity(), info);
				} catch (Exception e) {
					AppUtils.showError(getActivity(), e.getMessage());
				}
			} else if (item.getItemId() == R.id.action_share) {
				try {
					AppUtils.shareDownload(getActivity(), info);
				} catch (Exception e) {
					AppUtils.showError(getActivity(), e.getMessage());
				}
			} else if (item.getItemId() == R.id.action_folder) {
				try {
					AppUtils.openFolder(getActivity(), info.getDirectory());
				} catch (Exception e) {
					AppUtils.showError(getActivity(), e.getMessage());
				}
			} else if (item.getItemId() == 2131361995) {
				// Rename: the name dialog renames the record (and the file of a finished download)
				// and hands back an error text, null when it worked.
				DownloadDialogs.askFileName((ActivityHost) getActivity(), info, error -> {
					MainActivity.onShowInfoResult(this, (String) error);
					callReload(DownloadListFragment.this, false, true);
				});
				return false;
			} else if (item.getItemId() == R.id.action_rename) {
				new MaterialDialog.Builder(getActivity()).title(getString(me.zhanghai.android.materialprogressbar.R.string.refresh_link) + "!").contentTextSize(16).input(getString(2131953206), "", false, (dialog, input) -> ignoreInput(dialog, input)).inputAllowEmpty(true).positiveText(getString(2131953884)).neutralText(getString(2131954238)).negativeText(getString(2131951665)).onNegative((dialog, which) -> dismissDialog(dialog, which)).onPositive((dialog, which) -> onLinkPositive(info, dialog, which)).onNeutral((dialog, which) -> onLinkNeutral(info, dialog, which)).dismissListener(new DismissListener() {
					@Override
					public void onDialogDismiss(DialogInterface dialog) {
						// Refreshing on dismiss covers every way the dialog closes, not just the
						// buttons.
						callReload(DownloadListFragment.this, false, true);
					}
				}).show();
				return false;
			} else if (item.getItemId() == R.id.action_name) {
				new MaterialDialog.Builder(getActivity()).title(getString(2131954247) + "!").autoDismiss(false).contentTextSize(16).input(getString(2131952747), !info.isSecureUri() ? info.getSourceUrl() : "", false, (dialog, input) -> ignoreInput(dialog, input)).inputAllowEmpty(true).positiveText(getString(2131954238)).negativeText(getString(2131951665)).onNegative((dialog, which) -> dismissDialog(dialog, which)).onPositive((dialog, which) -> onNamePositive(info, dialog, which)).dismissListener(new DismissListener() {
					@Override
					public void onDialogDismiss(DialogInterface dialog) {
						callReload(DownloadListFragment.this, false, true);
					}
				}).show();
				return false;
			} else if (item.getItemId() == R.id.action_chmod) {
				new MaterialDialog.Builder(getActivity()).cancelable(false).title(getString(2131952061)).actionIcon(AppUtils.isDarkTheme(getActivity()) ? 2131231551 : 2131231552, (dialog, view) -> showDetails(info)).content(getString(2131953512)).positiveText(getString(2131951697)).negativeText(getString(2131951683)).onPositive(new MaterialDialog.AppDialogListener() {
					@Override
					public void onClick(MaterialDialog dialog, Sentiment which) {
						new ProgressTask<Void>(getActivity()) {
							@Override
							public Void doInBackground() {
								try {
									// Does nothing unless all four checks are false. Every error
									// is swallowed, so the user only sees the list refresh.
									if (!info.isWorking() && !info.isTorrent() && !info.isSplitType() && !info.isLiveStream()) {
										info.resetProgress(true, true);
										AppUtils.applyDownloadChange(DownloadListFragment.this.getActivity().getApplicationContext(), info, true);
										// A failed removal of the parts still lets the refresh and
										// the new start below run.
										try {
											DownloadManager.getInstance().deleteThreads(info.getKey());
										} catch (Throwable ignored) {
										}
										DownloadUtils.refreshDownloadRecord(DownloadListFragment.this.getActivity().getApplicationContext(), info);
										DownloadService.download(DownloadListFragment.this.getActivity().getApplicationContext(), info, true);
									}
								} catch (Throwable ignored) {
								}
								return null;
							}

							@Override
							public void onPostExecute(Void result) {
								callReload(DownloadListFragment.this, false, true);
								super.onPostExecute(result);
							}
						}.execute();
					}
				}).show();
			} else {
				if (item.getItemId() == R.id.action_restart) {
					// The callback returns false and keeps nothing. The single option is read
					// later through getSelectedIndices(), where null or empty both mean unchecked.
					new MaterialDialog.Builder(getActivity()).title(getString(2131952061)).items(new String[]{getString(2131952189)}).itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
						@Override
						public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
							return false;
						}
					}).content(getString(2131952188, getString(2131953177))).positiveText(getString(2131951668)).negativeText(getString(2131951683)).onPositive(new MaterialDialog.AppDialogListener() {
						@Override
						public void onClick(MaterialDialog choice, Sentiment which) {
							new ProgressTask<Void>(getActivity()) {
								@Override
								public Void doInBackground() {
									try {
										if (info.isBusyOrStreamable()) {
											DownloadService.deleteList(DownloadListFragment.this.getActivity().getApplicationContext(), Arrays.asList(info), choice.getSelectedIndices() != null && choice.getSelectedIndices().length > 0);
											// Holds the background task two seconds before
											// onPostExecute takes the row away.
											SystemClock.sleep(2000);
										} else {
											if (info.isAborted()) {
												try {
													// Prefers the running service. Falls back to queuing
													// by uuid when the host is not MainActivity, the
													// service is null, or queueUrls throws.
													if (DownloadListFragment.this.getActivity() instanceof MainActivity && getDownloadService((MainActivity) DownloadListFragment.this.getActivity()) != null) {
														try {
															getDownloadService((MainActivity) DownloadListFragment.this.getActivity()).removeAll(Arrays.asList(info.getKey()));
														} catch (Throwable e) {
															DownloadService.removeQueue(DownloadListFragment.this.getActivity().getApplicationContext(), new ArrayList<>(Arrays.asList(info.getKey())));
														}
													} else {
														DownloadService.removeQueue(DownloadListFragment.this.getActivity().getApplicationContext(), new ArrayList<>(Arrays.asList(info.getKey())));
													}
												} catch (Throwable ignored) {
												}
											}
											AppUtils.applyDownloadChange(DownloadListFragment.this.getActivity().getApplicationContext(), info, choice.getSelectedIndices() != null && choice.getSelectedIndices().length > 0);
											DownloadManager.getInstance().getRepository().removeAll(Arrays.asList(info.getKey()));
											// The stored path is sent back only when non-empty,
											// keyed by the download's uuid.
											if (!TextUtils.isEmpty(info.getTorrentInfoHash())) {
												HashMap values = new HashMap<>(1);
												values.put(info.getKey(), info.getTorrentInfoHash());
												DownloadService.removeNonRunningTorrents(DownloadListFragment.this.getActivity().getApplicationContext(), values);
											}
										}
									} catch (Throwable ignored) {
									}
									return null;
								}

								@Override
								public void onPostExecute(Void result) {
									super.onPostExecute(result);
									try {
										if (DownloadListFragment.this.getActivity() instanceof MainActivity) {
											// The row leaves the list only when the host is
											// MainActivity; the record refresh below runs either
											// way.
											((MainActivity) DownloadListFragment.this.getActivity()).removeDownload(info);
										}
										DownloadUtils.refreshDownloadRecord(DownloadListFragment.this.getActivity(), info);
									} catch (Exception ignored) {
									}
								}
							}.execute();
						}
					}).dismissListener(new DismissListener() {
						@Override
						public void onDialogDismiss(DialogInterface dialog) {
							callReload(DownloadListFragment.this, false, true);
						}
					}).show();
					return false;
				} else if (item.getItemId() == R.id.action_restart_failed) {
					getActivity().startActivityForResult(new Intent(getActivity(), FolderPicker.class).putExtra("type", 140).putExtra("extra_data", info.getKey()), 130);
				} else if (item.getItemId() == R.id.action_cha) {
					showMoveDialog(info);
					// Returns false without opening a dialog.
					return false;
				} else if (item.getItemId() == R.id.action_retry) {
					startDownload(info);
				} else if (item.getItemId() == R.id.action_simulate_browser_click) {
					DownloadUtils.refreshDownloadRecord(getActivity().getApplicationContext(), info);
					((MainActivity) getActivity()).openInfoDialog(info, new AtomicBoolean(false), true, null, null, true);
				} else if (item.getItemId() == R.id.action_ignore) {
					if (AppUtils.copyToClipboard(getActivity().getApplicationContext(), info.getUrl())) {
						AppUtils.toast(getActivity(), getString(2131952331));
					} else {
						AppUtils.showError(getActivity(), getString(2131952334));
					}
				} else if (item.getItemId() == R.id.action_save) {
					// Copies the two fields joined by a tab; the branch above copies the first
					// alone.
					if (AppUtils.copyToClipboard(getActivity().getApplicationContext(), info.getUrl() + "\t" + info.getFileName())) {
						AppUtils.toast(getActivity(), getString(2131952331));
					} else {
						AppUtils.showError(getActivity(), getString(2131952334));
					}
				} else if (item.getItemId() == R.id.action_settings) {
					// Nothing happens when torrents are not supported.
					if (AppUtils.isTorrentSupported()) {
						getActivity().startActivityForResult(new Intent(getActivity().getApplicationContext(), TorrentDetails.class).putExtra("extra_title", info.getFileName()).putExtra("extra_download_info_uuid", info.getKey()), 121);
					}
				} else if (item.getItemId() == R.id.action_open) {
					// REORDER_TO_FRONT brings an existing instance of the target forward instead
					// of stacking a new one. The list holds the single converted item.
					getActivity().startActivityForResult(new Intent(getActivity().getApplicationContext(), DownloadUtils.getActivityClass(getActivity(), false)).putExtra("reordered", true).putExtra("extra_called_from_within_app", true).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("extra_download_info_list", new ArrayList<>(Collections.singletonList(info.copy(true)))), 120);
				} else if (item.getItemId() == R.id.action_edit) {
					View dialogView = getActivity().getLayoutInflater().inflate(2131558649, null, false);
					final CheckBox scheduleBox = dialogView.findViewById(R.id.checkbox_scheduled);
					final CheckBox retryBox = dialogView.findViewById(R.id.checkbox_retry);
					final CheckBox hiddenCheck = dialogView.findViewById(R.id.checkbox_hidden);
					final TextView sizeLabel = dialogView.findViewById(R.id.textview_max_value);
					final SeekBar sizeBar = dialogView.findViewById(R.id.seekbar_max_size);
					final LinearLayout secondLayout = dialogView.findViewById(R.id.linear_layout_max_secondary);
					final TextView secondLabel = dialogView.findViewById(R.id.textview_max_secondary_value);
					final SeekBar secondBar = dialogView.findViewById(R.id.seekbar_max_size_secondary);
					final SeekBar countBar = dialogView.findViewById(R.id.seekbar_max_count);
					final CheckBox autoNameAlias = dialogView.findViewById(R.id.checkbox_auto_name);
					// The auto-name box is shown and pre-set only when a default path is
					// configured. It is read on save either way.
					if (!TextUtils.isEmpty(AppUtils.getSettings(getActivity()).getDefaultPath())) {
						autoNameAlias.setVisibility(View.VISIBLE);
						autoNameAlias.setChecked(!info.isMoveFile());
					}
					final AtomicBoolean countChanged = new AtomicBoolean(false);
					final AtomicInteger countValue = new AtomicInteger(0);
					scheduleBox.setChecked(info.isWifiOnly());
					retryBox.setChecked(info.isRetryEnabled());
					hiddenCheck.setVisibility(View.GONE);
					try {
						if (info.isSupportsParallel()) {
							// The bar stores count minus one, so a stored count of 8 shows as
							// progress 7 and the label adds the one back. The count falls back to
							// the second value when the first is 0 or less.
							countValue.set(info.getDefaultThreadCount() > 0 ? info.getDefaultThreadCount() : info.getThreadCount());
							// Marks that the count row is live; without it the bar's default
							// progress would overwrite the stored count on save.
							countChanged.set(true);
							// Set before the listener below is attached, so no callback fires for
							// it and the label is written by hand on the next lines.
							countBar.setProgress(countValue.get() - 1);
							final TextView countLabel = dialogView.findViewById(R.id.textview_max_count_value);
							final View countLayout = dialogView.findViewById(R.id.linear_layout_max_count);
							try {
								countLayout.setVisibility(View.VISIBLE);
								countLabel.setText(Html.fromHtml(getString(2131953224, "<b>" + countValue.get() + "</b>")));
								countBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
									@Override
									public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
										countLabel.setText(Html.fromHtml(getString(2131953224, "<b>" + (progress + 1) + "</b>")));
									}

									@Override
									public void onStartTrackingTouch(SeekBar seekBar) {
									}

									@Override
									public void onStopTrackingTouch(SeekBar seekBar) {
									}
								});
							} catch (Throwable ignored) {
							}
						}
					} catch (Throwable ignored) {
					}
					try {
						sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								// The top end of the bar shows the max label instead of a
								// formatted size.
								if (progress == seekBar.getMax()) {
									sizeLabel.setText(Html.fromHtml(getString(2131952346, "<b>" + getString(me.zhanghai.android.materialprogressbar.R.string.max) + "</b>")));
								} else {
									sizeLabel.setText(Html.fromHtml(getString(2131952346, "<b>" + AppUtils.formatSize(getActivity(), progress, false) + "</b>")));
								}
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}
						});
					} catch (Throwable ignored) {
					}
					try {
						secondBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								if (progress == seekBar.getMax()) {
									secondLabel.setText(Html.fromHtml(getString(2131954254, "<b>" + getString(me.zhanghai.android.materialprogressbar.R.string.max) + "</b>")));
								} else {
									secondLabel.setText(Html.fromHtml(getString(2131954254, "<b>" + AppUtils.formatSize(getActivity(), progress, true) + "</b>")));
								}
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}
						});
					} catch (Throwable ignored) {
					}
					// Set after both listeners are attached so the labels follow the starting
					// value. A value equal to the bar's current progress fires no callback and
					// leaves the layout's own label text.
					sizeBar.setProgress(AppUtils.sizeToProgress(info.getDownloadLimit(), false));
					// The second size row appears only for the second check with torrent support.
					if (info.isTorrent() && AppUtils.isTorrentSupported()) {
						secondLayout.setVisibility(View.VISIBLE);
						secondBar.setProgress(AppUtils.sizeToProgress(info.getUploadLimit(), true));
					} else {
						secondLayout.setVisibility(View.GONE);
					}
					new MaterialDialog.Builder(getActivity()).title(getString(2131951985) + "!").negativeText(getString(2131951665)).positiveText(getString(2131951685)).customView(dialogView, true).onPositive(new MaterialDialog.AppDialogListener() {
						@Override
						public void onClick(MaterialDialog dialog, Sentiment which) {
							// The second setter in the chain always gets false, whatever the
							// dialog shows.
							info.setWifiOnly(scheduleBox.isChecked()).setProxy(false).setRetryEnabled(retryBox.isChecked()).setMoveFile(autoNameAlias.isCheckedAndVisible());
							info.setDownloadSpeedLimit(AppUtils.parseSize(sizeBar.getProgress(), false));
							int threadCount = countBar.getProgress() + 1;
							// The count is written back only when its row was shown and the user
							// moved the bar. With a starting count of 4 and the bar moved to
							// progress 5, the count becomes 6. A hidden row leaves the count
							// untouched.
							if (countChanged.get() && countValue.get() != threadCount) {
								info.setDefaultThreadCount(threadCount);
							}
							// Same test as the one that shows the second row, so a hidden bar's
							// value is never saved.
							if (info.isTorrent() && AppUtils.isTorrentSupported()) {
								info.setUploadSpeedLimit(AppUtils.parseSize(secondBar.getProgress(), true));
							}
							// Persisted once, after every field from the dialog is set.
							DownloadManager.getInstance().getRepository().updateInfo(info);
							AppUtils.toast(getActivity(), getString(2131952345));
						}
					}).dismissListener(new DismissListener() {
						@Override
						public void onDialogDismiss(DialogInterface dialog) {
							callReload(DownloadListFragment.this, false, true);
						}
					}).show();
					return false;
				} else if (item.getItemId() == R.id.action_join) {
					if (info.isMegaLink()) {
						DownloadUtils.openUrl(getActivity(), "https://mega.nz/login/aff=AFFILIATE_ID");
					}
				} else if (item.getItemId() == R.id.action_create_account) {
					if (info.isMegaLink()) {
						DownloadUtils.openUrl(getActivity(), "https://mega.nz/register/aff=AFFILIATE_ID");
					}
				} else if (item.getItemId() == 2131361917) {
					// Each of these four branches copies info to a final local. The task keeps the
					// background error message and shows it after the refresh. A blank or null
					// message shows nothing.
					final DownloadInfo info1 = info;
					new ProgressTask<Void>(getActivity()) {
						public String errorMessage;

						@Override
						public Void doInBackground() {
							try {
								DownloadService.forceDownload(DownloadListFragment.this.getActivity(), info1, true);
							} catch (Throwable e) {
								errorMessage = e.getMessage();
							}
							return null;
						}

						@Override
						public void onPostExecute(Void result) {
							callReload(DownloadListFragment.this, false, true);
							super.onPostExecute(result);
							if (!AppUtils.isBlank(errorMessage)) {
								AppUtils.showError(DownloadListFragment.this.getActivity(), errorMessage);
							}
						}
					}.execute();
				} else if (item.getItemId() == 2131361985) {
					final DownloadInfo info2 = info;
					new ProgressTask<Void>(getActivity()) {
						public String errorMessage;

						@Override
						public Void doInBackground() {
							try {
								// These three branches differ only in the two flags: false/false,
								// true/false and false/true.
								DownloadService.download(DownloadListFragment.this.getActivity(), info2, true);
							} catch (Throwable e) {
								errorMessage = e.getMessage();
							}
							return null;
						}

						@Override
						public void onPostExecute(Void result) {
							callReload(DownloadListFragment.this, false, true);
							super.onPostExecute(result);
							if (!AppUtils.isBlank(errorMessage)) {
								AppUtils.showError(DownloadListFragment.this.getActivity(), errorMessage);
							}
						}
					}.execute();
				} else if (item.getItemId() == 2131361986) {
					final DownloadInfo info3 = info;
					new ProgressTask<Void>(getActivity()) {
						public String errorMessage;

						@Override
						public Void doInBackground() {
							try {
								DownloadService.download(DownloadListFragment.this.getActivity(), info3, true);
							} catch (Throwable e) {
								errorMessage = e.getMessage();
							}
							return null;
						}

						@Override
						public void onPostExecute(Void result) {
							callReload(DownloadListFragment.this, false, true);
							super.onPostExecute(result);
							if (!AppUtils.isBlank(errorMessage)) {
								AppUtils.showError(DownloadListFragment.this.getActivity(), errorMessage);
							}
						}
					}.execute();
				} else if (item.getItemId() == 2131361956) {
					final DownloadInfo info4 = info;
					new ProgressTask<Void>(getActivity()) {
						public String errorMessage;

						@Override
						public Void doInBackground() {
							try {
								DownloadService.download(DownloadListFragment.this.getActivity(), info4, true);
							} catch (Throwable e) {
								errorMessage = e.getMessage();
							}
							return null;
						}

						@Override
						public void onPostExecute(Void result) {
							callReload(DownloadListFragment.this, false, true);
							super.onPostExecute(result);
							if (!AppUtils.isBlank(errorMessage)) {
								AppUtils.showError(DownloadListFragment.this.getActivity(), errorMessage);
							}
						}
					}.execute();
				} else if (item.getItemId() == R.id.action_feedback) {
					deleteDownloads(Collections.singletonList(info));
				} else if (item.getItemId() == 2131362038) {
					// A finished torrent starts again (seeds), as the selection's branch starts each one
					DownloadService.download(getActivity().getApplicationContext(), info, false);
				}
			}
			// Branches that don't return early end here. This includes the down and chmod
			// branches, which open dialogs.
			return true;
		}
        public MyTextView titleView;
    
        public int sortMode=R.id.nameAZ;
        public String searchQuery;
        public final AtomicBoolean loadingFlag=new AtomicBoolean(false);

        /**
         * Rebuilds every visible row; the recycled pool is cleared so pooled view holders are not
         * reused. It does nothing until the adapter, the list and its layout manager all exist.
         */
        public void refreshList() {
            if(adapter!=null&&recyclerView!=null&&recyclerView.getLayoutManager()!=null){
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
        }
        
        /**
         * Replaces the adapter contents with data, filtered and sorted. Filter 0 to 3 keep those
         * added today, this week, this month and this year, and 4 keeps everything. Any other value
         * leaves the list empty unless no rows match.
         */
        public void populateList(List data , int downloadFilter , int sortOrder , String filter , boolean isDetails , boolean useSwipe) {
            // Stored before the adapter check, so a later call or refresh sees the latest sort and
            // query even if this one returns early.
            sortMode=sortOrder;
            searchQuery=filter;
            if(adapter==null)
                return;

            if(useSwipe && swipeRefresh!=null)
                swipeRefresh.setRefreshing(false);

            loadingFlag.set(false);

            // In details mode the item map is emptied outright. Otherwise only keys absent from
            // the new list are dropped, so surviving entries keep their state.
            if(isDetails)
                adapter.infoMap.clear();
            else if(adapter.infoMap.size()>0){
                // Drop entries whose keys are no longer in the new list
                Set<String> keyToRemove=new HashSet<>(adapter.infoMap.keySet());
                for(DownloadInfo item : (List<DownloadInfo>)data){
                    // Stops scanning once every old key has been matched, so a long list with a
                    // small map costs only a few lookups.
                    if(keyToRemove.size()<=0)
                        break;
                    keyToRemove.remove(item.getKey());
                }
                if(keyToRemove.size()>0){
                    for(String key : keyToRemove)
                        adapter.infoMap.remove(key);
                    keyToRemove.clear();
                }
            }

            adapter.clearItems();
            // Fast path: with no query and filter 4, every item is kept, so the per-item checks
            // are skipped.
            if(TextUtils.isEmpty(searchQuery) && downloadFilter==4) {
                adapter.addAll(data);
            }else {
                for(DownloadInfo item:(List<DownloadInfo>)data){
                    // With a non-empty query, an item whose getFileName() is empty never matches and is
                    // always excluded.
                    if(!AppUtils.isEmpty(searchQuery) && (AppUtils.isEmpty(item.getFileName()) || !item.getFileName().toLowerCase().contains(searchQuery)))
                        continue;
                    if(downloadFilter==0) {
                        if(AppUtils.isSameDay(item.getCreatedTime())) adapter.addItem(item);
                    }
                    else if(downloadFilter==1){
                        if (AppUtils.isSameWeek(item.getCreatedTime())) adapter.addItem(item);
                    }
                    else if(downloadFilter==2){
                        if (AppUtils.isSameMonth(item.getCreatedTime())) adapter.addItem(item);
                    }
                    else if(downloadFilter==3){
                        if (AppUtils.isSameYear(item.getCreatedTime())) adapter.addItem(item);
                    }
                    else if(downloadFilter==4) {
                        adapter.addItem(item);
                    }
                }
            }

            // The caller's list is emptied here, so callers must not rely on its contents after
            // this call.
            data.clear();
            // Nothing to sort when empty. Under filter type "1" with promos enabled, the empty
            // text is hidden and the promo buttons replace it.
            if(adapter.getItemCount()==0){
                adapter.notifyDataSetChanged();

                emptyMessage.setVisibility((sectionNumber.equals("1") && !AppUtils.getSettings(getActivity()).isPromoDisabled()) ? View.GONE : View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                importButton.setVisibility((sectionNumber.equals("1") && !AppUtils.getSettings(getActivity()).isPromoDisabled()) ? View.VISIBLE : View.GONE);
                // The settings button also needs a non-empty referral package, since
                // openReferrerPage opens the store page for it.
                browseButton.setVisibility((sectionNumber.equals("1") && !AppUtils.getSettings(getActivity()).isPromoDisabled() && !TextUtils.isEmpty(AppUtils.getSettings(getActivity()).getReferralPackage())) ? View.VISIBLE : View.GONE);
                sampleButton.setVisibility((sectionNumber.equals("1") && !AppUtils.getSettings(getActivity()).isPromoDisabled()) ? View.VISIBLE : View.GONE);
                pasteButton.setVisibility((sectionNumber.equals("1") && !AppUtils.getSettings(getActivity()).isPromoDisabled()) ? View.VISIBLE : View.GONE);
            }
            else{
                // Sorting happens after all adds, so the order always follows sortOrder regardless
                // of input order.
                adapter.sortItems(new DownloadComparator(sortOrder));
                emptyMessage.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                importButton.setVisibility(View.GONE);
                browseButton.setVisibility(View.GONE);
                sampleButton.setVisibility(View.GONE);
                pasteButton.setVisibility(View.GONE);
            }
        }
        
        public final void openReferrerPage() {
            // The referrer value is percent-encoded, so its '=' and '&' stay inside one parameter
            // instead of splitting the link.
            AppUtils.openStoreLink(getActivity().getApplicationContext(),AppUtils.getSettings(getActivity()).getReferralPackage(),"referrer=utm_source%3D1DM%26utm_medium%3DApp%26utm_campaign%3DHomeButton");
        }
        
        public final void openDownloadFile(final DownloadInfo info , MaterialDialog dialog , Sentiment Sentiment) {
            try {
                AppUtils.openDownload(getActivity(), info);
            }
            catch(Exception e) {
                AppUtils.showError(getActivity(),e.getMessage());
            }
        }

        public final void confirmOpenFolder(DownloadInfo info , MaterialDialog dialog , Sentiment Sentiment) {
            try {
                // Opens the folder when isCompleted() holds, or when getDownloadedBytes() is positive and isStreaming() is
                // false. In every other case the dialog is just closed.
                if (info.isCompleted() || (info.getDownloadedBytes() > 0 && !info.isStreaming())) {
                    AppUtils.openFolder(getActivity(), info);
                } else dialog.dismiss();
            }
            catch(Exception e) {
                AppUtils.showError(getActivity(),e.getMessage());
            }
        }

        public final void showSha256Menu(final String hash , View v) {
            PopupMenu Menu=new PopupMenu(getActivity(),v);
            Menu.getMenu().add(1,1,1,getString(2131952107,"SHA-256"));
            Menu.getMenu().add(1,2,1,getString(2131952057));
            Menu.setOnMenuItemClickListener(menuItem -> {
                return sha256MenuSelected(hash , menuItem);
            });
            Menu.show();
        }
        
        public final void showSha256(MaterialDialog builder , TextView hashView , String hash) {
            try{
                // Hashing finishes on another thread, possibly after the dialog closed. Writing
                // then is skipped, and any failure is swallowed.
                if(!builder.isShowing() || builder.getCustomView()==null || hashView==null) return;
                hashView.setText(hash);
                hashView.setOnClickListener(view -> {
                    showSha256Menu(hash , view);
                });
            } catch (Throwable t){}
        }
        
        /**
         * Item 1 copies the hash and item 2 looks it up. "-" is refused for lookup. Returns true
         * for every item, so the click is always consumed.
         */
        public final boolean sha256MenuSelected(final String hash , MenuItem item) {
            if(item.getItemId()==1) {
                if(AppUtils.copyToClipboard(getActivity().getApplicationContext(),hash)) {
                    AppUtils.toast(getActivity(),getString(2131954378,"SHA-256"));
                }
                else {
                    AppUtils.showError(getActivity(),getString(2131954227,"SHA-256"));
                }
            }
            else if(item.getItemId()==2) {
                if(AppUtils.isEqual(hash,"-")||!AppUtils.lookupText(hash,AppUtils.getLookupProvider(getActivity())))
                    AppUtils.showError(getActivity(),getString(2131952720));
                else
                    AppUtils.toast(getActivity(),getString(2131952721));
            }
            return true;
        }
    
        public final void finishVerify(String result) {
            if(!AppUtils.isEmpty(result))
                AppUtils.showError(getActivity(),result);
        
            reportResult(false , true);
        }
        
        public final void computeSha256(final DownloadInfo info , final AtomicBoolean cancelled , final MaterialDialog builder , final TextView hashView) {
            try {
                // Runs on the handler thread. A cancelled result is dropped, and only the UI
                // thread touches the views.
                String v=AppUtils.sha256Of(info,cancelled);
                if(cancelled.get()) return;
                getActivity().runOnUiThread(() -> {
                    showSha256(builder , hashView , v);
                });
            } catch (Throwable t){}
        }
        
        public final void startHashing(Button button , TextView hashView , HandlerThread thread , final DownloadInfo info , final AtomicBoolean cancelled , final MaterialDialog builder , View v) {
            // The button hides and the hash view shows even when no thread is given, so the view
            // keeps its previous text.
            button.setVisibility(View.GONE);
            hashView.setVisibility(View.VISIBLE);
            if(thread==null) return;
            try {
                // A thread can be started only once. A second start throws, is swallowed here, and
                // nothing is posted.
                thread.start();
                new Handler(thread.getLooper()).post(() -> {
                    computeSha256(info , cancelled , builder , hashView);
                });
            } catch (Throwable t){}
        }
        
        public final void showMd5(MaterialDialog builder , TextView hashView , String hash) {
            try {
                if(!builder.isShowing() || builder.getCustomView()==null || hashView==null) return;
                hashView.setText(hash);
                hashView.setOnClickListener(view -> {
                    showMd5Menu(hash , view);
                });
            } catch (Throwable t){}
        }
        
        public final void computeMd5(final DownloadInfo info , final AtomicBoolean cancelled , final MaterialDialog builder , final TextView hashView) {
            try{
                
                String v=AppUtils.md5Of(info,cancelled);
                // As with SHA-256, a cancelled computation never reaches the UI.
                if(cancelled.get()) return;
                getActivity().runOnUiThread(() -> {
                    showMd5(builder , hashView , v);
                });
                
            } catch (Throwable t){}
        }
        
        public final boolean md5MenuSelected(final String hash , MenuItem item) {
            if(item.getItemId()==1) {
                if(AppUtils.copyToClipboard(getActivity(),hash)) {
                    AppUtils.toast(getActivity(),getString(2131952094));
                }
                else {
                    AppUtils.showError(getActivity(),getString(2131952093));
                }
            }
            else if(item.getItemId()==2) {
                // "-" is refused for lookup, as in the SHA-256 menu. Returns true for every item.
                if(AppUtils.isEqual(hash,"-")||!AppUtils.lookupText(hash,AppUtils.getLookupProvider(getActivity())))
                    AppUtils.showError(getActivity(),getString(2131952720));
                else
                    AppUtils.toast(getActivity(),getString(2131952721));
            }
            return true;
        }
        
        public final void showMd5Menu(final String hash , View v) {
            PopupMenu Menu=new PopupMenu(getActivity(),v);
            Menu.getMenu().add(1,1,1,getString(2131952092));
            Menu.getMenu().add(1,2,1,getString(2131952057));
            Menu.setOnMenuItemClickListener(menuItem -> {
                return md5MenuSelected(hash , menuItem);
            });
            Menu.show();
        }
        public EButton actionButton;
        public final AtomicBoolean running = new AtomicBoolean(false);

        /**
         * The flag arguments are starting values. With multiple true they are recomputed from the
         * adapter's download map, and size is reset and summed. With multiple false the caller's
         * values are used as given.
         */
        public final void updateMenu(boolean act, boolean showMenu, boolean multiple, boolean allowResume,
                                long size, boolean allowSharing, boolean allowDeletion, boolean showMove, boolean allowStopping,
                                boolean showOptions, boolean showResumeButton, boolean showScheduleButton, boolean showPauseButton) {
            // A Throwable anywhere ends the update with no trace, and setBusy is then skipped too.
            try {
                MainActivity a = (MainActivity) getActivity();
                // Selection mode needs both act and at least one selected item; act with nothing
                // selected takes the reset path below.
                if (act && adapter.getSelectedCount() > 0) {
                    Collection<DownloadInfo> items;
                    if (multiple) {
                        // This starts true and is cleared by any item where isCompleted() is false, so it
                        // stays true only if every item passes, or if the map is empty.
                        showResumeButton = true;
                        size = 0;
                        items = adapter.getSelected().values();
                        for (DownloadInfo item : items) {
                            // allowResume becomes true if any single item fails all four of these
                            // checks.
                            final boolean discarded = item.isCompleted() || item.isWorking() || item.isProcessing(true, true) || item.isPostProcessing();

                            if (!discarded) {
                                allowResume = true;
                            }

                            // Each item adds getTotalSize() if positive, else getDownloadedBytes() if positive, else
                            // nothing. For example (500, 200) and (0, 300) give 800.
                            if (item.getTotalSize() > 0) {
                                size += item.getTotalSize();
                            } else if (item.getDownloadedBytes() > 0) {
                                size += item.getDownloadedBytes();
                            }

                            if (item.isCompleted() && !item.isDirIsFolder()) {
                                allowSharing = true;
                            }

                            // Deletion is offered if at least one item fails all seven checks.
                            if (!item.isTorrent() && !item.isCompleted() && !item.isProcessing(true, true) && !item.isWorking() && !item.isSecureUri() && !item.isPostProcessing() && !item.isMegaLink()) {
                                allowDeletion = true;
                            }
                            if (!item.isSecureUri()) {
                                showMove = true;
                            }
                            if (!item.isTorrent() && !item.isWorking() && !item.isSplitType() && !item.isLiveStream()) {
                                allowStopping = true;
                            }

                            if (item.isTorrent()) {
                                showOptions = true;
                            }

                            if (!item.isCompleted()) {
                                showResumeButton = false;
                            }

                            if (item.isWorkingOrStreamable()) {
                                showPauseButton = true;
                            }
                        }

                        // The passed showScheduleButton is replaced by the adapter's pending state
                        // whenever multiple is true.
                        showScheduleButton = adapter.hasPendingItems();
                    }

                    // Selection mode turns off the drawer indicator and turns on the home button;
                    // the reset path reverses both.
                    MainActivity.drawerToggle(a).setDrawerIndicatorEnabled(false);
                    a.getSupportActionBar().setHomeButtonEnabled(true);
                    MainActivity.getToolbar(a).setNavigationIcon(2131231320);
                    // The title reads selected/total, e.g. "3/10", at size 14, with the summed
                    // size at 11 underneath.
                    setTitles(a, new TextPair(
                            AppUtils.spanText(adapter.getSelectedCount() + "/" + adapter.getItemCount(), 14),
                            AppUtils.spanText(AppUtils.formatSize(false, size), 11)
                    ));

                    setBottomBar(a, false, showMenu);

                    MainActivity.getProgressBar(a).setVisibility(View.GONE);
                    MainActivity.setSelectionMode(a, true);

                    // Every context item is hidden first, because the branches below only show the
                    // items they need. Moving these after the branches would hide their results.
                    MainActivity.findMenuItem(a, 2131361957).setVisible(false);
                    MainActivity.findMenuItem(a, 2131362038).setVisible(false);
                    MainActivity.findMenuItem(a, 2131361917).setVisible(false);
                    MainActivity.findMenuItem(a, 2131361976).setVisible(false);
                    MainActivity.findMenuItem(a, 2131362014).setVisible(false);
                    MainActivity.findMenuItem(a, 2131361985).setVisible(false);
                    MainActivity.findMenuItem(a, 2131361986).setVisible(false);
                    MainActivity.findMenuItem(a, 2131361956).setVisible(false);

                    // Resume also needs the network not to be blocked, while 2131362025 depends
                    // only on allowResume.
                    MainActivity.findMenuItem(a, 2131361958).setVisible(allowResume && !AppUtils.isNetworkBlocked(getActivity()));

                    MainActivity.findMenuItem(a, 2131361868).setVisible(false);
                    MainActivity.findMenuItem(a, 2131362022).setVisible(false);

                    MainActivity.findMenuItem(a, 2131362040).setVisible(showScheduleButton);
                    MainActivity.findMenuItem(a, 2131362025).setVisible(allowResume);

                    MainActivity.findMenuItem(a, 2131361947).setVisible(false);
                    MainActivity.findMenuItem(a, 2131361911).setVisible(false);

                    // More than one selected item uses the flags gathered from the map. Otherwise
                    // exactly one is selected, because the count is already above zero.
                    if (adapter.getSelectedCount() > 1) {
                        MainActivity.findMenuItem(a, 2131362094).setVisible(false);
                        MainActivity.findMenuItem(a, 2131361993).setVisible(false);
                        MainActivity.findMenuItem(a, com.ironsource.adapters.aps.R.id.action_share).setVisible(allowSharing);
                        MainActivity.findMenuItem(a, 2131361995).setVisible(false);
                        MainActivity.findMenuItem(a, 2131362012).setVisible(false);
                        MainActivity.findMenuItem(a, 2131362013).setVisible(allowDeletion);
                        MainActivity.findMenuItem(a, 2131361912).setVisible(showMove);
                        MainActivity.findMenuItem(a, 2131361913).setVisible(showMove);
                        MainActivity.findMenuItem(a, 2131362081).setVisible(false);
                        MainActivity.findMenuItem(a, 2131362011).setVisible(false);
                        MainActivity.findMenuItem(a, 2131362079).setVisible(showPauseButton);
                        MainActivity.findMenuItem(a, 2131362006).setVisible(false);
                        MainActivity.findMenuItem(a, 2131362010).setVisible(allowStopping);
                        MainActivity.findMenuItem(a, 2131361868).setVisible(true);
                        MainActivity.findMenuItem(a, 2131362022).setVisible(true);
                        // 2131362038 is shown only with showOptions, the feature flag and the
                        // enabled preference all true.
                        if (showOptions && AppUtils.isFeatureEnabled(getActivity())) {
                            MainActivity.findMenuItem(a, 2131361957).setVisible(true);
                            if (AppUtils.getPrefs(getActivity()).isEnabled()) {
                                MainActivity.findMenuItem(a, 2131362038).setVisible(true);
                            }
                        }
                        if (showResumeButton) {
                            MenuItem item = MainActivity.findMenuItem(a, 2131361911);
                            item.setTitle(2131952095);
                            item.setVisible(true);
                        }
                    } else {
                        // An exception in the single-item branch keeps the menu changes made so
                        // far, and the title and bottom bar are already set.
                        try {
                            // exactly one download is selected here
                            DownloadInfo item = (DownloadInfo) adapter.getSelectedValues().iterator().next();
                            if (item != null) {
                                // These defaults come first; the branches below may show
                                // 2131362013 and 2131361899 again.
                                MainActivity.findMenuItem(a, 2131362013).setVisible(false);
                                MainActivity.findMenuItem(a, 2131361899).setVisible(false);
                                MainActivity.findMenuItem(a, 2131361995).setVisible(true);
                                // Without the feature flag, an item with isTorrent() true falls to the
                                // else branch.
                                if (item.isTorrent() && AppUtils.isTorrentEnabled()) {
                                    MainActivity.findMenuItem(a, 2131362094).setVisible(true);
                                    MainActivity.findMenuItem(a, 2131361957).setVisible(true);

                                    if (item.isCompleted()) {
                                        MenuItem nUploadItem = MainActivity.findMenuItem(a, 2131361911);
                                        nUploadItem.setTitle(2131952095);
                                        nUploadItem.setVisible(true);

                                        MainActivity.findMenuItem(a, 2131361993).setVisible(true);
                                        // Share is hidden when isDirIsFolder() holds; the same rule applies
                                        // at the other share lines.
                                        MainActivity.findMenuItem(a, com.ironsource.adapters.aps.R.id.action_share).setVisible(!item.isDirIsFolder());
                                        MainActivity.findMenuItem(a, 2131362038).setVisible(AppUtils.getPrefs(getActivity()).isEnabled());
                                    } else {
                                        MainActivity.findMenuItem(a, 2131361899).setVisible(true);
                                    }

                                    MainActivity.findMenuItem(a, 2131362010).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131362011).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131362012).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131362081).setVisible(false);
                                } else {
                                    MainActivity.findMenuItem(a, 2131362094).setVisible(false);
                                    if (!item.isCompleted()) {
                                        if (item.isMegaLink()) {
                                            // An empty mode retitles both items, "E" retitles only
                                            // 2131361976, and any other mode leaves both titles as
                                            // they are.
                                            final String mode = AppUtils.getPrefs(getActivity()).getMode();
                                            if (TextUtils.isEmpty(mode)) {
                                                setMenuTitle(MainActivity.findMenuItem(a, 2131361976), 2131952935, "Mega");
                                                setMenuTitle(MainActivity.findMenuItem(a, 2131362014), 2131952124, "Mega");
                                            } else if ("E".equals(mode)) {
                                                setMenuTitle(MainActivity.findMenuItem(a, 2131361976), 2131952935, "Mega");
                                            }
                                        }

                                        if (item.isPostProcessing()) {
                                            MainActivity.findMenuItem(a, 2131361917).setVisible(true);
                                            MainActivity.findMenuItem(a, 2131362025).setVisible(false);
                                            MainActivity.findMenuItem(a, 2131362012).setVisible(false);
                                            MainActivity.findMenuItem(a, 2131362081).setVisible(false);
                                        } else if (item.isProcessing(true, true)) {
                                            MainActivity.findMenuItem(a, 2131361985).setVisible(true);
                                            if (item.hasMultipleChunks() && item.isCustomDirectory(getActivity())) {
                                                MenuItem unmergeItem = MainActivity.findMenuItem(a, 2131361986);
                                                unmergeItem.setTitle(AppUtils.formatString(getActivity(), R.string.merge_file_on_x, getString(R.string.phone_storage)));
                                                unmergeItem.setVisible(true);
                                            }
                                            MainActivity.findMenuItem(a, 2131362025).setVisible(false);
                                            MainActivity.findMenuItem(a, 2131362012).setVisible(false);
                                            MainActivity.findMenuItem(a, 2131362081).setVisible(false);
                                        } else {
                                            if (item.canRefresh()) {
                                                MainActivity.findMenuItem(a, 2131361956).setVisible(true);
                                            }
                                            if (!item.isWorking() && !item.isStreaming()) {
                                                MainActivity.findMenuItem(a, 2131361947).setVisible(true);
                                            }
                                            MainActivity.findMenuItem(a, 2131361899).setVisible(true);

                                            // With getDownloadedBytes() zero or below, 2131362025 gets a
                                            // different title and 2131362010 is hidden.
                                            if (item.getDownloadedBytes() <= 0) {
                                                final String allocateS = getString(2131953884);
                                                MainActivity.findMenuItem(a, 2131362025).setTitle(allocateS);
                                                MainActivity.findMenuItem(a, 2131362010).setVisible(false);
                                            }

                                            MainActivity.findMenuItem(a, 2131362013).setVisible(!item.isSecureUri() && !item.isMegaLink());
                                        }

                                        // This can run for an item with isTorrent() true only when the
                                        // feature flag is off, and the isTorrent() check then prevents
                                        // it.
                                        if (!item.isStreaming() && !item.isTorrent()) {
                                            MenuItem item1 = MainActivity.findMenuItem(a, 2131361911);
                                            item1.setTitle(2131953583);
                                            item1.setVisible(true);
                                        }
                                    } else {
                                        MenuItem item2 = MainActivity.findMenuItem(a, 2131361911);
                                        item2.setTitle(2131952095);
                                        item2.setVisible(true);
                                        MainActivity.findMenuItem(a, 2131361993).setVisible(true);
                                        MainActivity.findMenuItem(a, com.ironsource.adapters.aps.R.id.action_share).setVisible(!item.isDirIsFolder());
                                        MainActivity.findMenuItem(a, 2131362012).setVisible(false);

                                        MainActivity.findMenuItem(a, 2131362081).setVisible(false);
                                    }
                                }
                                // When canStart() holds, exactly one of 2131361868 and 2131362022 is
                                // visible, chosen by isScheduled().
                                if (item.canStart(getActivity().getApplicationContext())) {
                                    final boolean showSel = !item.isScheduled();
                                    MainActivity.findMenuItem(a, 2131361868).setVisible(showSel);
                                    MainActivity.findMenuItem(a, 2131362022).setVisible(!showSel);
                                }
                                // This runs after every branch above, so for an item with isWorking()
                                // true these hides always win.
                                if (item.isWorking()) {
                                    MainActivity.findMenuItem(a, 2131361958).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131362012).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131362013).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131362081).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131362010).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131362011).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131361899).setVisible(false);

                                    MainActivity.findMenuItem(a, 2131361868).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131362022).setVisible(false);
                                }

                                // This also overrides the earlier branches and hides both
                                // 2131362010 and 2131362011.
                                if (item.isSplitType() || item.isLiveStream()) {
                                    MainActivity.findMenuItem(a, 2131362010).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131362011).setVisible(false);
                                }

                                // These three are set for every non-null single item, whatever the
                                // branches above did.
                                MainActivity.findMenuItem(a, 2131362079).setVisible(item.isWorkingOrStreamable());
                                MainActivity.findMenuItem(a, 2131361912).setVisible(!item.isSecureUri());
                                MainActivity.findMenuItem(a, 2131361913).setVisible(!item.isSecureUri());
                            } else {
                                MainActivity.findMenuItem(a, 2131362079).setVisible(false);
                            }
                        } catch (Exception ignored) {
                        }
                    }

                } else {
                    // Leaving selection mode empties the adapter's download map, so the next
                    // multiple-item update starts from no entries.
                    adapter.getSelected().clear();

                    MainActivity.drawerToggle(a).setDrawerIndicatorEnabled(true);
                    a.getSupportActionBar().setHomeButtonEnabled(false);

                    MainActivity.resetMenu(a);

                    setBottomBar(a, true, showMenu);
                    MainActivity.getProgressBar(a).setVisibility(View.VISIBLE);
                    MainActivity.setSelectionMode(a, false);
                    // The rows are redrawn so that they reflect that selection mode has ended.
                    adapter.notifyDataSetChanged();
                }

                // Both modes end by clearing the busy state.
                setBusy(a, false);
            } catch (Throwable thr) {

            }
        }

        public final void showDetails(DownloadInfo downloadInfo) {
            // The dialog's result string goes back to the activity together with this fragment.
            DownloadInfoDialog.showInfo((MainActivity) getActivity(), downloadInfo, msg -> MainActivity.onShowInfoResult(this, (String) msg));
        }

        public final void refreshMenu(boolean act, boolean showMenu) {
            // All flags start false and size starts at 0, and multiple is true, so everything is
            // derived from the adapter.
            updateMenu(act, showMenu, true, false, 0, false, false, false, false, false, false, false, false);
        }

        public final void editSelected(Collection selected) {
            new EditDownloadDialogTask(this, (ActivityHost) getActivity(), selected).execute();
        }
        public int iconId = R.id.reopen_menu_item;
        public MyTextView statusText;
        public EButton statusToggleDownload;
        public LinearLayout statusMessageLayout;

        /**
         * Builds and shows the info dialog for one download. The background threads it starts are
         * stopped in the dismiss listener. When refreshOnDismiss is true, the list status is
         * refreshed after the dialog closes.
         */
        public final void showDownloadInfo(final DownloadInfo downloadInfo, final boolean refreshOnDismiss) {
            final View view = getActivity().getLayoutInflater().inflate(2131558750, null, false);
            final ETextView name = view.findViewById(R.id.name);
            final ETextView title = view.findViewById(R.id.title);
            final ETextView url = view.findViewById(R.id.url);
            final ETextView path = view.findViewById(R.id.path);
            final ETextView size = view.findViewById(R.id.size);
            final ETextView totalSize = view.findViewById(R.id.totalSize);
            final ETextView percentDownloaded = view.findViewById(R.id.percentDownloaded);
            final ETextView status = view.findViewById(R.id.status);
            final ETextView speedView = view.findViewById(R.id.speedView);
            final ETextView speedText = view.findViewById(R.id.speedText);
            final ETextView size2 = view.findViewById(R.id.size2);
            final ETextView duration = view.findViewById(R.id.duration);
            final ETextView resumable = view.findViewById(R.id.resumable);
            final ETextView date = view.findViewById(R.id.date);
            final ETextView referrer = view.findViewById(R.id.referrer);
            final ETextView fileInfoLoadingStatus = view.findViewById(R.id.fileInfoLoadingStatus);
            final View fileInfoLoadingProgressBar = view.findViewById(R.id.fileInfoLoadingProgressBar);
            // This only happens when the host is a MainActivity, and any failure is ignored so the
            // dialog still opens. The dismiss listener clears the state again.
            try {
                if (getActivity() instanceof MainActivity)
                    MainActivity.setAppState((MainActivity) getActivity(), new AppState(downloadInfo.getKey(), name, title, url, path, size, totalSize, percentDownloaded, status, speedView, speedText, size2, duration, resumable, date, referrer));
            } catch (Throwable ignored) {
            }

            date.setText(downloadInfo.getRangeSupport().getLabel(getActivity()));
            // The referrer row is shown only when both checks pass. An empty value shows "-" and
            // gets no copy menu.
            if (downloadInfo.isTorrent() && AppUtils.isReferrerEnabled()) {
                if (AppUtils.isEmpty(downloadInfo.getTorrentInfoHash())) {
                    referrer.setText("-");
                } else {
                    referrer.setText(downloadInfo.getTorrentInfoHash());
                    referrer.setOnClickListener((v) -> {
                        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                        popupMenu.getMenu().add(1, 0x01, 1, getString(2131952085));
                        popupMenu.setOnMenuItemClickListener(item -> {
                            if (item.getItemId() == 0x01) {
                                if (AppUtils.isClipboardAvailable(getActivity().getApplicationContext(), downloadInfo.getTorrentInfoHash())) {
                                    AppUtils.toast(getActivity(), getString(2131952087));
                                } else {
                                    AppUtils.showError(getActivity(), getString(2131952086));
                                }
                            }
                            return true;
                        });
                        popupMenu.show();
                    });
                }
                view.findViewById(R.id.referrerLayout).setVisibility(View.VISIBLE);
                // When the referrer row is visible, the separator above it is hidden.
                view.findViewById(R.id.referrerSeparator).setVisibility(View.GONE);
            }
            // The "open" item starts the app's activity with the value as its data URI.
            // REORDER_TO_FRONT reuses an existing instance instead of stacking a new one, and the
            // extras mark the start as coming from inside the app.
            if (downloadInfo.hasAlternateUrl() && !downloadInfo.isSecureUri()) {
                title.setText(downloadInfo.getReferenceUrl());
                view.findViewById(R.id.titleTableRow).setVisibility(View.VISIBLE);
                title.setOnClickListener((v) -> {
                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                    popupMenu.getMenu().add(1, 0x01, 1, getString(2131953317));
                    popupMenu.getMenu().add(1, 0x02, 1, getString(2131952096));
                    popupMenu.setOnMenuItemClickListener(item -> {
                        if (item.getItemId() == 0x01) {
                            Intent intent = new Intent(getActivity(), DownloadUtils.getActivityClass(getActivity(), false));
                            intent.putExtra("reordered", true).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("extra_called_from_within_app", true).setData(Uri.parse(downloadInfo.getReferenceUrl()));
                            startActivity(intent);
                        } else if (item.getItemId() == 0x02) {
                            if (AppUtils.isClipboardAvailable(getActivity().getApplicationContext(), downloadInfo.getReferenceUrl())) {
                                AppUtils.toast(getActivity(), getString(2131952098));
                            } else {
                                AppUtils.showError(getActivity(), getString(2131952097));
                            }
                        }
                        return true;
                    });
                    popupMenu.show();
                });
            }

            if (!AppUtils.isEmpty(downloadInfo.getFileName())) {
                name.setOnClickListener((v) -> {
                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                    popupMenu.getMenu().add(1, 0x01, 1, getString(2131952080));
                    popupMenu.setOnMenuItemClickListener(item -> {
                        if (item.getItemId() == 0x01) {
                            if (AppUtils.isClipboardAvailable(getActivity().getApplicationContext(), downloadInfo.getFileName())) {
                                AppUtils.toast(getActivity(), getString(2131952082));
                            } else {
                                AppUtils.showError(getActivity(), getString(2131952081));
                            }
                        }
                        return true;
                    });
                    popupMenu.show();
                });
            }

            if (!downloadInfo.isSecureUri()) {
                url.setOnClickListener((v) -> {
                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                    popupMenu.getMenu().add(1, 0x01, 1, getString(2131952089));
                    popupMenu.setOnMenuItemClickListener(item -> {
                        if (item.getItemId() == 0x01) {
                            if (AppUtils.isClipboardAvailable(getActivity().getApplicationContext(), downloadInfo.getUrl())) {
                                AppUtils.toast(getActivity(), getString(2131952331));
                            } else {
                                AppUtils.showError(getActivity(), getString(2131952334));
                            }
                        }
                        return true;
                    });
                    popupMenu.show();
                });
            }


            path.setOnClickListener((viewTap) -> {
                PopupMenu popupMenu = new PopupMenu(getActivity(), viewTap);
                popupMenu.getMenu().add(1, 0x01, 1, getString(2131952100));
                popupMenu.setOnMenuItemClickListener(item -> {
                    if (item.getItemId() == 0x01) {
                        if (AppUtils.isClipboardAvailable(getActivity().getApplicationContext(), downloadInfo.getDirectory())) {
                            AppUtils.toast(getActivity(), getString(2131952102));
                        } else {
                            AppUtils.showError(getActivity(), getString(2131952101));
                        }
                    }
                    return true;
                });
                popupMenu.show();
            });

            fileInfoLoadingProgressBar.setOnClickListener((viewTap) -> onFieldClick(downloadInfo, viewTap));
            name.setText(downloadInfo.getFileName());
            url.setText(downloadInfo.isSecureUri() ? getString(2131954007) : downloadInfo.getUrl());
            path.setText(downloadInfo.getDirectory());
            // Fallback order: a positive size, then "part x of y" (only when isStreaming() is true and
            // getPartCount() > 0), then "unknown". For a size of 1536, the formatted size is followed by
            // "1536" passed as a string to the format resource.
            if (downloadInfo.getTotalSize() > 0) {
                size.setText(AppUtils.formatSize(false, downloadInfo.getTotalSize()) + " (" + getString(2131953178, downloadInfo.getTotalSize() + "") + ")");
            } else if (downloadInfo.isStreaming() && downloadInfo.getPartCount() > 0) {
                size.setText(getString(R.string.part_x_of_y, downloadInfo.getDownloadedSegments(), downloadInfo.getPartCount()));
            } else {
                size.setText(getString(R.string.unknown));
            }
            // Unlike the size row, this row is formatted even when the value is 0 or negative.
            totalSize.setText(AppUtils.formatSize(false, downloadInfo.getDownloadedBytes()) + " (" + getString(2131953178, downloadInfo.getDownloadedBytes() + "") + ")");

            if (downloadInfo.isDownloading()) {
                status.setText(getString(2131953871));
                percentDownloaded.setText(downloadInfo.getSizeProgressText());
            } else {
                status.setText(getString(2131951834));
                percentDownloaded.setText(downloadInfo.getAverageSpeedText("-"));
            }
            // While both flags are false, speedView is handed to DownloadUtils.updateProgress.
            // Otherwise it gets a fixed formatted value.
            if (!downloadInfo.isCompleted() && !downloadInfo.isPostProcessState()) {
                speedText.setText(getString(2131952157));
                DownloadUtils.updateProgress(downloadInfo, speedView);
            } else {
                speedText.setText(getString(2131952155));
                speedView.setText(AppUtils.formatSize(downloadInfo.getFinishedTime(), false));
            }
            final Button md5Hash = view.findViewById(R.id.md5Hash);
            final TextView md5Text = view.findViewById(R.id.md5Text);
            final Button sha256Hash = view.findViewById(R.id.sha256Hash);
            final TextView sha256Text = view.findViewById(R.id.sha256Text);
            ((TextView) view.findViewById(R.id.sha256Name)).setText(getString(2131954376, "SHA-256"));

            size2.setText(AppUtils.formatSize(downloadInfo.getCreatedTime(), false));
            long millis = downloadInfo.getDownloadTime();

            // Divides by 1000.0 so fractional seconds survive; 90500 ms becomes 90.5.
            duration.setText(AppUtils.formatTime(millis / 1000.0d, true));
            resumable.setText(downloadInfo.isWifiOnly() ? R.string.yes : R.string.no);
            String fp2 = downloadInfo.getFullPath();
            SmartFile f2 = new SmartFile(fp2);
            // The file counts as present only if it is also readable.
            final boolean exists = f2.exists() && f2.canRead();

            // no file to hash: buttons are hidden and no worker threads are created
            if (!exists) {
                md5Hash.setVisibility(View.GONE);
                md5Text.setText("-");
                md5Text.setVisibility(View.VISIBLE);

                sha256Hash.setVisibility(View.GONE);
                sha256Text.setText("-");
                sha256Text.setVisibility(View.VISIBLE);
            }
            final MaterialDialog dialog;
            final AtomicBoolean cancelM = new AtomicBoolean(false);
            // These threads are created but not started here. When exists is false they are null,
            // and both the click handlers and the dismiss listener must accept null.
            final HandlerThread thread = exists ? new HandlerThread("MD5Thread") : null;
            final AtomicBoolean cancelS = new AtomicBoolean(false);
            final HandlerThread thread2 = exists ? new HandlerThread("SHA256Thread") : null;
            final HandlerThread threadInfo = new HandlerThread("FileInfoThread");
            // The thread must be started before getLooper(), which only returns a looper once the
            // thread is running.
            threadInfo.start();
            Handler handlerInfo = new Handler(threadInfo.getLooper());

            // The loader runs on the background looper, off the UI thread.
            handlerInfo.post(new FileInfoLoader(this, downloadInfo, fileInfoLoadingStatus, view, fileInfoLoadingProgressBar));
            // When isCompleted() is false and the total is 0 or less (or isStreaming() is true), the positive
            // button carries the label that otherwise sits on the negative button, and there is no
            // negative button. The neutral button appears only when isCompleted() is true and isDirIsFolder() is
            // false.
            dialog = new MaterialDialog.Builder(getActivity()).title(getString(2131953483) + "!").customView(view, false).positiveText(!downloadInfo.isCompleted() && (downloadInfo.getDownloadedBytes() <= 0 || downloadInfo.isStreaming()) ? getString(2131952023) : getString(2131951686)).negativeText((!downloadInfo.isCompleted() && (downloadInfo.getDownloadedBytes() <= 0 || downloadInfo.isStreaming())) ? null : getString(2131952023)).neutralText(downloadInfo.isCompleted() && !downloadInfo.isDirIsFolder() ? getString(2131951691) : null).onPositive((dialog12, which) -> onPositive(downloadInfo, dialog12, which)).onNegative((dialog1, which) -> onNegative(downloadInfo, dialog1, which)).dismissListener(new DismissListener() {
                @Override
                public void onDialogDismiss(DialogInterface dialog) {
                    // Each cleanup step has its own try, so one failure does not skip the
                    // remaining steps.
                    try {
                        if (getActivity() instanceof MainActivity)
                            MainActivity.setAppState((MainActivity) getActivity(), null);
                    } catch (Throwable ignored) {
                    }
                    try {
                        // The flag is set before the looper quits, so hash work already under way
                        // can see the cancel. quitSafely still delivers messages that were already
                        // due.
                        cancelM.set(true);
                        if (thread != null) thread.quitSafely();
                    } catch (Throwable ignored) {
                    }
                    try {
                        cancelS.set(true);
                        if (thread2 != null) thread2.quitSafely();
                    } catch (Throwable ignored) {
                    }

                    try {
                        threadInfo.quitSafely();
                    } catch (Throwable ignored) {
                    }
                    if (refreshOnDismiss)
                        DownloadListFragment.showStatus(DownloadListFragment.this, false, true);
                }
            }).show();
            // These listeners are attached after show() because the lambdas capture the final
            // dialog reference, which exists only once the builder returns.
            md5Hash.setOnClickListener(v -> startThreadedDownload(md5Hash, md5Text, thread, downloadInfo, cancelM, dialog, v));
            sha256Hash.setOnClickListener(v -> startHashing(sha256Hash, sha256Text, thread2, downloadInfo, cancelS, dialog, v));
        }

        /**
         * Shows at most one banner, checked in priority order. The tag records which one is shown
         * ("2", "1" or "0", where "0" also means hidden). Returns early if the layout is not bound
         * yet. Any exception is swallowed, so the banner keeps its previous state.
         */
        public void updateMessage(boolean forced) {
            try {
                if (statusMessageLayout == null)
                    return;

                // A forced call always hides the banner and resets the tag, whatever the storage
                // and preference state.
                if (forced) {
                    statusMessageLayout.setTag("0");
                    statusMessageLayout.setVisibility(View.GONE);
                    return;
                }
                if (!DownloadUtils.isLegacyStorage && !AppUtils.getPrefs(getActivity()).isMediaSupported() && !TextUtils.isEmpty(AppUtils.getPrefs(getActivity()).getPathSetting())) {
                    statusMessageLayout.setTag("2");
                    statusText.setText(2131952855);
                    statusMessageLayout.setVisibility(View.VISIBLE);
                } else if (DownloadUtils.isLegacyStorage && !AppUtils.getPrefs(getActivity()).isWriteGranted() && !TextUtils.isEmpty(AppUtils.getStoragePath(getActivity()))) {
                    statusMessageLayout.setTag("1");
                    statusText.setText(2131952847);
                    statusMessageLayout.setVisibility(View.VISIBLE);
                } else if (!AppUtils.getPrefs(getActivity()).isVisible() && !TextUtils.isEmpty(AppUtils.getPrefs(getActivity()).getMessageUrl()) && !AppUtils.isDismissed()) {
                    statusMessageLayout.setTag("0");
                    // The preference value is inserted into an HTML-formatted string resource
                    // before display.
                    statusText.setText(Html.fromHtml(getString(2131954325, AppUtils.getPrefs(getActivity()).getMessageUrl())));
                    statusMessageLayout.setVisibility(View.VISIBLE);
                } else if (!AppUtils.getPrefs(getActivity()).isWriteGranted() && !TextUtils.isEmpty(AppUtils.getStoragePath(getActivity()))) {
                    statusMessageLayout.setTag("1");
                    statusText.setText(2131952847);
                    statusMessageLayout.setVisibility(View.VISIBLE);
                } else {
                    statusMessageLayout.setTag("0");
                    statusMessageLayout.setVisibility(View.GONE);
                }
            } catch (Throwable ignored) {
            }
        }
        public String currentFilter;

        public void showDownloads(List<DownloadInfo> queue, int tabId, int sortId, String searchQuery, boolean clearSelection, boolean stopRefreshing) {
            this.sortId = sortId;

            currentFilter = searchQuery;

            if (adapter == null) {
                return;
            }

            if (stopRefreshing) {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
            }

            boolean stopRefresh = false;

            loadingFlag.set(stopRefresh);

            if (clearSelection) {
                adapter.getSelected().clear();
            } else if (adapter.getSelected().size() > 0) {
                // The keys are copied so entries can be removed from the selection without
                // touching the live key set while iterating. Any selected key that is not in the
                // new queue is dropped.
                Set<String> keys = new HashSet<>(adapter.getSelected().keySet());
                for (int i = 0; i < queue.size(); i++) {
                    // Stops early once every selected key has been found.
                    if (keys.size() <= 0) break;
                    keys.remove(queue.get(i).getKey());
                }
                if (keys.size() > 0) {
                    for (String key : keys) {
                        adapter.getSelected().remove(key);
                    }
                    keys.clear();
                }
            }

            adapter.clearItems();

            boolean showAll = false;

            // With no filter on tab 0 every item is shown, so the per-item checks are skipped.
            if (TextUtils.isEmpty(currentFilter) && tabId == 0) {
                adapter.addAll(queue);
                showAll = true;
            }

            if (showAll == false) {
                for (DownloadInfo child : queue) {
                    // Only the item's text is lowercased, so the filter must already be lowercase
                    // to match.
                    if (AppUtils.isNullOrEmpty(currentFilter)
                            || (!AppUtils.isNullOrEmpty(child.getFileName())
                            && child.getFileName().toLowerCase().contains(currentFilter))) {

                        if (tabId == 0) {
                            adapter.addItem(child);
                        } else if (tabId == -1) {
                            // Tab -1 excludes items in state 9 or states 1 to 6, and items where
                            // isTorrent() holds while Wi-Fi-only is on.
                            if (!(child.isTorrent() && AppUtils.isWifiOnly()) && child.getCategory() != 9 && !(child.getCategory() >= 1 && child.getCategory() <= 6)) {
                                adapter.addItem(child);
                            }
                        } else if (tabId == child.getCategory()) {
                            adapter.addItem(child);
                        }
                    }
                }
            }

            // This empties the caller's list, so callers must not read the queue after this call.
            queue.clear();

            if (adapter.getItemCount() == 0) {
                adapter.notifyDataSetChanged();

                // sectionNumber must be non-null here. The buttons appear only in mode "1" with sync
                // off, and the start button also needs a non-empty token.
                emptyMessage.setVisibility(sectionNumber.equals("1") && !AppUtils.getSettings(getActivity()).isSyncEnabled() ? View.GONE : View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                importButton.setVisibility(sectionNumber.equals("1") && !AppUtils.getSettings(getActivity()).isSyncEnabled() ? View.VISIBLE : View.GONE);
                browseButton.setVisibility(sectionNumber.equals("1") && !AppUtils.getSettings(getActivity()).isSyncEnabled() && !TextUtils.isEmpty(AppUtils.getSettings(getActivity()).getToken()) ? View.VISIBLE : View.GONE);
                sampleButton.setVisibility(sectionNumber.equals("1") && !AppUtils.getSettings(getActivity()).isSyncEnabled() ? View.VISIBLE : View.GONE);

                pasteButton.setVisibility(sectionNumber.equals("1") && !AppUtils.getSettings(getActivity()).isSyncEnabled() ? View.VISIBLE : View.GONE);
            } else {
                // The sort order is applied only when there is something to show.
                adapter.sortItems(new DownloadComparator(sortId));

                emptyMessage.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                importButton.setVisibility(View.GONE);
                browseButton.setVisibility(View.GONE);
                sampleButton.setVisibility(View.GONE);
                pasteButton.setVisibility(View.GONE);
            }

        }

        /**
         * Any failure while updating the refresh indicator is ignored.
         */
        public void setRefreshing(boolean refreshing) {
            try {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(refreshing);
                }
            } catch (Throwable e) {
            }
        }

        /**
         * A null item is ignored. Otherwise the formatted title is set and the item is made
         * visible.
         */
        public final void setMenuTitle(MenuItem item, int titleRes, CharSequence... args) {
            if (item != null) {
                item.setTitle(AppUtils.formatText(getActivity(), titleRes, args));
                item.setVisible(true);
            }
        }

        public void refreshCounts() {
            if (adapter == null) {
                return;
            }

            boolean canPause = false;
            boolean canResume = false;
            boolean canRemove = false;
            boolean canCompress = false;
            boolean canArchive = false;
            boolean canCopyZip = false;
            boolean canIgnore = false;

            // Shutdown stays allowed only if every counted item passes isCompleted(). An empty list leaves
            // it true.
            boolean canShutdown = true;

            long selectedSize = 0;
            for (int i = 0; i < adapter.getItemCount(); ++i) {
                DownloadInfo download = adapter.getItem(i);
                // Items where isLocked() or isActive() holds are removed from the selection and not counted.
                // Every other item is added, so after this call all counted items are selected.
                if (download.isLocked() || download.isActive()) {
                    adapter.getSelected().remove(download.getKey());
                    continue;
                }
                if (!adapter.getSelected().containsKey(download.getKey())) {
                    adapter.getSelected().put(download.getKey(), download);
                }
                if (!download.isCompleted() && !download.isWorking() && !download.isProcessing(true, true) && !download.isPostProcessing()) {
                    canResume = true;
                }
                // The size prefers getTotalSize() and falls back to getDownloadedBytes() only when the first is not
                // positive; an item with neither positive adds 0.
                if (download.getTotalSize() > 0) {
                    selectedSize += download.getTotalSize();
                } else if (download.getDownloadedBytes() > 0) {
                    selectedSize += download.getDownloadedBytes();
                }
                if (download.isCompleted() && !download.isDirIsFolder()) {
                    canPause = true;
                }
                if (!download.isTorrent() && !download.isCompleted() && !download.isProcessing(true, true) && !download.isWorking() && !download.isSecureUri() && !download.isPostProcessing() && !download.isMegaLink()) {
                    canRemove = true;
                }
                if (!download.isSecureUri()) {
                    canCompress = true;
                }
                if (!download.isTorrent() && !download.isWorking() && !download.isSplitType() && !download.isLiveStream()) {
                    canArchive = true;
                }
                if (download.isTorrent()) {
                    canCopyZip = true;
                }
                if (!download.isCompleted()) {
                    canShutdown = false;
                }

                if (download.isWorkingOrStreamable()) {
                    canIgnore = true;
                }
            }

            adapter.notifyDataSetChanged();

            updateMenuState(true, false, false, canResume, selectedSize, canPause, canRemove, canCompress, canArchive, canCopyZip, canShutdown, false, canIgnore);
        }

        public final void scheduleRefresh(final MainActivity activity, final boolean isArchive) {
            try {
                // This only runs while the loading flag is set; otherwise nothing is moved.
                if (!loadingFlag.get()) {
                    return;
                }

                setPendingAction(activity, com.amazon.aps.ads.R.id.custom);

                int count = adapter.getItemCount();
                int position = count;
                for (DownloadInfo download : adapter.getItems()) {
                    // Positions count down from the item count, so with 5 items the first gets 5
                    // and the last gets 1; the item at list index i starts at position count - i.
                    download.setOrderIndex(position--);
                }

                // Descending list index order, so higher indexes are moved before lower ones.
                Map<Integer, String> filtered = adapter.getPositionKeys(true);

                // Move each selected item to its mirrored position, swapping with the item already there
                for (Map.Entry<Integer, String> entry : filtered.entrySet()) {
                    for (DownloadInfo download : adapter.getItems()) {
                        if (download.getKey().equalsIgnoreCase(entry.getValue())) {
                            // With 5 items, the selected item at index 1 gets toPos 4.
                            int toPos = count - entry.getKey();
                            int fromPos = download.getOrderIndex();

                            // Each swap hands the target's old position to the item that held it,
                            // so every position from 1 to count stays held by exactly one item.
                            for (DownloadInfo download1 : adapter.getItems()) {
                                if (download1.getOrderIndex() == toPos) {
                                    download1.setOrderIndex(fromPos);
                                    break;
                                }
                            }

                            download.setOrderIndex(toPos);
                            break;
                        }
                    }
                }

                // The next id continues after the pending list, e.g. 7 when it holds 6 entries.
                AppUtils.nextId.set(getPendingList(activity).size() + 1);

                // For archives both loading flags stay set and no refresh is queued.
                if (isArchive) {
                    return;
                }

                this.loadingFlag.set(false);
                getLoadingFlag(activity).set(false);

                final DownloadListFragment f = this;

                (getTaskRunner(activity)).execute(() -> {
                    f.refreshList();
                });
            } catch (Exception _e) {
            }
        }

        public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

            // ---- main3: adapter members written from their callers ----

            /** Whether a chosen download is still waiting (neither finished nor running). */
            public boolean hasPendingItems() {
                for (DownloadInfo info : getSelectedValues()) {
                    if (!info.isCompleted() && !info.isRunning()) {
                        return true;
                    }
                }
                return false;
            }

            public void removeItem(int position, String key) {
                removeSelected(position, key);
            }

            public String getSelectedKey() {
                return lastSelectedKey();
            }

            public static boolean isCompactMode(DownloadAdapter adapter) {
                return ((MainActivity) adapter.fragment.getActivity()).viewMode == 1;
            }
            public final DownloadListFragment fragment = DownloadListFragment.this;
            public final boolean selectable;

            public boolean isSelectable() {
                return selectable;
            }

            /**
             * The list passed in is kept, not copied, so clearItems() also empties the caller's
             * list.
             */
            public final List<DownloadInfo> items;
            public final LinkedHashMap<String, DownloadInfo> selected = new LinkedHashMap<>();

            public List<DownloadInfo> getItems() {
                return items;
            }

            public LinkedHashMap<String, DownloadInfo> getSelected() {
                return selected;
            }

            public DownloadAdapter(List<DownloadInfo> items, boolean selectable) {
                this.items = items;
                this.infos = items;
                this.darkMode = selectable;
                this.selectable = selectable;
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            public void addItem(DownloadInfo item) {
                items.add(item);
            }

            public void addAll(Collection<DownloadInfo> children) {
                items.addAll(children);
            }

            public DownloadInfo getItem(int id) {
                return items.get(id);
            }

            @NonNull
            @Override
            public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View itemView = inflater.inflate(2131558752, parent, false);
                return new DownloadViewHolder(itemView);
            }


            public void selectItemAt(int position, String key, DownloadInfo info) {
                getSelected().put(key, info);
                notifyItemChanged(position);
            }

            public void removeSelected(int position, String key) {
                getSelected().remove(key);
                notifyItemChanged(position);
            }

            public boolean hasSelection() {
                return getSelected().size() > 0;
            }

            /**
             * True when some selected item passes none of the five checks.
             */
            public boolean hasActiveSelection() {
                for (DownloadInfo info : getSelected().values()) {
                    if (info.isCompleted() || info.isWorking() || info.isProcessing(true, true) || info.isTorrent() || info.isPostProcessing()) {
                        continue;
                    }
                    return true;
                }
                return false;
            }

            public boolean hasUnselectedItems() {
                try {
                    // Equal sizes mean everything is selected. Any failure during the scan reports
                    // no unselected items.
                    if (getItemCount() == getSelected().size()) {
                        return false;
                    }

                    for (int i = 0; i < getItemCount(); ++i) {
                        DownloadInfo download = getItem(i);
                        if (download.isLocked() || download.isActive()) {
                            continue;
                        }
                        if (!getSelected().containsKey(download.getKey())) {
                            return true;
                        }
                    }
                } catch (Throwable _e) {
                }
                return false;
            }

            public boolean hasCompletedSelected() {
                for (DownloadInfo info : getSelected().values()) {
                    if (info.isTorrent()) {
                        return true;
                    }
                }
                return false;
            }

            /**
             * The selection keeps insertion order, so this is the earliest-inserted key still
             * present that was added last; it is null when nothing is selected.
             */
            public String lastSelectedKey() {
                String lastKey = null;
                for (String key : getSelected().keySet()) {
                    lastKey = key;
                }
                return lastKey;
            }


            /**
             * Each eligible item uses getDefaultThreadCount() when positive, else getThreadCount(). If no item gives a positive
             * count, including an empty selection, the default thread count from settings is
             * returned.
             */
            public int getMaxThreads(Context context) {
                int maxThreads = 0;
                for (DownloadInfo info : getSelected().values()) {
                    if (info.isCompleted() || info.isWorking() || info.isProcessing(true, true) || info.isTorrent() || info.isPostProcessing()) {
                        continue;
                    }
                    int threads = 1;
                    if (info.getDefaultThreadCount() > 0) {
                        threads = info.getDefaultThreadCount();
                    } else {
                        threads = info.getThreadCount();
                    }
                    if (threads > maxThreads) {
                        maxThreads = threads;
                    }
                }
                if (maxThreads <= 0) {
                    maxThreads = AppUtils.getSettings(context).getDefaultThreadCount();
                }
                return maxThreads;
            }

            /**
             * This is a copy, so it does not track later selection changes.
             */
            public ArrayList<String> getSelectedKeys() {
                return new ArrayList<>(getSelected().keySet());
            }

            /**
             * Only selected items passing none of the seven checks contribute a summary.
             */
            public ArrayList<String> getSelectableSummaries() {
                ArrayList<String> selectables = new ArrayList<>(getSelected().size());
                for (DownloadInfo info : getSelected().values()) {
                    if (info.isTorrent() || info.isCompleted() || info.isProcessing(true, true) || info.isWorking() || info.isSecureUri() || info.isPostProcessing() || info.isMegaLink()) {
                        continue;
                    }
                    selectables.add(info.getKey());
                }
                return selectables;
            }

            public Collection<DownloadInfo> getRunningInfos() {
                List<DownloadInfo> infos = new ArrayList<>();
                for (DownloadInfo info : getSelected().values()) {
                    if (info.isCompleted() && !info.isDirIsFolder()) {
                        infos.add(info);
                    }
                }
                return infos;
            }

            /**
             * This returns the live values view, so later selection changes show through it.
             */
            public Collection<DownloadInfo> getSelectedValues() {
                return getSelected().values();
            }

            /**
             * Keys are compared case-sensitively here, while the reordering above matches them
             * ignoring case.
             */
            public Map<Integer, String> getPositionKeys(boolean reverse) {
                Map<Integer, String> positions;
                if (reverse) {
                    positions = new TreeMap<>(Collections.reverseOrder());
                } else {
                    positions = new TreeMap<>();
                }
                for (int i = 0; i < getItemCount(); ++i) {
                    for (String key : getSelected().keySet()) {
                        if (key.equals(getItem(i).getKey())) {
                            positions.put(i, key);
                            break;
                        }
                    }
                }
                return positions;
            }

            public int getSelectedCount() {
                return getSelected().size();
            }

            public boolean isSelected(String key) {
                return getSelected().containsKey(key);
            }

            public boolean containsTorrents() {
                for (DownloadInfo info : getSelected().values()) {
                    if (info.isTorrent()) {
                        return true;
                    }
                }
                return false;
            }

            /** True when a selected download may only run on Wi-Fi. */
            public boolean hasWifiOnly() {
                for (DownloadInfo info : getSelected().values()) {
                    if (info.isWifiOnly()) {
                        return true;
                    }
                }
                return false;
            }

            /** Torrents have no parts, so the part count can be changed only without them. */
            public boolean canChangeThreads() {
                return getSelectedCount() > 0 && !containsTorrents();
            }

            /** The finished downloads of the selection, whose files can be shared. */
            public Collection<DownloadInfo> getShareItems() {
                List<DownloadInfo> infos = new ArrayList<>();
                for (DownloadInfo info : getSelected().values()) {
                    if (info.isFinished()) {
                        infos.add(info);
                    }
                }
                return infos;
            }

            public ArrayList<DownloadInfo> getSelectedList() {
                return new ArrayList<>(getSelected().values());
            }

            public void clearItems() {
                items.clear();
            }
            public final LinkedHashMap<String, DownloadInfo> infoMap = new LinkedHashMap<>();
            public final List<DownloadInfo> infos;
            public final boolean darkMode;

            public class DownloadViewHolder extends RecyclerView.ViewHolder {

                // ---- main3: holder members written from their callers ----

                public final void onStatusClick(View view) {
                    onActionClick(view);
                }

                public final void onRetryConfirm(DownloadInfo info, MaterialDialog dialog, Sentiment action) {
                    onRestartConfirm(info, dialog, action);
                }

                public final void onStopDetailsClick(DownloadInfo info, MaterialDialog dialog, View view) {
                    showDownloadInfo(info, true);
                }

                /** Restart from the beginning: the part already loaded is deleted first. */
                public final void onDeleteFilesConfirm(DownloadInfo info, MaterialDialog dialog, Sentiment action) {
                    AppUtils.deleteFile(getActivity().getApplicationContext(), info, false);
                    DownloadListFragment.startDownload(DownloadListFragment.this, info, false);
                }

                public final void onDeleteRecordConfirm(DownloadInfo info, MaterialDialog dialog, Sentiment action) {
                    AppUtils.deleteFile(getActivity().getApplicationContext(), info, false);
                    DownloadListFragment.startDownload(DownloadListFragment.this, info, false);
                }
                public final DownloadAdapter menu = DownloadAdapter.this;
                public ProgressView progressView;
                public MyTextView nameView;

                public ImageView iconView;
                public ImageView statusIcon;
                public ImageView btnStop;
                public TextView statusView, sizeView, speedView;

                public DownloadViewHolder(View itemView) {
                    super(itemView);

                    int topPadding = AppUtils.getSettings(getActivity()).getTopPadding();
                    progressView = itemView.findViewById(R.id.progressView);
                    progressView.setRespectGlobalCustomProgressHeightSettings(true);
                    if (topPadding > 0) {
                        if (AppUtils.getSettings(getActivity()).usesBottomPadding()) {
                            // With bottom padding, topPadding plus 5 dp goes below the bar and 5
                            // dp goes above it. Otherwise topPadding plus 5 dp goes above and 8 dp
                            // goes below. Nothing changes when topPadding is 0 or negative.
                            progressView.setPadding(progressView.getLeft(), progressView.getTop() + AppUtils.dpToPx(getActivity(), 5), progressView.getRight(), progressView.getBottom() + topPadding + AppUtils.dpToPx(getActivity(), 5));
                        } else {
                            progressView.setPadding(progressView.getLeft(), progressView.getTop() + topPadding + AppUtils.dpToPx(getActivity(), 5), progressView.getRight(), progressView.getBottom() + AppUtils.dpToPx(getActivity(), 8));
                        }
                    }
                    Integer progressColor = AppUtils.getSettings(getActivity()).getProgressColor();
                    Integer textColor = AppUtils.getSettings(getActivity()).getTextColor();
                    if (progressColor != null) {
                        progressView.setProgressColor(progressColor, true);
                    }
                    nameView = itemView.findViewById(R.id.name);
                    iconView = itemView.findViewById(R.id.icon);
                    statusIcon = itemView.findViewById(R.id.status_icon);
                    btnStop = itemView.findViewById(R.id.btn_stop);
                    statusView = itemView.findViewById(R.id.status);
                    sizeView = itemView.findViewById(R.id.size);
                    speedView = itemView.findViewById(R.id.speed);
                    if (textColor != null) {
                        nameView.setTextColor(textColor.intValue());
                        statusView.setTextColor(textColor.intValue());
                        sizeView.setTextColor(textColor.intValue());
                        speedView.setTextColor(textColor.intValue());
                    } else {
                        // With no custom text colour: compact mode uses textColorPrimary, a custom
                        // tint alone uses myGreyLight2, and otherwise the layout's colours stay.
                        if (DownloadAdapter.isCompactMode(DownloadAdapter.this) || AppUtils.getSettings(getActivity()).getCustomTint() != null) {
                            int theColor = getResources().getColor(
                                    DownloadAdapter.isCompactMode(DownloadAdapter.this) ? R.color.textColorPrimary : R.color.myGreyLight2);
                            nameView.setTextColor(theColor);
                            statusView.setTextColor(theColor);
                            sizeView.setTextColor(theColor);
                            speedView.setTextColor(theColor);
                        }
                    }
                    try {
                        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                        // Each of these only raises the max width, never lowers it. On a 1080 px
                        // wide screen the status gets at least 385 px (1080 / 2.8) and the speed
                        // at least 270 px (integer 1080 / 4). Any failure keeps the layout's own
                        // widths.
                        statusView.setMaxWidth((int) Math.max(statusView.getMaxWidth(), screenWidth / 2.8));
                        speedView.setMaxWidth(Math.max(speedView.getMaxWidth(), screenWidth / 4));
                    } catch (Throwable ignored) {
                    }

                    // Listeners are set once per holder and resolve the row when clicked, so
                    // rebinding never has to replace them.
                    iconView.setOnClickListener(view -> onIconClick(view));
                    statusIcon.setOnClickListener(v -> onStatusClick(v));
                    btnStop.setOnClickListener(v -> onMenuClick(v));

                    itemView.setOnClickListener(v -> onItemClick(v));
                    itemView.setOnLongClickListener(v -> onItemLongClick(v));
                }

                private void onIconClick(View view) {
                    int position = getAdapterPosition();
                    // The position is read at click time, not bind time, so a recycled holder acts
                    // on its current row. NO_POSITION occurs while the row is being removed or
                    // laid out. The size check covers a list that shrank before the click was
                    // handled.
                    if (position == RecyclerView.NO_POSITION || position >= DownloadAdapter.this.getItemCount()) return;

                    DownloadInfo info = DownloadAdapter.this.getItem(position);

                    if (AppUtils.getSettings(getActivity()).isToggleOnTap()) {
                        if (info.isLocked()) {
                            return;
                        }
                        if (info.isActive()) {
                            DownloadListFragment.showDetails(DownloadListFragment.this, info, false);
                        } else {
                            // Mark or unmark the item as pending
                            if (!DownloadAdapter.this.containsKey(info.getKey())) {
                                // Toggles the pending mark. A key that maps to a non-null value in
                                // infoMap counts as pending. Only this row is rebound.
                                DownloadAdapter.this.updateItem(position, info.getKey(), info);
                            } else {
                                DownloadAdapter.this.removeItem(position, info.getKey());
                            }
                            DownloadListFragment.refreshItems(DownloadListFragment.this, true, false);
                        }
                    } else {
                        // Toggle selection state
                        if (info.getLineMode() == 0) { // Unselected -> Selected
                            // Selection state has three values: 0 and 1 are explicit, and any
                            // other value means "follow the auto-start setting". A tap on a
                            // default row stores the opposite of that setting, so the first tap
                            // always flips what was on screen. For example, with auto-start on, a
                            // default row shows wrapped, and the tap stores 0, which shows a
                            // single line.
                            info.setLineMode(1);
                        } else if (info.getLineMode() == 1) { // Selected -> Unselected
                            info.setLineMode(0);
                        } else { // Default -> opposite of the global setting
                            info.setLineMode(!AppUtils.getSettings(getActivity()).isAutoStart() ? 1 : 0);
                        }

                        // Notify adapter of change
                        DownloadAdapter.this.notifyItemChanged(position);
                    }
                }

                /**
                 * The checks run in a fixed order and the first match wins. Because isLocked() and
                 * isActive() are tested before the selection toggle, such items can never be selected
                 * or deselected by a tap.
                 */
                public final void onItemClick(View view) {
                    int position = getAdapterPosition();
                    // The holder can be unbound or stale during layout or after a removal. Without
                    // this guard, getItem would receive NO_POSITION or an index past the end.
                    if (position == RecyclerView.NO_POSITION || position >= getItemCount()) return;

                    DownloadInfo info = getItem(position);

                    try {
                        // Outside selection mode and on premium, this branch replaces every other
                        // tap handling for isTorrent() items. In selection mode they fall through and
                        // are toggled like any other item.
                        if (info.isTorrent() && !hasSelection() && AppUtils.isPremium()) {
                            // The result returns to the activity under request code 121, so the
                            // activity's result handling has to use the same code.
                            getActivity().startActivityForResult(new Intent(getActivity().getApplicationContext(), TorrentDetails.class)
                                    .putExtra("extra_title", info.getFileName())
                                    .putExtra("extra_download_info_uuid", info.getKey()), 121);
                            return;
                        }
                        if (info.isLocked()) {
                            return;
                        }
                        if (info.isActive()) {
                            showDownloadInfo(info, false);
                            return;
                        }
                        if (hasSelection()) {
                            // toggle the selection state of this item
                            if (!isSelected(info.getKey())) {
                                selectItemAt(position, info.getKey(), info);
                            } else {
                                removeSelected(position, info.getKey());
                            }
                            // Refresh with true while selection mode is active, so the UI reflects
                            // the item just toggled.
                            refreshMenu(true, false);
                        } else {
                            // Refresh with false before any dialog opens, so the screen leaves
                            // selection mode first.
                            refreshMenu(false, false);
                            // Only the first matching state gets a dialog or an action. An item
                            // for which isWorking() is true and none of the earlier states hold gets no
                            // response to a tap.
                            if (info.isPostProcessing()) {
                                new MaterialDialog.Builder(getActivity())
                                        .title(getString(2131952061))
                                        .actionIcon(AppUtils.isDarkTheme(getActivity()) ? 2131231551 : 2131231552, (dialog, v) -> onRemoveDetailsClick(info, dialog, v))
                                        .content(getString(2131952167) + "?")
                                        .positiveText(getString(2131951697))
                                        .negativeText(getString(2131951683))
                                        .onPositive(new DeleteFilesClickListener(this, info))
                                        .show();
                            }
                            else if (info.isProcessing(true, true)) {
                                new MaterialDialog.Builder(getActivity())
                                        .title(getString(2131952061))
                                        .actionIcon(AppUtils.isDarkTheme(getActivity()) ? 2131231551 : 2131231552, (dialog, v) -> onCancelDetailsClick(info, dialog, v))
                                        .content(getString(2131953056) + "?")
                                        .positiveText(getString(2131951697))
                                        .negativeText(getString(2131951683))
                                        .onPositive(new DeleteConfirmClickListener(this, info))
                                        .show();
                            }
                            else if (info.isCompleted()) {
                                // No confirmation here: the download opens directly.
                                AppUtils.openDownload(getActivity(), info);
                            }
                            else if (!info.isWorking()) {
                                // Besides hasAlternateUrl(), only the getStatus() values 117 and 127 lead to the
                                // restart dialog, and only when isSecureUri() is false. Every other state
                                // falls through to the retry dialog below.
                                if (!info.isSecureUri() && (info.hasAlternateUrl() || info.getStatus() == 117 || info.getStatus() == 127)) {
                                    new MaterialDialog.Builder(getActivity())
                                            .title(getString(2131952061))
                                            .actionIcon(AppUtils.isDarkTheme(getActivity()) ? 2131231551 : 2131231552, (dialog, v) -> onRestartDetailsClick(info, dialog, v))
                                            .content(getString(2131953519))
                                            .positiveText(info.getDownloadedBytes() <= 0L ? getString(2131953884) :
                                                    getString(2131953604))
                                            .negativeText(!info.isSplitType() && !info.isLiveStream() ? getString(2131953547) : null)
                                            .neutralText(getString(2131953307))
                                            .onPositive((dialog, action) -> onRestartConfirm(info, dialog, action))
                                            .onNegative((dialog, action) -> onDeleteFilesPrompt(info, dialog, action))
                                            .onNeutral((dialog, action) -> onOpenListConfirm(info, dialog, action))
                                            .show();
                                }
                                else {
                                    new MaterialDialog.Builder(getActivity())
                                            .title(getString(2131952061))
                                            .actionIcon(AppUtils.isDarkTheme(getActivity()) ? 2131231551 : 2131231552, (dialog, v) -> onRetryDetailsClick(info, dialog, v))
                                            .content(getString(2131953519))
                                            .positiveText(info.getDownloadedBytes() <= 0L ? getString(2131953884) :
                                                    getString(2131953604))
                                            .negativeText(!info.isSplitType() && !info.isLiveStream() ? getString(2131953547) : null)
                                            .neutralText(2131951665)
                                            .onPositive((dialog, action) -> onRetryConfirm(info, dialog, action))
                                            .onNegative((dialog, action) -> onDeleteRecordPrompt(info, dialog, action))
                                            .show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception thrown while building or showing a dialog ends up here. It
                        // is reported as a toast of its message and is not rethrown.
                        AppUtils.toast(getActivity(), e.getMessage());
                    }
                }

                public final void onMenuClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || position >= getItemCount()) return;

                    DownloadInfo info = getItem(position);

                    // no menu while an operation on this item is still running
                    if (infoMap.get(info.getKey()) != null) return;

                    // A fresh menu is inflated on every long press. None of the visibility changes
                    // below carry over to the next press.
                    PopupMenu popup = new PopupMenu(getActivity(), view);
                    getActivity().getMenuInflater().inflate(2131689492, popup.getMenu());

                    // Only this branch shows 2131362094. The other branch always hides it.
                    if (info.isTorrent() && AppUtils.isPremium()) {
                        popup.getMenu().findItem(2131362094).setVisible(true);
                        popup.getMenu().findItem(2131361957).setVisible(true);

                        if (info.isCompleted()) {
                            popup.getMenu().findItem(2131361911).setVisible(true);
                            popup.getMenu().findItem(2131362025).setVisible(false);
                            popup.getMenu().findItem(2131361993).setVisible(true);
                            popup.getMenu().findItem(com.ironsource.adapters.aps.R.id.action_share).setVisible(!info.isDirIsFolder());
                            popup.getMenu().findItem(2131362038).setVisible(AppUtils.getSettings(getActivity()).isCloudEnabled());
                        }
                        else {
                            popup.getMenu().findItem(2131361899).setVisible(true);
                        }

                        // These are hidden for every premium isTorrent() item, whether or not isCompleted()
                        // holds.
                        popup.getMenu().findItem(2131362010).setVisible(false);
                        popup.getMenu().findItem(2131362011).setVisible(false);
                        popup.getMenu().findItem(2131362013).setVisible(false);
                        popup.getMenu().findItem(2131362012).setVisible(false);
                        popup.getMenu().findItem(2131362081).setVisible(false);
                    }
                    else {
                        popup.getMenu().findItem(2131362094).setVisible(false);

                        if (!info.isCompleted()) {

                            if (info.isMegaLink()) {
                                String provider = AppUtils.getSettings(getActivity()).getSavedProvider();
                                // Both an empty provider and "E" retitle item 2131361976. Item
                                // 2131362014 is retitled only when the provider is empty. Any
                                // other provider leaves both titles as inflated.
                                if (TextUtils.isEmpty(provider)) {
                                    setMenuTitle(popup.getMenu().findItem(2131361976), 2131952935,
                                            new CharSequence[]{"Mega"});
                                    setMenuTitle(popup.getMenu().findItem(2131362014), 2131952124,
                                            new CharSequence[]{"Mega"});
                                }
                                else if ("E".equals(provider)) {
                                    setMenuTitle(popup.getMenu().findItem(2131361976), 2131952935,
                                            new CharSequence[]{"Mega"});
                                }
                            }

                            if (info.isPostProcessing()) {
                                popup.getMenu().findItem(2131361917).setVisible(true);
                                popup.getMenu().findItem(2131362025).setVisible(false);
                                popup.getMenu().findItem(2131362012).setVisible(false);
                                popup.getMenu().findItem(2131362081).setVisible(false);
                            }
                            else if (info.isProcessing(true, true)) {
                                popup.getMenu().findItem(2131361985).setVisible(true);
                                // The merge item appears only when both checks pass. Its title is
                                // filled in with the phone storage label.
                                if (info.hasMultipleChunks() && info.isCustomDirectory(getActivity())) {
                                    MenuItem merge = popup.getMenu().findItem(2131361986);
                                    merge.setTitle(AppUtils.formatString(getActivity(), R.string.merge_file_on_x, getString(R.string.phone_storage)));
                                    merge.setVisible(true);
                                }
                                popup.getMenu().findItem(2131362025).setVisible(false);
                                popup.getMenu().findItem(2131362012).setVisible(false);
                                popup.getMenu().findItem(2131362081).setVisible(false);
                            }
                            else {
                                if (info.canRefresh()) {
                                    popup.getMenu().findItem(2131361956).setVisible(true);
                                }
                                popup.getMenu().findItem(2131361899).setVisible(true);
                                if (!info.isWorking() && !info.isStreaming()) {
                                    popup.getMenu().findItem(2131361947).setVisible(true);
                                }
                                // When getDownloadedBytes() is zero or negative, item 2131362025 gets the same
                                // alternate text as the tap dialog, and 2131362010 is hidden.
                                if (info.getDownloadedBytes() <= 0L) {
                                    popup.getMenu().findItem(2131362025).setTitle(getString(2131953884));
                                    popup.getMenu().findItem(2131362010).setVisible(false);
                                }
                                popup.getMenu().findItem(2131362013).setVisible(!info.isSecureUri() && !info.isMegaLink());
                            }

                            // isTorrent() is also tested here because non-premium isTorrent() items reach this
                            // branch too.
                            if (!info.isStreaming() && !info.isTorrent()) {
                                MenuItem pin = popup.getMenu().findItem(2131361911);
                                pin.setTitle(2131953583);
                                pin.setVisible(true);
                            }

                        }
                        else {
                            popup.getMenu().findItem(2131361911).setVisible(true);
                            popup.getMenu().findItem(2131361993).setVisible(true);
                            popup.getMenu().findItem(com.ironsource.adapters.aps.R.id.action_share).setVisible(!info.isDirIsFolder());
                            popup.getMenu().findItem(2131362025).setVisible(false);
                            popup.getMenu().findItem(2131362012).setVisible(false);
                            popup.getMenu().findItem(2131362081).setVisible(false);
                        }
                    }

                    // This runs after the branches above, so it overrides whatever they set for
                    // 2131361958. The isWorking() block below may still hide it again.
                    popup.getMenu().findItem(2131361958).setVisible(
                            info.isWifiOnly() &&
                            !info.isCompleted() &&
                            !info.isWorking() &&
                                    !info.isProcessing(true, true) &&
                                    !info.isPostProcessing() &&
                                    !AppUtils.isAdFree(getActivity().getApplicationContext()));

                    // When canStart() holds, exactly one of the two items is shown, chosen by isScheduled().
                    // Otherwise both keep their inflated visibility.
                    if (info.canStart(getActivity().getApplicationContext())) {
                        popup.getMenu().findItem(2131361868).setVisible(!info.isScheduled());
                        popup.getMenu().findItem(2131362022).setVisible(info.isScheduled());
                    }

                    // This block comes after every setting above, so for isWorking() items these entries
                    // stay hidden whatever the earlier branches or the canStart() block set. Moving it
                    // earlier would let those settings show them again.
                    if (info.isWorking()) {
                        popup.getMenu().findItem(2131361958).setVisible(false);
                        popup.getMenu().findItem(2131362025).setVisible(false);
                        popup.getMenu().findItem(2131362012).setVisible(false);
                        popup.getMenu().findItem(2131362013).setVisible(false);
                        popup.getMenu().findItem(2131362081).setVisible(false);
                        popup.getMenu().findItem(2131362010).setVisible(false);
                        popup.getMenu().findItem(2131362011).setVisible(false);
                        popup.getMenu().findItem(2131361899).setVisible(false);
                        popup.getMenu().findItem(2131361868).setVisible(false);
                        popup.getMenu().findItem(2131362022).setVisible(false);
                    }

                    // Placed late for the same reason: it overrides the branches above for items
                    // 2131362010 and 2131362011.
                    if (info.isSplitType() || info.isLiveStream()) {
                        popup.getMenu().findItem(2131362010).setVisible(false);
                        popup.getMenu().findItem(2131362011).setVisible(false);
                    }

                    popup.getMenu().findItem(2131362079).setVisible(info.isWorkingOrStreamable());

                    popup.getMenu().findItem(2131361912).setVisible(!info.isSecureUri());

                    // The listener keeps the DownloadInfo from the moment of the press. A choice
                    // made after the list changes still acts on that object.
                    popup.setOnMenuItemClickListener(item -> onMenuItemClick(info, item));

                    popup.show();
                }

                public final void onRestartConfirm(DownloadInfo info, MaterialDialog dialog, Sentiment action) {
                    DownloadListFragment.startDownload(DownloadListFragment.this, info, false);
                }

                /**
                 * Always returns true, which marks every click as handled, even if handleMenuItem
                 * does nothing with the item.
                 */
                public final boolean onMenuItemClick(DownloadInfo info, MenuItem item) {
                    DownloadListFragment.handleMenuItem(DownloadListFragment.this, info, item);
                    return true;
                }

                public final void onRemoveDetailsClick(DownloadInfo info, MaterialDialog dialog, View view) {
                    showDownloadInfo(info, true);
                }

                /**
                 * Uses the application context, so the call does not hold a reference to the
                 * activity.
                 */
                public final void onRestartServiceConfirm(DownloadInfo info, MaterialDialog dialog, Sentiment action) {
                    DownloadService.forceDownload(getActivity().getApplicationContext(), info, true);
                }

                public final void onActionClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || position >= getItemCount()) return;

                    DownloadInfo info = getItem(position);

                    // Does nothing when isLocked() holds, matching the early return in onItemClick.
                    if (!info.isLocked()) {
                        if (info.isActive()) {
                            // A confirmation appears only when isTorrent() is false and getRangeSupport() is
                            // TriState.NO. Any other combination restarts at once.
                            if (!info.isTorrent() && info.getRangeSupport() == TriState.NO) {
                                new MaterialDialog.Builder(getActivity())
                                        .title(getString(2131952061))
                                        .actionIcon(AppUtils.isDarkTheme(getActivity()) ? 2131231551 :
                                                2131231552, (dialog, v) -> onStopDetailsClick(info, dialog, v))
                                        .content(getString(2131954334))
                                        .positiveText(getString(2131951697))
                                        .negativeText(getString(2131951683))
                                        .onPositive((dialog, action) -> onRestartServiceConfirm(info, dialog, action))
                                        .show();
                            }
                            else {
                                DownloadService.forceDownload(getActivity().getApplicationContext(), info, true);
                            }
                        }
                        else {
                            DownloadListFragment.startDownload(DownloadListFragment.this, info, false);
                        }
                    }
                }

                public final void onCancelDetailsClick(DownloadInfo info, MaterialDialog dialog, View view) {
                    showDownloadInfo(info, true);
                }

                public final void onRestartDetailsClick(DownloadInfo info, MaterialDialog dialog, View view) {
                    showDownloadInfo(info, true);
                }

                public final void onOpenListConfirm(DownloadInfo info, MaterialDialog dialog, Sentiment action) {
                    // Request code 120 brings the result back to the activity.
                    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the list
                    // activity forward instead of stacking a new one.
                    getActivity().startActivityForResult(
                            new Intent(getActivity(), DownloadUtils.getActivityClass(getActivity(), false))
                                    .putExtra("reordered", true)
                                    .putExtra("extra_called_from_within_app", true)
                                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                    .putExtra("extra_download_info_list", new ArrayList(Collections.singletonList(info.copy(true)))), 120);
                }

                public final void onRetryDetailsClick(DownloadInfo info, MaterialDialog dialog, View view) {
                    showDownloadInfo(info, true);
                }

                /**
                 * This is a second confirmation, reached from the restart dialog. The delete runs
                 * only if this one is also accepted.
                 */
                public final void onDeleteFilesPrompt(DownloadInfo info, MaterialDialog dialog, Sentiment action) {
                    new MaterialDialog.Builder(getActivity())
                            .cancelable(false)
                            .title(getString(2131952061))
                            .content(getString(2131953512))
                            .positiveText(getString(2131951697))
                            .negativeText(getString(2131951683))
                            .onPositive((confirmDialog, confirmAction) -> onDeleteFilesConfirm(info, confirmDialog, confirmAction))
                            .show();
                }

                /**
                 * Same message and buttons as onDeleteFilesPrompt. Only the handler run on
                 * confirmation differs, so the two must keep their own handlers.
                 */
                public final void onDeleteRecordPrompt(DownloadInfo info, MaterialDialog dialog, Sentiment action) {
                    new MaterialDialog.Builder(getActivity())
                            .cancelable(false)
                            .title(getString(2131952061))
                            .content(getString(2131953512))
                            .positiveText(getString(2131951697))
                            .negativeText(getString(2131951683))
                            .onPositive((confirmDialog, confirmAction) -> onDeleteRecordConfirm(info, confirmDialog, confirmAction))
                            .show();
                }
        public ImageView thumbnail;

        /**
         * Consumes every long press. With a selection active, it selects everything between the
         * selected item and the pressed one. Otherwise it starts a selection or toggles state.
         */
        public final boolean onItemLongClick(View view) {
          int pos = getAdapterPosition();
          if (pos != RecyclerView.NO_POSITION && pos < DownloadAdapter.this.getItemCount()) {
            int count = getSelected().size();
            if (count > 0) {
              try {
                DownloadInfo info = DownloadAdapter.this.getItem(pos);
                // Range selection is skipped when the pressed item has isLocked() or isActive() set, or when
                // it is already the single selected item, so there is nothing to extend.
                if (!info.isLocked() && !info.isActive()
                    && (count != 1 || !getSelected().containsKey(info.getKey()))) {
                  String key = DownloadAdapter.this.getSelectedKey();
                  // Select the whole range between the selected item and the long-pressed one
                  int foundPos = -1;
                  int foundLastPos = -1;
                  // The earlier side is searched first, so a match above the pressed item wins
                  // over one below it.
                  for (int i = pos - 1; i >= 0; i--) {
                    if (DownloadAdapter.this.getItem(i).getKey().equals(key)) {
                      foundPos = i;
                      foundLastPos = pos;
                      break;
                    }
                  }
                  if (foundPos == -1) {
                    for (int i = pos + 1;
                         i < DownloadAdapter.this.getItemCount();
                         i++) {
                      if (DownloadAdapter.this.getItem(i).getKey().equals(key)) {
                        foundPos = pos;
                        foundLastPos = i;
                        break;
                      }
                    }
                  }
                  // The range is inclusive. For example, foundPos 3 and foundLastPos 7 refresh 5
                  // rows. Items in it with isLocked() or isActive() set are dropped from the selection, not
                  // added.
                  if (foundPos != -1 && foundLastPos != -1) {
                    for (int i = foundPos; i <= foundLastPos; i++) {
                      final DownloadInfo downloadInfo = DownloadAdapter.this.getItem(i);
                      if (!downloadInfo.isLocked() && !downloadInfo.isActive()) {
                        getSelected()
                            .put(downloadInfo.getKey(), downloadInfo);
                      } else {
                        getSelected()
                            .remove(downloadInfo.getKey());
                      }
                    }
                    getSelected().put(info.getKey(), info);
                    DownloadAdapter.this.notifyItemRangeChanged(foundPos, foundLastPos - foundPos + 1);
                    refreshMenu(true, false);
                  }
                }
              } catch (Throwable e) {
                e.printStackTrace();
              }
              return true;
            }
            // With no selection, isLocked() items ignore the long press and isActive() items toggle their
            // state instead of being selected.
            DownloadInfo info = DownloadAdapter.this.getItem(pos);
            if (info.isLocked()) {
              return true;
            }
            if (info.isActive()) {
              DownloadListFragment.toggleDownloadState(DownloadListFragment.this, info, false);
              return true;
            }
            DownloadAdapter.this.selectItemAt(pos, info.getKey(), info);
            refreshMenu(true, false);
          }
          return true;
        }

        public final void onPositiveAction(DownloadInfo downloadInfo, MaterialDialog dialog, Sentiment which) {
          DownloadListFragment.setDownloadState(DownloadListFragment.this, downloadInfo, true);
        }

        public final void onRetryAction(DownloadInfo downloadInfo, MaterialDialog dialog, Sentiment which) {
          DownloadListFragment.setDownloadState(DownloadListFragment.this, downloadInfo, true);
        }

        public final void onNegativeAction(DownloadInfo downloadInfo, MaterialDialog dialog, Sentiment which) {
          DownloadListFragment.setDownloadState(DownloadListFragment.this, downloadInfo, false);
        }

        public final void onViewAction(DownloadInfo downloadInfo, MaterialDialog dialog, View itemView) {
          DownloadListFragment.toggleDownloadState(DownloadListFragment.this, downloadInfo, false);
        }
            }

            public void onBindViewHolder(DownloadViewHolder holder, int position) {
                DownloadInfo info = infos.get(position);

                // A row is pending when infoMap holds a non-null value for its key. Pending rows
                // show an empty single-part bar and disable both buttons, whatever their download
                // state is.
                Object pendingDownload = infoMap.get(info.getKey());
                boolean isPending = (pendingDownload != null);

                // --- Progress Handling ---
                if (isPending) {
                    // Clear old progress when pending
                    holder.progressView.setNumPart(1);
                    holder.progressView.setProgressPercent(0);
                    Integer backgroundColor = AppUtils.getSettings(getActivity()).getBackgroundColor();
                    holder.progressView.setBackgroundColor(backgroundColor != null ? backgroundColor.intValue()
                            : ContextCompat.getColor(getActivity(), R.color.myGreyDark));
                    if (darkMode) {
                        holder.iconView.setImageResource(R.drawable.baseline_pending_white);
                    } else {
                        holder.iconView.setImageResource(R.drawable.baseline_pending_black);
                    }
                    holder.statusIcon.setEnabled(false);
                    holder.btnStop.setEnabled(false);
                } else {
                    // Colours must be reset here because a recycled holder may still carry the
                    // background set by the pending branch above.
                    holder.progressView.resetProgressColor();

                    // Single/completed or in progress:
                    if (info.isCompleted()) {
                        holder.progressView.setNumPart(1);
                        holder.progressView.setProgressPercent(1);
                        Integer completedColor = AppUtils.getSettings(getActivity()).getCompletedColor();
                        // Used only when no completed colour is set.
                        holder.progressView.setProgressColor(completedColor != null ? completedColor.intValue() : Color.parseColor("#f59714"));
                    } else {
                        int threadSize = info.getActiveThreadCount();
                        // color for paused
                        if (info.isPaused()) {
                            Integer pausedColor = AppUtils.getSettings(getActivity()).getPausedColor();
                            if (pausedColor != null) holder.progressView.setProgressColor(pausedColor);
                            else holder.progressView.resetProgressColor();
                        } else if (info.isAborted()) {
                            Integer failedColor = AppUtils.getSettings(getActivity()).getFailedColor();
                            if (failedColor != null) holder.progressView.setProgressColor(failedColor);
                            else holder.progressView.resetProgressColor();
                        } else {
                            holder.progressView.resetProgressColor();
                        }

                        // Split the bar per thread only in multi-thread mode
                        if (AppUtils.getSettings(getActivity()).isMultiThreadEnabled() && !info.isTorrent()) {
                            // The part count depends on the multi-thread setting, but the branches
                            // below may still force it back to 1. The progress colour is chosen
                            // before the parts are set.
                            holder.progressView.setNumPart(threadSize);
                        } else {
                            holder.progressView.setNumPart(1);
                        }
                        // In either of these states the bar is drawn as one full part, whatever
                        // the thread count.
                        if (info.isCompleted() || info.isPostProcessState()) {
                            holder.progressView.setNumPart(1);
                            holder.progressView.setProgressPercent(1);
                        } else {
                            if (info.isStreaming()) {
                                holder.progressView.setNumPart(1);
                                holder.progressView.setProgressPercent(info.getProgress());
                            } else {
                                // Per-thread percentages are drawn only when multi-thread is
                                // enabled and more than one thread exists. Every other case shows
                                // one overall percentage.
                                if (!info.isTorrent() && threadSize > 1) {
                                    if (AppUtils.getSettings(getActivity()).isMultiThreadEnabled()) {
                                        holder.progressView.setListPercentThreadDownload(info.getChunkProgress());
                                    } else {
                                        holder.progressView.setProgressPercent(info.getProgress());
                                    }
                                } else {
                                    holder.progressView.setProgressPercent(info.getProgress());
                                }
                            }
                        }
                    }
                    // File-type icon
                    holder.iconView.setImageResource(DownloadUtils.getFileIcon(info.getCategory(), darkMode, false, false));
                    holder.statusIcon.setEnabled(true);
                    holder.btnStop.setEnabled(true);
                }

                // --- Name and details ---
                final TriState useBrowserCookies = info.getRangeSupport();

                // Always show the proper name if available
                if (!AppUtils.isBlank(info.getFileName())) {
                    if (!info.isTorrent() || !AppUtils.shouldShowName()) {
                        if (useBrowserCookies == TriState.NO) {
                            // The name is HTML-encoded before Html.fromHtml, so characters like <
                            // or & in it show literally and only the cookie label is markup.
                            // Unfinished rows in light mode take the alternate colour.
                            holder.nameView.setText(Html.fromHtml(
                                    TextUtils.htmlEncode(info.getFileName()) + " (" + getString(R.string.use_cookies) + ": " + "<b>" + "<font color='" + ((!this.darkMode && !info.isPaused()) ? AppUtils.getNegativeColorAlt(getActivity().getApplicationContext()) : AppUtils.getNegativeColor(getActivity().getApplicationContext())) + "'>" + getString(R.string.button_no) + "</font></b>" + ")"
                            ));
                        } else if (useBrowserCookies == TriState.YES) {
                            holder.nameView.setText(Html.fromHtml(
                                    TextUtils.htmlEncode(info.getFileName()) + " (" + getString(R.string.use_cookies) + ": " + "<b>" + "<font color='" + ((!this.darkMode && !info.isPaused()) ? AppUtils.getPositiveColorAlt(getActivity().getApplicationContext()) : AppUtils.getPositiveColor(getActivity().getApplicationContext())) + "'>" + getString(R.string.button_yes) + "</font></b>" + ")"
                            ));
                        } else {
                            holder.nameView.setText(Html.fromHtml(
                                    TextUtils.htmlEncode(info.getFileName()) + " (" + getString(R.string.use_cookies) + ": <b>" + "N/A" + "</b>)"
                            ));
                        }
                    } else {
                        // Show name only for single
                        holder.nameView.setText(info.getFileName());
                    }
                } else {
                    // If no name, fallback to size display
                    holder.nameView.setText(AppUtils.formatSizeRange(info.getOriginalName(), info.getTitle()));
                }

                // --- Status, details, speed
                holder.statusView.setText(info.getStatusLine(getActivity()));
                holder.sizeView.setText(info.getStatusText(getActivity(), false, false));
                holder.speedView.setText(info.getSpeedText());
                if (info.isActive()) {
                    if (darkMode) {
                        holder.statusIcon.setImageResource(R.drawable.baseline_play_arrow_white);
                    } else {
                        holder.statusIcon.setImageResource(R.drawable.baseline_play_arrow_black);
                    }
                } else {
                    if (darkMode) {
                        holder.statusIcon.setImageResource(R.drawable.baseline_info_white);
                    } else {
                        holder.statusIcon.setImageResource(R.drawable.baseline_info_black);
                    }
                }
                // --- Buttons
                if (info.isWorking()) {
                    // Exactly one of the stop button and the status icon is visible at a time.
                    MyAppCompatActivity.setVisibility(holder.btnStop, View.VISIBLE);
                    MyAppCompatActivity.setVisibility(holder.statusIcon, View.GONE);
                } else {
                    MyAppCompatActivity.setVisibility(holder.btnStop, View.GONE);
                    MyAppCompatActivity.setVisibility(holder.statusIcon, View.VISIBLE);
                }

                // --- Single-line or wrapped text
                boolean shouldScroll;
                if (info.getLineMode() == 0) { // Unselected
                    shouldScroll = false;
                } else if (info.getLineMode() == 1) { // Selected
                    shouldScroll = true;
                } else { // Default from settings
                    shouldScroll = AppUtils.getSettings(getActivity()).isAutoStart();
                }
                // Only touch the views when the current mode is wrong. Value 1 (or a default with
                // auto-start on) gives wrapped text. The name and size lines always switch
                // together.
                if (holder.nameView.isSingleLine() == shouldScroll) {
                    holder.nameView.setSingleLine(!shouldScroll);
                    holder.sizeView.setSingleLine(!shouldScroll);
                }
            }

            /**
             * Stores the entry under its key and rebinds just this position. A later put with the
             * same key replaces the earlier value.
             */
            public void updateItem(int position, String key, DownloadInfo info) {
                infoMap.put(key, info);
                notifyItemChanged(position);
            }

            /**
             * Synchronized so two sorts of the shared list do not overlap. The whole order may
             * change, so the full data set is rebound.
             */
            public synchronized void sortItems(DownloadComparator comparator) {
                Collections.sort(this.infos, comparator);
                notifyDataSetChanged();
            }

            public boolean hasActiveDownloads() {
                // Only entries in infoMap are checked, not every row in infos. An empty map gives
                // false.
                for(DownloadInfo i: infoMap.values()) {
                    if (!i.isCompleted() && !i.isWorking() &&
                            !i.isProcessing(true, true) &&
                            i.isWifiOnly() && !i.isPostProcessing()) {
                        return true;
                    }
                }
                return false;
            }

            public boolean containsKey(String key) {
                // A key that maps to null counts as absent, matching how onBindViewHolder decides
                // pending.
                return infoMap.get(key) != null;
            }

        }
        public MyTextView sizeLabel;

        public final void startDownloadWithViews(DownloadInfo item, ETextView statusText, View pauseBtn, View stopBtn) {
            // loadDetails() runs on the calling thread before the view binding is handed to the JsonHelper
            // executor.
            item.loadDetails(getActivity());

            (JsonHelper.getExecutor()).execute(() -> {
                bindDownloadView(statusText, item, pauseBtn, stopBtn);
            });

        }
        public EButton firstButton;
        public EButton secondButton;
        public String title;
        public EButton thirdButton;
        public EButton fourthButton;
        public TextView messageView;
        public EButton cancelButton;

            public static boolean handleMenuItem(DownloadListFragment downloadListFragment, DownloadInfo info, MenuItem item) {
                return downloadListFragment.handleMenuItem(info, item);
            }

        /**
         * Moves the file of one download: the folder picker returns the new folder for the
         * download's key (request 134, the move of a selection).
         */
        public final void showMoveDialog(DownloadInfo info) {
            ArrayList<String> keys = new ArrayList<>(1);
            keys.add(info.getKey());
            getActivity().startActivityForResult(new Intent(getActivity(), FolderPicker.class)
                    .putExtra("type", 140)
                    .putExtra("extra_return_object", keys), 134);
        }

        /**
         * Set when the user moves rows of the list up or down, so the new order gets saved.
         */
        public final AtomicBoolean orderChanged = new AtomicBoolean(false);

        /**
         * Numbers the rows in the order shown and stores that order when the user moved rows (or
         * always with force); the write runs off the main thread.
         */
        public final void saveOrder(MainActivity activity, boolean force) {
            if (adapter == null || !(force || orderChanged.get())) {
                return;
            }
            orderChanged.set(false);
            final List<DownloadInfo> rows = new ArrayList<>(adapter.getItems());
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).setOrderIndex(rows.size() - i);
            }
            JsonHelper.getIoExecutor().execute(() -> DownloadManager.getInstance().getDatabase().updateOrder(rows));
        }

        /**
         * Starts the selected downloads that are neither finished nor running; with ignoreWifi
         * they start even where they may only run on Wi-Fi. Selection mode ends.
         */
        public final void startSelectedDownloads(boolean ignoreWifi) {
            ArrayList<DownloadInfo> list = new ArrayList<>();
            for (DownloadInfo info : adapter.getSelectedValues()) {
                if (!info.isFinished() && !info.isRunning()) {
                    list.add(info);
                }
            }
            if (!list.isEmpty()) {
                DownloadService.downloadList(getActivity().getApplicationContext(), list, ignoreWifi, 0);
            }
            finishActionMode(false, true);
        }

        /** Pull to refresh reads the downloads again. */
        public final void onRefreshRequested() {
            reload(true, true);
        }

        /** The pull-to-refresh gesture starts only when the list is scrolled to its top. */
        public final boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
            return recyclerView != null && recyclerView.canScrollVertically(-1);
        }

        /** Enables or disables a row and everything in it. */
        public static void setViewEnabled(View view, boolean enabled) {
            view.setEnabled(enabled);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    setViewEnabled(group.getChildAt(i), enabled);
                }
            }
        }

        /** The speed-limit row is usable while both the scheduler and the limit are on. */
        public final void onSpeedLimitChanged(View limitLayout, CheckBox enabledBox, CompoundButton button, boolean isChecked) {
            setViewEnabled(limitLayout, enabledBox.isChecked() && isChecked);
        }

        /** The ringtone row is usable while both the scheduler and the sound are on. */
        public final void onSoundChanged(View ringtoneLayout, CheckBox enabledBox, CompoundButton button, boolean isChecked) {
            setViewEnabled(ringtoneLayout, enabledBox.isChecked() && isChecked);
        }

        /** Set when the page must read its downloads again once it is shown. */
        public boolean reloadNeeded = false;

        public final void setReloadNeeded(boolean reloadNeeded) {
            this.reloadNeeded = reloadNeeded;
        }

        /** Starts the download again through the add dialog (MainActivity.startDownload). */
        public final void startDownload(DownloadInfo info) {
            startDownload(this, info, false);
        }

        /** How many downloads the service may run at once for a start from the list. */
        public final int callbackOf() {
            return AppUtils.getSettings(getActivity()).getMaxConcurrent();
        }

        /** Pauses each download of the selection. */
        public final void pauseDownloads(Collection<DownloadInfo> infos) {
            for (DownloadInfo info : infos) {
                DownloadService.pauseDownload(getActivity().getApplicationContext(), info);
            }
        }

        /** The selection's actions in the activity's menu: the counted flags say which apply. */
        public final void updateMenuState(boolean selectionMode, boolean showMenu, boolean keep, boolean canResume, long selectedSize,
                boolean canPause, boolean canRemove, boolean canCompress, boolean canArchive, boolean canCopyZip, boolean canShutdown,
                boolean flag, boolean canIgnore) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity == null) {
                return;
            }
            activity.updateSelection(selectionMode, showMenu);
            MenuItem pause = activity.findMenuItem(R.id.menu_pause);
            if (pause != null) {
                pause.setEnabled(canPause);
            }
            MenuItem delete = activity.findMenuItem(R.id.menu_delete);
            if (delete != null) {
                delete.setEnabled(canRemove);
            }
        }

        public final void finishActionMode(boolean keepSelection, boolean showMenu) {
            if (adapter != null && !keepSelection) {
                adapter.getSelected().clear();
                adapter.notifyDataSetChanged();
            }
            refreshMenu(false, showMenu);
        }

        /**
         * Runs one action-mode menu item on the current selection. Most branches leave action mode
         * once they finish, and bulk work runs in a ProgressTask off the UI thread.
         */
        public final void handleMenuItem(MenuItem item)
        {
            // With nothing selected, every action is ignored.
            if (adapter.getSelectedCount() == 0)
            {
                return;
            }
            if (item.getItemId() == 2131361911)
            {
                // The first selected item is captured for the dialog callback, which may run after
                // the selection changes.
                DownloadInfo first = (DownloadInfo) adapter.getSelectedValues().iterator().next();
                // Only a single item with all three flags false gets the move dialog. Anything
                // else gets the list of choices.
                if (adapter.getSelectedCount() == 1 && !first.isStreaming() && !first.isTorrent() && !first.isCompleted())
                {
                    showMoveDialog(first);
                } else
                {
                    new MaterialDialog.Builder(getActivity()).cancelable(false).title(getString(2131951655) + "!")
                            .negativeText(getString(2131951665))
                            .items(adapter.getSelectedCount() <= 1 && !adapter.containsTorrents()
                                    ? new String[]{getString(2131952083), getString(2131953103), getString(2131953583)}
                                    : new String[]{getString(2131952083), getString(2131953103)})
                            .content(AppUtils.fromHtml(getString(2131953247))).itemsCallback(new MaterialDialog.ListCallback()
                    {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
                        {
                            if (which == 0)
                            {
                                DownloadListFragment.this.getActivity()
                                        .startActivityForResult(new Intent(DownloadListFragment.this.getActivity(), FolderPicker.class)
                                                .putExtra("type", 140)
                                                .putExtra("extra_return_object", adapter.getSelectedKeys()), 133);
                            } else if (which == 1)
                            {
                                DownloadListFragment.this.getActivity()
                                        .startActivityForResult(new Intent(DownloadListFragment.this.getActivity(), FolderPicker.class)
                                                .putExtra("type", 140)
                                                .putExtra("extra_return_object", adapter.getSelectedKeys()), 134);
                            } else if (which == 2)
                            {
                                editSelected(Collections.singletonList(first));
                            }
                            // Action mode is left after every choice, including the edit choice,
                            // once editDownload has been called.
                            finishActionMode(false, true);
                        }
                    }).show();
                }
            } else
            {
                if (item.getItemId() == 2131362076)
                {
                    try
                    {
                        MainActivity activity = (MainActivity) getActivity();
                        // Swap each selected item with its neighbour above unless that neighbour is selected too
                        for (Map.Entry entry : (Set<Map.Entry>) (Set) adapter.getPositionKeys(false).entrySet())
                        {
                            int position = (Integer) entry.getKey();
                            // Row 0 has no row above it. The upper bound skips a position that is
                            // no longer inside the list.
                            if (position > 0 && position < adapter.getItemCount())
                            {
                                List list = adapter.getItems();
                                int previous = position - 1;
                                DownloadInfo info = (DownloadInfo) list.get(previous);
                                // Selection is looked up through the item's getKey() rather than its
                                // row, so it follows an item after a swap. A selected block
                                // already at the top or bottom keeps its inner order.
                                if (!adapter.isSelected(info.getKey()))
                                {
                                    // Both the fragment's flag and the activity's flag are raised,
                                    // and only when a swap really happens.
                                    orderChanged.set(true);
                                    MainActivity.orderChangedFlag(activity).set(true);
                                    DownloadInfo moved = (DownloadInfo) adapter.getItems().get(position);
                                    adapter.getItems().set(previous, moved);
                                    adapter.getItems().set(position, info);
                                }
                            }
                        }
                        // One save covers every swap of this move. If anything throws, the swaps
                        // already made stay in the list but are neither saved nor redrawn.
                        saveOrder(activity, true);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e)
                    {
                    }
                } else if (item.getItemId() == 2131361932)
                {
                    try
                    {
                        MainActivity activity = (MainActivity) getActivity();
                        // Swap each selected item with its neighbour below unless that neighbour is selected too
                        for (Map.Entry entry : (Set<Map.Entry>) (Set) adapter.getPositionKeys(true).entrySet())
                        {
                            int position = (Integer) entry.getKey();
                            // The last row has no row below it, so it never moves down.
                            if (position >= 0 && position < adapter.getItemCount() - 1)
                            {
                                List list = adapter.getItems();
                                int next = position + 1;
                                DownloadInfo info = (DownloadInfo) list.get(next);
                                if (!adapter.isSelected(info.getKey()))
                                {
                                    orderChanged.set(true);
                                    MainActivity.orderChangedFlag(activity).set(true);
                                    DownloadInfo moved = (DownloadInfo) adapter.getItems().get(position);
                                    adapter.getItems().set(next, moved);
                                    adapter.getItems().set(position, info);
                                }
                            }
                        }
                        saveOrder(activity, true);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e)
                    {
                    }
                } else if (adapter.getSelectedCount() <= 1 && item.getItemId() != 2131362010)
                {
                    try
                    {
                        if (handleMenuItem((DownloadInfo) adapter.getSelectedValues().iterator().next(), item))
                        {
                            finishActionMode(false, true);
                        }
                    } catch (Exception e)
                    {
                    }
                } else if (item.getItemId() == com.ironsource.adapters.aps.R.id.action_share)
                {
                    try
                    {
                        Collection collection = adapter.getShareItems();
                        // An empty share collection shares nothing, but action mode still ends.
                        if (collection.size() > 0)
                        {
                            AppUtils.shareDownloads(getActivity().getApplicationContext(), collection);
                        }
                    } catch (Exception e)
                    {
                        AppUtils.showError(getActivity(), e.getMessage());
                    }
                    finishActionMode(false, true);
                } else if (item.getItemId() == 2131361912)
                {
                    StringBuilder builder = new StringBuilder();
                    for (DownloadInfo info : (Collection<DownloadInfo>) adapter.getSelectedValues())
                    {
                        // Each qualifying item adds one line, joined by newlines, so three items
                        // with one blank value give two lines.
                        if (!info.isSecureUri() && !AppUtils.isBlank(info.getUrl()))
                        {
                            if (builder.length() > 0)
                            {
                                builder.append("\n");
                            }
                            builder.append(info.getUrl());
                        }
                    }
                    // The success or error message follows only from what copyToClipboard returns.
                    if (AppUtils.copyToClipboard(getActivity().getApplicationContext(), builder.toString().trim()))
                    {
                        AppUtils.toast(getActivity(), getString(2131952331));
                    } else
                    {
                        AppUtils.showError(getActivity(), getString(2131952334));
                    }
                    finishActionMode(false, true);
                } else if (item.getItemId() == 2131361913)
                {
                    StringBuilder builder = new StringBuilder();
                    for (DownloadInfo info : (Collection<DownloadInfo>) adapter.getSelectedValues())
                    {
                        if (!info.isSecureUri() && !AppUtils.isBlank(info.getUrl()))
                        {
                            if (builder.length() > 0)
                            {
                                builder.append("\n");
                            }
                            builder.append(info.getUrl());
                            // Each line is value, tab, second value, as in "a\tb\nc\td".
                            builder.append("\t");
                            builder.append(info.getFileName());
                        }
                    }
                    if (AppUtils.copyToClipboard(getActivity().getApplicationContext(), builder.toString().trim()))
                    {
                        AppUtils.toast(getActivity(), getString(2131952331));
                    } else
                    {
                        AppUtils.showError(getActivity(), getString(2131952334));
                    }
                    finishActionMode(false, true);
                } else if (item.getItemId() == 2131361899)
                {
                    View view = getActivity().getLayoutInflater().inflate(2131558649, null, false);
                    CheckBox primaryBox = (CheckBox) view.findViewById(2131362387);
                    CheckBox secondaryBox = (CheckBox) view.findViewById(2131362375);
                    View hiddenBox = (CheckBox) view.findViewById(2131362374);
                    TextView speedLabel = (TextView) view.findViewById(2131363901);
                    SeekBar speedBar = (SeekBar) view.findViewById(2131363847);
                    View uploadLayout = (LinearLayout) view.findViewById(2131364146);
                    TextView uploadLabel = (TextView) view.findViewById(2131364147);
                    SeekBar uploadBar = (SeekBar) view.findViewById(2131363849);
                    SeekBar threadsBar = (SeekBar) view.findViewById(2131363848);
                    CheckBox extraBox = (CheckBox) view.findViewById(2131362360);
                    // The extra option appears only when settings hold a text for it. Its checked
                    // state is the inverse of the disabled setting.
                    if (!TextUtils.isEmpty(AppUtils.getSettings(getActivity()).getExtraOptionText()))
                    {
                        extraBox.setVisibility(0);
                        extraBox.setChecked(!AppUtils.getSettings(getActivity()).isExtraOptionDisabled(false));
                    }
                    // The anonymous listeners and callbacks can only capture effectively final
                    // locals. These holders let them read and write shared state.
                    AtomicBoolean confirmed = new AtomicBoolean(false);
                    AtomicBoolean threadsChangeable = new AtomicBoolean(false);
                    AtomicInteger threadCount = new AtomicInteger(0);
                    primaryBox.setChecked(AppUtils.getSettings(getActivity()).primaryOptionDefault());
                    secondaryBox.setChecked(AppUtils.getSettings(getActivity()).secondaryOptionDefault());
                    // This third checkbox is always hidden in this dialog.
                    hiddenBox.setVisibility(8);
                    // Leaving this labeled block early keeps the thread row hidden and
                    // threadsChangeable false. Then the confirm step never writes a thread count.
                    // This happens when the adapter refuses or when reading the count throws.
                    threadsSetup:
                    {
                        TextView threadsLabel;
                        View threadsLayout;
                        try
                        {
                            if (!adapter.canChangeThreads())
                            {
                                break threadsSetup;
                            }
                            threadCount.set(adapter.getMaxThreads(getActivity()));
                            threadsChangeable.set(true);
                            // The bar is zero-based and the thread count one-based: 8 threads is
                            // progress 7, and the label shows progress + 1.
                            threadsBar.setProgress(threadCount.get() - 1);
                            threadsLabel = (TextView) view.findViewById(2131364046);
                            threadsLayout = view.findViewById(2131364045);
                        } catch (Throwable e)
                        {
                            break threadsSetup;
                        }
                        try
                        {
                            threadsLayout.setVisibility(0);
                            threadsLabel.setText(Html.fromHtml(getString(2131953224, "<b>" + threadCount.get() + "</b>")));
                            threadsBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                            {
                                @Override
                                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
                                {
                                    threadsLabel.setText(Html.fromHtml(DownloadListFragment.this.getString(2131953224,
                                            "<b>" + (progress + 1) + "</b>")));
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar bar)
                                {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar bar)
                                {
                                }
                            });
                        } catch (Throwable e)
                        {
                        }
                    }
                    try
                    {
                        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                        {
                            @Override
                            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
                            {
                                // The top of the bar means no limit and shows the max label. Every
                                // lower value is formatted as a download speed.
                                if (progress == bar.getMax())
                                {
                                    speedLabel.setText(Html.fromHtml(DownloadListFragment.this.getString(2131952346,
                                            "<b>" + DownloadListFragment.this.getString(R.string.max) + "</b>")));
                                } else
                                {
                                    speedLabel.setText(Html.fromHtml(DownloadListFragment.this.getString(2131952346,
                                            "<b>" + AppUtils.formatSpeed(DownloadListFragment.this.getActivity(), progress, false) + "</b>")));
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar bar)
                            {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar bar)
                            {
                            }
                        });
                    } catch (Throwable e)
                    {
                    }
                    try
                    {
                        uploadBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                        {
                            @Override
                            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
                            {
                                // Same rule as the download bar, but formatSpeed is told this is
                                // an upload speed.
                                if (progress == bar.getMax())
                                {
                                    uploadLabel.setText(Html.fromHtml(DownloadListFragment.this.getString(2131954254,
                                            "<b>" + DownloadListFragment.this.getString(R.string.max) + "</b>")));
                                } else
                                {
                                    uploadLabel.setText(Html.fromHtml(DownloadListFragment.this.getString(2131954254,
                                            "<b>" + AppUtils.formatSpeed(DownloadListFragment.this.getActivity(), progress, true) + "</b>")));
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar bar)
                            {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar bar)
                            {
                            }
                        });
                    } catch (Throwable e)
                    {
                    }
                    // The progress is set after the listener is attached, so the label gets filled
                    // in. The SeekBar only reports a change when the value differs from its
                    // current progress.
                    speedBar.setProgress(AppUtils.toProgress(AppUtils.getSettings(getActivity()).getDownloadSpeedLimit(), false));
                    // The upload row is shown only when the selection holds a torrent and torrent
                    // support is on.
                    if (adapter.containsTorrents() && AppUtils.isTorrentEnabled())
                    {
                        uploadLayout.setVisibility(0);
                        uploadBar.setProgress(AppUtils.toProgress(AppUtils.getSettings(getActivity()).getUploadSpeedLimit(), true));
                    } else
                    {
                        uploadLayout.setVisibility(8);
                    }
                    new MaterialDialog.Builder(getActivity()).title(getString(2131951985) + "!").negativeText(getString(2131951665))
                            .positiveText(getString(2131951685)).customView(view, true).onPositive(new MaterialDialog.ButtonCallback()
                    {
                        @Override
                        public void onClick(MaterialDialog dialog, Sentiment which)
                        {
                            // This flag is raised before the task starts, so the dismiss listener
                            // leaves action mode alone. onPostExecute ends action mode once the
                            // updates are done.
                            confirmed.set(true);
                            // All widget values are read here on the UI thread, before the
                            // background task, which only uses the copied primitives.
                            boolean checked = primaryBox.isChecked();
                            boolean checked1 = secondaryBox.isChecked();
                            boolean extraChecked = extraBox.isCheckedAndVisible();
                            int threads = threadsBar.getProgress() + 1;
                            int downloadLimit = AppUtils.indexToBufferSize(speedBar.getProgress(), false);
                            int uploadLimit = AppUtils.indexToBufferSize(uploadBar.getProgress(), true);
                            new ProgressTask<Void>(DownloadListFragment.this.getActivity())
                            {
                                @Override
                                public Void doInBackground()
                                {
                                    try
                                    {
                                        for (DownloadInfo info : (Collection<DownloadInfo>) adapter.getSelectedValues())
                                        {
                                            // Items for which any of these three checks holds are
                                            // left untouched and are not saved.
                                            if (!info.isWorking() && !info.isProcessing(true, true) && !info.isPostProcessing())
                                            {
                                                info.setWifiOnly(checked).setProxy(false).setRetryEnabled(checked1).setMoveFile(extraChecked);
                                                info.setDownloadSpeedLimit(downloadLimit);
                                                if (threadsChangeable.get())
                                                {
                                                    // A count is written only when the user moved the
                                                    // bar away from its starting value. Say the bar
                                                    // starts at 4 and is left there: each item keeps
                                                    // whatever count it already had, even when those
                                                    // counts differ.
                                                    if (threadCount.get() != threads)
                                                    {
                                                        info.setDefaultThreadCount(threads);
                                                    }
                                                }
                                                // The upload limit is always computed but applied
                                                // only to torrent items while torrent support is on.
                                                // When the upload row is hidden, the bar's unchanged
                                                // progress would otherwise be written.
                                                if (info.isTorrent() && AppUtils.isTorrentEnabled())
                                                {
                                                    info.setUploadSpeedLimit(uploadLimit);
                                                }
                                                // Each item is written to the database on its own.
                                                // If one throws, the loop stops and later items keep
                                                // their old settings, but the success message is
                                                // still shown.
                                                DownloadManager.getInstance().getDatabase().updateDownloadInfo(info);
                                            }
                                        }
                                    } catch (Throwable e)
                                    {
                                    }
                                    return null;
                                }

                                @Override
                                public void onPostExecute(Void result)
                                {
                                    finishActionMode(false, true);
                                    super.onPostExecute(result);
                                    AppUtils.toast(DownloadListFragment.this.getActivity(), DownloadListFragment.this.getString(2131952345));
                                }
                            }.execute();
                        }
                    }).dismissListener(new DismissListener()
                    {
                        @Override
                        public void onDialogDismiss(DialogInterface dialogInterface)
                        {
                            // Cancel or back dismisses without confirming and ends action mode
                            // here. A confirmed dialog leaves that to the task.
                            if (!confirmed.get())
                            {
                                finishActionMode(false, true);
                            }
                        }
                    }).show();
                } else if (item.getItemId() == 2131362025)
                {
                    // A three-button prompt appears only when a selected item is Wi-Fi-only and
                    // Wi-Fi is down. The neutral button does nothing. Negative and positive start
                    // the selection with false and true.
                    if (adapter.hasWifiOnly() && !AppUtils.isWifiConnected(getActivity().getApplicationContext()))
                    {
                        new MaterialDialog.Builder(getActivity()).title(getString(R.string.wifi_not_connected) + "!")
                                .content(getString(2131954361)).neutralText(getString(2131951665))
                                .positiveText(getString(2131951697)).negativeText(getString(2131951683)).onNegative(new MaterialDialog.ButtonCallback()
                        {
                            @Override
                            public void onClick(MaterialDialog dialog, Sentiment which)
                            {
                                startSelectedDownloads(false);
                            }
                        }).onPositive(new MaterialDialog.ButtonCallback()
                        {
                            @Override
                            public void onClick(MaterialDialog dialog, Sentiment which)
                            {
                                startSelectedDownloads(true);
                            }
                        }).show();
                    } else
                    {
                        startSelectedDownloads(false);
                    }
                } else if (item.getItemId() == 2131362010)
                {
                    // The dialog cannot be cancelled by tapping outside it. Only its two buttons
                    // close it.
                    new MaterialDialog.Builder(getActivity()).cancelable(false).title(getString(2131952061)).content(getString(2131953512))
                            .positiveText(getString(2131951697)).negativeText(getString(2131951683)).onPositive(new MaterialDialog.ButtonCallback()
                    {
                        @Override
                        public void onClick(MaterialDialog dialog, Sentiment which)
                        {
                            new ProgressTask<Void>(DownloadListFragment.this.getActivity())
                            {
                                @Override
                                public Void doInBackground()
                                {
                                    try
                                    {
                                        List list = new ArrayList<>();
                                        for (DownloadInfo info : (Collection<DownloadInfo>) adapter.getSelectedValues())
                                        {
                                            // Only items failing all four checks are reset,
                                            // cleaned up with their files, cancelled and
                                            // collected. Others in the selection are skipped
                                            // without notice.
                                            if (!info.isWorking() && !info.isTorrent() && !info.isSplitType() && !info.isLiveStream())
                                            {
                                                info.resetProgress(true, true);
                                                AppUtils.cleanupDownload(DownloadListFragment.this.getActivity().getApplicationContext(), info, true);
                                                // A failed cancel is ignored so the notification and
                                                // the restart still happen for that item.
                                                try
                                                {
                                                    DownloadManager.getInstance().cancel(info.getKey());
                                                } catch (Throwable e)
                                                {
                                                }
                                                DownloadUtils.cancelNotification(DownloadListFragment.this.getActivity()
                                                        .getApplicationContext(), info);
                                                list.add(info);
                                            }
                                        }
                                        // All collected items start in one call. An empty list
                                        // makes no call.
                                        if (list.size() > 0)
                                        {
                                            DownloadService.downloadList(DownloadListFragment.this.getActivity().getApplicationContext(), list,
                                                    true, callbackOf());
                                            list.clear();
                                        }
                                    } catch (Throwable e)
                                    {
                                    }
                                    return null;
                                }

                                @Override
                                public void onPostExecute(Void result)
                                {
                                    finishActionMode(false, true);
                                    super.onPostExecute(result);
                                }
                            }.execute();
                        }
                    }).show();
                } else if (item.getItemId() == 2131362017)
                {
                    // The single unchecked choice is the delete-files option read later through
                    // getSelectedIndices().
                    new MaterialDialog.Builder(getActivity()).title(getString(2131952061)).items(new String[]{getString(2131952189)})
                            .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice()
                    {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text)
                        {
                            return false;
                        }
                    }).content(AppUtils.formatString(getActivity(), 2131952199, String.valueOf(adapter.getSelectedCount()),
                            getString(2131953177))).positiveText(getString(2131951668)).negativeText(getString(2131951683))
                            .onPositive(new MaterialDialog.ButtonCallback()
                    {
                        @Override
                        public void onClick(MaterialDialog choice, Sentiment which)
                        {
                            new ProgressTask<Void>(DownloadListFragment.this.getActivity())
                            {
                                @Override
                                public Void doInBackground()
                                {
                                    try
                                    {
                                        HashMap map = new HashMap<>();
                                        List activeList = new ArrayList<>();
                                        List idList = new ArrayList<>();
                                        ArrayList stopList = new ArrayList<>();
                                        for (DownloadInfo info : (Collection<DownloadInfo>) adapter.getSelectedValues())
                                        {
                                            // Items for which isBusyOrStreamable() holds are handed whole to
                                            // DownloadService.removeDownloads. They skip local
                                            // cleanup, stopping and the database delete below.
                                            if (info.isBusyOrStreamable())
                                            {
                                                activeList.add(info);
                                                continue;
                                            }
                                            if (info.isAborted())
                                            {
                                                stopList.add(info.getKey());
                                            }
                                            idList.add(info.getKey());
                                            if (!TextUtils.isEmpty(info.getTorrentInfoHash()))
                                            {
                                                map.put(info.getKey(), info.getTorrentInfoHash());
                                            }
                                            Context applicationContext = DownloadListFragment.this.getActivity().getApplicationContext();
                                            // The only checkbox of the dialog asks whether the files go too
                                            boolean deleteFiles = choice.getSelectedIndices() != null && choice.getSelectedIndices().length > 0;
                                            AppUtils.cleanupDownload(applicationContext, info, deleteFiles);
                                        }
                                        try
                                        {
                                            if (stopList.size() > 0)
                                            {
                                                // The bound service is preferred. The static
                                                // DownloadService call is used when there is no
                                                // service or the bound call throws.
                                                if (DownloadListFragment.this.getActivity() instanceof MainActivity
                                                        && MainActivity.getDownloadService((MainActivity) DownloadListFragment.this.getActivity())
                                                        != null)
                                                {
                                                    try
                                                    {
                                                        MainActivity.getDownloadService((MainActivity) DownloadListFragment.this.getActivity())
                                                                .removeAll(stopList);
                                                    } catch (Throwable e)
                                                    {
                                                        DownloadService.removeQueue(DownloadListFragment.this.getActivity()
                                                                .getApplicationContext(), stopList);
                                                    }
                                                } else
                                                {
                                                    DownloadService.removeQueue(DownloadListFragment.this.getActivity().getApplicationContext(),
                                                            stopList);
                                                }
                                            }
                                        } catch (Throwable e)
                                        {
                                        }
                                        // The delete-files choice is read again from the dialog
                                        // here, for the items the service removes.
                                        if (activeList.size() > 0)
                                        {
                                            DownloadService.deleteList(DownloadListFragment.this.getActivity().getApplicationContext(), activeList,
                                                    choice.getSelectedIndices() != null && choice.getSelectedIndices().length > 0);
                                        }
                                        if (map.size() > 0)
                                        {
                                            DownloadService.removeNonRunningTorrents(DownloadListFragment.this.getActivity().getApplicationContext(), map);
                                        }
                                        // Only the ids gathered above are deleted from the
                                        // database, never those of items handed to the service.
                                        DownloadManager.getInstance().getDatabase().deleteAll(idList);
                                        if (activeList.size() > 0)
                                        {
                                            // After handing removals to the service, the task
                                            // waits two seconds, which also holds back the refresh
                                            // in onPostExecute. Without service removals there is
                                            // no wait.
                                            SystemClock.sleep(2000L);
                                        }
                                    } catch (Throwable e)
                                    {
                                    }
                                    // This loop sits outside the try, so notifications are
                                    // cancelled even if removal threw partway.
                                    for (DownloadInfo info : (Collection<DownloadInfo>) adapter.getSelectedValues())
                                    {
                                        DownloadUtils.cancelNotification(DownloadListFragment.this.getActivity(), info);
                                    }
                                    return null;
                                }

                                @Override
                                public void onPostExecute(Void result)
                                {
                                    try
                                    {
                                        if (DownloadListFragment.this.getActivity() instanceof MainActivity)
                                        {
                                            // The removed items are taken from the adapter's
                                            // selection here, before exitActionMode runs.
                                            MainActivity.onDownloadsRemoved((MainActivity) DownloadListFragment.this.getActivity(),
                                                    adapter.getSelectedValues());
                                        }
                                    } catch (Exception e)
                                    {
                                    }
                                    finishActionMode(false, true);
                                    super.onPostExecute(result);
                                }
                            }.execute();
                        }
                    }).show();
                } else if (item.getItemId() == 2131362038)
                {
                    new ProgressTask<Void>(getActivity())
                    {
                        @Override
                        public Void doInBackground()
                        {
                            try
                            {
                                List list = new ArrayList<>();
                                for (DownloadInfo info : (Collection<DownloadInfo>) adapter.getSelectedValues())
                                {
                                    // Only items for which both checks hold are started, without
                                    // the restart flag used in the 2131362010 branch.
                                    if (info.isTorrent() && info.isCompleted())
                                    {
                                        list.add(info);
                                    }
                                }
                                if (list.size() > 0)
                                {
                                    DownloadService.downloadList(DownloadListFragment.this.getActivity().getApplicationContext(), list, false,
                                            callbackOf());
                                    list.clear();
                                }
                            } catch (Throwable e)
                            {
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Void result)
                        {
                            finishActionMode(false, true);
                            super.onPostExecute(result);
                        }
                    }.execute();
                } else if (item.getItemId() == 2131361957)
                {
                    new ProgressTask<Void>(getActivity())
                    {
                        @Override
                        public Void doInBackground()
                        {
                            try
                            {
                                for (DownloadInfo info : (Collection<DownloadInfo>) adapter.getSelectedValues())
                                {
                                    if (info.isTorrent() && !info.isBusy())
                                    {
                                        DownloadService.sendAction(DownloadListFragment.this.getActivity(), info,
                                                "idm.internet.download.manager:action_torrent_force_recheck");
                                        // Recheck requests are spaced 100 ms apart only when more
                                        // than one item is selected. Five torrent items that
                                        // qualify take about 500 ms, and a single one has no
                                        // pause.
                                        if (adapter.getSelectedCount() > 1)
                                        {
                                            SystemClock.sleep(100L);
                                        }
                                    }
                                }
                            } catch (Throwable e)
                            {
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Void result)
                        {
                            finishActionMode(false, true);
                            super.onPostExecute(result);
                        }
                    }.execute();
                } else if (item.getItemId() == 2131361958)
                {
                    new ProgressTask<Void>(getActivity())
                    {
                        @Override
                        public Void doInBackground()
                        {
                            try
                            {
                                List list = new ArrayList<>();
                                for (DownloadInfo info : (Collection<DownloadInfo>) adapter.getSelectedValues())
                                {
                                    // The same check picks items here and in the mark branch
                                    // below.
                                    if (info.canStart(DownloadListFragment.this.getActivity().getApplicationContext()))
                                    {
                                        list.add(info);
                                    }
                                }
                                if (list.size() > 0)
                                {
                                    DownloadService.downloadList(DownloadListFragment.this.getActivity().getApplicationContext(), list, false,
                                            callbackOf());
                                    list.clear();
                                }
                            } catch (Throwable e)
                            {
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Void result)
                        {
                            finishActionMode(false, true);
                            super.onPostExecute(result);
                        }
                    }.execute();
                } else if (item.getItemId() == 2131361868)
                {
                    new ProgressTask<Void>(getActivity())
                    {
                        @Override
                        public Void doInBackground()
                        {
                            try
                            {
                                for (DownloadInfo info : (Collection<DownloadInfo>) adapter.getSelectedValues())
                                {
                                    if (info.canStart(DownloadListFragment.this.getActivity().getApplicationContext()))
                                    {
                                        // The mark is stored through the manager and mirrored on
                                        // the item, so the list can show it without a reload.
                                        DownloadManager.getInstance().setMarked(info.getKey(), 1);
                                        info.setScheduled(true);
                                    }
                                }
                            } catch (Throwable e)
                            {
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Void result)
                        {
                            try
                            {
                                // Only the tab whose category is "9" is reloaded after a mark
                                // change. Other tabs keep their current rows.
                                if (sectionNumber.equals("9"))
                                {
                                    MainActivity.reloadList((MainActivity) DownloadListFragment.this.getActivity());
                                }
                            } catch (Throwable e)
                            {
                            }
                            finishActionMode(false, true);
                            super.onPostExecute(result);
                        }
                    }.execute();
                } else if (item.getItemId() == 2131362022)
                {
                    new ProgressTask<Void>(getActivity())
                    {
                        @Override
                        public Void doInBackground()
                        {
                            try
                            {
                                for (DownloadInfo info : (Collection<DownloadInfo>) adapter.getSelectedValues())
                                {
                                    // Unmarking applies to every selected item, with no check like
                                    // the one used when marking.
                                    DownloadManager.getInstance().setMarked(info.getKey(), 0);
                                    info.setScheduled(false);
                                }
                            } catch (Throwable e)
                            {
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Void result)
                        {
                            try
                            {
                                if (sectionNumber.equals("9"))
                                {
                                    MainActivity.reloadList((MainActivity) DownloadListFragment.this.getActivity());
                                }
                            } catch (Throwable e)
                            {
                            }
                            finishActionMode(false, true);
                            super.onPostExecute(result);
                        }
                    }.execute();
                } else if (item.getItemId() == 2131362013)
                {
                    try
                    {
                        ArrayList list = adapter.getSelectedList();
                        // The selected list travels in the intent. Action mode ends in finally
                        // whether the launch worked or threw.
                        getActivity()
                                .startActivityForResult(new Intent(getActivity().getApplicationContext(),
                                        DownloadUtils.getActivityClass(getActivity(), false))
                                        .putExtra("reordered", true).putExtra("extra_called_from_within_app", true)
                                        .addFlags(131072).putExtra("extra_download_info_list", list), 120);
                    } catch (Throwable e)
                    {
                        AppUtils.showError(getActivity(), e.getMessage());
                    } finally
                    {
                        finishActionMode(false, true);
                    }
                } else if (item.getItemId() == 2131362079)
                {
                    // The selection is paused, and action mode stays open.
                    pauseDownloads(adapter.getSelectedValues());
                }
            }
        }


        // ---- main3: fragment members written from their callers ----

        public void setCheckMode(boolean check) {
            if (adapter != null) {
                if (!check) {
                    finishActionMode(false, true);
                }
                adapter.notifyDataSetChanged();
            }
        }

        public boolean isAnyChecked() {
            return adapter != null && adapter.hasSelection();
        }

        /** Nothing stays checked once the activity says so; the action mode ends with it. */
        public void setAnyChecked(boolean checked) {
            if (!checked && isAnyChecked()) {
                finishActionMode(false, true);
            }
        }

        public void setSelectionMode(boolean enabled) {
            setCheckMode(enabled);
        }

        /** Shows only the downloads whose name holds the text. */
        public void applyText(String text) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                MainActivity.setSearchQuery(activity, text);
                MainActivity.getPagerAdapter(activity).applyFilterToAll(activity.dateIndex, activity.categoryIndex, activity.selectedMenuId, text, false);
            }
        }

        public void openItem(DownloadInfo info) {
            try {
                AppUtils.openDownload(getActivity(), info);
            } catch (Exception e) {
                AppUtils.showError(getActivity(), e.getMessage());
            }
        }

        public boolean handleItemMenu(DownloadInfo info, MenuItem item) {
            return handleMenuItem(info, item);
        }

        public void handleMenuChoice(MenuItem item, int which, CharSequence[] choices) {
            handleMenuItem(item);
        }

        public final void onRingtoneClick(TextView ringtoneValue, View view) {
            new RingtonePicker(getActivity(), getString(2131953433), (String) ringtoneValue.getTag(), (path, name) -> {
                ringtoneValue.setText(name);
                ringtoneValue.setTag(path);
            }).showDialog();
        }

        /** The retry count: a number, negative for "always". */
        public final void onRetryClick(TextView retryValue, View view) {
            new MaterialDialog.Builder(getActivity()).inputType(2).input(null, retryValue.getTag() != null ? String.valueOf(retryValue.getTag()) : "", false, (dialog, input) -> {
                int count = AppUtils.parseInt(input.toString(), -1);
                retryValue.setTag(count);
                retryValue.setText(count < 0 ? "-" : String.valueOf(count));
            }).positiveText(getString(2131952023)).negativeText(getString(2131951665)).show();
        }

        public final void onStartTimeClick(TextView timeView, View view) {
            pickTime(timeView);
        }

        public final void onStopTimeClick(TextView timeView, View view) {
            pickTime(timeView);
        }

        /** The tag holds the minute of the day; the text shows it formatted. */
        public final void pickTime(TextView timeView) {
            int minutes = timeView.getTag() instanceof Integer ? (Integer) timeView.getTag() : 0;
            new TimePickerDialog(getActivity(), (picker, hour, minute) -> {
                timeView.setTag(hour * 60 + minute);
                timeView.setText(AppUtils.formatTime(hour * 60 + minute));
            }, minutes / 60, minutes % 60, DateFormat.is24HourFormat(getActivity())).show();
        }

        public final void onNotificationBoxClick(CheckBox box, View view) {
            if (box.isChecked()) {
                AppUtils.toast(getActivity(), getString(2131953532));
            }
        }

        /** Saves the scheduler as the page shows it and lets the service plan it again. */
        public final void onSaveSchedule(CheckBox enabledBox, TextView startView, TextView stopView, CheckBox alarmClockBox, CheckBox wifiOnlyBox, CheckBox wifiOnBox, CheckBox wifiOffBox, CheckBox notificationBox, CheckBox vibrationBox, CheckBox soundBox, TextView ringtoneValue, TextView retryValue, CheckBox speedLimitBox, SeekBar speedLimitBar, View view) {
            Scheduler scheduler = new Scheduler(enabledBox.isChecked(), (Integer) startView.getTag(), (Integer) stopView.getTag(), alarmClockBox.isChecked(), wifiOnlyBox.isChecked(), wifiOnBox.isChecked(), wifiOffBox.isChecked(), notificationBox.isChecked(), vibrationBox.isChecked(), soundBox.isChecked(), (String) ringtoneValue.getTag(), retryValue.getTag() instanceof Integer ? (Integer) retryValue.getTag() : -1, speedLimitBox.isChecked(), AppUtils.computeMaxSize(speedLimitBar.getProgress(), false));
            AppUtils.saveScheduler(getActivity().getApplicationContext(), scheduler);
            AppUtils.scheduleAlarm(getActivity().getApplicationContext(), scheduler, MainActivity.class, DownloadService.class, false);
            AppUtils.toast(getActivity(), getString(2131952818));
        }

        /** The empty page's back link goes to the first tab. */
        public final void onBackClick(View view) {
            MainActivity.getViewPager((MainActivity) getActivity()).setCurrentItem(0);
        }

        public final void onEmptyLayoutClick(View view) {
            reload(true, true);
        }

        /** Empty list: a list of links from a file. */
        public final void onImportClick(View view) {
            ((MainActivity) getActivity()).importFile();
        }

        /** Empty list: the add dialog with the link on the clipboard. */
        public final void onPasteClick(View view) {
            ((MainActivity) getActivity()).onDownloadButtonClick(view);
        }

        /** Empty list: the browser. */
        public final void onBrowseClick(View view) {
            ((MainActivity) getActivity()).openWebSearch(view);
        }

        /** Empty list: the add dialog, typed link. */
        public final void onSampleClick(View view) {
            ((MainActivity) getActivity()).onNewDownloadClick(view);
        }

        /** Refresh link: the download keeps its file and goes on from the new link. */
        public final void onLinkPositive(DownloadInfo info, MaterialDialog dialog, Sentiment which) {
            String link = AppUtils.getText(dialog.getInputEditText());
            if (AppUtils.isBlank(link)) {
                AppUtils.toast(getActivity(), getString(2131953206));
                return;
            }
            info.setUrl(link);
            DownloadManager.getInstance().getDatabase().saveInfo(info, false, false);
            DownloadService.download(getActivity().getApplicationContext(), info, false);
            dialog.dismiss();
        }

        /** Refresh link from the page the download came from: the browser opens it. */
        public final void onLinkNeutral(DownloadInfo info, MaterialDialog dialog, Sentiment which) {
            dialog.dismiss();
            openSourcePage(info, info.getSourceUrlOrOriginal());
        }

        public final void onNamePositive(DownloadInfo info, MaterialDialog dialog, Sentiment which) {
            String page = AppUtils.getText(dialog.getInputEditText());
            if (AppUtils.isBlank(page)) {
                AppUtils.toast(getActivity(), getString(2131952747));
                return;
            }
            dialog.dismiss();
            info.setSourceUrl(page);
            DownloadManager.getInstance().getDatabase().saveInfo(info, false, false);
            openSourcePage(info, page);
        }

        public final void openSourcePage(DownloadInfo info, String page) {
            if (AppUtils.isBlank(page)) {
                return;
            }
            startActivity(new Intent(getActivity().getApplicationContext(), DownloadUtils.getActivityClass(getActivity(), true)).setAction("android.intent.action.VIEW").setData(Uri.parse(page)).putExtra("extra_refresh_link_key", info.getKey()).putExtra("extra_called_from_within_app", true));
        }

        public final void deleteDownloads(List<DownloadInfo> infos) {
            // Remove from list: the service stops a running one and deletes the records; the files stay
            DownloadService.deleteList(getActivity().getApplicationContext(), infos, false);
            MainActivity.onDownloadsRemoved((MainActivity) getActivity(), infos);
        }

        public final void reportResult(boolean success, boolean refresh) {
            if (refresh) {
                refreshList();
            }
        }

        public static void setBottomBar(MainActivity activity, boolean visible, boolean showMenu) {
            activity.updateFabVisibility(MainActivity.getViewPager(activity).getCurrentItem());
            activity.updateMenuState(visible || showMenu);
        }

        public static void setBusy(MainActivity activity, boolean busy) {
            MainActivity.accessUpdating(activity).set(busy);
        }

        public final void onFieldClick(DownloadInfo info, View view) {
            showDetails(info);
        }

        /** Details dialog: start (or resume) when the download is not complete, else open it. */
        public final void onPositive(DownloadInfo info, MaterialDialog dialog, Sentiment which) {
            if (info.isCompleted()) {
                openItem(info);
            } else {
                startDownload(this, info, false);
            }
        }

        public final void onNegative(DownloadInfo info, MaterialDialog dialog, Sentiment which) {
            dialog.dismiss();
        }

        public static void showStatus(DownloadListFragment fragment, boolean showProgress, boolean force) {
            fragment.reload(showProgress, force);
        }

        public static void setPendingAction(MainActivity activity, int action) {
            activity.pendingAction = action;
        }

        public static List getPendingList(MainActivity activity) {
            return new ArrayList(MainActivity.accessPendingDownloads(activity).values());
        }

        public static AtomicBoolean getLoadingFlag(MainActivity activity) {
            return MainActivity.accessLoading(activity);
        }

        public static ExecutorService getTaskRunner(MainActivity activity) {
            return MainActivity.accessWorker(activity);
        }

        public static void refreshItems(DownloadListFragment fragment, boolean menu, boolean showMenu) {
            fragment.refreshMenu(menu, showMenu);
        }

        public static void startDownload(DownloadListFragment fragment, DownloadInfo info, boolean ignoreWifi) {
            MainActivity.accessStartDownload((MainActivity) fragment.getActivity(), info);
        }

        /** Pauses a running download, else starts it. */
        public static void toggleDownloadState(DownloadListFragment fragment, DownloadInfo info, boolean force) {
            if (info.isRunning()) {
                DownloadService.pauseDownload(fragment.getActivity().getApplicationContext(), info);
            } else {
                startDownload(fragment, info, force);
            }
        }

        public static void setDownloadState(DownloadListFragment fragment, DownloadInfo info, boolean start) {
            if (start) {
                startDownload(fragment, info, false);
            } else if (info.isRunning()) {
                DownloadService.pauseDownload(fragment.getActivity().getApplicationContext(), info);
            }
        }

        public static void showDetails(DownloadListFragment fragment, DownloadInfo info, boolean refreshOnDismiss) {
            fragment.showDownloadInfo(info, refreshOnDismiss);
        }

        public static void applyFileAction(DownloadListFragment fragment, DownloadInfo info) {
            fragment.showMoveDialog(info);
        }

        public final void bindDownloadView(ETextView statusText, DownloadInfo item, View pauseBtn, View stopBtn) {
            getActivity().runOnUiThread(() -> {
                statusText.setText(AppUtils.getStatusText(getActivity(), item));
                pauseBtn.setVisibility(item.isRunning() ? View.VISIBLE : View.GONE);
                stopBtn.setVisibility(item.isCompleted() ? View.GONE : View.VISIBLE);
            });
        }

    }
    public TextView bottomBanner;

    public FloatingActionButton reference;
    public MaterialEditText nameField;
    public String pathText;

    public String savePath;
    public ETextView infoView;
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public volatile int sortId = 2131362483;
    public boolean visible = false;
    public boolean dialogShown = false;

  public class PollConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      try {
        // The service is cleared before binding the new one, so a failing asInterface leaves it
        // null rather than holding the old binder.
        MainActivity.setDownloadService(MainActivity.this, null);
        MainActivity.setDownloadService(MainActivity.this, DownloadService2.DownloadServiceStub.asInterface(binder));
        try {
          MainActivity activity = MainActivity.this;
          // If reading options fails remotely, the previously stored options stay in place.
          MainActivity.setServiceOptions(activity, MainActivity.getDownloadService(activity).isDownloading());
        } catch (RemoteException ignored) {
        }
      } catch (Throwable e) {
        e.getMessage();
        // The activity closes only when DownloadUtils reports the error as fatal. Otherwise it
        // keeps running without a service.
        if (DownloadUtils.isFatalError(MainActivity.this.getApplicationContext())) {
          AppUtils.toast(MainActivity.this.getApplicationContext(),
              MainActivity.this.getString(R.string.some_error_occurred));
          MainActivity.this.finish();
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      Log.e("PollServiceConnection", "onServiceDisconnected");
      // After a disconnect the service is null until the next connect, so users of it must handle
      // null.
      MainActivity.setDownloadService(MainActivity.this, null);
    }
  }

  /**
   * Lists the directories and valid torrent files of a folder.
   */
  public class DirectoryLoadTask extends BackgroundTask2<Void> {
    public List<FileEntry> entries = new ArrayList<>();
    public boolean navigateUp;
    public View rootView;
    public TorrentFileAdapter adapter;
    public MaterialProgressBar progressBar;
    public StringBuilder path;

    public DirectoryLoadTask(StringBuilder path, boolean navigateUp, View rootView, TorrentFileAdapter adapter) {
      this.navigateUp = navigateUp;
      this.rootView = rootView;
      this.adapter = adapter;
      this.progressBar = (MaterialProgressBar) rootView.findViewById(2131363659);
      this.path = path;
    }

    /**
     * The extension check ignores case, so "A.TORRENT" passes.
     */
    public static boolean isDirectoryOrTorrent(File file) {
      return file.isDirectory() || file.isFile() && file.getName().toLowerCase().endsWith(".torrent");
    }

    /**
     * A comparison that throws counts as equal, so one bad name cannot abort the whole sort.
     */
    public static int compareNames(CompareHelper helper, FileEntry first, FileEntry second) {
      try {
        return helper.compare(first.getName(), second.getName());
      } catch (Exception e) {
        return 0;
      }
    }

    @Override
    public void onPreExecute() {
      progressBar.setVisibility(View.VISIBLE);
      rootView.findViewById(2131362575).setVisibility(View.VISIBLE);
      rootView.findViewById(2131362734).setVisibility(View.GONE);
    }

    @Override
    public Void doInBackground() {
      List<FileEntry> list = new ArrayList<>();
      FileFilter filter = file -> isDirectoryOrTorrent(file);
      File[] files = new File(path.toString()).listFiles(filter);
      // This writes to the caller's StringBuilder, so the caller sees the path actually listed.
      // Going up from /storage/emulated leads to /storage, and going down leads to
      // /storage/emulated/0.
      if (files == null || files.length == 0) {
        if (path.toString().equals("/storage/emulated")) {
          path.setLength(0);
          if (navigateUp) {
            path.append("/storage");
          } else {
            path.append("/storage/emulated/0");
          }
          files = new File(path.toString()).listFiles(filter);
        } else if (path.toString().equals("/")) {
          // The root itself is usually not readable, offer the known top folders instead
          try {
            List<File> roots = new ArrayList<>();
            // /cache and /data are always offered, while /mnt and /storage only appear when they
            // exist.
            roots.add(new File("/cache"));
            roots.add(new File("/data"));
            File mnt = new File("/mnt");
            if (mnt.exists()) {
              roots.add(mnt);
            }
            File storage = new File("/storage");
            if (storage.exists()) {
              roots.add(storage);
            }
            files = roots.toArray(new File[0]);
            roots.clear();
          } catch (Throwable ignored) {
          }
        }
      }
      if (files != null && files.length != 0) {
        for (File file : files) {
          // A torrent file is kept only if it parses, is valid and has a non-empty info hash.
          // Other files are silently dropped.
          if (file.isFile()) {
            try {
              TorrentInfo info = new TorrentInfo(file);
              if (info.isValid() && !AppUtils.isEmpty(info.infoHash().toString())) {
                list.add(new FileEntry(file.getName(), info.infoHash().toString(), true, false));
              }
            } catch (Throwable ignored) {
            }
          } else if (file.isDirectory()) {
            list.add(new FileEntry(file.getName(), "", false, false));
          }
        }
      }
      CompareHelper helper = new CompareHelper();
      Collections.sort(list, (first, second) -> compareNames(helper, first, second));
      // A "../" entry is shown unless the path is only slashes. "/" trims to empty and gets none,
      // while "/sdcard/" trims to "sdcard" and gets one.
      if (!AppUtils.isEmpty(AppUtils.trim(path.toString(), "/"))) {
        entries.add(new FileEntry("../", "", false, false));
      }
      // Sorted torrents come first, then folders. The copies are created unchecked, so checks
      // reset on each load.
      for (FileEntry entry : list) {
        try {
          if (entry.isTorrent()) {
            entries.add(new FileEntry(entry.getName(), entry.getHash(), true, false));
          }
        } catch (Exception ignored) {
        }
      }
      for (FileEntry entry : list) {
        try {
          if (!entry.isTorrent()) {
            entries.add(new FileEntry(entry.getName(), entry.getHash(), false, false));
          }
        } catch (Exception ignored) {
        }
      }
      return null;
    }

    /**
     * This runs after the background work and replaces the adapter's contents. The fields are
     * nulled afterwards, so a task instance is single-use.
     */
    @Override
    public void onPostExecute(Void result) {
      adapter.clear();
      for (FileEntry entry : entries) {
        adapter.add(entry);
      }
      entries.clear();
      ((MyTextView) rootView.findViewById(2131362730))
          .setText(MainActivity.this.getString(2131953365) + ": " + path.toString());
      adapter.notifyDataSetChanged();
      rootView.findViewById(2131362575).setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
      rootView.findViewById(2131362734).setVisibility(View.VISIBLE);
      adapter = null;
      rootView = null;
      path = null;
      progressBar = null;
    }
  }

  public static class FileEntryHolder {
    public ImageView icon;
    public MyTextView name;
    public CheckBox checkBox;

    public FileEntryHolder() {
    }
  }

  public class TorrentFileAdapter extends ArrayAdapter {
    public TorrentFileAdapter(Context context, List list) {
      super(context, 0, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
      FileEntry item = (FileEntry) getItem(position);
      FileEntryHolder holder;
      // Recycled rows reuse the holder stored in the tag. New rows inflate the layout and store
      // one.
      if (view == null) {
        view = MainActivity.this.getLayoutInflater().inflate(2131559131, null, false);
        holder = new FileEntryHolder();
        holder.name = (MyTextView) view.findViewById(2131362729);
        holder.icon = (ImageView) view.findViewById(2131362728);
        holder.checkBox = (CheckBox) view.findViewById(2131363812);
        // The box only displays state; taps go to the list row.
        holder.checkBox.setClickable(false);
        view.setTag(holder);
      } else {
        holder = (FileEntryHolder) view.getTag();
      }
      holder.name.setText(item.getName());
      if (item.isTorrent()) {
        holder.checkBox.setVisibility(View.VISIBLE);
      } else {
        holder.checkBox.setVisibility(View.GONE);
      }
      // The checked state and visibility are set on every bind, because reused rows would
      // otherwise keep the previous item's state.
      holder.checkBox.setChecked(item.isChecked());
      if (MainActivity.this.isDarkTheme()) {
        // "../" is tested first so the up entry always gets its own icon in both themes.
        if (item.getName().equals("../")) {
          holder.icon.setImageDrawable(MainActivity.this.getResources().getDrawable(2131231249));
        } else if (item.isTorrent()) {
          holder.icon.setImageDrawable(MainActivity.this.getResources().getDrawable(2131232078));
        } else {
          holder.icon.setImageDrawable(MainActivity.this.getResources().getDrawable(2131231247));
        }
      } else if (item.getName().equals("../")) {
        holder.icon.setImageDrawable(MainActivity.this.getResources().getDrawable(2131231250));
      } else if (item.isTorrent()) {
        holder.icon.setImageDrawable(MainActivity.this.getResources().getDrawable(2131232079));
      } else {
        holder.icon.setImageDrawable(MainActivity.this.getResources().getDrawable(2131231248));
      }
      return view;
    }

    /**
     * Only torrent entries count. Folders and "../" are never checked.
     */
    public int getCheckedCount() {
      int count = 0;
      for (int i = 0; i < getCount(); i++) {
        FileEntry item = (FileEntry) getItem(i);
        if (item.isTorrent() && item.isChecked()) {
          count++;
        }
      }
      return count;
    }

    public List getCheckedItems() {
      List list = new LinkedList<>();
      for (int i = 0; i < getCount(); i++) {
        FileEntry item = (FileEntry) getItem(i);
        if (item.isTorrent() && item.isChecked()) {
          list.add(item);
        }
      }
      return list;
    }

    /**
     * Only torrent entries change, and nothing is redrawn for an empty list.
     */
    public void setAllChecked(boolean checked) {
      if (getCount() > 0) {
        for (int i = 0; i < getCount(); i++) {
          FileEntry item = (FileEntry) getItem(i);
          if (item.isTorrent()) {
            item.setChecked(checked);
          }
        }
        notifyDataSetChanged();
      }
    }
  }

  public static class FileEntry {
    public String name;
    public String hash;
    public boolean torrent;
    public boolean checked;

    public FileEntry(String name, String hash, boolean torrent, boolean checked) {
      this.name = name;
      this.hash = hash;
      this.torrent = torrent;
      this.checked = checked;
    }

    public void setChecked(boolean checked) {
      this.checked = checked;
    }

    public boolean isChecked() {
      return checked;
    }

    public String getName() {
      return name;
    }

    public String getHash() {
      return hash;
    }

    public boolean isTorrent() {
      return torrent;
    }
  }

  public class AddDownloadsTask extends BackgroundTask2<Void> {
    public String errorMessage;
    public String resultMessage;
    public MaterialDialog dialog;
    /**
     * Holds the in-flight cancelable call so the cancel button can abort it mid-request.
     */
    public final AtomicReference currentCall = new AtomicReference<>();
    public int addedCount = 0;
    public int type;
    public boolean autoStart;
    public List items;
    public Set selection;
    public boolean addToQueue;
    public boolean overwrite;
    public String downloadDir;
    public boolean downloading;
    public MaterialDialog.Builder dialogBuilder;

    public AddDownloadsTask(boolean autoStart, int type, Set selection, List items, boolean addToQueue, boolean overwrite, String downloadDir, boolean downloading) {
      this.type = type;
      this.autoStart = autoStart;
      this.items = items;
      this.selection = selection;
      this.addToQueue = addToQueue;
      this.overwrite = overwrite;
      // The settings' download directory is the default passed to orDefault for downloadDir.
      this.downloadDir = AppUtils.orDefault(downloadDir, AppUtils.getSettings(MainActivity.this.getApplicationContext()).getDownloadDir());
      this.downloading = downloading;
      // The dialog cannot be dismissed by back or outside taps and does not close itself on button
      // press. Cancelling closes it explicitly.
      MaterialDialog.Builder builder = new MaterialDialog.Builder(MainActivity.this)
          .cancelable(false)
          .autoDismiss(false)
          .progress(true, 0);
      // The title depends on whether this task downloads or only adds.
      String title = MainActivity.this.getString(downloading ? R.string.downloading : 2131952834);
      dialogBuilder = builder.title(title)
          .content(MainActivity.this.getString(com.ironsource.adapters.aps.R.string.please_wait))
          .negativeText(MainActivity.this.getString(2131951665))
          .onNegative((dialog, which) -> onCancelClicked(dialog, which));
    }

    /**
     * The task is cancelled before the running call, so no further step starts after the call is
     * aborted. A failing cancel is ignored so the dialog still closes.
     */
    private void onCancelClicked(MaterialDialog dialog, Sentiment which) {
      cancel();
      try {
        Cancelable call = (Cancelable) currentCall.get();
        if (call != null) {
          call.cancel();
        }
      } catch (Throwable ignored) {
      }
      dialog.dismiss();
    }

    /**
     * Matches only results that have info, are active and point to the same URL. Inactive
     * duplicates do not count.
     */
    private boolean containsUrl(List list, String url) {
      for (DownloadResult result : (List<DownloadResult>) list) {
        if (result.getInfo() != null && result.getInfo().isActive() && AppUtils.isSameUrl(result.getInfo().getUrl(), url)) {
          return true;
        }
      }
      return false;
    }

    @Override
    public void onPreExecute() {
      // The progress dialog is shown before the background work starts and stays until dismissed
      // explicitly.
      dialog = dialogBuilder.show();
    }

    /**
     * Adds one download for every checked entry whose link is not in selection (the links to
     * leave out) and not already an active download, saved in downloadDir; with autoStart the
     * added downloads are started (queued when addToQueue).
     */
    @Override
    public Void doInBackground() {
      List<DownloadInfo> added = new ArrayList<>();
      List<DownloadResult> existing = new ArrayList<>();
      try {
        for (DownloadInfo info : (List<DownloadInfo>) DownloadManager.getInstance().getDownloads(false)) {
          existing.add(new DownloadResult(info, null));
        }
        for (DownloadEntry entry : (List<DownloadEntry>) items) {
          if (isCancelled()) {
            break;
          }
          if (!entry.checked || AppUtils.isBlank(entry.url) || selection.contains(entry.url)
              || (!overwrite && containsUrl(existing, entry.url))) {
            continue;
          }
          DownloadInfo info = new DownloadInfo(true).setUrl(entry.url).setDirectory(downloadDir);
          DownloadManager.getInstance().getDatabase().insertDownloadInfo(info);
          added.add(info);
        }
        addedCount = added.size();
        if (autoStart && downloading && !added.isEmpty() && !isCancelled()) {
          DownloadService.downloadList(getApplicationContext(), added, addToQueue, 0);
        }
      } catch (Throwable e) {
        errorMessage = e.getMessage();
      }
      return null;
    }

    @Override
    public void onPostExecute(Void result) {
      try {
        dialog.dismiss();
      } catch (Throwable ignored) {
      }
      if (!AppUtils.isBlank(errorMessage)) {
        AppUtils.showError(MainActivity.this, errorMessage);
      } else {
        resultMessage = MainActivity.this.getString(2131952834) + ": " + addedCount;
        AppUtils.toast(getApplicationContext(), resultMessage);
      }
      reloadList(true);
    }
  }

    public static AtomicBoolean accessListLoaded(MainActivity activity) {
        return activity.listLoaded;
    }
    public static View accessMenuOverlay(MainActivity activity) {
        return activity.menuOverlay;
    }
    public static AtomicBoolean accessReloadPending(MainActivity activity) {
        return activity.reloadPending;
    }
    public static void bindDownloadService(MainActivity activity) {
        activity.bindDownloadService();
    }
    public static ActionBarDrawerToggle drawerToggle(MainActivity activity) {
        return activity.drawerToggle;
    }
    public static MenuItem findMenuItem(MainActivity activity, int id) {
        return activity.findMenuItem(id);
    }
    public static TabPagerAdapter getDownloadAdapter(MainActivity activity) {
        return activity.pagerAdapter;
    }
    public static ConcurrentHashMap getDownloadInfoMap(MainActivity activity) {
        return activity.downloadMap;
    }
    public static ConcurrentHashMap getDownloadMap(MainActivity activity) {
        return activity.downloadMap;
    }
    public static DownloadService2 getDownloadService(MainActivity activity) {
        return activity.downloadService;
    }
    public static ConcurrentHashMap<Integer, DownloadInfo> getDownloads(MainActivity activity) {
        return activity.downloads;
    }
    public static ExecutorService getExecutor(MainActivity activity) {
        return activity.executor;
    }
    public static int getFilterType(MainActivity activity) {
        return activity.dateIndex;
    }
    public static TabPagerAdapter getPagerAdapter(MainActivity activity) {
        return activity.pagerAdapter;
    }
    public static AtomicBoolean getRefreshFlag(MainActivity activity) {
        return activity.refreshFlag;
    }
    public static String getSearchQuery(MainActivity activity) {
        return activity.searchQuery;
    }
    public static TabLayout getTabLayout(MainActivity activity) {
        return activity.tabLayout;
    }
    public static ViewPager getViewPager(MainActivity activity) {
        return activity.viewPager;
    }
    public static boolean hasStoragePermission(MainActivity activity) {
        return activity.hasStoragePermission;
    }
    public static void openFileChooser(MainActivity activity, int reqCode, String type) {
        activity.openFileChooser(reqCode, type);
    }
    public static void setAppState(MainActivity activity, AppState value) {
        activity.appState = value;
    }
    public static void setSearchQuery(MainActivity activity, String value) {
        activity.searchQuery = value;
    }
    public static void setSelectionMode(MainActivity activity, boolean value) {
        activity.selectionMode = value;
    }
    public static void setTitles(MainActivity activity, TextPair text) {
        activity.setTitles(text);
    }
    public static void setDownloadService(MainActivity activity, DownloadService2 service) {
        activity.downloadService = service;
    }
    public static MaterialProgressBar getProgressBar(MainActivity activity) {
        return activity.progressBar;
    }
    /** The drawer's list of filter and option rows. */
    public static ItemAdapter accessDrawerMenu(MainActivity activity) {
        return activity.itemAdapter;
    }
    /** The drawer rows record whether a setting was changed while the drawer was open. */
    public static ItemAdapter accessPendingChanges(MainActivity activity) {
        return activity.itemAdapter;
    }
    public static ThrottledUpdater getListNotifier(MainActivity activity) {
        return activity.updateHandler;
    }
    /** id to IntegerPair(state, progress) of the downloads the service reported. */
    public static ConcurrentHashMap getDownloadStateMap(MainActivity activity) {
        return activity.progressMap;
    }
    public static int getFilterMode(MainActivity activity) {
        return activity.dateIndex;
    }
    public static int getFilterStatus(MainActivity activity) {
        return activity.categoryIndex;
    }
    public static int getFilterCategory(MainActivity activity) {
        return activity.categoryIndex;
    }
    public static int getFilterDate(MainActivity activity) {
        return activity.dateIndex;
    }
    /** The sort is kept as the id of the chosen sort menu entry. */
    public static int getFilterOrder(MainActivity activity) {
        return activity.selectedMenuId;
    }
    public static int getFilterSort(MainActivity activity) {
        return activity.selectedMenuId;
    }
    public static String getFilterQuery(MainActivity activity) {
        return activity.searchQuery;
    }
    public static void setActionVisible(MainActivity activity, MenuItem item, boolean visible) {
        activity.setMenuItemVisible(item, visible);
    }
    /** Set when the user moved downloads in a list, so the other pages sort again. */
    public final AtomicBoolean orderChanged = new AtomicBoolean(false);
    public static AtomicBoolean orderChangedFlag(MainActivity activity) {
        return activity.orderChanged;
    }
    /** Set when the user edits the name of the download in the add dialog. */
    public final AtomicBoolean nameEdited = new AtomicBoolean(false);
    public static AtomicBoolean getNameEdited(MainActivity activity) {
        return activity.nameEdited;
    }
    public static Toolbar getToolbar(MainActivity activity) {
        return activity.toolbar;
    }

/**
 * Keeps the file name view in step with the edited text and marks the name as edited by the user.
 */
public static class UrlTextWatcher implements TextWatcher {

    private final TextView view;
    private final DownloadInfo info;
    private final MainActivity mainActivity;

    public UrlTextWatcher(MainActivity mainActivity, TextView view, final MaterialEditText urlEditText, final DownloadInfo info) {
        this.mainActivity = mainActivity;
        this.view = view;
        this.text = urlEditText;
        this.info = info;
    }

    private final MaterialEditText text;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        DownloadUtils.updateFileNameView(mainActivity, view, s);
        // The name is flagged as edited only when text.isSettingText() is false and the new text differs
        // from info.getDirectory().
        if (!text.isSettingText()) {
            if (!AppUtils.isSameName(s, info.getDirectory())) {
                // AutoNameCheckListener and PathCheckListener reset this flag to false.
                MainActivity.getNameEdited(mainActivity).set(true);
            }
        }
    }
}

/**
 * Switches between the settings' save path and temp path. The chosen base goes into both builders
 * and the name field is rebuilt from it.
 */
public static class PathCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final MainActivity mainActivity;
    private final MaterialBetterSpinner spinner;
    private final DownloadInfo info;
    private final StringBuilder savePath;
    private final StringBuilder savePathCopy;
    private final MaterialEditText nameField;

    public PathCheckListener(MainActivity mainActivity, MaterialBetterSpinner spinner, DownloadInfo info, final StringBuilder savePath, final StringBuilder savePathCopy,
                             final MaterialEditText nameField) {
        this.mainActivity = mainActivity;
        this.spinner = spinner;
        this.info = info;
        this.savePath = savePath;
        this.savePathCopy = savePathCopy;
        this.nameField = nameField;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean b) {
        // Clears the user-edited flag, since the name field is about to be rebuilt.
        MainActivity.getNameEdited(mainActivity).set(false);
        // rebuild path
        if (b) {
            // Checked uses the save path.
            String path = AppUtils.buildFileName(mainActivity.getApplicationContext(), AppUtils.getSettings(mainActivity.getApplicationContext()).getSavePath(true),
                    AppUtils.resolvePath(spinner.getTag(), info.getCategory()), info.isHidden());
            // After either branch, savePath and savePathCopy hold the same base path.
            savePath.setLength(0);
            savePath.append(AppUtils.getSettings(mainActivity.getApplicationContext()).getSavePath(true));
            savePathCopy.setLength(0);
            savePathCopy.append(AppUtils.getSettings(mainActivity.getApplicationContext()).getSavePath(true));
            nameField.setTextProgrammatically(path);
        } else {
            // Unchecked uses the temp path.
            String path = AppUtils.buildFileName(mainActivity.getApplicationContext(), AppUtils.getSettings(mainActivity.getApplicationContext()).getTempPath(true),
                    AppUtils.resolvePath(spinner.getTag(), info.getCategory()), info.isHidden());
            savePath.setLength(0);
            savePath.append(AppUtils.getSettings(mainActivity.getApplicationContext()).getTempPath(true));
            savePathCopy.setLength(0);
            savePathCopy.append(AppUtils.getSettings(mainActivity.getApplicationContext()).getTempPath(true));
            nameField.setTextProgrammatically(path);
        }
    }
}

/**
 * Resolves a link into direct media according to linkType. Afterwards it either shows a selection
 * dialog for several results or starts a download request.
 */
public static class MediaLinkTask extends BackgroundTask2<Void> {
    private Map results;
    private final AtomicReference urlRef;
    private final AtomicReference requestRef;
    private final MaterialEditText nameField;
    private final DownloadTask4.DownloadListener2 listener;
    /**
     * Filled by findRedditMedia. Later passed to resolveLink as the referer source.
     */
    private StringBuilder referer = new StringBuilder();
    private final ExecutorService executor;
    private final MaterialDialog dialog;
    private final CheckBox checkBox;
    private final LinkType linkType;
    private final DownloadInfo info;
    private final MainActivity mainActivity;

    public MediaLinkTask(MainActivity mainActivity, LinkType linkType,
                         DownloadInfo info, AtomicReference urlRef,
                         AtomicReference requestRef, MaterialEditText nameField,
                         DownloadTask4.DownloadListener2 listener, ExecutorService executor,
                         MaterialDialog dialog, CheckBox checkBox) {
        this.mainActivity = mainActivity;
        this.linkType = linkType;
        this.info = info;
        this.urlRef = urlRef;
        this.requestRef = requestRef;
        this.nameField = nameField;
        this.listener = listener;
        this.executor = executor;
        this.dialog = dialog;
        this.checkBox = checkBox;
    }

    /**
     * Set only for REDDIT. It is read only when results is non-empty, which only the REDDIT branch
     * can cause.
     */
    private int messageResId;

    @Override
    public Void doInBackground() {
        MediaLink link = null;
        try {
            if (linkType == LinkType.REDDIT) {
                messageResId = R.string.select_file_get_later;
                results = AppUtils.findRedditMedia(info.getUrl(), urlRef, referer);
                // a single result is downloaded directly instead of showing the selection dialog
                if (results != null && results.size() > 0) {
                    if (results.size() == 1) {
                        String url = (String) results.keySet().iterator().next();
                        link = new MediaLink(url, info.getUrl(), referer.toString());
                        // Setting results to null makes onPostExecute skip the selection dialog
                        // and download the single link.
                        results.clear();
                        results = null;
                    }
                }

            } else if (linkType == LinkType.PINTEREST) {
                link = AppUtils.findPinterestMedia(info.getUrl(), urlRef);

            } else if (linkType == LinkType.GOOGLE_APP_IMAGE) {
                link = AppUtils.findGoogleImage(info.getUrl(), urlRef);
            } else {
                link = AppUtils.findGenericMedia(info.getUrl(), urlRef, true);
            }
            // Only a found link overwrites info. Otherwise the request is built from info as it
            // was.
            if (link != null) {
                info.setUrl(link.getName());
                info.setReferer(link.getUrl());
                info.setTitle(link.getExtra());
            }
        } catch (Throwable e) {
            // nothing
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Cancels the previous request before a new one replaces it at requestRef.set below.
        if (requestRef.get() != null) {
            ((CancellableRequest) requestRef.get()).cancel();
        }

        // A name typed by the user is kept. Only an empty field gets info.getReferer().
        if (nameField.length() == 0) {
            nameField.setTextProgrammatically(info.getReferer());
        }

        if (results != null && results.size() != 0) {
            new MultiPostSocialMediaDownloadDialog(info.getReferer(), linkType, checkBox.isChecked(),mainActivity).showDialog(mainActivity, results,
                    messageResId, AppUtils.resolveLink(info.getTitle(), referer));
            return;
        }

        CancellableRequest request = new CancellableRequest(mainActivity, null,
                info.getUrl(), info.getDirectory(),
                info.getDownloadedBytes(), info.getUsername(), info.getPassword(), listener,
                info.getUserAgent(), info.getCookies(), true, info.isProxy(), info.getReferer(),
                info.getRefererOrig(), info.isWifiOnly(), AppUtils.resolveLink(info.getTitle(), referer),
                info.getUseReferer(),info.getHeadersMap());
        // Stored before execute so the request can be cancelled even while queued.
        requestRef.set(request);
        try {
            executor.execute(request);
        } catch (Throwable e) {
            // No error toast once the dialog has been cancelled.
            if (!dialog.isCancelled()) {
                AppUtils.toast(mainActivity.getApplicationContext(), e.getMessage());
            }
        }
    }

}

    // ---- main3: members written from their callers ----

    // ---- Handlers of the menu, the backup dialogs and the storage prompts ----

    /** Backup menu, first choice: pick the parts to export. */
    public final void onExitPositive(MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
        exportList();
    }

    /** Backup menu, third choice: restore a backup file. */
    public final void onExitNegative(MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
        importBackup();
    }

    /** Backup menu, second choice: import one exported download (.1dm). */
    public final void onExitNeutral(MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
        startActivityForResult(new Intent(this, FolderPicker.class).putExtra("type", 118), 131);
    }

    /** Export: the parts dialog, then the folder picker (request code 128) writes the backup. */
    public final void exportList() {
        showNumberChoices();
    }

    /** Restore: the backup file picker; its result (request code 129) reads the backup back. */
    public final void importBackup() {
        openBackupPicker(null, null);
    }

    /** Import of a list of links from a file; the result comes back under request code 114. */
    public final void importFile() {
        openFolderPicker(null);
    }

    /** The title of a menu entry, empty when the menu does not hold it. */
    public final CharSequence getStr(int menuItemId) {
        MenuItem item = findMenuItem(menuItemId);
        return item != null && item.getTitle() != null ? item.getTitle() : "";
    }

    public final void showMessage(CharSequence title, CharSequence message) {
        new MaterialDialog.Builder(this).title(title).content(message).positiveText(getString(2131952023)).show();
    }

    public final Runnable getRunnable(AppSettings settings) {
        return createRunnable(settings);
    }

    public final void showAbout() {
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Throwable ignored) {
        }
        showMessage(getString(2131953177), version);
    }

    public final boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /** Storage access picked under request code 150 or 151: the settings are saved again. */
    public static void handlePermissionResult(MainActivity activity, int requestCode, Boolean granted) {
        activity.startSettingsTask(requestCode, granted);
    }

    /** Another folder than the download folder was granted: ask for the right one again. */
    public final void onStorageDenied(String path, int requestCode, MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
        DownloadUtils.requestFolderAccess(this, new SmartFile(path), requestCode);
    }

    public final void onStorageRetry(Callback2 callback, MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
        callback.run(Boolean.FALSE);
    }

    public final void onStorageCancel(boolean providerOk, MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
        DownloadUtils.openUrl(this, String.format(Locale.ROOT, "https://storage-helper.example/scoped?app=%s&providerok=%d", "1DM".toLowerCase(Locale.ROOT), providerOk ? 1 : 0));
    }

    public final void onCustomPathConfirmed(String customPath, boolean firstTime, MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
        DownloadUtils.requestFolderAccess(this, new SmartFile(customPath), 150);
    }

    public final void onCustomPathRejected(boolean firstTime, MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
        showStorageDialog(firstTime, false);
    }

    public final void onCustomPathNeutral(MaterialDialog dialog, Sentiment action) {
        DownloadUtils.openUrl(this, String.format(Locale.ROOT, "https://storage-helper.example/scoped?app=%s&providerok=%d", "1DM".toLowerCase(Locale.ROOT), 0));
    }

    public final void onStartOptionChosen(RadioButton first, RadioButton second, boolean cancel, boolean readex, RadioButton third, AtomicBoolean confirmed, boolean dontKeep, boolean readwrite, MaterialDialog dialog, Sentiment action) {
        onFolderChoice(first, second, cancel, readex, third, confirmed, dontKeep, readwrite, dialog, action);
    }

    public final void onLanguageConfirmed(AppSettings settings, MaterialDialog dialog, Sentiment action) {
        int index = dialog.getSelectedIndex();
        String[] languages = getResources().getStringArray(2130903054);
        settings.setLanguage(index >= 0 && index < languages.length ? languages[index] : "en");
        recreate();
    }

    public final void onDialogShown(DialogInterface dialogInterface) {
        showingDialog = false;
    }

    /** Backup restore: which parts to read; nothing chosen leaves the OK button without effect. */
    public final boolean onFieldsChosen(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
        return true;
    }

    public final boolean onPartsChosen(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
        return true;
    }

    public final void onPartsNeutralClick(MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
    }

    public final void onSelection(Map<Integer, Integer> parts, MaterialDialog dialog, Sentiment action) {
        onSelectionConfirmed(parts, dialog, action);
    }

    public final void onBrowserSettingPicked(MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
    }

    public final void onDismissDialog(DialogInterface dialog) {
        dialog.dismiss();
    }

    public final boolean onMultiChoice(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
        return true;
    }

    /** Start all: the download states chosen in the dialog are started. */
    public final void onStartAction(MaterialDialog dialog, Sentiment action) {
        Integer[] selected = dialog.getSelectedIndices();
        if (selected == null || selected.length == 0) {
            return;
        }
        Set kinds = new HashSet(Arrays.asList(selected));
        ArrayList<DownloadInfo> list = new ArrayList<>();
        for (DownloadInfo info : (Collection<DownloadInfo>) downloadMap.values()) {
            if (info.isSecureUri() || info.isCompleted()) {
                continue;
            }
            if (kinds.contains(0) || (kinds.contains(1) && info.isRunning()) || (kinds.contains(2) && info.isPaused()) || (kinds.contains(3) && info.isStopped())) {
                list.add(info);
            }
        }
        if (list.isEmpty()) {
            AppUtils.toast(getApplicationContext(), getString(2131951751));
        } else {
            DownloadService.downloadList(getApplicationContext(), list, false, selectedMenuId);
        }
    }

    /** Add from the clipboard or a typed link: the text becomes a new download. */
    public final void onFolderAction(MaterialDialog dialog, Sentiment action) {
        String text = AppUtils.getText(dialog.getInputEditText());
        if (AppUtils.isBlank(text)) {
            dialog.getInputEditText().setError(getString(2131952328));
            return;
        }
        dialog.dismiss();
        startActivity(new Intent(getApplicationContext(), Downloader.class).setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text));
    }

    public final void onFolderActionNeutral(MaterialDialog dialog, Sentiment action) {
        dialog.getInputEditText().setText(AppUtils.getClipboardText(getApplicationContext()));
    }

    public final boolean onDeleteChoice(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
        return true;
    }

    /** Clear the list: every download record goes, the files stay. */
    public final void onClearConfirmed(MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
        List keys = new ArrayList(downloadMap.keySet());
        JsonHelper.getExecutor().execute(() -> {
            try {
                DownloadManager.getInstance().getDatabase().deleteEntries(keys);
            } catch (Throwable ignored) {
            }
            runOnUiThread(() -> {
                clearDownloads();
                DownloadUtils.refreshWidgets(getApplicationContext());
            });
        });
    }

    public final void onPreviewShow(WebView view, String contentUrl, DialogInterface dialog) {
        view.loadUrl(contentUrl);
    }

    public final void onPreviewPositive(WebView view, MaterialDialog dialog, Sentiment action) {
        view.stopLoading();
        dialog.dismiss();
    }

    /** A link the preview wants to download is handed to the add dialog. */
    public final void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        startActivity(new Intent(getApplicationContext(), Downloader.class).setData(Uri.parse(url)).putExtra("android.intent.extra.TEXT", url));
    }

    // ---- Same jobs as members declared under other names ----

    public final void onDownloadDialogShown(AppCompatButton positiveButton, DownloadInfo info, TextView titleView, AppCompatButton negativeButton, View progressView, MaterialEditText editText, View contentView, MaterialDialog dialog, DialogInterface dialogInterface) {
        bindDialogButtons(positiveButton, info, titleView, negativeButton, progressView, editText, contentView, dialog, dialogInterface);
    }

    public final void onCategorySelected(Integer[] indexes, MaterialBetterSpinner spinner, StringBuilder oldVal, StringBuilder newVal, DownloadInfo info, MaterialEditText textSaveTo, AdapterView parent, View view, int position, long id) {
        onSpinnerItemSelected(indexes, spinner, oldVal, newVal, info, textSaveTo, parent, view, position, id);
    }

    public final void selectNavItem(String id, int type, boolean pendingExecution, boolean selectionChanged) {
        onNavSelected(id, type, pendingExecution, selectionChanged);
    }

    public final boolean updateVisibleItems(Set keys) {
        return checkSelection(keys);
    }

    public final void applyOrientation(int orientation) {
        setOrientation(orientation);
    }

    public final void handleResult(int requestCode, Boolean granted) {
        startSettingsTask(requestCode, granted);
    }

    public final void handleNewDownload(DownloadInfo info) {
        queueDownload(info);
    }

    public final void bindThreadView(View button1, View button2, DownloadInfo info, ThreadInfo threadInfo) {
        bindButtons(button1, button2, info, threadInfo);
    }

    public final void updateBanner() {
        showBannerAdIfNecessary();
    }

    public final void updateStatus() {
        updateNavCounts(true);
    }

    public final void updateToolbar() {
        invalidateOptionsMenu();
    }

    public final void invalidateList() {
        pagerAdapter.applyFilterToAll(dateIndex, categoryIndex, selectedMenuId, searchQuery, true);
    }

    public final void updateSelection(boolean enabled, boolean showMenu) {
        pagerAdapter.setCheckMode(enabled);
        updateMenuState(!enabled || showMenu);
    }

    public final void updateCount(int count) {
        selectedCount = count;
        updateNavCounts(false);
    }

    public final void setSearchVisible(boolean visible) {
        nav_view_all.setTag(visible);
        applyFilterVisibility(false, false, new AutoTransition());
    }

    public final boolean isSearchVisible(ETextView view) {
        return view != null && Boolean.TRUE.equals(view.getTag());
    }

    public final void updateEmptyView() {
        DownloadListFragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (fragment != null) {
            fragment.updateMessage(true);
        }
    }

    /** The thread records of a download are written with it. */
    public final void saveThreads(DownloadInfo info, List threads) {
        DownloadManager.getInstance().getRepository().saveDownload(info, threads);
    }

    public final void finishActions() {
        DownloadListFragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (fragment != null) {
            fragment.finishActionMode(false, true);
        }
    }

    public final void onTabUpdated(int position, String title) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            tab.setText(title);
        }
    }

    public final void animateSearch(boolean show, boolean animate, Transition transition) {
        if (animate && transition != null) {
            TransitionManager.beginDelayedTransition(navigation_content, transition);
        }
        setSearchVisible(show);
    }

    public final void runTransition(boolean show, boolean animate, Transition transition) {
        animateSearch(show, animate, transition);
    }

    public final void onFilterToggle(Transition transition, View view) {
        applyFilterVisibility(true, false, transition);
    }

    /** The drawer's left button shows the filter and option rows in their normal mode. */
    public final void onLeftButton(View view) {
        itemAdapter.setMode(false, false, true);
    }

    public final void fixDialogHeight(MaterialDialog dialog) {
        try {
            View view = dialog.getCustomView();
            int max = (int) (getResources().getDisplayMetrics().heightPixels * 0.9f);
            if (view != null && view.getHeight() > max) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = max;
                view.setLayoutParams(params);
            }
        } catch (Throwable ignored) {
        }
    }

    /** The bound service's list of downloads goes into the screen's list. */
    public static void accessHandleServiceState(MainActivity activity, List infos) {
        activity.updateDownloads(infos);
    }

    /** Whether the bound service has downloads running; the menu is rebuilt when that changes. */
    public volatile boolean serviceDownloading;

    public static void setServiceOptions(MainActivity activity, boolean downloading) {
        if (activity.serviceDownloading != downloading) {
            activity.serviceDownloading = downloading;
            activity.runOnUiThread(activity::invalidateOptionsMenu);
        }
    }

    public static void accessTintMenuItem(MainActivity activity, MenuItem item, Integer color) {
        DownloadUtils.tintMenuItem(item, color);
    }

    /** The drawer section a filter key belongs to: 1 the file types, 2 the time filters, 0 the rest. */
    public static int getFilterType(String key) {
        if (key == null) {
            return 0;
        }
        switch (key) {
            case "nav_today_selection":
            case "nav_week_selection":
            case "nav_month_selection":
            case "nav_year_selection":
            case "nav_all_time_selection":
                return 2;
            case "nav_torrent_selection":
            case "nav_compressed_selection":
            case "nav_document_selection":
            case "nav_music_selection":
            case "nav_video_selection":
            case "nav_photo_selection":
            case "nav_program_selection":
            case "nav_other_selection":
            case "nav_subtitle_selection":
                return 1;
            default:
                return 0;
        }
    }

    public static String buildDownloadXml(MainActivity activity, DocumentBuilder builder, DownloadInfo info, List threadInfos,
            boolean includeDir, boolean includeOrder) throws IOException, TransformerException {
        return activity.buildDownloadXml(builder, info, threadInfos, includeDir, includeOrder);
    }

    /** The language list keeps the tapped entry selected; the positive button applies it. */
    public final boolean onLanguageSelected(MaterialDialog dialog, View itemView, int index, CharSequence text) {
        return true;
    }

    public static void reloadDownloads(MainActivity activity, boolean force, boolean keepSelection, Runnable after) {
        activity.reloadList(force);
        if (after != null) {
            after.run();
        }
    }

    public static void selectTab(MainActivity activity, int position) {
        activity.selectTab(position);
    }

    /** Cloud import: the chosen service (0 Mega, 1 Google Drive) opens in the browser to pick the files. */
    public final void onFolderItem(MaterialDialog dialog, View view, int which, CharSequence text) {
        AppUtils.openUrl(this, which == 0 ? "https://mega.nz/" : "https://drive.google.com/", true);
    }

    /** Choices made in the drawer are written to the log, for the bug report. */
    public static class Analytics {
        public void recordSelection(String name, Object value) {
            android.util.Log.d("MainActivity", name + ": " + value);
        }

        public void recordToggle(String name, boolean value) {
            android.util.Log.d("MainActivity", name + ": " + value);
        }
    }

    public final Analytics analytics = new Analytics();

    public static Analytics getAnalytics(MainActivity activity) {
        return activity.analytics;
    }

    /** The file facts of the add dialog (size, parts) follow the fetched download. */
    public static void updateFileInfo(MainActivity activity, View infoView, View detailView, DownloadInfo info, ThreadInfo threadInfo) {
        activity.bindButtons(infoView, detailView, info, threadInfo);
    }

    /** A torrent's add form was prepared: the download goes on to the add dialog when that worked. */
    public void startDownload(DownloadInfo info, List files, String name, boolean overwrite, boolean start, String url,
            AtomicBoolean success, boolean folder, boolean split, AtomicBoolean isTorrent) {
        if (!success.get()) {
            return;
        }
        if (!TextUtils.isEmpty(name)) {
            info.setFileName(name);
        }
        processDownload(info, files, new AtomicBoolean(start), false, null, null, overwrite, false, false);
    }

    /** The part facts of the add dialog follow the fetched download. */
    public static void updateProgressView(MainActivity activity, View threadsView, View labelView, DownloadInfo info, ThreadInfo threadInfo) {
        activity.bindButtons(threadsView, labelView, info, threadInfo);
    }

    /** The add dialog's fetch: set while one shows, cleared when it is dismissed. */
    public static void setActiveTask(MainActivity activity, Object task) {
        activity.showingDialog = task != null;
    }

    public static void refreshDownloads(MainActivity activity) {
        activity.refreshDownloads();
    }

    public static String readFolder(TextView field) {
        return readTrimmedText(field);
    }

    public static String readName(TextView field) {
        return readTrimmedText(field);
    }

    public static AtomicBoolean getEditedFlag(MainActivity activity) {
        return getNameEdited(activity);
    }

    public static void onDownloadDialogShow(MainActivity activity, AppCompatButton positiveButton, DownloadInfo info, TextView titleView,
            AppCompatButton negativeButton, View progressView, MaterialEditText editText, View contentView, MaterialDialog dialog,
            DialogInterface dialogInterface) {
        activity.onDownloadDialogShown(positiveButton, info, titleView, negativeButton, progressView, editText, contentView, dialog, dialogInterface);
    }

    public static void onRadioClick(MainActivity activity, RadioButton first, RadioButton second, boolean cancel, boolean readex,
            RadioButton third, AtomicBoolean confirmed, boolean dontKeep, boolean readwrite, MaterialDialog dialog, Sentiment action) {
        activity.onStartOptionChosen(first, second, cancel, readex, third, confirmed, dontKeep, readwrite, dialog, action);
    }

    public final void pickDownloadFolder(boolean forInfo, boolean force) {
        startActivityForResult(new Intent(this, FolderPicker.class).putExtra("type", 116), 116);
    }

    public final void openBatchDownload() {
        startActivity(new Intent(getApplicationContext(), Downloader.class).putExtra("extra_batch_download", true));
    }

    public final void onCheckChanged(boolean wasCustomSelected, CheckBox catalogBox, CompoundButton button, boolean isChecked) {
        if (isChecked && !wasCustomSelected) {
            showCustomPathDialog(false);
        }
        catalogBox.setEnabled(!isChecked);
    }

    public final void processPendingRefresh() {
        refreshDownloads();
        runOnUiThread(() -> pagerAdapter.applyFilterToAll(dateIndex, categoryIndex, selectedMenuId, searchQuery, false));
    }

    public final void refreshVisibleItems() {
        pagerAdapter.refresh();
    }

    public final void onDelayedStorageUpdate(boolean refresh) {
        applyStorageUpdate(refresh);
    }

    public final void applyStorageUpdate(boolean refresh) {
        refreshStorage();
        if (refresh && itemAdapter != null) {
            itemAdapter.notifyChange("nav_download_location_selection", DownloadUtils.getLocation(this));
        }
    }

    public final void onFolderClick(DownloadInfo info, View view) {
        startActivityForResult(new Intent(this, FolderPicker.class).putExtra("type", 116).putExtra("path", info.getDirectory()), 123);
    }

    public final void onSelectionCancelled() {
        busyFlag.set(false);
    }

    public final void onRemoveClick(DownloadInfo info, ThreadInfo threadInfo, boolean isMusic, View view) {
        removeDownloads(Collections.singletonList(info));
    }

    public final void onShareClick(DownloadInfo info, boolean isMusic, View view) {
        AppUtils.shareFile(this, new SmartFile(info.getDirectory(), info.getFileName()), null);
    }

    public final void onActionClick(DownloadInfo info, View view) {
        DownloadUtils.openFile(this, new SmartFile(info.getDirectory(), info.getFileName()), -1);
    }

    public final void onIconClick(View view) {
        fabMenu.collapse();
    }

    public final void updateMenuCounts() {
        updateNavCounts(false);
    }

    public final void onSearchClear(MenuItem searchMenu, View view) {
        searchQuery = "";
        searchMenu.collapseActionView();
        clearSearch(this);
    }

    public static void clearSearch(MainActivity activity) {
        activity.searchQuery = "";
        activity.pagerAdapter.applyFilterToAll(activity.dateIndex, activity.categoryIndex, activity.selectedMenuId, "", false);
    }

    public final void applyMenuState(boolean enabled, boolean selection) {
        updateMenuState(enabled && !selection);
    }

    public final void refreshToolbar(boolean force) {
        if (force) {
            restoreTitle();
        }
        updateFabVisibility(viewPager.getCurrentItem());
    }

    public static void accessUpdateTabViews(MainActivity activity) {
        activity.updateFabVisibility(activity.viewPager.getCurrentItem());
    }

    public final void setProgressVisible(boolean visible) {
        MyAppCompatActivity.setVisibility(progressBar, visible ? View.VISIBLE : View.GONE);
    }

    public final void updateTitle(boolean rebuild) {
        if (rebuild || lastLabels == null) {
            setTitles(currentTitle = buildTitle(lastLabels != null && !AppUtils.isBlank(lastLabels.getFirst()) ? lastLabels.getFirst() : getString(2131953177)));
        } else {
            restoreTitle();
        }
    }

    public final void updateTitleBar(boolean rebuild) {
        updateTitle(rebuild);
        updateFabVisibility(viewPager.getCurrentItem());
    }

    /** A short list of values, joined by commas, with an ellipsis past limit. */
    public final String limitValues(Collection values, int limit) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (Object value : values) {
            if (i == limit) {
                sb.append(", ...");
                break;
            }
            if (i++ > 0) {
                sb.append(", ");
            }
            sb.append(value);
        }
        return sb.toString();
    }

    public static void finishTutorial(MainActivity activity) {
        activity.showTutorialIfPending(false);
    }

    public static void setPendingInfo(MainActivity activity, DownloadInfo info) {
        activity.pendingInfo = info;
    }

    public static void setPendingList(MainActivity activity, List list) {
        activity.pendingList = list;
    }

    public DownloadInfo pendingInfo;
    public int pendingAction;
    public List pendingList;

    public final void onNeutral(MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
    }

    public static void notifyRefreshed(MainActivity activity) {
        activity.updateNavCounts(true);
    }

    public static View getHintView(MainActivity activity) {
        return activity.messageContainer;
    }

    public static void createTabs(MainActivity activity) {
        activity.refreshTabs();
    }

    /** The date filter in force, -1 when a type filter is applied. */
    public static int getSortMode(MainActivity activity) {
        return activity.dateIndex;
    }

    public static int getSortOrder(MainActivity activity) {
        return activity.categoryIndex;
    }

    public static boolean needsStorageAccessCheck(MainActivity activity) {
        return !activity.accessGranted && !activity.accessRequested;
    }

    public static ItemAdapter getNavigationHelper(MainActivity activity) {
        return activity.itemAdapter;
    }

    public boolean requestRootAccess = false;
    public boolean rootAccessRequested = false;

    public static void setRequestRootAccess(MainActivity activity, boolean value) {
        activity.requestRootAccess = value;
    }

    public static void setRootAccessRequested(MainActivity activity, boolean value) {
        activity.rootAccessRequested = value;
    }

    /** Runs what waited for the list: the pending download and the first-run tutorial. */
    public static void runPendingActions(MainActivity activity) {
        if (activity.pendingStart) {
            activity.pendingStart = false;
            activity.initSettingsAndRun();
        }
        activity.applyAppState();
        activity.showTutorialIfPending(false);
    }

    public static ItemAdapter getDrawerAdapter(MainActivity activity) {
        return activity.itemAdapter;
    }

    public static ViewPager getPager(MainActivity activity) {
        return activity.viewPager;
    }

    public static void resetMenu(MainActivity activity) {
        activity.updateMenuState(true);
        activity.restoreTitle();
    }

    public static void onShowInfoResult(DownloadListFragment fragment, String message) {
        if (!AppUtils.isEmpty(message)) {
            AppUtils.toast(fragment.getActivity(), message);
        }
    }

    public static void onDownloadsRemoved(MainActivity activity, Collection<DownloadInfo> removed) {
        activity.removeDownloads(removed);
    }


    public final boolean checkDownloadLocation(AtomicBoolean changed) {
        return prepareDownloadFolder(changed);
    }

    public final void openInfoDialog(DownloadInfo info, AtomicBoolean flag, boolean option, String primary, String secondary, boolean extraOption) {
        startDownloadWithOption(info, flag, option, primary, secondary, extraOption);
    }

    /** True while the Wi-Fi warning is shown; its buttons then run the task. */
    public final boolean deferTask(AppSettings settings, Runnable runnable) {
        return maybeShowWarning(settings, runnable);
    }

    public final boolean handleSettings(AppSettings settings, Runnable runnable) {
        return maybeShowWarning(settings, runnable);
    }

    public final Runnable buildRunnable(AppSettings settings) {
        return createRunnable(settings);
    }

    /** The storage permission the downloads need, asked for once the user has been told. */
    public final void runPendingTask(AppSettings settings) {
        requestStorageAccess(true, false);
    }

    public final void requestStorageAccess(boolean ask, boolean network) {
        if (ask || !DownloadUtils.hasStoragePermission(getApplicationContext())) {
            awaitingStoragePermission = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, network ? NETWORK_PERMISSION_REQUEST_CODE : STORAGE_PERMISSION_REQUEST_CODE);
        } else {
            awaitingStoragePermission = false;
            new RefreshTask(true, true).withForceRequest(network).execute();
        }
    }

    public final void checkStorageAccess(boolean ask, boolean force) {
        accessRequested = true;
        requestStorageAccess(ask || force, false);
    }

    /** Without the permission the folder setup still runs, on the app's own folder. */
    public final void handleDownloadPermission(boolean granted) {
        new RefreshTask(granted, true).execute();
    }

    public final void refreshNavigation() {
        if (itemAdapter != null) {
            itemAdapter.notifyChange("nav_download_location_selection", DownloadUtils.getLocation(this));
            updateNavCounts(true);
        }
    }

    /** The Wi-Fi warning's OK: the choice is kept and the waiting task runs. */
    public final void applyDownloadSettings(AppSettings settings, CheckBox box, Runnable runnable, MaterialDialog dialog, Sentiment sentiment) {
        settings.setWarnOnWifi(box.isChecked(), true);
        if (runnable != null) {
            runnable.run();
        }
    }

    /** The Wi-Fi warning was declined: the list is shown as it is, a waiting task is dropped. */
    public final void finishSettings(boolean hadTask) {
        awaitingStoragePermission = false;
        new RefreshTask(false, false).execute();
    }

    public final void applyAppSettings(AppSettings settings) {
        new SettingsSaveTask(false, true).execute();
    }

    public final void resetAppState() {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().clear().apply();
        restartApp(false);
    }

    /** The downloads of the old folder are moved (or copied, keeping them) to the new one. */
    public final void startFolderMove(boolean keepOld) {
        List keys = new ArrayList();
        for (DownloadInfo info : (Collection<DownloadInfo>) downloadMap.values()) {
            if (info.isCompleted()) {
                keys.add(info.getKey());
            }
        }
        if (!keys.isEmpty()) {
            new CopyDownloadsTask(keys, new SmartFile(AppUtils.getSettings(getApplicationContext()).getCustomFolder()), !keepOld).execute();
        }
    }

    public final void applyFolderMode(boolean readOnly) {
        AppUtils.getPrefs(getApplicationContext()).putBoolean("download_folder_strict", !readOnly);
        new RefreshTask(true, false).execute();
    }

    /**
     * Reads the settings again after they changed (settings screens, storage dialog, restored
     * backup, start of the screen) and brings the screen in line: download folder, drawer rows,
     * title, first-start dialogs.
     */
    public class SettingsSaveTask extends BackgroundTask2<Void> {
        public final boolean firstStart;
        public final boolean checkFolder;
        public boolean showDialog;
        public boolean autoStart;
        public boolean newPicker;
        public boolean force;
        public boolean restart;
        public boolean folderReady = true;
        public final AtomicBoolean changed = new AtomicBoolean(false);

        public SettingsSaveTask(boolean firstStart) {
            this(firstStart, false);
        }

        public SettingsSaveTask(boolean firstStart, boolean checkFolder) {
            this.firstStart = firstStart;
            this.checkFolder = checkFolder;
        }

        public SettingsSaveTask setShowDialog(boolean showDialog) {
            this.showDialog = showDialog;
            return this;
        }

        public SettingsSaveTask setAutoStart(boolean autoStart) {
            this.autoStart = autoStart;
            return this;
        }

        /** The folder access came from the new (tree) picker, request code 151. */
        public SettingsSaveTask setMode(boolean newPicker) {
            this.newPicker = newPicker;
            return this;
        }

        public SettingsSaveTask setForce(boolean force) {
            this.force = force;
            return this;
        }

        public SettingsSaveTask setRestart(boolean restart) {
            this.restart = restart;
            return this;
        }

        @Override
        public Void doInBackground() {
            if (firstStart || checkFolder || force) {
                folderReady = prepareDownloadFolder(changed);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (restart) {
                restartApp(false);
                return;
            }
            if (itemAdapter != null) {
                itemAdapter.setMode(itemAdapter.advancedMode, true, true);
            }
            refreshNavigation();
            updateTitle(true);
            if (changed.get()) {
                new RefreshTask(false, false).execute();
            }
            // On a first start the folder is set only here, after onCreate passed over the
            // incoming intent for want of one: the intent is handled now.
            if (firstStart && changed.get()) {
                handleIncomingIntent(getIntent());
            }
            if (!folderReady && (checkFolder || force)) {
                showStorageDialog(firstStart, false);
            }
            if (showDialog) {
                onSettingsChanged(AppUtils.getSettings(getApplicationContext()));
            }
            if (autoStart) {
                initSettingsAndRun();
            }
        }
    }


    /**
     * Follows the download events while the screen is in front: a change then refreshes the list
     * at once; a change while paused is kept and the list catches up on return.
     */
    public class EventListener {
        public final AtomicBoolean active = new AtomicBoolean(false);

        public void register() {
            if (!active.getAndSet(true) && pendingRefresh.getAndSet(false)) {
                notifyChanged();
            }
        }

        public void unregister() {
            active.set(false);
        }

        public void notifyChanged() {
            if (!active.get()) {
                pendingRefresh.set(true);
                return;
            }
            runOnUiThread(() -> {
                updateNavCounts(false);
                invalidateList();
            });
        }
    }

    /** Holds what the screen follows while it lives (a dialog, a task), let go on destroy. */
    public static class ActivityStateTracker {
        public Object tracked;

        public ActivityStateTracker(Object tracked) {
            this.tracked = tracked;
        }

        public void track(Object tracked) {
            this.tracked = tracked;
        }

        public void releaseTracking() {
            tracked = null;
        }
    }


    public final void onBrowseClicked(View view) {
        openFolderBrowser(view);
    }

    /** The link dialog's third button puts the clipboard's text in the field. */
    public final void onNeutralClick(MaterialDialog dialog, Sentiment action) {
        View field = dialog.getCustomView() != null ? dialog.getCustomView().findViewById(io.presage.R.id.text) : null;
        if (field instanceof EditText) {
            ((EditText) field).setText(AppUtils.getClipboardText(getApplicationContext()));
        }
    }

    public final void restoreNavigation() {
        closeNavDrawer();
        restoreTitle();
    }

    public final CharSequence buildSummary(String title, String values) {
        return TextUtils.isEmpty(values) ? title : TextUtils.concat(title, "\n", values);
    }

    /** The drawer's right button shows every row with its checkbox, to choose what is shown. */
    public final void onRightButton(View view) {
        itemAdapter.setMode(true, false, true);
    }

    public final void applyFilter(SettingsItem item, int type, boolean pendingExecution, boolean selectionChanged) {
        if (item != null) {
            selectNavItem(item.getId(), type, pendingExecution, selectionChanged);
        }
    }

    public final boolean destroyed() {
        return destroyed || isFinishing();
    }

    public boolean locationInvalid = false;

    public static void setLocationInvalid(MainActivity activity, boolean invalid) {
        activity.locationInvalid = invalid;
    }

    public static int getSortKey(MainActivity activity) {
        return getSortMode(activity);
    }

    public static int getFilterKey(MainActivity activity) {
        return activity.selectedMenuId;
    }

    public static String getFilterValue(MainActivity activity) {
        return activity.searchQuery;
    }


    /**
     * Adds several links at once: the links given, or those read from a text file (one or more a
     * line); a .torrent file is added as it is. The add dialog opens with them.
     */
    public class MultiDownloadTask extends BackgroundTask2<Void> {
        public final String path;
        public final List<String> links = new ArrayList<>();

        public MultiDownloadTask(String path) {
            this.path = path;
        }

        public MultiDownloadTask(Collection<String> links) {
            this.path = null;
            this.links.addAll(links);
        }

        @Override
        public Void doInBackground() throws Exception {
            if (path != null && !path.toLowerCase(Locale.ROOT).endsWith(".torrent")) {
                String text = AppUtils.getText(AppUtils.openText(new SmartFile(path)));
                Downloader.addLinks(links, text);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (path != null && path.toLowerCase(Locale.ROOT).endsWith(".torrent")) {
                startActivity(new Intent(getApplicationContext(), Downloader.class).setData(Uri.fromFile(new File(path))));
            } else if (links.isEmpty()) {
                AppUtils.toast(getApplicationContext(), getString(2131953863));
            } else {
                startActivity(new Intent(getApplicationContext(), Downloader.class).setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", links)));
            }
        }
    }


    /** The link dialog's OK: the typed link goes to the add dialog; an empty link is refused. */
    /** The link input dialog's positive button, "Grab": the link grabber opens on the links typed. */
    public final void onPositiveClick(EditText url, MaterialDialog dialog, Sentiment sentiment) {
        launchGrabber(url, dialog, sentiment);
    }

    public final void onNegativeClick(EditText url, MaterialDialog dialog, Sentiment sentiment) {
        dialog.dismiss();
    }

    public final void onPickFolder(MaterialEditText pathInput, View view) {
        showDownloadPopup(pathInput, view);
    }

    public final void onPickFile(MaterialEditText pathInput, DownloadInfo info, View view) {
        pickFolder(pathInput, info, view);
    }

    public final void onClearPath(MaterialEditText urlInput, View view) {
        urlInput.setText("");
    }

    /** The link found on the clipboard is put in the link field. */
    public final void onOpenFolder(String clipboardText, DownloadInfo info, MaterialEditText urlInput, View view) {
        urlInput.setText(clipboardText);
        urlInput.setSelection(urlInput.length());
        view.setVisibility(View.GONE);
    }

    public final void bindThreads(View tab, View parentFrame, DownloadInfo info, ThreadInfo threadInfo) {
        bindButtons(tab, parentFrame, info, threadInfo);
    }

    public final void onFileNameChanged(DownloadInfo info, MaterialBetterSpinner typeSpinner, StringBuilder oldVal, StringBuilder newVal, MaterialEditText pathInput, Object name) {
        updateSpinnerText(info, typeSpinner, oldVal, newVal, pathInput, String.valueOf(name));
    }

    /** An exported download read back in opens in the add dialog with its parts. */
    public static void applyDownload(MainActivity activity, DownloadInfo info, List threads) {
        activity.processDownload(info, threads, new AtomicBoolean(false), false, null, null, false, false, false);
    }

    public final void openWebPage(String url, String title, boolean jsEnabled) {
        showPreview(url, title, jsEnabled);
    }


    /** The add dialog's folder field: the same watcher as UrlTextWatcher, which watches the path. */
    public static class PathTextWatcher extends UrlTextWatcher {
        public PathTextWatcher(MainActivity mainActivity, TextView view, MaterialEditText pathEditText, DownloadInfo info) {
            super(mainActivity, view, pathEditText, info);
        }
    }

    /** The add dialog's cancel button: running lookups stop and the dialog closes. */
    public static class FetchCancelListener implements MaterialDialog.AppDialogListener {
        private final MainActivity activity;
        private final AtomicReference[] tasks;
        private final ExecutorService executor;
        private final AtomicBoolean loading;

        public FetchCancelListener(MainActivity activity, AtomicReference mediaTask, AtomicReference torrentTask, AtomicReference request, ExecutorService executor, AtomicBoolean loading) {
            this.activity = activity;
            this.tasks = new AtomicReference[]{mediaTask, torrentTask, request};
            this.executor = executor;
            this.loading = loading;
        }

        @Override
        public void onClick(MaterialDialog dialog, Sentiment which) {
            for (AtomicReference ref : tasks) {
                Object task = ref.getAndSet(null);
                try {
                    if (task instanceof BackgroundTask2) {
                        ((BackgroundTask2) task).cancel();
                    } else if (task instanceof java.util.concurrent.Future) {
                        ((java.util.concurrent.Future) task).cancel(true);
                    }
                } catch (Throwable ignored) {
                }
            }
            loading.set(false);
            executor.shutdownNow();
            dialog.dismiss();
        }
    }

}
