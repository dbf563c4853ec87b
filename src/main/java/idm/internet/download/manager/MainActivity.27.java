package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.fragment.MyFragment;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.google.android.material.tabs.TabLayout;
import com.rengwuxian.materialedittext.EButton;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import app.core.JsonHelper;
import app.core.DownloadComparator;
import app.core.AppUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import toan.android.floatingactionmenu.FloatingActionButton;
import toan.android.floatingactionmenu.FloatingActionsMenu;

public class MainActivity extends MyAppCompatActivity implements DownloadFilesDialog.FilesLoadedListener, ActionHandler.Callback {
    public FloatingActionButton actionButton;
    public MaterialEditText mainEditText;
    public MaterialEditText extraEditText;
    public String lastInput;
    public FloatingActionsMenu actionsMenu;
    public ViewPager viewPager;
    public TabsAdapter pagerAdapter;
    public TabLayout tabLayout;
    public Toolbar toolbar;
    public View overlayView;
    public ETextView statusTextView;
    public final StatusReceiver statusReceiver = new StatusReceiver();
    public final ConcurrentHashMap taskMap = new ConcurrentHashMap<>();
    public final ConcurrentHashMap infoMap = new ConcurrentHashMap<>();
    public int currentPage = 0;
    public int lastIndex = -1;
    public volatile int sortId = 2131362483;
    public final AtomicBoolean busyFlag = new AtomicBoolean(false);
    public boolean created = false;
    public boolean visible = false;
    public final AtomicBoolean loadingFlag = new AtomicBoolean(false);
    public boolean restarted = false;
    public final Map cache = new HashMap<>();

    public static class DownloadListFragment extends MyFragment {
        public String currentFilter;
        public String currentMode;

        public void showDownloads(List<DownloadInfo> queue, int tabId, int sortId, String searchQuery, boolean clearSelection, boolean stopRefreshing) {
            this.sortId = sortId;

            currentFilter = searchQuery;

            if (adapter == null) {
                return;
            }

            if (stopRefreshing) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }

            boolean stopRefresh = false;

            loadingFlag.set(stopRefresh);

            if (clearSelection) {
                adapter.getSelected().clear();
            } else if (adapter.getSelected().size() > 0) {
                // The keys are copied so entries can be removed from the selection without
                // touching the live key set while iterating. Any selected key that is not in the
                // new queue is dropped.
                Set<String> keys = new HashSet<>(adapter.getSelected().keySet());
                for (int i = 0; i < queue.size(); i++) {
                    // Stops early once every selected key has been found.
                    if (keys.size() <= 0) break;
                    keys.remove(queue.get(i).ۦۛ۠());
                }
                if (keys.size() > 0) {
                    for (String key : keys) {
                        adapter.getSelected().remove(key);
                    }
                    keys.clear();
                }
            }

            adapter.clearItems();

            boolean showAll = false;

            // With no filter on tab 0 every item is shown, so the per-item checks are skipped.
            if (TextUtils.isEmpty(currentFilter) && tabId == 0) {
                adapter.addAll(queue);
                showAll = true;
            }

            if (showAll == false) {
                for (DownloadInfo child : queue) {
                    // Only the item's text is lowercased, so the filter must already be lowercase
                    // to match.
                    if (AppUtils.isNullOrEmpty(currentFilter)
                            || (!AppUtils.isNullOrEmpty(child.ۦۘۗ())
                            && child.ۦۘۗ().toLowerCase().contains(currentFilter))) {

                        if (tabId == 0) {
                            adapter.addItem(child);
                        } else if (tabId == -1) {
                            // Tab -1 excludes items in state 9 or states 1 to 6, and items where
                            // ۦۢۛ() holds while Wi-Fi-only is on.
                            if (!(child.ۦۢۛ() && AppUtils.isWifiOnly()) && child.ۦۛ۟() != 9 && !(child.ۦۛ۟() >= 1 && child.ۦۛ۟() <= 6)) {
                                adapter.addItem(child);
                            }
                        } else if (tabId == child.ۦۛ۟()) {
                            adapter.addItem(child);
                        }
                    }
                }
            }

            // This empties the caller's list, so callers must not read the queue after this call.
            queue.clear();

