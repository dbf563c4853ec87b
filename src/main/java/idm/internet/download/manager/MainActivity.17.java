package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.ViewGroup;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.ETextView;
import app.core.DownloadComparator;
import core.AppUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import me.zhanghai.android.materialprogressbar.R;

public class MainActivity extends MyAppCompatActivity implements ItemAdapter.Listener, DownloadFilesDialog.FilesLoadedListener {

    public ViewPager viewPager;
    public Toolbar toolbar;
    public ETextView titleView;

    /**
     * Holds the text views for one download's details. update copies the download's current values
     * into them.
     */
    public static class AppState {
        public String name;
        public ETextView nameView;
        public ETextView pathView;
        public ETextView statusView;
        public ETextView typeView;
        public ETextView urlView;
        public ETextView sizeView;
        public ETextView totalSizeView;
        public ETextView timeLabelView;
        public ETextView timeView;
        public ETextView remainingView;
        public ETextView statusDetailView;
        public ETextView speedView;
        public ETextView elapsedView;
        public ETextView resumableView;
        public ETextView progressView;

        /**
         * Starts at 0, so the first update always refreshes the remaining view.
         */
        public long lastUpdateMillis;

        public AppState(String name, ETextView nameView, ETextView progressView, ETextView statusView, ETextView urlView, ETextView sizeView, ETextView totalSizeView, ETextView timeView, ETextView timeLabelView, ETextView remainingView, ETextView statusDetailView, ETextView speedView, ETextView elapsedView, ETextView resumableView, ETextView typeView, ETextView pathView) {
            this.name = name;
            this.nameView = nameView;
            this.progressView = progressView;
            this.statusView = statusView;
            this.urlView = urlView;
            this.sizeView = sizeView;
            this.totalSizeView = totalSizeView;
            this.timeView = timeView;
            this.timeLabelView = timeLabelView;
            this.remainingView = remainingView;
            this.statusDetailView = statusDetailView;
            this.speedView = speedView;
            this.elapsedView = elapsedView;
            this.resumableView = resumableView;
            this.typeView = typeView;
            this.pathView = pathView;
        }

        public void update(Context context, DownloadInfo downloadInfo) {
            if (context == null || downloadInfo == null) {
                return;
            }

            // Any failure leaves the views set so far updated and the rest showing their previous
            // text.
            try {
                // When this is false the path view is left untouched rather than cleared. A null
                // or empty value shows "-".
                if (downloadInfo.ۦۢۛ()) {
                    if (AppUtils.isNullOrEmpty(downloadInfo.ۦۘۥ())) {
                        pathView.setTextIfChanged("-");
                    }
                    else {
                        pathView.setTextIfChanged(downloadInfo.ۦۘۥ());
                    }
                }
                nameView.setTextIfChanged(downloadInfo.ۦۘۗ());
                statusView.setTextIfChanged(downloadInfo.ۦۢۖ() ? context.getString(2131954007) : downloadInfo.ۦۛۢ());
                typeView.setTextIfChanged(downloadInfo.ۦۙۗ().ۦۖۢ(context));
                urlView.setTextIfChanged(downloadInfo.ۦۗۛ());

                // Three cases in priority order. A positive first count shows the formatted size
                // plus the raw number. Otherwise, if the second check passes and the other count
                // is positive, it shows "part x of y". Otherwise it shows unknown.
                if (downloadInfo.ۦۘ۠() > 0) {
                    String sizeNow = AppUtils.formatSize(false, downloadInfo.ۦۘ۠()) + " (" + context.getString(2131953178, downloadInfo.ۦۘ۠() + "") + ")";
                    sizeView.setTextIfChanged(sizeNow);
                }
                else if (downloadInfo.ۥۡۧۗ() && downloadInfo.ۦۛۥ() > 0) {
                    sizeView.setTextIfChanged(context.getString(R.string.part_x_of_y, downloadInfo.ۦۛ۬(), downloadInfo.ۦۛۥ()));
                }
                else {
                    sizeView.setTextIfChanged(context.getString(R.string.unknown));
                }

                totalSizeView.setTextIfChanged(AppUtils.formatSize(false, downloadInfo.ۦۘۤ()) + " (" + context.getString(2131953178, downloadInfo.ۦۘۤ() + "") + ")");

                if (downloadInfo.ۦۜۚ()) {
                    timeLabelView.setTextIfChanged(context.getString(2131953871));
                    timeView.setTextIfChanged(downloadInfo.ۦۚۨ());
                }
                else {
                    timeLabelView.setTextIfChanged(context.getString(2131951834));
                    timeView.setTextIfChanged(downloadInfo.ۦۗۡ("-"));
                }

                speedView.setTextIfChanged(AppUtils.formatBytes(downloadInfo.ۦۖۙ(), false));
                // The value is divided by 1000 before formatting, so 90500 gives 90.5.
                elapsedView.setTextIfChanged(AppUtils.formatSeconds(downloadInfo.ۦۖۚ() / 1000d, true));
                resumableView.setTextIfChanged(context.getString(downloadInfo.ۦۡۥ() ? com.ironsource.adapters.aps.R.string.yes : com.ironsource.adapters.aps.R.string.no));

                if (downloadInfo.ۦ۟ۗ() || downloadInfo.ۦۢۗ()) {
                    statusDetailView.setTextIfChanged(context.getString(2131952155));
                    remainingView.setTextIfChanged(AppUtils.formatBytes(downloadInfo.ۦۗۧ(), false));
                }
                else {
                    statusDetailView.setTextIfChanged(context.getString(2131952157));

                    // Refreshed at most every 15 seconds unless the download asks for it
                    if (downloadInfo.ۦۡۗ() || System.currentTimeMillis() - lastUpdateMillis > 15000) {
                        DownloadUtils.updateProgress(downloadInfo, remainingView);
                        lastUpdateMillis = System.currentTimeMillis();
                    }
                }
            }
            catch (Throwable ignored) {

            }
        }

