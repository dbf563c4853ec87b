package idm.internet.download.manager;
import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.fragment.MyFragment;
import acr.browser.lightning.view.DismissListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.drawerlayout.widget.DrawerLayout;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.EButton;
import com.rengwuxian.materialedittext.ETextView;
import app.core.DownloadService2;
import app.core.MaterialDialog;
import app.core.SmartFile;
import core.FileInfoLoader;
import app.core.DownloadComparator;
import core.AppUtils;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import toan.android.floatingactionmenu.FloatingActionButton;

/**
 * Main screen. Its fields are public, so the nested fragment and other classes read and write them
 * directly.
 */
public class MainActivity extends MyAppCompatActivity implements ItemAdapter.Listener, DownloadFilesDialog.FilesLoadedListener {

    public final ConcurrentHashMap activeTasks = new ConcurrentHashMap<>();
    public DownloadService2 downloadService;
    public ItemAdapter listAdapter;
    public ETextView statusView;
    public TextView titleView;
    public int currentIndex = -1;
    public DrawerLayout drawerLayout;
    /**
     * Marked volatile so a write on one thread is visible to readers on other threads without
     * locking.
     */
    public volatile int selectedId = R.id.reopen_menu_item;
    public boolean busy = false;
    /**
     * Has one worker thread, so tasks submitted here run one at a time, in the order they were
     * submitted.
     */
    public final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    public boolean paused = false;
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final Map pendingMap = new HashMap<>();
    public String pendingUrl;
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public FloatingActionButton floatingActionButton;
    public ExecutorService backgroundExecutor;
    public ViewGroup contentLayout;
    public HistoryDatabase historyDatabase;

    /**
     * Download list screen. It shows a per-download info dialog and a status banner.
     */
    public static class DownloadListFragment extends MyFragment {
        public int iconId = R.id.reopen_menu_item;
        public MyTextView statusText;
        public EButton statusToggleDownload;
        public LinearLayout statusMessageLayout;
        public final DownloadComparator comparator = new DownloadComparator(R.id.reopen_menu_item);