            if (adapter.getItemCount() == 0) {
                adapter.notifyDataSetChanged();

                // currentMode must be non-null here. The buttons appear only in mode "1" with sync
                // off, and the start button also needs a non-empty token.
                messageText.setVisibility(currentMode.equals("1") && !AppUtils.getSettings(getActivity()).isSyncEnabled() ? View.GONE : View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                clearButton.setVisibility(currentMode.equals("1") && !AppUtils.getSettings(getActivity()).isSyncEnabled() ? View.VISIBLE : View.GONE);
                startButton.setVisibility(currentMode.equals("1") && !AppUtils.getSettings(getActivity()).isSyncEnabled() && !TextUtils.isEmpty(AppUtils.getSettings(getActivity()).getToken()) ? View.VISIBLE : View.GONE);
                removeButton.setVisibility(currentMode.equals("1") && !AppUtils.getSettings(getActivity()).isSyncEnabled() ? View.VISIBLE : View.GONE);

                retryButton.setVisibility(currentMode.equals("1") && !AppUtils.getSettings(getActivity()).isSyncEnabled() ? View.VISIBLE : View.GONE);
            } else {
                // The sort order is applied only when there is something to show.
                adapter.setSortOrder(comparator.getSortKey(sortId));

                messageText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
            }

        }

        /**
         * Any failure while updating the refresh indicator is ignored.
         */
        public void setRefreshing(boolean refreshing) {
            try {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(refreshing);
                }
            } catch (Throwable e) {
            }
        }

        /**
         * A null item is ignored. Otherwise the formatted title is set and the item is made
         * visible.
         */
        public final void setMenuTitle(MenuItem item, int titleRes, CharSequence... args) {
            if (item != null) {
                item.setTitle(AppUtils.formatText(getActivity(), titleRes, args));
                item.setVisible(true);
            }
        }

        public void refreshCounts() {
            if (adapter == null) {
                return;
            }

            boolean canPause = false;
            boolean canResume = false;
            boolean canRemove = false;
            boolean canCompress = false;
            boolean canArchive = false;
            boolean canCopyZip = false;
            boolean canIgnore = false;

            // Shutdown stays allowed only if every counted item passes ۦ۟ۗ(). An empty list leaves
            // it true.
            boolean canShutdown = true;

            long selectedSize = 0;
            for (int i = 0; i < adapter.getItemCount(); ++i) {
                DownloadInfo download = adapter.getItem(i);
                // Items where ۦ۠ۨ() or ۦ۠ۖ() holds are removed from the selection and not counted.
                // Every other item is added, so after this call all counted items are selected.
                if (download.ۦ۠ۨ() || download.ۦ۠ۖ()) {
                    adapter.getSelected().remove(download.ۦۛ۠());
                    continue;
                }
                if (!adapter.getSelected().containsKey(download.ۦۛ۠())) {
                    adapter.getSelected().put(download.ۦۛ۠(), download);
                }
                if (!download.ۦ۟ۗ() && !download.ۦۜ۬() && !download.ۦ۟ۨ(true, true) && !download.ۦۜۤ()) {
                    canResume = true;
                }
                // The size prefers ۦۘ۠() and falls back to ۦۘۤ() only when the first is not
                // positive; an item with neither positive adds 0.
                if (download.ۦۘ۠() > 0) {
                    selectedSize += download.ۦۘ۠();
                } else if (download.ۦۘۤ() > 0) {
                    selectedSize += download.ۦۘۤ();
                }
                if (download.ۦ۟ۗ() && !download.ۦۜۖ()) {
                    canPause = true;
                }
                if (!download.ۦۢۛ() && !download.ۦ۟ۗ() && !download.ۦ۟ۨ(true, true) && !download.ۦۜ۬() && !download.ۦۢۖ() && !download.ۦۜۤ() && !download.ۦ۟ۢ()) {
                    canRemove = true;
                }
                if (!download.ۦۢۖ()) {
                    canCompress = true;
                }
                if (!download.ۦۢۛ() && !download.ۦۜ۬() && !download.ۦۢۚ() && !download.ۦ۟۟()) {
                    canArchive = true;
                }
                if (download.ۦۢۛ()) {
                    canCopyZip = true;
                }
                if (!download.ۦ۟ۗ()) {
                    canShutdown = false;
                }

                if (download.ۦۜۥ()) {
                    canIgnore = true;
                }
            }

            adapter.notifyDataSetChanged();

            updateMenuState(true, false, false, canResume, selectedSize, canPause, canRemove, canCompress, canArchive, canCopyZip, canShutdown, false, canIgnore);
        }

