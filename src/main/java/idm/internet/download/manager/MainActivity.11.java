package idm.internet.download.manager;
import acr.browser.lightning.activity.GrabberActivity;
import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.utils.DataHolder;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.transition.Transition;
import carbon.widget.RadioButton;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.StringPair;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;
import app.core.DownloadManager;
import app.core.IconListPopup;
import app.core.DownloadService2;
import app.core.MaterialDialog;
import app.core.SmartFile;
import app.core.AppSettings;
import app.core.Sentiment;
import core.AppUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import toan.android.floatingactionmenu.FloatingActionButton;
import toan.android.floatingactionmenu.FloatingActionsMenu;

public class MainActivity extends MyAppCompatActivity implements ItemAdapter.Listener, DownloadFilesDialog.FilesLoadedListener {

    public final DownloadReceiver downloadReceiver = new DownloadReceiver();
    /**
     * ConcurrentHashMap allows reads and updates from several threads without locking the whole
     * map. Iterating it never throws ConcurrentModificationException.
     */
    public final ConcurrentHashMap activeTasks = new ConcurrentHashMap<>();
    public final ConcurrentHashMap pendingTasks = new ConcurrentHashMap<>();
    public final AtomicBoolean isCancelled = new AtomicBoolean(false);
    public final AtomicBoolean isProcessing = new AtomicBoolean(false);
    public final AtomicBoolean isScanning = new AtomicBoolean(false);
    public HistoryDatabase historyDb;
    public FloatingActionButton fab;
    public FloatingActionsMenu fabMenu;
    public ExecutorService executor;
    public ItemAdapter listAdapter;
    public ETextView infoText;
    public int selectedIndex = -1;
    /**
     * volatile makes a write from one thread visible to reads on any other. The field starts on
     * the completed tab.
     */
    public volatile int currentTabId = R.id.ctab_completed;
    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public DownloadService2 downloadService;
    public SmartFile pendingFile = null;

    public final void hideDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public final void openHelpLink(MaterialDialog dialog, Sentiment action) {
        try {
            // Any failure to start the viewer, such as no app handling the link, is shown as a
            // toast with the exception message.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.HELP_URL)));
        } catch (Throwable e) {
            AppUtils.showToast(getApplicationContext(), e.getMessage());
        }
    }

