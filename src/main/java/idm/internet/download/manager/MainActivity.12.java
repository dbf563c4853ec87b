package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.view.FileNameView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.core.AppUtils;
import app.core.CancellableRequest;
import app.core.Credential;
import app.core.DownloadDialogShowListener;
import app.core.DownloadService2;
import app.core.LinkType;
import app.core.MaterialDialog;
import app.core.OptionAdapter;
import app.core.SmartFile;
import app.core.SpinnerItemListener;
import app.core.TorrentFetchTask;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.google.android.material.tabs.TabLayout;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import toan.android.floatingactionmenu.FloatingActionButton;

/**
 * Main screen activity. It also builds the dialog for adding or editing a download.
 */
public class MainActivity extends MyAppCompatActivity implements ItemAdapter.Listener, DownloadFilesDialog.FilesLoadedListener {
    public FloatingActionButton fab;
    public MaterialEditText pathField;
    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public Toolbar toolbar;
    public View mainView;
    public ExecutorService workerExecutor;
    public ETextView emptyView;
    public ItemAdapter listAdapter;
    public HistoryDatabase historyDatabase;
    public RecyclerView recyclerView;
    public DownloadService2 downloadService;
    public final DownloadReceiver downloadReceiver = new DownloadReceiver();
    public volatile int tabId = 2131362483;
    public final AtomicBoolean running = new AtomicBoolean(false);
    public boolean busy = false;
    /**
     * Each of the two single-thread executors runs its tasks one at a time, in submission order.
     */
    public final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService secondaryExecutor = Executors.newSingleThreadExecutor();
    public volatile boolean stopped = false;
    public boolean alive = false;
    public SmartFile archiveFile = null;
    public boolean flagged = false;
    public final Map pending = new HashMap<>();
    public Integer selectedId = null;

    /**
     * Builds the download dialog around info and wires every field to its listeners. A null
     * threadInfoList counts as empty. A non-blank warning appears under the details link. running3
     * decides whether a fetch starts as soon as the dialog opens.
     */
    public final void showDownloadDialog(DownloadInfo info, List threadInfoList, String warning, boolean isSingleFile,
            boolean b2, String cookies, AtomicBoolean isRunning, boolean isPrivate, boolean showCancel,
            AtomicBoolean running3) {
        // Unless this is a torrent item on a device with torrent support, the name is reset to a
        // default derived from the link shown in the URL field.
        if (!info.ۦۢۛ() || !AppUtils.isTorrentSupported()) {
            info.ۦۧۡ(AppUtils.defaultName(info.ۦۛۢ()));
        }
        String defaultDownloadDir = AppUtils.getSettings(getApplicationContext()).getDownloadDir();
        // Held in StringBuilders rather than Strings so the listeners built below share and update
        // one mutable value. folderName at 93 works the same way.
        final StringBuilder nsSizePath = new StringBuilder(defaultDownloadDir);
        // A null thread list becomes empty, so the size() checks at 309 and 435 need no null test.
        final List list = threadInfoList != null ? threadInfoList : new ArrayList<>();
        String resolvedPath = AppUtils.resolvePath(getApplicationContext(), info.ۦۗۛ());
        // resolvePath may return null, and new StringBuilder(null) throws a NullPointerException.
        // The empty string avoids that.
        if (resolvedPath == null) {
            resolvedPath = "";
        }
        final StringBuilder folderName = new StringBuilder(resolvedPath);
        // One pool per dialog, used to run fetch tasks and handed to the cancel listeners.
        final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
        // Both flags start false. Single-file mode at 165 then sets the first one to true.
        info.ۦۢۨ(false);
        info.ۦۢ۟(false);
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
        final MaterialProgressBar progressBar = inflatedView.findViewById(info.ۦۢۖ() ? 2131363660 : 2131363659);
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
            checkBoxAskFirst.setChecked(!AppUtils.getSettings(getApplicationContext()).isConfirmRequired(info.ۦۢۛ()));
        }

        ((TextView) inflatedView.findViewById(2131364161)).setText(getString(2131954046) + ":");