        public final void scheduleRefresh(final MainActivity activity, final boolean isArchive) {
            try {
                // This only runs while the loading flag is set; otherwise nothing is moved.
                if (!loadingFlag.get()) {
                    return;
                }

                setPendingAction(activity, com.amazon.aps.ads.R.id.custom);

                int count = adapter.getItemCount();
                int position = count;
                for (DownloadInfo download : adapter.getItems()) {
                    // Positions count down from the item count, so with 5 items the first gets 5
                    // and the last gets 1; the item at list index i starts at position count - i.
                    download.ۦۥۤ(position--);
                }

                // Descending list index order, so higher indexes are moved before lower ones.
                Map<Integer, String> filtered = adapter.getPositionKeys(true);

                // Move each selected item to its mirrored position, swapping with the item already there
                for (Map.Entry<Integer, String> entry : filtered.entrySet()) {
                    for (DownloadInfo download : adapter.getItems()) {
                        if (download.ۦۛ۠().equalsIgnoreCase(entry.getValue())) {
                            // With 5 items, the selected item at index 1 gets toPos 4.
                            int toPos = count - entry.getKey();
                            int fromPos = download.ۦۙۤ();

                            // Each swap hands the target's old position to the item that held it,
                            // so every position from 1 to count stays held by exactly one item.
                            for (DownloadInfo download1 : adapter.getItems()) {
                                if (download1.ۦۙۤ() == toPos) {
                                    download1.ۦۥۤ(fromPos);
                                    break;
                                }
                            }

                            download.ۦۥۤ(toPos);
                            break;
                        }
                    }
                }

                // The next id continues after the pending list, e.g. 7 when it holds 6 entries.
                AppUtils.nextId.set(getPendingList(activity).size() + 1);

                // For archives both loading flags stay set and no refresh is queued.
                if (isArchive) {
                    return;
                }

                this.loadingFlag.set(false);
                getLoadingFlag(activity).set(false);

                final DownloadListFragment f = this;

                (getTaskRunner(activity)).execute(() -> {
                    f.refreshDownloads();
                });
            } catch (Exception _e) {
            }
        }

        public class DownloadAdapter extends RecyclerView.Adapter<BatchDownloadTask> {
            public final boolean selectable;

            public boolean isSelectable() {
                return selectable;
            }

            /**
             * The list passed in is kept, not copied, so clearItems() also empties the caller's
             * list.
             */
            public final List<DownloadInfo> items;
            public final LinkedHashMap<String, DownloadInfo> selected = new LinkedHashMap<>();

            public List<DownloadInfo> getItems() {
                return items;
            }

            public LinkedHashMap<String, DownloadInfo> getSelected() {
                return selected;
            }

            public DownloadAdapter(List<DownloadInfo> items, boolean selectable) {
                this.items = items;
                this.selectable = selectable;
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            public void addItem(DownloadInfo item) {
                items.add(item);
            }

            public void addAll(Collection<DownloadInfo> children) {
                items.addAll(children);
            }

            public DownloadInfo getItem(int id) {
                return items.get(id);
            }

            @NonNull
            @Override
            public BatchDownloadTask onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View itemView = inflater.inflate(2131558752, parent, false);
                return new BatchDownloadTask(itemView);
            }

            @Override
            public void onBindViewHolder(@NonNull BatchDownloadTask holder, int position) {
                bindItem(holder, position);
            }

            public void removeSelected(int position, String key) {
                getSelected().remove(key);
                notifyItemChanged(position);
            }

            public boolean hasSelection() {
                return getSelected().size() > 0;
            }

            /**
             * True when some selected item passes none of the five checks.
             */
            public boolean hasActiveSelection() {
                for (DownloadInfo info : getSelected().values()) {
                    if (info.ۦ۟ۗ() || info.ۦۜ۬() || info.ۦ۟ۨ(true, true) || info.ۦۢۛ() || info.ۦۜۤ()) {
                        continue;
                    }
                    return true;
                }
                return false;
            }

            public boolean hasUnselectedItems() {
                try {
                    // Equal sizes mean everything is selected. Any failure during the scan reports
                    // no unselected items.
                    if (getItemCount() == getSelected().size()) {
                        return false;
                    }

                    for (int i = 0; i < getItemCount(); ++i) {
                        DownloadInfo download = getItem(i);
                        if (download.ۦ۠ۨ() || download.ۦ۠ۖ()) {
                            continue;
                        }
                        if (!getSelected().containsKey(download.ۦۛ۠())) {
                            return true;
                        }
                    }
                } catch (Throwable _e) {
                }
                return false;
            }

