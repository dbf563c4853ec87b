/*
 * Shows the stored per-website settings as a searchable, selectable list, and lets the user add,
 * edit or delete entries. GetData loads every entry off the main thread, sorts them by domain and
 * hands them to SiteAdapter, which keeps a full copy and a filtered copy that the search box
 * narrows. Adding and editing open WebSiteSettingsActivity for a result, and onActivityResult
 * patches the adapter in place from the returned object. Deleting runs in a background task and
 * then reloads the whole list through GetData. lastSearchString is shared by the search listeners
 * and the reload, so a filter survives a refresh.
 */
package acr.browser.lightning.activity;

import acr.browser.lightning.view.ESearchView;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.WebsiteSettingsInfo;
import com.ironsource.adapters.aps.R;
import com.rengwuxian.materialedittext.ERecyclerView;

import app.core.MaterialDialog;
import app.core.BackgroundTask;
import core.CompareHelper;
import app.core.BackgroundTask2;
import app.core.DownloadManager2;
import core.AppUtils;

import idm.internet.download.manager.MyTextView;
import idm.internet.download.manager.DownloadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class WebsiteSettingsListActivity extends MyAppCompatActivity {

    /**
     * Request codes for WebSiteSettingsActivity; onActivityResult uses them to tell a newly
     * created entry from an edited one.
     */
    private static final int INSERT = 1;
    private static final int UPDATE = 2;

    private MaterialProgressBar mProgressBar;
    private MyTextView noRecord;
    private SiteAdapter adapter;
    private View fab;
    /**
     * Current search text, kept so GetData can re-apply the filter after a reload. The listeners
     * compare it with new text so that unchanged queries skip a refilter.
     */
    private String lastSearchString;

    /**
     * Confirms and then deletes settings. An empty collection means delete everything, and it is
     * refused with a toast only when the adapter's full list is empty too. selectedOnly only picks
     * the wording of the prompt: the toolbar delete passes true and the row popup passes false.
     */
    private void deleteSettings(final Collection<WebsiteSettingsInfo> idsito, boolean selectedOnly) {

        // Uses the unfiltered count, so an active search that hides every row still allows a
        // delete-all.
        if (idsito.size() == 0 && adapter.getItemOriginalCount() == 0) {

            AppUtils.toast(this, getString(R.string.nothing_to_delete));
            return;

        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
            .title(R.string.delete_title)
            .cancelable(false);

        int messageRes;

        // Message choice, e.g. no checked rows gives the delete-all text, two checked rows from
        // the toolbar give the selected text, and one row from its popup gives the single-entry
        // text.
        if (idsito.size() == 0) {
            messageRes = R.string.delete_site_settings_message_all;
        } else if (selectedOnly) {
            messageRes = R.string.delete_site_settings_message_selected;
        } else {
            messageRes = R.string.delete_site_settings_message;
        }

        builder.content(messageRes)
            .positiveText(getString(R.string.delete))
            .negativeText(getString(R.string.close))
            .onPositive((dialog, action) -> {

                // The store is changed off the main thread. The list is rebuilt only in onSuccess,
                // so a failed delete leaves the shown rows as they were.
                BackgroundTask task = new BackgroundTask(WebsiteSettingsListActivity.this) {
                    @Override
                    public Void doInBackground() throws Throwable {
                        // Same empty-means-all rule as the prompt: the whole store is cleared
                        // rather than passing an empty id set.
                        if (idsito.size() == 0) {

                            DownloadManager2.getInstance(WebsiteSettingsListActivity.this.getApplicationContext()).clearAll();

                        } else {

                            // Only the ids are passed to the store, sized up front from the
                            // selection.
                            Set<Long> ids = new HashSet<>(idsito.size());

                            for (WebsiteSettingsInfo info : idsito) {
                                ids.add(info.getId());
                            }

                            DownloadManager2.getInstance(WebsiteSettingsListActivity.this.getApplicationContext()).removeSettings(ids);

                        }

                        return null;
                    }

                    // Generic result callback that forwards to the typed onSuccess below.
                    @Override
                    public void onSuccess2(Object o) throws Throwable {
                        onSuccess((Void) o);
                    }

                    public void onSuccess(Void t) throws Throwable {

                        // Reloads from the store instead of removing rows one by one, so the list
                        // matches what was really deleted.
                        new GetData().execute();
                    }

                }

                .execute();

            })

            .show();

    }

    /**
     * Loads every stored entry in the background and fills the adapter. It hides the add button
     * while loading and shows it again on both success and error.
     */
    public class GetData extends BackgroundTask2 {

        @Override
        public void onError(Throwable ex) {
            mProgressBar.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);
            AppUtils.showError(getApplicationContext(), ex);
        }

        @Override
        public void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
            fab.setVisibility(View.GONE);
            // highPriority is true, so clear leaves noRecord alone; it is hidden explicitly on the
            // next line and set again by replace when the load ends.
            adapter.clear(true);
            noRecord.setVisibility(View.GONE);
        }

        @Override
        public List<WebsiteSettingsInfo> doInBackground() {

            // Only the map's values are used. The keys are dropped and the order comes from the
            // sort below.
            Collection<WebsiteSettingsInfo> map = DownloadManager2.getInstance(getApplicationContext()).getWebsiteSettings().values();
            List<WebsiteSettingsInfo> items = new ArrayList<>(map);
            CompareHelper comparer = new CompareHelper();
            // Sorts by domain with CompareHelper, the same ordering add uses when it inserts a new
            // entry into the full list.
            Collections.sort(items, (finfo, sinfo) -> comparer.compare(finfo.getDomain(), sinfo.getDomain()));
            return items;

        }

        /**
         * Generic entry point; the cast assumes doInBackground's List result.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void onPostExecute(Object o) {
            onPostExecute((List<WebsiteSettingsInfo>) o);
        }

        /**
         * replace resets both the full list and the visible list, so a previous search is re-run
         * when lastSearchString is not empty.
         */
        public void onPostExecute(final List<WebsiteSettingsInfo> list) {
            mProgressBar.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);
            adapter.replace(list);
            if (!TextUtils.isEmpty(lastSearchString)) {
                adapter.search(lastSearchString);
            }
        }

    }


    /**
     * Patches the adapter from the entry the settings screen returns under "extra_return_object",
     * instead of reloading. The store is checked again for the domain: if settings still exist,
     * the row is added or updated, otherwise it is removed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == INSERT) {
            if (data != null) {
                //item created
                WebsiteSettingsInfo site = data.getParcelableExtra("extra_return_object");
                if (site != null) {
                    if ( AppUtils.getSiteSettings(site.getDomain(), false) != null ) {
                        // Index 0 asks for the top of the visible list. When the visible list is
                        // empty, add appends instead, because 0 is not below size 0. An id that is
                        // already present is replaced in place.
                        adapter.add(0, site);
                    } else {
                        // Index -1 never passes remove's fast-path check, so the row is found by
                        // id in both lists.
                        adapter.remove(-1, site);
                    }
                }
            }
        } else if (requestCode == UPDATE) {
            if (data != null) {
                //item edited
                WebsiteSettingsInfo site = data.getParcelableExtra("extra_return_object");
                if (site != null) {
                    if ( AppUtils.getSiteSettings(site.getDomain(), false) != null ) {
                        // site.getPosition() is only a hint; update checks the id at that index
                        // and searches by id if the row moved, e.g. after a search changed the
                        // order.
                        adapter.update(site.getPosition(), site);
                    } else {
                        adapter.remove(site.getPosition(), site);
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Builds the views, wires the back arrow and the add button, and starts the first GetData
     * load. The adapter must exist before GetData runs, because onPreExecute clears it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_website_settings);

        mProgressBar = findViewById(R.id.progress_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        final RecyclerView recyclerView = (ERecyclerView) findViewById(R.id.list);
        fab = findViewById(R.id.fab);
        noRecord = findViewById(R.id.noRecord);

        int rphColor = AppUtils.getTextColor(getApplicationContext());
        noRecord.setTextColor(rphColor);

        adapter = new SiteAdapter(new ArrayList<WebsiteSettingsInfo>());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, the full remove and insert notifications made by search and
        // replace redraw at once.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        toolbar.setTitle( getString(R.string.menu_site_settings) );
        // A failure to install the toolbar as action bar is swallowed, so the screen still opens
        // without it.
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

        // Asks for a site, reduces the input to its domain, and opens the settings screen for that
        // domain as INSERT. Any error, e.g. a parse failure in getDomainName, is shown as a toast
        // with its message.
        fab.setOnClickListener(v -> {

            new MaterialDialog.Builder(WebsiteSettingsListActivity.this)
                .title(R.string.new_site_settings)
                .cancelable(false)
                .inputType(InputType.TYPE_TEXT_VARIATION_URI)
                .input(getString(R.string.new_site_settings), null, false, (dialog, input) -> {})
                .positiveText(R.string.settings)
                .negativeText(R.string.btn_cancel)
                .onPositive((dialog, action) -> {

                    try {

                        String domain = AppUtils.getDomainName(dialog.getInputEditText().getText().toString().trim());

                        Intent intent = new Intent(WebsiteSettingsListActivity.this, WebSiteSettingsActivity.class)
                            .putExtra("extra_domain", domain);

                        startActivityForResult(intent, INSERT);

                    } catch (Throwable e) {

                        AppUtils.toast(WebsiteSettingsListActivity.this, e.getMessage());

                    }

                })

                .show();


        });

        GetData getData = new GetData();
        getData.execute();

    }

    /**
     * Inflates the menu, tints the icons and the search field when the settings hold colours, and
     * connects the search view to the adapter filter. Clearing the menu first prevents duplicate
     * items when the menu is rebuilt.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.clear();

        getMenuInflater().inflate(R.menu.options_website_settings, menu);

        Integer iconColor = AppUtils.getSettings(getApplicationContext()).getIconColor();

        MenuItem item = menu.findItem(R.id.search);

        if ( iconColor != null ) {

            DownloadUtils.tintMenuItem(item, iconColor, true);
            DownloadUtils.tintMenuItem(menu.findItem(R.id.delete), iconColor, true);

        }

        final ESearchView searchView = (ESearchView)item.getActionView();
        // Looks up the search view's inner text field by id, so its hint and text colour can be
        // set directly.
        final EditText editText = (EditText)searchView.findViewById(com.amazon.aps.ads.R.id.search_src_text);

        Integer textColor = AppUtils.getSettings(getApplicationContext()).getTextColor();
        if (textColor != null) {
            AppUtils.tintEditText(editText, textColor);
        }


        if ( iconColor != null ) {
            try {
                ImageView searchBtn = (ImageView) searchView.findViewById(com.amazon.aps.ads.R.id.search_close_btn);
                if ( searchBtn != null ) {
                    searchBtn.setColorFilter(iconColor);
                }
                if (editText != null) {
                    editText.setTextColor(iconColor);
                    // The AND keeps the RGB and cuts the alpha to at most 0x80. For example,
                    // opaque 0xFF336699 becomes 0x80336699, a half-transparent hint in the icon
                    // colour.
                    editText.setHintTextColor(iconColor & 0x80ffffff);
                }
            }
            catch (Throwable e) {}
        }
        if ( editText != null ) {
            editText.setHint(R.string.search_src_hint);
            if ( iconColor == null ) {
                // With no icon colour, the hint is instead derived from the field's current text
                // colour with the same alpha mask.
                editText.setHintTextColor(editText.getCurrentTextColor() & 0x80ffffff);
            }
        } else {
            // Fallback when the inner text field was not found: the hint is set through the search
            // view itself.
            searchView.setQueryHint( getString(R.string.search_hint) );
        }

        // Change and submit behave the same. Events during a programmatic collapse are ignored,
        // and the adapter refilters only when the text differs from lastSearchString.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (searchView.isProgrammaticCollapse()) return true;
                if (!AppUtils.isSameString(newText, lastSearchString)) {
                    lastSearchString = newText;
                    adapter.search(lastSearchString);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                if (searchView.isProgrammaticCollapse()) return true;
                if (!AppUtils.isSameString(newText, lastSearchString)) {
                    lastSearchString = newText;
                    adapter.search(lastSearchString);
                }
                return true;
            }
        });

        // Opening or closing the search box clears any filter, so the full list shows again. The
        // adapter refilters only when a query was active.
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (searchView.isProgrammaticCollapse()) return true;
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
     * The toolbar delete passes the checked rows; with none checked, deleteSettings treats the
     * empty list as delete-all. The method returns true for every item.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case R.id.delete:
                List<WebsiteSettingsInfo> items = adapter.getSelectedItems();
                deleteSettings(items, true);
                break;

            default:
                break;

        }
        return true;
    }


    /**
     * Holds two lists. originalValues is every loaded entry; values is the subset shown, which
     * search rebuilds. Entries are matched by getId across both, so edits reach the row even when
     * positions differ.
     */
    public class SiteAdapter extends RecyclerView.Adapter<SiteAdapter.ViewHolder> {

        private final List<WebsiteSettingsInfo> values;
        private final List<WebsiteSettingsInfo> originalValues;


        public SiteAdapter(List<WebsiteSettingsInfo> values) {
            this.values = values;
            // The full list starts as a copy of the passed list, so changing the visible list
            // later does not change it.
            originalValues = new ArrayList<>(values);
        }

        @Override
        public int getItemCount() {
            return values.size();
        }

        /**
         * deleteSettings uses this to decide whether anything exists at all, whatever the filter.
         */
        public int getItemOriginalCount() {
            return originalValues.size();
        }

        public List<WebsiteSettingsInfo> getValues() {
            return values;
        }

        /**
         * Collects checked rows from the visible list only, so rows hidden by a search are never
         * part of a selected delete.
         */
        public List<WebsiteSettingsInfo> getSelectedItems() {
            List<WebsiteSettingsInfo> list = new ArrayList<>(values.size());
            for (WebsiteSettingsInfo item : values ) {
                if ( !item.isSelected() ) continue;
                list.add(item);
            }
            return list;
        }

        /**
         * Uses only the sizes: a query that matches every entry counts as not filtered.
         */
        public boolean isFiltered() {
            return originalValues.size() != values.size();
        }

        /**
         * Inserts or replaces one entry in both lists. In the full list a known id is replaced in
         * place, and a new one is appended and the list re-sorted by domain. In the visible list a
         * known id is replaced; otherwise index is used when it is in range, else the entry is
         * appended, e.g. index 5 with 3 rows appends at position 3.
         */
        public void add(int index, @NonNull WebsiteSettingsInfo item) {

            int originalIndex = -1;
            for (int i = 0; i < originalValues.size(); i++) {
                if ( originalValues.get(i).getId() == item.getId() ) {
                    originalIndex = i;
                    break;
                }
            }

            if ( originalIndex != -1 ) {

                originalValues.set(originalIndex, item);

            } else {

                originalValues.add(item);
                CompareHelper comparer = new CompareHelper();
                Collections.sort(originalValues, (finfo, sinfo) -> comparer.compare(finfo.getDomain(), sinfo.getDomain()));

            }

            int curIndex = -1;
            for (int i = 0; i < values.size(); i++) {
                if ( values.get(i).getId() == item.getId() ) {
                    curIndex = i;
                    break;
                }
            }

            if ( curIndex != -1 ) {

                values.set(curIndex, item);
                notifyItemChanged(curIndex);
                return;

            }

            // This branch also catches index 0 on an empty list, so the first entry is appended.
            if ( index < 0 || index >= values.size() ) {

                values.add(item);
                notifyItemInserted( values.size() - 1);
                return;

            }

            values.add(index, item);
            notifyItemInserted(index);

        }

        /**
         * Replaces an existing entry in both lists and adds nothing when the id is unknown. The
         * given index is tried first and is used only if the id there matches; otherwise the
         * visible list is searched by id.
         */
        public void update(int index, @NonNull WebsiteSettingsInfo item) {

            int originalIndex = -1;
            for (int i = 0; i < originalValues.size(); i++) {
                if ( originalValues.get(i).getId() == item.getId() ) {
                    originalIndex = i;
                    break;
                }
            }

            if ( originalIndex != -1 ) {

                originalValues.set(originalIndex, item);

            }

            int curIndex = -1;
            if ( index >= 0 && index < values.size() && values.get(index).getId() ==  item.getId() ) {

                values.set(index, item);
                notifyItemChanged(index);
                return;

            }

            for (int i = 0; i < values.size(); i++) {
                if ( values.get(i).getId() == item.getId() ) {
                    curIndex = i;
                    break;
                }
            }

            if ( curIndex != -1 ) {

                values.set(curIndex, item);
                notifyItemChanged(curIndex);
                return;

            }

        }

        /**
         * Drops the entry from both lists by id, using the same index-first, then search pattern
         * as update. An id missing from both lists changes nothing.
         */
        public void remove(int index, @NonNull WebsiteSettingsInfo item) {
            int originalIndex = -1;
            for (int i = 0; i < originalValues.size(); i++) {
                if ( originalValues.get(i).getId() == item.getId() ) {
                    originalIndex = i;
                    break;
                }
            }

            if ( originalIndex != -1 ) {

                originalValues.remove(originalIndex);

            }

            int curIndex = -1;
            if ( index >= 0 && index < values.size() && values.get(index).getId() ==  item.getId() ) {

                values.remove(index);
                notifyItemRemoved(index);
                return;

            }

            for (int i = 0; i < values.size(); i++) {
                if ( values.get(i).getId() == item.getId() ) {
                    curIndex = i;
                    break;
                }
            }

            if (curIndex != -1) {

                values.remove( curIndex );
                notifyItemRemoved(curIndex);

            }

        }

        /**
         * Empties both lists. With highPriority true the empty-state text keeps its current
         * visibility, which GetData uses while loading; otherwise it is shown because the list is
         * now empty.
         */
        public void clear(boolean highPriority) {

            int count = values.size();
            originalValues.clear();
            values.clear();
            if(count > 0) {
                notifyItemRangeRemoved(0, count);
            }

            if ( !highPriority ) {
                setVisibility(noRecord, values.size() != 0 ? View.GONE : View.VISIBLE);
            }

        }

        /**
         * Swaps in a new data set. The full list and the visible list get the same entries, so any
         * filter is dropped until search is called again. A null or empty list leaves both empty
         * and shows noRecord.
         */
        public void replace(List<WebsiteSettingsInfo> list) {

            int count = values.size();
            originalValues.clear();
            values.clear();
            if(count > 0) {
                notifyItemRangeRemoved(0, count);
            }
            if(list != null && list.size() > 0) {
                originalValues.addAll(list);
                values.addAll(list);
                notifyItemRangeInserted(0, list.size());
            }
            setVisibility(noRecord, values.size() != 0 ? View.GONE : View.VISIBLE);
        }

        public void search(String query) {

            int count = values.size();
            values.clear();
            if(count > 0) {
                notifyItemRangeRemoved(0, count);
            }

            if(TextUtils.isEmpty(query)) {

                values.addAll(originalValues);

            } else {

                // The query is lowercased once here, and each domain is lowercased in the loop, so
                // the match ignores case on both sides.
                query = query.toLowerCase();

                List<WebsiteSettingsInfo> list = new ArrayList<>(originalValues.size());
                for (WebsiteSettingsInfo item : originalValues) {
                    if (item.getDomain().toLowerCase().contains(query)) list.add(item);
                }
                values.addAll(list);
                list.clear();

            }

            if (values.size() > 0) {
                notifyItemRangeInserted(0, values.size());
            }

            setVisibility(noRecord, values.size() != 0 ? View.GONE : View.VISIBLE);

        }

        /**
         * Inflates one row layout per holder, using the activity's inflater.
         */
        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.site_settings_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            // The checkbox shows the entry's selected flag, which the row click toggles.
            WebsiteSettingsInfo site = values.get(position);
            holder.domain.setText(site.getDomain());
            holder.domain.setChecked(site.isSelected());
        }

        /**
         * Wires the row's two actions: the overflow button opens an edit or delete popup, and a
         * tap on the row toggles selection.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public CheckBox domain;
            public View action;

            public ViewHolder(View view) {
                super(view);
                domain = (CheckBox) view.findViewById(R.id.name);

                action = view.findViewById(R.id.action);

                action.setOnClickListener(v -> {

                    final int position = getAdapterPosition();
                    // -1 means the holder has no adapter position, e.g. while it is being removed,
                    // so the click is ignored.
                    if ( position == -1 ) return;

                    PopupMenu popup = new PopupMenu(WebsiteSettingsListActivity.this, v);
                    getMenuInflater().inflate(R.menu.popup_session_2, popup.getMenu());
                    // The entry is captured when the popup opens, so the chosen action applies to
                    // that entry even if the list changes before the user picks.
                    final WebsiteSettingsInfo site = values.get(position);
                    popup.setOnMenuItemClickListener(item -> {

                        if (item.getItemId() == R.id.edit) {
                            // Passes the domain, the row position and the selected state to the
                            // settings screen, which sends them back; onActivityResult uses the
                            // position as the update hint.
                            startActivityForResult(
                                    new Intent(WebsiteSettingsListActivity.this, WebSiteSettingsActivity.class)
                                    .putExtra("extra_domain", site.getDomain())
                                    .putExtra("ext_position", position)
                                    .putExtra("ext_selected", site.isSelected())
                                    , UPDATE
                            );
                        } else {
                            if (item.getItemId() == R.id.delete) {
                                // A one-item list, so deleteSettings never takes the
                                // empty-means-all path here.
                                deleteSettings( new ArrayList<WebsiteSettingsInfo>(Collections.singletonList(site)), false);
                            }
                        }
                        return true;

                    });

                    popup.show();

                });

                // Toggles the flag on the entry object itself. Because both lists hold the same
                // objects after a load, the selection survives a search.
                view.setOnClickListener(v -> {
                    final int position = getAdapterPosition();
                    if ( position == -1 ) return;
                    WebsiteSettingsInfo site = values.get(position);
                    site.setSelected(!site.isSelected());
                    notifyItemChanged(position);
                });


            }

        }

    }

}