        public String getName() {
            return name;
        }
    }

    public final DownloadReceiver downloadReceiver = new DownloadReceiver();

    public final ConcurrentHashMap progressMap = new ConcurrentHashMap<>();
    public final ConcurrentHashMap listenerMap = new ConcurrentHashMap<>();

    public int tabIndex = 0;
    public int lastTabIndex = -1;

    public class TabPagerAdapter extends FragmentPagerAdapter {
        public final SparseArray<TabFragment> fragments = new SparseArray<>();
        public final List<String> titles = new ArrayList<>();
        public final List<String> filterKeys = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Titles and keys are appended in call order, while fragments are stored under index.
         * index must therefore equal the number of tabs already added, or positions stop lining
         * up.
         */
        public void addTab(TabFragment fragment, int index, String key, String title) {
            fragments.put(index, fragment);
            filterKeys.add(key);
            titles.add(title);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records the instance the FragmentManager actually returns, which may be an existing
            // one rather than the fragment passed to addTab.
            TabFragment fragment = (TabFragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After removal, getFragment returns null for this position, which is why every caller
            // checks for null.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // A negative position yields a blank fragment. A position with no stored fragment
            // yields null.
            if (position < 0) {
                return new Fragment();
            }

            return fragments.get(position);
        }

        public TabFragment getFragment(int position) {
            return fragments.get(position);
        }

        /**
         * The tab count comes from titles alone.
         */
        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position < 0) {
                return "";
            }

            return titles.get(position);
        }

        public String getFilterKey(int position) {
            return filterKeys.get(position);
        }

        public void setCheckMode(boolean check) {
            try {
                for (int i = 0; i < getCount(); i++) {
                    TabFragment fragment = getFragment(i);
                    if (fragment != null) {
                        fragment.setCheckMode(check);
                    }
                }
            }
            catch (Throwable ignored) {

            }
        }

        public void updateCheckedState() {
            try {
                boolean checked = false;
                // The loop stops at the first tab reporting a checked item. The combined result is
                // pushed only to the visible tab.
                for (int i = 0; i < getCount() && !checked; i++) {
                    TabFragment fragment = getFragment(i);
                    if (fragment != null) {
                        checked = fragment.isAnyChecked();
                    }
                }

                TabFragment fragment = getFragment(MainActivity.getViewPager(MainActivity.this).getCurrentItem());
                if (fragment != null) {
                    fragment.setAnyChecked(checked);
                }
            }
            catch (Throwable ignored) {

            }
        }

        public void applyFilterToAll(int filterType, int filterCategory, int order, String query, boolean layoutChanged) {
            // Same as applyFilterAll without forcing a reapply.
            applyFilterAll(filterType, filterCategory, order, query, layoutChanged, false);
        }

