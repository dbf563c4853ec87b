package idm.internet.download.manager;
import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.fragment.MyFragment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.EButton;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import app.core.ActivityHost;
import app.core.AppUtils;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import me.zhanghai.android.materialprogressbar.R;

/**
 * Hosts the download list fragment, which switches the toolbar and menu between normal mode and a
 * selection mode driven by the adapter's selection count.
 */
public class MainActivity extends MyAppCompatActivity implements ItemAdapter.Listener, DownloadFilesDialog.FilesLoadedListener {
    public final ConcurrentHashMap pendingInfos = new ConcurrentHashMap();
    public MaterialEditText nameEdit;
    public MaterialEditText urlEdit;
    public ETextView infoView;
    public Toolbar toolbar;
    public boolean loading = false;

    /**
     * Holds a title and subtitle for setTitles; the one-argument constructor leaves second null.
     */
    public static class TextPair {
        public CharSequence first;
        public CharSequence second;

        public TextPair(CharSequence cs) {
            first = cs;
        }


        public TextPair(CharSequence f, CharSequence s) {
            first = f;
            second = s;
        }

        public CharSequence getFirst() {
            return first;
        }

        public CharSequence getSecond() {
            return second;
        }
    }

    public static class DownloadListFragment extends MyFragment {
        public EButton actionButton;
        public final AtomicBoolean running = new AtomicBoolean(false);
        public DownloadListAdapter2 adapter;
        public TextView countView;

