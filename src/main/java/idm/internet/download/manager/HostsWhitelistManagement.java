/*
 * Screen for viewing and editing the host whitelist kept by DownloadManager2: LoadHostsTask reads
 * the stored items in the background and hands them to showHosts, which fills HostsAdapter. The
 * adapter keeps two lists, the full originalItems and the filtered items on screen, plus a map of
 * multi-selected rows keyed by id, and search rebuilds the shown list from originalItems on every
 * query change. Add, edit, delete, clear, import and row toggles each write to storage off the UI
 * thread, then patch the adapter or reload it through LoadHostsTask. Successful store writes set
 * the shared changed flag, and onDestroy posts a whitelist refresh event only when it is set.
 */
package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.utils.AdBlockWhitelistRefreshEvent;
import acr.browser.lightning.utils.Utils;
import acr.browser.lightning.view.ESearchView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.CheckBox;

import app.core.MaterialDialog;
import app.core.BackgroundTask;
import app.core.SmartFile;
import app.core.JsonHelper;
import app.core.BackgroundTask2;
import app.core.ProgressTask;
import app.core.Sentiment;
import app.core.DownloadManager2;
import core.AppUtils;
import app.core.SelectionItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class HostsWhitelistManagement extends MyAppCompatActivity {
    /**
     * Set from background tasks, the JsonHelper executor and DeleteHostsTask, and read on the UI
     * thread in onDestroy, so it is atomic; nothing here ever resets it to false.
     */
    public final AtomicBoolean changed = new AtomicBoolean(false);
    public View progressView;
    public TextView emptyText;
    public HostsAdapter adapter;
    /**
     * Last query applied to the adapter; replace reapplies it so a reload keeps the current
     * filter. It starts null, which search treats the same as an empty query.
     */
    public String searchQuery;
    public Toolbar toolbar;
    public View addButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_management_activity);

        toolbar = findViewById(R.id.toolbar);

        emptyText = findViewById(R.id.empty_text);
        emptyText.setTextColor(AppUtils.getThemeColor(getApplicationContext()));

        progressView = findViewById(R.id.progress);
        addButton = findViewById(R.id.add);

        toolbar.setTitle(getString(R.string.ad_blocking_whitelistManager));
        try {
            setSupportActionBar(toolbar);
        } catch (Exception ignore) {
        }
        toolbar.setNavigationIcon(R.drawable.back_white);
        // The back arrow behaves like onBackPressed: with rows selected it only leaves selection
        // mode, and it finishes the activity only when nothing is selected.
        toolbar.setNavigationOnClickListener(v -> {
            try {
                if (adapter != null && adapter.getSelectedCount() > 0) {
                    adapter.clearSelection();
                } else {
                    finish();
                }
            } catch (Exception ignore) {
            }
        });

        final RecyclerView recyclerView = findViewById(R.id.list);

        // The adapter starts empty; rows arrive only when LoadHostsTask finishes and calls
        // showHosts.
        adapter = new HostsAdapter(new ArrayList<>());

        recyclerView.setFocusable(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, the range removals and insertions announced by search and replace
        // take effect without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        // Position -1 and a null item open the dialog in add mode, with multi-line input that
        // takes one host per line.
        addButton.setOnClickListener(v -> showEditDialog(-1, null, true));

        // LoadHostsTask touches progressView, emptyText and addButton in its constructor, so it
        // must be created after those views are looked up above.
        new LoadHostsTask(this).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes come from onOptionsItemSelected, which starts FolderPicker; the
        // picked path comes back as a string extra and a missing intent is treated as no path.
        if (requestCode == 129) {
            //import
            if (resultCode == Activity.RESULT_OK) {
                final String path = data != null ? data.getStringExtra("result") : null;
                if (!AppUtils.isEmpty(path)) {
                    new ProgressTask<Void>(HostsWhitelistManagement.this) {
                        Throwable error = null;

                        @Override
                        public Void doInBackground() {
                            BufferedReader reader = null;
                            try {
                                // Each line goes through AppUtils.extractHost; lines that throw or
                                // yield an empty host are skipped, and the HashSet drops
                                // duplicates, so a file listing the same host on three lines saves
                                // it once.
                                reader = new BufferedReader(new InputStreamReader(new SmartFile(path).openInputStream()));
                                String line;
                                final Set<String> hosts = new HashSet<>();
                                while ((line = reader.readLine()) != null) {
                                    try {
                                        final String host = AppUtils.extractHost(line);
                                        if (!AppUtils.isEmpty(host)) {
                                            hosts.add(host);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // When the file has no usable host nothing is saved and the
                                // changed flag is left as it was, yet the task still reports done
                                // and reloads.
                                if (hosts.size() > 0) {
                                    DownloadManager2.getInstance(getApplicationContext()).saveHostWhitelist(hosts);
                                    changed.set(true);
                                    hosts.clear();
                                }
                            } catch (Throwable e) {
                                error = e;
                            } finally {
                                Utils.close(reader);
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            if (error != null) {
                                AppUtils.toast(getApplicationContext(), error.getMessage());
                            } else {
                                AppUtils.toast(getApplicationContext(), getString(R.string.done));
                                // A successful import reloads from the store so the new hosts
                                // appear with their stored ids.
                                new LoadHostsTask(HostsWhitelistManagement.this).execute();
                            }
                        }
                    }.execute();
                } else {
                    //no file selected
                    AppUtils.toast(getApplicationContext(), getString(R.string.msg_CannotImport));
                }
            }
        } else if (requestCode == 128) {
            //export
            if (resultCode == Activity.RESULT_OK) {
                final String path = data != null ? data.getStringExtra("result") : null;
                if (!AppUtils.isEmpty(path)) {
                    new ProgressTask<Void>(HostsWhitelistManagement.this) {
                        private Throwable error = null;
                        private SmartFile file = null;

                        @Override
                        public Void doInBackground() {
                            OutputStream outputStream = null;
                            try {
                                // The export file is created in the picked folder with a fixed
                                // prefix, the current date formatted by AppUtils.dateFormat and a
                                // .txt suffix.
                                file = new SmartFile(path + "/" + "1DM_Hosts_Whitelist_" + AppUtils.dateFormat.format(new Date()) + ".txt");
                                outputStream = file.openOutputStream();
                                // It iterates originalItems, not the filtered list, so an active
                                // search does not shorten the export; each url is followed by a
                                // newline.
                                for (int i = 0; i < adapter.getItemOriginalCount(); i++) {
                                    outputStream.write(adapter.getOriginalValues().get(i).getUrl().getBytes());
                                    outputStream.write("\n".getBytes());
                                }
                                outputStream.flush();
                            } catch (Exception e) {
                                // On failure the partly written file is deleted before the error is
                                // kept; the stream itself is closed in the finally block either way.
                                try {
                                    if (file != null) {
                                        file.delete();
                                    }
                                } catch (Throwable ignore) {
                                }
                                error = e;
                            } finally {
                                try {
                                    if (outputStream != null) {
                                        outputStream.close();
                                    }
                                } catch (Throwable ignore) {
                                }
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            if (error != null) {
                                AppUtils.toast(getApplicationContext(), error.getMessage());
                            } else {
                                // On success file is always set, since any failure creating it
                                // would have left error non-null; the file name is shown in bold
                                // through Html.fromHtml.
                                AppUtils.toast(getApplicationContext(), Html.fromHtml(getString(R.string.file_writtenTo, "<b>" + file.getName() + "</b>")));
                            }
                        }
                    }.execute();
                } else {
                    //no file selected
                    AppUtils.toast(getApplicationContext(), getString(R.string.msg_CannotImport));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back clears a multi-selection first; only with nothing selected does the activity handle
        // back normally.
        if (adapter != null && adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps a repeated call from adding a second copy of the inflated items.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_whitelist_management, menu);

        // The icon color may be null, in which case the search and delete items keep their default
        // tint.
        Integer color = AppUtils.getSettings(getApplicationContext()).getIconColor();

        final MenuItem menuItem = menu.findItem(R.id.search);
        if (color != null) {
            DownloadUtils.tintMenuItem(menuItem, color, true);
            DownloadUtils.tintMenuItem(menu.findItem(R.id.delete_all), color);
        }

        //noinspection ConstantConditions
        final ESearchView searchView = (ESearchView) menuItem.getActionView();
        final EditText searchEditText = searchView.findViewById(R.id.search_src_text);

        Integer textColor = AppUtils.getSettings(getApplicationContext()).getTextColor();
        if (textColor != null) {
            AppUtils.tintEditText(searchEditText, textColor);
        }

        if (color != null) {
            try {
                final ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
                if (closeButton != null) {
                    closeButton.setColorFilter(color);
                }
                if (searchEditText != null) {
                    searchEditText.setTextColor(color);
                    // Masking with 0x80FFFFFF keeps the RGB part and cuts the alpha byte to at
                    // most 0x80, so 0xFF336699 becomes 0x80336699, a half-transparent hint in the
                    // same color.
                    searchEditText.setHintTextColor(color & 0x80FFFFFF);
                }
            } catch (Throwable ignore) {
            }
        }

        if (searchEditText != null) {
            searchEditText.setHint(R.string.search_hint);
            // Without a configured icon color the hint gets the same mask applied to the field's
            // current text color.
            if (color == null) {
                searchEditText.setHintTextColor(searchEditText.getCurrentTextColor() & 0x80FFFFFF);
            }
        } else {
            // Falls back to the search view's own query hint when its inner EditText is not found.
            searchView.setQueryHint(getString(R.string.search_hint));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Events caused by a programmatic collapse are ignored so they do not change the
                // filter.
                if (searchView.isProgrammaticCollapse()) {
                    return true;
                }

                // Only a query that differs from searchQuery reruns the search, since each search
                // clears the multi-selection and rebuilds every row.
                if (!AppUtils.isSameText(s, searchQuery)) {
                    searchQuery = s;
                    adapter.search(searchQuery);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (searchView.isProgrammaticCollapse()) {
                    return true;
                }

                if (!AppUtils.isSameText(s, searchQuery)) {
                    searchQuery = s;
                    adapter.search(searchQuery);
                }
                return true;
            }
        });

        menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (searchView.isProgrammaticCollapse()) {
                    return true;
                }

                // Expanding or collapsing the search action resets a non-empty query to empty, so
                // all hosts are shown again.
                if (!TextUtils.isEmpty(searchQuery)) {
                    searchQuery = "";
                    adapter.search(searchQuery);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (searchView.isProgrammaticCollapse()) {
                    return true;
                }

                if (!TextUtils.isEmpty(searchQuery)) {
                    searchQuery = "";
                    adapter.search(searchQuery);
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
            // destroy empties the adapter's lists and the selection map.
            adapter.destroy();
        }
        // The event is posted only when some store write happened while this screen was open.
        if (changed.get()) {
            //refresh
            DownloadUtils.postEvent(getApplicationContext(), new AdBlockWhitelistRefreshEvent());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.delete_all) {
            // The check uses originalItems, so delete still works while a search shows no rows.
            if (adapter.getItemOriginalCount() > 0) {
                // With rows selected the action confirms and deletes only those; otherwise it
                // offers to clear the whole whitelist.
                if (adapter.getSelectedCount() > 0) {
                    deleteRecords(adapter.getSelected(), false);
                } else {
                    //delete all
                    new MaterialDialog.Builder(HostsWhitelistManagement.this)
                            .title(getString(R.string.delete))
                            .content(getString(R.string.msg_clearAll))
                            .positiveText(getString(R.string.clear))
                            .negativeText(getString(R.string.cancel))
                            .onPositive((dialog, which) -> new BackgroundTask<Void>(dialog) {
                                @Override
                                public Void doInBackground() {
                                    DownloadManager2.getInstance(getApplicationContext()).clearHostWhitelist();
                                    changed.set(true);
                                    return null;
                                }

                                @Override
                                public void onSuccess2(Void aVoid) {
                                    // After clearing storage the list is reloaded from the store
                                    // rather than emptied locally, which also resets the progress
                                    // view and add button.
                                    new LoadHostsTask(HostsWhitelistManagement.this).execute();
                                }
                            }.execute()).show();
                }
            } else {
                AppUtils.toast(HostsWhitelistManagement.this, getString(R.string.msg_nothingToDelete));
            }
        } else if (id == R.id.import_whitelist) {
            // Request code 129 is handled by the import branch of onActivityResult.
            startActivityForResult(new Intent(HostsWhitelistManagement.this, FolderPicker.class).putExtra("type", 114), 129);
        } else if (id == R.id.export_whitelist) {
            // Export is refused for an empty whitelist, so this path never writes an empty file.
            if (adapter.getItemOriginalCount() == 0) {
                AppUtils.toast(getApplicationContext(), getString(R.string.msg_noHostFound));
            } else {
                startActivityForResult(new Intent(HostsWhitelistManagement.this, FolderPicker.class).putExtra("type", 140), 128);
            }
        }
        return true;
    }

    /**
     * With addInsteadOfEdit the input is multi-line and each line becomes a host, otherwise the
     * whole text is one host that replaces item's url. autoDismiss is off so the dialog stays open
     * until SaveHostTask succeeds or the user cancels, which lets SaveHostTask show errors on it.
     */
    public final void showEditDialog(int position, SelectionItem item, boolean addInsteadOfEdit) {
        new MaterialDialog.Builder(HostsWhitelistManagement.this)
                .cancelable(false)
                .title((item != null ? getString(R.string.edit) : getString(R.string.add)) + "!")
                .inputType(16)
                .inputMultiLine(addInsteadOfEdit)
                .inputMinLines(8)
                .inputMaxLines(8)
                .input(addInsteadOfEdit ? getString(R.string.host) + "(" + getString(R.string.one_in_each_line) + ")" : getString(R.string.host), item != null ? item.getUrl() : "", false, (dialog, input) -> {
                })
                .positiveText(item != null ? getString(R.string.edit) : getString(R.string.add))
                .negativeText(getString(R.string.cancel))
                .onNegative((dialog, which) -> dialog.dismiss())
                .autoDismiss(false)
                .onPositive((dialog, which) -> {
                    //save
                    final String text = MyAppCompatActivity.getTrimmedText(dialog.getInputEditText());
                    // Empty trimmed input shows a separate message dialog and leaves the edit
                    // dialog open.
                    if (text.length() > 0) {
                        // Splitting on \r?\n accepts both Unix and Windows line endings, and the
                        // set drops repeats, e.g. "a.com\r\nb.com\na.com" gives {a.com, b.com};
                        // blank lines become empty strings that SaveHostTask skips.
                        final Set<String> hosts = new HashSet<>(Arrays.asList(addInsteadOfEdit ? text.split("\r?\n") : new String[]{text}));
                        // An edit that leaves the text equal to the current url just closes the
                        // dialog with no store write.
                        if (item != null && AppUtils.isSameText(text, item.getUrl())) {
                            dialog.dismiss();
                        } else {
                            // The dialog is passed both as the task's host and as the dialog to
                            // show errors on or dismiss.
                            new SaveHostTask(HostsWhitelistManagement.this, dialog, item, hosts, text, dialog, position).execute();
                        }
                    } else {
                        new MaterialDialog.Builder(HostsWhitelistManagement.this).title(getString(R.string.hosts) + "!")
                                .content(getString(R.string.msg_emptyText))
                                .positiveText(getString(R.string.ok))
                                .show();
                    }
                }).show();
    }

    /**
     * Called by LoadHostsTask when loading ends; replace reapplies the current search, so the
     * shown rows keep matching searchQuery.
     */
    public void showHosts(List<SelectionItem> hosts) {
        progressView.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        adapter.replace(hosts);
    }

    private void removeHosts(final Collection<SelectionItem> items, MaterialDialog dialog, Sentiment sentiment) {
        // The confirming dialog serves as the task's host and is dismissed by DeleteHostsTask once
        // the rows are removed from the adapter.
        new DeleteHostsTask(HostsWhitelistManagement.this, dialog, items, dialog).execute();
    }

    /**
     * singleInstance only picks the singular or plural confirmation text; nothing is deleted until
     * the positive button is pressed.
     */
    private void deleteRecords(Collection<SelectionItem> items, boolean singleInstance) {
        new MaterialDialog.Builder(HostsWhitelistManagement.this)
                .title(R.string.delete)
                .canceledOnTouchOutside(false)
                .content(singleInstance ? R.string.msg_delete_alert : R.string.msg_delete_alert_multiple)
                .positiveText(getString(R.string.yes))
                .negativeText(getString(R.string.no))
                .onPositive((dialog, which) -> {
                    removeHosts(items, dialog, which);
                }).show();
    }

    // shows the number of selected rows in the toolbar title while a selection is active
    private void toggleMultiSelect() {
        if (toolbar != null && adapter != null) {
            final int selectedCount = adapter.getSelectedCount();
            toolbar.setTitle(selectedCount > 0 ? getString(R.string.x_selected, selectedCount) : getString(R.string.ad_blocking_whitelistManager));
        }
    }

    /**
     * Holds the activity weakly so a finished screen is not kept alive by a running load;
     * doInBackground and onPostExecute both skip their work once the reference is cleared.
     */
    public static class LoadHostsTask extends BackgroundTask2<Void> {
        public final WeakReference<HostsWhitelistManagement> activityRef;
        /**
         * Written on the background thread and read in onPostExecute; replace accepts null and
         * then shows an empty list.
         */
        public List<SelectionItem> hosts;

        public LoadHostsTask(HostsWhitelistManagement context) {
            activityRef = new WeakReference<>(context);
            // The constructor changes views, so the task must be created on the UI thread while
            // the activity is still alive.
            activityRef.get().progressView.setVisibility(View.VISIBLE);
            activityRef.get().emptyText.setVisibility(View.GONE);
            activityRef.get().addButton.setVisibility(View.GONE);
        }

        @Override
        public Void doInBackground() {
            if (activityRef.get() != null) {
                hosts = DownloadManager2.getInstance(activityRef.get().getApplicationContext()).getHostWhitelistItems();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (activityRef.get() != null) {
                activityRef.get().showHosts(hosts);
            }
        }
    }

    /**
     * An inner class, so it can use the activity's toolbar, emptyText, searchQuery,
     * toggleMultiSelect and dialogs directly.
     */
    public class HostsAdapter extends RecyclerView.Adapter<HostsAdapter.HostViewHolder> {
        /**
         * Rows on screen: originalItems filtered by the search query. It is the list passed to the
         * constructor, cleared and refilled in place.
         */
        public final List<SelectionItem> items;
        /**
         * Full list from the store; export and the delete and export checks read this one rather
         * than the filtered rows.
         */
        public final List<SelectionItem> originalItems;
        /**
         * Multi-selection keyed by item id in the order rows were picked; while it is non-empty,
         * row taps toggle membership instead of the item's own flag.
         */
        public final LinkedHashMap<Integer, SelectionItem> selected = new LinkedHashMap<>();

        public HostsAdapter(List<SelectionItem> items) {
            super();
            this.items = items;
            this.originalItems = new ArrayList<>(items);
        }

        public List<SelectionItem> getOriginalValues() {
            return originalItems;
        }

        public int getItemOriginalCount() {
            return originalItems.size();
        }

        public int getSelectedCount() {
            return selected.size();
        }

        public Collection<SelectionItem> getSelected() {
            return selected.values();
        }

        public boolean clearSelection() {
            return clearSelection(0);
        }

        /**
         * Returns whether anything was cleared. A positive millis posts the redraw on the
         * toolbar's handler after that delay, while the title is updated at once either way.
         */
        public boolean clearSelection(int millis) {
            if (selected.size() > 0) {
                selected.clear();
                if (millis > 0) {
                    toolbar.postDelayed(this::notifyDataSetChanged, millis);
                } else {
                    notifyDataSetChanged();
                }
                toggleMultiSelect();
                return true;
            }
            return false;
        }

        public void destroy() {
            items.clear();
            originalItems.clear();
            selected.clear();
        }

        @Override
        public HostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HostViewHolder(getLayoutInflater().inflate(R.layout.host_row, parent, false));
        }

        @Override
        public void onBindViewHolder(final HostViewHolder holder, int position) {
            final SelectionItem item = items.get(position);

            // The checkbox shows the item's stored selection flag, which is separate from the
            // multi-select map.
            holder.checkBox.setChecked(item.isSelection());
            holder.domainText.setText(item.getUrl());

            final boolean selected = isSelected(item);
            // A multi-selected row gets the active card foreground for the current theme and a
            // disabled more button.
            if (selected) {
                holder.card.setForeground(ContextCompat.getDrawable(HostsWhitelistManagement.this, isDarkTheme() ? R.color.selectable_background_cardview_dark_active : R.color.selectable_background_cardview_light_active));
                holder.moreButton.setClickable(false);
                holder.moreButton.setFocusable(false);
                holder.moreButton.setEnabled(false);
            } else {
                // An unselected row keeps its more button usable only when nothing is selected at
                // all, so the popup menu is off during multi-select.
                final boolean noneSelected = (this.selected.size() == 0);
                holder.card.setForeground(null);
                holder.moreButton.setClickable(noneSelected);
                holder.moreButton.setFocusable(noneSelected);
                holder.moreButton.setEnabled(noneSelected);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private boolean isSelected(SelectionItem item) {
            return selected.containsKey(item.getId());
        }

        /**
         * Each given item is found in the shown list with indexOf, removed from both lists and
         * announced with its own position.
         */
        public void remove(Collection<SelectionItem> items) {
            if (items != null && items.size() != 0) {
                for (SelectionItem item : items) {
                    final int pos = this.items.indexOf(item);
                    if (pos != -1) {
                        final SelectionItem itemToBeRemoved = this.items.remove(pos);
                        originalItems.remove(itemToBeRemoved);
                        notifyItemRemoved(pos);
                    }
                }
                // The empty text reflects the shown list, so it appears once the last visible row
                // is gone.
                MyAppCompatActivity.setVisibility(emptyText, this.items.size() == 0 ? View.VISIBLE : View.GONE);
                //toggle again
                if (!clearSelection()) {
                    toggleMultiSelect();
                }
            }
        }

        /**
         * Empties both lists and the selection, loads the new hosts into originalItems and lets
         * search fill the shown list with the current query; a null or empty collection leaves the
         * list empty and shows the empty text.
         */
        public void replace(Collection<SelectionItem> hosts) {
            final int itemCount = this.items.size();
            this.items.clear();
            this.originalItems.clear();
            selected.clear();
            if (itemCount > 0) {
                // Removal is announced with the old count before search announces the insertion of
                // the new rows.
                notifyItemRangeRemoved(0, itemCount);
            }
            if (hosts != null && hosts.size() > 0) {
                originalItems.addAll(hosts);
            }
            this.search(searchQuery);
        }

        /**
         * Matching is a case-insensitive substring test on each url, e.g. query "Ads" keeps
         * "ads.example.com" and "myads.net". Every call clears the multi-selection and updates the
         * empty text and title.
         */
        public void search(String query) {
            final int itemCount = this.items.size();
            this.items.clear();
            selected.clear();
            if (itemCount > 0) {
                notifyItemRangeRemoved(0, itemCount);
            }
            if (TextUtils.isEmpty(query)) {
                this.items.addAll(originalItems);
            } else {
                query = query.toLowerCase();
                final List<SelectionItem> selectionItems = new ArrayList<>(originalItems.size());
                for (SelectionItem item : originalItems) {
                    // Items with a null url never match a non-empty query.
                    if (item.getUrl() != null && item.getUrl().toLowerCase().contains(query)) {
                        selectionItems.add(item);
                    }
                }
                this.items.addAll(selectionItems);
                selectionItems.clear();
            }
            if (this.items.size() > 0) {
                notifyItemRangeInserted(0, this.items.size());
            }
            MyAppCompatActivity.setVisibility(emptyText, this.items.size() == 0 ? View.VISIBLE : View.GONE);
            toggleMultiSelect();
        }

        /**
         * Compares the given host with each shown row's url through AppUtils.isSameText. An empty
         * host returns true, so callers treat it as already present and do not insert it.
         */
        public boolean containsHost(String host) {
            if (AppUtils.isEmpty(host)) {
                return true;
            }

            for (int i = 0; i < items.size(); i++) {
                if (AppUtils.isSameText(items.get(i).getUrl(), host)) {
                    return true;
                }
            }
            return false;
        }

        public class HostViewHolder extends RecyclerView.ViewHolder {
            public TextView domainText;
            public CheckBox checkBox;
            public CardView card;
            public View moreButton;

            public HostViewHolder(View itemView) {
                super(itemView);
                card = itemView.findViewById(R.id.row);
                checkBox = itemView.findViewById(R.id.checkbox);
                domainText = itemView.findViewById(R.id.domain);
                moreButton = itemView.findViewById(R.id.more);

                // Outside multi-select a tap flips the item's stored flag; during multi-select it
                // adds or removes the row in selected instead.
                itemView.setOnClickListener(v -> {
                    final int position = getAdapterPosition();
                    // Taps on a row that has no adapter position are ignored.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    final SelectionItem item = items.get(position);
                    if (selected.size() > 0) {
                        if (selected.containsKey(item.getId())) {
                            selected.remove(item.getId());
                        } else {
                            selected.put(item.getId(), item);
                        }
                        // When the last selected row is deselected every row is rebound so their
                        // more buttons come back; otherwise only this row changes.
                        if (selected.size() > 0) {
                            notifyItemChanged(position);
                        } else {
                            notifyDataSetChanged();
                        }
                        toggleMultiSelect();
                    } else {
                        item.setSelection(!item.isSelection());
                        // The store update runs on the JsonHelper executor, while the row is
                        // redrawn right away from the flipped flag.
                        JsonHelper.getInstance().execute(() -> updateHost(item));
                        notifyItemChanged(position);
                    }
                });
                itemView.setOnLongClickListener(v -> {
                    if (selected.size() > 0) {
                        // Returning false during multi-select leaves the long press unhandled, so
                        // it does not start another selection.
                        return false;
                    }
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return true;
                    }
                    final SelectionItem item = items.get(position);
                    selected.put(item.getId(), item);
                    // Every row rebinds because starting a selection disables the more button on
                    // all unselected rows.
                    notifyDataSetChanged();
                    toggleMultiSelect();
                    return true;
                });
                moreButton.setOnClickListener(v -> {
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    final SelectionItem item = items.get(position);
                    PopupMenu popup = new PopupMenu(HostsWhitelistManagement.this, v);
                    HostsWhitelistManagement.this.getMenuInflater().inflate(R.menu.monitored_domain_menu, popup.getMenu());
                    // The position and item captured when the menu opens are passed on to edit or
                    // delete.
                    popup.setOnMenuItemClickListener(item1 -> onMenuAction(position, item, item1));
                    popup.show();
                });
            }

            private void updateHost(SelectionItem item) {
                // Runs on the JsonHelper executor and sets changed so onDestroy posts the refresh
                // event.
                DownloadManager2.getInstance(getApplicationContext()).updateWhitelistHost(item);
                changed.set(true);
            }

            private boolean onMenuAction(int position, SelectionItem item, MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.edit) {
                    // Edit opens the single-line dialog prefilled with this row's url; delete asks
                    // for confirmation with the singular text.
                    showEditDialog(position, item, false);
                } else if (menuItem.getItemId() == R.id.delete) {
                    deleteRecords(Collections.singletonList(item), true);
                }
                return true;
            }
        }

    }

}
