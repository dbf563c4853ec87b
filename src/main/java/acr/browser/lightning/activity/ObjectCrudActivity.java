/*
 * Shows the rows of one database table as a checkable list, with add, edit, delete, search, sort,
 * import, export and reset. Subclasses supply the table name, sort clause, row-to-record
 * conversion, text line format and which menu actions appear. The Adapter keeps two lists of the
 * same record objects: originalValues holds every loaded record and values holds the rows now
 * shown. search rebuilds values from originalValues. Bulk delete, import, reset and a sort change
 * reload through GetData, which clears the adapter, queries the table and then reapplies
 * lastSearchString.
 */
package acr.browser.lightning.activity;

import acr.browser.lightning.view.ESearchView;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.CheckBox;

import com.ironsource.adapters.aps.R;
import com.rengwuxian.materialedittext.ERecyclerView;

import app.core.MaterialDialog;
import core.AppUtils;
import app.core.BackgroundTask;
import app.core.BackgroundTask2;
import core.CompareHelper;
import app.core.DownloadManager2;
import core.SelectableRecord;
import app.core.SmartFile;

import idm.internet.download.manager.MyTextView;
import idm.internet.download.manager.DownloadUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * T must provide an id, a name, a checked flag, a sort key and regex matching, since the Adapter
 * and search rely on all five.
 */
public abstract class ObjectCrudActivity<T extends SelectableRecord> extends MyAppCompatActivity {

    /**
     * Empty-state label; it is shown whenever the visible list ends up empty, except while a
     * reload is in progress.
     */
    private MyTextView noRecord;
    private MaterialProgressBar mProgressBar;
    /**
     * Add button; it is hidden during a reload and shown again when GetData finishes or fails.
     */
    private View fab;
    private Adapter adapter;
    /**
     * Current search text; it stays null until the first query event. GetData.onPostExecute
     * reapplies it so a filter survives reloads.
     */
    private String lastSearchString;
    /**
     * Sort choice passed to getDatabaseTableSortBy; it is set from getSortId before the first load
     * and compared on each sort pick to skip needless reloads.
     */
    private int lastSortId = -1;

    /**
     * Records are matched by getId equality throughout, so a record with an existing id replaces
     * the old entry instead of being added twice.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            public CheckBox name;
            public View action;

            public ViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.name);
                action = view.findViewById(R.id.action);
            }
        }

        /**
         * The visible rows; onCreate passes a fresh empty list, which this adapter then owns and
         * mutates.
         */
        private final List<T> values;
        /**
         * Copied into its own ArrayList, so filtering values never shrinks this full set.
         */
        private final List<T> originalValues;

        public Adapter(List<T> values) {
            this.values = values;
            originalValues = new ArrayList<>(values);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder viewHolder = new ViewHolder(getLayoutInflater().inflate(R.layout.sui_activity_object_crud_list_item, parent, false));
            viewHolder.action.setOnClickListener(v -> {
                // NO_POSITION is returned while the holder is not bound to a current row, so a
                // click on it does nothing.
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                PopupMenu menu = new PopupMenu(ObjectCrudActivity.this, v);
                getMenuInflater().inflate(R.menu.sui_popup_object_crud_list, menu.getMenu());
                // The record is captured when the popup opens, so edit and delete act on it even
                // if the list changes before an item is picked; the position may be stale by then,
                // which is why update and remove fall back to an id scan.
                T record = values.get(position);

                menu.setOnMenuItemClickListener(item -> {
                    if (item.getItemId() == R.id.action_edit) {
                        onEditRecordAction(position, record);
                    } else if (item.getItemId() == R.id.action_delete) {
                        // Passing a one-element list with fromToolbar false makes deleteRecords
                        // ask the single-record confirmation.
                        ArrayList<T> records = new ArrayList<>(Collections.singletonList(record));
                        deleteRecords(records, false);
                    }

                    return true;
                });

                menu.show();
            });
            // Tapping a row toggles the flag on the shared record object, so getSelectedItems sees
            // it even after the search hides that row.
            viewHolder.itemView.setOnClickListener(v -> {
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                T record = values.get(position);
                record.setChecked(!record.isChecked());
                notifyItemChanged(position);
            });

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            T record = values.get(position);
            holder.name.setText(record.getName());
            // The checkbox state is always reset from the record, so a recycled view never keeps a
            // previous row's check.
            holder.name.setChecked(record.isChecked());
        }

