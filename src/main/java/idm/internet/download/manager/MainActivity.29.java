package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.fragment.MyFragment;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.PopupMenu;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.EButton;
import com.rengwuxian.materialedittext.ETextView;
import app.core.TriState;
import app.core.DownloadService2;
import app.core.d04;
import app.core.Sentiment;
import app.core.AppUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import me.zhanghai.android.materialprogressbar.R;

/**
 * Main list screen. It is the adapter's Callback and the FinishCallback for download actions, so
 * both report back to this activity.
 */
public class MainActivity extends MyAppCompatActivity implements DownloadListAdapter.Callback, DownloadActions.FinishCallback {
    public ViewGroup container;
    public DownloadListAdapter listAdapter;
    public HistoryDatabase historyDatabase;
    public final DownloadReceiver downloadReceiver = new DownloadReceiver();
    public ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    public int tabIndex = 0;
    public MaterialProgressBar progressBar;
    public View emptyView;
    public RecyclerView recyclerView;
    public ETextView messageText;
    public ExecutorService ioExecutor;
    public final AtomicBoolean refreshing = new AtomicBoolean(false);

    public int pendingTabIndex = -1;

    public boolean resumed = false;

    public boolean menuOpen = false;

    public boolean firstLaunch = false;

    /**
     * Atomic counter, so threads can change it without a lock.
     */
    public final AtomicInteger activeTasks = new AtomicInteger(0);

    /**
     * Each executor has a single thread, so database tasks run one at a time in submit order, and
     * so do file tasks. A database task and a file task can still overlap.
     */
    public final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService fileExecutor = Executors.newSingleThreadExecutor();
    public final AtomicBoolean scanning = new AtomicBoolean(false);
    /**
     * Volatile, so a write on one thread is seen by reads on other threads without locking.
     */
    public volatile boolean destroyed = false;
    public DownloadService2 downloadService;
    public boolean dialogShown = false;
    public final ActivityStateTracker activityStateTracker = new ActivityStateTracker(null);

    /**
     * The Timer starts its own thread as soon as the activity object is built, before any task is
     * scheduled.
     */
    public final Timer updateTimer = new Timer();
    public final AtomicBoolean loadingDownloads = new AtomicBoolean(false);
    public final Map pendingDownloads = new HashMap<>();
    public final AtomicBoolean syncing = new AtomicBoolean(false);
    /**
     * An Integer rather than an int, so it stays null until a position is stored.
     */
    public Integer savedPosition = null;

    public static class DownloadListFragment extends MyFragment {

        public SwipeRefreshLayout swipeRefresh;
        public LinearLayout emptyLayout;
        public EButton cancelButton, retryButton;

        public class DownloadAdapter extends RecyclerView.Adapter {

            public class DownloadViewHolder extends RecyclerView.ViewHolder {
                public TextView nameView;
                public ImageView iconView;

