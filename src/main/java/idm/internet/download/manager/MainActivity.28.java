package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.fragment.MyFragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.google.android.material.tabs.TabLayout;
import com.rengwuxian.materialedittext.EButton;
import app.core.TriState;
import app.core.SmartFile;
import app.core.DownloadComparator;
import app.core.AppUtils;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class MainActivity extends MyAppCompatActivity implements ItemAdapter.Listener, FilesLoader.FilesLoadedListener {
    public ActionBarDrawerToggle drawerToggle;
    public ViewPager viewPager;
    public SectionsPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public Toolbar toolbar;
    public View rootView;
    public ViewState viewState;
    public MaterialProgressBar progressBar;
    public final MainReceiver receiver = new MainReceiver();
    public final ConcurrentHashMap itemCache = new ConcurrentHashMap<>();
    public final ConcurrentHashMap itemStates = new ConcurrentHashMap<>();
    public int currentIndex = 0;
    public final AtomicBoolean busy = new AtomicBoolean(false);
    public boolean stopped = false;
    public boolean visible = false;
    public boolean initialized = false;
    /**
     * A single thread runs the submitted tasks one at a time, in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Updater updater = new Updater(null);
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public SmartFile smartFile = null;
    public final Map cache = new HashMap<>();
    public final AtomicBoolean closing = new AtomicBoolean(false);
    public Integer lastPosition = null;

    public static class DownloadListFragment extends MyFragment {
        public EButton firstButton;
        public EButton secondButton;
        public String title;
        public EButton thirdButton;
        public EButton fourthButton;
        public RecyclerView recyclerView;
        public TextView messageView;
        public SwipeRefreshLayout swipeRefresh;

        /**
         * infos holds the rows in display order. infoMap holds the pending entries by key, in the
         * order they were marked.
         */
        public class DownloadAdapter extends RecyclerView.Adapter {
            public final LinkedHashMap<String, DownloadInfo> infoMap = new LinkedHashMap<>();
            public final List<DownloadInfo> infos;
            public final boolean darkMode;

            public class DownloadViewHolder extends RecyclerView.ViewHolder {
                public ProgressView progressView;
                public MyTextView nameView;

                public ImageView iconView;
                public ImageView statusIcon;
                public ImageView btnStop;
                public TextView statusView, sizeView, speedView;

                public DownloadViewHolder(View itemView) {
                    super(itemView);

                    int topPadding = AppUtils.getSettings(getActivity()).getTopPadding();
                    progressView = itemView.findViewById(R.id.progressView);
                    progressView.setRespectGlobalCustomProgressHeightSettings(true);
                    if (topPadding > 0) {
                        if (AppUtils.getSettings(getActivity()).usesBottomPadding()) {
                            // With bottom padding, topPadding plus 5 dp goes below the bar and 5
                            // dp goes above it. Otherwise topPadding plus 5 dp goes above and 8 dp
                            // goes below. Nothing changes when topPadding is 0 or negative.
                            progressView.setPadding(progressView.getLeft(), progressView.getTop() + AppUtils.dpToPx(getActivity(), 5), progressView.getRight(), progressView.getBottom() + topPadding + AppUtils.dpToPx(getActivity(), 5));
                        } else {
                            progressView.setPadding(progressView.getLeft(), progressView.getTop() + topPadding + AppUtils.dpToPx(getActivity(), 5), progressView.getRight(), progressView.getBottom() + AppUtils.dpToPx(getActivity(), 8));
                        }
                    }
                    Integer progressColor = AppUtils.getSettings(getActivity()).getProgressColor();
                    Integer textColor = AppUtils.getSettings(getActivity()).getTextColor();
                    if (progressColor != null) {
                        progressView.setStrokeColor(progressColor, true);
                    }
                    nameView = itemView.findViewById(R.id.name);
                    iconView = itemView.findViewById(R.id.icon);
                    statusIcon = itemView.findViewById(R.id.status_icon);
                    btnStop = itemView.findViewById(R.id.btn_stop);
                    statusView = itemView.findViewById(R.id.status);
                    sizeView = itemView.findViewById(R.id.size);
                    speedView = itemView.findViewById(R.id.speed);
                    if (textColor != null) {
                        nameView.setTextColor(textColor.intValue());
                        statusView.setTextColor(textColor.intValue());
                        sizeView.setTextColor(textColor.intValue());
                        speedView.setTextColor(textColor.intValue());
                    } else {
                        // With no custom text colour: compact mode uses textColorPrimary, a custom
                        // tint alone uses myGreyLight2, and otherwise the layout's colours stay.
                        if (DownloadAdapter.isCompactMode(DownloadAdapter.this) || AppUtils.getSettings(getActivity()).getCustomTint() != null) {
                            int theColor = getResources().getColor(
                                    DownloadAdapter.isCompactMode(DownloadAdapter.this) ? R.color.textColorPrimary : R.color.myGreyLight2);
                            nameView.setTextColor(theColor);
                            statusView.setTextColor(theColor);
                            sizeView.setTextColor(theColor);
                            speedView.setTextColor(theColor);
                        }
                    }
                    try {
                        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                        // Each of these only raises the max width, never lowers it. On a 1080 px
                        // wide screen the status gets at least 385 px (1080 / 2.8) and the speed
                        // at least 270 px (integer 1080 / 4). Any failure keeps the layout's own
                        // widths.
                        statusView.setMaxWidth((int) Math.max(statusView.getMaxWidth(), screenWidth / 2.8));
                        speedView.setMaxWidth(Math.max(speedView.getMaxWidth(), screenWidth / 4));
                    } catch (Throwable ignored) {
                    }

                    // Listeners are set once per holder and resolve the row when clicked, so
                    // rebinding never has to replace them.
                    iconView.setOnClickListener(view -> onIconClick(view));
                    statusIcon.setOnClickListener(v -> onStatusClick(v));
                    btnStop.setOnClickListener(v -> onMenuClick(v));

                    itemView.setOnClickListener(v -> onItemClick(v));
                    itemView.setOnLongClickListener(v -> onItemLongClick(v));
                }

                private void onIconClick(View view) {
                    int position = getAdapterPosition();
                    // The position is read at click time, not bind time, so a recycled holder acts
                    // on its current row. NO_POSITION occurs while the row is being removed or
                    // laid out. The size check covers a list that shrank before the click was
                    // handled.
                    if (position == RecyclerView.NO_POSITION || position >= DownloadAdapter.this.getItemCount()) return;

                    DownloadInfo info = DownloadAdapter.this.getItem(position);

                    if (AppUtils.getSettings(getActivity()).isToggleOnTap()) {
                        if (info.ۦ۠ۨ()) {
                            return;
                        }
                        if (info.ۦ۠ۖ()) {
                            DownloadListFragment.showDetails(DownloadListFragment.this, info, false);
                        } else {
                            // Mark or unmark the item as pending
                            if (!DownloadAdapter.this.containsKey(info.ۦۛ۠())) {
                                // Toggles the pending mark. A key that maps to a non-null value in
                                // infoMap counts as pending. Only this row is rebound.
                                DownloadAdapter.this.updateItem(position, info.ۦۛ۠(), info);
                            } else {
                                DownloadAdapter.this.removeItem(position, info.ۦۛ۠());
                            }
                            DownloadListFragment.refreshItems(DownloadListFragment.this, true, false);
                        }
                    } else {
                        // Toggle selection state
                        if (info.ۦۗۖ() == 0) { // Unselected -> Selected
                            // Selection state has three values: 0 and 1 are explicit, and any
                            // other value means "follow the auto-start setting". A tap on a
                            // default row stores the opposite of that setting, so the first tap
                            // always flips what was on screen. For example, with auto-start on, a
                            // default row shows wrapped, and the tap stores 0, which shows a
                            // single line.
                            info.ۦۥۘ(1);
                        } else if (info.ۦۗۖ() == 1) { // Selected -> Unselected
                            info.ۦۥۘ(0);
                        } else { // Default -> opposite of the global setting
                            info.ۦۥۘ(!AppUtils.getSettings(getActivity()).isAutoStart() ? 1 : 0);
                        }

                        // Notify adapter of change
                        DownloadAdapter.this.notifyItemChanged(position);
                    }
                }
            }

            public void onBindViewHolder(DownloadViewHolder holder, int position) {
                DownloadInfo info = infos.get(position);

                // A row is pending when infoMap holds a non-null value for its key. Pending rows
                // show an empty single-part bar and disable both buttons, whatever their download
                // state is.
                Object pendingDownload = infoMap.get(info.ۦۛ۠());
                boolean isPending = (pendingDownload != null);

                // --- Progress Handling ---
                if (isPending) {
                    // Clear old progress when pending
                    holder.progressView.setNumPart(1);
                    holder.progressView.setProgressPercent(0);
                    Integer backgroundColor = AppUtils.getSettings(getActivity()).getBackgroundColor();
                    holder.progressView.setBackgroundColor(backgroundColor != null ? backgroundColor.intValue()
                            : ContextCompat.getColor(getActivity(), R.color.myGreyDark));
                    if (darkMode) {
                        holder.iconView.setImageResource(R.drawable.baseline_pending_white);
                    } else {
                        holder.iconView.setImageResource(R.drawable.baseline_pending_black);
                    }
                    holder.statusIcon.setEnabled(false);
                    holder.btnStop.setEnabled(false);
                } else {
                    // Colours must be reset here because a recycled holder may still carry the
                    // background set by the pending branch above.
                    holder.progressView.resetColors(getActivity());

                    // Single/completed or in progress:
                    if (info.ۦۜۛ()) {
                        holder.progressView.setNumPart(1);
                        holder.progressView.setProgressPercent(1);
                        Integer completedColor = AppUtils.getSettings(getActivity()).getCompletedColor();
                        // Used only when no completed colour is set.
                        holder.progressView.setProgressColor(completedColor != null ? completedColor.intValue() : Color.parseColor("#f59714"));
                    } else {
                        int threadSize = info.ۦۚۚ();
                        // color for paused
                        if (info.ۦ۟ۗ()) {
                            Integer pausedColor = AppUtils.getSettings(getActivity()).getPausedColor();
                            if (pausedColor != null) holder.progressView.setProgressColor(pausedColor);
                            else holder.progressView.clearProgressColor();
                        } else if (info.ۦ۠ۤ()) {
                            Integer failedColor = AppUtils.getSettings(getActivity()).getFailedColor();
                            if (failedColor != null) holder.progressView.setProgressColor(failedColor);
                            else holder.progressView.clearProgressColor();
                        } else {
                            holder.progressView.clearProgressColor();
                        }

                        // Split the bar per thread only in multi-thread mode
                        if (AppUtils.getSettings(getActivity()).isMultiThreadEnabled() && !info.ۦۢۛ()) {
                            // The part count depends on the multi-thread setting, but the branches
                            // below may still force it back to 1. The progress colour is chosen
                            // before the parts are set.
                            holder.progressView.setNumPart(threadSize);
                        } else {
                            holder.progressView.setNumPart(1);
                        }
                        // In either of these states the bar is drawn as one full part, whatever
                        // the thread count.
                        if (info.ۦ۟ۗ() || info.ۦۢۗ()) {
                            holder.progressView.setNumPart(1);
                            holder.progressView.setProgressPercent(1);
                        } else {
                            if (info.ۥۡۧۗ()) {
                                holder.progressView.setNumPart(1);
                                holder.progressView.setProgressPercent(info.ۦۙۡ());
                            } else {
                                // Per-thread percentages are drawn only when multi-thread is
                                // enabled and more than one thread exists. Every other case shows
                                // one overall percentage.
                                if (!info.ۦۢۛ() && threadSize > 1) {
                                    if (AppUtils.getSettings(getActivity()).isMultiThreadEnabled()) {
                                        holder.progressView.setListPercentThreadDownload(info.ۦۙۛ());
                                    } else {
                                        holder.progressView.setProgressPercent(info.ۦۙۡ());
                                    }
                                } else {
                                    holder.progressView.setProgressPercent(info.ۦۙۡ());
                                }
                            }
                        }
                    }
                    // File-type icon
                    holder.iconView.setImageResource(DownloadUtils.getFileIcon(info.ۦۛ۟(), darkMode, false, false));
                    holder.statusIcon.setEnabled(true);
                    holder.btnStop.setEnabled(true);
                }

                // --- Name and details ---
                final TriState useBrowserCookies = info.ۦۙۗ();

                // Always show the proper name if available
                if (!AppUtils.isBlank(info.ۦۘۗ())) {
                    if (!info.ۦۢۛ() || !AppUtils.shouldShowName()) {
                        if (useBrowserCookies == TriState.NO) {
                            // The name is HTML-encoded before Html.fromHtml, so characters like <
                            // or & in it show literally and only the cookie label is markup.
                            // Unfinished rows in light mode take the alternate colour.
                            holder.nameView.setText(Html.fromHtml(
                                    TextUtils.htmlEncode(info.ۦۘۗ()) + " (" + getString(R.string.use_cookies) + ": " + "<b>" + "<font color='" + ((!this.darkMode && !info.ۦۜۛ()) ? AppUtils.getNegativeColorAlt(getActivity().getApplicationContext()) : AppUtils.getNegativeColor(getActivity().getApplicationContext())) + "'>" + getString(R.string.button_no) + "</font></b>" + ")"
                            ));
                        } else if (useBrowserCookies == TriState.YES) {
                            holder.nameView.setText(Html.fromHtml(
                                    TextUtils.htmlEncode(info.ۦۘۗ()) + " (" + getString(R.string.use_cookies) + ": " + "<b>" + "<font color='" + ((!this.darkMode && !info.ۦۜۛ()) ? AppUtils.getPositiveColorAlt(getActivity().getApplicationContext()) : AppUtils.getPositiveColor(getActivity().getApplicationContext())) + "'>" + getString(R.string.button_yes) + "</font></b>" + ")"
                            ));
                        } else {
                            holder.nameView.setText(Html.fromHtml(
                                    TextUtils.htmlEncode(info.ۦۘۗ()) + " (" + getString(R.string.use_cookies) + ": <b>" + "N/A" + "</b>)"
                            ));
                        }
                    } else {
                        // Show name only for single
                        holder.nameView.setText(info.ۦۘۗ());
                    }
                } else {
                    // If no name, fallback to size display
                    holder.nameView.setText(AppUtils.formatSizeRange(info.ۦۙ۫(), info.ۦۙ۬()));
                }

                // --- Status, details, speed
                holder.statusView.setText(info.ۦۗ۠(getActivity()));
                holder.sizeView.setText(info.ۦۚۢ(getActivity(), false, false));
                holder.speedView.setText(info.ۦۗۘ(getActivity()));
                if (info.ۦ۠ۖ()) {
                    if (darkMode) {
                        holder.statusIcon.setImageResource(R.drawable.baseline_play_arrow_white);
                    } else {
                        holder.statusIcon.setImageResource(R.drawable.baseline_play_arrow_black);
                    }
                } else {
                    if (darkMode) {
                        holder.statusIcon.setImageResource(R.drawable.baseline_info_white);
                    } else {
                        holder.statusIcon.setImageResource(R.drawable.baseline_info_black);
                    }
                }
                // --- Buttons
                if (info.ۦۨۧ()) {
                    // Exactly one of the stop button and the status icon is visible at a time.
                    MyAppCompatActivity.setVisibility(holder.btnStop, View.VISIBLE);
                    MyAppCompatActivity.setVisibility(holder.statusIcon, View.GONE);
                } else {
                    MyAppCompatActivity.setVisibility(holder.btnStop, View.GONE);
                    MyAppCompatActivity.setVisibility(holder.statusIcon, View.VISIBLE);
                }

                // --- Single-line or wrapped text
                boolean shouldScroll;
                if (info.ۦۗۖ() == 0) { // Unselected
                    shouldScroll = false;
                } else if (info.ۦۗۖ() == 1) { // Selected
                    shouldScroll = true;
                } else { // Default from settings
                    shouldScroll = AppUtils.getSettings(getActivity()).isAutoStart();
                }
                // Only touch the views when the current mode is wrong. Value 1 (or a default with
                // auto-start on) gives wrapped text. The name and size lines always switch
                // together.
                if (holder.nameView.isSingleLine() == shouldScroll) {
                    holder.nameView.setSingleLine(!shouldScroll);
                    holder.sizeView.setSingleLine(!shouldScroll);
                }
            }

            /**
             * Stores the entry under its key and rebinds just this position. A later put with the
             * same key replaces the earlier value.
             */
            public void updateItem(int position, String key, DownloadInfo info) {
                infoMap.put(key, info);
                notifyItemChanged(position);
            }

            /**
             * Synchronized so two sorts of the shared list do not overlap. The whole order may
             * change, so the full data set is rebound.
             */
            public synchronized void sortItems(DownloadComparator comparator) {
                Collections.sort(this.infos, comparator);
                notifyDataSetChanged();
            }

            public boolean hasActiveDownloads() {
                // Only entries in infoMap are checked, not every row in infos. An empty map gives
                // false.
                for(DownloadInfo i: infoMap.values()) {
                    if (!i.ۦ۟ۗ() && !i.ۦۜ۬() &&
                            !i.ۦ۟ۨ(true, true) &&
                            i.ۦۡۥ() && !i.ۦۜۤ()) {
                        return true;
                    }
                }
                return false;
            }

            public boolean containsKey(String key) {
                // A key that maps to null counts as absent, matching how onBindViewHolder decides
                // pending.
                return infoMap.get(key) != null;
            }
        }

    }

}
