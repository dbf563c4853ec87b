/*
 * Chooses which promo offer the banner shows and rotates offers on a 500 ms timer. load fills the
 * offer list from DownloadUtils, or with the fallback offer when that list is empty, and then
 * marks the manager loaded. resume starts a Timer task that adds wall-clock time to the current
 * offer. Once that time reaches the offer's runtime limit, the task picks the least-shown active
 * offer. A new pick is posted to the app bus as a DefaultBannerCallback, and its shown counter is
 * raised and saved on a single IO thread. Per-activity network-ad state is tracked apart from
 * this, keyed by activity hash code.
 */
package acr.browser.lightning.view;

import acr.browser.lightning.app.BrowserApp;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.core.AppUtils;
import app.core.DownloadManager2;
import app.core.JsonHelper;
import app.core.PromoOffer;

import idm.internet.download.manager.DownloadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class BannerManager {

    private static BannerManager INSTANCE = null;
    /**
     * Keys are Activity hash codes. isNetworkAdShowing only checks whether any entry exists, so an
     * entry stored with false still counts until resetNetworkAdShowing removes it.
     */
    private final ConcurrentHashMap<Integer, Boolean> networkAdShowing = new ConcurrentHashMap<>();
    /**
     * False only while load rebuilds the list. During that time the timer task ignores its ticks
     * and drops its time baseline.
     */
    private final AtomicBoolean mLoaded = new AtomicBoolean(false);
    /**
     * Set by disable and cleared only by load(true). While it is set, resume schedules nothing.
     */
    private final AtomicBoolean mDisabled = new AtomicBoolean(false);
    private PromoOffer currentBannerInfo;
    /**
     * Copy-on-write lets the timer thread iterate while load or disable replace the contents from
     * another thread.
     */
    private final List<PromoOffer> bannerInfoList = new CopyOnWriteArrayList<>();
    private Timer mTimer;
    private ExecutorService mIOThread;

    private BannerManager() {

    }

    /**
     * Creates a new single-thread executor when none exists or the old one was shut down. Counter
     * writes therefore run one at a time, in the order they were submitted.
     */
    private ExecutorService getIOThread() {
        if (mIOThread == null || mIOThread.isTerminated() || mIOThread.isShutdown()) {
            mIOThread = Executors.newSingleThreadExecutor();
        }
        return mIOThread;
    }

    public static BannerManager getInstance() {
        if (INSTANCE == null) {
            synchronized (BannerManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BannerManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Synchronized with load, so the list cannot be rebuilt while a choice is being made. With two
     * or more offers it skips inactive ones and the current one, and keeps the lowest shown
     * counter, with the earlier entry winning ties. Example: A(count 5), B(count 2, current) and
     * C(count 2): A is taken first, B is skipped, and C replaces A because 2 is less than 5, so
     * the result is C.
     */
    private synchronized PromoOffer getNewBannerInfo(@NonNull AtomicBoolean adChanged) {

        if (bannerInfoList.size() > 1) {

            PromoOffer bestAd = null;

            for (PromoOffer info : bannerInfoList) {

                if (!info.isActive()) {
                    continue;
                }

                if ((currentBannerInfo != null && currentBannerInfo.getId() == info.getId())
                        || (bestAd != null && info.getShownCounter() >= bestAd.getShownCounter())) {

                    continue;
                }
                bestAd = info;
            }

            // In the multi-offer branch the fallback is used only when nothing qualified. It can
            // itself be null.
            if (bestAd == null) {
                // no eligible offer in the list, use the fallback offer
                bestAd = DownloadUtils.getFallbackOffer();
            }

            if (bestAd != null) {

                // adChanged is true when there was no current offer or the id differs. A true
                // value makes the timer task post the offer.
                adChanged.set(currentBannerInfo == null || bestAd.getId() != currentBannerInfo.getId());

                return bestAd;

            }
            // Keeps the current offer, and leaves adChanged false, when neither the list nor the
            // fallback yields a choice.
            return currentBannerInfo;
        } else if (bannerInfoList.size() > 0 && bannerInfoList.get(0).isActive()) {
            PromoOffer bestAd = bannerInfoList.get(0);
            adChanged.set(currentBannerInfo == null || bestAd.getId() != currentBannerInfo.getId());
            return bestAd;
        }
        return null;

    }

    /**
     * Zeroes elapsed time at once. Then, through the JsonHelper.post task, it announces the offer
     * on the bus, raises its shown counter and saves the new count on the IO thread.
     */
    private void postAd() {
        // This runs before the posted task's null check, so callers must have a current offer. The
        // inner check covers disable or load clearing it before the task runs.
        currentBannerInfo.setElapsedTime(0);
        JsonHelper.getInstance().post(() -> {
            try {
                if (currentBannerInfo != null) {
                    BrowserApp.getBus(AppUtils.getAppContext()).post(new DefaultBannerCallback(null, currentBannerInfo));

                    currentBannerInfo.setShownCounter(currentBannerInfo.getShownCounter() + 1);
                    // The id and count are copied so the background write stores this display's
                    // values even if currentBannerInfo changes afterwards.
                    final long itemId = currentBannerInfo.getId();
                    final long counter = currentBannerInfo.getShownCounter();
                    getIOThread().execute(() -> {
                        try {
                            DownloadManager2.getInstance(AppUtils.getAppContext()).updateBannerShownCounter(itemId, counter);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    });

                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    public void disable() {
        try {
            mDisabled.set(true);
            // Also marking the manager loaded means a tick that is already running finds the empty
            // list, cancels itself and posts an empty callback.
            mLoaded.set(true);
            bannerInfoList.clear();
            currentBannerInfo = null;
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public PromoOffer getCurrentAd() {
        return currentBannerInfo;
    }

    /**
     * The activity argument is not consulted. An entry from any activity counts.
     */
    public boolean isNetworkAdShowing(Activity activity) {
        return networkAdShowing.size() > 0;
    }

    /**
     * Must run off the main thread and is synchronized with getNewBannerInfo. onAppFresh
     * re-enables a disabled manager; otherwise a disable stays in effect.
     */
    @WorkerThread
    public synchronized void load(boolean onAppFresh) throws Exception {

        if (onAppFresh) {
            mDisabled.set(false);
        }
        // Cleared before the list is emptied, so a concurrent tick waits instead of taking the
        // empty list as final and posting an empty banner.
        mLoaded.set(false);
        // The timer is cancelled but not replaced, and the current offer is dropped. resume has to
        // be called afterwards to restart rotation with a fresh pick.
        if (mTimer != null) {
            mTimer.cancel();
        }
        currentBannerInfo = null;
        bannerInfoList.clear();
        bannerInfoList.addAll(DownloadUtils.getOffers());
        // The fallback is added only when no offers came back. If it is null, the list stays
        // empty.
        if (bannerInfoList.size() == 0) {
            PromoOffer fallbackOffer = DownloadUtils.getFallbackOffer();
            if (fallbackOffer != null) {
                bannerInfoList.add(fallbackOffer);
            }
        }
        mLoaded.set(true);
    }

    /**
     * The offer keeps its elapsed time. The task created by the next resume starts with no
     * baseline, so paused time is not counted.
     */
    public void pause() {
        try {
            if (mTimer != null) {
                mTimer.cancel();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void repostAd() {

        try {
            if (currentBannerInfo != null) {
                // Lowers the counter first so the increment in postAd leaves it where it was.
                // Example: 4 goes to 3, then back to 4. The offer is re-sent, 4 is saved again and
                // its elapsed time restarts.
                currentBannerInfo.setShownCounter(currentBannerInfo.getShownCounter() - 1);
                postAd();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void resetNetworkAdShowing(Activity activity) {
        if (activity != null) {
            networkAdShowing.remove(activity.hashCode());
        }
    }

    public void resetRuntimeForCurrentAd(int newRuntimeLimit) {
        if (currentBannerInfo != null) {
            // Leaves exactly newRuntimeLimit before the next rotation. Example: limit 30000 and
            // new limit 10000 give elapsed 20000.
            currentBannerInfo.setElapsedTime(currentBannerInfo.getRuntimeLimit() - newRuntimeLimit);
        }
    }

    public void resume() {
        try {

            if (mTimer != null) {
                mTimer.cancel();
            }

            // Nothing is scheduled while disabled.
            if (mDisabled.get()) {
                return;
            }

            // After a finished load with no offers, no timer is made. Before load finishes, a
            // timer still starts and its ticks wait for mLoaded.
            if (mLoaded.get()) {
                if (bannerInfoList.size() == 0) {
                    return;
                }
            }

            // Runs immediately and then every 500 ms on the Timer's own thread.
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {

                // Time of the previous counted tick. 0 means there is no baseline, so the first
                // tick after a start or after a load adds nothing.
                private long lastTime;

                @Override
                public void run() {
                    try {
                        if (mLoaded.get()) {
                            // The task cancels itself and posts a callback with no offer and no
                            // activity hash, which BannerView handles by hiding itself.
                            if (mDisabled.get() || bannerInfoList.size() == 0) {
                                try {
                                    cancel();
                                    BrowserApp
                                            .getBus(AppUtils.getAppContext())
                                            .post(new DefaultBannerCallback(null, null));
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                            // Rotates when there is no offer yet or the current one has used its
                            // runtime. postAd runs only if getNewBannerInfo picked a different
                            // offer.
                            if (currentBannerInfo == null || currentBannerInfo.getElapsedTime() >= currentBannerInfo.getRuntimeLimit()) {
                                AtomicBoolean adChanged = new AtomicBoolean(false);
                                currentBannerInfo = getNewBannerInfo(adChanged);
                                if (currentBannerInfo != null) {
                                    if (adChanged.get()) {
                                        postAd();
                                    }
                                }
                            } else {
                                if (currentBannerInfo != null) {
                                    // Adds the real time since the last tick instead of a fixed
                                    // 500, so a delayed tick still counts its full gap.
                                    if (lastTime > 0) {
                                        currentBannerInfo.setElapsedTime(currentBannerInfo.getElapsedTime() + (System.currentTimeMillis() - lastTime));
                                    }
                                }
                            }
                            lastTime = System.currentTimeMillis();
                        } else {
                            // Drops the baseline so the time spent loading is not charged to any
                            // offer.
                            lastTime = 0;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }, 0, 500);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void setNetworkAdShowingAndNotify(Activity activity, boolean showing) {

        // A null activity yields hash 0 and records nothing, but a callback is still posted.
        int activityHash = activity != null ? activity.hashCode() : 0;

        if (activity != null) {
            networkAdShowing.put(activityHash, showing);
        }

        try {
            // A showing network ad sends no offer, which tells the matching activity's banner to
            // hide. Otherwise the current offer is sent so the banner can show again.
            BrowserApp
                    .getBus(AppUtils.getAppContext())
                    .post(new DefaultBannerCallback(activityHash, showing ? null : BannerManager.getInstance().getCurrentAd()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
