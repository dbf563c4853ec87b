package idm.internet.download.manager;
import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.fragment.MyFragment;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.StringPair;
import com.aspsine.multithreaddownload.util.Scheduler;
import com.google.android.material.tabs.TabLayout;
import com.rengwuxian.materialedittext.EButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import app.core.d04;
import app.core.JsonHelper;
import app.core.BackgroundTask2;
import app.core.Sentiment;
import app.core.AppUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import me.zhanghai.android.materialprogressbar.R;
import toan.android.floatingactionmenu.FloatingActionsMenu;

public class MainActivity extends MyAppCompatActivity implements ItemAdapter.Listener, DownloadFilesDialog.FilesLoadedListener {

    public final DownloadReceiver downloadReceiver = new DownloadReceiver();
    public final ConcurrentHashMap pendingDownloads = new ConcurrentHashMap<>();
    public final ConcurrentHashMap activeDownloads = new ConcurrentHashMap<>();

    public int currentTab = 0;
    public int lastTab = -1;
    /**
     * Same value the fragment uses as its fallback sort id. The field is volatile so a write on
     * one thread is seen by reads on others.
     */
    public volatile int defaultSortId = 2131362483;

    public TabPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public Toolbar toolbar;
    public View overlayView;
    public MaterialProgressBar progressBar;
    public TextView bottomBanner;
    public FloatingActionsMenu fabMenu;
    public MaterialEditText urlEditText;
    public final AtomicBoolean isBusy = new AtomicBoolean(false);
    public final AtomicBoolean isPaused = new AtomicBoolean(false);
    public String pendingUrl;

    public static class DownloadListFragment extends MyFragment {

        public DownloadAdapter adapter;
        public MyTextView emptyText;
        public LinearLayout emptyLayout;
        public String sectionNumber;
        public String sectionLabel;
        public TextView emptyMessage;
        public RecyclerView recyclerView;
        public SwipeRefreshLayout swipeRefresh;
        public int sortId = 2131362483;
        public EButton importButton;
        public EButton browseButton;
        public EButton sampleButton;
        public EButton pasteButton;