    public final void openDownloadFolderPicker(MaterialDialog dialog, Sentiment action) {
        idm.internet.download.manager.DownloadUtils.openPicker(this, null, 126);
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
            startActivityForResult(new Intent(getApplicationContext(), idm.internet.download.manager.DownloadUtils.getPickerIntent(getApplicationContext(), false))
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
                    .putExtra("proxy", AppUtils.getSettings(getApplicationContext()).getProxy()), 135);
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
                    new FolderImportTask(this, this, result, textField).execute();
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
                .setCancelable(false)
                .setTitle(getString(2131952061))
                .setMessage(TextUtils.concat(Html.fromHtml(getString(2131953498, getString(2131953177))), "\n\n", getString(2131953241)))
                .setNegativeText(2131951665)
                .setPositiveText(getString(com.ironsource.adapters.aps.R.string.yes))
                .setPositiveCallback((famDialog, famAction) -> activity.clearDownloads(famDialog, famAction))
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
                downloadInfo.ۦۤۜ(AppUtils.buildFolderPath(getApplicationContext(), newVal.toString(), type, downloadInfo.ۦ۠ۙ()));
                if (!AppUtils.isSamePath(downloadInfo.ۦۗۛ(), textSaveTo.getText())) {
                    textSaveTo.setTextProgrammatically(downloadInfo.ۦۗۛ());
                }
            }
        }
    }


    public final void updateSpinnerText(DownloadInfo downloadInfo, MaterialBetterSpinner spinnerFolders, StringBuilder oldVal, StringBuilder newVal, MaterialEditText textSaveTo, String contentType) {
        try {
            // When ۦۢۛ() is true under scoped storage, nothing changes: the tag, path and label
            // all stay as they were.
            if (downloadInfo.ۦۢۛ() && AppUtils.isScopedStorage()) {
                return;
            }
            int type = AppUtils.parseFolderType(contentType, downloadInfo.ۦۗۥ());
            // The tag is set before the label, so a later exception in this block still leaves the
            // new type on the spinner.
            spinnerFolders.setTag(type);
            if (!isCancelled.get()) {
                if (oldVal.toString().equals(newVal.toString())) {
                    downloadInfo.ۦۤۜ(AppUtils.buildFolderPath(getApplicationContext(), newVal.toString(), type, downloadInfo.ۦ۠ۙ()));
                    if (!AppUtils.isSamePath(downloadInfo.ۦۗۛ(), textSaveTo.getText())) {
                        textSaveTo.setTextProgrammatically(downloadInfo.ۦۗۛ());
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
        // position goes straight to getFolderByIndex, so the spinner order must match the
        // settings' folder order.
        info.ۦۧۥ(AppUtils.getSettings(getApplicationContext()).getFolderByIndex(getApplicationContext(), position));
    }

    public final void onDialogItemClick(DialogInterface dlg, DownloadInfo download, TextView currentTab, View view) {
        DownloadDialogs.handleDialogItem(this, dlg, download, currentTab);
    }

    public final void validateFolderPath(MaterialEditText editFolderPath, View view) {
        String test = AppUtils.getTextValue(editFolderPath);
        // Empty text gives no feedback at all.
        if (!TextUtils.isEmpty(test)) {
            if (AppUtils.isWritablePath(getApplicationContext(), test)) {
                AppUtils.showSuccessToast(getApplicationContext(), getString(2131952331));
            } else {
                AppUtils.showToast(getApplicationContext(), getString(2131952334));
            }
        }
    }

    public final void showFileInfo(MaterialEditText textSaveTo, View view) {
        String filePath = AppUtils.getTextValue(textSaveTo);
        if (!TextUtils.isEmpty(filePath)) {
            AppUtils.openFileLocation(MainActivity.this, filePath, null);
        }
    }

    public final void showDownloadPopup(MaterialEditText textSaveTo, View view) {
        try {
            List downloads = DownloadManager.getInstance().getDatabase().getDownloads();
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
        DownloadDialogs.showInfoDialog(MainActivity.this, false, downloadInfo.ۦۛۢ(), downloadInfo.ۦۙۖ(), downloadInfo.O(), downloadInfo.ۦۛۖ(), null, downloadInfo.ۦۖۗ(), false, true, null, downloadInfo.ۦۢۖ(), downloadInfo.ۦ۠ۜ());
    }

    public final void pickFolder(MaterialEditText textSaveTo, DownloadInfo downloadInfo, View view) {
        // The picker opens at the typed path only if that path is non-empty and exists. Otherwise
        // it opens at downloadInfo.ۦۗۛ(). Both cases use type 140 and request code 123.
        if (!AppUtils.isEmptyText(textSaveTo.getText()) && new SmartFile(textSaveTo.getText().toString()).exists()) {
            startActivityForResult(new Intent(MainActivity.this, FolderPicker.class)
                    .putExtra("type", 140)
                    .putExtra("path", textSaveTo.getText().toString()), 123);
        } else {
            startActivityForResult(new Intent(MainActivity.this, FolderPicker.class)
                    .putExtra("type", 140)
                    .putExtra("path", downloadInfo.ۦۗۛ()), 123);
        }
    }

    public final void onDetailClick(DownloadInfo downloadInfo, boolean editable, android.view.View v2) {
        DownloadDialogs.showInfoDialog(MainActivity.this, false, downloadInfo.ۦۛۢ(), downloadInfo.ۦۙۖ(), downloadInfo.O(), downloadInfo.ۦۛۖ(), null, downloadInfo.ۦۖۗ(), editable, false, null, downloadInfo.ۦۢۖ(), downloadInfo.ۦ۠ۜ());
    }

    public final void openSettings(View view) {
        MainActivity activity = MainActivity.this;
        activity.startActivityForResult(new Intent(getApplicationContext(), IDMSettingsActivity.class), 122);
        // The settings activity starts under request code 122. The drawer closes 100 ms later
        // through the drawer view's message queue.
        activity.drawerLayout.postDelayed(() -> activity.closeNavDrawer(), 100L);
    }

    public final void onShowFileClick(DownloadInfo info, ThreadInfo threadInfo, boolean finished, View list) {
        // The condition parses as ((ۦۘۡ() != 1 && !ۦۤۧۗ()) || threadInfo == null), because &&
        // binds tighter than || and both bind tighter than ?:. So threadInfo.ۦۗۤ() is used only
        // when threadInfo is non-null and ۦۘۡ() is 1 or ۦۤۧۗ() is true. Every other case uses
        // info.ۦۛۢ().
        AppUtils.showDownloadDialog(MainActivity.this, info.ۦۘۡ() != 1 && !info.ۦۤۧۗ() || threadInfo == null ? info.ۦۛۢ() : threadInfo.ۦۗۤ(), info.ۦۛ۟(), info.ۦۗۥ(), info.ۦۙۖ(), info.O(), info.ۦۛۖ(), info.ۦۖۗ(), getString(2131953918), getString(2131952474), finished);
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
                    .setCancelable(cancel)
                    .setTitle(getString(2131954369))
                    .setCustomView(satdat, false)
                    .setPositiveText(getString(2131951685))
                    .setNegativeText(getString(2131951665))
                    .setPositiveCallback((famDialog1, famAction1) -> mainActivity.openDownloadFolderPicker(famDialog1, famAction1))
                    .setDismissListener(new DialogDismissListener(mainActivity, dialog)).show();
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
                            .setTitle(getString(2131954034) + "!")
                            .setCancelableOnTouchOutside(false)
                            .setMessage(2131953383)
                            .setNeutralText(2131954217)
                            .setPositiveText(getString(2131951685))
                            .setNegativeCallback((famDialog2, famAction2) -> mainActivity.openHelpLink(famDialog2, famAction2))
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
                        AppUtils.getDefaultPath());
                AppUtils.getPrefs(getApplicationContext()).putString("download_folder_new",
                        AppUtils.getDefaultPath());
                dialog.dismiss();
            } else {
                new MaterialDialog.Builder(MainActivity.this)
                        .setTitle(getString(2131954034) + "!")
                        .setMessage(getString(2131952467))
                        .setPositiveText(getString(2131951685))
                        .show();
            }
        }
    }

    public final void onFolderReset(boolean dontKeep, MaterialDialog dialog, Sentiment action) {
        // Nothing changes unless dontKeep is false and the custom folder path is blank. The
        // fallback order is the folder path, then the alt path, then the default path. The dialog
        // is dismissed in every case.
        if (!dontKeep && AppUtils.isBlankPath(AppUtils.getSettings(getApplicationContext()).getCustomFolder())) {
            AppUtils.getSettings(getApplicationContext()).setCustomFolder(false);
            AppUtils.getPrefs(getApplicationContext()).putBoolean("download_folder_strict", false);
            if (!AppUtils.isBlankPath(AppUtils.getSettings(getApplicationContext()).getFolderPath(false))) {
                AppUtils.getSettings(getApplicationContext()).setDownloadPath(AppUtils.getSettings(getApplicationContext()).getFolderPath(false));
                AppUtils.getPrefs(getApplicationContext()).putString("download_folder_new", AppUtils.getSettings(getApplicationContext()).getFolderPath(false));
            } else if (!AppUtils.isBlankPath(AppUtils.getSettings(getApplicationContext()).getAltPath(false))) {
                AppUtils.getSettings(getApplicationContext()).setDownloadPath(AppUtils.getSettings(getApplicationContext()).getAltPath(false));
                AppUtils.getPrefs(getApplicationContext()).putString("download_folder_new", AppUtils.getSettings(getApplicationContext()).getAltPath(false));
            } else {
                AppUtils.getSettings(getApplicationContext()).setDownloadPath(AppUtils.getDefaultPath());
                AppUtils.getPrefs(getApplicationContext()).putString("download_folder_new", AppUtils.getDefaultPath());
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
                .putExtra("extra_data", download.ۦۘۗ()), 124);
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
        idm.internet.download.manager.DownloadUtils.openWebPage(this, String.format(Locale.ROOT, "https://storage-helper.example/scoped?app=%s&providerok=%d", "1DM".toLowerCase(Locale.ROOT), 0));
    }

    public final void onFolderModeChanged(boolean readonlypathget) {
        applyFolderMode(readonlypathget);
    }

    public final void onUrlConfirmed(String text, boolean useNewPicker, MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
        // The dialog closes before the picker opens. Request code 151 or 150 distinguishes the two
        // picker modes when the result returns.
        idm.internet.download.manager.DownloadUtils.openPicker(this, new SmartFile(text), useNewPicker ? 151 : 150);
    }

    public final void onSettingsConfirmed(boolean settings, MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
        new SettingsSaveTask(false, false).setForce(settings).execute();
    }

    public final void onSelectionConfirmed(Map<Integer, Integer> settingsValues, MaterialDialog dialog, Sentiment action) {
        // A null or empty selection shows a message and leaves the dialog open.
        Integer[] indexes = dialog.getSelectedItems();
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
            new MaterialDialog.Builder(this).setTitle(getString(2131954034)).setMessage(getString(2131953226)).setPositiveText(getString(2131952023)).show();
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
}
