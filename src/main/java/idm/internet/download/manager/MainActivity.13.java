package idm.internet.download.manager;

import acr.browser.lightning.activity.AdblockerSourceManagementActivity;
import acr.browser.lightning.activity.GrabberActivity;
import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.bottomsheets.PreviewBottomSheet;
import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.view.DismissListener;
import acr.browser.lightning.view.FileNameView;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;
import app.core.AppSettings;
import app.core.AppUtils;
import app.core.DownloadService2;
import app.core.MaterialDialog;
import app.core.Sentiment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import toan.android.floatingactionmenu.FloatingActionButton;
import toan.android.floatingactionmenu.FloatingActionsMenu;

/**
 * Screen for the download list: reacts to drawer selections by switching category or date filters,
 * and opens the URL, preview, settings and file-picker dialogs.
 */
public class MainActivity extends MyAppCompatActivity implements ItemAdapter.Listener, DownloadFilesDialog.FilesLoadedListener {

    public DrawerLayout drawerLayout;
    public ETextView messageView;
    public RecyclerView recyclerView;
    public HistoryDatabase historyDatabase;
    public TextView titleView, subtitleView;
    public MaterialEditText pathEdit;
    public ExecutorService executor;

    public AppState appState;

    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    public TextPair lastLabels;
    /**
     * Shared with other threads, hence concurrent maps. applyAppState looks up the current
     * AppState's key in downloadInfos.
     */
    public final ConcurrentHashMap downloadInfos = new ConcurrentHashMap<>();
    public final ConcurrentHashMap pendingInfos = new ConcurrentHashMap<>();

    public DownloadService2 downloadService;
    public String currentSelection;
    public ItemAdapter listAdapter;

    public FloatingActionButton fab;
    public FloatingActionsMenu fabMenu;
    public Toolbar toolbar;

    /**
     * Defaults mean "all categories, no date filter". onNavSelected resets both before each filter
     * choice, so only one of them is ever in effect.
     */
    public int categoryIndex = 0, dateIndex = -1;

    /**
     * Volatile so threads other than the UI thread see the latest tab without locking.
     */
    public volatile int tabId = 2131362483;

    public final AtomicBoolean stateFlag = new AtomicBoolean(false);


    /**
     * Pair of labels. The one-argument constructor leaves second null, so callers of getSecond
     * must handle null.
     */
    public static class TextPair {
        public CharSequence first, second;

        public TextPair(CharSequence text) {
            this.first = text;
        }

        public TextPair(CharSequence text1, CharSequence text2) {
            this.first = text1;
            this.second = text2;
        }

        public CharSequence getFirst() {
            return first;
        }

        public CharSequence getSecond() {
            return second;
        }
    }