        /**
         * Both arguments are read back in onCreateView, which falls back to defaults when they are
         * null or zero.
         */
        public static DownloadListFragment newInstance(String sectionNumber, int sort_id) {
            DownloadListFragment fragment = new DownloadListFragment();
            Bundle args = new Bundle();
            args.putInt("sort_id", sort_id);
            args.putString("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        // Notifies the adapter about the rows whose keys are all found in the given set.
        private synchronized boolean removeMatchingDownloads(Set<String> targetKeys) {
            // An empty set returns false without touching the adapter. Note that the set is
            // consumed: every key that matches a row is removed from it.
            if (targetKeys.size() > 0) {
                List<Integer> indexes = new ArrayList<>(targetKeys.size());
                // Stops scanning as soon as every key has been matched.
                for (int i = 0; i < adapter.getItemCount() && targetKeys.size() > 0; i++) {
                    // Set.remove returns true only the first time a key is seen. If two rows share
                    // a key, only the first one is notified.
                    if (targetKeys.remove(adapter.getItem(i).getKey())) {
                        indexes.add(i);
                    }
                }
                // Notifications go out only when every key matched a row. On a partial match
                // nothing is notified, false is returned, and the set keeps just the unmatched
                // keys.
                if (targetKeys.size() == 0) {
                    // Adapter notifications must run on the main thread. Off it, the work is
                    // posted there and this thread blocks until it finishes.
                    if (!JsonHelper.getInstance().isMainThread()) {
                        CountDownLatch latch = new CountDownLatch(1);
                        JsonHelper.getInstance().post(() -> {
                            notifyChangedItems(indexes, latch);
                        });
                        try {
                            // Returns false if the main thread did not count down within 3000 ms.
                            // The posted notifications may still run after that.
                            return latch.await(3000, TimeUnit.MILLISECONDS);
                        } catch (Throwable ignored) {
                            // An interrupted wait is reported as success even though the
                            // notifications may not have run.
                            return true;
                        }
                    }
                    // Already on the main thread, so the rows are notified directly.
                    for (Integer index : indexes) {
                        adapter.notifyItemChanged(index);
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A missing section number becomes "", which falls through to the download-list branch
            // below.
            sectionNumber = getArguments().getString("section_number");
            if (sectionNumber == null) {
                sectionNumber = "";
            }
            // getInt yields 0 when the key is absent, so 0 is treated as unset and replaced by the
            // same default used for defaultSortId.
            sortId = getArguments().getInt("sort_id");
            if (sortId == 0) {
                sortId = 2131362483;
            }
            // Section "10" shows the scheduler settings instead of a download list
            if (sectionNumber.equals("10")) {
                View view = inflater.inflate(2131559068, container, false);
                try {
                    // Extra bottom padding keeps the content clear of a visible banner. If the
                    // banner has not been measured yet its height is 0 and no padding is added. A
                    // missing activity or banner is swallowed by the catch.
                    View bannerView = ((MainActivity) getActivity()).bottomBanner;
                    if (bannerView.getVisibility() == View.VISIBLE) {
                        int height = bannerView.getMeasuredHeight();
                        if (height > 0) {
                            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom() + height);
                        }
                    }
                } catch (Throwable ignored) {
                }
                Scheduler currentScheduler = AppUtils.getScheduler(getActivity(), false);
                // On Android Q and later the start and stop labels are rebuilt with a "10+" badge
                // appended. The text set at 209 and 210 goes into different views looked up by
                // other ids.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    TextView tvSchedulerStart = view.findViewById(2131363981);
                    TextView tvSchedulerStop = view.findViewById(2131363980);
                    tvSchedulerStart.setText(TextUtils.concat(getString(2131953950), " (", AppUtils.formatBadge(getString(2131952606, "10+")), ")"));
                    tvSchedulerStop.setText(TextUtils.concat(getString(2131953945), " (", AppUtils.formatBadge(getString(2131952606, "10+")), ")"));
                }
                final View schedulerContent = view.findViewById(com.amazon.aps.ads.R.id.content);
                CheckBox enabledBox = (CheckBox) view.findViewById(2131363746);
                CheckBox alarmClockBox = (CheckBox) view.findViewById(2131362142);
                CheckBox wifiOnlyBox = (CheckBox) view.findViewById(2131364202);
                CheckBox wifiOnBox = (CheckBox) view.findViewById(2131364206);
                CheckBox wifiOffBox = (CheckBox) view.findViewById(2131364204);
                CheckBox notificationDisabledBox = (CheckBox) view.findViewById(2131363532);
                CheckBox vibrationBox = (CheckBox) view.findViewById(2131364169);
                CheckBox soundBox = (CheckBox) view.findViewById(2131363876);
                TextView tvSchedulerStart = view.findViewById(sg.bigo.ads.R.id.start);
                TextView tvSchedulerStop = view.findViewById(com.google.android.material.R.id.stop);
                View enabledLayout = view.findViewById(2131363747);
                View startLayout = view.findViewById(2131363939);
                View stopLayout = view.findViewById(2131363954);
                View alarmClockLayout = view.findViewById(2131362141);
                View wifiOnlyLayout = view.findViewById(2131364203);
                View wifiOnLayout = view.findViewById(2131364207);
                View wifiOffLayout = view.findViewById(2131364205);
                View downLimitLayout = view.findViewById(2131363899);
                TextView tvDownLimit = view.findViewById(2131363900);
                SeekBar downLimitBar = (SeekBar) view.findViewById(2131363896);
                CheckBox downLimitBox = (CheckBox) view.findViewById(2131363897);
                View notificationDisabledLayout = view.findViewById(2131363533);
                View vibrationLayout = view.findViewById(2131364170);
                View soundLayout = view.findViewById(2131363877);
                View ringtoneLayout = view.findViewById(2131363728);
                TextView ringtoneValue = view.findViewById(2131363727);
                TextView retryValue = view.findViewById(2131362474);
                View retryLayout = view.findViewById(2131363715);
                TextView alarmInfo = view.findViewById(2131362766);
                alarmInfo.setTextColor(AppUtils.getAccentColor(getActivity().getApplicationContext()));
                tvDownLimit.setText(Html.fromHtml(getString(2131952346, "<b>" + getString(R.string.max) + "</b>")));
                downLimitBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The top of the bar means no limit and shows the "max" label. Any lower
                        // position is shown as a speed.
                        if (progress == seekBar.getMax()) {
                            tvDownLimit.setText(Html.fromHtml(getString(2131952346, "<b>" + getString(R.string.max) + "</b>")));
                        } else {
                            tvDownLimit.setText(Html.fromHtml(getString(2131952346, "<b>" + AppUtils.formatSpeed(getActivity(), progress, false) + "</b>")));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                tvSchedulerStart.setText(AppUtils.formatTime(currentScheduler.getStart()));
                tvSchedulerStop.setText(AppUtils.formatTime(currentScheduler.getStop()));
                // The tags hold the raw start and stop values. The visible text is only the
                // formatted form, so the save handler should read from the tags.
                tvSchedulerStart.setTag(currentScheduler.getStart());
                tvSchedulerStop.setTag(currentScheduler.getStop());
                // Initial enablement mirrors the stored scheduler. The ringtone and speed-limit
                // rows are enabled only when the scheduler and their own option are both on.
                setViewEnabled(schedulerContent, currentScheduler.isEnabled());
                setViewEnabled(ringtoneLayout, currentScheduler.isEnabled() && currentScheduler.isSound());
                setViewEnabled(downLimitLayout, currentScheduler.isEnabled() && currentScheduler.isSpeedLimitEnabled());
                // These listeners are attached before the stored values are applied further down.
                // The setChecked calls there can therefore trigger them.
                enabledBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateSchedulerViews(schedulerContent, ringtoneLayout, soundBox, downLimitLayout, downLimitBox, buttonView, isChecked));
                enabledLayout.setOnClickListener(v -> onEnabledClick(enabledBox, v));
                alarmClockLayout.setOnClickListener(v -> onAlarmClick(alarmClockBox, v));
                wifiOnlyLayout.setOnClickListener(v -> onWifiClick(wifiOnlyBox, v));
                wifiOnLayout.setOnClickListener(v -> onWifiOnClick(wifiOnBox, v));
                wifiOffLayout.setOnClickListener(v -> onWifiOffClick(wifiOffBox, v));
                downLimitBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onSpeedLimitChanged(downLimitLayout, enabledBox, compoundButton, isChecked));
                notificationDisabledLayout.setOnClickListener(v -> onNotificationClick(notificationDisabledBox, v));
                vibrationLayout.setOnClickListener(v -> onVibrationClick(vibrationBox, v));
                soundBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onSoundChanged(ringtoneLayout, enabledBox, compoundButton, isChecked));
                soundLayout.setOnClickListener(v -> onSoundClick(soundBox, v));
                ringtoneLayout.setOnClickListener(v -> onRingtoneClick(ringtoneValue, v));
                retryLayout.setOnClickListener(v -> onRetryClick(retryValue, v));
                startLayout.setOnClickListener(v -> onStartTimeClick(tvSchedulerStart, v));
                stopLayout.setOnClickListener(v -> onStopTimeClick(tvSchedulerStop, v));
                enabledBox.setChecked(currentScheduler.isEnabled());
                alarmClockBox.setChecked(currentScheduler.isAlarmClock());
                downLimitBox.setChecked(currentScheduler.isSpeedLimitEnabled());
                // The stored limit is converted to a bar position, which also sets the label
                // through the listener above.
                downLimitBar.setProgress(AppUtils.toProgress(currentScheduler.getDownLimit(false), false));
                wifiOnlyBox.setChecked(currentScheduler.isWifi());
                wifiOnBox.setChecked(currentScheduler.isWifiOn());
                wifiOffBox.setChecked(currentScheduler.isWifiOff());
                notificationDisabledBox.setChecked(currentScheduler.isNotificationDisabled());
                notificationDisabledBox.setOnClickListener(v -> onNotificationBoxClick(notificationDisabledBox, v));
                vibrationBox.setChecked(currentScheduler.isVibration());
                soundBox.setChecked(currentScheduler.isSound());
                try {
                    new BackgroundTask2() {
                        @Override
                        public StringPair doInBackground() {
                            try {
                                // If the stored ringtone is the default and the scheduler is not
                                // valid, the system default ringtone URI is resolved instead. When
                                // that URI is null, nothing is returned and the row keeps its
                                // layout text.
                                if (AppUtils.isDefaultRingtone(currentScheduler.getRingtone()) && !currentScheduler.isValid()) {
                                    Uri uri = AppUtils.getDefaultRingtoneUri();
                                    if (uri != null) {
                                        String sUri = uri.toString();
                                        String ringtoneName = RingtonePicker.resolveName(getActivity(), sUri, AppUtils.getFileNameFromUrl(sUri));
                                        return new StringPair(ringtoneName, sUri);
                                    }
                                } else {
                                    // The fallback display name is a fixed string for the default
                                    // ringtone, or otherwise the file name taken from the stored
                                    // URI.
                                    String rName = RingtonePicker.resolveName(getActivity(), currentScheduler.getRingtone(),
                                            AppUtils.isDefaultRingtone(currentScheduler.getRingtone()) ? getString(2131953433) : AppUtils.getFileNameFromUrl(currentScheduler.getRingtone()));
                                    return new StringPair(rName, currentScheduler.getRingtone());
                                }
                            } catch (Throwable ignored) {
                            }
                            // Reached on failure or a null default URI. applyRingtone then leaves
                            // the row unchanged.
                            return null;
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            applyRingtone((StringPair) result);
                        }

                        // The text holds the display name and the tag holds the ringtone URI.
                        public void applyRingtone(StringPair value) {
                            if (value != null) {
                                ringtoneValue.setText(value.getFirst());
                                ringtoneValue.setTag(value.getSecond());
                            }
                        }
                    }.execute();
                } catch (Throwable ignored) {
                }
                // A negative retry count is shown as a fixed string rather than a number.
                retryValue.setText(currentScheduler.getRetryCount() >= 0 ? String.valueOf(currentScheduler.getRetryCount()) : getString(2131951743));
                // These final copies are what the save lambda below captures, so it reads the
                // views' state at click time.
                final CheckBox f1boxSchedulerEnabled = enabledBox;
                final TextView f2edtSchedulerStart = tvSchedulerStart;
                final TextView f3edtSchedulerStop = tvSchedulerStop;
                final CheckBox f4boxAlarmClock = alarmClockBox;
                final CheckBox f5boxWifiOnly = wifiOnlyBox;
                final CheckBox f6boxWifiOn = wifiOnBox;
                final CheckBox f7boxWifiOff = wifiOffBox;
                final CheckBox f8boxNotified = notificationDisabledBox;
                final CheckBox f9boxVibration = vibrationBox;
                final CheckBox f10boxSilently = soundBox;
                final TextView f11edtRingtoneValue = ringtoneValue;
                final TextView f12edtRetryValue = retryValue;
                final CheckBox f13boxSpeedLimit = downLimitBox;
                final SeekBar f14bupDownLimit = downLimitBar;
                view.findViewById(2131362678).setOnClickListener(view1 -> onSaveSchedule(f1boxSchedulerEnabled, f2edtSchedulerStart, f3edtSchedulerStop, f4boxAlarmClock, f5boxWifiOnly, f6boxWifiOn, f7boxWifiOff, f8boxNotified, f9boxVibration, f10boxSilently, f11edtRingtoneValue, f12edtRetryValue, f13boxSpeedLimit, f14bupDownLimit, view1));
                return view;
            } else {
                View rootView = inflater.inflate(2131558746, container, false);
                swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(2131363978);
                // A configured primary color takes precedence over the theme-dependent spinner
                // colors.
                final Integer aColor = AppUtils.getSettings(getActivity()).getPrimaryColor();
                if (aColor != null) {
                    swipeRefresh.setColorSchemeColors(aColor);
                } else {
                    if (AppUtils.isDarkTheme(getActivity())) {
                        swipeRefresh.setColorSchemeResources(2131099900);
                    } else {
                        swipeRefresh.setColorSchemeResources(2131099676);
                    }
                }
                this.emptyLayout = (LinearLayout) rootView.findViewById(2131363548);
                this.emptyText = (MyTextView) rootView.findViewById(2131363547);
                rootView.findViewById(2131362776).setOnClickListener(v -> onBackClick(v));
                final Integer tColor = AppUtils.getSettings(getActivity()).getHeaderColor();
                if (tColor != null) {
                    emptyText.setTextColor(tColor);
                } else {
                    emptyText.setTextColor(getResources().getColor(2131100774));
                }
                setLoadingState(false);
                this.emptyLayout.setOnClickListener(v -> onEmptyLayoutClick(v));
                recyclerView = (RecyclerView) rootView.findViewById(com.ironsource.adapters.aps.R.id.listView);
                try {
                    View bannerView = ((MainActivity) getActivity()).bottomBanner;
                    if (bannerView.getVisibility() == View.VISIBLE) {
                        int height = bannerView.getMeasuredHeight();
                        if (height > 0) {
                            // Adds 5 dp of spacing on top of the banner height. For example, a 50
                            // px banner with 5 dp = 15 px adds 65 px of bottom padding.
                            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom() + height + AppUtils.dpToPx(getActivity().getApplicationContext(), 5));
                        }
                    }
                } catch (Throwable ignored) {
                }
                emptyMessage = rootView.findViewById(2131363513);
                emptyMessage.setTextColor(AppUtils.getAccentColor(getActivity().getApplicationContext()));
                importButton = rootView.findViewById(2131364191);
                browseButton = rootView.findViewById(2131362874);
                sampleButton = rootView.findViewById(2131363692);
                pasteButton = rootView.findViewById(2131364058);
                importButton.setOnClickListener(v -> onImportClick(v));
                browseButton.setOnClickListener(v -> onPasteClick(v));
                sampleButton.setOnClickListener(v -> onBrowseClick(v));
                pasteButton.setOnClickListener(v -> onSampleClick(v));
                swipeRefresh.setOnChildScrollUpCallback((parent, child) -> canChildScrollUp(parent, child));
                swipeRefresh.setOnRefreshListener(() -> onRefreshRequested());
                // The adapter only shows downloads that belong to this fragment's section number.
                this.adapter = new DownloadAdapter(TabPagerAdapter.filterByCategory(MainActivity.getDownloads((MainActivity) getActivity()), sectionNumber, true), AppUtils.isDarkTheme(getActivity()));
                this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                this.recyclerView.setItemAnimator(null);
                this.recyclerView.setAdapter(adapter);
                // With an empty list, section "1" for non-pro users shows the action buttons and
                // hides the message. Every other case shows only the message.
                if (adapter.getItemCount() == 0) {
                    emptyMessage.setVisibility(sectionNumber.equals("1") && !AppUtils.getSettings(getActivity()).isProUser() ? View.GONE : View.VISIBLE);
                    importButton.setVisibility(sectionNumber.equals("1") && !AppUtils.getSettings(getActivity()).isProUser() ? View.VISIBLE : View.GONE);
                    // The browse button additionally needs a non-empty special folder setting.
                    browseButton.setVisibility(sectionNumber.equals("1") && !AppUtils.getSettings(getActivity()).isProUser() && !TextUtils.isEmpty(AppUtils.getSettings(getActivity()).getSpecialFolder()) ? View.VISIBLE : View.GONE);
                    sampleButton.setVisibility(sectionNumber.equals("1") && !AppUtils.getSettings(getActivity()).isProUser() ? View.VISIBLE : View.GONE);
                    pasteButton.setVisibility(sectionNumber.equals("1") && !AppUtils.getSettings(getActivity()).isProUser() ? View.VISIBLE : View.GONE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyMessage.setVisibility(View.GONE);
                    importButton.setVisibility(View.GONE);
                    browseButton.setVisibility(View.GONE);
                    sampleButton.setVisibility(View.GONE);
                    pasteButton.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                return rootView;
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            try {
                super.onSaveInstanceState(outState);
            } catch (Throwable ignored) {
                // state-saving failures are ignored
            }
        }

        public static void ignoreDialog(d04 dialog, CharSequence input) {
        }

        /**
         * Confirming the dialog leaves the box checked.
         */
        public static void checkOnConfirm(CheckBox checkbox, d04 dialog, Sentiment v2) {
            checkbox.setChecked(true);
        }

        /**
         * Cancelling the dialog reverts the box to unchecked.
         */
        public static void uncheckOnCancel(CheckBox checkbox, d04 dialog, Sentiment v2) {
            checkbox.setChecked(false);
        }

        public static void dismissDialog(d04 dialog, Sentiment v2) {
            dialog.dismiss();
        }

        /**
         * The button and progress views are switched before the null check. They change even when
         * no thread is supplied.
         */
        public final void startThreadedDownload(Button btnStartDownload, TextView progressView, HandlerThread handlerThread, DownloadInfo info, AtomicBoolean isWaiting, d04 errorDialog, View v3) {
            btnStartDownload.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            if (handlerThread == null) return;
            try {
                // A HandlerThread can be started only once. A second call throws
                // IllegalThreadStateException, which the catch swallows, so nothing is posted.
                handlerThread.start();
                // The download work runs on the handler thread's looper, off the main thread.
                new Handler(handlerThread.getLooper()).post(() -> runDownloadThread(info, isWaiting, errorDialog, progressView));
            } catch (Throwable ignored) {
            }
        }

        public final void removeDownload(boolean fromExceptions, DownloadInfo downloadInfo, d04 dialog, Sentiment v2) {
            new RemoveDownloadTask(this, (MainActivity) getActivity(), fromExceptions, downloadInfo).execute();
        }

        public final void cancelDownload(boolean fromExceptions, DownloadInfo downloadInfo, d04 dialog, Sentiment v2) {
            new CancelDownloadTask(this, (MainActivity) getActivity(), fromExceptions, downloadInfo).execute();
        }

        /**
         * The ringtone and speed-limit rows are enabled only while the scheduler box and their own
         * box are both checked.
         */
        public final void updateSchedulerViews(View schedulerContent, View ringtoneLayout, CheckBox soundBox, View downLimitLayout, CheckBox downLimitBox, CompoundButton compoundButton, boolean isChecked) {
            setViewEnabled(schedulerContent, isChecked);
            setViewEnabled(ringtoneLayout, isChecked && soundBox.isChecked());
            setViewEnabled(downLimitLayout, isChecked && downLimitBox.isChecked());
        }

        public final void notifyChangedItems(List<Integer> indexes, CountDownLatch latch) {
            try {
                for (Integer index : indexes) {
                    adapter.notifyItemChanged(index);
                }
            } catch (Throwable ignored) {
            }
            // countDown sits outside the try so the waiting thread is always released, even when a
            // notification throws.
            latch.countDown();
        }

        public boolean isRefreshingNow() {
            try {
                // swipeRefresh is never assigned in the scheduler section ("10"), so that fragment
                // always reports false here.
                if (swipeRefresh != null) {
                    return swipeRefresh.isRefreshing();
                }
            } catch (Throwable ignored) {
            }
            return false;
        }
    }
}
