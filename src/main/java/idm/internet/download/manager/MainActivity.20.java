package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.fragment.MyFragment;
import acr.browser.lightning.view.DismissListener;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.google.android.material.tabs.TabLayout;
import com.rengwuxian.materialedittext.EButton;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import app.core.DownloadManager;
import app.core.DownloadService2;
import app.core.MaterialDialog;
import app.core.SmartFile;
import app.core.BackgroundTask2;
import app.core.SelectAllListener;
import app.core.Sentiment;
import app.core.DownloadComparator;
import app.core.AppUtils;
import app.core.Trio;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import toan.android.floatingactionmenu.FloatingActionButton;
import toan.android.floatingactionmenu.FloatingActionsMenu;

public class MainActivity extends MyAppCompatActivity implements DownloadListAdapter.Callback, DownloadActions.FinishCallback {

    public DrawerLayout drawerLayout;
    public RecyclerView recyclerView;
    public FloatingActionButton addButton;
    public TextView statusView;
    public FloatingActionsMenu fabMenu;
    public MaterialProgressBar progressBar;
    public ActionBarDrawerToggle drawerToggle;
    public ViewGroup container;
    public TextView titleView;
    public MaterialEditText searchText;
    public Toolbar toolbar;
    public DownloadService2 downloadService;
    public StateHolder stateHolder;
    public final DownloadReceiver downloadReceiver = new DownloadReceiver();
    public HistoryDatabase historyDb;
    public EFloatingActionButton floatingButton;
    public DownloadListAdapter downloadAdapter;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public DownloadPagerAdapter pagerAdapter;

    public int selectedTab = -1;

    public volatile int listId = 2131362483;

    public final AtomicBoolean refreshing = new AtomicBoolean(false);

    public boolean dialogShowing = false;
    public boolean updateRunning = false;

    public final AtomicInteger activeCount = new AtomicInteger(0);

    /**
     * Tasks submitted here run one at a time, in submission order.
     */
    public final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();

    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final AtomicBoolean loading = new AtomicBoolean(false);

    public ExecutorService executor;

    public static class DownloadEntry {
        public String url;
        public String sizeText;
        public boolean checked;

        public DownloadEntry(String url, String size, boolean checked) {
            this.url = url;
            // The size is formatted once, when the entry is built; sizeText holds display text,
            // not the raw size.
            this.sizeText = AppUtils.formatSize(size);
            this.checked = checked;
        }
    }

    public Integer pendingIndex = null;

    public class LoadDownloadsTask extends BackgroundTask2 {

        public boolean showCompleted;

        public LoadDownloadsTask() {
        }

        @Override
        public void onPostExecute(Object result) {
            // Bridges the untyped callback to the typed overload below.
            onPostExecute((Void) result);
        }

        @Override
        public void onPreExecute() {
            try {
                final String tag = getPagerAdapter(MainActivity.this).getTabTag(getViewPager(MainActivity.this).getCurrentItem());
                if (tag != null) {
                    // Only the tab whose tag is "8" loads with showCompleted true; a null tag, or
                    // any exception while reading the pager, also falls back to true.
                    showCompleted = tag.equals("8");
                } else {
                    showCompleted = true;
                }
            } catch (Exception e) {
                showCompleted = true;
            }
            startLoading(MainActivity.this);
        }


        @Override
        public Void doInBackground() {
            try {
                SystemClock.sleep(100);
            } catch (Throwable e) {
            }
            try {
                List<DownloadInfo> list = DownloadManager.getInstance().getDownloads(showCompleted);
                // The loaded flag is set as soon as the query returns, before the map is rebuilt,
                // and it stays set even if the rebuild below fails.
                getLoaded(MainActivity.this).set(true);
                try {
                    // The map is emptied and rebuilt on every load. If getDownloads throws, this
                    // point is never reached, so the map and the loaded flag keep their previous
                    // state. If the loop throws partway, the map is left partly filled.
                    getDownloadMap(MainActivity.this).clear();
                    for (DownloadInfo info : list) {
                        // Start and end from the pair stored under info.ۦۘۢ() are copied onto the
                        // info before deciding whether to keep it.
                        IntegerPair pair = (IntegerPair) getPairMap(MainActivity.this).get(info.ۦۘۢ());
                        if (pair != null) {
                            info.ۦۨۜ(pair.getStart()).ۦۦ۬(pair.getEnd());
                        }
                        // An entry is dropped only when ۦۜۙ() is true and a pair was found.
                        // Entries sharing the same ۦۛ۠() key overwrite each other, so the last one
                        // in list order wins.
                        if (!info.ۦۜۙ() || pair == null) {
                            getDownloadMap(MainActivity.this).put(info.ۦۛ۠(), info);
                        }
                    }
                } catch (Exception e) {
                }
                list.clear();
            } catch (Exception e) {
            }
            return null;
        }