        public void applyFilterAll(int filterType, int filterCategory, int order, String query, boolean layoutChanged, boolean forceReapply) {
            try {
                // Types 0 to 4 go through the type filter. Every other value, negative included,
                // uses the category filter.
                if (filterType >= 0 && filterType <= 4) {
                    for (int i = 0; i < getCount(); i++) {
                        String filterKey = getFilterKey(i);

                        TabFragment fragment = getFragment(i);
                        if (fragment != null) {
                            // Each tab gets its own unsorted list built from its filter key.
                            ArrayList<DownloadInfo> list = getFilteredDownloads(filterKey, false);

                            fragment.applyFilterType(list, filterType, order, query, layoutChanged, forceReapply);
                        }
                    }
                }
                else {
                    for (int i = 0; i < getCount(); i++) {
                        String filterKey = getFilterKey(i);

                        TabFragment fragment = getFragment(i);
                        if (fragment != null) {
                            ArrayList<DownloadInfo> list = getFilteredDownloads(filterKey, false);

                            fragment.applyFilterCategory(list, filterCategory, order, query, layoutChanged, forceReapply);
                        }
                    }
                }
            }
            catch (Throwable ignored) {

            }
        }

        public void applyFilterCurrent(int filterType, int filterCategory, int order, String query, boolean layoutChanged) {
            try {
                // Only the visible tab is filtered. Other tabs keep their lists until
                // applyFilterAll runs.
                int currentPosition = MainActivity.getViewPager(MainActivity.this).getCurrentItem();
                if (filterType >= 0 && filterType <= 4) {
                    TabFragment fragment = getFragment(currentPosition);
                    if (fragment != null) {
                        ArrayList<DownloadInfo> list = getFilteredDownloads(getFilterKey(currentPosition), false);

                        fragment.applyFilterType(list, filterType, order, query, layoutChanged, false);
                    }
                }
                else {
                    TabFragment fragment = getFragment(currentPosition);
                    if (fragment != null) {
                        ArrayList<DownloadInfo> list = getFilteredDownloads(getFilterKey(currentPosition), false);

                        fragment.applyFilterCategory(list, filterCategory, order, query, layoutChanged, false);
                    }
                }
            }
            catch (Throwable ignored) {

            }
        }

        // An empty key or "10" gives no downloads
        @SuppressWarnings("unchecked")
        public final ArrayList<DownloadInfo> getFilteredDownloads(String filter, boolean sorted) {
            if (TextUtils.isEmpty(filter) || filter.equals("10")) {
                return new ArrayList<>(0);
            }

            ArrayList<DownloadInfo> list = new ArrayList<>();
            // Keys are matched exactly. Any key not listed below also gives an empty list, and "1"
            // takes every download. A new list is built on every call.
            for (DownloadInfo downloadInfo : (Collection<DownloadInfo>) MainActivity.getDownloadMap(MainActivity.this).values()) {

                if (filter.equals("1")) {
                    list.add(downloadInfo);
                }
                else if (filter.equals("2") && !downloadInfo.ۦ۟ۗ() && !downloadInfo.ۦۜۛ()) {
                    list.add(downloadInfo);
                }
                else if (filter.equals("3") && downloadInfo.ۦ۠ۗ()) {
                    list.add(downloadInfo);
                }
                else if (filter.equals("4") && !downloadInfo.ۦ۟ۗ() && !downloadInfo.ۦۜۛ() && !downloadInfo.ۦ۠ۗ()) {
                    list.add(downloadInfo);
                }
                else if (filter.equals("6") && downloadInfo.ۦ۟ۗ()) {
                    list.add(downloadInfo);
                }
                else if (filter.equals("5") && !downloadInfo.ۦ۟ۗ()) {
                    list.add(downloadInfo);
                }
                else if (filter.equals("11") && !downloadInfo.ۦ۟ۗ() && downloadInfo.ۦۘۤ() > 0) {
                    list.add(downloadInfo);
                }
                else if (filter.equals("7") && downloadInfo.ۦۜۛ()) {
                    list.add(downloadInfo);
                }
                else if (filter.equals("9") && downloadInfo.ۦ۠۟() && downloadInfo.ۦ۠ۡ(getApplicationContext())) {
                    list.add(downloadInfo);
                }
                else if (filter.equals("8") && downloadInfo.ۦ۟ۦ()) {
                    list.add(downloadInfo);
                }
            }

            // If sorting throws, the list keeps the map's iteration order.
            if (sorted) {
                try {
                    Collections.sort(list, new DownloadComparator(MainActivity.getFilterOrder(MainActivity.this)));
                }
                catch (Throwable ignored) {

                }
            }
            return list;
        }