        /**
         * Builds and shows the info dialog for one download. The background threads it starts are
         * stopped in the dismiss listener. When refreshOnDismiss is true, the list status is
         * refreshed after the dialog closes.
         */
        public final void showDownloadInfo(final DownloadInfo downloadInfo, final boolean refreshOnDismiss) {
            final View view = getActivity().getLayoutInflater().inflate(2131558750, null, false);
            final ETextView name = view.findViewById(R.id.name);
            final ETextView title = view.findViewById(R.id.title);
            final ETextView url = view.findViewById(R.id.url);
            final ETextView path = view.findViewById(R.id.path);
            final ETextView size = view.findViewById(R.id.size);
            final ETextView totalSize = view.findViewById(R.id.totalSize);
            final ETextView percentDownloaded = view.findViewById(R.id.percentDownloaded);
            final ETextView status = view.findViewById(R.id.status);
            final ETextView speedView = view.findViewById(R.id.speedView);
            final ETextView speedText = view.findViewById(R.id.speedText);
            final ETextView size2 = view.findViewById(R.id.size2);
            final ETextView duration = view.findViewById(R.id.duration);
            final ETextView resumable = view.findViewById(R.id.resumable);
            final ETextView date = view.findViewById(R.id.date);
            final ETextView referrer = view.findViewById(R.id.referrer);
            final ETextView fileInfoLoadingStatus = view.findViewById(R.id.fileInfoLoadingStatus);
            final View fileInfoLoadingProgressBar = view.findViewById(R.id.fileInfoLoadingProgressBar);
            // This only happens when the host is a MainActivity, and any failure is ignored so the
            // dialog still opens. The dismiss listener clears the state again.
            try {
                if (getActivity() instanceof MainActivity)
                    MainActivity.setAppState((MainActivity) getActivity(), new AppState(downloadInfo.ۦۛ۠(), name, title, url, path, size, totalSize, percentDownloaded, status, speedView, speedText, size2, duration, resumable, date, referrer));
            } catch (Throwable ignored) {
            }

            date.setText(downloadInfo.ۦۙۗ().getTimeInfo(getActivity()));
            // The referrer row is shown only when both checks pass. An empty value shows "-" and
            // gets no copy menu.
            if (downloadInfo.ۦۢۛ() && AppUtils.isReferrerEnabled()) {
                if (AppUtils.isEmpty(downloadInfo.ۦۘۥ())) {
                    referrer.setText("-");
                } else {
                    referrer.setText(downloadInfo.ۦۘۥ());
                    referrer.setOnClickListener((v) -> {
                        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                        popupMenu.getMenu().add(1, 0x01, 1, getString(2131952085));
                        popupMenu.setOnMenuItemClickListener(item -> {
                            if (item.getItemId() == 0x01) {
                                if (AppUtils.isClipboardAvailable(getActivity().getApplicationContext(), downloadInfo.ۦۘۥ())) {
                                    AppUtils.showSuccess(getActivity(), getString(2131952087));
                                } else {
                                    AppUtils.showError(getActivity(), getString(2131952086));
                                }
                            }
                            return true;
                        });
                        popupMenu.show();
                    });
                }
                view.findViewById(R.id.referrerLayout).setVisibility(View.VISIBLE);
                // When the referrer row is visible, the separator above it is hidden.
                view.findViewById(R.id.referrerSeparator).setVisibility(View.GONE);
            }
            // The "open" item starts the app's activity with the value as its data URI.
            // REORDER_TO_FRONT reuses an existing instance instead of stacking a new one, and the
            // extras mark the start as coming from inside the app.
            if (downloadInfo.ۦۛۙ() && !downloadInfo.ۦۢۖ()) {
                title.setText(downloadInfo.ۦۙۙ());
                view.findViewById(R.id.titleTableRow).setVisibility(View.VISIBLE);
                title.setOnClickListener((v) -> {
                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                    popupMenu.getMenu().add(1, 0x01, 1, getString(2131953317));
                    popupMenu.getMenu().add(1, 0x02, 1, getString(2131952096));
                    popupMenu.setOnMenuItemClickListener(item -> {
                        if (item.getItemId() == 0x01) {
                            Intent intent = new Intent(getActivity(), DownloadUtils.getActivityClass(getActivity(), false));
                            intent.putExtra("reordered", true).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("extra_called_from_within_app", true).setData(Uri.parse(downloadInfo.ۦۙۙ()));
                            startActivity(intent);
                        } else if (item.getItemId() == 0x02) {
                            if (AppUtils.isClipboardAvailable(getActivity().getApplicationContext(), downloadInfo.ۦۙۙ())) {
                                AppUtils.showSuccess(getActivity(), getString(2131952098));
                            } else {
                                AppUtils.showError(getActivity(), getString(2131952097));
                            }
                        }
                        return true;
                    });
                    popupMenu.show();
                });
            }

            if (!AppUtils.isEmpty(downloadInfo.ۦۘۗ())) {
                name.setOnClickListener((v) -> {
                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                    popupMenu.getMenu().add(1, 0x01, 1, getString(2131952080));
                    popupMenu.setOnMenuItemClickListener(item -> {
                        if (item.getItemId() == 0x01) {
                            if (AppUtils.isClipboardAvailable(getActivity().getApplicationContext(), downloadInfo.ۦۘۗ())) {
                                AppUtils.showSuccess(getActivity(), getString(2131952082));
                            } else {
                                AppUtils.showError(getActivity(), getString(2131952081));
                            }
                        }
                        return true;
                    });
                    popupMenu.show();
                });
            }

            if (!downloadInfo.ۦۢۖ()) {
                url.setOnClickListener((v) -> {
                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                    popupMenu.getMenu().add(1, 0x01, 1, getString(2131952089));
                    popupMenu.setOnMenuItemClickListener(item -> {
                        if (item.getItemId() == 0x01) {
                            if (AppUtils.isClipboardAvailable(getActivity().getApplicationContext(), downloadInfo.ۦۛۢ())) {
                                AppUtils.showSuccess(getActivity(), getString(2131952331));
                            } else {
                                AppUtils.showError(getActivity(), getString(2131952334));
                            }
                        }
                        return true;
                    });
                    popupMenu.show();
                });
            }


            path.setOnClickListener((viewTap) -> {
                PopupMenu popupMenu = new PopupMenu(getActivity(), viewTap);
                popupMenu.getMenu().add(1, 0x01, 1, getString(2131952100));
                popupMenu.setOnMenuItemClickListener(item -> {
                    if (item.getItemId() == 0x01) {
                        if (AppUtils.isClipboardAvailable(getActivity().getApplicationContext(), downloadInfo.ۦۗۛ())) {
                            AppUtils.showSuccess(getActivity(), getString(2131952102));
                        } else {
                            AppUtils.showError(getActivity(), getString(2131952101));
                        }
                    }
                    return true;
                });
                popupMenu.show();
            });

            fileInfoLoadingProgressBar.setOnClickListener((viewTap) -> onFieldClick(downloadInfo, viewTap));
            name.setText(downloadInfo.ۦۘۗ());
            url.setText(downloadInfo.ۦۢۖ() ? getString(2131954007) : downloadInfo.ۦۛۢ());
            path.setText(downloadInfo.ۦۗۛ());
            // Fallback order: a positive size, then "part x of y" (only when ۥۡۧۗ() is true and
            // ۦۛۥ() > 0), then "unknown". For a size of 1536, the formatted size is followed by
            // "1536" passed as a string to the format resource.
            if (downloadInfo.ۦۘ۠() > 0) {
                size.setText(AppUtils.formatSize(false, downloadInfo.ۦۘ۠()) + " (" + getString(2131953178, downloadInfo.ۦۘ۠() + "") + ")");
            } else if (downloadInfo.ۥۡۧۗ() && downloadInfo.ۦۛۥ() > 0) {
                size.setText(getString(R.string.part_x_of_y, downloadInfo.ۦۛ۬(), downloadInfo.ۦۛۥ()));
            } else {
                size.setText(getString(R.string.unknown));
            }
            // Unlike the size row, this row is formatted even when the value is 0 or negative.
            totalSize.setText(AppUtils.formatSize(false, downloadInfo.ۦۘۤ()) + " (" + getString(2131953178, downloadInfo.ۦۘۤ() + "") + ")");

            if (downloadInfo.ۦۜۚ()) {
                status.setText(getString(2131953871));
                percentDownloaded.setText(downloadInfo.ۦۚۨ());
            } else {
                status.setText(getString(2131951834));
                percentDownloaded.setText(downloadInfo.ۦۗۡ("-"));
            }
            // While both flags are false, speedView is handed to DownloadUtils.bindStatus.
            // Otherwise it gets a fixed formatted value.
            if (!downloadInfo.ۦ۟ۗ() && !downloadInfo.ۦۢۗ()) {
                speedText.setText(getString(2131952157));
                DownloadUtils.bindStatus(downloadInfo, speedView);
            } else {
                speedText.setText(getString(2131952155));
                speedView.setText(AppUtils.formatBytes(downloadInfo.ۦۗۧ(), false));
            }
            final Button md5Hash = view.findViewById(R.id.md5Hash);
            final TextView md5Text = view.findViewById(R.id.md5Text);
            final Button sha256Hash = view.findViewById(R.id.sha256Hash);
            final TextView sha256Text = view.findViewById(R.id.sha256Text);
            ((TextView) view.findViewById(R.id.sha256Name)).setText(getString(2131954376, "SHA-256"));

            size2.setText(AppUtils.formatBytes(downloadInfo.ۦۖۙ(), false));
            long millis = downloadInfo.ۦۖۚ();

            // Divides by 1000.0 so fractional seconds survive; 90500 ms becomes 90.5.
            duration.setText(AppUtils.formatDuration(millis / 1000.0d, true));
            resumable.setText(downloadInfo.ۦۡۥ() ? R.string.yes : R.string.no);
            String fp2 = downloadInfo.ۦۘ۬();
            SmartFile f2 = new SmartFile(fp2);
            // The file counts as present only if it is also readable.
            final boolean exists = f2.exists() && f2.canRead();

            // no hashing in this case: buttons are hidden and no worker threads are created
            if (exists) {
                md5Hash.setVisibility(View.GONE);
                md5Text.setText("-");
                md5Text.setVisibility(View.VISIBLE);

                sha256Hash.setVisibility(View.GONE);
                sha256Text.setText("-");
                sha256Text.setVisibility(View.VISIBLE);
            }
            final MaterialDialog dialog;
            final AtomicBoolean cancelM = new AtomicBoolean(false);
            // These threads are created but not started here. When exists is true they are null,
            // and both the click handlers and the dismiss listener must accept null.
            final HandlerThread thread = exists ? null : new HandlerThread("MD5Thread");
            final AtomicBoolean cancelS = new AtomicBoolean(false);
            final HandlerThread thread2 = exists ? null : new HandlerThread("SHA256Thread");
            final HandlerThread threadInfo = new HandlerThread("FileInfoThread");
            // The thread must be started before getLooper(), which only returns a looper once the
            // thread is running.
            threadInfo.start();
            Handler handlerInfo = new Handler(threadInfo.getLooper());

            // The loader runs on the background looper, off the UI thread.
            handlerInfo.post(new FileInfoLoader(this, downloadInfo, fileInfoLoadingStatus, view, fileInfoLoadingProgressBar));
            // When ۦ۟ۗ() is false and the total is 0 or less (or ۥۡۧۗ() is true), the positive
            // button carries the label that otherwise sits on the negative button, and there is no
            // negative button. The neutral button appears only when ۦ۟ۗ() is true and ۦۜۖ() is
            // false.
            dialog = new MaterialDialog.Builder(getActivity()).setTitle(getString(2131953483) + "!").setCustomView(view, false).setPositiveText(!downloadInfo.ۦ۟ۗ() && (downloadInfo.ۦۘۤ() <= 0 || downloadInfo.ۥۡۧۗ()) ? getString(2131952023) : getString(2131951686)).setNegativeText((!downloadInfo.ۦ۟ۗ() && (downloadInfo.ۦۘۤ() <= 0 || downloadInfo.ۥۡۧۗ())) ? null : getString(2131952023)).setNeutralText(downloadInfo.ۦ۟ۗ() && !downloadInfo.ۦۜۖ() ? getString(2131951691) : null).setPositiveListener((dialog12, which) -> onPositive(downloadInfo, dialog12, which)).setNegativeListener((dialog1, which) -> onNegative(downloadInfo, dialog1, which)).setDismissListener(new DismissListener() {
                @Override
                public void onDialogDismiss(DialogInterface dialog) {
                    // Each cleanup step has its own try, so one failure does not skip the
                    // remaining steps.
                    try {
                        if (getActivity() instanceof MainActivity)
                            MainActivity.setAppState((MainActivity) getActivity(), null);
                    } catch (Throwable ignored) {
                    }
                    try {
                        // The flag is set before the looper quits, so hash work already under way
                        // can see the cancel. quitSafely still delivers messages that were already
                        // due.
                        cancelM.set(true);
                        if (thread != null) thread.quitSafely();
                    } catch (Throwable ignored) {
                    }
                    try {
                        cancelS.set(true);
                        if (thread2 != null) thread2.quitSafely();
                    } catch (Throwable ignored) {
                    }

                    try {
                        threadInfo.quitSafely();
                    } catch (Throwable ignored) {
                    }
                    if (refreshOnDismiss)
                        DownloadListFragment.showStatus(DownloadListFragment.this, false, true);
                }
            }).show();
            // These listeners are attached after show() because the lambdas capture the final
            // dialog reference, which exists only once the builder returns.
            md5Hash.setOnClickListener(v -> onMd5Click(md5Hash, md5Text, thread, downloadInfo, cancelM, dialog, v));
            sha256Hash.setOnClickListener(v -> onSha256Click(sha256Hash, sha256Text, thread2, downloadInfo, cancelS, dialog, v));
        }

