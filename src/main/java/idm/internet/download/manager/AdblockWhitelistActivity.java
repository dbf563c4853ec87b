/*
 * Shows the website-settings records whose status is 0 as an ad-block whitelist, and lets the user
 * filter, select, add and delete entries. LoadWhitelistTask reads every website setting from the
 * database in the background, keeps the status 0 records sorted by their text, and passes them to
 * showList, which calls adapter.replace. The adapter keeps originalItems as the full loaded set
 * and items as the filtered rows on screen; search rebuilds items from originalItems. Selection
 * lives in a map keyed by record id, and both search and replace empty it. Adding and deleting run
 * SaveDomainsTask, DeleteRecordsTask or an inline task, which persist status changes and then
 * reload the list or remove rows.
 */
package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.view.ESearchView;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.multithreaddownload.WebsiteSettingsInfo;

import core.AppUtils;
import app.core.BackgroundTask;
import app.core.BackgroundTask2;
import core.CompareHelper;
import app.core.DownloadManager;
import app.core.DownloadManager2;
import app.core.MaterialDialog;
import app.core.Sentiment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class AdblockWhitelistActivity extends MyAppCompatActivity {

    public Toolbar toolbar;
    public WhitelistAdapter adapter;
    /**
     * Last filter text applied to the adapter; it stays null until the search view reports text,
     * and replace re-applies it so a reload keeps the current filter.
     */
    public String currentQuery;
    public TextView emptyText;
    public View addButton;
    public View progressView;

    /**
     * Static accessor that DeleteRecordsTask uses to reach the adapter of the activity it was
     * given.
     */
    public static WhitelistAdapter getAdapter(AdblockWhitelistActivity activity) {
        return activity.adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adblock_whitelist);
        toolbar = findViewById(R.id.toolbar);
        emptyText = findViewById(R.id.emptyText);
        emptyText.setTextColor(AppUtils.getPrimaryTextColor(getApplicationContext()));
        progressView = findViewById(R.id.progressBar);
        addButton = findViewById(R.id.addButton);
        toolbar.setTitle(getString(R.string.title_adblock_whitelist));
        // Any exception from installing the toolbar as the action bar is swallowed; the title and
        // navigation icon are still set directly on the toolbar.
        try {
            setSupportActionBar(toolbar);
        } catch (Exception e) {
        }
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        // Same rule as onBackPressed: with a selection active, the first press only clears it, and
        // only a press with nothing selected closes the screen.
        toolbar.setNavigationOnClickListener(v -> {
            try {
                if (adapter != null && adapter.getSelectedCount() > 0) {
                    adapter.clearSelection();
                } else {
                    finish();
                }
            } catch (Exception e) {
            }
        });

        RecyclerView list = findViewById(R.id.list);
        // The adapter starts empty; rows arrive once LoadWhitelistTask finishes and calls
        // showList.
        adapter = new WhitelistAdapter(new ArrayList<>());
        list.setFocusable(false);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Without an item animator, the range and full-refresh notifications from search, replace
        // and selection redraw rows at once.
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        addButton.setOnClickListener(v -> showAddDialog());
        // The task constructor shows the progress view and hides emptyText and addButton before
        // the background load starts.
        new LoadWhitelistTask(this).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from adding the inflated items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_adblock_whitelist, menu);
        // A null tint means no custom colour is set, so every tinting step below is skipped.
        final Integer iconTint = AppUtils.getSettings(getApplicationContext()).getIconTint();
        MenuItem item = menu.findItem(R.id.action_search);
        if (iconTint != null) {
            DownloadUtils.tintMenuItem(item, iconTint, true);
            DownloadUtils.tintMenuItem(menu.findItem(R.id.action_delete), iconTint);
        }
        // The search item's action view is cast to ESearchView, so the menu resource must declare
        // that class for this item.
        final ESearchView esv = (ESearchView) item.getActionView();
        final EditText editText = esv.findViewById(R.id.search_src_text);
        final Integer textTint = AppUtils.getSettings(getApplicationContext()).getTextTint();
        if (textTint != null) {
            AppUtils.tintEditText(editText, textTint);
        }
        if (iconTint != null) {
            try {
                ImageView closeButton = esv.findViewById(R.id.search_close_btn);
                if (closeButton != null) {
                    closeButton.setColorFilter(iconTint);
                }
                if (editText != null) {
                    editText.setTextColor(iconTint);
                    // ANDing with 0x80ffffff keeps the RGB bits and only the top alpha bit; for
                    // example an opaque 0xFF202020 becomes 0x80202020, a half-transparent hint.
                    editText.setHintTextColor(iconTint & 0x80ffffff);
                }
            } catch (Throwable th) {
            }
        }
        // When the inner text field cannot be found, the hint is set through setQueryHint instead.
        if (editText != null) {
            editText.setHint(R.string.type_to_filter);
            if (iconTint == null) {
                editText.setHintTextColor(editText.getCurrentTextColor() & 0x80ffffff);
            }
        } else {
            esv.setQueryHint(getString(R.string.search_hint));
        }
        esv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Events that arrive while isProgrammaticCollapse reports true are ignored and
                // leave the filter unchanged.
                if (esv.isProgrammaticCollapse()) {
                    return true;
                }
                // Because search clears the selection and rebuilds every row, it only runs when
                // the text really differs from currentQuery.
                if (!AppUtils.isSameText(query, currentQuery)) {
                    currentQuery = query;
                    adapter.search(currentQuery);
                    return true;
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (esv.isProgrammaticCollapse()) {
                    return true;
                }
                if (!AppUtils.isSameText(newText, currentQuery)) {
                    currentQuery = newText;
                    adapter.search(currentQuery);
                    return true;
                }
                return true;
            }
        });
        // Both expanding and collapsing reset a non-empty filter to "", so the full list shows
        // again.
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item2) {
                if (esv.isProgrammaticCollapse()) {
                    return true;
                }
                if (!TextUtils.isEmpty(currentQuery)) {
                    currentQuery = "";
                    adapter.search(currentQuery);
                    return true;
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item2) {
                if (esv.isProgrammaticCollapse()) {
                    return true;
                }
                if (!TextUtils.isEmpty(currentQuery)) {
                    currentQuery = "";
                    adapter.search(currentQuery);
                    return true;
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // destroy empties the adapter's lists and selection map.
            adapter.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With a selection, only the selected records are deleted after a confirm; with none, the
        // user is asked to delete the whole list; with no loaded records, only a toast is shown.
        if (item.getItemId() == R.id.action_delete) {
            if (adapter.getItemOriginalCount() > 0) {
                if (adapter.getSelectedCount() > 0) {
                    deleteRecords(adapter.getSelected(), false);
                } else {
                    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this).title(getString(R.string.title_confirm)).content(getString(R.string.desc_confirm_delete_all)).positiveText(getString(R.string.button_delete)).negativeText(getString(R.string.button_cancel));
                    dialogBuilder.onPositive((dialog, action) -> {
                        new BackgroundTask<Void>(dialog) {
                            @Override
                            public Void doInBackground() {
                                // getOriginalValues returns the adapter's own list rather than a
                                // copy, so the status change is made on the same objects the
                                // adapter holds.
                                List<WebsiteSettingsInfo> records = adapter.getOriginalValues();
                                for (WebsiteSettingsInfo record : records) {
                                    // Status -1 fails isWhitelisted, so the reload in onSuccess2
                                    // no longer lists these records.
                                    record.setStatus(-1);
                                }
                                DownloadManager2.getInstance(AdblockWhitelistActivity.this.getApplicationContext()).saveAllWebsiteSettings(adapter.getOriginalValues());
                                AppUtils.markDirty(true);
                                return null;
                            }

                            @Override
                            public void onSuccess2(Void result) {
                                new LoadWhitelistTask(AdblockWhitelistActivity.this).execute();
                            }
                        }.execute();
                    }).show();
                }
            } else {
                AppUtils.toast(this, getString(R.string.msg_delete_record_list_empty));
            }
        }
        return true;
    }

    /**
     * Shows a confirm dialog that cannot be cancelled by touching outside; single only selects the
     * wording, and on confirm confirmDelete starts DeleteRecordsTask with this dialog.
     */
    public final void deleteRecords(Collection<WebsiteSettingsInfo> records, boolean single) {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this).title(R.string.title_confirm).cancelable(false);
        dialogBuilder.content(single ? R.string.desc_confirm_delete_site : R.string.desc_confirm_delete_sites).positiveText(getString(R.string.action_delete)).negativeText(getString(R.string.action_cancel)).onPositive((dialog1, which) -> confirmDelete(records, single, dialog1, which)).show();
    }

    @Override
    public void onBackPressed() {
        WhitelistAdapter whitelistAdapter = adapter;
        if (whitelistAdapter == null || whitelistAdapter.getSelectedCount() <= 0) {
            super.onBackPressed();
        } else {
            adapter.clearSelection();
        }
    }

    /**
     * Sets the toolbar title to the selection count, so 3 selected rows format R.string.s_selected
     * with 3, and a count of 0 restores the whitelist title; nothing happens until both toolbar
     * and adapter exist.
     */
    public final void toggleMultiSelect() {
        int selCount;
        if (this.toolbar != null && this.adapter != null) {
            if (this.adapter.getSelectedCount() > 0) {
                selCount = this.adapter.getSelectedCount();
                this.toolbar.setTitle(getString(R.string.s_selected, new Object[]{Integer.valueOf(selCount)}));
                return;
            }
            this.toolbar.setTitle(getString(R.string.title_adblock_whitelist));
        }
    }

    public class WhitelistAdapter extends RecyclerView.Adapter<WhitelistAdapter.DomainViewHolder> {
        /**
         * Rows currently on screen, a filtered subset of originalItems in the same order.
         */
        public final List<WebsiteSettingsInfo> items;
        /**
         * Every record from the last load, minus those removed since; search always filters from
         * this list.
         */
        public final List<WebsiteSettingsInfo> originalItems;
        /**
         * Selected records keyed by id; the LinkedHashMap keeps them in the order they were
         * selected.
         */
        public final LinkedHashMap<Long, WebsiteSettingsInfo> selected = new LinkedHashMap<>();

        /**
         * The given list becomes items directly, and originalItems starts as a copy of it.
         */
        public WhitelistAdapter(List<WebsiteSettingsInfo> items) {
            this.items = items;
            this.originalItems = new ArrayList<>(items);
        }

        /**
         * Each record is found in items with indexOf and removed from both lists, and each removal
         * is notified at its own index so later indices stay correct. A record that is filtered
         * out of items is left in originalItems.
         */
        public void remove(Collection<WebsiteSettingsInfo> records) {
            if (records != null && records.size() != 0) {
                for (WebsiteSettingsInfo record : records) {
                    int index = this.items.indexOf(record);
                    if (index != -1) {
                        WebsiteSettingsInfo removed = this.items.remove(index);
                        this.originalItems.remove(removed);
                        notifyItemRemoved(index);
                    }
                }
                // 0 and 8 are the values of View.VISIBLE and View.GONE, so the empty text shows
                // only when no rows remain.
                AdblockWhitelistActivity.this.setVisibility(AdblockWhitelistActivity.this.emptyText, this.items.size() == 0 ? 0 : 8);
                // clearSelection already refreshes the title when it clears something; otherwise
                // the title is refreshed here.
                if (!clearSelection()) {
                    AdblockWhitelistActivity.this.toggleMultiSelect();
                }
            }
        }

        /**
         * Clears all rows and the selection, reports the removal, loads newItems into
         * originalItems, and lets search rebuild items under the current filter; a null or empty
         * newItems leaves an empty list.
         */
        public void replace(Collection<WebsiteSettingsInfo> newItems) {
            int count = this.items.size();
            this.items.clear();
            this.originalItems.clear();
            this.selected.clear();
            if (count > 0) {
                notifyItemRangeRemoved(0, count);
            }
            if (newItems != null && newItems.size() > 0) {
                this.originalItems.addAll(newItems);
            }
            search(AdblockWhitelistActivity.this.currentQuery);
        }

        public void destroy() {
            this.items.clear();
            this.originalItems.clear();
            this.selected.clear();
        }

        /**
         * Removal is reported before the rebuilt rows are inserted, so the RecyclerView's counts
         * match at each step. Matching is a case-insensitive substring test on getTextA, so the
         * query "Video" keeps "video.example.com". A null or empty query shows every record, and a
         * record with null text never matches a non-empty query.
         */
        public void search(String query) {
            int count = this.items.size();
            this.items.clear();
            this.selected.clear();
            if (count > 0) {
                notifyItemRangeRemoved(0, count);
            }
            if (TextUtils.isEmpty(query)) {
                this.items.addAll(this.originalItems);
            } else {
                query = query.toLowerCase();
                List<WebsiteSettingsInfo> results = new ArrayList<>(this.originalItems.size());
                for (WebsiteSettingsInfo record : this.originalItems) {
                    if (record.getTextA() != null && record.getTextA().toLowerCase().contains(query)) {
                        results.add(record);
                    }
                }
                this.items.addAll(results);
                results.clear();
            }
            if (this.items.size() > 0) {
                notifyItemRangeInserted(0, this.items.size());
            }
            AdblockWhitelistActivity.this.setVisibility(AdblockWhitelistActivity.this.emptyText, this.items.size() != 0 ? 8 : 0);
            AdblockWhitelistActivity.this.toggleMultiSelect();
        }

        @Override
        public DomainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DomainViewHolder(getLayoutInflater().inflate(R.layout.adblock_whitelist_item, parent, false));
        }

        @Override
        public void onBindViewHolder(DomainViewHolder holder, int position) {
            bindRow(holder, position);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public int getItemOriginalCount() {
            return this.originalItems.size();
        }

        /**
         * Selected rows get a theme-dependent overlay and a disabled delete button; other rows
         * drop the overlay.
         */
        public void bindRow(DomainViewHolder holder, int position) {
            WebsiteSettingsInfo record = this.items.get(position);
            holder.domain.setText(record.getTextA());
            if (isSelected(record)) {
                holder.row.setForeground(ContextCompat.getDrawable(AdblockWhitelistActivity.this, AdblockWhitelistActivity.this.isDarkTheme() ? R.color.dark_selected_c : R.color.light_selected_c));
                holder.deleteButton.setClickable(false);
                holder.deleteButton.setFocusable(false);
                holder.deleteButton.setEnabled(false);
                return;
            }
            holder.row.setForeground(null);
            // the per-row delete button is only usable while nothing is selected
            boolean selected = adapter.selected.size() == 0;
            holder.row.setForeground(null);
            holder.deleteButton.setClickable(selected);
            holder.deleteButton.setFocusable(selected);
            holder.deleteButton.setEnabled(selected);
        }

        public final boolean isSelected(WebsiteSettingsInfo record) {
            // Membership is decided by record id, not by object identity.
            return this.selected.containsKey(Long.valueOf(record.getId()));
        }

        public boolean clearSelection() {
            return clearSelection(0);
        }

        /**
         * Returns true only when something was cleared; a positive delay posts the full refresh on
         * the toolbar after that many milliseconds, while the title is updated at once. The
         * no-argument overload passes 0.
         */
        public boolean clearSelection(int delay) {
            if (this.selected.size() > 0) {
                this.selected.clear();
                if (delay > 0) {
                    Toolbar toolbar = AdblockWhitelistActivity.this.toolbar;
                    toolbar.postDelayed(this::notifyDataSetChanged, delay);
                } else {
                    notifyDataSetChanged();
                }
                AdblockWhitelistActivity.this.toggleMultiSelect();
                return true;
            }
            return false;
        }

        public Collection<WebsiteSettingsInfo> getSelected() {
            // LinkedHashMap.values is a live view, not a copy, so later changes to the selection
            // show through it.
            return this.selected.values();
        }

        public int getSelectedCount() {
            return this.selected.size();
        }

        public List<WebsiteSettingsInfo> getOriginalValues() {
            return this.originalItems;
        }

        public class DomainViewHolder extends RecyclerView.ViewHolder {
            public CardView row;
            public TextView domain;
            public View deleteButton;

            public DomainViewHolder(View view) {
                super(view);
                this.row = view.findViewById(R.id.row);
                this.domain = view.findViewById(R.id.domain);
                this.deleteButton = view.findViewById(R.id.deleteButton);
                // A tap only toggles selection while a selection is active. Removing the last
                // selected row forces a full refresh so every delete button is enabled again. A
                // position of -1 means the row is no longer in the adapter.
                this.itemView.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    if (position == -1) {
                        return;
                    }
                    WebsiteSettingsInfo record = items.get(position);
                    if (selected.size() > 0) {
                        if (selected.containsKey(record.getId())) {
                            selected.remove(record.getId());
                        } else {
                            selected.put(record.getId(), record);
                        }
                        if (selected.size() > 0) {
                            notifyItemChanged(position);
                        } else {
                            notifyDataSetChanged();
                        }
                        AdblockWhitelistActivity.this.toggleMultiSelect();
                    }
                });
                // A long press starts selection mode with that row and refreshes all rows so their
                // delete buttons are disabled. During selection it returns false, leaving the
                // press unconsumed.
                this.itemView.setOnLongClickListener(v -> {
                    if (selected.size() > 0) {
                        return false;
                    }
                    int position = getAdapterPosition();
                    if (position == -1) {
                        return true;
                    }
                    WebsiteSettingsInfo record = items.get(position);
                    selected.put(record.getId(), record);
                    notifyDataSetChanged();
                    AdblockWhitelistActivity.this.toggleMultiSelect();
                    return true;
                });
                // The per-row button deletes just this record through the same confirm dialog,
                // with single set to true.
                this.deleteButton.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    if (position == -1) {
                        return;
                    }
                    WebsiteSettingsInfo record = items.get(position);
                    AdblockWhitelistActivity activity = AdblockWhitelistActivity.this;
                    activity.deleteRecords(Collections.singletonList(record), true);
                });
            }
        }
    }

    /**
     * Holds the activity only weakly, and each step does nothing once the activity is gone. The
     * constructor changes views, so it must be called on the UI thread.
     */
    public static class LoadWhitelistTask extends BackgroundTask2<Void> {
        public final WeakReference<AdblockWhitelistActivity> activityRef;
        public List<WebsiteSettingsInfo> result;

        public LoadWhitelistTask(AdblockWhitelistActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            activity.setVisibility(activity.progressView, 0);
            activity.setVisibility(activity.emptyText, 8);
            activity.setVisibility(activity.addButton, 8);
        }

        // status 0 marks a site as whitelisted
        public static boolean isWhitelisted(WebsiteSettingsInfo record) {
            // Any other status, such as the -1 set by the delete paths, drops the record from the
            // list.
            return record.getStatus() == 0;
        }

        public static int compareByDomain(CompareHelper compareHelper, WebsiteSettingsInfo lhs, WebsiteSettingsInfo rhs) {
            // Records are ordered by their getTextA text through CompareHelper.
            return compareHelper.compare(lhs.getTextA(), rhs.getTextA());
        }

        @Override
        public Void doInBackground() {
            if (this.activityRef.get() != null) {
                // Takes every stored setting, keeps the whitelisted ones, and sorts them below.
                this.result = (List) ((Map<String, WebsiteSettingsInfo>) DownloadManager.getInstance().getDatabase().getWebsiteSettings()).values().stream().filter(r -> {
                    return isWhitelisted(r);
                }).collect(Collectors.toList());
                CompareHelper compareHelper = new CompareHelper();
                Collections.sort(this.result, (lhs, rhs) -> {
                    return compareByDomain(compareHelper, lhs, rhs);
                });
                return null;
            }
            return null;
        }

        public void onPostExecute(Void result) {
            // The sorted result is handed to showList only if the activity still exists.
            if (this.activityRef.get() != null) {
                this.activityRef.get().showList(this.result);
            }
        }
    }

    /**
     * Hides the progress view, shows the add button, and lets replace, through search, set the
     * empty text.
     */
    public void showList(List<WebsiteSettingsInfo> result) {
        setVisibility(this.progressView, 8);
        setVisibility(this.addButton, 0);
        this.adapter.replace(result);
    }

    /**
     * Because autoDismiss is off, the dialog is closed explicitly: the cancel button calls
     * dismissDialog, and on success SaveDomainsTask dismisses it, so input errors leave it open.
     */
    public final void showAddDialog() {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this).canceledOnTouchOutside(false).title(getString(R.string.title_add_record) + "!").contentTextSize(16).inputSingleLine(true).inputPaddingTop(8).inputPaddingBottom(8);
        dialogBuilder.input(getString(R.string.desc_enter_domain) + "(" + getString(R.string.desc_enter_domain_hint) + ")", "", false, (dialog, text) -> {
        }).positiveText(R.string.action_add).negativeText(getString(R.string.button_cancel)).onNegative((dialog12, which) -> {
            dismissDialog(dialog12, which);
        }).autoDismiss(false).onPositive((dialog2, which) -> {
            saveDomains(dialog2, which);
        }).show();
    }

    /**
     * Empty input shows a separate alert and leaves the add dialog open for another try.
     */
    public final void saveDomains(MaterialDialog dialog, Sentiment which) {
        String sites = getTrimmedText(dialog.getInputEditText());
        if (sites.length() <= 0) {
            new MaterialDialog.Builder(this).title(getString(R.string.entry_list_empty) + "!").content(getString(R.string.msg_enter_atleast_one_record)).positiveText(getString(R.string.button_ok)).show();
            return;
        }
        // one domain per line
        Set<String> domains = new HashSet<>(Arrays.asList(sites.split("\r?\n")));
        // The add dialog serves as the task's host and as the dialog it reports to and dismisses.
        new SaveDomainsTask(this, dialog, domains, dialog).execute();
    }

    public static void dismissDialog(MaterialDialog dialog, Sentiment which) {
        dialog.dismiss();
    }

    public final void confirmDelete(Collection<WebsiteSettingsInfo> records, boolean single, MaterialDialog dialogInterface, Sentiment which) {
        // The confirm dialog is both the task host and the dialog the task dismisses after the
        // rows are removed.
        new DeleteRecordsTask(this, dialogInterface, records, single, dialogInterface).execute();
    }
}
