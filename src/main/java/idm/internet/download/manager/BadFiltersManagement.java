/*
 * Shows the stored bad filters in a list where the user can search them by title, select several
 * with a long press, and delete one row, the current selection, or all of them. onCreate sets up
 * an empty FilterAdapter and starts LoadFiltersTask. That task reads the filters off the main
 * thread and hands them to showFilters, which calls replace and so reapplies the current search
 * query. FilterAdapter keeps allItems as the full set, items as the rows now shown, and
 * selectedItems keyed by filter id. The toolbar title follows the selection count, and back or
 * navigation clears a selection before leaving the screen. onDestroy posts a refresh event only if
 * filtersChanged has been set.
 */
package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.utils.AdBlockBadFilterRefreshEvent;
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

import com.ironsource.adapters.aps.R;

import core.AppUtils;
import app.core.BackgroundTask2;
import app.core.BadFilter;
import app.core.MaterialDialog;
import app.core.Sentiment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BadFiltersManagement extends MyAppCompatActivity {
    public Toolbar toolbar;
    public FilterAdapter filterAdapter;
    public TextView emptyView;
    public View loadingView;
    /**
     * Only read in onDestroy, where true posts an AdBlockBadFilterRefreshEvent; being atomic, a
     * background task can set it while the UI thread reads it.
     */
    public final AtomicBoolean filtersChanged = new AtomicBoolean(false);
    /**
     * Last query applied to the list; null until the user types, and search treats null like ""
     * through TextUtils.isEmpty, so replace can always pass it on.
     */
    public String searchQuery;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(2131558432);
        toolbar = findViewById(R.id.toolbar);
        emptyView = findViewById(R.id.empty_view);
        emptyView.setTextColor(AppUtils.getTextColor(getApplicationContext()));
        loadingView = findViewById(R.id.loading_view);
        toolbar.setTitle(getString(2131952965));
        // A failure here is ignored; the toolbar still gets its title, icon and navigation
        // listener.
        try {
            setSupportActionBar(toolbar);
        } catch (Exception e) {
        }
        toolbar.setNavigationIcon(2131231320);
        // The first tap clears an active selection and a second tap closes the screen, matching
        // onBackPressed.
        toolbar.setNavigationOnClickListener(v -> {
            try {
                if (filterAdapter != null && filterAdapter.getSelectedCount() > 0)
                    filterAdapter.clearSelection();
                else
                    finish();
            } catch (Exception e) {
            }
        });
        RecyclerView rv = findViewById(R.id.filter_list);
        // Starts empty and is filled only when LoadFiltersTask finishes; the task's constructor
        // reads loadingView and emptyView, so those must be found before it runs.
        filterAdapter = new FilterAdapter(new ArrayList<>());
        rv.setFocusable(false);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // With no animator, the range notifications sent by search and replace redraw the list
        // without animation.
        rv.setItemAnimator(null);
        rv.setAdapter(filterAdapter);
        new LoadFiltersTask(this).execute();
    }

    /**
     * Its parameters match the dialog's onPositive callback, so it can be passed as a method
     * reference; the dialog is handed on to ClearFiltersTask.
     */
    private void clearAllFilters(MaterialDialog dialog, Sentiment sentiment) {
        new ClearFiltersTask(this, dialog).execute();
    }

    /**
     * confirm picks the message text: true comes from a row's delete button with one item, false
     * from the menu with the current selection.
     */
    private void deleteRecords(Collection collection, boolean confirm) {
        new MaterialDialog.Builder(this)
                .title(2131952061)
                .cancelable(false)
                .content(confirm ? 2131953506 : 2131953505)
                .positiveText(getString(2131951697))
                .negativeText(getString(2131951683))
                .onPositive((dialog, sentiment) -> runDeleteRecords(collection, dialog, sentiment)).show();
    }

    /**
     * Runs on the dialog's positive button and passes the collection and dialog to
     * DeleteFiltersTask.
     */
    public final void runDeleteRecords(Collection collection, MaterialDialog dialog, Sentiment sentiment) {
        new DeleteFiltersTask(this, dialog, collection, dialog).execute();
    }

    /**
     * With a selection the title takes the count as a format argument, e.g. 3 selected gives
     * getString(2131954397, 3); with none it reverts to the default title.
     */
    private void toggleMultiSelect() {
        if (toolbar != null && filterAdapter != null) {
            int selectedCount = filterAdapter.getSelectedCount();
            toolbar.setTitle(selectedCount > 0 ? getString(2131954397, selectedCount) : getString(2131952965));
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the navigation icon: a selection is cleared before the activity is allowed
        // to close.
        if (filterAdapter != null && filterAdapter.getSelectedCount() > 0)
            filterAdapter.clearSelection();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared first so a repeated call does not add the inflated items twice.
        menu.clear();
        getMenuInflater().inflate(2131689510, menu);
        Integer iconColor = AppUtils.getSettings(getApplicationContext()).getIconColor();
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (iconColor != null) {
            DownloadUtils.tintMenuItem(searchItem, iconColor, true);
            DownloadUtils.tintMenuItem(menu.findItem(R.id.action_clear_all), iconColor);
        }
        final ESearchView searchView = (ESearchView) searchItem.getActionView();
        EditText editText = searchView.findViewById(com.amazon.aps.ads.R.id.search_src_text);
        Integer integerColor = AppUtils.getSettings(getApplicationContext()).getSearchTextColor();
        if (integerColor != null) AppUtils.tintEditText(editText, integerColor);
        // Tinting failures are swallowed so the menu is still returned and search still works
        // untinted.
        try {
            if (iconColor != null) {
                final ImageView eraseBtn = searchView.findViewById(com.amazon.aps.ads.R.id.search_close_btn);
                if (eraseBtn != null) eraseBtn.setColorFilter(iconColor);
                if (editText != null) {
                    editText.setTextColor(iconColor);
                    // hint uses the same color at half opacity
                    editText.setHintTextColor((iconColor & 0x80FFFFFF));
                }
            }
        } catch (Throwable e) {
        }
        if (editText != null) {
            editText.setHint(2131952748);
            // Without a configured icon color, the same alpha mask is applied to the field's own
            // text color, e.g. 0xFF202020 becomes 0x80202020.
            if (iconColor == null) editText.setHintTextColor((editText.getCurrentTextColor() & 0x80FFFFFF));
        } else searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Text events raised while the view is collapsing by program are consumed without
                // touching the list.
                if (searchView.isProgrammaticCollapse()) return true;
                // The list is rebuilt only when AppUtils.isSameText reports that the text differs
                // from the last applied query.
                if (!AppUtils.isSameText(query, searchQuery)) {
                    searchQuery = query;
                    filterAdapter.search(searchQuery);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (searchView.isProgrammaticCollapse()) return true;
                if (!AppUtils.isSameText(newText, searchQuery)) {
                    searchQuery = newText;
                    filterAdapter.search(searchQuery);
                }
                return true;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (searchView.isProgrammaticCollapse()) return true;
                // Opening or closing the search view drops any non-empty query and shows the full
                // list again.
                if (!TextUtils.isEmpty(searchQuery)) {
                    searchQuery = "";
                    filterAdapter.search(searchQuery);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (searchView.isProgrammaticCollapse()) return true;
                if (!TextUtils.isEmpty(searchQuery)) {
                    searchQuery = "";
                    filterAdapter.search(searchQuery);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter's three collections are emptied before the optional event is posted.
        if (filterAdapter != null) filterAdapter.destroy();
        if (filtersChanged.get())
            DownloadUtils.postEvent(getApplicationContext(), new AdBlockBadFilterRefreshEvent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear_all) {
            // Counts allItems, so the action still works while a search shows no rows; with no
            // stored filters it only shows a toast.
            if (filterAdapter.getItemOriginalCount() > 0) {
                // A selection is deleted after its own confirmation; without one, the dialog
                // offers to clear every filter.
                if (filterAdapter.getSelectedCount() > 0)
                    deleteRecords(filterAdapter.getSelected(), false);
                else
                    new MaterialDialog.Builder(this)
                            .title(getString(2131952061))
                            .content(getString(2131952185))
                            .positiveText(getString(2131951668))
                            .negativeText(getString(2131951665))
                            .onPositive(this::clearAllFilters).show();
            } else AppUtils.toast(this, getString(2131953267));
        }
        return true;
    }

    /**
     * Static and holding the activity only weakly, so the task does not keep a closed activity in
     * memory; loading and delivery are both skipped once it is gone.
     */
    public static class LoadFiltersTask extends BackgroundTask2<Void> {
        public final WeakReference activityRef;
        public List filters;

        public LoadFiltersTask(BadFiltersManagement activity) {
            activityRef = new WeakReference(activity);
            // The constructor runs on the caller's thread, showing the spinner and hiding the
            // empty message before the background read starts.
            setVisibility(activity.loadingView, View.VISIBLE);
            setVisibility(activity.emptyView, View.GONE);
        }

        @Override
        public Void doInBackground() {
            if (activityRef.get() != null)
                filters = DownloadUtils.getFilterDatabase(((BadFiltersManagement) activityRef.get()).getApplicationContext()).getBadFilters();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (activityRef.get() != null)
                ((BadFiltersManagement) activityRef.get()).showFilters(filters);
        }
    }

    /**
     * Hides the spinner; a null or empty list leaves the adapter empty, because replace only
     * copies a non-empty list.
     */
    public void showFilters(List list) {
        loadingView.setVisibility(View.GONE);
        filterAdapter.replace(list);
    }

    /**
     * Inner class, so it reads searchQuery, toolbar and emptyView from the activity and calls
     * toggleMultiSelect to keep the title in step.
     */
    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
        /**
         * Rows now displayed; search rebuilds it from allItems every time.
         */
        public final List<BadFilter> items;
        public final List<BadFilter> allItems;
        /**
         * Keyed by getId and kept in the order the items were selected, so getSelected returns
         * them in that order.
         */
        public final LinkedHashMap<Integer, BadFilter> selectedItems = new LinkedHashMap<>();

        public FilterAdapter(List filters) {
            // items is the list passed in, while allItems is a separate copy of it.
            items = filters;
            allItems = new ArrayList<>(items);
        }

        public void destroy() {
            items.clear();
            allItems.clear();
            selectedItems.clear();
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            BadFilter entry = items.get(position);
            holder.title.setText(entry.getTitle());
            boolean selected = isSelected(entry);
            // Selected rows get a theme-dependent foreground and a disabled delete button.
            if (selected) {
                holder.row.setForeground(ContextCompat.getDrawable(BadFiltersManagement.this, isDarkTheme() ? 2131100723 : 2131100724));
                holder.deleteButton.setClickable(false);
                holder.deleteButton.setFocusable(false);
                holder.deleteButton.setEnabled(false);
            } else {
                holder.row.setForeground(null);
                // An unselected row's delete button works only while nothing is selected, so
                // starting or ending a selection must rebind every row.
                boolean btnEnabled = filterAdapter.selectedItems.size() == 0;
                holder.row.setForeground(null);
                holder.deleteButton.setClickable(btnEnabled);
                holder.deleteButton.setFocusable(btnEnabled);
                holder.deleteButton.setEnabled(btnEnabled);
            }
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(getLayoutInflater().inflate(2131558468, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public Collection getSelected() {
            return selectedItems.values();
        }

        public boolean clearSelection() {
            return clearSelection(0);
        }

        /**
         * Returns true only when something was cleared; a positive delay posts the redraw on the
         * toolbar's handler instead of running it now.
         */
        public boolean clearSelection(int delay) {
            if (selectedItems.size() > 0) {
                selectedItems.clear();
                if (delay > 0) toolbar.postDelayed(this::notifyDataSetChanged, delay);
                else notifyDataSetChanged();
                toggleMultiSelect();
                return true;
            }
            return false;
        }

        public int getSelectedCount() {
            return selectedItems.size();
        }

        public int getItemOriginalCount() {
            return allItems.size();
        }

        /**
         * Each item is found by equality in the shown list and removed from both lists, and the
         * notification is sent at once so later indexes match the shrunken list.
         */
        public void remove(Collection collection) {
            if (collection != null && collection.size() != 0) {
                for (BadFilter item : (Collection<BadFilter>) collection) {
                    int index = items.indexOf(item);
                    if (index != -1) {
                        BadFilter removed = items.remove(index);
                        allItems.remove(removed);
                        notifyItemRemoved(index);
                    }
                }
                setVisibility(emptyView, items.size() == 0 ? View.VISIBLE : View.GONE);
                // When nothing was selected, clearSelection returns false, so the title is
                // refreshed here instead.
                if (!clearSelection()) toggleMultiSelect();
            }
        }

        /**
         * Every search drops the selection, removes all shown rows, and then inserts the matches.
         */
        public void search(String query) {
            int itemCount0 = items.size();
            items.clear();
            selectedItems.clear();
            if (itemCount0 > 0) notifyItemRangeRemoved(0, itemCount0);
            if (TextUtils.isEmpty(query))
                items.addAll(allItems);
            else {
                // Matching is a case-insensitive substring test on the title, e.g. "Ads" becomes
                // "ads" and matches "myAdsList"; null titles never match.
                query = query.toLowerCase();
                List<BadFilter> results = new ArrayList<>(allItems.size());
                for (BadFilter item : allItems)
                    if (item.getTitle() != null && item.getTitle().toLowerCase().contains(query))
                        results.add(item);
                items.addAll(results);
                results.clear();
            }
            if (items.size() > 0) notifyItemRangeInserted(0, items.size());
            setVisibility(emptyView, items.size() == 0 ? View.VISIBLE : View.GONE);
            toggleMultiSelect();
        }

        /**
         * Resets every collection, loads the new set into allItems, then runs search with the
         * current query; search sees zero shown rows, so the removal notice sent here covers the
         * old ones.
         */
        public void replace(Collection list) {
            int itemCount0 = items.size();
            items.clear();
            allItems.clear();
            selectedItems.clear();
            if (itemCount0 > 0) notifyItemRangeRemoved(0, itemCount0);
            if (list != null && list.size() > 0) allItems.addAll(list);
            search(searchQuery);
        }

        public class FilterViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public View deleteButton;
            public CardView row;

            public FilterViewHolder(View view) {
                super(view);
                row = view.findViewById(com.google.android.flexbox.R.id.row);
                title = view.findViewById(R.id.title);
                deleteButton = view.findViewById(R.id.button_delete);
                // a tap toggles an item only while a selection is active
                itemView.setOnClickListener(v -> {
                    int pos = getAdapterPosition();
                    // -1 means the holder is no longer bound to a position, so the tap is ignored.
                    if (pos == -1) return;
                    BadFilter item = items.get(pos);
                    if (selectedItems.size() > 0) {
                        if (selectedItems.containsKey(item.getId()))
                            selectedItems.remove(item.getId());
                        else selectedItems.put(item.getId(), item);
                        // Once the last item is deselected, every row is rebound so their delete
                        // buttons become enabled again.
                        if (selectedItems.size() > 0) notifyItemChanged(pos);
                        else notifyDataSetChanged();
                        toggleMultiSelect();
                    }
                });
                // a long press starts the selection
                itemView.setOnLongClickListener(v -> {
                    // Returns false during a selection so the press is not consumed; the click
                    // listener handles toggling then.
                    if (selectedItems.size() > 0) return false;
                    int pos = getAdapterPosition();
                    if (pos == -1) return true;
                    BadFilter item = items.get(pos);
                    selectedItems.put(item.getId(), item);
                    // A full rebind is needed because every other row's delete button must now be
                    // disabled.
                    notifyDataSetChanged();
                    toggleMultiSelect();
                    return true;
                });
                deleteButton.setOnClickListener(v -> {
                    int pos = getAdapterPosition();
                    if (pos == -1) return;
                    BadFilter item = items.get(pos);
                    // One item is wrapped in a list and sent with confirm true to the confirmation
                    // dialog.
                    getManagement().deleteRecords(Collections.singletonList(item), true);
                });
            }
        }

        final BadFiltersManagement getManagement() {
            return BadFiltersManagement.this;
        }

        /**
         * Selection is tracked by id, so two filters with the same id are shown as selected
         * together.
         */
        public final boolean isSelected(BadFilter entry) {
            return selectedItems.containsKey(entry.getId());
        }
    }
}