        /**
         * Shows at most one banner, checked in priority order. The tag records which one is shown
         * ("2", "1" or "0", where "0" also means hidden). Returns early if the layout is not bound
         * yet. Any exception is swallowed, so the banner keeps its previous state.
         */
        public void updateMessage(boolean forced) {
            try {
                if (statusMessageLayout == null)
                    return;

                // A forced call always hides the banner and resets the tag, whatever the storage
                // and preference state.
                if (forced) {
                    statusMessageLayout.setTag("0");
                    statusMessageLayout.setVisibility(View.GONE);
                    return;
                }
                if (!DownloadUtils.isStorageReady && !AppUtils.getPrefs(getActivity()).isMediaSupported() && !TextUtils.isEmpty(AppUtils.getPrefs(getActivity()).getPathSetting())) {
                    statusMessageLayout.setTag("2");
                    statusText.setText(2131952855);
                    statusMessageLayout.setVisibility(View.VISIBLE);
                } else if (DownloadUtils.isLegacyStorage && !AppUtils.getPrefs(getActivity()).isWriteGranted() && !TextUtils.isEmpty(AppUtils.getStoragePath(getActivity()))) {
                    statusMessageLayout.setTag("1");
                    statusText.setText(2131952847);
                    statusMessageLayout.setVisibility(View.VISIBLE);
                } else if (!AppUtils.getPrefs(getActivity()).isVisible() && !TextUtils.isEmpty(AppUtils.getPrefs(getActivity()).getMessageUrl()) && !AppUtils.isDismissed()) {
                    statusMessageLayout.setTag("0");
                    // The preference value is inserted into an HTML-formatted string resource
                    // before display.
                    statusText.setText(Html.fromHtml(getString(2131954325, AppUtils.getPrefs(getActivity()).getMessageUrl())));
                    statusMessageLayout.setVisibility(View.VISIBLE);
                } else if (!AppUtils.getPrefs(getActivity()).isWriteGranted() && !TextUtils.isEmpty(AppUtils.getStoragePath(getActivity()))) {
                    statusMessageLayout.setTag("1");
                    statusText.setText(2131952847);
                    statusMessageLayout.setVisibility(View.VISIBLE);
                } else {
                    statusMessageLayout.setTag("0");
                    statusMessageLayout.setVisibility(View.GONE);
                }
            } catch (Throwable ignored) {
            }
        }
    }

}