        public void onPostExecute(Void result) {
            // Loading is cleared here only when showCompleted is true; other loads leave the flag
            // as startLoading set it.
            if (showCompleted) {
                setLoading(MainActivity.this, false);
            }
            getPagerAdapter(MainActivity.this).refreshTabs(getSortKey(MainActivity.this), getSortOrder(MainActivity.this), getFilterKey(MainActivity.this), getFilterValue(MainActivity.this), false, true);

            refreshCounts(MainActivity.this);
        }
    }

    public class FolderSelectTask extends BackgroundTask2 {

        public Collection items;
        public String folderPath;
        public MaterialDialog progressDialog;
        public Map paths = new LinkedHashMap<>();
        public MaterialDialog.Builder dialogBuilder;
        public String errorMessage;
        public Set excluded;

        public FolderSelectTask(Collection items) {
            this.items = items;
            dialogBuilder = new MaterialDialog.Builder(MainActivity.this)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .progress(true, 0)
                    .title(getString(2131952834))
                    .content(getString(com.ironsource.adapters.aps.R.string.please_wait));
        }

        // Switches between all entries and only those not already excluded
        public final void toggleFilter(ItemAdapter adapter, AtomicBoolean filtered, Button button, TextView statusView, ListView listView, CheckBox boxAll,
                CheckBox boxNone, View view) {
            // Clears the visible entries and rebuilds them from the full copy. With the filter
            // off, every entry is shown. With it on, only entries whose url is not in excluded are
            // shown. Checked state lives on each entry, so it survives the switch.
            adapter.clear();
            filtered.set(!filtered.get());
            if (!filtered.get()) {
                button.setText(getString(2131952732));
                for (DownloadEntry entry : (List<DownloadEntry>) ItemAdapter.getItems(adapter)) {
                    adapter.add(entry);
                }
            } else {
                button.setText(getString(2131953778));
                for (DownloadEntry entry : (List<DownloadEntry>) ItemAdapter.getItems(adapter)) {
                    if (!excluded.contains(entry.url)) {
                        adapter.add(entry);
                    }
                }
            }
            // With nothing left to show, the list and both checkboxes are hidden and only the
            // status text remains.
            if (adapter.getCount() == 0) {
                statusView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                boxAll.setVisibility(View.GONE);
                boxNone.setVisibility(View.GONE);
            } else {
                statusView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                boxAll.setVisibility(View.VISIBLE);
                boxNone.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public Void doInBackground() {

            BufferedReader reader = null;

            try {
                excluded = DownloadManager.getInstance().getDatabase().getExcludedIds();
                // Given items skip the file entirely; each becomes a key with a null value. The
                // excluded set is still loaded first, so toggleFilter can use it either way.
                if (items != null && items.size() > 0) {

                    // Every element must be a String, or the cast fails and the error message is
                    // shown instead of the dialog.
                    for (String url : (Collection<String>) items) {
                        paths.put(url, null);
                    }
                    return null;
                }
                // Each line of the file is read as a url, optionally followed by a tab and a
                // value. Lines whose url is blank are skipped.
                reader = new BufferedReader(new InputStreamReader(new SmartFile(folderPath).openInputStream()));
                String s = null;

                while ((s = reader.readLine()) != null) {
                    String[] parts = s.trim().split("\t");
                    String url = parts[0].trim();
                    if (!AppUtils.isBlank(url)) {
                        String path = (String) paths.get(url);
                        String value = parts.length > 1 ? parts[1].trim() : "";
                        // The first non-empty value for a url wins; a later line only fills a url
                        // whose value is still empty. For "a\tx" then "a\ty", x is kept. For "a"
                        // then "a\ty", y is stored. The LinkedHashMap keeps urls in first-seen
                        // order.
                        if (TextUtils.isEmpty(path)) {
                            paths.put(url, value);
                        }

                    }
                }
            } catch (Exception e) {
                // Paths read before the failure stay in the map. If the exception has no message,
                // the result is treated as a success and the dialog shows whatever was read.
                errorMessage = e.getMessage();
            } finally {
                AppUtils.closeQuietly(reader);
            }
            return null;
        }


        public void onPostExecute(Void result) {

            progressDialog.dismiss();

            // A non-blank error wins over any paths read; only the toast is shown.
            if (!AppUtils.isBlank(errorMessage)) {
                AppUtils.showToast(getApplicationContext(), errorMessage);
            } else {
                // An empty result shows a toast instead of the selection dialog.
                if (paths.size() == 0) {
                    AppUtils.showToast(getApplicationContext(), getString(2131952447));
                } else {

                    final View v = getLayoutInflater().inflate(2131558805, null, false);
                    final ListView listView = v.findViewById(2131364154);
                    final TextView statusView = v.findViewById(2131363513);
                    statusView.setTextColor(AppUtils.themeTextColor(getApplicationContext()));
                    final CheckBox boxAll = v.findViewById(2131362377);
                    final CheckBox boxNone = v.findViewById(2131362382);
                    final Button selectAllButton = v.findViewById(2131362368);
                    final MaterialEditText pathText = v.findViewById(2131363159);
                    pathText.setText(AppUtils.getSettings(getApplicationContext()).getHomeUrl());
                    final AtomicBoolean originalAll = new AtomicBoolean(false);

                    final ItemAdapter adapter = new ItemAdapter(getApplicationContext(), buildEntries(originalAll));
                    final AtomicBoolean selectedAll = new AtomicBoolean(false);
                    listView.setAdapter(adapter);
                    // With more than 15 entries, boxNone starts checked.
                    if (adapter.getCount() > 15) {
                        boxNone.setChecked(true);
                    }
                    v.findViewById(2131362727).setOnClickListener(view -> onClearClick(pathText, view));
                    v.findViewById(2131362726).setOnClickListener(view -> onSelectClick(pathText, view));
                    boxAll.setOnClickListener(view -> onBoxClick(adapter, boxAll, view));
                    selectAllButton.setOnClickListener(new SelectAllListener(this, adapter, selectedAll, selectAllButton, statusView, listView, boxAll, boxNone));
                    // The select-all button appears only when buildEntries sets originalAll.
                    if (originalAll.get()) {
                        selectAllButton.setVisibility(View.VISIBLE);
                    }
                    new MaterialDialog.Builder(MainActivity.this)
                            .title(getString(2131951679) + "!")
                            .cancelable(false)
                            .canceledOnTouchOutside(false)
                            .actionIcon(isDarkTheme() ? 2131231558 : 2131231559, (d, view) -> onOkClick(adapter, d, view))
                            .customView(v, false)
                            .positiveText(getString(2131951671))
                            .negativeText(getString(2131951665))
                            .neutralText(getString(2131951679))
                            .onPositive((d, oi) -> startMoveTask(adapter, selectedAll, boxNone, pathText, d, oi))
                            .onNeutral((d, oi) -> onNeutralClick(d, oi))
                            .onNegative((d, oi) -> onConfirmClick(adapter, selectedAll, boxNone, pathText, d, oi))
                            .onDismiss(di -> onDismissClick(pathText, di))
                            .setOnDismiss(new DismissListener() {
                                @Override
                                public void onDialogDismiss(DialogInterface dialog) {
                                    // Dismissing the dialog in any way also clears the activity
                                    // result listener.
                                    setActivityResultListener(null);
                                }
                            })
                            .show();

                }
            }
        }

        public class ItemAdapter extends ArrayAdapter {

            public int limit = 1;
            public final List items = new ArrayList<>();

            public ItemAdapter(Context context, List items) {
                super(context, 0, items);
                // ArrayAdapter keeps the list it was given as its backing store, so clear() in
                // toggleFilter empties that list. This separate copy keeps the full set of entries
                // so the view can be rebuilt in either filter mode.
                this.items.clear();
                this.items.addAll(items);
            }

            public static void toggleChecked(DownloadEntry item, ViewHolder holder, View view) {
                item.checked = !item.checked;
                holder.checkBox.setChecked(item.checked);
            }

            public static List getItems(ItemAdapter adapter) {
                return adapter.items;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final DownloadEntry item = (DownloadEntry) getItem(position);
                final ViewHolder holder;

                // A fresh row is inflated only when none is recycled; otherwise its holder is
                // taken back from the row's tag.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(2131558804, parent, false);
                    holder = new ViewHolder();
                    holder.row = convertView.findViewById(2131363812);
                    holder.checkBox = convertView.findViewById(androidx.appcompat.R.id.checkbox);
                    holder.nameView = convertView.findViewById(com.ironsource.adapters.aps.R.id.url);
                    holder.sizeView = convertView.findViewById(2131362693);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // The listener is set again on every bind because a recycled row must toggle the
                // entry it now shows, not the one it was created for.
                holder.row.setOnClickListener(view -> toggleChecked(item, holder, view));
                holder.checkBox.setChecked(item.checked);
                holder.nameView.setText(item.url);
                holder.sizeView.setTextWithVisibility(item.sizeText);

                return convertView;
            }

            public int getLimit() {
                // Negative limits read as 0 here, while getRawLimit returns the value as stored.
                return Math.max(limit, 0);
            }

            public int getRawLimit() {
                return limit;
            }

            public void setAllChecked(boolean checked) {
                try {
                    // This only touches entries currently in the adapter, so entries hidden by the
                    // filter keep their old checked state.
                    for (int i = 0; i < getCount(); i++) {
                        DownloadEntry q = (DownloadEntry) getItem(i);
                        q.checked = checked;
                    }
                } catch (Exception e) {
                }
            }

            public void setLimit(int limit) {
                this.limit = limit;
            }

            /**
             * Only entries currently shown are returned; a checked entry hidden by the filter is
             * left out.
             */
            public List getCheckedItems() {
                List list = new ArrayList<>();
                for (int i = 0; i < getCount(); i++) {
                    if (((DownloadEntry) getItem(i)).checked) {
                        list.add((DownloadEntry) getItem(i));
                    }
                }
                return list;
            }

        }

        public class ViewHolder {
            public ETextView sizeView;
            public CheckBox checkBox;
            public View row;
            public ETextView nameView;

            public ViewHolder() {
            }
        }
    }

    public static class DownloadListFragment extends MyFragment {

        public DownloadAdapter adapter;
        public LinearLayout emptyLayout;
        public MyTextView emptyText;
        public EButton cancelAllButton, deleteAllButton;
        public String sortKey, sortOrder;
        public EButton negativeButton, positiveButton;
        public RecyclerView listView;
        public TextView countView;
        public SwipeRefreshLayout swipeLayout;

        public int listId = 2131362483;
        /**
         * The comparator starts from the same id that listId is initialised to.
         */
        public final DownloadComparator comparator = new DownloadComparator(2131362483);

        public final AtomicBoolean busy = new AtomicBoolean(false);

        // Fills up to five key/value rows from the download's extra info map
        public static void showExtraInfo(ETextView infoView, DownloadInfo info, View layout, View infoLayout) {
            // "-" is the placeholder shown until at least one row is filled.
            infoView.setTextIfChanged("-");
            try {
                Map map = info.ۥۡ۬ۗ();
                if (map != null && map.size() > 0) {
                    // There are exactly five rows. Map entries fill them in the map's iteration
                    // order, and any entries past the fifth are ignored.
                    List rows = new ArrayList<>(5);
                    rows.add(new Trio(layout.findViewById(2131362127), (ETextView) layout.findViewById(2131362121),
                            (ETextView) layout.findViewById(2131362132)));
                    rows.add(new Trio(layout.findViewById(2131362128), (ETextView) layout.findViewById(2131362122),
                            (ETextView) layout.findViewById(2131362133)));
                    rows.add(new Trio(layout.findViewById(2131362129), (ETextView) layout.findViewById(2131362123),
                            (ETextView) layout.findViewById(2131362134)));
                    rows.add(new Trio(layout.findViewById(2131362130), (ETextView) layout.findViewById(2131362124),
                            (ETextView) layout.findViewById(2131362135)));
                    rows.add(new Trio(layout.findViewById(2131362131), (ETextView) layout.findViewById(2131362125),
                            (ETextView) layout.findViewById(2131362136)));
                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                        if (rows.size() == 0) {
                            break;
                        }
                        Trio row = (Trio) rows.remove(0);
                        if (row != null) {
                            ((ETextView) row.second).setText((CharSequence) entry.getKey());
                            ((ETextView) row.third).setText((CharSequence) entry.getValue());
                        }
                    }
                    // Rows left unfilled are hidden, so a map with two entries shows two rows.
                    for (Trio row : (List<Trio>) rows) {
                        ((View) row.first).setVisibility(View.GONE);
                    }
                    rows.clear();
                    infoView.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);
                    // A null or empty map leaves the visibility of both views unchanged, showing
                    // only the placeholder text. Any exception switches back to the plain info
                    // view.
                    return;
                }
            } catch (Throwable e) {
                infoView.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Each of these static helpers forwards its arguments unchanged to the fragment method of
         * matching name.
         */
        public static void callApplyText(DownloadListFragment fragment, String text) {
            fragment.applyText(text);
        }

        public static void callBindExtraInfo(DownloadListFragment fragment, DownloadInfo info, ETextView infoView, View layout, View infoLayout) {
            fragment.bindExtraInfo(info, infoView, layout, infoLayout);
        }

        public static void callOpenItem(DownloadListFragment fragment, DownloadInfo info) {
            fragment.openItem(info);
        }

        public static void callReload(DownloadListFragment fragment, boolean first, boolean second) {
            fragment.reload(first, second);
        }

        public static void callHandleMenuItem(DownloadListFragment fragment, MenuItem item) {
            fragment.handleMenuItem(item);
        }

        /**
         * All the toggleOn* helpers flip the checkbox and ignore the clicked view.
         */
        public static void toggleOnClick(CheckBox box, View view) {
            box.setChecked(!box.isChecked());
        }

        public static boolean callHandleSelection(DownloadListFragment fragment, Set set) {
            return fragment.handleSelection(set);
        }

        public static boolean callHandleItemMenu(DownloadListFragment fragment, DownloadInfo info, MenuItem item) {
            return fragment.handleItemMenu(info, item);
        }

        public static String getSortOrder(DownloadListFragment fragment) {
            return fragment.sortOrder;
        }

        public static void callUpdateItem(DownloadListFragment fragment, DownloadInfo info, boolean flag) {
            fragment.updateItem(info, flag);
        }

        public static int getListId(DownloadListFragment fragment) {
            return fragment.listId;
        }

        public static void callSetSelectionMode(DownloadListFragment fragment, boolean enabled) {
            fragment.setSelectionMode(enabled);
        }

        public static void callHandleMenuChoice(DownloadListFragment fragment, MenuItem item, int which, CharSequence[] choices) {
            fragment.handleMenuChoice(item, which, choices);
        }

        public static void callRefreshItem(DownloadListFragment fragment, DownloadInfo info, boolean flag) {
            fragment.refreshItem(info, flag);
        }

        public static DownloadAdapter getAdapter(DownloadListFragment fragment) {
            return fragment.adapter;
        }

        /**
         * Input is accepted without acting on it.
         */
        public static void ignoreInput(MaterialDialog dialog, CharSequence input) {
        }

        public static void setTextAndTag(TextView view, String tag, String text) {
            view.setText(text);
            view.setTag(tag);
        }

        /**
         * Any dialog action unchecks the box, whichever button was pressed.
         */
        public static void uncheckOnAction(CheckBox box, MaterialDialog dialog, Sentiment which) {
            box.setChecked(false);
        }

        public static void toggleOnRowClick(CheckBox box, View view) {
            box.setChecked(!box.isChecked());
        }

        public static void toggleOnLabelClick(CheckBox box, View view) {
            box.setChecked(!box.isChecked());
        }

        public static void toggleOnTitleClick(CheckBox box, View view) {
            box.setChecked(!box.isChecked());
        }

        public static void toggleOnIconClick(CheckBox box, View view) {
            box.setChecked(!box.isChecked());
        }

        public static void toggleOnTextClick(CheckBox box, View view) {
            box.setChecked(!box.isChecked());
        }

        public static void toggleOnItemClick(CheckBox box, View view) {
            box.setChecked(!box.isChecked());
        }

        /**
         * Any dialog action checks the box, whichever button was pressed.
         */
        public static void checkOnAction(CheckBox box, MaterialDialog dialog, Sentiment which) {
            box.setChecked(true);
        }

        public static void ignoreInputChange(MaterialDialog dialog, CharSequence input) {
        }

        public static void dismissDialog(MaterialDialog dialog, Sentiment which) {
            dialog.dismiss();
        }
    }
}