        /**
         * The flag arguments are starting values. With multiple true they are recomputed from the
         * adapter's download map, and size is reset and summed. With multiple false the caller's
         * values are used as given.
         */
        public final void updateMenu(boolean act, boolean showMenu, boolean multiple, boolean allowResume,
                                long size, boolean allowSharing, boolean allowDeletion, boolean showMove, boolean allowStopping,
                                boolean showOptions, boolean showResumeButton, boolean showScheduleButton, boolean showPauseButton) {
            // A Throwable anywhere ends the update with no trace, and setBusy is then skipped too.
            try {
                MainActivity a = (MainActivity) getActivity();
                // Selection mode needs both act and at least one selected item; act with nothing
                // selected takes the reset path below.
                if (act && adapter.getSelectedCount() > 0) {
                    Collection<DownloadInfo> items;
                    if (multiple) {
                        // This starts true and is cleared by any item where ۦ۟ۗ() is false, so it
                        // stays true only if every item passes, or if the map is empty.
                        showResumeButton = true;
                        size = 0;
                        items = DownloadListAdapter2.downloadMap(adapter).values();
                        for (DownloadInfo item : items) {
                            // allowResume becomes true if any single item fails all four of these
                            // checks.
                            final boolean discarded = item.ۦ۟ۗ() || item.ۦۜ۬() || item.ۦ۟ۨ(true, true) || item.ۦۜۤ();

                            if (!discarded) {
                                allowResume = true;
                            }

                            // Each item adds ۦۘ۠() if positive, else ۦۘۤ() if positive, else
                            // nothing. For example (500, 200) and (0, 300) give 800.
                            if (item.ۦۘ۠() > 0) {
                                size += item.ۦۘ۠();
                            } else if (item.ۦۘۤ() > 0) {
                                size += item.ۦۘۤ();
                            }

                            if (item.ۦ۟ۗ() && !item.ۦۜۖ()) {
                                allowSharing = true;
                            }

                            // Deletion is offered if at least one item fails all seven checks.
                            if (!item.ۦۢۛ() && !item.ۦ۟ۗ() && !item.ۦ۟ۨ(true, true) && !item.ۦۜ۬() && !item.ۦۢۖ() && !item.ۦۜۤ() && !item.ۦ۟ۢ()) {
                                allowDeletion = true;
                            }
                            if (!item.ۦۢۖ()) {
                                showMove = true;
                            }
                            if (!item.ۦۢۛ() && !item.ۦۜ۬() && !item.ۦۢۚ() && !item.ۦ۟۟()) {
                                allowStopping = true;
                            }

                            if (item.ۦۢۛ()) {
                                showOptions = true;
                            }

                            if (!item.ۦ۟ۗ()) {
                                showResumeButton = false;
                            }

                            if (item.ۦۜۥ()) {
                                showPauseButton = true;
                            }
                        }

                        // The passed showScheduleButton is replaced by the adapter's pending state
                        // whenever multiple is true.
                        showScheduleButton = adapter.hasPendingItems();
                    }

                    // Selection mode turns off the drawer indicator and turns on the home button;
                    // the reset path reverses both.
                    MainActivity.drawerToggle(a).setDrawerIndicatorEnabled(false);
                    a.getSupportActionBar().setHomeButtonEnabled(true);
                    MainActivity.findToolbar(a).setNavigationIcon(2131231320);
                    // The title reads selected/total, e.g. "3/10", at size 14, with the summed
                    // size at 11 underneath.
                    setTitles(a, new TextPair(
                            AppUtils.spanText(adapter.getSelectedCount() + "/" + adapter.getItemCount(), 14),
                            AppUtils.spanText(AppUtils.formatSize(false, size), 11)
                    ));

                    setBottomBar(a, false, showMenu);

                    MainActivity.findProgress(a).setVisibility(View.GONE);
                    MainActivity.setSelectionMode(a, true);

                    // Every context item is hidden first, because the branches below only show the
                    // items they need. Moving these after the branches would hide their results.
                    MainActivity.findMenuItem(a, 2131361957).setVisible(false);
                    MainActivity.findMenuItem(a, 2131362038).setVisible(false);
                    MainActivity.findMenuItem(a, 2131361917).setVisible(false);
                    MainActivity.findMenuItem(a, 2131361976).setVisible(false);
                    MainActivity.findMenuItem(a, 2131362014).setVisible(false);
                    MainActivity.findMenuItem(a, 2131361985).setVisible(false);
                    MainActivity.findMenuItem(a, 2131361986).setVisible(false);
                    MainActivity.findMenuItem(a, 2131361956).setVisible(false);

                    // Resume also needs the network not to be blocked, while 2131362025 depends
                    // only on allowResume.
                    MainActivity.findMenuItem(a, 2131361958).setVisible(allowResume && !AppUtils.isNetworkBlocked(getActivity()));

                    MainActivity.findMenuItem(a, 2131361868).setVisible(false);
                    MainActivity.findMenuItem(a, 2131362022).setVisible(false);

                    MainActivity.findMenuItem(a, 2131362040).setVisible(showScheduleButton);
                    MainActivity.findMenuItem(a, 2131362025).setVisible(allowResume);

                    MainActivity.findMenuItem(a, 2131361947).setVisible(false);
                    MainActivity.findMenuItem(a, 2131361911).setVisible(false);

                    // More than one selected item uses the flags gathered from the map. Otherwise
                    // exactly one is selected, because the count is already above zero.
                    if (adapter.getSelectedCount() > 1) {
                        MainActivity.findMenuItem(a, 2131362094).setVisible(false);
                        MainActivity.findMenuItem(a, 2131361993).setVisible(false);
                        MainActivity.findMenuItem(a, com.ironsource.adapters.aps.R.id.action_share).setVisible(allowSharing);
                        MainActivity.findMenuItem(a, 2131361995).setVisible(false);
                        MainActivity.findMenuItem(a, 2131362012).setVisible(false);
                        MainActivity.findMenuItem(a, 2131362013).setVisible(allowDeletion);
                        MainActivity.findMenuItem(a, 2131361912).setVisible(showMove);
                        MainActivity.findMenuItem(a, 2131361913).setVisible(showMove);
                        MainActivity.findMenuItem(a, 2131362081).setVisible(false);
                        MainActivity.findMenuItem(a, 2131362011).setVisible(false);
                        MainActivity.findMenuItem(a, 2131362079).setVisible(showPauseButton);
                        MainActivity.findMenuItem(a, 2131362006).setVisible(false);
                        MainActivity.findMenuItem(a, 2131362010).setVisible(allowStopping);
                        MainActivity.findMenuItem(a, 2131361868).setVisible(true);
                        MainActivity.findMenuItem(a, 2131362022).setVisible(true);
                        // 2131362038 is shown only with showOptions, the feature flag and the
                        // enabled preference all true.
                        if (showOptions && AppUtils.isFeatureEnabled()) {
                            MainActivity.findMenuItem(a, 2131361957).setVisible(true);
                            if (AppUtils.getPrefs(getActivity()).isEnabled()) {
                                MainActivity.findMenuItem(a, 2131362038).setVisible(true);
                            }
                        }
                        if (showResumeButton) {
                            MenuItem item = MainActivity.findMenuItem(a, 2131361911);
                            item.setTitle(2131952095);
                            item.setVisible(true);
                        }
                    } else {
                        // An exception in the single-item branch keeps the menu changes made so
                        // far, and the title and bottom bar are already set.
                        try {
                            // exactly one download is selected here
                            DownloadInfo item = (DownloadInfo) adapter.getSelectedItems().iterator().next();
                            if (item != null) {
                                // These defaults come first; the branches below may show
                                // 2131362013 and 2131361899 again.
                                MainActivity.findMenuItem(a, 2131362013).setVisible(false);
                                MainActivity.findMenuItem(a, 2131361899).setVisible(false);
                                MainActivity.findMenuItem(a, 2131361995).setVisible(true);
                                // Without the feature flag, an item with ۦۢۛ() true falls to the
                                // else branch.
                                if (item.ۦۢۛ() && AppUtils.isFeatureEnabled()) {
                                    MainActivity.findMenuItem(a, 2131362094).setVisible(true);
                                    MainActivity.findMenuItem(a, 2131361957).setVisible(true);

                                    if (item.ۦ۟ۗ()) {
                                        MenuItem nUploadItem = MainActivity.findMenuItem(a, 2131361911);
                                        nUploadItem.setTitle(2131952095);
                                        nUploadItem.setVisible(true);

                                        MainActivity.findMenuItem(a, 2131361993).setVisible(true);
                                        // Share is hidden when ۦۜۖ() holds; the same rule applies
                                        // at the other share lines.
                                        MainActivity.findMenuItem(a, com.ironsource.adapters.aps.R.id.action_share).setVisible(!item.ۦۜۖ());
                                        MainActivity.findMenuItem(a, 2131362038).setVisible(AppUtils.getPrefs(getActivity()).isEnabled());
                                    } else {
                                        MainActivity.findMenuItem(a, 2131361899).setVisible(true);
                                    }

                                    MainActivity.findMenuItem(a, 2131362010).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131362011).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131362012).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131362081).setVisible(false);
                                } else {
                                    MainActivity.findMenuItem(a, 2131362094).setVisible(false);
                                    if (!item.ۦ۟ۗ()) {
                                        if (item.ۦ۟ۢ()) {
                                            // An empty mode retitles both items, "E" retitles only
                                            // 2131361976, and any other mode leaves both titles as
                                            // they are.
                                            final String mode = AppUtils.getPrefs(getActivity()).getMode();
                                            if (TextUtils.isEmpty(mode)) {
                                                setMenuTitle(MainActivity.findMenuItem(a, 2131361976), 2131952935, "Mega");
                                                setMenuTitle(MainActivity.findMenuItem(a, 2131362014), 2131952124, "Mega");
                                            } else if ("E".equals(mode)) {
                                                setMenuTitle(MainActivity.findMenuItem(a, 2131361976), 2131952935, "Mega");
                                            }
                                        }

                                        if (item.ۦۜۤ()) {
                                            MainActivity.findMenuItem(a, 2131361917).setVisible(true);
                                            MainActivity.findMenuItem(a, 2131362025).setVisible(false);
                                            MainActivity.findMenuItem(a, 2131362012).setVisible(false);
                                            MainActivity.findMenuItem(a, 2131362081).setVisible(false);
                                        } else if (item.ۦ۟ۨ(true, true)) {
                                            MainActivity.findMenuItem(a, 2131361985).setVisible(true);
                                            if (item.ۦ۟ۧ() && item.ۦۡۖ(getActivity())) {
                                                MenuItem unmergeItem = MainActivity.findMenuItem(a, 2131361986);
                                                unmergeItem.setTitle(AppUtils.formatString(getActivity(), R.string.merge_file_on_x, getString(R.string.phone_storage)));
                                                unmergeItem.setVisible(true);
                                            }
                                            MainActivity.findMenuItem(a, 2131362025).setVisible(false);
                                            MainActivity.findMenuItem(a, 2131362012).setVisible(false);
                                            MainActivity.findMenuItem(a, 2131362081).setVisible(false);
                                        } else {
                                            if (item.ۦ۟ۖ()) {
                                                MainActivity.findMenuItem(a, 2131361956).setVisible(true);
                                            }
                                            if (!item.ۦۜ۬() && !item.ۥۡۧۗ()) {
                                                MainActivity.findMenuItem(a, 2131361947).setVisible(true);
                                            }
                                            MainActivity.findMenuItem(a, 2131361899).setVisible(true);

                                            // With ۦۘۤ() zero or below, 2131362025 gets a
                                            // different title and 2131362010 is hidden.
                                            if (item.ۦۘۤ() <= 0) {
                                                final String allocateS = getString(2131953884);
                                                MainActivity.findMenuItem(a, 2131362025).setTitle(allocateS);
                                                MainActivity.findMenuItem(a, 2131362010).setVisible(false);
                                            }

                                            MainActivity.findMenuItem(a, 2131362013).setVisible(!item.ۦۢۖ() && !item.ۦ۟ۢ());
                                        }

                                        // This can run for an item with ۦۢۛ() true only when the
                                        // feature flag is off, and the ۦۢۛ() check then prevents
                                        // it.
                                        if (!item.ۦ۟ۚ() && !item.ۦۢۛ()) {
                                            MenuItem item1 = MainActivity.findMenuItem(a, 2131361911);
                                            item1.setTitle(2131953583);
                                            item1.setVisible(true);
                                        }
                                    } else {
                                        MenuItem item2 = MainActivity.findMenuItem(a, 2131361911);
                                        item2.setTitle(2131952095);
                                        item2.setVisible(true);
                                        MainActivity.findMenuItem(a, 2131361993).setVisible(true);
                                        MainActivity.findMenuItem(a, com.ironsource.adapters.aps.R.id.action_share).setVisible(!item.ۦۜۖ());
                                        MainActivity.findMenuItem(a, 2131362012).setVisible(false);

                                        MainActivity.findMenuItem(a, 2131362081).setVisible(false);
                                    }
                                }
                                // When ۦ۠ۡ holds, exactly one of 2131361868 and 2131362022 is
                                // visible, chosen by ۦ۠۟().
                                if (item.ۦ۠ۡ(getActivity().getApplicationContext())) {
                                    final boolean showSel = !item.ۦ۠۟();
                                    MainActivity.findMenuItem(a, 2131361868).setVisible(showSel);
                                    MainActivity.findMenuItem(a, 2131362022).setVisible(!showSel);
                                }
                                // This runs after every branch above, so for an item with ۦۜ۬()
                                // true these hides always win.
                                if (item.ۦۜ۬()) {
                                    MainActivity.findMenuItem(a, 2131361958).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131362012).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131362013).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131362081).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131362010).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131362011).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131361899).setVisible(false);

                                    MainActivity.findMenuItem(a, 2131361868).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131362022).setVisible(false);
                                }

                                // This also overrides the earlier branches and hides both
                                // 2131362010 and 2131362011.
                                if (item.ۦۢۚ() || item.ۦ۟۟()) {
                                    MainActivity.findMenuItem(a, 2131362010).setVisible(false);
                                    MainActivity.findMenuItem(a, 2131362011).setVisible(false);
                                }

                                // These three are set for every non-null single item, whatever the
                                // branches above did.
                                MainActivity.findMenuItem(a, 2131362079).setVisible(item.ۦۜۥ());
                                MainActivity.findMenuItem(a, 2131361912).setVisible(!item.ۦۢۖ());
                                MainActivity.findMenuItem(a, 2131361913).setVisible(!item.ۦۢۖ());
                            } else {
                                MainActivity.findMenuItem(a, 2131362079).setVisible(false);
                            }
                        } catch (Exception ignored) {
                        }
                    }

                } else {
                    // Leaving selection mode empties the adapter's download map, so the next
                    // multiple-item update starts from no entries.
                    DownloadListAdapter2.downloadMap(adapter).clear();

                    MainActivity.drawerToggle(a).setDrawerIndicatorEnabled(true);
                    a.getSupportActionBar().setHomeButtonEnabled(false);

                    MainActivity.resetMenu(a);

                    setBottomBar(a, true, showMenu);
                    MainActivity.findProgress(a).setVisibility(View.VISIBLE);
                    MainActivity.setSelectionMode(a, false);
                    // The rows are redrawn so that they reflect that selection mode has ended.
                    adapter.notifyDataSetChanged();
                }

                // Both modes end by clearing the busy state.
                setBusy(a, false);
            } catch (Throwable thr) {

            }
        }

        public final void showDetails(DownloadInfo downloadInfo) {
            // The dialog's result string goes back to the activity together with this fragment.
            DownloadInfoDialog.showInfo((MainActivity) getActivity(), downloadInfo, msg -> MainActivity.onShowInfoResult(this, (String) msg));
        }

        public final void refreshMenu(boolean act, boolean showMenu) {
            // All flags start false and size starts at 0, and multiple is true, so everything is
            // derived from the adapter.
            updateMenu(act, showMenu, true, false, 0, false, false, false, false, false, false, false, false);
        }

        public final void editSelected(Collection selected) {
            new EditDownloadDialogTask(this, (ActivityHost) getActivity(), selected).execute();
        }
    } //end downloadList fragment

}