        // The tag starts empty and is reset to empty again when a fetch starts at 383.
        moreDetailsTxt.setTag("");
        if (!AppUtils.isBlank(warning)) {
            moreDetailsTxt.setText(warning);
            moreDetailsTxt.setVisibility(View.VISIBLE);
        }
        if (info.ۦ۟ۤ()) {
            noticeLayout.setVisibility(View.VISIBLE);
        }
        if (info.ۦ۠ۘ()) {
            TextView totalSizeTxt = inflatedView.findViewById(2131363737);
            totalSizeTxt.setText(AppUtils.joinText(getString(2131953628), " " + getString(2131954305),
                    AppUtils.getSizeUnit(getApplicationContext())));
        }
        // Single-file mode forces the two flags and locks the URL field so the link cannot be
        // edited.
        if (isSingleFile) {
            info.ۦۢۨ(true);
            info.ۦۢ۟(false);
            urlInput.setEnabled(false);
        }
        if (info.ۦۢۖ()) {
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
        nameAutoCheckBox.ۦۖ۠(acColor).setTextColor(acColor);
        pathInput.setTextProgrammatically(info.ۦۗۛ());
        // When threads are hidden, the split flag is forced off and its checkbox hidden. Its
        // change listener is then never attached.
        if (AppUtils.getSettings(getApplicationContext()).isHideThreads()) {
            info.ۦۤ۬(false);
            autoSplitCheckBox.setChecked(false);
            autoSplitCheckBox.setVisibility(View.GONE);
        } else {
            autoSplitCheckBox.setChecked(info.ۦ۠ۙ());
            autoSplitCheckBox.setOnCheckedChangeListener(new AutoNameCheckListener(this, info, folderName, nsSizePath,
                    typeSpinner, pathInput, downloadFolderBtn, openFolderBtn));
        }
        // The remember checkbox appears only with advanced settings on and either remember-path
        // enabled or this path already remembered. Its initial state reflects the latter.
        if (AppUtils.getSettings(getApplicationContext()).isAdvancedEnabled()
                && (AppUtils.getSettings(getApplicationContext()).isRememberPath()
                || AppUtils.getSettings(getApplicationContext()).isRemembered(info.ۦۗۛ()))) {
            autoDuplicateCheckBox.setVisibility(View.VISIBLE);
            autoDuplicateCheckBox.setChecked(AppUtils.getSettings(getApplicationContext()).isRemembered(info.ۦۗۛ()));
            autoDuplicateCheckBox.setOnCheckedChangeListener(new PathCheckListener(this, typeSpinner, info, nsSizePath,
                    folderName, pathInput));
        }
        fileNameView.setFileName(info.ۦۘۗ());
        openFolderBtn.setOnClickListener(v -> this.onPickFolder(pathInput, v));
        downloadFolderBtn.setOnClickListener(v -> this.onPickFile(pathInput, info, v));
        Integer defIdx = AppUtils.getSettings(getApplicationContext()).getDefaultType();
        List optionsList = new ArrayList<>();
        // Entries 0-2 are always present. A fourth is added only when a default folder is
        // configured, so spinner positions line up with the indexes passed to getFolderAt.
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
        // past the end of the list falls back to entry 0 and an empty folder. For example, index 3
        // is out of range when no default folder is set and only three entries exist.
        if (AppUtils.isBlank(info.ۦۛۖ())) {
            int typeIndex = AppUtils.getSettings(getApplicationContext()).getDefaultIndex(true, false);
            if (typeIndex < saveItemsSpinnerAdapter.getCount()) {
                saveModeSpinner.setText((CharSequence) saveItemsSpinnerAdapter.getItem(typeIndex));
                info.ۦۧۥ(AppUtils.getSettings(getApplicationContext()).getFolderAt(getApplicationContext(), typeIndex));
            } else {
                saveModeSpinner.setText((CharSequence) saveItemsSpinnerAdapter.getItem(0));
                info.ۦۧۥ("");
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
        typeSpinner.setTag(Integer.valueOf(info.ۦۛ۟()));
        // Maps the stored category id to the same labels used in the spinner adapter. Id 7 and any
        // unknown id get the default label. Id 8 also gets that label when torrent support is off.
        switch (info.ۦۛ۟()) {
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
        numThreadsTextView.setText(Html.fromHtml(getString(2131953224, "<b>" + info.ۦۚۘ() + "</b>")));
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
        nameAutoCheckBox.setChecked(info.ۦۡۥ());
        autoFolderCheckBox.setChecked(info.ۦ۠۠());
        autoSubFolderCheckBox.setChecked(info.ۦۜۧ());
        skipHashCheckBox.setChecked(false);
        skipHashCheckBox.setOnClickListener(new ConfirmClickListener(this, skipHashCheckBox));
        // If the item carries neither a user name nor a password, a stored credential for the link
        // is looked up and used when found. Otherwise the item's own values fill the fields and
        // the save box reflects whether the link is saved.
        if (TextUtils.isEmpty(info.ۦۛۘ()) && TextUtils.isEmpty(info.ۦۙۨ())) {
            Credential credential = AppUtils.findCredential(info.ۦۛۢ());
            if (credential != null) {
                authUsernameEdit.setTextProgrammatically(credential.getUser());
                authPasswordEdit.setTextProgrammatically(credential.getPass());
                saveMyPasswordCheckBox.setChecked(credential.isSaved());
            }
        } else {
            authUsernameEdit.setTextProgrammatically(info.ۦۛۘ());
            authPasswordEdit.setTextProgrammatically(info.ۦۙۨ());
            saveMyPasswordCheckBox.setChecked(AppUtils.isSavedLink(info.ۦۛۢ()));
        }
        // The seek bar's progress runs from 0 to its max, so valid thread counts are 1 to max+1. A
        // count outside that range is replaced by the bar's current progress plus one. With a max
        // of 15, a stored 0 or 20 becomes progress+1, and a stored 16 is kept.
        if (info.ۦۚۘ() > numBytes.getMax() + 1 || info.ۦۚۘ() < 1) {
            info.ۦۨۙ(numBytes.getProgress() + 1, true);
        }
        nBytesAlt.setProgress(AppUtils.toProgress(info.ۦۗۜ(), false));
        // Progress is the thread count minus one, matching the mapping above. Because of the
        // clamp, a count of 1 gives progress 0 and never a negative value.
        numBytes.setProgress(info.ۦۚۘ() - 1);
        urlInput.setText(info.ۦۛۢ());
        noteInput.setText(info.ۦۙۖ());
        inflatedView.findViewById(2131363141).setOnClickListener(v -> this.onClearPath(urlInput, v));
        inflatedView.findViewById(2131363144).setOnClickListener(v -> this.validateFolderPath(urlInput, v));

        final View tab = inflatedView.findViewById(2131363145);
        final View parentFrame = inflatedView.findViewById(2131363647);

        // With no link yet, offer a link found on the clipboard
        try {
            if (TextUtils.isEmpty(info.ۦۛۢ())) {
                final String clipboardText = AppUtils.readClipboard(getApplicationContext());
                if (AppUtils.isUrl(clipboardText)) {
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
        if (info.ۦۢۛ() && AppUtils.isTorrentSupported()) {
            fmtSizeSeekBar.setProgress(AppUtils.toProgress(info.ۦۛۤ(), true));
            resumeTorrentRowLayout.setVisibility(View.VISIBLE);
            seedingCheckBox.setVisibility(View.VISIBLE);
            seedingCheckBox.setChecked(info.ۦۚۙ().ۦۘ۠());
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
        moreDetailsTxt.setOnClickListener(v -> this.onMoreDetailsClick(moreDetailsTxt, info, pathInput, typeSpinner, urlInput,
                fileNameView, nameAutoCheckBox, autoFolderCheckBox, autoSubFolderCheckBox, checkBoxAskFirst,
                skipHashCheckBox, numBytes, nBytesAlt, authUsernameEdit, authPasswordEdit, dialog, v));

        // Built before DetailsListener and NegativeClickListener because both take it as a
        // constructor argument. DetailsListener must in turn exist before the negative handler at
        // 371.
        final ConnectListener connectListener = new ConnectListener(this, info, dialog, b2, urlInput, noteInput, list,
                startDownloadButton, cancelDownloadButton, statusMessageTextView, progressBar, moreDetailsTxt,
                fileNameView, tab, parentFrame);
        dialog.getBuilder().onAny((d, which) -> this.onDialogAction(isLoading, mediaTaskRef, torrentTaskRef, requestRef, info, d, which));
        final DetailsListener detailsListener = new DetailsListener(this, info, dialog, isLoading, cookies,
                skipHashCheckBox, nameAutoCheckBox, autoFolderCheckBox, autoSplitCheckBox, autoSubFolderCheckBox,
                numBytes, noteInput, urlInput, noticeLayout, startDownloadButton, cancelDownloadButton, nsSizePath,
                pathInput, fmtSizeSeekBar, resumeTorrentRowLayout, seedingCheckBox, fileNameView, categoryTxtView,
                typeSpinner, categoryLayout, typeLayout, torrentTaskRef, connectListener, cachedThreadPool, b2,
                cookieTextView, progressBar, moreDetailsTxt, list, statusMessageTextView, tab, parentFrame);

        urlInput.addTextChangedListener(new UrlTextWatcher(this, urlInput, info, isRunning, b2, list, noticeLayout,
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
        builder.onNegative(new NegativeClickListener(this, info, fileNameView, urlInput, pathInput, moreDetailsTxt,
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
            if (AppUtils.isTorrentSupported() && info.ۦۢۛ()) {
                // Any earlier torrent task is cancelled before the reference is replaced, so the
                // neutral and negative listeners always cancel the current one.
                if (torrentTaskRef.get() != null) {
                    ((TorrentFetchTask) torrentTaskRef.get()).cancel();
                }
                TorrentFetchTask fetcher = new TorrentFetchTask(this, info.ۦۛۢ(), info.ۦۙۖ(), info.ۦۚۙ().ۦۗۖ(),
                        connectListener, info.ۦ۠ۜ());
                torrentTaskRef.set(fetcher);
                // If the pool refuses the task, the error appears as a toast. Nothing is shown
                // once the dialog is cancelled.
                try {
                    cachedThreadPool.execute(fetcher);
                } catch (Throwable ez) {
                    if (!dialog.isCancelled()) {
                        AppUtils.showToast(getApplicationContext(), ez.getMessage());
                    }
                }
            } else {
                // The site checks run in this order and the first match wins. Anything unmatched
                // is NONE.
                LinkType type;
                if (AppUtils.isRedditLink(info.ۦۛۢ())) {
                    type = LinkType.REDDIT;
                } else if (AppUtils.isPinterestLink(info.ۦۛۢ())) {
                    type = LinkType.PINTEREST;
                } else if (AppUtils.isGoogleImageLink(info.ۦۛۢ())) {
                    type = LinkType.GOOGLE_APP_IMAGE;
                } else if (AppUtils.isTikTokLink(info.ۦۛۢ())) {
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
                    CancellableRequest cancellableRequest = new CancellableRequest(this, null, info.ۦۛۢ(), info.ۦۗۛ(),
                            info.ۦۘۤ(), info.ۦۛۘ(), info.ۦۙۨ(), detailsListener, info.ۦۛۖ(), true, info.ۦ۠ۜ(),
                            info.ۦۙ۠(), info.ۦۙۚ(), info.ۦۡۥ(), AppUtils.resolveCookies(info.ۦۙ۬(), cookies),
                            info.ۦۛۗ(), info.ۦۖۗ());
                    requestRef.set(cancellableRequest);
                    try {
                        cachedThreadPool.execute(cancellableRequest);
                    } catch (Throwable err) {
                        if (!dialog.isCancelled()) {
                            AppUtils.showToast(getApplicationContext(), err.getMessage());
                        }
                    }
                }
            }
        } else {
            // When the dialog opens without fetching, part progress is shown only if thread
            // records exist.
            if (list.size() > 0) {
                DownloadUtils.showPartsInfo(statusMessageTextView, info.ۦۘ۠(), info.ۦۗ۫(list), list.size(), info.ۦۚۦ());
            }
            if (isSingleFile) {
                dialog.setNegativeText(getString(2131953884));
            }
            dialog.setPositiveText(getString(2131951707));
        }
    }
}
