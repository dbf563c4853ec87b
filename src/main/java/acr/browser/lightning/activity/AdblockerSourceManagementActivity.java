/*
 * Lists the ad-block filter sources and manages them: one manual source counted from the filter
 * database, followed by the web and local list sources held by the download manager. The user can
 * toggle, add, edit, delete, download, clear and export sources, and the enabled lists are turned
 * into the applied rule set. The adapter keeps a full list and a search-filtered view, and most
 * actions read the full list through getOriginalValues. Background tasks set the shared
 * parsingRequired flag when a list file changes; parse consumes that flag, reloads the blocker and
 * records each source's enabled state in filterSourceStateCache. On leaving, Back and the toolbar
 * arrow offer a parse when one is pending, and onDestroy posts a manual-filter refresh event when
 * the manual snapshot no longer matches the preference.
 */
package acr.browser.lightning.activity;

import acr.browser.lightning.app.BrowserApp;
import acr.browser.lightning.utils.AdBlock;
import acr.browser.lightning.utils.AdBlockRefreshEvent;
import acr.browser.lightning.utils.ManualAdBlockRefreshEvent;
import acr.browser.lightning.view.ESearchView;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AdFilterManager;
import app.core.AdblockFilterSource;
import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.BackgroundTask2;
import app.core.CancelRegistry;
import app.core.CancelSignal;
import app.core.DownloadManager2;
import app.core.FilterCallback;
import app.core.FilterDatabase;
import app.core.FilterRule;
import app.core.MaterialDialog;
import app.core.ProgressTask;
import app.core.Sentiment;
import app.core.SmartFile;
import app.core.SourceType;
import app.core.UrlResult;

import carbon.widget.CheckBox;
import carbon.widget.RadioButton;

import com.ironsource.adapters.aps.R;
import com.rengwuxian.materialedittext.ESwitch;

import idm.internet.download.manager.AdblockWhitelistActivity;
import idm.internet.download.manager.BadFiltersManagement;
import idm.internet.download.manager.DownloadDialogs;
import idm.internet.download.manager.DownloadUtils;
import idm.internet.download.manager.FolderPicker;
import idm.internet.download.manager.HostsWhitelistManagement;