                /**
                 * The checks run in a fixed order and the first match wins. Because ۦ۠ۨ() and
                 * ۦ۠ۖ() are tested before the selection toggle, such items can never be selected
                 * or deselected by a tap.
                 */
                public final void onItemClick(View view) {
                    int position = getAdapterPosition();
                    // The holder can be unbound or stale during layout or after a removal. Without
                    // this guard, getItem would receive NO_POSITION or an index past the end.
                    if (position == RecyclerView.NO_POSITION || position >= getItemCount()) return;

                    DownloadInfo info = getItem(position);

                    try {
                        // Outside selection mode and on premium, this branch replaces every other
                        // tap handling for ۦۢۛ() items. In selection mode they fall through and
                        // are toggled like any other item.
                        if (info.ۦۢۛ() && !hasSelection() && AppUtils.isPremium()) {
                            // The result returns to the activity under request code 121, so the
                            // activity's result handling has to use the same code.
                            getActivity().startActivityForResult(new Intent(getActivity().getApplicationContext(), TorrentDetails.class)
                                    .putExtra("extra_title", info.ۦۘۗ())
                                    .putExtra("extra_download_info_uuid", info.ۦۛ۠()), 121);
                            return;
                        }
                        if (info.ۦ۠ۨ()) {
                            return;
                        }
                        if (info.ۦ۠ۖ()) {
                            DownloadListFragment.showDownloadDetails(DownloadListFragment.this, info, false);
                            return;
                        }
                        if (hasSelection()) {
                            // toggle the selection state of this item
                            if (!isSelected(info.ۦۛ۠())) {
                                select(position, info.ۦۛ۠(), info);
                            } else {
                                deselect(position, info.ۦۛ۠());
                            }
                            // Refresh with true while selection mode is active, so the UI reflects
                            // the item just toggled.
                            DownloadListFragment.updateSelectionUi(DownloadListFragment.this, true, false);
                        } else {
                            // Refresh with false before any dialog opens, so the screen leaves
                            // selection mode first.
                            DownloadListFragment.updateSelectionUi(DownloadListFragment.this, false, false);
                            // Only the first matching state gets a dialog or an action. An item
                            // for which ۦۜ۬() is true and none of the earlier states hold gets no
                            // response to a tap.
                            if (info.ۦۜۤ()) {
                                new d04.e(getActivity())
                                        .ۦۙ۫(getString(2131952061))
                                        .ۦۙۥ(AppUtils.isDarkTheme(getActivity()) ? 2131231551 : 2131231552, (dialog, v) -> onRemoveDetailsClick(info, dialog, v))
                                        .ۦۖۘ(getString(2131952167) + "?")
                                        .ۦۘۚ(getString(2131951697))
                                        .ۦۘ۬(getString(2131951683))
                                        .ۦۘۧ(new DeleteFilesClickListener(this, info))
                                        .ۦۘ۟();
                            }
                            else if (info.ۦ۟ۨ(true, true)) {
                                new d04.e(getActivity())
                                        .ۦۙ۫(getString(2131952061))
                                        .ۦۙۥ(AppUtils.isDarkTheme(getActivity()) ? 2131231551 : 2131231552, (dialog, v) -> onCancelDetailsClick(info, dialog, v))
                                        .ۦۖۘ(getString(2131953056) + "?")
                                        .ۦۘۚ(getString(2131951697))
                                        .ۦۘ۬(getString(2131951683))
                                        .ۦۘۧ(new DeleteConfirmClickListener(this, info))
                                        .ۦۘ۟();
                            }
                            else if (info.ۦ۟ۗ()) {
                                // No confirmation here: the download opens directly.
                                AppUtils.openDownload(getActivity(), info);
                            }
                            else if (!info.ۦۜ۬()) {
                                // Besides ۦۛۙ(), only the ۦۚ۟() values 117 and 127 lead to the
                                // restart dialog, and only when ۦۢۖ() is false. Every other state
                                // falls through to the retry dialog below.
                                if (!info.ۦۢۖ() && (info.ۦۛۙ() || info.ۦۚ۟() == 117 || info.ۦۚ۟() == 127)) {
                                    new d04.e(getActivity())
                                            .ۦۙ۫(getString(2131952061))
                                            .ۦۙۥ(AppUtils.isDarkTheme(getActivity()) ? 2131231551 : 2131231552, (dialog, v) -> onRestartDetailsClick(info, dialog, v))
                                            .ۦۖۘ(getString(2131953519))
                                            .ۦۘۚ(info.ۦۘۤ() <= 0L ? getString(2131953884) :
                                                    getString(2131953604))
                                            .ۦۘ۬(!info.ۦۢۚ() && !info.ۦ۟۟() ? getString(2131953547) : null)
                                            .ۦۘۥ(getString(2131953307))
                                            .ۦۘۧ((dialog, action) -> onRestartConfirm(info, dialog, action))
                                            .ۦۘۨ((dialog, action) -> onDeleteFilesPrompt(info, dialog, action))
                                            .ۦۘۦ((dialog, action) -> onOpenListConfirm(info, dialog, action))
                                            .ۦۘ۟();
                                }
                                else {
                                    new d04.e(getActivity())
                                            .ۦۙ۫(getString(2131952061))
                                            .ۦۙۥ(AppUtils.isDarkTheme(getActivity()) ? 2131231551 : 2131231552, (dialog, v) -> onRetryDetailsClick(info, dialog, v))
                                            .ۦۖۘ(getString(2131953519))
                                            .ۦۘۚ(info.ۦۘۤ() <= 0L ? getString(2131953884) :
                                                    getString(2131953604))
                                            .ۦۘ۬(!info.ۦۢۚ() && !info.ۦ۟۟() ? getString(2131953547) : null)
                                            .ۦۘۤ(2131951665)
                                            .ۦۘۧ((dialog, action) -> onRetryConfirm(info, dialog, action))
                                            .ۦۘۨ((dialog, action) -> onDeleteRecordPrompt(info, dialog, action))
                                            .ۦۘ۟();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception thrown while building or showing a dialog ends up here. It
                        // is reported as a toast of its message and is not rethrown.
                        AppUtils.showToast(getActivity(), e.getMessage());
                    }
                }

                public final void onItemLongClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || position >= getItemCount()) return;

                    DownloadInfo info = getItem(position);

                    // no menu while an operation on this item is still running
                    if (DownloadAdapter.getItemsInProgress(DownloadAdapter.this).get(info.ۦۛ۠()) != null) return;

                    // A fresh menu is inflated on every long press. None of the visibility changes
                    // below carry over to the next press.
                    PopupMenu popup = new PopupMenu(getActivity(), view);
                    getActivity().getMenuInflater().inflate(2131689492, popup.getMenu());

                    // Only this branch shows 2131362094. The other branch always hides it.
                    if (info.ۦۢۛ() && AppUtils.isPremium()) {
                        popup.getMenu().findItem(2131362094).setVisible(true);
                        popup.getMenu().findItem(2131361957).setVisible(true);

                        if (info.ۦ۟ۗ()) {
                            popup.getMenu().findItem(2131361911).setVisible(true);
                            popup.getMenu().findItem(2131362025).setVisible(false);
                            popup.getMenu().findItem(2131361993).setVisible(true);
                            popup.getMenu().findItem(com.ironsource.adapters.aps.R.id.action_share).setVisible(!info.ۦۜۖ());
                            popup.getMenu().findItem(2131362038).setVisible(AppUtils.getSettings(getActivity()).isCloudEnabled());
                        }
                        else {
                            popup.getMenu().findItem(2131361899).setVisible(true);
                        }

                        // These are hidden for every premium ۦۢۛ() item, whether or not ۦ۟ۗ()
                        // holds.
                        popup.getMenu().findItem(2131362010).setVisible(false);
                        popup.getMenu().findItem(2131362011).setVisible(false);
                        popup.getMenu().findItem(2131362013).setVisible(false);
                        popup.getMenu().findItem(2131362012).setVisible(false);
                        popup.getMenu().findItem(2131362081).setVisible(false);
                    }
                    else {
                        popup.getMenu().findItem(2131362094).setVisible(false);

                        if (!info.ۦ۟ۗ()) {

                            if (info.ۦ۟ۢ()) {
                                String provider = AppUtils.getSettings(getActivity()).getSavedProvider();
                                // Both an empty provider and "E" retitle item 2131361976. Item
                                // 2131362014 is retitled only when the provider is empty. Any
                                // other provider leaves both titles as inflated.
                                if (TextUtils.isEmpty(provider)) {
                                    DownloadListFragment.setItemTitle(DownloadListFragment.this, popup.getMenu().findItem(2131361976), 2131952935,
                                            new CharSequence[]{"Mega"});
                                    DownloadListFragment.setItemTitle(DownloadListFragment.this, popup.getMenu().findItem(2131362014), 2131952124,
                                            new CharSequence[]{"Mega"});
                                }
                                else if ("E".equals(provider)) {
                                    DownloadListFragment.setItemTitle(DownloadListFragment.this, popup.getMenu().findItem(2131361976), 2131952935,
                                            new CharSequence[]{"Mega"});
                                }
                            }

                            if (info.ۦۜۤ()) {
                                popup.getMenu().findItem(2131361917).setVisible(true);
                                popup.getMenu().findItem(2131362025).setVisible(false);
                                popup.getMenu().findItem(2131362012).setVisible(false);
                                popup.getMenu().findItem(2131362081).setVisible(false);
                            }
                            else if (info.ۦ۟ۨ(true, true)) {
                                popup.getMenu().findItem(2131361985).setVisible(true);
                                // The merge item appears only when both checks pass. Its title is
                                // filled in with the phone storage label.
                                if (info.ۦ۟ۧ() && info.ۦۡۖ(getActivity())) {
                                    MenuItem merge = popup.getMenu().findItem(2131361986);
                                    merge.setTitle(AppUtils.formatString(getActivity(), R.string.merge_file_on_x, getString(R.string.phone_storage)));
                                    merge.setVisible(true);
                                }
                                popup.getMenu().findItem(2131362025).setVisible(false);
                                popup.getMenu().findItem(2131362012).setVisible(false);
                                popup.getMenu().findItem(2131362081).setVisible(false);
                            }
                            else {
                                if (info.ۦ۟ۖ()) {
                                    popup.getMenu().findItem(2131361956).setVisible(true);
                                }
                                popup.getMenu().findItem(2131361899).setVisible(true);
                                if (!info.ۦۜ۬() && !info.ۥۡۧۗ()) {
                                    popup.getMenu().findItem(2131361947).setVisible(true);
                                }
                                // When ۦۘۤ() is zero or negative, item 2131362025 gets the same
                                // alternate text as the tap dialog, and 2131362010 is hidden.
                                if (info.ۦۘۤ() <= 0L) {
                                    popup.getMenu().findItem(2131362025).setTitle(getString(2131953884));
                                    popup.getMenu().findItem(2131362010).setVisible(false);
                                }
                                popup.getMenu().findItem(2131362013).setVisible(!info.ۦۢۖ() && !info.ۦ۟ۢ());
                            }

                            // ۦۢۛ() is also tested here because non-premium ۦۢۛ() items reach this
                            // branch too.
                            if (!info.ۦ۟ۚ() && !info.ۦۢۛ()) {
                                MenuItem pin = popup.getMenu().findItem(2131361911);
                                pin.setTitle(2131953583);
                                pin.setVisible(true);
                            }

                        }
                        else {
                            popup.getMenu().findItem(2131361911).setVisible(true);
                            popup.getMenu().findItem(2131361993).setVisible(true);
                            popup.getMenu().findItem(com.ironsource.adapters.aps.R.id.action_share).setVisible(!info.ۦۜۖ());
                            popup.getMenu().findItem(2131362025).setVisible(false);
                            popup.getMenu().findItem(2131362012).setVisible(false);
                            popup.getMenu().findItem(2131362081).setVisible(false);
                        }
                    }

                    // This runs after the branches above, so it overrides whatever they set for
                    // 2131361958. The ۦۜ۬() block below may still hide it again.
                    popup.getMenu().findItem(2131361958).setVisible(
                            info.ۦۡۥ() &&
                            !info.ۦ۟ۗ() &&
                            !info.ۦۜ۬() &&
                                    !info.ۦ۟ۨ(true, true) &&
                                    !info.ۦۜۤ() &&
                                    !AppUtils.isAdFree(getActivity().getApplicationContext()));

                    // When ۦ۠ۡ() holds, exactly one of the two items is shown, chosen by ۦ۠۟().
                    // Otherwise both keep their inflated visibility.
                    if (info.ۦ۠ۡ(getActivity().getApplicationContext())) {
                        popup.getMenu().findItem(2131361868).setVisible(!info.ۦ۠۟());
                        popup.getMenu().findItem(2131362022).setVisible(info.ۦ۠۟());
                    }

                    // This block comes after every setting above, so for ۦۜ۬() items these entries
                    // stay hidden whatever the earlier branches or the ۦ۠ۡ() block set. Moving it
                    // earlier would let those settings show them again.
                    if (info.ۦۜ۬()) {
                        popup.getMenu().findItem(2131361958).setVisible(false);
                        popup.getMenu().findItem(2131362025).setVisible(false);
                        popup.getMenu().findItem(2131362012).setVisible(false);
                        popup.getMenu().findItem(2131362013).setVisible(false);
                        popup.getMenu().findItem(2131362081).setVisible(false);
                        popup.getMenu().findItem(2131362010).setVisible(false);
                        popup.getMenu().findItem(2131362011).setVisible(false);
                        popup.getMenu().findItem(2131361899).setVisible(false);
                        popup.getMenu().findItem(2131361868).setVisible(false);
                        popup.getMenu().findItem(2131362022).setVisible(false);
                    }

                    // Placed late for the same reason: it overrides the branches above for items
                    // 2131362010 and 2131362011.
                    if (info.ۦۢۚ() || info.ۦ۟۟()) {
                        popup.getMenu().findItem(2131362010).setVisible(false);
                        popup.getMenu().findItem(2131362011).setVisible(false);
                    }

                    popup.getMenu().findItem(2131362079).setVisible(info.ۦۜۥ());

                    popup.getMenu().findItem(2131361912).setVisible(!info.ۦۢۖ());

                    // The listener keeps the DownloadInfo from the moment of the press. A choice
                    // made after the list changes still acts on that object.
                    popup.setOnMenuItemClickListener(item -> onMenuItemClick(info, item));

                    popup.show();
                }

                public final void onRestartConfirm(DownloadInfo info, d04 dialog, Sentiment action) {
                    DownloadListFragment.startDownload(DownloadListFragment.this, info, false);
                }

                /**
                 * Always returns true, which marks every click as handled, even if handleMenuItem
                 * does nothing with the item.
                 */
                public final boolean onMenuItemClick(DownloadInfo info, MenuItem item) {
                    DownloadListFragment.handleMenuItem(DownloadListFragment.this, info, item);
                    return true;
                }

                public final void onRemoveDetailsClick(DownloadInfo info, d04 dialog, View view) {
                    DownloadListFragment.showDownloadDetails(DownloadListFragment.this, info, true);
                }

                /**
                 * Uses the application context, so the call does not hold a reference to the
                 * activity.
                 */
                public final void onRestartServiceConfirm(DownloadInfo info, d04 dialog, Sentiment action) {
                    DownloadService.restartDownload(getActivity().getApplicationContext(), info);
                }

                public final void onActionClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || position >= getItemCount()) return;

