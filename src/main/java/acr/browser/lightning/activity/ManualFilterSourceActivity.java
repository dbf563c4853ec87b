/*
 * Lets the user view, search, add, edit and delete manually entered filter entries kept in a
 * filter database, shown as a list. InitData loads every stored entry off the main thread and
 * hands it to FilterListAdapter.replace. The adapter keeps a full copy of the entries plus a
 * search-filtered visible list. Each add, edit or delete dialog writes to the database in a
 * BackgroundTask, then either patches the adapter or reloads it through InitData. The adapter's
 * selection drives the toolbar title, the edit menu item and the back behavior. A successful
 * change sets parsingRequired, so onDestroy posts a refresh event, and finish returns the entry
 * count to the caller.
 */
package acr.browser.lightning.activity;

import acr.browser.lightning.utils.ManualAdBlockRefreshEvent;
import acr.browser.lightning.view.ESearchView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.adapters.aps.R;
import com.rengwuxian.materialedittext.EImageView;

import app.core.MaterialDialog;
import app.core.BackgroundTask;
import app.core.FilterDatabase;
import app.core.LabelledCount;
import app.core.BackgroundTask2;
import core.AppUtils;

import idm.internet.download.manager.DownloadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ManualFilterSourceActivity extends MyAppCompatActivity {
    private MaterialProgressBar mProgressBar;
    private FilterListAdapter adapter;
    private Toolbar toolbar;
    /**
     * Set only in success callbacks after a database write has completed, and read once in
     * onDestroy to decide whether to post ManualAdBlockRefreshEvent.
     */
    private final AtomicBoolean parsingRequired = new AtomicBoolean(false);
    private TextView noRecord;
    private View fab;
    /**
     * The last query applied to the adapter. It starts null, which TextUtils.isEmpty treats as no
     * filter, so replace shows every entry until a query is typed. replace reapplies it, so
     * InitData reloads keep the current filter.
     */
    private String lastSearchString;

    /**
     * Asks for confirmation in a dialog that cannot be cancelled. On OK, the whole database is
     * cleared in the background, and on success the adapter is emptied. The dialog is handed to
     * BackgroundTask and dismissed only in onSuccess2.
     */
    private void deleteAllRecords() {
        new MaterialDialog.Builder(this).
            title(R.string.title_warning).
            cancelable(false).
            content(R.string.dialog_text_to_delete_all).
            positiveText(getString(R.string.action_ok)).
            negativeText(getString(R.string.action_no)).
            onPositive((dialog, which) -> new BackgroundTask<Void>(dialog) {

                @Override
                public Void doInBackground() throws Throwable {
                    FilterDatabase db = DownloadUtils.getFilterDatabase(getApplicationContext());
                    // A null database becomes a thrown exception, which stops the task before
                    // clearAll runs.
                    if (db == null) throw new Exception("Unable to open database");
                    db.clearAll();
                    return null;
                }

                @Override
                public void onSuccess2(Void aVoid) throws Throwable {
                    // The adapter is cleared here, after the database call has returned, not when
                    // the user confirms.
                    parsingRequired.set(true);
                    AppUtils.toast(ManualFilterSourceActivity.this, getString(R.string.info_action_success));
                    dialog.dismiss();
                    adapter.clear();
                }
            }.execute()).show();
    }

    /**
     * single only picks the confirmation text (one record or several records). Both cases delete
     * selected from the database and then remove the same records from the adapter. Callers pass
     * either a one-element list from a row's delete button or the adapter's current selection.
     */
    private void deleteRecords(Collection<LabelledCount> selected, boolean single) {
        new MaterialDialog.Builder(this).
            title(R.string.title_warning).
            cancelable(false).
            content(single ? R.string.dialog_text_to_delete_selected_record : R.string.dialog_text_to_delete_multi_selected).
            positiveText(getString(R.string.action_ok)).
            negativeText(getString(R.string.action_no)).
            onPositive((dialog, which) -> new BackgroundTask<Void>(dialog) {

                @Override
                public Void doInBackground() throws Throwable {
                    FilterDatabase db = DownloadUtils.getFilterDatabase(getApplicationContext());
                    if (db == null) throw new Exception("Unable to open database");
                    db.deleteFilters(selected);
                    return null;
                }

                @Override
                public void onSuccess2(Void aVoid) throws Throwable {
                    parsingRequired.set(true);
                    AppUtils.toast(ManualFilterSourceActivity.this, getString(R.string.info_action_success));
                    dialog.dismiss();
                    // adapter.remove also clears the selection, which restores the default toolbar
                    // title and shows the edit action again.
                    adapter.remove(selected);
                }
            }.execute()).show();
    }

    /**
     * Opens one multi-line dialog prefilled with every stored label, one per line. The labels come
     * from originalValues, so an active search does not hide entries from this editor. On update,
     * the text is parsed back into entries and passed to addFilters with true, where the add
     * dialog passes false. The list is then reloaded from the database with InitData rather than
     * patched in place.
     */
    private void editRecords() {
        try {
            StringBuilder builder = new StringBuilder();
            // Every label is followed by a newline, so labels A, B and C give "A\nB\nC\n". The
            // trailing empty line is dropped again by the emptiness check when the text is parsed.
            for (LabelledCount lc : adapter.getOriginalValues())
                builder.append(lc.getLabel()).append("\n");

            new MaterialDialog.Builder(this).
                title(R.string.title_edit).
                autoDismiss(false).
                canceledOnTouchOutside(false).
                cancelable(false).
                inputType(InputType.TYPE_CLASS_TEXT).
                input(getString(R.string.hint_domain), builder, true, (dialog1, input) -> {
                }).
                alwaysCallInputCallback(true).
                positiveText(getString(R.string.action_update)).
                negativeText(getString(R.string.action_cancel)).
                onNegative((dialog, which) -> dialog.dismiss()).
                onPositive((dialog2, which) -> new BackgroundTask<Void>(dialog2) {

                    @Override
                    public Void doInBackground() throws Throwable {
                        FilterDatabase db = DownloadUtils.getFilterDatabase(getApplicationContext());
                        if (db == null) throw new Exception("Unable to open database");

                        //split string
                        String[] arr = getTrimmedText(dialog2.getInputEditText()).split("\r?\n");
                        // Splitting on \r?\n accepts both line endings, each piece is trimmed and
                        // blanks are dropped. The LinkedHashSet keeps the first of exact
                        // duplicates in typed order, so "A\r\n  B \n\nA" yields [A, B].
                        Collection<String> filters = new LinkedHashSet<>(arr.length);
                        for (String f : arr) {
                            String filter = f.trim();
                            if (!TextUtils.isEmpty(filter))
                                filters.add(filter);
                        }
                        db.addFilters(filters, true);
                        filters.clear();
                        return null;
                    }

                    @Override
                    public void onSuccess2(Void aVoid) throws Throwable {
                        parsingRequired.set(true);
                        AppUtils.toast(ManualFilterSourceActivity.this, getString(R.string.info_action_success));
                        // The adapter is rebuilt from what the database now holds instead of from
                        // the typed text, and replace reapplies the current search string.
                        new InitData().execute();
                        dialog2.dismiss();
                    }
                }.execute()).show();
        } catch (Throwable e) {
            // Only errors raised while building or showing the dialog land here; the background
            // task runs later, outside this try.
            AppUtils.showError(this, e.getMessage());
        }
    }

    /**
     * Opens an empty multi-line input dialog. On update, only non-blank lines not already listed
     * (ignoring case) are written with addFilters(..., false). The list is reloaded and the change
     * flag set only when at least one line was new. The dialog closes after every successful run,
     * including empty input.
     */
    private void showManualFilterSourceAddCombinedInfo() {
        try {
            new MaterialDialog.Builder(this).
                title(R.string.action_add).
                autoDismiss(false).
                canceledOnTouchOutside(false).
                cancelable(false).
                inputType(InputType.TYPE_CLASS_TEXT).
                input(getString(R.string.hint_domain), null, true, (dialog1, input) -> {
                }).
                alwaysCallInputCallback(true).
                positiveText(getString(R.string.action_update)).
                negativeText(getString(R.string.action_cancel)).
                onNegative((dialog, which) -> dialog.dismiss()).
                onPositive((dialog2, which) -> new BackgroundTask<Void>(dialog2) {
                    // Written in doInBackground and read in onSuccess2. It skips the toast, the
                    // reload and the refresh flag when every typed line was blank or already
                    // listed.
                    private boolean filtersAdded = false;

                    @Override
                    public Void doInBackground() throws Throwable {
                        FilterDatabase db = DownloadUtils.getFilterDatabase(getApplicationContext());
                        if (db == null) throw new Exception("Unable to open database");

                        String txt = getTrimmedText(dialog2.getInputEditText());
                        // Empty input returns before any database call, leaving filtersAdded
                        // false, so onSuccess2 only dismisses the dialog.
                        if (TextUtils.isEmpty(txt)) return null; //nothing to add

                        //split string
                        String[] arr = txt.split("\r?\n");
                        Collection<String> filters = new LinkedHashSet<>(arr.length);
                        // The existing labels are collected from originalValues, the full list, so
                        // an entry hidden by the current search still counts as already present.
                        Set<String> existingFilters = new HashSet<>(adapter.getOriginalValues().size());
                        for (LabelledCount lc : adapter.getOriginalValues())
                            existingFilters.add(lc.getLabel().toUpperCase());
                        for (String f : arr) {
                            String filter = f.trim();
                            // Matching against existing filters compares the upper-cased text,
                            // so "ADS.COM" is skipped when "ads.com" is already listed.
                            // Duplicates within the typed text are collapsed by the LinkedHashSet
                            // only when they match exactly, keeping the first one in typed order.
                            if (!TextUtils.isEmpty(filter) && !existingFilters.contains(filter.toUpperCase()))
                                filters.add(filter);
                        }
                        existingFilters.clear();

                        db.addFilters(filters, false);
                        // Example: with "Tracker" stored, typing "tracker\nBanner\n\nBanner"
                        // leaves [Banner], so this becomes true. Typing only "TRACKER" leaves an
                        // empty set, so it stays false.
                        filtersAdded = filters.size() > 0;
                        filters.clear();
                        return null;
                    }

                    @Override
                    public void onSuccess2(Void aVoid) throws Throwable {
                        if (filtersAdded) {

                            parsingRequired.set(true);

                            AppUtils.toast(ManualFilterSourceActivity.this, getString(R.string.info_action_success));
                            new InitData().execute();
                        }
                        // Dismissed whether or not anything was added, so a submission made only
                        // of duplicates closes without a message.
                        dialog2.dismiss();
                    }
                }.execute()).show();
        } catch (Throwable e) {
            AppUtils.showError(this, e.getMessage());
        }
    }

    /**
     * Refreshes the toolbar from the selection count. With any selection, the edit action is
     * hidden and the title shows the count. Otherwise the edit action returns and the default
     * title is restored. It does nothing while toolbar or adapter is still unset.
     */
    private void toggleMultiSelect() {
        if (toolbar == null || adapter == null) return;
        int selCount = adapter.getSelectedCount();
        MenuItem item = toolbar.getMenu().findItem(R.id.action_edit);
        // findItem can return null before the options menu has been inflated.
        if (item != null) item.setVisible(selCount <= 0);
        toolbar.setTitle(selCount > 0 ? getString(R.string.label_n_selected, selCount) : getString(R.string.action_manual_sources));
    }

    /**
     * Returns, with RESULT_OK, the size of the full entry list under "extra_count", not the size
     * of the filtered list. If the adapter was never created, no result is set.
     */
    @Override
    public void finish() {
        if (adapter != null) {
            Intent intent = new Intent();
            intent.putExtra("extra_count", adapter.getItemOriginalCount());
            setResult(Activity.RESULT_OK, intent);
        }

        super.finish();
    }

    /**
     * A back press with rows selected only clears the selection. The activity closes on a later
     * press, once nothing is selected.
     */
    @Override
    public void onBackPressed() {
        FilterListAdapter ad = adapter;
        if (ad == null || ad.getSelectedCount() <= 0) {
            super.onBackPressed();
        } else {
            ad.clearSelection();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_list_a);
        toolbar = findViewById(R.id.toolbar);
        RecyclerView rv = findViewById(R.id.rv);
        mProgressBar = findViewById(R.id.pbar);
        fab = findViewById(R.id.fab);
        noRecord = findViewById(R.id.no_record);
        noRecord.setTextColor(AppUtils.getTextColor(getApplicationContext()));

        toolbar.setTitle(getString(R.string.action_manual_sources));
        try {
            setSupportActionBar(toolbar);
        } catch (Exception ignored) {
        }

        // The adapter starts empty and is filled by InitData at the end of onCreate. Its
        // constructor copies the list, so values and originalValues are separate lists from the
        // start.
        adapter = new FilterListAdapter(new ArrayList<>(0));
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        // The navigation button mirrors onBackPressed: it clears a selection first and otherwise
        // calls finish, which also sets the result count.
        toolbar.setNavigationOnClickListener(view -> {
            try {
                FilterListAdapter ad = adapter;
                if (ad == null || ad.getSelectedCount() <= 0) {
                    finish();
                } else {
                    ad.clearSelection();
                }
            } catch (Exception ignored) {
            }
        });

        rv.setLayoutManager(new LinearLayoutManager(this));
        // Item animations are off. search and replace remove and reinsert every row through range
        // notifications on each query change.
        rv.setItemAnimator(null);
        rv.setAdapter(adapter);
        fab.setOnClickListener(view -> showManualFilterSourceAddCombinedInfo());
        new InitData().execute();
    }

    /**
     * Inflates the menu and tints the search, edit and delete icons and the search field when the
     * settings supply colors. It then wires the search view so that query text, expand and
     * collapse all feed adapter.search.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.manual_filter_source_menu, menu);

        // A null color means no tint, and every tint step below is skipped.
        Integer iconColor = AppUtils.getSettings(getApplicationContext()).getIconColor();
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);

        if (iconColor != null) {
            DownloadUtils.tintMenuItem(searchMenuItem, iconColor, true);
            DownloadUtils.tintMenuItem(menu.findItem(R.id.action_edit), iconColor, true);
            DownloadUtils.tintMenuItem(menu.findItem(R.id.action_delete), iconColor, true);
        }

        ESearchView searchView = (ESearchView) searchMenuItem.getActionView();
        final EditText searchViewTextView = searchView.findViewById(androidx.appcompat.R.id.search_src_text);

        Integer textColor = AppUtils.getSettings(getApplicationContext()).getSearchTextColor();
        if (textColor != null) AppUtils.applyTextColor(searchViewTextView, textColor);
        if (iconColor != null) {
            try {
                ImageView searchImage = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
                if (searchImage != null) searchImage.setColorFilter(iconColor);
                if (searchViewTextView != null) {
                    searchViewTextView.setTextColor(iconColor);
                    // ANDing with 0x80ffffff keeps the RGB bits and only the top bit of alpha. An
                    // opaque 0xFF336699 becomes 0x80336699, a half-transparent hint, while any
                    // alpha below 0x80 becomes fully transparent.
                    searchViewTextView.setHintTextColor(iconColor & 0x80ffffff);
                }
            } catch (Throwable ignore) {
            }
        }

        if (searchViewTextView != null) {
            searchViewTextView.setHint(R.string.search_hint);
            // Without an icon color, the hint color is derived the same way from the field's
            // current text color.
            if (iconColor == null)
                searchViewTextView.setHintTextColor(searchViewTextView.getCurrentTextColor() & 0x80ffffff);
        } else {
            // If the inner text field is not found, the hint is set through the SearchView API
            // instead.
            searchView.setQueryHint(getString(R.string.search_hint));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // While ESearchView reports a programmatic collapse, query events are consumed
                // without touching the list.
                if (searchView.isProgrammaticCollapse()) return true;
                // isSameText avoids a redundant search when the text has not changed. Each search
                // rebuilds the whole visible list and drops the selection.
                if (!AppUtils.isSameText(query, lastSearchString)) {
                    lastSearchString = query;
                    adapter.search(lastSearchString);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (searchView.isProgrammaticCollapse()) return true;
                if (!AppUtils.isSameText(query, lastSearchString)) {
                    lastSearchString = query;
                    adapter.search(lastSearchString);
                }
                return true;
            }
        });

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (searchView.isProgrammaticCollapse()) return true;
                // Expanding or collapsing resets the filter to "" only when one is active, so an
                // unfiltered list is not rebuilt for nothing.
                if (!TextUtils.isEmpty(lastSearchString)) {
                    lastSearchString = "";
                    adapter.search(lastSearchString);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (searchView.isProgrammaticCollapse()) return true;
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
     * Releases the adapter's lists, then posts ManualAdBlockRefreshEvent only if some add, edit or
     * delete succeeded while this activity was alive.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FilterListAdapter ad = adapter;
        if (ad != null) ad.destroy();
        if (parsingRequired.get())
            DownloadUtils.postEvent(getApplicationContext(), new ManualAdBlockRefreshEvent());
    }

    /**
     * Delete acts on the selection when one exists and on every entry otherwise. With no stored
     * entries at all, it shows an error instead of a dialog. Every item returns true, whether
     * handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            editRecords();
        } else if (item.getItemId() == R.id.action_delete) {
            if (adapter.getItemOriginalCount() > 0) {
                if (adapter.getSelectedCount() > 0)
                    deleteRecords(adapter.getSelected(), false);
                else deleteAllRecords();
            } else {
                AppUtils.showError(ManualFilterSourceActivity.this, getString(R.string.nothing_to_delete));
            }
        }
        return true;
    }

    /**
     * Keeps originalValues, the full list in load order, and values, the subset shown for the
     * current search, and mutations update both. mSelection maps record id to record in the order
     * the records were chosen. Any non-empty selection switches every row into multi-select mode.
     */
    public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.ViewHolder> {

        private final List<LabelledCount> values;
        private final List<LabelledCount> originalValues;
        /**
         * Keyed by getId, so an entry stays selected when positions shift. It is emptied by every
         * search, replace and clear.
         */
        private final LinkedHashMap<Integer, LabelledCount> mSelection = new LinkedHashMap<>();

        public FilterListAdapter(@NonNull List<LabelledCount> data) {
            this.values = data;
            this.originalValues = new ArrayList<>(data);
        }

        /**
         * A case-insensitive duplicate check over the full list that skips the record with the
         * given id. Renaming id 5 from "Tracker" to "TRACKER" does not match itself, but renaming
         * it to "banner" matches when another id holds "Banner".
         */
        private boolean exists(int Id, @NonNull String s) {
            s = s.toUpperCase();
            for (LabelledCount lc : originalValues) {
                if (lc.getId() != Id && s.equals(lc.getLabel().toUpperCase()))
                    return true;
            }
            return false;
        }

        public void add(LabelledCount filter) {
            originalValues.add(filter);
            values.add(filter);
            notifyItemInserted(values.size() - 1);
            // values is non-empty right after an insert, so this hides the empty-state view.
            setVisibility(noRecord, (values.size() == 0) ? View.VISIBLE : View.GONE);
        }

        public void clear() {
            int count = values.size();
            values.clear();
            originalValues.clear();
            mSelection.clear();
            // Removal is notified only when rows existed; the empty-state view and toolbar are
            // then reset.
            if (count > 0) notifyItemRangeRemoved(0, count);
            setVisibility(noRecord, (values.size() == 0) ? View.VISIBLE : View.GONE);
            toggleMultiSelect();
        }

        public boolean clearSelection() {
            return clearSelection(0);
        }

        /**
         * Returns true only when something was selected. Rows redraw at once or, when startDelay
         * is positive, through a post on the toolbar after startDelay milliseconds. The toolbar
         * itself is refreshed immediately.
         */
        public boolean clearSelection(int startDelay) {
            if (mSelection.size() > 0) {
                mSelection.clear();
                if (startDelay > 0)
                    toolbar.postDelayed(FilterListAdapter.this::notifyDataSetChanged, startDelay);
                else notifyDataSetChanged();
                toggleMultiSelect();
                return true;
            }
            return false;
        }

        public void destroy() {
            values.clear();
            originalValues.clear();
            mSelection.clear();
        }

        @Override
        public int getItemCount() {
            return values.size();
        }

        public int getItemOriginalCount() {
            return originalValues.size();
        }

        public List<LabelledCount> getOriginalValues() {
            return originalValues;
        }

        /**
         * A live view of the map's values in selection order, not a copy, so it changes when the
         * selection is cleared.
         */
        public Collection<LabelledCount> getSelected() {
            return mSelection.values();
        }

        public int getSelectedCount() {
            return mSelection.size();
        }

        /**
         * Collects hashes of the upper-cased labels in the full list, so labels that differ only
         * in case contribute one entry.
         */
        public Set<Integer> getUniqueManualFiltersCaseInsensitiveHashes() {
            Set<Integer> set = new HashSet<>(originalValues.size());
            for (LabelledCount f : originalValues) {
                set.add(f.getLabel().toUpperCase().hashCode());
            }
            return set;
        }

        private boolean isSelected(LabelledCount record) {
            return mSelection.containsKey(record.getId());
        }

        /**
         * Removes the given records from the list and clears the selection.
         */
        public void remove(Collection<LabelledCount> records) {
            // Each record is found in values with indexOf, removed there and from originalValues,
            // and notified on its own, so positions stay right for the next record. Records not
            // found in values are skipped.
            if (records == null || records.size() == 0) return;

            for (LabelledCount item : records) {
                int pos = values.indexOf(item);
                if (pos != -1) {
                    LabelledCount rec = values.remove(pos);
                    originalValues.remove(rec);
                    notifyItemRemoved(pos);
                }
            }

            setVisibility(noRecord, (values.size() == 0) ? View.VISIBLE : View.GONE);

            // When there was no selection to clear, clearSelection left the toolbar alone, so it
            // is refreshed here.
            if (!clearSelection())
                toggleMultiSelect();
        }

        /**
         * Swaps in a fresh full list and reapplies lastSearchString, so a reload keeps the user's
         * filter. A null or empty list leaves both lists empty, and search then shows the
         * empty-state view.
         */
        public void replace(List<LabelledCount> data) {
            int count = values.size();
            values.clear();
            originalValues.clear();
            mSelection.clear();
            if (count > 0) notifyItemRangeRemoved(0, count);

            if (data != null && data.size() > 0)
                originalValues.addAll(data);

            search(lastSearchString);
        }

        /**
         * Rebuilds values from originalValues and drops any selection. A match is a
         * case-insensitive substring test on the label: "ban" keeps "Banner" and "URLBAN" but not
         * "Tracker". A null label never matches a non-empty query, and an empty or null query
         * restores the full list.
         */
        public void search(String s) {
            int count = values.size();
            values.clear();
            mSelection.clear();
            if (count > 0) notifyItemRangeRemoved(0, count);

            if (TextUtils.isEmpty(s)) {
                values.addAll(originalValues);
            } else {
                s = s.toLowerCase();
                count = originalValues.size();
                List<LabelledCount> list = new ArrayList<>(count);
                for (LabelledCount lc : originalValues) {
                    if (lc.getLabel() != null && lc.getLabel().toLowerCase().contains(s))
                        list.add(lc);
                }
                values.addAll(list);
                list.clear();
            }
            // Rows leave and return through range notifications rather than notifyDataSetChanged.
            if (values.size() > 0) notifyItemRangeInserted(0, values.size());

            setVisibility(noRecord, (values.size() == 0) ? View.VISIBLE : View.GONE);
            toggleMultiSelect();
        }

        /**
         * When given a different object, it replaces the record at pos in values and the same
         * record in originalValues. The row editor passes the same object after setLabel, so only
         * the row is redrawn.
         */
        public void update(int pos, LabelledCount filter) {
            LabelledCount lc = values.get(pos);
            if (lc != filter) {
                values.set(pos, filter);
                int originalPos = originalValues.indexOf(lc);
                if (originalPos != -1) originalValues.set(originalPos, filter);
            }
            notifyItemChanged(pos);
        }

        /**
         * While any row is selected, the edit and delete buttons of every row are disabled, so
         * per-row actions are offered only outside multi-select. Selected rows also get a
         * theme-dependent foreground overlay.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            LabelledCount rec = values.get(position);

            holder.filter.setText(rec.getLabel());

            boolean selected = isSelected(rec);
            if (selected) {
                holder.row.setForeground(ContextCompat.getDrawable(ManualFilterSourceActivity.this, isDarkTheme() ? R.color.selectable_item_background_dark : R.color.selectable_item_background));
                holder.edit.setClickable(false);
                holder.delete.setClickable(false);
                holder.edit.setFocusable(false);
                holder.delete.setFocusable(false);
                holder.edit.setEnabled(false);
                holder.delete.setEnabled(false);
            } else {
                // An unselected row re-enables its buttons only when the selection is empty, which
                // is why entering or leaving multi-select redraws every row.
                boolean hasNoSelection = adapter.mSelection.size() == 0;
                holder.row.setForeground(null);
                holder.edit.setClickable(hasNoSelection);
                holder.delete.setClickable(hasNoSelection);
                holder.edit.setFocusable(hasNoSelection);
                holder.delete.setFocusable(hasNoSelection);
                holder.edit.setEnabled(hasNoSelection);
                holder.delete.setEnabled(hasNoSelection);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.filter_list_row, parent, false));
        }

        /**
         * Removes one row by position from both lists, then clears any selection, which also
         * refreshes the toolbar.
         */
        public void remove(int position) {
            LabelledCount value = values.remove(position);
            originalValues.remove(value);
            notifyItemRemoved(position);
            setVisibility(noRecord, (values.size() == 0) ? View.VISIBLE : View.GONE);
            clearSelection();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public CardView row;
            public TextView filter;
            public EImageView edit, delete;

            public ViewHolder(View view) {
                super(view);

                row = view.findViewById(R.id.row);
                filter = view.findViewById(R.id.filter);
                edit = view.findViewById(R.id.action_edit);
                delete = view.findViewById(R.id.action_delete);

                // A plain click does nothing until multi-select has started, and then toggles the
                // row. Deselecting the last row ends multi-select and needs notifyDataSetChanged
                // to re-enable buttons on all rows; other toggles redraw only this row.
                view.setOnClickListener((v) -> {
                    int pos = getAdapterPosition();
                    if (pos == -1) return; //removed

                    LabelledCount rec = values.get(pos);

                    if (mSelection.size() > 0) {
                        if (mSelection.containsKey(rec.getId()))
                            mSelection.remove(rec.getId());
                        else
                            mSelection.put(rec.getId(), rec);

                        if (mSelection.size() > 0)
                            notifyItemChanged(pos);
                        else notifyDataSetChanged();

                        toggleMultiSelect();
                    }
                });

                // A long press starts multi-select with this row. It returns false, leaving the
                // event unconsumed, when a selection already exists. Otherwise every row is
                // redrawn so that all per-row buttons become disabled.
                view.setOnLongClickListener(v -> {

                    if (mSelection.size() > 0) return false;

                    int pos = getAdapterPosition();
                    if (pos == -1) return true; //removed

                    LabelledCount rec = values.get(pos);

                    mSelection.put(rec.getId(), rec);

                    notifyDataSetChanged();
                    toggleMultiSelect();
                    return true;
                });

                // Opens a dialog prefilled with the label. Validation runs in the background and
                // returns a message on failure or null on success. With autoDismiss off, a failure
                // keeps the dialog open and shows the message on the input field.
                edit.setOnClickListener((view1) -> {
                    int pos = getAdapterPosition();
                    if (pos == -1) return; //removed

                    LabelledCount rec = values.get(pos);
                    new MaterialDialog.Builder(ManualFilterSourceActivity.this).
                        title(R.string.title_edit_domain).
                        autoDismiss(false).
                        canceledOnTouchOutside(false).
                        cancelable(false).
                        inputType(InputType.TYPE_CLASS_TEXT).
                        input(null, rec.getLabel(), true, (dialog, input) -> {
                        }).
                        inputMinLines(5).
                        inputMaxLines(8).
                        positiveText(getString(R.string.action_update)).
                        negativeText(getString(R.string.action_cancel)).
                        onNegative((dialog, which) -> dialog.dismiss()).
                        onPositive((dialog2, which) -> new BackgroundTask<String>(dialog2) {

                            @Override
                            public String doInBackground() throws Throwable {
                                FilterDatabase db = DownloadUtils.getFilterDatabase(getApplicationContext());
                                if (db == null) throw new Exception("Unable to open database");

                                // Newlines are normalized and only the first line is kept, so
                                // "Banner\nOther" becomes "Banner". The checks then run in order:
                                // empty, duplicate of another entry ignoring case, and unchanged
                                // ignoring case.
                                String filter = AppUtils.replaceNewlines(getTrimmedText(dialog2.getInputEditText()), "\n").trim();
                                int idx = filter.indexOf('\n');
                                if (idx != -1) filter = filter.substring(0, idx);
                                if (TextUtils.isEmpty(filter))
                                    return getString(R.string.msg_cannot_be_empty, getString(R.string.label_filter).toLowerCase());
                                else if (adapter.exists(rec.getId(), filter))
                                    return getString(R.string.title_duplicate_domain_found);
                                else if (AppUtils.equalsIgnoreCase(filter, rec.getLabel()))
                                    return getString(R.string.label_criteria_not_fulfilled);

                                // The database is updated before the in-memory label, so rec is
                                // relabeled only after the stored value has changed.
                                db.updateFilter(rec.getId(), filter);
                                rec.setLabel(filter);

                                return null;
                            }

                            @Override
                            public void onSuccess2(String err) throws Throwable {
                                if (TextUtils.isEmpty(err)) {

                                    // Flags the change for onDestroy. rec is the same object
                                    // already in values, so update just redraws the row.
                                    parsingRequired.set(true);

                                    AppUtils.toast(ManualFilterSourceActivity.this, getString(R.string.info_action_success));
                                    adapter.update(pos, rec);
                                    dialog2.dismiss();
                                } else {
                                    dialog2.getInputEditText().setError(err);
                                }
                            }
                        }.execute()).show();
                });

                // Passes a one-element list with single set to true, so the confirmation uses the
                // single-record text.
                delete.setOnClickListener((view1) -> {
                    int pos = getAdapterPosition();
                    if (pos == -1) return; //removed

                    FilterListAdapter.this.getActivity().deleteRecords(Collections.singletonList(values.get(pos)), true);
                });
            }
        }

        @NonNull
        ManualFilterSourceActivity getActivity() {
            return ManualFilterSourceActivity.this;
        }

    }

    /**
     * Loads every stored entry off the main thread and feeds it to replace. Any failure, including
     * a database that cannot be opened, is kept in t and replaced by an empty list. The adapter is
     * then cleared and the error shown once the progress bar is hidden.
     */
    public class InitData extends BackgroundTask2<List<LabelledCount>> {
        private Throwable t;

        @Override
        public void onPreExecute() {
            setVisibility(mProgressBar, View.VISIBLE);
            // The fab and the empty-state view stay hidden while loading; search, called from
            // replace, decides the empty-state view afterwards.
            setVisibility(noRecord, View.GONE);
            setVisibility(fab, View.GONE);
        }

        @Override
        public List<LabelledCount> doInBackground() {
            try {
                FilterDatabase db = DownloadUtils.getFilterDatabase(getApplicationContext());
                if (db == null) {
                    t = new Exception("Unable to open database");
                    return new ArrayList<>(0);
                }
                return db.getAllFilters();
            } catch (Throwable t) {
                this.t = t;
                return new ArrayList<>(0);
            }
        }

        @Override
        public void onPostExecute(List<LabelledCount> records) {
            setVisibility(mProgressBar, View.GONE);
            setVisibility(fab, View.VISIBLE);
            if (t != null)
                AppUtils.showError(ManualFilterSourceActivity.this, t.getMessage());
            adapter.replace(records);
        }
    }

}