import java.io.BufferedOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class AdblockerSourceManagementActivity extends MyAppCompatActivity {

    /**
     * Request codes answered in onActivityResult: one for returning from the manual filter editor,
     * and one each for the folder chosen for a plain or a high-priority export.
     */
    private static final int
            INTENT_EDIT_MANUAL_FILTERS = 1,
            INTENT_EXPORT_MANUAL_FILTERS = 2,
            INTENT_EXPORT_MANUAL_FILTERS_HIGH_PRIORITY = 3;

    /**
     * Intent extra that, when true, makes InitData open the auto-update dialog once after the list
     * loads, even when settings were already saved.
     */
    public static final String KEY_SHOW_AUTO_UPDATE_SETTINGS = "show_auto_update_settings";

    @Inject
    AdBlock mAdBlock;

    /**
     * Created in onCreate; every method that touches the list assumes onCreate has already run.
     */
    AdblockerSourceListAdapter adapter;
    /**
     * Snapshot of the manual-filter preference. onDestroy posts a refresh event when it differs
     * from the preference, and several paths store the opposite of the preference on purpose so
     * that the event is posted on exit.
     */
    boolean manualFilterState;
    private TextView noRecord, total_count;
    private MaterialProgressBar mProgressBar;
    private View fab;
    /**
     * Set by background tasks when a list file was downloaded, deleted or changed, and cleared
     * only at the end of parse. It is atomic because worker threads write it and the UI thread
     * reads it. It is also handed to the auto-update dialog.
     */
    final AtomicBoolean parsingRequired = new AtomicBoolean(false);
    /**
     * Maps a source id to its enabled state as of the last load or parse. The exit checks compare
     * the current toggles against it to decide whether a parse or a manual refresh is due.
     */
    private final Map<String, Boolean> filterSourceStateCache = new HashMap<>();
    private boolean forceShowAutoUpdateMessage = false;

    /**
     * Last query given to the adapter. It is used to skip repeated searches and to reapply the
     * filter after replace.
     */
    private String lastSearchString;

    /**
     * Joins the address of each web or local source with newlines and copies the result. Manual
     * sources add nothing, so a list holding only the manual source shows the export error
     * instead.
     */
    private void copyFilterSourceLinks(final List<AdblockFilterSource> filterSourceList) {
        StringBuilder temp = new StringBuilder();

        for (final AdblockFilterSource filterSource : filterSourceList) {
            if (filterSource.getSourceType() == SourceType.WEB.getCode() || filterSource.getSourceType() == SourceType.LOCAL.getCode()) {
                if (temp.length() > 0)
                    temp.append("\n");

                temp.append(filterSource.getUrl());
            }
        }

        if (temp.length() == 0) {
            AppUtils.showError(this, getString(R.string.failedToExport, getString(R.string.copy)));
        } else if (AppUtils.copyToClipboard(this, temp)) {
            AppUtils.toast(this, getString(R.string.urlCopiedToClipboard));
        } else {
            AppUtils.showError(this, getString(R.string.failedToCopyToClipboard));
        }
    }

    /**
     * Progress text made of the "downloading" label followed by the source name, shown in the task
     * dialogs.
     */
    private CharSequence getDownloadingText(final AdblockFilterSource filterSource) {
        return TextUtils.concat(getString(me.zhanghai.android.materialprogressbar.R.string.downloading), " ", filterSource.getName());
    }

    /**
     * Builds the full list with the manual source first. That source has sort id 0, takes its
     * enabled flag from the preference, and takes its count from the filter database when the
     * database opens. Every stored source follows it. lastSortId is handed to getAllSources, and
     * callers later pass its value to adapter.setLastSortId. The state cache is rebuilt here, so
     * later exit checks compare against this load.
     */
    private List<AdblockFilterSource> getSourcesFromDataBase(@NonNull final AtomicInteger lastSortId) {
        List<AdblockFilterSource> filterSources = new ArrayList<>();

        AdblockFilterSource filterSource = new AdblockFilterSource("MFSU", 0).setType(SourceType.MANUAL.getCode()).setName(getString(R.string.manualFilters)).setEnabled(AppUtils.isManualFilterEnabled()).setLastUpdated(AppUtils.now());

        FilterDatabase filterDatabase = DownloadUtils.getFilterDatabase(getApplicationContext());

        // Without a database the manual source keeps its default filter count.
        if (filterDatabase != null)
            filterSource.setFilterCount(filterDatabase.countManualFilters());

        filterSources.add(filterSource);

        filterSources.addAll(DownloadManager2.getInstance(getApplicationContext()).getAllSources(lastSortId));

        // Clearing first drops ids of sources that no longer exist, so stale entries cannot affect
        // the exit checks.
        filterSourceStateCache.clear();

        for (final AdblockFilterSource source : filterSources)
            filterSourceStateCache.put(source.getId(), source.isEnabled());

        return filterSources;
    }

    /**
     * Decides whether leaving should trigger a manual-filter refresh. An empty cache means nothing
     * was loaded, so the answer is no. If any source is selected, the first one decides alone:
     * true only when its cached state exists and differs from its current state. With none
     * selected, the cached value under MANUAL_KEY is returned.
     */
    private boolean isManualParseRequiredBasedOnStateOnExit() {
        if (filterSourceStateCache.size() == 0)
            return false;

        for (final AdblockFilterSource source : adapter.getOriginalValues()) {
            if (source.isSelected()) {
                final Boolean state = filterSourceStateCache.get(source.getId());
                return state != null && state != source.isEnabled();
            }
        }

        return AppUtils.toBoolean(filterSourceStateCache.get(AppUtils.MANUAL_KEY));
    }

    /**
     * True when any non-manual, unselected source has an enabled toggle that differs from the
     * state cached at the last load or parse. Sources missing from the cache are ignored, and an
     * empty cache gives false.
     */
    private boolean isParseRequiredBasedOnStateOnExit() {
        if (filterSourceStateCache.size() == 0)
            return false;

        for (final AdblockFilterSource source : adapter.getOriginalValues()) {
            if (source.getSourceType() != SourceType.MANUAL.getCode() && !source.isSelected()) {
                final Boolean state = filterSourceStateCache.get(source.getId());
                if (state != null && state != source.isEnabled()) return true;
            }
        }

        return false;
    }

    /**
     * Add mode passes index -1 and a null source; edit mode passes the row and its source. The
     * buttons hand all fields to onEditFilterPositive, which validates the input and closes the
     * dialog itself, so autoDismiss is off.
     */
    private void showAddOrEditFiltersDialog(final int index, @Nullable final AdblockFilterSource filterSource) {
        final View view = getLayoutInflater().inflate(R.layout.dialog_filter_source, null);

        final EditText editTextName = view.findViewById(R.id.name);
        final EditText editTextUrl = view.findViewById(R.id.url);
        final TextView urlLabel = view.findViewById(R.id.urlLabel);
        final View browse = view.findViewById(R.id.browse);
        final RadioGroup sourceType = view.findViewById(R.id.sourceType);
        final RadioButton radioLocal = view.findViewById(R.id.local);
        final CheckBox checkBoxReset = view.findViewById(R.id.reset);
        final CheckBox checkBoxAdd = view.findViewById(R.id.download);

        // Edit opens the dialog filled from the source; there the reset box takes the place of
        // the download box.
        if (filterSource != null) {
            editTextName.setText(filterSource.getName());
            editTextUrl.setText(filterSource.getUrl());
            sourceType.check(filterSource.getSourceType() == SourceType.LOCAL.getCode() ? R.id.local : R.id.web);
            checkBoxAdd.setVisibility(View.GONE);
            checkBoxReset.setVisibility(View.VISIBLE);
        }

        // Applies the label and field state for the starting radio choice; the listener repeats
        // this on every later change.
        onGroupChecked(urlLabel, editTextUrl, browse, sourceType, sourceType.getCheckedRadioButtonId());
        sourceType.setOnCheckedChangeListener((group, checkedId) -> onGroupChecked(urlLabel, editTextUrl, browse, group, checkedId));

        // A local source's path comes from the folder picker, which answers request 123.
        browse.setOnClickListener(v -> {
            setActivityResultListener((re, rs, rd) -> onEditFilterResult(editTextUrl, re, rs, rd));
            startActivityForResult(new Intent(this, FolderPicker.class).putExtra("type", 117), 123);
        });

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        builder.title(filterSource == null ? R.string.add : R.string.edit).customView(view, true).autoDismiss(false).cancelable(false)
                .positiveText(filterSource == null ? R.string.add : R.string.save).negativeText(R.string.cancel)
                .onPositive((dialog, action) -> onEditFilterPositive(filterSource, editTextName, editTextUrl, urlLabel, radioLocal, checkBoxReset, checkBoxAdd, index, dialog, action))
                .onNegative(AdblockerSourceManagementActivity::onDialogNegative)
                .dismissListener(dialog -> onEditFilterDismiss(editTextUrl, dialog)).show();
    }

    /**
     * Clears the cached list files for the given sources. resetState true is used for a single
     * source from its menu and leaves the "process after clearing" option unticked. false is used
     * by the toolbar action over all sources and pre-ticks it. Any ticked item means the lists are
     * parsed right after clearing.
     */
    private void showDeleteCacheDialog(final List<AdblockFilterSource> filterSources, final boolean resetState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        builder.title(R.string.app_name)
                .cancelable(false)
                .content(getBoldString(R.string.deleteCacheConfirmation, getString(R.string.checksum)))
                .items(getString(R.string.processAfterClearingCache));

        builder.itemsCallbackMultiChoice(resetState ? null : new Integer[]{0}, (dialog, which, text) -> true).positiveText(R.string.yes).negativeText(R.string.no).onPositive((d, a) -> {
            // The multi-choice callback accepts every change, so the selected indices here reflect
            // the final ticks.
            final boolean processAfterDelete = d.getSelectedIndices() != null && d.getSelectedIndices().length > 0;

            ProgressTask task = new ProgressTask(this, true) {
                @Override
                public void onPostExecute(Void value) {
                    adapter.notifyDataSetChanged();
                    setTotalCount();
                    AppUtils.toast(AdblockerSourceManagementActivity.this, getString(R.string.done));
                    super.onPostExecute(value);
                }

                @Override
                public Void doInBackground() throws Throwable {
                    // A single selected source takes a short path that sets no parse flag. Instead
                    // manualFilterState is set to the opposite of the preference so that onDestroy
                    // posts a manual refresh on exit.
                    if (filterSources.size() == 1 && filterSources.get(0).isSelected()) {
                        final AdblockFilterSource filterSource = filterSources.get(0);
                        final String filePath = filterSource.getFilePath(true);
                        if ((filterSource.getSourceType() == SourceType.WEB.getCode() || filterSource.getSourceType() == SourceType.LOCAL.getCode()) && !TextUtils.isEmpty(filePath)) {
                            SmartFile sf = new SmartFile(filePath);
                            manualFilterState = !AppUtils.isManualFilterEnabled();

                            sf.delete();
                            // Count, dates and checksum are zeroed to match the removed file, and
                            // validity is read back from the file after deletion before the record
                            // is stored.
                            filterSource.setFilterCount(0).setLastModified(0).setLastUpdated(0).setChecksum("");
                            filterSource.setValid(sf.isValid());
                            DownloadManager2.getInstance(getApplicationContext()).updateSubscription(filterSource);
                        }
                    } else {
                        boolean valueChanged = false;
                        for (final AdblockFilterSource filterSource : filterSources) {
                            try {
                                // On cancel, any source already cleared still marks a parse as
                                // pending, so the applied rules get redone later.
                                if (isCancelled()) {
                                    if (valueChanged) parsingRequired.set(true);
                                    return null;
                                }

                                final String filePath = filterSource.getFilePath(true);
                                if ((filterSource.getSourceType() == SourceType.WEB.getCode() || filterSource.getSourceType() == SourceType.LOCAL.getCode()) && !TextUtils.isEmpty(filePath)) {
                                    SmartFile sf = new SmartFile(filePath);

                                    // Only a file that existed counts as a change. When processing
                                    // follows, parse handles the change itself, so the flag is set
                                    // only for the deferred case.
                                    if (sf.isValid()) {
                                        valueChanged = true;
                                        if (!processAfterDelete) parsingRequired.set(true);
                                    }

                                    sf.delete();
                                    filterSource.setFilterCount(0).setLastModified(0).setLastUpdated(0).setChecksum("");
                                    filterSource.setValid(sf.isValid());
                                    DownloadManager2.getInstance(getApplicationContext()).updateSubscription(filterSource);
                                }
                            } catch (Throwable error) {
                                error.printStackTrace();
                            }
                        }

                        // parse runs inside this same background task and uses the task as its
                        // cancel signal.
                        if (processAfterDelete) {
                            setDialogTitle(getString(R.string.applyingFilters));
                            parse(this);
                        }
                    }

                    return null;
                }
            };
            task.execute();

        }).show();
    }

    /**
     * Each entry pairs a visible row index with its source; adapter.remove uses that index
     * afterwards.
     */
    private void showFilterSourceDeleteInfo(@NonNull final List<UrlResult<Integer, AdblockFilterSource>> filterSourcesWithIndex) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        builder.title(R.string.app_name).cancelable(false);
        final int messageId = filterSourcesWithIndex.size() > 1 ? R.string.deleteFilterSourceConfirmation : R.string.deleteFilterSourceConfirmationSingular;

        builder.content(messageId).positiveText(getString(R.string.action_yes)).negativeText(getString(R.string.action_no)).onPositive((d, a) -> {
            BackgroundTask<List<UrlResult<Integer, AdblockFilterSource>>> task = new BackgroundTask<List<UrlResult<Integer, AdblockFilterSource>>>(d) {
                @Override
                public List<UrlResult<Integer, AdblockFilterSource>> doInBackground() throws Throwable {
                    final List<UrlResult<Integer, AdblockFilterSource>> removeList = new ArrayList<>(filterSourcesWithIndex.size());

                    try {
                        // Only web and local sources are deleted, first their file and then their
                        // stored record. Manual sources are skipped and remain in the list.
                        for (final UrlResult<Integer, AdblockFilterSource> filterSourceWithIndex : filterSourcesWithIndex) {
                            if (filterSourceWithIndex.getSecond().getSourceType() == SourceType.WEB.getCode() || filterSourceWithIndex.getSecond().getSourceType() == SourceType.LOCAL.getCode()) {
                                AppUtils.deleteFile(filterSourceWithIndex.getSecond().getFilePath(true));
                                DownloadManager2.getInstance(getApplicationContext()).delete(filterSourceWithIndex.getSecond());

                                removeList.add(filterSourceWithIndex);

                                // A single selected source inverts the manual snapshot so
                                // onDestroy posts a refresh; any other deletion flags a full
                                // parse.
                                if (filterSourcesWithIndex.size() == 1 && filterSourceWithIndex.getSecond().isSelected()) {
                                    manualFilterState = !AppUtils.isManualFilterEnabled();
                                } else {
                                    parsingRequired.set(true);
                                }
                            }
                        }

                    } catch (Throwable error) {
                        error.printStackTrace();
                    }

                    return removeList;
                }

                @Override
                public void onSuccess2(List<UrlResult<Integer, AdblockFilterSource>> removeList) throws Throwable {
                    AppUtils.toast(AdblockerSourceManagementActivity.this, getString(R.string.done));
                    adapter.remove(removeList);
                }
            };

            task.execute();
        }).show();
    }

    /**
     * Detail dialog for web and local sources; the manual source goes to its own smaller dialog.
     * Both dialogs have a Menu button that reopens the popup for the same row.
     */
    private void showFilterSourceInfo(final View anchorView, final int index, final AdblockFilterSource filterSource) {
        if (filterSource.getSourceType() == SourceType.MANUAL.getCode()) {
            showManualFilterSourceInfo(anchorView, index, filterSource);

            return;
        }

        final View view = getLayoutInflater().inflate(R.layout.exhibition_filter_source_info, null);

        final TextView status = view.findViewById(R.id.status);
        final TextView name = view.findViewById(R.id.name);
        final TextView type = view.findViewById(R.id.type);
        final TextView source = view.findViewById(R.id.source);
        final TextView date = view.findViewById(R.id.lastUpdatedDate);
        final TextView added = view.findViewById(R.id.added);
        final TextView path = view.findViewById(R.id.path);
        final TextView lastCheckedDate = view.findViewById(R.id.lastCheckedDate);
        final TextView lastModifiedDate = view.findViewById(R.id.lastModifiedDate);
        final TextView remoteDate = view.findViewById(R.id.remoteDate);
        final TextView filtersCount = view.findViewById(R.id.filtersCount);

        status.setText(filterSource.isEnabled() ? R.string.action_yes : R.string.action_no);
        name.setText(filterSource.getName());
        type.setText(filterSource.getSourceType() == SourceType.LOCAL.getCode() ? R.string.fileName : R.string.url);
        source.setText(filterSource.getUrl());
        date.setText(AppUtils.formatDateTime(false, filterSource.getLastUpdated()));

        // Web sources hide the added row. For local sources that row is relabelled as the source
        // path and shows the created time.
        if (filterSource.getSourceType() == SourceType.WEB.getCode()) {
            view.findViewById(R.id.addedLayout).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.createdDateLabel)).setText(R.string.sourcePath);
            added.setText(DownloadUtils.formatDate(this, AppUtils.toTimestamp(filterSource.getCreatedTime())));
        }

        path.setText(filterSource.getFilePath(true));
        lastCheckedDate.setText(AppUtils.formatDateTime(false, filterSource.getLastChecked()));
        lastModifiedDate.setText(DownloadUtils.formatDate(this, AppUtils.toTimestamp(filterSource.getModifiedTime())));
        // Without a known file size, the remote date row prompts for a check instead of showing
        // "-".
        remoteDate.setText(filterSource.hasFileSize() ? AppUtils.orDefault(filterSource.getRemoteDate(), "-") : getString(R.string.checkNow));
        filtersCount.setText(String.valueOf(filterSource.getFilterCount()));

        // Tapping the source or path text offers to copy it; the copy label depends on the source
        // type.
        setOnClickCopyOptionListener(source, getString(filterSource.getSourceType() == SourceType.WEB.getCode() ? R.string.sourceURL : R.string.sourcePath));
        setOnClickCopyOptionListener(path, getString(R.string.filePath));

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        builder.cancelable(false).title(R.string.details).customView(view, false).positiveText(R.string.ok).neutralText(R.string.menu).onNeutral((dialog, action) -> showFilterSourceMenu(anchorView, index, filterSource)).show();
    }

    /**
     * Popup of actions for one row. The menu inflated depends on the source type and on whether a
     * custom color or the dark theme is active. For local sources the copy and share items are
     * retitled to the source path and the open-file item is shown. All actions run inside one try,
     * so an exception shows its message instead of escaping the listener.
     */
    private void showFilterSourceMenu(final View anchorView, final int index, final AdblockFilterSource filterSource) {
        PopupMenu popup = new PopupMenu(this, anchorView);

        DownloadUtils.tintMenu(popup.getMenu());

        boolean customTheme = AppUtils.getSettings(getApplicationContext()).getCustomColor() != null || isDarkTheme();

        if (filterSource.getSourceType() == SourceType.MANUAL.getCode()) {
            getMenuInflater().inflate(customTheme ? R.menu.adblocker_custom_manual : R.menu.adblocker_default_manual, popup.getMenu());
        } else {
            getMenuInflater().inflate(customTheme ? R.menu.adblocker_custom_source : R.menu.adblocker_default_source, popup.getMenu());

            if (filterSource.getSourceType() == SourceType.LOCAL.getCode()) {
                popup.getMenu().findItem(R.id.copyLink).setTitle(R.string.copySourcePath);
                popup.getMenu().findItem(R.id.shareLink).setTitle(R.string.shareSourcePath);
                popup.getMenu().findItem(R.id.openFile).setVisible(true);
            }
        }

        popup.setOnMenuItemClickListener(item -> {
            try {
                switch (item.getItemId()) {
                    case R.id.import_filters:
                        showManualFilterSourceAddCombinedInfo(index, filterSource);
                        break;

                    case R.id.export_filters:
                        // Export first waits for a folder from the picker; onActivityResult writes
                        // the file once the folder comes back.
                        startActivityForResult(new Intent(AdblockerSourceManagementActivity.this, FolderPicker.class).putExtra("type", 140), INTENT_EXPORT_MANUAL_FILTERS);
                        break;

                    case R.id.export_important_filters:
                        startActivityForResult(new Intent(AdblockerSourceManagementActivity.this, FolderPicker.class).putExtra("type", 140), INTENT_EXPORT_MANUAL_FILTERS_HIGH_PRIORITY);
                        break;

                    case R.id.edit_filters:
                        startActivityForResult(new Intent(AdblockerSourceManagementActivity.this, ManualFilterSourceActivity.class), INTENT_EDIT_MANUAL_FILTERS);
                        break;

                    case R.id.edit:
                        showAddOrEditFiltersDialog(index, filterSource);
                        break;

                    case R.id.delete:
                        showFilterSourceDeleteInfo(Collections.singletonList(new UrlResult<>(index, filterSource)));
                        break;

                    case R.id.clearCache:
                        showDeleteCacheDialog(Collections.singletonList(filterSource), true);
                        break;

                    case R.id.details:
                        showFilterSourceInfo(anchorView, index, filterSource);
                        break;

                    case R.id.deleteAll:
                        showManualFilterSourceDeleteInfo(index, filterSource);
                        break;

                    case R.id.showAll:
                        showManualFilterSourceShareInfo(index, filterSource);
                        break;

                    case R.id.edit_all:
                        showManualFilterSourceEditCombinedInfo(index, filterSource);
                        break;

                    case R.id.copy_all:
                        showManualFilterSourceCopyInfo(index, filterSource);
                        break;

                    case R.id.shareLink:
                        shareFilterSourceLinks(Collections.singletonList(filterSource));
                        break;

                    case R.id.copyLink:
                        copyFilterSourceLinks(Collections.singletonList(filterSource));
                        break;

                    case R.id.openFile:
                        AppUtils.openFile(getApplicationContext(), filterSource.getUrl());
                        break;

                    // Update passes forceUpdate true and redownload passes false. Both pass
                    // notifyFilterChanged false, so neither starts a parse from the download task.
                    case R.id.update:
                        showUpdateFiltersDialog(Collections.singletonList(filterSource), true, false, false);
                        break;

                    case R.id.redownload:
                        showUpdateFiltersDialog(Collections.singletonList(filterSource), false, false, false);
                        break;

                    case R.id.showWarning:
                        showManualFiltersWarning();
                        break;
                }
            } catch (Throwable error) {
                AppUtils.showError(this, error.getMessage());
            }

            return true;
        });

        popup.show();
    }

    private void onFilterClick(View v) {
    }

    /**
     * Appends pasted filters to the manual source. The dialog stays open, because autoDismiss is
     * off, until the task's success callback dismisses it.
     */
    private void showManualFilterSourceAddCombinedInfo(final int index, final AdblockFilterSource filterSource) {
        try {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

            builder.title(R.string.add_filters).autoDismiss(false).canceledOnTouchOutside(false).cancelable(false).inputType(InputType.TYPE_CLASS_TEXT).input(getString(R.string.filtersListDesc), null, true, (dialog, input) -> {
            }).inputMultiLine(true).positiveText(getString(R.string.save)).negativeText(getString(R.string.cancel)).onNegative((d, a) -> d.dismiss()).onPositive((dialog, action) -> {
                BackgroundTask<Void> task = new BackgroundTask<Void>(dialog) {
                    private boolean filtersAdded = false;

                    @Override
                    public Void doInBackground() throws Throwable {
                        FilterDatabase filterDatabase = DownloadUtils.getFilterDatabase(getApplicationContext());

                        if (filterDatabase == null) {
                            throw new Exception("Unable to open database");
                        }

                        // Blank input finishes without writing, but the row is still refreshed and
                        // the dialog closed.
                        final String filterList = getTrimmedText(dialog.getInputEditText());
                        if (TextUtils.isEmpty(filterList)) {
                            return null;
                        }

                        // Example: "a\r\nb\n\nb" splits into "a", "b", "", "b"; trimming drops the
                        // blank line and the set keeps "a" then "b".
                        final String[] filters = filterList.split("\r?\n");
                        final Collection<String> temp = new LinkedHashSet<>(filters.length);

                        final Set<String> existingHashes = filterDatabase.getHashes();

                        for (final String filter : filters) {
                            final String str = filter.trim();
                            // Lines are matched against existing filters by their upper-cased
                            // text. This means a case variant of a stored filter is
                            // skipped as well. The LinkedHashSet also drops duplicates within the
                            // pasted text and keeps their order.
                            if (!TextUtils.isEmpty(str) && !existingHashes.contains(str.toUpperCase()))
                                temp.add(str);
                        }

                        // The hash set is only needed for the check above, so it is emptied right
                        // away.
                        existingHashes.clear();

                        // writeFilters returns the time stored as the last-updated value. The flag
                        // is false here, while the edit and delete-all paths pass true.
                        filterSource.setLastUpdated(filterDatabase.writeFilters(temp, false));
                        filtersAdded = temp.size() > 0;

                        if (filtersAdded) {
                            temp.clear();
                            filterSource.setFilterCount(filterDatabase.countManualFilters());
                            // Content is dropped so the next copy, share or edit reloads it from
                            // the database with the new lines included.
                            filterSource.setContent(null);
                        }

                        return null;
                    }

                    @Override
                    public void onSuccess2(Void value) throws Throwable {
                        if (filtersAdded) {
                            // Syncing the snapshot keeps onDestroy from posting a second refresh,
                            // since the event is posted here already.
                            manualFilterState = AppUtils.isManualFilterEnabled();
                            DownloadUtils.postEvent(getApplicationContext(), new ManualAdBlockRefreshEvent());
                            AppUtils.toast(AdblockerSourceManagementActivity.this, getString(R.string.done));
                        }

                        adapter.notifyItemChanged(index);

                        dialog.dismiss();
                    }
                };

                task.execute();
            }).show();
        } catch (Throwable error) {
            AppUtils.showError(this, error.getMessage());
        }
    }

    /**
     * Copies the manual filters as text once they are loaded; empty content is reported as an
     * export failure.
     */
    private void showManualFilterSourceCopyInfo(final int index, final AdblockFilterSource filterSource) {
        loadManualFiltersAndRun(filterSource, () -> {
            if (TextUtils.isEmpty(filterSource.getContent())) {
                AppUtils.showError(this, getString(R.string.failedToExport, getString(R.string.copy)));
            } else if (AppUtils.copyToClipboard(this, filterSource.getContent())) {
                AppUtils.toast(this, getString(R.string.filtersCopiedToClipboard));
            } else {
                AppUtils.showError(this, getString(R.string.failedToCopyToClipboard));
            }
        });
    }

    /**
     * Empties the manual source in the database after confirmation by passing no filters with the
     * flag true. The cached content becomes an empty string, so a later copy or share finds it
     * loaded and empty instead of reloading it.
     */
    private void showManualFilterSourceDeleteInfo(final int index, final AdblockFilterSource filterSource) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        builder.title(R.string.app_name).canceledOnTouchOutside(false).cancelable(false).content(R.string.deleteManualSourceConfirmation).positiveText(R.string.action_yes).negativeText(R.string.action_no).onNegative((d, a) -> d.dismiss()).onPositive((dialog, action) -> {
            BackgroundTask<Void> task = new BackgroundTask<Void>(dialog) {

                @Override
                public Void doInBackground() throws Throwable {
                    FilterDatabase filterDatabase = DownloadUtils.getFilterDatabase(getApplicationContext());

                    if (filterDatabase == null) {
                        throw new Exception("Unable to open database");
                    }

                    filterSource.setContent("");
                    filterSource.setLastUpdated(filterDatabase.writeFilters(null, true));
                    filterSource.setFilterCount(0);

                    return null;
                }

                @Override
                public void onSuccess2(Void value) throws Throwable {
                    manualFilterState = AppUtils.isManualFilterEnabled();
                    DownloadUtils.postEvent(getApplicationContext(), new ManualAdBlockRefreshEvent());
                    AppUtils.toast(AdblockerSourceManagementActivity.this, getString(R.string.done));

                    adapter.notifyItemChanged(index);

                    dialog.dismiss();
                }
            };

            task.execute();
        }).show();
    }

    /**
     * Edits the whole manual list in one text box, prefilled with the loaded content. Saving
     * writes the trimmed, de-duplicated lines with the flag true and then recounts from the
     * database.
     */
    private void showManualFilterSourceEditCombinedInfo(final int index, final AdblockFilterSource filterSource) {
        loadManualFiltersAndRun(filterSource, () -> {
            try {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

                builder.title(R.string.edit_filters).autoDismiss(false).canceledOnTouchOutside(false).cancelable(false).inputType(InputType.TYPE_CLASS_TEXT).input(getString(R.string.filtersListDesc), filterSource.getContent(), true, (dialog, input) -> {
                }).inputMultiLine(true).positiveText(getString(R.string.save)).negativeText(getString(R.string.cancel)).onNegative((d, a) -> d.dismiss()).onPositive((dialog, action) -> {
                    BackgroundTask<Void> task = new BackgroundTask<Void>(dialog) {
                        @Override
                        public Void doInBackground() throws Throwable {
                            FilterDatabase filterDatabase = DownloadUtils.getFilterDatabase(getApplicationContext());

                            if (filterDatabase == null) {
                                throw new Exception("Unable to open database");
                            }

                            // The content kept on the source is the trimmed text as typed,
                            // including blank and duplicate lines. Only the set written to the
                            // database is cleaned.
                            filterSource.setContent(getTrimmedText(dialog.getInputEditText()));

                            final String[] filters = filterSource.getContent().split("\r?\n");

                            final Collection<String> temp = new LinkedHashSet<>(filters.length);

                            for (final String filter : filters) {
                                String str = filter.trim();
                                if (!TextUtils.isEmpty(str)) temp.add(str);
                            }

                            filterSource.setLastUpdated(filterDatabase.writeFilters(temp, true));
                            temp.clear();
                            filterSource.setFilterCount(filterDatabase.countManualFilters());

                            return null;
                        }

                        @Override
                        public void onSuccess2(Void value) throws Throwable {
                            manualFilterState = AppUtils.isManualFilterEnabled();
                            DownloadUtils.postEvent(getApplicationContext(), new ManualAdBlockRefreshEvent());
                            AppUtils.toast(AdblockerSourceManagementActivity.this, getString(R.string.done));

                            adapter.notifyItemChanged(index);

                            dialog.dismiss();
                        }
                    };

                    task.execute();
                }).show();
            } catch (Throwable error) {
                AppUtils.showError(this, error.getMessage());
            }
        });
    }

    /**
     * Smaller detail dialog for the manual source, showing its state, name, modified time and
     * count. It has the same Menu button back to the popup.
     */
    private void showManualFilterSourceInfo(final View anchorView, final int index, final AdblockFilterSource filterSource) {
        final View view = getLayoutInflater().inflate(R.layout.exhibition_manual_source_info, null);

        final TextView status = view.findViewById(R.id.status);
        final TextView name = view.findViewById(R.id.name);
        final TextView modifiedDate = view.findViewById(R.id.modifiedDate);
        final TextView filtersCount = view.findViewById(R.id.filtersCount);

        status.setText(filterSource.isEnabled() ? R.string.action_yes : R.string.action_no);
        name.setText(filterSource.getName());
        modifiedDate.setText(DownloadUtils.formatDate(this, AppUtils.toTimestamp(filterSource.getModifiedTime())));
        filtersCount.setText(String.valueOf(filterSource.getFilterCount()));

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        builder.cancelable(false).title(R.string.manualFilters).customView(view, false).positiveText(R.string.ok).neutralText(R.string.menu).onNeutral((dialog, action) -> showFilterSourceMenu(anchorView, index, filterSource)).show();
    }

    /**
     * Shares the manual filters as plain text once loaded; empty content is reported as a failure.
     */
    private void showManualFilterSourceShareInfo(final int index, final AdblockFilterSource filterSource) {
        loadManualFiltersAndRun(filterSource, () -> {
            if (TextUtils.isEmpty(filterSource.getContent())) {
                AppUtils.showError(this, getString(R.string.failedToExport, getString(R.string.share)));
            } else {
                shareText(filterSource.getContent());
            }
        });
    }

    private void showManualFiltersWarning() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        builder.cancelable(false).title(R.string.warning).content(R.string.manualFilterUserWarning).positiveText(R.string.action_ok).show();
    }

    /**
     * Runs action at once when no parse is pending. Otherwise it asks. Yes parses and then runs
     * action. No runs action without parsing. Cancel only closes the dialog, so the user stays on
     * this screen. checkRequired becomes parseFilters' flag for redrawing the list after parsing.
     */
    private void showParseFilterConfirmationIfRequired(@NonNull final Runnable action, final boolean checkRequired) {
        if (parsingRequired.get() || isParseRequiredBasedOnStateOnExit()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

            builder.autoDismiss(false).title(R.string.app_name).content(R.string.enabledStateChangedParseConfirmation).positiveText(R.string.yes).negativeText(R.string.no).neutralText(R.string.cancel).onNegative((d, a) -> { d.dismiss(); action.run(); }).onPositive((d, a) -> { d.dismiss(); parseFilters(action, checkRequired); }).onNeutral((d, a) -> d.dismiss()).show();
        } else {
            action.run();
        }
    }

    /**
     * Resets all sources after confirmation; the "download after reset" item is pre-ticked. In the
     * background every cached list file is deleted, the download manager is reset and the list is
     * reloaded from the store. On the UI side the adapter is replaced. Then either all sources are
     * downloaded and parsed, or, when a file was removed, a parse runs on its own.
     */
    private void showResetDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        builder.title(R.string.app_name).cancelable(false).content(getBoldString(R.string.deleteCacheConfirmation, getString(R.string.reset))).items(getString(R.string.filtersDownloadAfterReset)).itemsCallbackMultiChoice(new Integer[]{0}, (dialog, which, text) -> true).positiveText(R.string.yes).negativeText(R.string.no).onPositive((d, a) -> {
            final boolean downloadFilters = d.getSelectedIndices() != null && d.getSelectedIndices().length > 0;

            ProgressTask task = new ProgressTask(this, true) {
                private List<AdblockFilterSource> sources;
                private final AtomicInteger lastSortId = new AtomicInteger(0);

                @Override
                public void onPostExecute(Void value) {
                    super.onPostExecute(value);

                    adapter.replace(sources);
                    adapter.setLastSortId(lastSortId.get());
                    setTotalCount();

                    if (downloadFilters) {
                        // The download path uses forceUpdate false with notify and afterReset on,
                        // so a parse follows when one is needed and the last auto-update time is
                        // recorded.
                        showUpdateFiltersDialog(adapter.getOriginalValues(), false, true, true);
                    } else {
                        if (parsingRequired.get())
                            parseFilters(null, true);
                        else
                            AppUtils.toast(AdblockerSourceManagementActivity.this, getString(R.string.done));
                    }
                }

                @Override
                public Void doInBackground() throws Throwable {
                    // Each cached list file that delete() removes marks a full parse as
                    // pending. A cancel stops the loop before the store is reset.
                    for (final AdblockFilterSource filterSource : adapter.getOriginalValues()) {
                        try {
                            if (isCancelled()) {
                                return null;
                            }

                            final String filePath = filterSource.getFilePath(true);
                            if ((filterSource.getSourceType() == SourceType.WEB.getCode() || filterSource.getSourceType() == SourceType.LOCAL.getCode()) && !TextUtils.isEmpty(filePath)) {
                                SmartFile sf = new SmartFile(filePath);
                                if (sf.delete()) parsingRequired.set(true);
                            }
                        } catch (Throwable error) {
                            error.printStackTrace();
                        }
                    }

                    DownloadManager2.getInstance(getApplicationContext()).reset();
                    sources = getSourcesFromDataBase(lastSortId);

                    return null;
                }
            };

            task.execute();
        }).show();
    }

    /**
     * Manual filter text is loaded lazily, and null content means not loaded. In that case the
     * text is rebuilt from the database in the background, one filter per line, and runnable runs
     * after success. Content that is already present, even empty, skips the load. When no database
     * opens, content stays null and the runnable still runs, so callers must handle null content.
     */
    private void loadManualFiltersAndRun(@NonNull final AdblockFilterSource manualFilterSource, @NonNull Runnable runnable) {
        if (manualFilterSource.getContent() == null) {
            BackgroundTask<Void> task = new BackgroundTask<Void>(this) {

                @Override
                public Void doInBackground() throws Throwable {
                    final StringBuilder sb = new StringBuilder();

                    FilterDatabase filterDatabase = DownloadUtils.getFilterDatabase(getApplicationContext());

                    if (filterDatabase != null) {
                        filterDatabase.forEachFilter(new FilterCallback() {
                            @Override
                            public void totalCount(int count) {
                                // The count reported by the database also refreshes the row's
                                // filter count.
                                manualFilterSource.setFilterCount(count);
                            }

                            @Override
                            public void processNetworkFilter(String filter) throws Exception {
                                if (sb.length() > 0) sb.append("\n");
                                sb.append(filter);
                            }

                            @Override
                            public void processNetworkHost(String filter) throws Exception {
                                if (sb.length() > 0) sb.append("\n");
                                sb.append(filter);
                            }

                            @Override
                            public void processCosmeticFilter(String filter) throws Exception {
                                if (sb.length() > 0) sb.append("\n");
                                sb.append(filter);
                            }
                        }, this);

                        manualFilterSource.setContent(sb.toString());
                        sb.setLength(0);
                    }

                    return null;
                }

                @Override
                public void onSuccess2(Void value) throws Throwable {
                    runnable.run();
                }
            };

            task.execute();
        } else {
            runnable.run();
        }
    }

    /**
     * Rebuilds the applied rules from every enabled non-manual source whose list file passes
     * checkFile. After parsing, the blocker reloads unless it is absent or the signal was
     * cancelled; in those cases a refresh event is posted instead. The state cache is then taken
     * again and parsingRequired cleared, so the exit checks see nothing pending.
     */
    @WorkerThread
    private void parse(@NonNull final CancelSignal t) throws Exception {
        if (t.isCancelled()) return;

        final List<AdblockFilterSource> filterSources = new ArrayList<>(adapter.getOriginalValues().size());
        for (final AdblockFilterSource filterSource : adapter.getOriginalValues()) {
            if (filterSource.isEnabled() && filterSource.getSourceType() != SourceType.MANUAL.getCode() && AppUtils.checkFile(filterSource.getFilePath(true))) {
                filterSources.add(filterSource);
            }
        }

        AdFilterManager manager = new AdFilterManager(null);
        manager.parseSources(getApplicationContext(), filterSources, t);

        // Manual filters are not parsed here; syncing the snapshot keeps onDestroy from posting a
        // manual refresh for this state.
        manualFilterState = AppUtils.isManualFilterEnabled();

        if (mAdBlock != null && !t.isCancelled())
            mAdBlock.reload(getApplicationContext());
        else
            DownloadUtils.postEvent(getApplicationContext(), new AdBlockRefreshEvent());

        filterSourceStateCache.clear();
        for (final AdblockFilterSource source : adapter.getOriginalValues())
            filterSourceStateCache.put(source.getId(), source.isEnabled());

        parsingRequired.set(false);
    }

    /**
     * Runs parse under a progress dialog titled with the applying-filters text. showSuccessMessage
     * true also redraws the list and the total. The done toast is shown either way, and action, if
     * given, runs after the task's own post-execute handling.
     */
    private void parseFilters(@Nullable final Runnable action, final boolean showSuccessMessage) {
        ProgressTask task = new ProgressTask(this, true, -1, getString(R.string.applyingFilters)) {
            @Override
            public void onPostExecute(Void value) {
                if (showSuccessMessage) {
                    adapter.notifyDataSetChanged();
                    setTotalCount();
                }

                AppUtils.toast(AdblockerSourceManagementActivity.this, getString(R.string.done));
                super.onPostExecute(value);

                if (action != null)
                    action.run();
            }

            public Void doInBackground() throws Throwable {
                parse(this);

                return null;
            }
        };
        task.execute();
    }

    /**
     * Tapping the view opens a one-item popup that copies the view's current text. Item id 1 is
     * the only item added, so any other id does nothing.
     */
    private void setOnClickCopyOptionListener(final TextView view, final String informationType) {
        view.setOnClickListener(view1 -> {
            final PopupMenu menu = new PopupMenu(this, view);
            menu.getMenu().add(1, 1, 1, getBoldString(R.string.copyInfo, informationType));

            menu.setOnMenuItemClickListener(menuItem -> {
                if (menuItem.getItemId() == 1) {
                    if (AppUtils.copyToClipboard(getApplicationContext(), view.getText())) {
                        AppUtils.toast(getApplicationContext(), getString(R.string.clipboard_message, informationType));
                    } else {
                        AppUtils.showError(getApplicationContext(), getString(R.string.failed_to_copy, informationType));
                    }
                }
                return true;
            });

            menu.show();
        });
    }

    /**
     * Sums filter counts over the enabled sources in the full list, not only the visible rows.
     * Example: enabled sources with 1200 and 300 filters and a disabled one with 500 give 1500.
     * The total is 0 before the adapter exists.
     */
    private void setTotalCount() {
        int totalCount = 0;

        if (adapter != null) {
            for (final AdblockFilterSource filterSource : adapter.getOriginalValues()) {
                if (filterSource.isEnabled()) totalCount += filterSource.getFilterCount();
            }
        }

        setText(total_count, getString(R.string.totalFiltersValue, totalCount));
    }

    /**
     * Joins addresses the same way as copyFilterSourceLinks and sends them to the share sheet;
     * with no web or local source it shows an error.
     */
    private void shareFilterSourceLinks(final List<AdblockFilterSource> filterSourceList) {
        StringBuilder temp = new StringBuilder();

        for (final AdblockFilterSource filterSource : filterSourceList) {
            if (filterSource.getSourceType() == SourceType.WEB.getCode() || filterSource.getSourceType() == SourceType.LOCAL.getCode()) {
                if (temp.length() > 0) temp.append("\n");

                temp.append(filterSource.getUrl());
            }
        }

        if (temp.length() == 0) {
            AppUtils.showError(this, getString(R.string.failedToExport, getString(R.string.share)));
        } else shareText(temp.toString());
    }

    /**
     * A failure to start the chooser is shown as an error instead of being thrown.
     */
    private void shareText(final String text) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(i, "Share"));
        } catch (Throwable error) {
            AppUtils.showError(this, error.getMessage());
        }
    }

    /**
     * Called once with the starting choice and again on every radio change.
     */
    private static void onGroupChecked(TextView textViewSingleConfirmation, EditText editTextHostSingle, View viewHostSingle, RadioGroup radioGroup, int checkedId) {
        // A web source is typed; a local source is a file chosen through the picker.
        final boolean local = checkedId == R.id.local;
        textViewSingleConfirmation.setText(local ? R.string.fileName : R.string.url);
        editTextHostSingle.setEnabled(!local);
        viewHostSingle.setVisibility(local ? View.VISIBLE : View.GONE);
    }

    private static void onDialogNegative(MaterialDialog dialog, Sentiment action) {
        dialog.dismiss();
    }

    /**
     * Handles the add/edit dialog's positive button; the source type comes from the local radio.
     */
    private void onEditFilterPositive(AdblockFilterSource filterSource, EditText editTextName, EditText editTextUrl, TextView urlLabel, RadioButton radioLocal, CheckBox checkBoxReset, CheckBox checkBoxAdd, int index, MaterialDialog dialog, Sentiment action) {
        final int type = (radioLocal.isChecked() ? SourceType.LOCAL : SourceType.WEB).getCode();
        final String url = getTrimmedText(editTextUrl);
        String name = getTrimmedText(editTextName);

        // An empty or malformed address is refused and the dialog stays open for a correction.
        if (type == SourceType.WEB.getCode() ? !AppUtils.isWebUrl(url) || !Patterns.WEB_URL.matcher(url).matches() : !AppUtils.checkFile(url)) {
            AppUtils.showError(this, getString(R.string.msg_invalidInputFormat_s, urlLabel.getText()));
            return;
        }

        // Passing the edited source's id keeps a source from clashing with itself when it is saved
        // unchanged.
        if (adapter.exists(filterSource != null ? filterSource.getId() : null, url, type)) {
            AppUtils.showError(this, getString(R.string.filterSourceExists));
            return;
        }

        // A blank name falls back to the address.
        if (TextUtils.isEmpty(name)) name = url;

        final boolean reset = filterSource != null && checkBoxReset.isChecked();
        // New sources get a random UUID, the next sort id, and start enabled. Example: with
        // lastSortId 7 the new source gets 8.
        final AdblockFilterSource source = filterSource != null ? filterSource : new AdblockFilterSource(UUID.randomUUID().toString(), adapter.getNextSortId()).setEnabled(true);

        // The applied filters no longer match a new or changed source.
        if (filterSource == null || reset || type != filterSource.getSourceType() || !url.equals(filterSource.getUrl()))
            parsingRequired.set(true);

        source.setName(name).setType(type).setSourceUrl(url);

        // Reset deletes the cached file and zeroes the metadata before the task runs, so this
        // source starts over.
        if (reset) {
            AppUtils.deleteFile(source.getFilePath(true));
            source.setFilterCount(0).setLastModified(0).setLastUpdated(0).setChecksum("");
        }

        // The download checkbox counts only when adding. Editing downloads only when reset is
        // ticked.
        final boolean download = reset || (filterSource == null && checkBoxAdd.isChecked());
        dialog.dismiss();
        // The dialog closes before the task starts. The task gets the source, the download
        // decision, the original source (null when adding) and the row index; its progress text is
        // the downloading text only when it will download, otherwise the save label.
        new AdblockerSourceManagementActivity$6(this, this, true, -1, download ? getDownloadingText(source) : getString(R.string.save), source, download, filterSource, index).execute();
    }

    private void onEditFilterDismiss(EditText editTextHostSingle, DialogInterface dialog) {
        // The picker's answer has no field to fill once the dialog is gone.
        setActivityResultListener(null);
        DownloadUtils.hideKeyboard(editTextHostSingle);
    }

    /**
     * Result listener for the picker. Request 123 is consumed, returning true, whether or not a
     * path came back. A non-empty result fills the field, enables it and moves the cursor to the
     * end. Other request codes return false.
     */
    private static boolean onEditFilterResult(EditText innerInput, int re, int rs, Intent rd) {
        if (re == 123) {
            if (rs == RESULT_OK) {
                String input = rd.getStringExtra("result");
                if (!TextUtils.isEmpty(input)) {
                    innerInput.setEnabled(true);
                    innerInput.setText(input);
                    innerInput.setSelection(innerInput.length());
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The editor may have changed the manual filters, so the row is marked updated now and its
        // cached content dropped to force a reload. The count comes from the returned extra, and
        // -1 or a missing extra keeps the old count. A null index, given when search hides the
        // row, skips all of this.
        if (requestCode == INTENT_EDIT_MANUAL_FILTERS) {
            final UrlResult<Integer, AdblockFilterSource> filterSource = adapter.getManualFilterSource();

            if (filterSource != null && filterSource.getFirst() != null && filterSource.getFirst() != -1) {
                filterSource.getSecond().setLastUpdated(AppUtils.now());
                filterSource.getSecond().setContent(null);

                if (data != null) {
                    final int filterCount = data.getIntExtra("extra_count", -1);
                    if (filterCount >= 0) filterSource.getSecond().setFilterCount(filterCount);
                }

                adapter.notifyItemChanged(filterSource.getFirst());
            }
        } else if (requestCode == INTENT_EXPORT_MANUAL_FILTERS || requestCode == INTENT_EXPORT_MANUAL_FILTERS_HIGH_PRIORITY) {
            // Only a folder chosen with RESULT_OK and a non-empty path starts the export.
            if (resultCode == RESULT_OK) {
                final boolean highPriority = requestCode == INTENT_EXPORT_MANUAL_FILTERS_HIGH_PRIORITY;
                final String result = data != null ? data.getStringExtra("result") : null;
                if (!AppUtils.isNullOrEmpty(result)) {
                    new ProgressTask(this) {
                        private SmartFile smartFile;

                        @Override
                        public void onPostExecute(Void value) {
                            super.onPostExecute(value);

                            // With no file created, a plain done toast is shown. Otherwise the
                            // dialog offers to share, open or just close, and reports errors from
                            // share or open instead of throwing them.
                            if (smartFile == null) {
                                AppUtils.toast(AdblockerSourceManagementActivity.this, getString(R.string.done));
                            } else {
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(AdblockerSourceManagementActivity.this);

                                builder.title(R.string.exportFilters).cancelable(false).content(getBoldString(R.string.exportFiltersSuccessMessage, smartFile.getPath())).positiveText(R.string.share).neutralText(R.string.ok).negativeText(R.string.action_open).onNegative((d, a) -> {
                                    try {
                                        AppUtils.openFile(AdblockerSourceManagementActivity.this, smartFile.getPath());
                                    } catch (Throwable error) {
                                        AppUtils.showError(getApplicationContext(), error.getMessage());
                                    }
                                }).onPositive((d, a) -> {
                                    try {
                                        AppUtils.shareFile(AdblockerSourceManagementActivity.this, getString(R.string.shareVia), null, smartFile.getPath());
                                    } catch (Throwable error) {
                                        AppUtils.showError(getApplicationContext(), error.getMessage());
                                    }
                                }).show();
                            }
                        }

                        @Override
                        public Void doInBackground() throws Throwable {
                            FilterDatabase filterDatabase = DownloadUtils.getFilterDatabase(getApplicationContext());

                            if (filterDatabase == null) {
                                throw new Exception("Unable to open database");
                            }

                            // The file name carries the current date formatted by
                            // AppUtils.DATE_FORMAT; the high-priority export uses its own name
                            // prefix.
                            if (highPriority)
                                smartFile = new SmartFile(result + "/1DM_Manual_Adblock_filters_high_priority_" + AppUtils.DATE_FORMAT.format(new Date()) + ".txt");
                            else
                                smartFile = new SmartFile(result + "/1DM_Manual_Adblock_filters_" + AppUtils.DATE_FORMAT.format(new Date()) + ".txt");

                            // closeQuietly in the finally block closes the stream even when
                            // writing fails; flush runs only when every filter was written.
                            BufferedOutputStream os = new BufferedOutputStream(smartFile.openOutputStream());

                            try {
                                filterDatabase.forEachFilter(new FilterCallback() {

                                    @Override
                                    public void totalCount(int count) {
                                    }

                                    // Hosts and cosmetic filters are written unchanged, one per
                                    // line.
                                    @Override
                                    public void processNetworkHost(String filter) throws Exception {
                                        os.write(filter.getBytes());
                                        os.write("\n".getBytes());
                                    }

                                    @Override
                                    public void processNetworkFilter(String filter) throws Exception {
                                        // In high-priority mode, a rule with no domains, party
                                        // option, resource type, modifiers or exceptions is marked
                                        // important. "||ads^" becomes "||ads^$important", and a
                                        // rule that already holds "$" gets ",important" appended
                                        // instead. Other parsed rules are written unchanged.
                                        if (highPriority) {
                                            FilterRule fr = FilterRule.parse(filter);

                                            if (fr != null) {
                                                if (!fr.hasDomains() && !fr.hasPartyOption() && !fr.hasResource() && !fr.hasModifiers() && !fr.hasExceptions()) {
                                                    if (filter.contains("$")) {
                                                        os.write((filter + ",important").getBytes());
                                                    } else {
                                                        os.write((filter + "$important").getBytes());
                                                    }
                                                } else {
                                                    os.write(filter.getBytes());
                                                }
                                            }
                                        } else {
                                            os.write(filter.getBytes());
                                        }

                                        os.write("\n".getBytes());
                                    }

                                    @Override
                                    public void processCosmeticFilter(String filter) throws Exception {
                                        os.write(filter.getBytes());
                                        os.write("\n".getBytes());
                                    }
                                }, this);

                                os.flush();
                            } finally {
                                AppUtils.closeQuietly(os);
                            }

                            return null;
                        }
                    }.execute();
                }
            }
        }
    }

    /**
     * Back asks about a pending parse first; choosing Cancel in that prompt keeps the screen open.
     */
    @Override
    public void onBackPressed() {
        showParseFilterConfirmationIfRequired(super::onBackPressed, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mAdBlock is injected here; parse checks it for null before reloading.
        BrowserApp.getAppComponent().inject(this);

        setContentView(R.layout.view_list_baseline);

        Toolbar toolbar = findViewById(R.id.toolbar);
        RecyclerView recyclerView = findViewById(R.id.list);
        mProgressBar = findViewById(R.id.loading_progress_bar);
        fab = findViewById(R.id.add_button);
        total_count = findViewById(R.id.total_count);
        noRecord = findViewById(R.id.noRecord);
        noRecord.setTextColor(AppUtils.getTextColor(getApplicationContext()));
        toolbar.setTitle(getString(R.string.AdBlocker));

        try {
            setSupportActionBar(toolbar);
        } catch (Exception error) { /* ignore */ }
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        // The toolbar arrow goes through the same parse prompt as Back and then finishes.
        toolbar.setNavigationOnClickListener(v -> showParseFilterConfirmationIfRequired(this::finish, false));

        adapter = new AdblockerSourceListAdapter(new ArrayList<>());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        // The floating button parses all enabled lists and then redraws the list and the total.
        fab.setOnClickListener(p1 -> parseFilters(null, true));
        // First snapshot of the manual preference; onDestroy compares the preference against it.
        manualFilterState = AppUtils.isManualFilterEnabled();
        forceShowAutoUpdateMessage = getIntent() != null && getIntent().getBooleanExtra(KEY_SHOW_AUTO_UPDATE_SETTINGS, forceShowAutoUpdateMessage);

        // Loading starts after the views and adapter exist, since InitData's callbacks use both.
        new InitData().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();

        getMenuInflater().inflate(R.menu.adblocker_home_menu, menu);

        // A null menu color leaves the default tints in place.
        Integer menuIconColor = AppUtils.getSettings(getApplicationContext()).getMenuIconColor();
        MenuItem findMenu = menu.findItem(R.id.find);

        if (menuIconColor != null) {
            DownloadUtils.tintMenuItem(findMenu, menuIconColor, true);
            DownloadUtils.tintMenuItem(menu.findItem(R.id.reset), menuIconColor, true);
            DownloadUtils.tintMenuItem(menu.findItem(R.id.add), menuIconColor, true);
            DownloadUtils.tintMenuItem(menu.findItem(R.id.autoUpdateSettings), menuIconColor, true);
        }

        // The cast assumes the find item's action view is an ESearchView.
        final ESearchView searchView = (ESearchView) findMenu.getActionView();
        final EditText queryTextView = searchView.findViewById(com.amazon.aps.ads.R.id.search_src_text);

        Integer searchTextColor = AppUtils.getSettings(getApplicationContext()).getSearchTextColor();
        if (searchTextColor != null) AppUtils.setCursorColor(queryTextView, searchTextColor);

        if (menuIconColor != null) {
            try {
                final ImageView imageIcon = searchView.findViewById(com.amazon.aps.ads.R.id.search_close_btn);
                if (imageIcon != null) imageIcon.setColorFilter(menuIconColor);

                if (queryTextView != null) {
                    queryTextView.setTextColor(menuIconColor);
                    // Masking with 0x80ffffff keeps only the top alpha bit, so an opaque color
                    // such as 0xFF202020 becomes 0x80202020, a half-transparent hint.
                    queryTextView.setHintTextColor(menuIconColor & 0x80ffffff);
                }
            } catch (Throwable error) {
            }
        }

        if (queryTextView != null) {
            queryTextView.setHint(R.string.searchHere);
            if (menuIconColor == null) {
                queryTextView.setHintTextColor(queryTextView.getCurrentTextColor() & 0x80ffffff);
            }
        } else {
            searchView.setQueryHint(getString(R.string.search_hint));
        }

        // Both callbacks ignore events caused by a programmatic collapse and search only when the
        // text differs from the last query, so the same text entered twice filters once.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (searchView.isProgrammaticCollapse()) {
                    return true;
                }

                if (!AppUtils.equalsNullable(query, lastSearchString)) {
                    lastSearchString = query;
                    adapter.search(lastSearchString);
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (searchView.isProgrammaticCollapse()) {
                    return true;
                }

                if (!AppUtils.equalsNullable(newText, lastSearchString)) {
                    lastSearchString = newText;
                    adapter.search(lastSearchString);
                }

                return true;
            }
        });


        // Opening or closing the search box clears an active query, which shows the full list
        // again.
        findMenu.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (searchView.isProgrammaticCollapse()) {
                    return true;
                }

                if (!TextUtils.isEmpty(lastSearchString)) {
                    lastSearchString = "";
                    adapter.search(lastSearchString);
                }

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (searchView.isProgrammaticCollapse()) {
                    return true;
                }

                if (!TextUtils.isEmpty(lastSearchString)) {
                    lastSearchString = "";
                    adapter.search(lastSearchString);
                }

                return true;
            }
        });

        return true;
    }

    @Override
    public void onDestroy() {
        try {
            // Posts a manual-filter refresh when the preference differs from the snapshot or the
            // exit check asks for one. Errors are ignored, so the adapter is still released.
            if (manualFilterState != AppUtils.isManualFilterEnabled() || isManualParseRequiredBasedOnStateOnExit()) {
                manualFilterState = AppUtils.isManualFilterEnabled();
                DownloadUtils.postEvent(getApplicationContext(), new ManualAdBlockRefreshEvent());
            }
        } catch (Throwable error) { /* ignore */ }

        // destroy empties both lists without notifying the view.
        if (adapter != null) adapter.destroy();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Both reset and refresh download every eligible source and parse if needed. Refresh
        // forces the download and reset does not.
        if (item.getItemId() == R.id.reset) {
            showUpdateFiltersDialog(adapter.getOriginalValues(), false, true, true);
        } else if (item.getItemId() == R.id.refresh) {
            showUpdateFiltersDialog(adapter.getOriginalValues(), true, true, true);
        } else if (item.getItemId() == R.id.add) {
            showAddOrEditFiltersDialog(-1, null);
        } else if (item.getItemId() == R.id.autoUpdateSettings) {
            // The dialog gets the shared flag so that it can mark a parse as pending.
            DownloadDialogs.showRefreshDialog(this, parsingRequired);
        } else if (item.getItemId() == R.id.help) {
            AppUtils.openUrlInBrowser(getApplicationContext(), "https://www.help.example/idmp/adblocker_tutorial", true, false);
        } else if (item.getItemId() == R.id.clearCache) {
            showDeleteCacheDialog(adapter.getOriginalValues(), false);
        } else if (item.getItemId() == R.id.whitelist) {
            startActivity(new Intent(this, AdblockWhitelistActivity.class));
        } else if (item.getItemId() == R.id.hostWhitelist) {
            startActivity(new Intent(this, HostsWhitelistManagement.class));
        } else if (item.getItemId() == R.id.badFilters) {
            startActivity(new Intent(this, BadFiltersManagement.class));
        } else if (item.getItemId() == R.id.resetAll) {
            showResetDialog();
        }

        return true;
    }

   /**
    * Downloads the given sources under a progress dialog. Only enabled web or local sources with
    * an address are kept, and none left leaves just a toast. A single selected source is handled
    * alone without parsing. Otherwise each source is downloaded in turn, every download that
    * returns true flags a parse, and with notifyFilterChanged that parse runs in the same task.
    * afterReset records the auto-update time after the parse.
    */
   private void showUpdateFiltersDialog(final Collection<AdblockFilterSource> filterSources, final boolean forceUpdate, final boolean notifyFilterChanged, final boolean afterReset) {
        List<AdblockFilterSource> temp = new ArrayList<>(filterSources.size());

        for (final AdblockFilterSource filterSource : filterSources) {
            if (filterSource.isEnabled() && (filterSource.getSourceType() == SourceType.WEB.getCode() || filterSource.getSourceType() == SourceType.LOCAL.getCode()) && !TextUtils.isEmpty(filterSource.getUrl()))
                temp.add(filterSource);
        }

        if (temp.size() > 0) {
            ProgressTask task = new ProgressTask(this, true) {
                // Registry shared with each download so that a cancel reaches the download in
                // progress. It is cancelled when the task is cancelled and reset on cleanup.
                private final CancelRegistry multiCall = new CancelRegistry();

                @Override
                public void onCancelled2() {
                    try {
                        multiCall.cancel();
                    } catch (Throwable error) { /* ignore */ }

                    super.onCancelled2();
                }

                @Override
                public void onCleanup() {
                    try {
                        multiCall.reset();
                    } catch (Throwable error) { /* ignore */ }

                    super.onCleanup();
                }

                @Override
                public void onPostExecute(Void value) {
                    adapter.notifyDataSetChanged();
                    setTotalCount();
                    AppUtils.toast(AdblockerSourceManagementActivity.this, getString(R.string.done));

                    super.onPostExecute(value);
                }

                @Override
                public Void doInBackground() throws Throwable {
                    if (temp.size() == 1 && temp.get(0).isSelected()) {
                        final AdblockFilterSource source = temp.get(0);
                        setDialogTitle(getDownloadingText(source));

                        if (DownloadUtils.downloadSource(AdblockerSourceManagementActivity.this, source, forceUpdate, AppUtils.getSettings(getApplicationContext()).getSavePath(), multiCall)){
                            // The inverted snapshot makes onDestroy post a manual refresh on exit.
                            manualFilterState = !AppUtils.isManualFilterEnabled();
                        }

                        // Validity is read from the file whether or not the download succeeded.
                        source.setValid(AppUtils.checkFile(source.getFilePath(true)));

                        // A cancelled download's record is not stored.
                        if (!multiCall.isCancelled())
                            DownloadManager2.getInstance(getApplicationContext()).updateSubscription(source);
                    } else {
                        File output1 = new File(getFilesDir(), "abnfp.bin");
                        File output2 = new File(getFilesDir(), "abnhp.bin");
                        File output3 = new File(getFilesDir(), "abcfp.bin");

                        // If any of these three files in the app's files directory is missing, a
                        // parse is flagged even when no download changes anything.
                        if(!output1.exists() || !output2.exists() || !output3.exists()) {
                            parsingRequired.set(true);
                        }

                        for (final AdblockFilterSource source : temp) {
                            setDialogTitle(getDownloadingText(source));

                            if (DownloadUtils.downloadSource(AdblockerSourceManagementActivity.this, source, forceUpdate, AppUtils.getSettings(getApplicationContext()).getSavePath(), multiCall))
                                parsingRequired.set(true);

                            source.setValid(AppUtils.checkFile(source.getFilePath(true)));

                            if (!multiCall.isCancelled())
                                DownloadManager2.getInstance(getApplicationContext()).updateSubscription(source);
                        }

                        if (notifyFilterChanged && parsingRequired.get()) {
                            setDialogTitle(getString(R.string.applyingFilters));
                            parse(this);

                            if (afterReset)
                                AppUtils.getSettings(getApplicationContext()).setLastAutoUpdate(System.currentTimeMillis(), true);
                        }
                    }

                    return null;
                }
            };

            task.execute();
        } else {
            AppUtils.toast(this, getString(R.string.noDownloadableFiltersFound));
        }
    }

    /**
     * Holds two lists. values is the rows on screen and is the list passed in; originalValues is
     * every source, kept as a copy. Search rebuilds values from originalValues, and edits go to
     * both lists so a source hidden by search is not lost.
     */
    public class AdblockerSourceListAdapter extends RecyclerView.Adapter<AdblockerSourceListAdapter.ViewHolder> {

        private final List<AdblockFilterSource> values;
        private final List<AdblockFilterSource> originalValues;
        /**
         * Highest sort id handed out so far, set from the loaded data after each load.
         */
        private int lastSortId = 0;

        public AdblockerSourceListAdapter(List<AdblockFilterSource> filterSources) {
            this.values = filterSources;
            this.originalValues = new ArrayList<>(filterSources);
        }

        /**
         * Appends to both lists. The active search is not reapplied, so the new row shows even if
         * it does not match the query.
         */
        public void add(final AdblockFilterSource item) {
            originalValues.add(item);
            values.add(item);
            notifyItemInserted(values.size() - 1);

            setVisibility(noRecord, values.size() == 0 ? TextView.VISIBLE : TextView.GONE);
            setTotalCount();
        }

        public void clear() {
            final int size = values.size();
            values.clear();
            originalValues.clear();
            if (size > 0) notifyItemRangeRemoved(0, size);
            setTotalCount();
        }

        public void destroy() {
            values.clear();
            originalValues.clear();
        }

        /**
         * True when another source of the same type has an address that AppUtils.urlMatches pairs
         * with sourceUrl. exceptId, when set, skips that source so an edited source does not match
         * itself; null checks them all.
         */
        public boolean exists(String exceptId, String sourceUrl, final int sourceType) {
            String tempSourceUrl;

            for (AdblockFilterSource source : originalValues) {
                if (sourceType == source.getSourceType() && (exceptId == null || !exceptId.equals(source.getId()))) {
                    tempSourceUrl = source.getUrl();

                    if (AppUtils.urlMatches(sourceUrl, tempSourceUrl))
                        return true;
                }
            }

            return false;
        }

        /**
         * Finds the first manual source in the full list and pairs it with its visible index,
         * using a null index when search hides it. Returns null when there is no manual source.
         */
        public UrlResult<Integer, AdblockFilterSource> getManualFilterSource() {
            AdblockFilterSource mFilterSource = null;

            for (final AdblockFilterSource filterSource : originalValues) {
                if (filterSource.getSourceType() == SourceType.MANUAL.getCode()) {
                    mFilterSource = filterSource;
                    break;
                }
            }

            if (mFilterSource != null) {
                int index = values.indexOf(mFilterSource);
                return new UrlResult<>(index != -1 ? index : null, mFilterSource);
            }

            return null;
        }

        /**
         * Pre-increment: with lastSortId 7 the call stores and returns 8.
         */
        public int getNextSortId() {
            return ++lastSortId;
        }

        /**
         * Sorting by index in descending order keeps earlier removals from shifting later indices.
         * Removing 5 and then 2 leaves both valid, whereas removing 2 first would move 5 to 4. The
         * indices are visible positions, so they must still match values when this runs. The
         * caller's list is sorted in place.
         */
        public void remove(final List<UrlResult<Integer, AdblockFilterSource>> filterSources) {
            if (filterSources == null || filterSources.size() == 0) return;

            Collections.sort(filterSources, (a, b) -> b.getFirst().compareTo(a.getFirst()));

            for (final UrlResult<Integer, AdblockFilterSource> removeItem : filterSources) {
                final int index = removeItem.getFirst();
                final AdblockFilterSource filterSource = values.remove(index);
                originalValues.remove(filterSource);
                notifyItemRemoved(index);
            }

            setTotalCount();
        }

        public void remove(final int position) {
            final AdblockFilterSource filterSource = values.remove(position);
            originalValues.remove(filterSource);
            notifyItemRemoved(position);

            setTotalCount();
        }

        /**
         * Drops both lists, loads the new sources into the full list and reapplies the current
         * query to rebuild the visible rows. A null or empty list leaves both lists empty.
         */
        public void replace(final List<AdblockFilterSource> items) {
            final int size = values.size();
            values.clear();
            originalValues.clear();

            if (size > 0) notifyItemRangeRemoved(0, size);

            if (items != null && items.size() > 0) originalValues.addAll(items);
            search(lastSearchString);

            setTotalCount();
        }

        /**
         * Empties and refills the visible rows, notifying removal and then insertion. A match is a
         * case-insensitive substring of the name or address, and null fields never match. For
         * example, "easy" matches a name "EasyList". A null or empty query shows every source.
         */
        public void search(@Nullable final String queryText) {
            final int size = values.size();
            values.clear();
            if (size > 0) notifyItemRangeRemoved(0, size);

            if (TextUtils.isEmpty(queryText)) {
                values.addAll(originalValues);
            } else {
                final String filterText = queryText.toLowerCase();
                final List<AdblockFilterSource> tempList = new ArrayList<>(originalValues.size());

                for (final AdblockFilterSource filterSource : originalValues) {
                    if ((filterSource.getName() != null && filterSource.getName().toLowerCase().contains(filterText)) || (filterSource.getUrl() != null && filterSource.getUrl().toLowerCase().contains(filterText))) {
                        tempList.add(filterSource);
                    }
                }

                values.addAll(tempList);
                tempList.clear();
            }

            if (values.size() > 0) notifyItemRangeInserted(0, values.size());
            setVisibility(noRecord, values.size() != 0 ? TextView.GONE : TextView.VISIBLE);
        }

        public void setLastSortId(final int sortId) {
            lastSortId = sortId;
        }

        /**
         * Swaps the entry by identity in both lists when a different object is given. The row and
         * the total are redrawn either way.
         */
        public void update(final int position, final AdblockFilterSource filterSource) {
            final AdblockFilterSource oldFilterSource = values.get(position);

            if (oldFilterSource != filterSource) {
                values.set(position, filterSource);

                final int index = originalValues.indexOf(oldFilterSource);
                if (index != -1) originalValues.set(index, filterSource);
            }

            notifyItemChanged(position);
            setTotalCount();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = getLayoutInflater().inflate(R.layout.list_item_sources, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final AdblockFilterSource item = values.get(position);

            holder.icon.setImageResource(DownloadUtils.getSourceIcon(item.getSourceType(), isDarkTheme()));
            holder.name.setText(item.getName());
            holder.date.setText(DownloadUtils.formatDate(AdblockerSourceManagementActivity.this, AppUtils.toTimestamp(item.getModifiedTime())));
            holder.count.setText(getString(R.string.filter_count_number, item.getFilterCount()));

            // Manual rows show no size text; other rows show the file size or N/A.
            if (item.getSourceType() == SourceType.MANUAL.getCode()) {
                holder.size.setText(null);
            } else {
                if (item.hasFileSize()) {
                    holder.size.setText(getString(R.string.fileStatus, AppUtils.formatSize(false, item.getSourceSize(), 1)));
                } else {
                    holder.size.setText(getString(R.string.fileStatus, "N/A"));
                }
            }

            // Events are suppressed around setChecked so that binding a recycled row does not run
            // the toggle listener and write the source.
            item.setSuppressEvents(true);
            holder.toggle.setChecked(item.isEnabled());
            item.setSuppressEvents(false);
        }

        @Override
        public int getItemCount() {
            return values.size();
        }

        public List<AdblockFilterSource> getOriginalValues() {
            return originalValues;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView icon;
            public TextView name;
            public TextView count;
            public TextView size;
            public TextView date;
            public ESwitch toggle;
            public View action;

            public ViewHolder(View view) {
                super(view);
                icon = view.findViewById(io.presage.R.id.icon);
                name = view.findViewById(R.id.name);
                count = view.findViewById(R.id.count);
                size = view.findViewById(R.id.size);
                date = view.findViewById(com.ironsource.adapters.facebook.R.id.date);
                toggle = view.findViewById(R.id.toggle);
                action = view.findViewById(R.id.action);

                // The manual source's state is saved as a preference; other sources are saved by
                // the download manager in the background. The total updates at once. Holders with
                // no adapter position are ignored.
                toggle.setOnCheckedChangeListener((button, checked) -> {
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    final AdblockFilterSource source = values.get(position);
                    if (source.isSuppressEvents()) return;

                    source.setEnabled(checked);
                    setTotalCount();

                    if (source.getSourceType() == SourceType.MANUAL.getCode()) {
                        AppUtils.setManualFilterEnabled(checked);
                    } else {
                        BackgroundTask<Void> task = new BackgroundTask<Void>(AdblockerSourceManagementActivity.this) {
                            @Override
                            public Void doInBackground() throws Throwable {
                                DownloadManager2.getInstance(getApplicationContext()).updateSubscription(source);

                                return null;
                            }

                            @Override
                            public void onSuccess2(Void value) throws Throwable {
                            }
                        };

                        task.execute();
                    }
                });

                // The action button anchors the popup menu, and tapping the row opens the details
                // anchored on that same button.
                action.setOnClickListener(p1 -> {
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    showFilterSourceMenu(p1, position, values.get(position));
                });

                view.setOnClickListener(p1 -> {
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    showFilterSourceInfo(action, position, values.get(position));
                });
            }
        }

    }

    /**
     * Initial loader. It shows the spinner and clears the list, initializes settings on first run,
     * loads the sources in the background, and then fills the adapter. The first time settings are
     * saved, or when the intent asked for it, the auto-update dialog opens once.
     */
    public class InitData extends BackgroundTask2<List<AdblockFilterSource>> {
        private boolean showFilterSettings;
        private final AtomicInteger lastSortId = new AtomicInteger(0);

        @Override
        public void onPreExecute() {
            setVisibility(mProgressBar, View.VISIBLE);
            setVisibility(total_count, View.GONE);
            setVisibility(noRecord, View.GONE);
            setVisibility(fab, View.GONE);
            adapter.clear();
        }

        @Override
        public List<AdblockFilterSource> doInBackground() {
            if (!AppUtils.getSettings(getApplicationContext()).isInitialized())
                AppUtils.getSettings(getApplicationContext()).initialize(true, true);

            // showFilterSettings is true only while settings were never saved; saving them here
            // keeps the dialog from showing on the next visit.
            showFilterSettings = !AppUtils.getSettings(getApplicationContext()).isSettingsSaved();
            if (showFilterSettings) AppUtils.getSettings(getApplicationContext()).saveSettings(true, true);

            return getSourcesFromDataBase(lastSortId);
        }

        @Override
        public void onPostExecute(final List<AdblockFilterSource> sources) {
            setVisibility(mProgressBar, View.GONE);
            setVisibility(total_count, View.VISIBLE);
            setVisibility(fab, View.VISIBLE);

            // The sort id counter starts from the value gathered during loading, so new sources
            // continue from it.
            adapter.setLastSortId(lastSortId.get());
            adapter.replace(sources);

            if (showFilterSettings || forceShowAutoUpdateMessage) {
                // Cleared so that a later load on this screen does not reopen the dialog.
                forceShowAutoUpdateMessage = false;
                DownloadDialogs.showRefreshDialog(AdblockerSourceManagementActivity.this, parsingRequired);
            }
        }
    }
}