                    DownloadInfo info = getItem(position);

                    // Does nothing when ۦ۠ۨ() holds, matching the early return in onItemClick.
                    if (!info.ۦ۠ۨ()) {
                        if (info.ۦ۠ۖ()) {
                            // A confirmation appears only when ۦۢۛ() is false and ۦۙۗ() is
                            // TriState.NO. Any other combination restarts at once.
                            if (!info.ۦۢۛ() && info.ۦۙۗ() == TriState.NO) {
                                new d04.e(getActivity())
                                        .ۦۙ۫(getString(2131952061))
                                        .ۦۙۥ(AppUtils.isDarkTheme(getActivity()) ? 2131231551 :
                                                2131231552, (dialog, v) -> onStopDetailsClick(info, dialog, v))
                                        .ۦۖۘ(getString(2131954334))
                                        .ۦۘۚ(getString(2131951697))
                                        .ۦۘ۬(getString(2131951683))
                                        .ۦۘۧ((dialog, action) -> onRestartServiceConfirm(info, dialog, action))
                                        .ۦۘ۟();
                            }
                            else {
                                DownloadService.restartDownload(getActivity().getApplicationContext(), info);
                            }
                        }
                        else {
                            DownloadListFragment.startDownload(DownloadListFragment.this, info, false);
                        }
                    }
                }