    /**
     * Matches the dismiss-listener shape so it can be passed as a method reference. It only drops
     * the field.
     */
    public final void clearPathEdit(DialogInterface di) {
        this.pathEdit = null;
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

                infoSnapshot.ۦۤۜ(AppUtils.getFolderPath(fName));
                infoSnapshot.ۦۧ۬(AppUtils.parseCategory(typeEdit.getTag(), 7));

                infoSnapshot.ۦۧۡ(folder.getText().toString().trim());
                // constrain file-name
                infoSnapshot.ۦۥۢ(AppUtils.sanitizeFileName(iName.getFileNameWithExtension()));


                infoSnapshot.ۦۨ۬(switch1.isChecked());
                infoSnapshot.ۦۦۢ(switch2.isChecked());

                infoSnapshot.ۦۢۧ(switch3.isChecked());
                infoSnapshot.ۦۥ۬(switch4.ۦۖۢ());
                infoSnapshot.ۦۧۚ(switch5.isChecked());

                // Seek bar progress starts at 0, so one is added: progress 0 gives 1 thread,
                // progress 7 gives 8.
                infoSnapshot.ۦۨۙ(threadCount.getProgress() + 1, true);
                infoSnapshot.ۦۤۛ(AppUtils.computeMaxSize(threadSize.getProgress(), false));

                infoSnapshot.ۦۤۙ(userName.getText().toString().trim(), password.getText().toString().trim());

                // Only the edited snapshot is sent, wrapped in a one-element ArrayList, because
                // the extra is read as a list.
                startActivityForResult(new Intent(getApplicationContext(), DownloadUtils.getActivityClass(getApplicationContext(), false)).putExtra("reordered", true).putExtra("extra_called_from_within_app", true).addFlags(131072).putExtra("extra_download_info_list", new ArrayList<>(Collections.singletonList(infoSnapshot.ۦۖ۬(true)))), 120);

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
            new MaterialDialog.Builder(this).setTitle(getString(2131954034) + "!").setMessage((usefulMsg.startsWith(getString(2131954034) + ": ")) ? usefulMsg.substring((getString(2131954034) + ": ").length()) : usefulMsg).setPositiveText(getString(2131951685)).show();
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
        setActivityResultListener((req, sta, data) -> handleActivityResult(url, req, sta, data));

        customView.findViewById(2131363794).setOnClickListener(this::onBrowseClicked);

        new MaterialDialog.Builder(this).setCancelable(false)
                .setCanceledOnTouchOutside(false).setPositiveText(getString(2131952711)).setNegativeText(getString(2131951665)).setNeutralText(2131951932).setCustomView(customView, false).setOnNeutralClick(this::onNeutralClick).setOnPositiveClick(((dialog, sentiment) -> onPositiveClick(url, dialog, sentiment))).setOnNegativeClick(
                        (dialog, sentiment) -> onNegativeClick(url, dialog, sentiment)
                ).setOnDismissListener(new DismissListener() {
                    @Override
                    public void onDialogDismiss(DialogInterface di) {
                        setActivityResultListener(null);

                    }
                }).show();

    }

