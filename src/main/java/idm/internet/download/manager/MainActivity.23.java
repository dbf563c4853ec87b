package idm.internet.download.manager;
import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.fragment.MyFragment;
import acr.browser.lightning.view.DismissListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.core.AppController;
import app.core.AppDialog;
import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.ProgressTask;
import app.core.Sentiment;
import app.core.SortOption;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.google.android.material.tabs.TabLayout;
import com.rengwuxian.materialedittext.EButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import me.zhanghai.android.materialprogressbar.R;

import toan.android.floatingactionmenu.FloatingActionButton;
import toan.android.floatingactionmenu.FloatingActionsMenu;

public class MainActivity extends MyAppCompatActivity implements DownloadListAdapter.Callback, DownloadActions.FinishCallback
{

    public FloatingActionButton reference;
    public MaterialEditText urlField;
    public MaterialEditText nameField;
    public String pathText;
    public FloatingActionsMenu actionMenu;
    public ViewPager viewPager;
    public DownloadPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public Toolbar toolbar;
    public DownloadDrawerAdapter drawerAdapter;
    public MaterialProgressBar progressBar;
    public ExecutorService executor;
    public ViewGroup container;
    public HistoryDatabase db;
    public RecyclerView recyclerView;
    public AppController controller;
    public final DownloadReceiver snifferReceiver = new DownloadReceiver();
    public final ConcurrentHashMap downloadInfoMap = new ConcurrentHashMap<>();
    public final ConcurrentHashMap downloadStatusMap = new ConcurrentHashMap<>();
    public int pendingCount = 0;
    public int cachedLastPosition = -1;
    public volatile int cachedItemId = 2131362483;
    public final AtomicBoolean pendingRefresh = new AtomicBoolean(false);
    /**
     * Each executor runs its tasks one at a time in order. Keeping two separate queues means
     * single saves never wait behind bulk saves.
     */
    public final ExecutorService singleSaveExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService bulkSaveExecutor = Executors.newSingleThreadExecutor();
    public final AtomicBoolean poolDirty = new AtomicBoolean(false);
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public final Map pendingTimes = new HashMap<>();
    public final AtomicBoolean listChanged = new AtomicBoolean(false);

    /**
     * One tab of the download list, with its own adapter, category, query and sort option.
     */
    public static class DownloadTabFragment extends MyFragment
    {
        public DownloadsAdapter adapter;
        public LinearLayout emptyLayout;
        public MyTextView emptyText;
        public EButton primaryButton;
        public EButton secondaryButton;
        public String category;
        public String query;
        public EButton leftButton;
        public EButton rightButton;
        public RecyclerView recyclerView;
        public TextView emptyView;
        public SwipeRefreshLayout swipeRefresh;
        public int menuId = 2131362483;
        public final SortOption sortOption = new SortOption(2131362483);
        public final AtomicBoolean orderChanged = new AtomicBoolean(false);

