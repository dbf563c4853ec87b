package idm.internet.download.manager;
import acr.browser.lightning.activity.MyAppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import androidx.viewpager.widget.ViewPager;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.google.android.material.tabs.TabLayout;
import com.rengwuxian.materialedittext.ETextView;
import core.AppExecutors;
import core.AppUtils;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class MainActivity extends MyAppCompatActivity implements ItemAdapter.Listener, DownloadFilesDialog.FilesLoadedListener {

    @NonNull public final ConcurrentHashMap<Integer, DownloadInfo> downloads = new ConcurrentHashMap<>();
    public ItemAdapter itemAdapter;
    public TabPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public int filterType = 0, statusFilter = -1;
    public volatile int selectedMenuId = R.id.nav_idm;
    public String title;
    public final AtomicBoolean flag = new AtomicBoolean(false);
    public final AtomicInteger counter = new AtomicInteger(0);

    public View rootView;
    public MaterialProgressBar progressBar;
    public TextView subtitleText;
    public TextView titleText;
    public ETextView searchField;
    public ViewGroup transitionRoot;
    @Override
    public boolean isMenuMultiLine() {
        return true;
    }

    @Override
    public boolean isShowBanner() {
        return true;
    }

    @Override
    public boolean isShowConsentAndInitializeAds() {
        return false;
    }

    @Override
    public void onCancel() {}

    @Override
    public void onDismiss() {}

    @Override
    public void onFilesLoaded(List list) {}

    public final void updateNavCounts(boolean fullUpdate) {
        try {
            // Iterating a ConcurrentHashMap is weakly consistent, so entries added or removed
            // during the loops can make the per-type sums differ from countAll.
            int countAll = downloads.values().size();
            boolean isTorrentModeLocal = AppUtils.isTorrentMode();

            boolean showCounts = AppUtils.getSettings(getActivity()).showCounts();

            int countTorrents = 0;
            int countDocs = 0;
            int countComp = 0;
            int countMusic = 0;
            int countVideos = 0;
            int countPhotos = 0;
            int countPrograms = 0;
            int countOther = 0;
            int countTitles = 0;
            
            int today = 0, week = 0, month = 0, year = 0;

            int countFiltered = 0;
            int inProgress = 0, queued = 0, pending = 0, complete = 0, notComplete = 0, partial = 0, paused = 0, files = 0, errors = 0;

            if (showCounts) {
                for (DownloadInfo d : downloads.values()) {
                    // The value from ۦۛ۟() is read as a type code: 1 to 6, 8 and 9 each have their
                    // own counter, and every other value, 7 included, counts as other with isMatch
                    // false.
                    int status = d.ۦۛ۟();
                    // false only for files of an unknown type
                    boolean isMatch = false;

                    if (status == 9) {
                        countTitles++;
                        isMatch = true;
                    } else if (status == 8) {
                        // Code 8 counts as torrent only in torrent mode and as other otherwise,
                        // but isMatch stays true either way, so a filterType of -1 never selects
                        // it.
                        if (isTorrentModeLocal)
                            countTorrents++;
                        else
                            countOther++;
                        isMatch = true;
                    } else if (status == 6) {
                        countPrograms++;
                        isMatch = true;
                    } else if (status == 5) {
                        countPhotos++;
                        isMatch = true;
                    } else if (status == 4) {
                        countVideos++;
                        isMatch = true;
                    } else if (status == 3) {
                        countMusic++;
                        isMatch = true;
                    } else if (status == 2) {
                        countDocs++;
                        isMatch = true;
                    } else if (status == 1) {
                        countComp++;
                        isMatch = true;
                    } else {
                        countOther++;
                        isMatch = false;
                    }

                    // The four periods are checked independently, so one download can raise
                    // several of today, week, month and year.
                    boolean isToday = AppUtils.isToday(d.ۦۖۙ());
                    boolean isThisWeek = AppUtils.isThisWeek(d.ۦۖۙ());
                    boolean isThisMonth = AppUtils.isSameMonth(d.ۦۖۙ());
                    boolean isThisYear = AppUtils.isThisYear(d.ۦۖۙ());

                    if (isToday)
                        today++;
                    if (isThisWeek)
                        week++;
                    if (isThisMonth)
                        month++;
                    if (isThisYear)
                        year++;

                    boolean typesMatch;
                    // A statusFilter of -1 filters by type, and 0 to 3 filter by today, week,
                    // month and year. Any other value matches everything. A time filter ignores
                    // filterType completely.
                    if (statusFilter == -1) {
                        // no time filter: match by file type (0 = all types, -1 = other types)
                        typesMatch = (filterType == 0 || (filterType == status) || (filterType == -1 && !isMatch));
                    } else if (statusFilter == 0) {
                        typesMatch = isToday;
                    } else if (statusFilter == 1) {
                        typesMatch = isThisWeek;
                    } else if (statusFilter == 2) {
                        typesMatch = isThisMonth;
                    } else if (statusFilter == 3) {
                        typesMatch = isThisYear;
                    } else {
                        typesMatch = true;
                    }

                    // These counters overlap. Complete plus notComplete always equals
                    // countFiltered, so 10 matches with 4 complete give 6 not complete. Pending is
                    // inProgress minus the entries for which ۦ۠ۗ() is true.
                    if (typesMatch) {
                        countFiltered++;
                        if (!d.ۦ۟ۗ() && !d.ۦۜۛ())
                            inProgress++;
                        if (d.ۦ۠ۗ())
                            queued++;
                        if (!d.ۦ۟ۗ() && !d.ۦۜۛ() && !d.ۦ۠ۗ())
                            pending++;
                        if (d.ۦ۟ۗ())
                            complete++;
                        if (!d.ۦ۟ۗ())
                            notComplete++;
                        if (!d.ۦ۟ۗ() && d.ۦۘۤ() > 0)
                            partial++;
                        if (d.ۦۜۛ())
                            paused++;
                        if (d.ۦ۠۟() && d.ۦ۠ۡ(getApplicationContext()))
                            files++;
                        if (d.ۦ۟ۦ())
                            errors++;
                    }

                }
                // Errors here are swallowed so that a failing tab does not stop the navigation
                // labels from updating.
                try {
                    // Tab keys map to the counters below. Key "10" keeps its title untouched, and
                    // any other unlisted key shows a count of 0.
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        if (tab == null)
                            continue;
                        String key = pagerAdapter.getPageKey(i);
                        if (key.equals("10"))
                            continue;

                        int count = 0;
                        if (key.equals("1"))
                            count = countFiltered;
                        else if (key.equals("2"))
                            count = inProgress;
                        else if (key.equals("3"))
                            count = queued;
                        else if (key.equals("4"))
                            count = pending;
                        else if (key.equals("6"))
                            count = complete;
                        else if (key.equals("5"))
                            count = notComplete;
                        else if (key.equals("11"))
                            count = partial;
                        else if (key.equals("7"))
                            count = paused;
                        else if (key.equals("9"))
                            count = files;
                        else if (key.equals("8"))
                            count = errors;

                        // For example, page title "All" with 5 matches becomes "All (5)".
                        CharSequence text = TextUtils.concat(pagerAdapter.getPageTitle(i), " (", String.valueOf(count), ")");

                        // The text is set only when it changes, so repeated refreshes do not reset
                        // an unchanged tab.
                        if (!TextUtils.isEmpty(text) && !AppUtils.isSameText(text, tab.getText()))
                            tab.setText(text);
                    }
                } catch (Throwable IGNORE) {
                }
            } else {
                // With counts switched off, this puts back the plain page titles and skips tabs
                // whose title is empty.
                try {
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        if (tab == null)
                            continue;
                        String key = pagerAdapter.getPageKey(i);
                        if (key.equals("10"))
                            continue;
                        CharSequence rawTitle = pagerAdapter.getPageTitle(i);
                        if(TextUtils.isEmpty(rawTitle))
                            continue;
                        if (!AppUtils.isSameText(rawTitle, tab.getText()))
                            tab.setText(rawTitle);
                    }
                } catch (Throwable IGNORE) {}
                // With counts off, the type and date tallies are only needed for the navigation
                // labels, so they are gathered only on a full update. With counts on, the first
                // loop always gathers them.
                if (fullUpdate) {
                    for (DownloadInfo info : downloads.values()) {
                        int id = info.ۦۛ۟();
                        if (id == 3) {
                            countMusic++;
                        } else if (id == 4) {
                            countVideos++;
                        } else if (id == 2) {
                            countDocs++;
                        } else if (id == 6) {
                            countPrograms++;
                        } else if (id == 1) {
                            countComp++;
                        } else if (id == 5) {
                            countPhotos++;
                        } else if (id == 8) {
                            if (isTorrentModeLocal)
                                countTorrents++;
                            else
                                countOther++;
                        } else if (id == 9) {
                            countTitles++;
                        } else {
                            countOther++;
                        }

                        if (AppUtils.isToday(info.ۦۖۙ()))
                            today++;
                        if (AppUtils.isThisWeek(info.ۦۖۙ()))
                            week++;
                        if (AppUtils.isSameMonth(info.ۦۖۙ()))
                            month++;
                        if (AppUtils.isThisYear(info.ۦۖۙ()))
                            year++;
                    }
                }
            }
            // Navigation labels change only on a full update, and the torrent label appears only
            // in torrent mode. Any exception in this method leaves all labels as they were.
            if (fullUpdate) {
                itemAdapter.setNavLabel("nav_all_selection", formatCount(getString(2131952494), countAll));
                if (AppUtils.isTorrentMode()) {
                    itemAdapter.setNavLabel("nav_torrent_selection", formatCount(getString(2131954079), countTorrents));
                }
                itemAdapter.setNavLabel("nav_compressed_selection", formatCount(getString(2131952059), countComp));
                itemAdapter.setNavLabel("nav_document_selection", formatCount(getString(2131952293), countDocs));
                itemAdapter.setNavLabel("nav_music_selection", formatCount(getString(2131953175), countMusic));
                itemAdapter.setNavLabel("nav_video_selection", formatCount(getString(2131954306), countVideos));
                itemAdapter.setNavLabel("nav_subtitle_selection", formatCount(getString(2131953927), countTitles));
                itemAdapter.setNavLabel("nav_photo_selection", formatCount(getString(2131953385), countPhotos));
                itemAdapter.setNavLabel("nav_program_selection", formatCount(getString(2131953461), countPrograms));
                itemAdapter.setNavLabel("nav_other_selection", formatCount(getString(2131953339), countOther));
                itemAdapter.setNavLabel("nav_today_selection", formatCount(getString(com.ironsource.adapters.aps.R.string.today), today));
                itemAdapter.setNavLabel("nav_week_selection", formatCount(getString(2131954009), week));
                itemAdapter.setNavLabel("nav_month_selection", formatCount(getString(2131954008), month));
                itemAdapter.setNavLabel("nav_year_selection", formatCount(getString(2131954010), year));
                // The all-time label uses the same total as the all label.
                itemAdapter.setNavLabel("nav_all_time_selection", formatCount(getString(2131951752), countAll));
            }
        } catch (Exception IGNORE) {
        }
    }

    public final void setTitles(TextPair text) {
        titleText.setText(text.getFirst());
        setTextWithVisibility(subtitleText, text.getSecond());
    }

    /**
     * The id is stored before the lookup, so it stays selected even when no menu item matches it.
     */
    public final void setSelectedMenu(@IdRes int id) {
        try {
            selectedMenuId = id;
            MenuItem menuItem = findMenuItem(selectedMenuId);
            if (menuItem != null) {
                menuItem.setChecked(true);
            }

        } catch (Exception IGNORE) {}
    }

    public final void bindButtons(@NonNull View button1, @NonNull View button2, @NonNull DownloadInfo info, ThreadInfo threadInfo) {
        // An item counts as media if its type code is 3 or 4 or its MIME type starts with audio/
        // or video/. A null MIME type relies on the code alone.
        if (info.ۦۛ۟() == 3 || info.ۦۛ۟() == 4 || (info.ۦۗۥ() != null && (info.ۦۗۥ().startsWith("audio/") || info.ۦۗۥ().startsWith("video/")))) {
            // When ۦۢۖ() is true, the first button is hidden for this media item.
            button1.setVisibility(info.ۦۢۖ() ? View.GONE : View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
            // An item with code 3 or an audio/ MIME type counts as music, even if its code is 4.
            boolean isMusic = info.ۦۛ۟() == 3 || (info.ۦۗۥ() != null && info.ۦۗۥ().startsWith("audio/"));
            button1.setOnClickListener(v -> onRemoveClick(info, threadInfo, isMusic, v));
            button2.setOnClickListener(v -> onShareClick(info, isMusic, v));
        } else if (info.ۦۛ۟() == 5) {
            button2.setVisibility(View.VISIBLE);
            button2.setOnClickListener(v -> onActionClick(info, v));
        } else {
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
        }
    }
    public final void refreshStorage() {
        AppUtils.ensureStorageDirs(getApplicationContext());
    }

    public final void scheduleRefresh() {
        try {
            // The refresh runs on an executor thread. If submitting the task fails, the error is
            // ignored and nothing is refreshed.
            AppExecutors.getInstance().execute(this::refreshDownloads);
        } catch (Throwable IGNORE) {}
    }
    /**
     * When animate is true, the visibility stored in the search field's tag is flipped before
     * being applied. Otherwise the current state is applied again.
     */
    public final void applyFilterVisibility(boolean animate, boolean duplicate, @NonNull Transition transition) {
        boolean visibility = isSearchVisible(searchField);
        if (animate) {
            searchField.setTag(visibility = !visibility);
        }
        itemAdapter.setFilterExpanded(visibility, duplicate, false);
        // Once the filter area is collapsed, a selected type filter (1) or time filter (2) whose
        // section or item is disabled falls back to the all selection. This keeps the list from
        // staying filtered by a hidden entry.
        if (!visibility) {
            try {
                // An empty current filter or the all selection needs no reset.
                if (!TextUtils.isEmpty(itemAdapter.getCurrentFilter()) && !"nav_all_selection".equals(itemAdapter.getCurrentFilter())) {
                    int idm = getFilterType(itemAdapter.getCurrentFilter());
                    boolean needReset = false;
                    if ((idm == 1) && (!itemAdapter.isFilterEnabled("idm_pref_show_file_types_filter") || !itemAdapter.isFilterEnabled(itemAdapter.getCurrentFilter()))) {
                        needReset = true;
                    } else if ((idm == 2) && (!itemAdapter.isFilterEnabled("idm_pref_show_time_filter") || !itemAdapter.isFilterEnabled(itemAdapter.getCurrentFilter()))) {
                        needReset = true;
                    }
                    if (needReset) {
                        applyFilter(itemAdapter.getNavItem("nav_all_selection"), idm, false, false);
                    }
                }
            } catch (Throwable IGNORE) {}
        }

        // Running transitions are ended first so that a new one does not overlap an unfinished
        // animation.
        TransitionManager.endTransitions(transitionRoot);
        if (animate) {
            TransitionManager.beginDelayedTransition(transitionRoot, transition);
        }
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Title and optional subtitle for the header. first must not be null, while second may be
     * null.
     */
    public static class TextPair {

        @NonNull
        public CharSequence first;

        @Nullable
        public CharSequence second;

        public TextPair(@NonNull CharSequence first) {
            this.first = first;
        }

        public TextPair(@NonNull CharSequence first, @Nullable CharSequence second) {
            this.first = first;
            this.second = second;
        }

        @NonNull
        public CharSequence getFirst() {
            return first;
        }

        @Nullable
        public CharSequence getSecond() {
            return second;
        }
    }
}