            public boolean hasCompletedSelected() {
                for (DownloadInfo info : getSelected().values()) {
                    if (info.ۦۢۛ()) {
                        return true;
                    }
                }
                return false;
            }

            /**
             * The selection keeps insertion order, so this is the earliest-inserted key still
             * present that was added last; it is null when nothing is selected.
             */
            public String lastSelectedKey() {
                String lastKey = null;
                for (String key : getSelected().keySet()) {
                    lastKey = key;
                }
                return lastKey;
            }


            /**
             * Each eligible item uses ۦۚۛ() when positive, else ۦۚۘ(). If no item gives a positive
             * count, including an empty selection, the default thread count from settings is
             * returned.
             */
            public int getMaxThreads(Context context) {
                int maxThreads = 0;
                for (DownloadInfo info : getSelected().values()) {
                    if (info.ۦ۟ۗ() || info.ۦۜ۬() || info.ۦ۟ۨ(true, true) || info.ۦۢۛ() || info.ۦۜۤ()) {
                        continue;
                    }
                    int threads = 1;
                    if (info.ۦۚۛ() > 0) {
                        threads = info.ۦۚۛ();
                    } else {
                        threads = info.ۦۚۘ();
                    }
                    if (threads > maxThreads) {
                        maxThreads = threads;
                    }
                }
                if (maxThreads <= 0) {
                    maxThreads = AppUtils.getSettings(context).getDefaultThreadCount();
                }
                return maxThreads;
            }

            /**
             * This is a copy, so it does not track later selection changes.
             */
            public ArrayList<String> getSelectedKeys() {
                return new ArrayList<>(getSelected().keySet());
            }

            /**
             * Only selected items passing none of the seven checks contribute a summary.
             */
            public ArrayList<String> getSelectableSummaries() {
                ArrayList<String> selectables = new ArrayList<>(getSelected().size());
                for (DownloadInfo info : getSelected().values()) {
                    if (info.ۦۢۛ() || info.ۦ۟ۗ() || info.ۦ۟ۨ(true, true) || info.ۦۜ۬() || info.ۦۢۖ() || info.ۦۜۤ() || info.ۦ۟ۢ()) {
                        continue;
                    }
                    selectables.add(info.ۦۖ۬(true));
                }
                return selectables;
            }

            public Collection<DownloadInfo> getRunningInfos() {
                List<DownloadInfo> infos = new ArrayList<>();
                for (DownloadInfo info : getSelected().values()) {
                    if (info.ۦ۟ۗ() && !info.ۦۜۖ()) {
                        infos.add(info);
                    }
                }
                return infos;
            }

            /**
             * This returns the live values view, so later selection changes show through it.
             */
            public Collection<DownloadInfo> getSelectedValues() {
                return getSelected().values();
            }

            /**
             * Keys are compared case-sensitively here, while the reordering above matches them
             * ignoring case.
             */
            public Map<Integer, String> getPositionKeys(boolean reverse) {
                Map<Integer, String> positions;
                if (reverse) {
                    positions = new TreeMap<>(Collections.reverseOrder());
                } else {
                    positions = new TreeMap<>();
                }
                for (int i = 0; i < getItemCount(); ++i) {
                    for (String key : getSelected().keySet()) {
                        if (key.equals(getItem(i).ۦۛ۠())) {
                            positions.put(i, key);
                            break;
                        }
                    }
                }
                return positions;
            }

            public int getSelectedCount() {
                return getSelected().size();
            }

            public void clearItems() {
                items.clear();
            }

        }

        public LinearLayout emptyLayout;
        public TextView messageText;
        public MyTextView sizeLabel;
        public SwipeRefreshLayout refreshLayout;
        public RecyclerView recyclerView;
        public DownloadAdapter adapter;
        public EButton removeButton;
        public EButton startButton;
        public EButton retryButton;
        public int sortId = 2131362483;

        public final DownloadComparator comparator = new DownloadComparator(2131362483);
        public final AtomicBoolean loadingFlag = new AtomicBoolean(false);
        public EButton clearButton;

        public final void startDownloadWithViews(DownloadInfo item, ETextView statusText, View pauseBtn, View stopBtn) {
            // ۦۡۨ() runs on the calling thread before the view binding is handed to the JsonHelper
            // executor.
            item.ۦۡۨ(getActivity());

            (JsonHelper.getExecutor()).execute(() -> {
                bindDownloadView(statusText, item, pauseBtn, stopBtn);
            });

        }

    }

}