        @Override
        public int getItemCount() {
            return values.size();
        }

        /**
         * Counts all loaded records regardless of the filter; deleteRecords uses it to detect an
         * empty table and exportData uses it as its loop bound.
         */
        public int getItemOriginalCount() {
            return originalValues.size();
        }

        /**
         * Upsert by id. For example, with originalValues ids [3, 5], adding id 5 replaces index 1
         * in place, while adding id 7 appends it and re-sorts the full list by getSortKey.
         */
        public void add(@NonNull T record) {
            int originalIndex = -1;
            for (int i = 0; i < originalValues.size(); i++) {
                if (originalValues.get(i).getId() == record.getId()) {
                    originalIndex = i;
                    break;
                }
            }

            if (originalIndex != -1) {
                originalValues.set(originalIndex, record);
            } else {
                originalValues.add(record);
                final CompareHelper compareHelper = new CompareHelper();
                Collections.sort(originalValues, (o1, o2) -> compareHelper.compare(o1.getSortKey(), o2.getSortKey()));
            }

            // In the visible list an existing id is replaced in place. A new one is appended at
            // the end, and the filter and sort order reach it only on the next search or reload.
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).getId() == record.getId()) {
                    values.set(i, record);

                    notifyItemChanged(i);
                    return;
                }
            }

            values.add(record);
            notifyItemInserted(values.size() - 1);
        }

        /**
         * showingProgress is true only from GetData.onPreExecute, so the empty-state label stays
         * hidden while records are loading.
         */
        public void clear(boolean showingProgress) {
            int beforeSize = values.size();
            originalValues.clear();
            values.clear();
            if (beforeSize > 0) {
                notifyItemRangeRemoved(0, beforeSize);
            }

            if (!showingProgress) {
                setVisibility(noRecord, values.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Updates the stored copy but never inserts one, so a record with an unknown id changes
         * nothing.
         */
        public void update(int position, @NonNull T record) {
            int originalIndex = -1;
            for (int i = 0; i < originalValues.size(); i++) {
                if (originalValues.get(i).getId() == record.getId()) {
                    originalIndex = i;
                    break;
                }
            }

            if (originalIndex != -1) {
                originalValues.set(originalIndex, record);
            }

            // Fast path when the caller's position still holds this id; otherwise the loop below
            // finds the row by id. If the row is filtered out of view, only originalValues
            // changes.
            if (position >= 0 && position < values.size() && values.get(position).getId() == record.getId()) {
                values.set(position, record);
                notifyItemChanged(position);

                return;
            }

            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).getId() == record.getId()) {
                    values.set(i, record);

                    notifyItemChanged(i);
                    return;
                }
            }
        }

        /**
         * Same lookup as update but removes the record. The visible row is removed only if the
         * search currently shows it.
         */
        public void remove(int position, @NonNull T record) {
            int originalIndex = -1;
            for (int i = 0; i < originalValues.size(); i++) {
                if (originalValues.get(i).getId() == record.getId()) {
                    originalIndex = i;
                    break;
                }
            }

            if (originalIndex != -1) {
                originalValues.remove(originalIndex);
            }

            if (position >= 0 && position < values.size() && values.get(position).getId() == record.getId()) {
                values.remove(position);
                notifyItemRemoved(position);

                return;
            }

            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).getId() == record.getId()) {
                    values.remove(i);

                    notifyItemRemoved(i);
                    return;
                }
            }
        }

        /**
         * Both lists get the same records, so any filter is dropped here; GetData.onPostExecute
         * reapplies the search afterwards.
         */
        public void replace(List<T> records) {
            int beforeSize = values.size();
            originalValues.clear();
            values.clear();
            if (beforeSize > 0) {
                notifyItemRangeRemoved(0, beforeSize);
            }

            // A null result is treated like an empty one and leaves both lists empty with the
            // empty-state label shown.
            if (records != null && records.size() > 0) {
                originalValues.addAll(records);
                values.addAll(records);

                notifyItemRangeInserted(0, records.size());
            }

            setVisibility(noRecord, values.size() == 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * Compares sizes only, so a search that matches every record reports false.
         */
        public boolean isFiltered() {
            return originalValues.size() != values.size();
        }

        public List<T> getValues() {
            return values;
        }

        public List<T> getOriginalValues() {
            return originalValues;
        }

        /**
         * Scans originalValues, so checked records hidden by the current search are included. An
         * empty result makes deleteRecords offer delete-all.
         */
        public List<T> getSelectedItems() {
            List<T> list = new ArrayList<>(originalValues.size());
            for (T t : originalValues) {
                if (t.isChecked()) {
                    list.add(t);
                }
            }

            return list;
        }

        /**
         * Rebuilds values from originalValues in stored order, then notifies a full removal
         * followed by a full insertion.
         */
        public void search(String searchString) {
            int beforeSize = values.size();
            values.clear();
            if (beforeSize > 0) {
                notifyItemRangeRemoved(0, beforeSize);
            }

            // A null or empty query shows every record.
            if (TextUtils.isEmpty(searchString)) {
                values.addAll(originalValues);
            } else {
                Pattern p;
                // The query is tried first as a case-insensitive regex. Input that is not valid
                // regex, such as "(abc", is quoted and matched as literal text.
                try {
                    p = Pattern.compile(searchString, Pattern.CASE_INSENSITIVE);
                } catch (PatternSyntaxException e) {
                    p = Pattern.compile(Pattern.quote(searchString), Pattern.CASE_INSENSITIVE);
                }
                final List<T> list = new ArrayList<>(originalValues.size());
                for (final T record : originalValues) {
                    if (record.matches(p)) {
                        list.add(record);
                    }
                }

                values.addAll(list);
                list.clear();
            }

            if (values.size() > 0) {
                notifyItemRangeInserted(0, values.size());
            }

            setVisibility(noRecord, values.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sui_activity_object_crud);

        mProgressBar = findViewById(R.id.progress_bar);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        ERecyclerView listView = findViewById(R.id.list);
        fab = findViewById(R.id.add);
        noRecord = findViewById(R.id.no_record);
        noRecord.setTextColor(AppUtils.getTextColor(getApplicationContext()));

        adapter = new Adapter(new ArrayList<>());

        listView.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, the full-range remove and insert notifications from search and
        // replace redraw at once instead of animating each row.
        listView.setItemAnimator(null);
        listView.setAdapter(adapter);

        toolbar.setTitle(getActivityTitle(this));
        // Any failure to install the toolbar as the action bar is ignored; the title, back icon
        // and click handler are still set on the toolbar itself.
        try {
            setSupportActionBar(toolbar);
        } catch (Exception ignored) {
        }
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(v -> {
            try {
                finish();
            } catch (Exception ignored) {
            }
        });

        fab.setOnClickListener(v -> onAddRecordAction());

        // The saved sort is read before the first GetData so the initial query already uses it.
        lastSortId = getSortId();
        new GetData().execute();
    }

    public abstract CharSequence getActivityTitle(Context context);

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first means each call rebuilds the menu from scratch instead of inflating items
        // a second time.
        menu.clear();
        getMenuInflater().inflate(getMenuXml(), menu);

        Context context = getApplicationContext();
        Integer sortColor = AppUtils.getSettings(context).getIconColor();

        // A menu from getMenuXml must contain every id looked up here, since findItem returns null
        // for a missing id and the setVisible calls below would then fail.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem sortItem = null;
        MenuItem helpItem = null;

        if (isImportSupported()) {
            menu.findItem(R.id.action_import).setVisible(true);
        }

        if (isExportSupported()) {
            menu.findItem(R.id.action_export).setVisible(true);
        }

        if (isResetSupported()) {
            menu.findItem(R.id.action_reset).setVisible(true);
        }

        if (isHelpSupported()) {
            helpItem = menu.findItem(R.id.action_help);
            helpItem.setVisible(true);
        }

        if (isSortSupported()) {
            sortItem = menu.findItem(R.id.action_sort);
            sortItem.setVisible(true);

            // The subclass hook marks the sort item that matches lastSortId.
            setMenuIdFromSortId(menu, lastSortId);
        }

        // Tint comes from the user's icon colour setting; a null setting leaves icons untinted.
        // helpItem and sortItem are still null when their feature is off.
        if (sortColor != null) {
            DownloadUtils.tintMenuItem(searchItem, sortColor, true);
            DownloadUtils.tintMenuItem(menu.findItem(R.id.action_delete), sortColor, true);
            DownloadUtils.tintMenuItem(helpItem, sortColor, true);
            DownloadUtils.tintMenuItem(sortItem, sortColor, true);
        }

        // The menu's search item must use ESearchView as its action view, or this cast throws.
        final ESearchView searchView = (ESearchView) searchItem.getActionView();
        EditText searchEditText = searchView.findViewById(com.amazon.aps.ads.R.id.search_src_text);
        Integer textColor = AppUtils.getSettings(context).getTextColor();
        if (textColor != null) {
            AppUtils.setCursorColor(searchEditText, textColor);
        }

        if (sortColor != null) {
            try {
                ImageView imageView = searchView.findViewById(com.amazon.aps.ads.R.id.search_close_btn);
                if (imageView != null) {
                    imageView.setColorFilter(sortColor);
                }

                if (searchEditText != null) {
                    searchEditText.setTextColor(sortColor);
                    // The mask keeps RGB and only the top alpha bit. For example, opaque
                    // 0xFF2196F3 becomes 0x802196F3, a half-transparent hint in the same colour.
                    searchEditText.setHintTextColor((sortColor & 0x80FFFFFF));
                }
            } catch (Throwable ignored) {
            }
        }

        if (searchEditText != null) {
            searchEditText.setHint(R.string.action_search);
            if (sortColor == null) {
                // Without a configured colour, the hint is derived the same way from the field's
                // current text colour.
                searchEditText.setHintTextColor((searchEditText.getCurrentTextColor() & 0x80FFFFFF));
            }
        } else {
            // Fallback when the inner text field is not found: only a query hint is set, and it
            // uses a different string.
            searchView.setQueryHint(getString(R.string.search_hint));
        }

        // Filter the list as the query text changes
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Query events fired while the view reports a programmatic collapse are ignored,
                // so that collapse does not refilter the list.
                if (searchView.isProgrammaticCollapse()) {
                    return true;
                }

                // Submit and change share lastSearchString, so the same text arriving through both
                // callbacks runs the search only once.
                if (!AppUtils.isSameString(query, lastSearchString)) {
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

                if (!AppUtils.isSameString(newText, lastSearchString)) {
                    lastSearchString = newText;
                    adapter.search(lastSearchString);
                }

                return true;
            }
        });

        // Clear the filter when the search view expands or collapses
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (searchView.isProgrammaticCollapse()) {
                    return true;
                }

                // Opening the search resets the filter only if one is active, restoring the full
                // list.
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

                // Closing the search likewise clears any active filter so all records show again.
                if (!TextUtils.isEmpty(lastSearchString)) {
                    lastSearchString = "";
                    adapter.search(lastSearchString);
                }

                return true;
            }
        });

        return true;
    }

    /**
     * Subclasses may override this to supply another menu; it must still contain the ids used in
     * onCreateOptionsMenu and onOptionsItemSelected.
     */
    public int getMenuXml() {
        return R.menu.sui_menu_object_crud;
    }

    public abstract boolean isImportSupported();

    public abstract boolean isExportSupported();

    public abstract boolean isResetSupported();

    public abstract boolean isHelpSupported();

    public abstract boolean isSortSupported();

    /**
     * Default hooks do nothing and return -1. With them every sort pick maps to -1, which equals
     * lastSortId, so no reload ever happens.
     */
    public void setMenuIdFromSortId(Menu menu, int sortId) {
    }

    public int getSortId() {
        return -1;
    }

    public void saveSortId(int sortId) {

    }

    public int getSortIdFromMenuId(int menuId) {
        return -1;
    }

    /**
     * Every action's exceptions, including those from the subclass hooks, are caught here and
     * shown as an error; the method always reports the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        try {
            // Sort options are recognised by their group id, so any item in that group goes
            // through getSortIdFromMenuId.
            if (item.getGroupId() == R.id.action_sort_name) {
                int menuId = item.getItemId();
                int sort = getSortIdFromMenuId(menuId);

                item.setChecked(!item.isChecked());
                // Reloads only when the sort actually changes. The choice is saved before the
                // reload, so it persists even if the query fails.
                if (sort != lastSortId) {
                    lastSortId = sort;
                    saveSortId(sort);

                    new GetData().execute();
                }
            } else if (item.getItemId() == R.id.action_help) {
                showHelp();
            } else if (item.getItemId() == R.id.action_delete) {
                // With nothing checked the list is empty, which makes deleteRecords ask to delete
                // every record.
                deleteRecords(adapter.getSelectedItems(), true);
            } else if (item.getItemId() == R.id.action_import) {
                importData();
            } else if (item.getItemId() == R.id.action_export) {
                exportData();
            } else if (item.getItemId() == R.id.action_reset) {
                // The reset dialog cannot be dismissed by tapping outside; resetData runs only on
                // Yes, and its errors are shown as an error message.
                new MaterialDialog.Builder(this)
                        .title(R.string.title_warning)
                        .cancelable(false)
                        .content(R.string.message_confirm_reset, getString(R.string.reset_confirmation_message, getString(R.string.title_online_help)))
                        .positiveText(getString(R.string.action_yes))
                        .negativeText(getString(R.string.action_no))
                        .onPositive((dialog, which) -> {
                            try {
                                resetData();
                            } catch (Exception e) {
                                AppUtils.showError(getApplicationContext(), e);
                            }
                        }).show();
            }
        } catch (Throwable e) {
            AppUtils.showError(getApplicationContext(), e);
        }

        return true;
    }

    /**
     * Parses the asset from getResetAssetFile one line at a time, skipping lines that parse to
     * null, saves the records with silent set to false, then reloads and confirms. A subclass
     * enabling reset must override both getResetAssetFile and getImportRecordFromData, whose
     * defaults throw.
     */
    public void resetData() throws Exception {
        new BackgroundTask<Void>(this) {

            @Override
            public Void doInBackground() throws Throwable {
                BufferedReader reader = null;
                try {
                    AssetManager assetManager = getAssets();
                    reader = new BufferedReader(new InputStreamReader(assetManager.open(getResetAssetFile())));
                    List<T> records = new ArrayList<>();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        T record = getImportRecordFromData(line);
                        if (record != null) {
                            records.add(record);
                        }
                    }

                    // The reader is closed before saving so the asset is not held open during
                    // saveRecords; the finally block still closes it when parsing fails.
                    AppUtils.closeQuietly(reader);
                    saveRecords(records, false);
                } finally {
                    AppUtils.closeQuietly(reader);
                }

                return null;
            }

            @Override
            public void onSuccess2(Void object) throws Throwable {
                new GetData().execute();
                AppUtils.toast(getApplicationContext(), getString(R.string.record_reset));
            }
        }.execute();
    }

    /**
     * Default has no asset, so reset fails unless a subclass overrides this.
     */
    public String getResetAssetFile() throws Exception {
        throw new Exception("Not implemented");
    }

    public abstract void showHelp();

    public abstract void onEditRecordAction(int position, T record);

    /**
     * Overrides must call super, which removes the row from the list through deleteRecord.
     */
    @CallSuper
    public void onDeleteRecordAction(int position, T record) {
        deleteRecord(position, record);
    }

    /**
     * Three cases. Nothing given and nothing loaded shows a "no record" toast with no dialog.
     * Nothing given with rows loaded asks to delete all. Otherwise it asks for one or several
     * records, depending on fromToolbar.
     */
    private void deleteRecords(final Collection<T> records, final boolean fromToolbar) {
        if (records.size() == 0 && adapter.getItemOriginalCount() == 0) {
            AppUtils.toast(ObjectCrudActivity.this, getString(R.string.no_record));

            return;
        }

        MaterialDialog.Builder b = new MaterialDialog.Builder(this)
                .title(R.string.title_warning)
                .cancelable(false);

        int messageId;
        if (records.size() == 0) {
            messageId = R.string.message_confirm_delete_all;
        } else {
            if (fromToolbar) {
                messageId = R.string.multi_delete_confirmation;
            } else {
                messageId = R.string.delete_confirmation;
            }
        }

        b.content(messageId)
                .positiveText(getString(R.string.action_yes))
                .negativeText(getString(R.string.action_no))
                .onPositive((dialog, which) -> new BackgroundTask<Integer>(ObjectCrudActivity.this) {

                    @Override
                    public Integer doInBackground() throws Throwable {
                        // Delete-all clears the whole table and reports the loaded count. For
                        // example, 12 loaded records give a "12 deleted" toast.
                        if (records.size() == 0) {
                            DownloadManager2 dm = DownloadManager2.getInstance(getApplicationContext());
                            dm.clearTable(getDatabaseTableName());
                            return adapter.getItemOriginalCount();
                        }

                        // Ids go into a set, so duplicate records collapse. The reported count is
                        // the number of distinct ids requested, not a count read back from the
                        // database.
                        Set<Long> ids = new HashSet<>(records.size());
                        for (SelectableRecord record : records) {
                            ids.add(record.getId());
                        }

                        final DownloadManager2 dm = DownloadManager2.getInstance(getApplicationContext());
                        dm.deleteByIds(getDatabaseTableName(), ids);
                        return ids.size();
                    }

                    @Override
                    public void onSuccess2(Integer deletedCount) throws Throwable {
                        // The non-cancelable dialog is dismissed here after the database work, and
                        // the list is then reloaded from the table.
                        dialog.dismiss();
                        new GetData().execute();
                        if (deletedCount != null && deletedCount > 0) {
                            AppUtils.toast(getApplicationContext(), getString(R.string.del_success, deletedCount));
                        } else {
                            AppUtils.toast(getApplicationContext(), getString(R.string.nothing_to_delete));
                        }
                    }
                }.execute()).show();
    }

    public abstract void onAddRecordAction();

    /**
     * These three only mirror a change into the adapter without a reload; the database is not
     * touched here, so subclasses persist changes themselves.
     */
    public void updateRecord(int position, T record) {
        adapter.update(position, record);
    }

    public void addRecord(T record) {
        adapter.add(record);
    }

    public void deleteRecord(int position, T record) {
        adapter.remove(position, record);
    }

    /**
     * Importing/Exporting section
     */
    private void exportData() throws Exception {
        // An empty picked path aborts with a toast. Otherwise a new file is created in that folder
        // with a fixed prefix plus the formatted current date and a .txt extension.
        DownloadUtils.pickExportPath(this, path -> {
            if (TextUtils.isEmpty(path)) {
                AppUtils.toast(getApplicationContext(), getString(R.string.invalid_export_path));
                return;
            }

            new BackgroundTask<Void>(ObjectCrudActivity.this) {

                @Override
                public Void doInBackground() throws Throwable {
                    SmartFile dir = new SmartFile(path);
                    String filename = "1DM_Open_url_in_app_mapping_" + AppUtils.dateFormat.format(new Date()) + ".txt";
                    SmartFile backupFile = new SmartFile(dir, filename);

                    OutputStream os = null;
                    try {
                        os = backupFile.openOutputStream();
                        // Exports every loaded record, including those hidden by the search, one
                        // getExportDataForRecord line each followed by a newline. getBytes uses
                        // the platform default charset.
                        for (int i = 0; i < adapter.getItemOriginalCount(); i++) {
                            T record = adapter.getOriginalValues().get(i);
                            String message = getExportDataForRecord(record);
                            os.write(message.getBytes());
                            os.write("\n".getBytes());
                        }

                        os.flush();
                    } catch (Throwable e) {
                        AppUtils.closeQuietly(os);
                        AppUtils.deleteQuietly(backupFile);
                        throw e;
                    }

                    AppUtils.closeQuietly(os);

                    return null;
                }

                @Override
                public void onSuccess2(Void object) throws Throwable {
                    AppUtils.toast(getApplicationContext(), getString(R.string.export_done));
                }
            }.execute();
        });
    }

    /**
     * Reads the picked file line by line, skipping lines that parse to null, then saves with
     * silent set to true, reloads and confirms. InputStreamReader uses the platform default
     * charset here.
     */
    private void importData() throws Exception {
        DownloadUtils.pickImportPath(this, path -> {
            if (TextUtils.isEmpty(path)) {
                AppUtils.toast(getApplicationContext(), getString(R.string.invalid_import_path));
                return;
            }

            new BackgroundTask<Void>(ObjectCrudActivity.this) {
                @Override
                public Void doInBackground() throws Throwable {
                    SmartFile file = new SmartFile(path);
                    BufferedReader reader = null;
                    try {
                        List<T> records = new ArrayList<>();
                        reader = new BufferedReader(new InputStreamReader(file.openInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            T record = getImportRecordFromData(line);
                            if (record != null) {
                                records.add(record);
                            }
                        }

                        // Closed before saveRecords so the file is not held open while saving;
                        // finally covers the failure path.
                        AppUtils.closeQuietly(reader);
                        saveRecords(records, true);
                    } finally {
                        AppUtils.closeQuietly(reader);
                    }

                    return null;
                }

                @Override
                public void onSuccess2(Void object) throws Throwable {
                    new GetData().execute();
                    AppUtils.toast(getApplicationContext(), getString(R.string.import_done));
                }
            }.execute();
        });
    }

    @NonNull
    public String getExportDataForRecord(T record) throws Exception {
        throw new Exception("Not implemented");
    }

    @Nullable
    public T getImportRecordFromData(String line) throws Exception {
        throw new Exception("Not implemented");
    }

    /**
     * silent is true for import and false for reset.
     */
    public abstract void saveRecords(List<T> records, boolean silent);

    /**
     * Called once per row right after moveToNext, so it should read the current row without moving
     * the cursor, or rows would be skipped.
     */
    public abstract T getNextRecord(Cursor cursor);

    /**
     * Queries the table in the order from getDatabaseTableSortBy(lastSortId) and builds one record
     * per row; an empty table yields a new empty list. The finally block closes the cursor whether
     * or not building fails.
     */
    public List<T> getAllRecordsFromDatabase() {
        Cursor cursor = null;
        try {
            DownloadManager2 dm = DownloadManager2.getInstance(getApplicationContext());
            cursor = dm.queryTable(getDatabaseTableName(), getDatabaseTableSortBy(lastSortId));
            int count = cursor.getCount();

            if (count > 0) {
                List<T> records = new ArrayList<>(count);
                while (cursor.moveToNext()) {
                    T record = getNextRecord(cursor);
                    records.add(record);
                }

                return records;
            }

            return new ArrayList<>(0);
        } finally {
            AppUtils.closeCursor(cursor);
        }
    }

    @NonNull
    public abstract String getDatabaseTableName();

    @Nullable
    public abstract String getDatabaseTableSortBy(int lastSortId);

    /**
     * Async tasks section
     */
    public class GetData extends BackgroundTask2<List<T>> {

        @Override
        public List<T> doInBackground() {
            // The whole table is read on each reload; there is no incremental refresh.
            return getAllRecordsFromDatabase();
        }

        @Override
        public void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
            fab.setVisibility(View.GONE);
            adapter.clear(true);
            noRecord.setVisibility(View.GONE);
        }

        @Override
        public void onError(Throwable e) {
            // On failure the progress bar and add button are restored, but the list stays empty
            // and the empty-state label stays hidden.
            mProgressBar.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);

            AppUtils.showError(getApplicationContext(), e);
        }

        @Override
        public void onPostExecute(List<T> result) {
            mProgressBar.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);

            // replace shows every record, then the saved query narrows it. For example, with
            // lastSearchString "mail", all 20 reloaded records are shown first and then filtered
            // down to the matches.
            adapter.replace(result);
            if (!TextUtils.isEmpty(lastSearchString)) {
                adapter.search(lastSearchString);
            }
        }
    }
}