        public void refresh() {
            try {
                // Only runs while the flag is set, and clears it before refreshing, so one set of
                // the flag causes one pass over the tabs.
                if (MainActivity.getRefreshFlag(MainActivity.this).get()) {
                    MainActivity.getRefreshFlag(MainActivity.this).set(false);
                    for (int i = 0; i < getCount(); i++) {
                        TabFragment fragment = getFragment(i);
                        if (fragment != null) {
                            fragment.refreshList();
                        }
                    }
                }
            }
            catch (Throwable ignored) {

            }
        }

        public void refreshCurrent() {
            try {
                TabFragment fragment = getFragment(MainActivity.getViewPager(MainActivity.this).getCurrentItem());
                if (fragment != null) {
                    fragment.reload();
                }
            }
            catch (Throwable ignored) {

            }
        }

        /**
         * Unlike the other adapter methods, this has no catch, so an exception from the fragment
         * reaches the caller.
         */
        public void handleMenuItem(MenuItem menuItem) {
            TabFragment fragment = getFragment(MainActivity.getViewPager(MainActivity.this).getCurrentItem());
            if (fragment != null) {
                TabFragment.handleMenuItem(fragment, menuItem);
            }
        }
    }

    // Runs updateTask at most once every 500 ms
    public class ThrottledUpdater {
        public final AtomicBoolean paused = new AtomicBoolean(false);
        public final Handler handler = new Handler(Looper.getMainLooper());
        public final AtomicLong lastUpdate = new AtomicLong(System.currentTimeMillis());
        /**
         * Posted to the main looper, so the view and adapter work here happens on the UI thread.
         * The flags and timestamp are atomic, so scheduling may come from other threads.
         */
        public final Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                try {
                    setNavigationTitle();

                    TabPagerAdapter adapter = MainActivity.getTabAdapter(MainActivity.this);
                    int filterType = MainActivity.getFilterMode(MainActivity.this);
                    int filterCategory = MainActivity.getFilterCategory(MainActivity.this);
                    int filterOrder = MainActivity.getFilterOrder(MainActivity.this);
                    String filterQuery = MainActivity.getFilterQuery(MainActivity.this);
                    adapter.applyFilterCurrent(filterType, filterCategory, filterOrder, filterQuery, false);
                }
                catch (Throwable ignored) {

                }

                // This runs even when the filter step throws, so listeners are notified after
                // every attempt.
                MainActivity.notifyRefreshed(MainActivity.this);

                // The run also stamps its finish time, so the next window is measured from when
                // the work actually ended.
                lastUpdate.set(System.currentTimeMillis());
            }
        };

        public ThrottledUpdater() {
        }

        /**
         * Only stops new scheduling. A task that is already posted still runs unless cancelUpdate
         * is called.
         */
        public void pause() {
            paused.set(true);
        }

        /**
         * Resuming schedules one update at once, so changes made while paused are shown.
         */
        public void resume() {
            paused.set(false);
            scheduleUpdate();
        }

        /**
         * Calls within 500 ms of the last run collapse into one delayed run. For example, if the
         * last run was at t=1000 and a call comes at t=1200, delta is 200 and the task runs at
         * about t=1500. Calls while paused are dropped, not queued.
         */
        public void scheduleUpdate() {
            if (paused.get()) {
                return;
            }

            long delta = System.currentTimeMillis() - lastUpdate.get();
            long MIN_UPDATE_INTERVAL = 500;
            if (delta >= MIN_UPDATE_INTERVAL) {
                // The timestamp is set before posting, so a second call arriving before the task
                // executes takes the delayed path instead of posting again.
                lastUpdate.set(System.currentTimeMillis());
                handler.post(updateTask);
            }
            else {
                long delay = MIN_UPDATE_INTERVAL - delta;
                // Removing the pending task first means a burst of calls leaves only one run
                // queued. Each call pushes that run to 500 ms after the last run, not 500 ms after
                // the latest call.
                handler.removeCallbacks(updateTask);
                handler.postDelayed(updateTask, delay);
            }
        }

        /**
         * Drops any posted run, whether immediate or delayed. The paused flag is left as it was.
         */
        public void cancelUpdate() {
            try {
                handler.removeCallbacks(updateTask);
            }
            catch (Throwable ignored) {

            }
        }
    }
}