                public final void onCancelDetailsClick(DownloadInfo info, d04 dialog, View view) {
                    DownloadListFragment.showDownloadDetails(DownloadListFragment.this, info, true);
                }

                public final void onRestartDetailsClick(DownloadInfo info, d04 dialog, View view) {
                    DownloadListFragment.showDownloadDetails(DownloadListFragment.this, info, true);
                }

                public final void onOpenListConfirm(DownloadInfo info, d04 dialog, Sentiment action) {
                    // Request code 120 brings the result back to the activity.
                    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the list
                    // activity forward instead of stacking a new one.
                    getActivity().startActivityForResult(
                            new Intent(getActivity(), DownloadUtils.getListActivity(getActivity(), false))
                                    .putExtra("reordered", true)
                                    .putExtra("extra_called_from_within_app", true)
                                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                                    .putExtra("extra_download_info_list", new ArrayList(Collections.singletonList(info.ۦۖ۬(true)))), 120);
                }

                public final void onRetryDetailsClick(DownloadInfo info, d04 dialog, View view) {
                    DownloadListFragment.showDownloadDetails(DownloadListFragment.this, info, true);
                }

                /**
                 * This is a second confirmation, reached from the restart dialog. The delete runs
                 * only if this one is also accepted.
                 */
                public final void onDeleteFilesPrompt(DownloadInfo info, d04 dialog, Sentiment action) {
                    new d04.e(getActivity())
                            .ۦۖۤ(false)
                            .ۦۙ۫(getString(2131952061))
                            .ۦۖۘ(getString(2131953512))
                            .ۦۘۚ(getString(2131951697))
                            .ۦۘ۬(getString(2131951683))
                            .ۦۘۧ((confirmDialog, confirmAction) -> onDeleteFilesConfirm(info, confirmDialog, confirmAction))
                            .ۦۘ۟();
                }

                /**
                 * Same message and buttons as onDeleteFilesPrompt. Only the handler run on
                 * confirmation differs, so the two must keep their own handlers.
                 */
                public final void onDeleteRecordPrompt(DownloadInfo info, d04 dialog, Sentiment action) {
                    new d04.e(getActivity())
                            .ۦۖۤ(false)
                            .ۦۙ۫(getString(2131952061))
                            .ۦۖۘ(getString(2131953512))
                            .ۦۘۚ(getString(2131951697))
                            .ۦۘ۬(getString(2131951683))
                            .ۦۘۧ((confirmDialog, confirmAction) -> onDeleteRecordConfirm(info, confirmDialog, confirmAction))
                            .ۦۘ۟();
                }
            }
        }
    }
}