        /**
         * Runs one action-mode menu item on the current selection. Most branches leave action mode
         * once they finish, and bulk work runs in a ProgressTask off the UI thread.
         */
        public final void handleActionItem(MenuItem item)
        {
            // With nothing selected, every action is ignored.
            if (adapter.getSelectedCount() == 0)
            {
                return;
            }
            if (item.getItemId() == 2131361911)
            {
                // The first selected item is captured for the dialog callback, which may run after
                // the selection changes.
                DownloadInfo first = (DownloadInfo) adapter.getSelectedItems().iterator().next();
                // Only a single item with all three flags false gets the move dialog. Anything
                // else gets the list of choices.
                if (adapter.getSelectedCount() == 1 && !first.ۦ۟ۚ() && !first.ۦۢۛ() && !first.ۦ۟ۗ())
                {
                    showMoveDialog(first);
                } else
                {
                    new AppDialog.Builder(getActivity()).cancelable(false).title(getString(2131951655) + "!")
                            .negativeText(getString(2131951665))
                            .items(adapter.getSelectedCount() <= 1 && !adapter.containsTorrents()
                                    ? new String[]{getString(2131952083), getString(2131953103), getString(2131953583)}
                                    : new String[]{getString(2131952083), getString(2131953103)})
                            .content(AppUtils.fromHtml(getString(2131953247))).itemsCallback(new AppDialog.ListCallback()
                    {
                        @Override
                        public void onSelection(AppDialog dialog, View itemView, int which, CharSequence text)
                        {
                            if (which == 0)
                            {
                                DownloadTabFragment.this.getActivity()
                                        .startActivityForResult(new Intent(DownloadTabFragment.this.getActivity(), FolderPicker.class)
                                                .putExtra("type", 140)
                                                .putExtra("extra_return_object", DownloadTabFragment.adapterOf(DownloadTabFragment.this).getSelection()), 133);
                            } else if (which == 1)
                            {
                                DownloadTabFragment.this.getActivity()
                                        .startActivityForResult(new Intent(DownloadTabFragment.this.getActivity(), FolderPicker.class)
                                                .putExtra("type", 140)
                                                .putExtra("extra_return_object", DownloadTabFragment.adapterOf(DownloadTabFragment.this).getSelection()), 134);
                            } else if (which == 2)
                            {
                                DownloadTabFragment.editDownload(DownloadTabFragment.this, first);
                            }
                            // Action mode is left after every choice, including the edit choice,
                            // once editDownload has been called.
                            DownloadTabFragment.exitActionMode(DownloadTabFragment.this, false, true);
                        }
                    }).show();
                }
            } else
            {
                if (item.getItemId() == 2131362076)
                {
                    try
                    {
                        MainActivity activity = (MainActivity) getActivity();
                        // Swap each selected item with its neighbour above unless that neighbour is selected too
                        for (Map.Entry entry : (Set<Map.Entry>) adapter.getSelectedPositions(false).entrySet())
                        {
                            int position = (Integer) entry.getKey();
                            // Row 0 has no row above it. The upper bound skips a position that is
                            // no longer inside the list.
                            if (position > 0 && position < adapter.getItemCount())
                            {
                                List list = DownloadsAdapter.itemsOf(adapter);
                                int previous = position - 1;
                                DownloadInfo info = (DownloadInfo) list.get(previous);
                                // Selection is looked up through the item's ۦۛ۠() rather than its
                                // row, so it follows an item after a swap. A selected block
                                // already at the top or bottom keeps its inner order.
                                if (!adapter.isSelected(info.ۦۛ۠()))
                                {
                                    // Both the fragment's flag and the activity's flag are raised,
                                    // and only when a swap really happens.
                                    orderChanged.set(true);
                                    MainActivity.orderChangedFlag(activity).set(true);
                                    DownloadInfo moved = (DownloadInfo) DownloadsAdapter.itemsOf(adapter).get(position);
                                    DownloadsAdapter.itemsOf(adapter).set(previous, moved);
                                    DownloadsAdapter.itemsOf(adapter).set(position, info);
                                }
                            }
                        }
                        // One save covers every swap of this move. If anything throws, the swaps
                        // already made stay in the list but are neither saved nor redrawn.
                        saveOrder(activity, true);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e)
                    {
                    }
                } else if (item.getItemId() == 2131361932)
                {
                    try
                    {
                        MainActivity activity = (MainActivity) getActivity();
                        // Swap each selected item with its neighbour below unless that neighbour is selected too
                        for (Map.Entry entry : (Set<Map.Entry>) adapter.getSelectedPositions(true).entrySet())
                        {
                            int position = (Integer) entry.getKey();
                            // The last row has no row below it, so it never moves down.
                            if (position >= 0 && position < adapter.getItemCount() - 1)
                            {
                                List list = DownloadsAdapter.itemsOf(adapter);
                                int next = position + 1;
                                DownloadInfo info = (DownloadInfo) list.get(next);
                                if (!adapter.isSelected(info.ۦۛ۠()))
                                {
                                    orderChanged.set(true);
                                    MainActivity.orderChangedFlag(activity).set(true);
                                    DownloadInfo moved = (DownloadInfo) DownloadsAdapter.itemsOf(adapter).get(position);
                                    DownloadsAdapter.itemsOf(adapter).set(next, moved);
                                    DownloadsAdapter.itemsOf(adapter).set(position, info);
                                }
                            }
                        }
                        saveOrder(activity, true);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e)
                    {
                    }
                } else if (adapter.getSelectedCount() <= 1 && item.getItemId() != 2131362010)
                {
                    try
                    {
                        if (handleSingleAction((DownloadInfo) adapter.getSelectedItems().iterator().next(), item))
                        {
                            finishActionMode(false, true);
                        }
                    } catch (Exception e)
                    {
                    }
                } else if (item.getItemId() == com.ironsource.adapters.aps.R.id.action_share)
                {
                    try
                    {
                        Collection collection = adapter.getShareItems();
                        // An empty share collection shares nothing, but action mode still ends.
                        if (collection.size() > 0)
                        {
                            AppUtils.shareDownloads(getActivity().getApplicationContext(), collection);
                        }
                    } catch (Exception e)
                    {
                        AppUtils.showError(getActivity(), e.getMessage());
                    }
                    finishActionMode(false, true);
                } else if (item.getItemId() == 2131361912)
                {
                    StringBuilder builder = new StringBuilder();
                    for (DownloadInfo info : (Collection<DownloadInfo>) adapter.getSelectedItems())
                    {
                        // Each qualifying item adds one line, joined by newlines, so three items
                        // with one blank value give two lines.
                        if (!info.ۦۢۖ() && !AppUtils.isBlank(info.ۦۛۢ()))
                        {
                            if (builder.length() > 0)
                            {
                                builder.append("\n");
                            }
                            builder.append(info.ۦۛۢ());
                        }
                    }
                    // The success or error message follows only from what copyToClipboard returns.
                    if (AppUtils.copyToClipboard(getActivity().getApplicationContext(), builder.toString().trim()))
                    {
                        AppUtils.showMessage(getActivity(), getString(2131952331));
                    } else
                    {
                        AppUtils.showError(getActivity(), getString(2131952334));
                    }
                    finishActionMode(false, true);
                } else if (item.getItemId() == 2131361913)
                {
                    StringBuilder builder = new StringBuilder();
                    for (DownloadInfo info : (Collection<DownloadInfo>) adapter.getSelectedItems())
                    {
                        if (!info.ۦۢۖ() && !AppUtils.isBlank(info.ۦۛۢ()))
                        {
                            if (builder.length() > 0)
                            {
                                builder.append("\n");
                            }
                            builder.append(info.ۦۛۢ());
                            // Each line is value, tab, second value, as in "a\tb\nc\td".
                            builder.append("\t");
                            builder.append(info.ۦۘۗ());
                        }
                    }
                    if (AppUtils.copyToClipboard(getActivity().getApplicationContext(), builder.toString().trim()))
                    {
                        AppUtils.showMessage(getActivity(), getString(2131952331));
                    } else
                    {
                        AppUtils.showError(getActivity(), getString(2131952334));
                    }
                    finishActionMode(false, true);
                } else if (item.getItemId() == 2131361899)
                {
                    View view = getActivity().getLayoutInflater().inflate(2131558649, null, false);
                    CheckBox primaryBox = (CheckBox) view.findViewById(2131362387);
                    CheckBox secondaryBox = (CheckBox) view.findViewById(2131362375);
                    View hiddenBox = (CheckBox) view.findViewById(2131362374);
                    TextView speedLabel = (TextView) view.findViewById(2131363901);
                    SeekBar speedBar = (SeekBar) view.findViewById(2131363847);
                    View uploadLayout = (LinearLayout) view.findViewById(2131364146);
                    TextView uploadLabel = (TextView) view.findViewById(2131364147);
                    SeekBar uploadBar = (SeekBar) view.findViewById(2131363849);
                    SeekBar threadsBar = (SeekBar) view.findViewById(2131363848);
                    CheckBox extraBox = (CheckBox) view.findViewById(2131362360);
                    // The extra option appears only when settings hold a text for it. Its checked
                    // state is the inverse of the disabled setting.
                    if (!TextUtils.isEmpty(AppUtils.getSettings(getActivity()).getExtraOptionText()))
                    {
                        extraBox.setVisibility(0);
                        extraBox.setChecked(!AppUtils.getSettings(getActivity()).isExtraOptionDisabled(false));
                    }
                    // The anonymous listeners and callbacks can only capture effectively final
                    // locals. These holders let them read and write shared state.
                    AtomicBoolean confirmed = new AtomicBoolean(false);
                    AtomicBoolean threadsChangeable = new AtomicBoolean(false);
                    AtomicInteger threadCount = new AtomicInteger(0);
                    primaryBox.setChecked(AppUtils.getSettings(getActivity()).primaryOptionDefault());
                    secondaryBox.setChecked(AppUtils.getSettings(getActivity()).secondaryOptionDefault());
                    // This third checkbox is always hidden in this dialog.
                    hiddenBox.setVisibility(8);
                    // Leaving this labeled block early keeps the thread row hidden and
                    // threadsChangeable false. Then the confirm step never writes a thread count.
                    // This happens when the adapter refuses or when reading the count throws.
                    threadsSetup:
                    {
                        TextView threadsLabel;
                        View threadsLayout;
                        try
                        {
                            if (!adapter.canChangeThreads())
                            {
                                break threadsSetup;
                            }
                            threadCount.set(adapter.getThreadCount(getActivity()));
                            threadsChangeable.set(true);
                            // The bar is zero-based and the thread count one-based: 8 threads is
                            // progress 7, and the label shows progress + 1.
                            threadsBar.setProgress(threadCount.get() - 1);
                            threadsLabel = (TextView) view.findViewById(2131364046);
                            threadsLayout = view.findViewById(2131364045);
                        } catch (Throwable e)
                        {
                            break threadsSetup;
                        }
                        try
                        {
                            threadsLayout.setVisibility(0);
                            threadsLabel.setText(Html.fromHtml(getString(2131953224, "<b>" + threadCount.get() + "</b>")));
                            threadsBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                            {
                                @Override
                                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
                                {
                                    threadsLabel.setText(Html.fromHtml(DownloadTabFragment.this.getString(2131953224,
                                            "<b>" + (progress + 1) + "</b>")));
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar bar)
                                {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar bar)
                                {
                                }
                            });
                        } catch (Throwable e)
                        {
                        }
                    }
                    try
                    {
                        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                        {
                            @Override
                            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
                            {
                                // The top of the bar means no limit and shows the max label. Every
                                // lower value is formatted as a download speed.
                                if (progress == bar.getMax())
                                {
                                    speedLabel.setText(Html.fromHtml(DownloadTabFragment.this.getString(2131952346,
                                            "<b>" + DownloadTabFragment.this.getString(R.string.max) + "</b>")));
                                } else
                                {
                                    speedLabel.setText(Html.fromHtml(DownloadTabFragment.this.getString(2131952346,
                                            "<b>" + AppUtils.formatSpeed(DownloadTabFragment.this.getActivity(), progress, false) + "</b>")));
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar bar)
                            {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar bar)
                            {
                            }
                        });
                    } catch (Throwable e)
                    {
                    }
                    try
                    {
                        uploadBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                        {
                            @Override
                            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
                            {
                                // Same rule as the download bar, but formatSpeed is told this is
                                // an upload speed.
                                if (progress == bar.getMax())
                                {
                                    uploadLabel.setText(Html.fromHtml(DownloadTabFragment.this.getString(2131954254,
                                            "<b>" + DownloadTabFragment.this.getString(R.string.max) + "</b>")));
                                } else
                                {
                                    uploadLabel.setText(Html.fromHtml(DownloadTabFragment.this.getString(2131954254,
                                            "<b>" + AppUtils.formatSpeed(DownloadTabFragment.this.getActivity(), progress, true) + "</b>")));
                                }
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar bar)
                            {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar bar)
                            {
                            }
                        });
                    } catch (Throwable e)
                    {
                    }
                    // The progress is set after the listener is attached, so the label gets filled
                    // in. The SeekBar only reports a change when the value differs from its
                    // current progress.
                    speedBar.setProgress(AppUtils.speedToProgress(AppUtils.getSettings(getActivity()).getDownloadSpeedLimit(), false));
                    // The upload row is shown only when the selection holds a torrent and torrent
                    // support is on.
                    if (adapter.containsTorrents() && AppUtils.isTorrentEnabled())
                    {
                        uploadLayout.setVisibility(0);
                        uploadBar.setProgress(AppUtils.speedToProgress(AppUtils.getSettings(getActivity()).getUploadSpeedLimit(), true));
                    } else
                    {
                        uploadLayout.setVisibility(8);
                    }
                    new AppDialog.Builder(getActivity()).title(getString(2131951985) + "!").negativeText(getString(2131951665))
                            .positiveText(getString(2131951685)).customView(view, true).onPositive(new AppDialog.ButtonCallback()
                    {
                        @Override
                        public void onClick(AppDialog dialog, Sentiment which)
                        {
                            // This flag is raised before the task starts, so the dismiss listener
                            // leaves action mode alone. onPostExecute ends action mode once the
                            // updates are done.
                            confirmed.set(true);
                            // All widget values are read here on the UI thread, before the
                            // background task, which only uses the copied primitives.
                            boolean checked = primaryBox.isChecked();
                            boolean checked1 = secondaryBox.isChecked();
                            boolean extraChecked = extraBox.ۦۖۢ();
                            int threads = threadsBar.getProgress() + 1;
                            int downloadLimit = AppUtils.progressToSpeed(speedBar.getProgress(), false);
                            int uploadLimit = AppUtils.progressToSpeed(uploadBar.getProgress(), true);
                            new ProgressTask<Void>(DownloadTabFragment.this.getActivity())
                            {
                                @Override
                                public Void doInBackground()
                                {
                                    try
                                    {
                                        for (DownloadInfo info : (Collection<DownloadInfo>) DownloadTabFragment.adapterOf(DownloadTabFragment.this).getSelectedItems())
                                        {
                                            // Items for which any of these three checks holds are
                                            // left untouched and are not saved.
                                            if (!info.ۦۜ۬() && !info.ۦ۟ۨ(true, true) && !info.ۦۜۤ())
                                            {
                                                info.ۦۨ۬(checked).ۦۧۚ(false).ۦۦۢ(checked1).ۦۥ۬(extraChecked);
                                                info.ۦۤۛ(downloadLimit);
                                                if (threadsChangeable.get())
                                                {
                                                    // A count is written only when the user moved the
                                                    // bar away from its starting value. Say the bar
                                                    // starts at 4 and is left there: each item keeps
                                                    // whatever count it already had, even when those
                                                    // counts differ.
                                                    if (threadCount.get() != threads)
                                                    {
                                                        info.ۦۨۘ(threads);
                                                    }
                                                }
                                                // The upload limit is always computed but applied
                                                // only to torrent items while torrent support is on.
                                                // When the upload row is hidden, the bar's unchanged
                                                // progress would otherwise be written.
                                                if (info.ۦۢۛ() && AppUtils.isTorrentEnabled())
                                                {
                                                    info.ۦۧۤ(uploadLimit);
                                                }
                                                // Each item is written to the database on its own.
                                                // If one throws, the loop stops and later items keep
                                                // their old settings, but the success message is
                                                // still shown.
                                                DownloadManager.getInstance().getDatabase().update(info);
                                            }
                                        }
                                    } catch (Throwable e)
                                    {
                                    }
                                    return null;
                                }

                                @Override
                                public void onPostExecute(Void result)
                                {
                                    DownloadTabFragment.exitActionMode(DownloadTabFragment.this, false, true);
                                    super.onPostExecute(result);
                                    AppUtils.showMessage(DownloadTabFragment.this.getActivity(), DownloadTabFragment.this.getString(2131952345));
                                }
                            }.execute();
                        }
                    }).dismissListener(new DismissListener()
                    {
                        @Override
                        public void onDialogDismiss(DialogInterface dialogInterface)
                        {
                            // Cancel or back dismisses without confirming and ends action mode
                            // here. A confirmed dialog leaves that to the task.
                            if (!confirmed.get())
                            {
                                DownloadTabFragment.exitActionMode(DownloadTabFragment.this, false, true);
                            }
                        }
                    }).show();
                } else if (item.getItemId() == 2131362025)
                {
                    // A three-button prompt appears only when a selected item is Wi-Fi-only and
                    // Wi-Fi is down. The neutral button does nothing. Negative and positive start
                    // the selection with false and true.
                    if (adapter.hasWifiOnly() && !AppUtils.isWifiConnected(getActivity().getApplicationContext()))
                    {
                        new AppDialog.Builder(getActivity()).title(getString(R.string.wifi_not_connected) + "!")
                                .content(getString(2131954361)).neutralText(getString(2131951665))
                                .positiveText(getString(2131951697)).negativeText(getString(2131951683)).onNegative(new AppDialog.ButtonCallback()
                        {
                            @Override
                            public void onClick(AppDialog dialog, Sentiment which)
                            {
                                DownloadTabFragment.startSelected(DownloadTabFragment.this, false);
                            }
                        }).onPositive(new AppDialog.ButtonCallback()
                        {
                            @Override
                            public void onClick(AppDialog dialog, Sentiment which)
                            {
                                DownloadTabFragment.startSelected(DownloadTabFragment.this, true);
                            }
                        }).show();
                    } else
                    {
                        startSelectedDownloads(false);
                    }
                } else if (item.getItemId() == 2131362010)
                {
                    // The dialog cannot be cancelled by tapping outside it. Only its two buttons
                    // close it.
                    new AppDialog.Builder(getActivity()).cancelable(false).title(getString(2131952061)).content(getString(2131953512))
                            .positiveText(getString(2131951697)).negativeText(getString(2131951683)).onPositive(new AppDialog.ButtonCallback()
                    {
                        @Override
                        public void onClick(AppDialog dialog, Sentiment which)
                        {
                            new ProgressTask<Void>(DownloadTabFragment.this.getActivity())
                            {
                                @Override
                                public Void doInBackground()
                                {
                                    try
                                    {
                                        List list = new ArrayList<>();
                                        for (DownloadInfo info : (Collection<DownloadInfo>) DownloadTabFragment.adapterOf(DownloadTabFragment.this).getSelectedItems())
                                        {
                                            // Only items failing all four checks are reset,
                                            // cleaned up with their files, cancelled and
                                            // collected. Others in the selection are skipped
                                            // without notice.
                                            if (!info.ۦۜ۬() && !info.ۦۢۛ() && !info.ۦۢۚ() && !info.ۦ۟۟())
                                            {
                                                info.ۦۡۛ(true, true);
                                                AppUtils.cleanupDownload(DownloadTabFragment.this.getActivity().getApplicationContext(), info, true);
                                                // A failed cancel is ignored so the notification and
                                                // the restart still happen for that item.
                                                try
                                                {
                                                    DownloadManager.getInstance().cancel(info.ۦۛ۠());
                                                } catch (Throwable e)
                                                {
                                                }
                                                DownloadUtils.cancelNotification(DownloadTabFragment.this.getActivity()
                                                        .getApplicationContext(), info);
                                                list.add(info);
                                            }
                                        }
                                        // All collected items start in one call. An empty list
                                        // makes no call.
                                        if (list.size() > 0)
                                        {
                                            DownloadService.startDownloads(DownloadTabFragment.this.getActivity().getApplicationContext(), list,
                                                    true, DownloadTabFragment.callbackOf(DownloadTabFragment.this));
                                            list.clear();
                                        }
                                    } catch (Throwable e)
                                    {
                                    }
                                    return null;
                                }

                                @Override
                                public void onPostExecute(Void result)
                                {
                                    DownloadTabFragment.exitActionMode(DownloadTabFragment.this, false, true);
                                    super.onPostExecute(result);
                                }
                            }.execute();
                        }
                    }).show();
                } else if (item.getItemId() == 2131362017)
                {
                    // The single unchecked choice is the delete-files option read later through
                    // getSelectedIndices().
                    new AppDialog.Builder(getActivity()).title(getString(2131952061)).items(new String[]{getString(2131952189)})
                            .itemsCallbackMultiChoice(null, new AppDialog.MultiChoiceCallback()
                    {
                        @Override
                        public boolean onSelection(AppDialog dialog, Integer[] which, CharSequence[] text)
                        {
                            return false;
                        }
                    }).content(AppUtils.formatString(getActivity(), 2131952199, String.valueOf(adapter.getSelectedCount()),
                            getString(2131953177))).positiveText(getString(2131951668)).negativeText(getString(2131951683))
                            .onPositive(new AppDialog.ButtonCallback()
                    {
                        @Override
                        public void onClick(AppDialog dialog, Sentiment which)
                        {
                            new ProgressTask<Void>(DownloadTabFragment.this.getActivity())
                            {
                                @Override
                                public Void doInBackground()
                                {
                                    try
                                    {
                                        HashMap map = new HashMap<>();
                                        List activeList = new ArrayList<>();
                                        List idList = new ArrayList<>();
                                        ArrayList stopList = new ArrayList<>();
                                        for (DownloadInfo info : (Collection<DownloadInfo>) DownloadTabFragment.adapterOf(DownloadTabFragment.this).getSelectedItems())
                                        {
                                            // Items for which ۦ۟۫() holds are handed whole to
                                            // DownloadService.removeDownloads. They skip local
                                            // cleanup, stopping and the database delete below.
                                            if (info.ۦ۟۫())
                                            {
                                                activeList.add(info);
                                                continue;
                                            }
                                            if (info.ۦ۠ۚ())
                                            {
                                                stopList.add(info.ۦۛ۠());
                                            }
                                            idList.add(info.ۦۛ۠());
                                            if (!TextUtils.isEmpty(info.ۦۘۥ()))
                                            {
                                                map.put(info.ۦۛ۠(), info.ۦۘۥ());
                                            }
                                            Context applicationContext = DownloadTabFragment.this.getActivity().getApplicationContext();
                                            // The only checkbox of the dialog asks whether the files go too
                                            boolean deleteFiles = dialog.getSelectedIndices() != null && dialog.getSelectedIndices().length > 0;
                                            AppUtils.cleanupDownload(applicationContext, info, deleteFiles);
                                        }
                                        try
                                        {
                                            if (stopList.size() > 0)
                                            {
                                                // The bound service is preferred. The static
                                                // DownloadService call is used when there is no
                                                // service or the bound call throws.
                                                if (DownloadTabFragment.this.getActivity() instanceof MainActivity
                                                        && MainActivity.serviceOf((MainActivity) DownloadTabFragment.this.getActivity())
                                                        != null)
                                                {
                                                    try
                                                    {
                                                        MainActivity.serviceOf((MainActivity) DownloadTabFragment.this.getActivity())
                                                                .stopDownloads(stopList);
                                                    } catch (Throwable e)
                                                    {
                                                        DownloadService.stopDownloads(DownloadTabFragment.this.getActivity()
                                                                .getApplicationContext(), stopList);
                                                    }
                                                } else
                                                {
                                                    DownloadService.stopDownloads(DownloadTabFragment.this.getActivity().getApplicationContext(),
                                                            stopList);
                                                }
                                            }
                                        } catch (Throwable e)
                                        {
                                        }
                                        // The delete-files choice is read again from the dialog
                                        // here, for the items the service removes.
                                        if (activeList.size() > 0)
                                        {
                                            DownloadService.removeDownloads(DownloadTabFragment.this.getActivity().getApplicationContext(), activeList,
                                                    dialog.getSelectedIndices() != null && dialog.getSelectedIndices().length > 0);
                                        }
                                        if (map.size() > 0)
                                        {
                                            DownloadService.removeExtraFiles(DownloadTabFragment.this.getActivity().getApplicationContext(), map);
                                        }
                                        // Only the ids gathered above are deleted from the
                                        // database, never those of items handed to the service.
                                        DownloadManager.getInstance().getDatabase().deleteAll(idList);
                                        if (activeList.size() > 0)
                                        {
                                            // After handing removals to the service, the task
                                            // waits two seconds, which also holds back the refresh
                                            // in onPostExecute. Without service removals there is
                                            // no wait.
                                            SystemClock.sleep(2000L);
                                        }
                                    } catch (Throwable e)
                                    {
                                    }
                                    // This loop sits outside the try, so notifications are
                                    // cancelled even if removal threw partway.
                                    for (DownloadInfo info : (Collection<DownloadInfo>) DownloadTabFragment.adapterOf(DownloadTabFragment.this).getSelectedItems())
                                    {
                                        DownloadUtils.cancelNotification(DownloadTabFragment.this.getActivity(), info);
                                    }
                                    return null;
                                }

                                @Override
                                public void onPostExecute(Void result)
                                {
                                    try
                                    {
                                        if (DownloadTabFragment.this.getActivity() instanceof MainActivity)
                                        {
                                            // The removed items are taken from the adapter's
                                            // selection here, before exitActionMode runs.
                                            MainActivity.onDownloadsRemoved((MainActivity) DownloadTabFragment.this.getActivity(),
                                                    DownloadTabFragment.adapterOf(DownloadTabFragment.this).getSelectedItems());
                                        }
                                    } catch (Exception e)
                                    {
                                    }
                                    DownloadTabFragment.exitActionMode(DownloadTabFragment.this, false, true);
                                    super.onPostExecute(result);
                                }
                            }.execute();
                        }
                    }).show();
                } else if (item.getItemId() == 2131362038)
                {
                    new ProgressTask<Void>(getActivity())
                    {
                        @Override
                        public Void doInBackground()
                        {
                            try
                            {
                                List list = new ArrayList<>();
                                for (DownloadInfo info : (Collection<DownloadInfo>) DownloadTabFragment.adapterOf(DownloadTabFragment.this).getSelectedItems())
                                {
                                    // Only items for which both checks hold are started, without
                                    // the restart flag used in the 2131362010 branch.
                                    if (info.ۦۢۛ() && info.ۦ۟ۗ())
                                    {
                                        list.add(info);
                                    }
                                }
                                if (list.size() > 0)
                                {
                                    DownloadService.startDownloads(DownloadTabFragment.this.getActivity().getApplicationContext(), list, false,
                                            DownloadTabFragment.callbackOf(DownloadTabFragment.this));
                                    list.clear();
                                }
                            } catch (Throwable e)
                            {
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Void result)
                        {
                            DownloadTabFragment.exitActionMode(DownloadTabFragment.this, false, true);
                            super.onPostExecute(result);
                        }
                    }.execute();
                } else if (item.getItemId() == 2131361957)
                {
                    new ProgressTask<Void>(getActivity())
                    {
                        @Override
                        public Void doInBackground()
                        {
                            try
                            {
                                for (DownloadInfo info : (Collection<DownloadInfo>) DownloadTabFragment.adapterOf(DownloadTabFragment.this).getSelectedItems())
                                {
                                    if (info.ۦۢۛ() && !info.ۦ۠ۥ())
                                    {
                                        DownloadService.sendAction(DownloadTabFragment.this.getActivity(), info,
                                                "idm.internet.download.manager:action_torrent_force_recheck");
                                        // Recheck requests are spaced 100 ms apart only when more
                                        // than one item is selected. Five torrent items that
                                        // qualify take about 500 ms, and a single one has no
                                        // pause.
                                        if (DownloadTabFragment.adapterOf(DownloadTabFragment.this).getSelectedCount() > 1)
                                        {
                                            SystemClock.sleep(100L);
                                        }
                                    }
                                }
                            } catch (Throwable e)
                            {
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Void result)
                        {
                            DownloadTabFragment.exitActionMode(DownloadTabFragment.this, false, true);
                            super.onPostExecute(result);
                        }
                    }.execute();
                } else if (item.getItemId() == 2131361958)
                {
                    new ProgressTask<Void>(getActivity())
                    {
                        @Override
                        public Void doInBackground()
                        {
                            try
                            {
                                List list = new ArrayList<>();
                                for (DownloadInfo info : (Collection<DownloadInfo>) DownloadTabFragment.adapterOf(DownloadTabFragment.this).getSelectedItems())
                                {
                                    // The same check picks items here and in the mark branch
                                    // below.
                                    if (info.ۦ۠ۡ(DownloadTabFragment.this.getActivity().getApplicationContext()))
                                    {
                                        list.add(info);
                                    }
                                }
                                if (list.size() > 0)
                                {
                                    DownloadService.queueDownloads(DownloadTabFragment.this.getActivity().getApplicationContext(), list, false,
                                            DownloadTabFragment.callbackOf(DownloadTabFragment.this));
                                    list.clear();
                                }
                            } catch (Throwable e)
                            {
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Void result)
                        {
                            DownloadTabFragment.exitActionMode(DownloadTabFragment.this, false, true);
                            super.onPostExecute(result);
                        }
                    }.execute();
                } else if (item.getItemId() == 2131361868)
                {
                    new ProgressTask<Void>(getActivity())
                    {
                        @Override
                        public Void doInBackground()
                        {
                            try
                            {
                                for (DownloadInfo info : (Collection<DownloadInfo>) DownloadTabFragment.adapterOf(DownloadTabFragment.this).getSelectedItems())
                                {
                                    if (info.ۦ۠ۡ(DownloadTabFragment.this.getActivity().getApplicationContext()))
                                    {
                                        // The mark is stored through the manager and mirrored on
                                        // the item, so the list can show it without a reload.
                                        DownloadManager.getInstance().setMarked(info.ۦۛ۠(), 1);
                                        info.ۦۦۡ(true);
                                    }
                                }
                            } catch (Throwable e)
                            {
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Void result)
                        {
                            try
                            {
                                // Only the tab whose category is "9" is reloaded after a mark
                                // change. Other tabs keep their current rows.
                                if (DownloadTabFragment.categoryOf(DownloadTabFragment.this).equals("9"))
                                {
                                    MainActivity.reloadList((MainActivity) DownloadTabFragment.this.getActivity());
                                }
                            } catch (Throwable e)
                            {
                            }
                            DownloadTabFragment.exitActionMode(DownloadTabFragment.this, false, true);
                            super.onPostExecute(result);
                        }
                    }.execute();
                } else if (item.getItemId() == 2131362022)
                {
                    new ProgressTask<Void>(getActivity())
                    {
                        @Override
                        public Void doInBackground()
                        {
                            try
                            {
                                for (DownloadInfo info : (Collection<DownloadInfo>) DownloadTabFragment.adapterOf(DownloadTabFragment.this).getSelectedItems())
                                {
                                    // Unmarking applies to every selected item, with no check like
                                    // the one used when marking.
                                    DownloadManager.getInstance().setMarked(info.ۦۛ۠(), 0);
                                    info.ۦۦۡ(false);
                                }
                            } catch (Throwable e)
                            {
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Void result)
                        {
                            try
                            {
                                if (DownloadTabFragment.categoryOf(DownloadTabFragment.this).equals("9"))
                                {
                                    MainActivity.reloadList((MainActivity) DownloadTabFragment.this.getActivity());
                                }
                            } catch (Throwable e)
                            {
                            }
                            DownloadTabFragment.exitActionMode(DownloadTabFragment.this, false, true);
                            super.onPostExecute(result);
                        }
                    }.execute();
                } else if (item.getItemId() == 2131362013)
                {
                    try
                    {
                        ArrayList list = adapter.getSelectedList();
                        // The selected list travels in the intent. Action mode ends in finally
                        // whether the launch worked or threw.
                        getActivity()
                                .startActivityForResult(new Intent(getActivity().getApplicationContext(),
                                        DownloadUtils.getAddActivityClass(getActivity(), false))
                                        .putExtra("reordered", true).putExtra("extra_called_from_within_app", true)
                                        .addFlags(131072).putExtra("extra_download_info_list", list), 120);
                    } catch (Throwable e)
                    {
                        AppUtils.showError(getActivity(), e.getMessage());
                    } finally
                    {
                        finishActionMode(false, true);
                    }
                } else if (item.getItemId() == 2131362079)
                {
                    // Details are shown for the whole selection, and action mode stays open.
                    showDetails(adapter.getSelectedItems());
                }
            }
        }
    }
}