    public final void initSettingsAndRun() {

        // Settings are read once here, so the runnable applies that snapshot even if it runs
        // later.
        AppSettings settings = AppUtils.getAppSettings(getApplicationContext());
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
                AppUtils.showToast(getApplicationContext(), e2.getMessage());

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
            AppUtils.showToast(getApplicationContext(), getString(2131953210));
        }
    }


    public final void onNavSelected(final String id, int value, boolean pendingExecution, boolean selectionChanged) {

        // value 1 selects a category filter, value 2 a date filter, and any other value runs a
        // one-off action.
        if (value == 1) {
            categoryIndex = 0;
            dateIndex = -1;

            if (selectionChanged) {
                listAdapter.selectItem(id);
            }

            if ("nav_all_selection".equals(id)) {
                categoryIndex = 0;
                setTitleText(formatTitle(getString(2131953177)));

            } else if ("nav_torrent_selection".equals(id) && AppUtils.isTorrentEnabled()) {
                categoryIndex = 8;
                setTitleText(formatTitle(getString(2131954079)));

            } else if ("nav_compressed_selection".equals(id)) {
                categoryIndex = 1;
                setTitleText(formatTitle(getString(2131952059)));

            } else if ("nav_document_selection".equals(id)) {
                categoryIndex = 2;
                setTitleText(formatTitle(getString(2131952293)));

            } else if ("nav_music_selection".equals(id)) {
                categoryIndex = 3;
                setTitleText(formatTitle(getString(2131953175)));

            } else if ("nav_video_selection".equals(id)) {
                categoryIndex = 4;
                setTitleText(formatTitle(getString(2131954306)));

            } else if ("nav_subtitle_selection".equals(id)) {
                categoryIndex = 9;
                setTitleText(formatTitle(getString(2131953927)));

            } else if ("nav_photo_selection".equals(id)) {
                categoryIndex = 5;
                setTitleText(formatTitle(getString(2131953385)));

            } else if ("nav_program_selection".equals(id)) {
                categoryIndex = 6;
                setTitleText(formatTitle(getString(2131953461)));

            } else {
                categoryIndex = -1;
                setTitleText(formatTitle(getString(2131953339)));

            }

            // Captured after the title update, so it holds the new labels.
            lastLabels = new TextPair(titleView.getText(), subtitleView.getText());

            // Category mode passes -1 as the date filter, so no date restriction applies.
            int filterValue = -1;


            pagerAdapter.updateTabs(filterValue, categoryIndex, tabId, currentSelection, true);

            updateTitleBar(false);

        } else if (value == 2) {

            categoryIndex = 0;
            dateIndex = -1;

            if (selectionChanged) {
                listAdapter.selectItem(id);
            }

            // Date indices run from 0 (today) to 4 (all). checkSelection relies on the range 0 to
            // 4.
            if ("nav_today_selection".equals(id)) {
                dateIndex = 0;
                setTitleText(formatTitle(getString(com.ironsource.adapters.aps.R.string.today)));

            } else if ("nav_week_selection".equals(id)) {
                dateIndex = 1;
                setTitleText(formatTitle(getString(2131954009)));

            } else if ("nav_month_selection".equals(id)) {
                dateIndex = 2;
                setTitleText(formatTitle(getString(2131954008)));

            } else if ("nav_year_selection".equals(id)) {
                dateIndex = 3;
                setTitleText(formatTitle(getString(2131954010)));

            } else {
                dateIndex = 4;
                setTitleText(formatTitle(getString(2131953177)));

            }

            lastLabels = new TextPair(titleView.getText(), subtitleView.getText());

            pagerAdapter.updateTabs(dateIndex, categoryIndex, tabId, currentSelection, true);

            updateTitleBar(false);

        } else {

            if ("nav_exit_selection".equals(id)) {

                exitApp(false);

            } else if ("nav_tutorials_selection".equals(id)) {
                AppUtils.openUrl(getApplicationContext(), AppUtils.getTutorialUrl(getApplicationContext()), true, false);


            } else if ("nav_translate_selection".equals(id)) {
                AppUtils.openLink(getApplicationContext(), AppUtils.getAppSettings(getApplicationContext()).getLanguage());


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
                    AppUtils.openUrl(getApplicationContext(), instLink, true, false);

                }


            } else if ("nav_saved_pages_selection".equals(id)) {
                startActivity(new Intent(getApplicationContext(), Archive.class));
            } else if ("nav_faq_selection".equals(id)) {
                AppUtils.openLink(getApplicationContext(), "https://help.example/faq");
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
                    AppUtils.showToast(this, e.getMessage());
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
        if (!AppUtils.getAppSettings(
                getApplicationContext()).isFastMode()) {
            PreviewBottomSheet.newInstance(contentUrl, jsEnabled, null, null, false, AppUtils.getAppSettings(
                    getApplicationContext()).isProxyFlag()).show(this);
            return;
        }


        View previewView = getLayoutInflater().inflate(2131558816, null);
        WebView view = previewView.findViewById(2131363643);
        DownloadUtils.setupPreviewWebView(view, true, contentUrl, true);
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
        MaterialDialog dialog = new MaterialDialog.Builder(this).setCustomView(previewView, false).setAutoDismiss(false).setTitle(
                filename
        ).setCancelable(false).setPositiveText(getString(2131952023)).setNeutralText(2131951660).setOnShowListener(di -> onPreviewShow(view, contentUrl, di)).setOnPositiveClick(
                ((dialog1, sentiment) -> onPreviewPositive(view, dialog1, sentiment))).setOnNegativeClick((dialog12, sentiment) -> onPreviewNegative(dialog12, sentiment)).setOnDismissListener(new DismissListener() {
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
                    return DownloadListFragment.matchesSelection(fragment, value);

            } else {
                DownloadListFragment fragment = pagerAdapter.getFragment(currentTabIndex);
                if (fragment != null)
                    return DownloadListFragment.matchesSelection(fragment, value);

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
                state.applyTo(this, (DownloadInfo) downloadInfos.get(state.getKey()));
            }
        } catch (Throwable e) {
        }
    }


}
