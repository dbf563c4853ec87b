package idm.internet.download.manager.amazon;

import acr.browser.lightning.view.BannerManager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.SDKUtilities;

import app.core.AppUtils;
import app.core.TaskQueue;

import idm.internet.download.manager.DownloadQuota;
import idm.internet.download.manager.DownloadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps three time-stamped caches of APS bid responses: primary banner, backfill banner and
 * interstitial. A timer refills them, and lookups hand them out by price targeting.
 */
@RequiresApi(19)
public class AmazonService {
    private static final String APS_APP_KEY = "YOUR_APS_APP_KEY";
    private static final String APS_BANNER_320x50_SLOT = "YOUR_APS_BANNER_320x50_SLOT_ID";
    private static final String APS_BANNER_728x90_SLOT = "YOUR_APS_BANNER_728x90_SLOT_ID";
    private static final String APS_INTERSTITIAL_SLOT = "YOUR_APS_INTERSTITIAL_SLOT_ID";

    private static final String APS_BANNER_BACKFILL_320x50_SLOT = "YOUR_APS_BANNER_BACKFILL_320x50_SLOT_ID";
    private static final String APS_BANNER_BACKFILL_728x90_SLOT = "YOUR_APS_BANNER_BACKFILL_728x90_SLOT_ID";

    /**
     * Responses cached more than 800 * 600 = 480,000 ms (8 minutes) ago count as expired and are
     * dropped on the next fetch or lookup.
     */
    private static final int EXPIRATION_INTERVAL_MS = 800 * 600;
    private static AmazonService service;
    /**
     * Set by the first successful backfill load in fetchBannerBackfill.
     */
    private final AtomicBoolean backfillLoadedEventSent = new AtomicBoolean(false);
    /**
     * One ADMOB network info instance is shared by every request.
     */
    private final DTBAdNetworkInfo adNetworkInfo = new DTBAdNetworkInfo(DTBAdNetwork.ADMOB);
    private final TaskQueue bannerResponses = new TaskQueue();
    private final TaskQueue bannerBackfillResponses = new TaskQueue();
    private final TaskQueue interstitialResponses = new TaskQueue();
    private final DTBAdSize banner;
    private final DTBAdSize bannerBackfill;
    private final DTBAdSize interstitial;
    /**
     * Only start and stop, both synchronized, change the timer. It is null while stopped.
     */
    private Timer timer;

    /**
     * Registers the app with the Amazon SDK and picks the banner sizes that fit the device.
     */
    public AmazonService(Context context) {
        // Registration uses the application context. The passed context is used only for the
        // tablet check.
        AdRegistration.getInstance(APS_APP_KEY, AppUtils.getAppContext());
        // Tablets get 728x90 slots for both banner caches, and other devices get 320x50.
        if (DownloadUtils.isTablet(context)) {
            banner = new DTBAdSize(728, 90, APS_BANNER_728x90_SLOT);
            bannerBackfill = new DTBAdSize(728, 90, APS_BANNER_BACKFILL_728x90_SLOT);
        } else {
            banner = new DTBAdSize(320, 50, APS_BANNER_320x50_SLOT);
            bannerBackfill = new DTBAdSize(320, 50, APS_BANNER_BACKFILL_320x50_SLOT);
        }
        interstitial = new DTBAdSize.DTBInterstitialAdSize(APS_INTERSTITIAL_SLOT);
    }

    /**
     * Used by Amazon Service when it wishes to add backfill banner responses.
     */
    private void addBannerBackfillResponse(DTBAdResponse response) {
        try {
            // The stored time is what the expiry checks compare against. If the put throws, the
            // response is dropped silently.
            bannerBackfillResponses.put(response, System.currentTimeMillis());
        } catch (Throwable e) {
        }
    }

    /**
     * Used by Amazon Service when it wishes to add responses.
     *
     * @param response The banner ad from the Amazon SDK.
     */
    private void addBannerResponse(DTBAdResponse response) {
        try {
            bannerResponses.put(response, System.currentTimeMillis());
        } catch (Throwable e) {
        }
    }

    /**
     * Used by Amazon Service when it wishes to add interstitial responses.
     *
     * @param response The interstitial ad from the Amazon SDK.
     */
    private void addInterstitialResponse(DTBAdResponse response) {
        try {
            interstitialResponses.put(response, System.currentTimeMillis());
        } catch (Throwable e) {
        }
    }

    /**
     * Used by Amazon Service when it wishes to fetch more ad response asynchronously.
     */
    private void fetch() {
        fetchBanner();
        // Backfill is requested only when its configured minimum is positive. With a minimum of
        // zero, the timer never refills the backfill cache.
        if (AppUtils.getSettings(AppUtils.getAppContext()).getBackfillMinCount() > 0) {
            fetchBannerBackfill();
        }
        // Interstitials are requested only while the ALL placement is enabled. Otherwise the
        // interstitial cache is left as it is.
        if (DownloadUtils.shouldShowAds(AppUtils.getAppContext(), DownloadQuota.AdPlacement.ALL)) {
            fetchInterstitial();
        }
    }

    /**
     * Drops expired banner responses and requests a new one from the Amazon SDK while fewer
     * than the configured minimum are cached.
     */
    private void fetchBanner() {
        try {
            // collect expired items
            final List<DTBAdResponse> removeResponses = new ArrayList<>();
            bannerResponses.iterate(item -> {
                @SuppressWarnings("unchecked")
                Map.Entry<DTBAdResponse, Long> entry = (Map.Entry<DTBAdResponse, Long>) item;
                // A timestamp of zero or less never expires. Every add method stores the current
                // time, so cached entries always carry a positive value.
                if (entry.getValue() > 0 && System.currentTimeMillis() - entry.getValue() > EXPIRATION_INTERVAL_MS) {
                    removeResponses.add(entry.getKey());
                }
            });
            // remove the selected
            bannerResponses.removeAll(removeResponses);
            // request new ad if minimum requirement not satisfied
            if (bannerResponses.size() < AppUtils.getSettings(AppUtils.getAppContext()).getBannerMinCount()) {
                final DTBAdRequest loader = new DTBAdRequest(adNetworkInfo);
                loader.setSizes(banner);
                loader.loadAd(new DTBAdCallback() {
                    @Override
                    public void onFailure(@NonNull AdError adError) {
                        new StringBuilder().append("Fail to load ad: ").append(adError.getMessage());
                    }

                    @Override
                    public void onSuccess(@NonNull DTBAdResponse adResponse) {
                        final String pricePoint = SDKUtilities.getPricePoint(adResponse);
                        new StringBuilder().append("Ad loaded: ").append(pricePoint).append(" - ")
                                .append(getCPM(pricePoint));
                        addBannerResponse(adResponse);
                    }
                });
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Drops expired backfill banner responses and requests a new one from the Amazon SDK while
     * fewer than the configured minimum are cached.
     */
    private void fetchBannerBackfill() {
        try {
            // collect expired items
            final List<DTBAdResponse> removeResponses = new ArrayList<>();
            bannerBackfillResponses.iterate(item -> {
                @SuppressWarnings("unchecked")
                Map.Entry<DTBAdResponse, Long> entry = (Map.Entry<DTBAdResponse, Long>) item;
                if (entry.getValue() > 0 && System.currentTimeMillis() - entry.getValue() > EXPIRATION_INTERVAL_MS) {
                    removeResponses.add(entry.getKey());
                }
            });
            // remove the selected
            bannerBackfillResponses.removeAll(removeResponses);
            // request new ad if minimum requirement not satisfied
            if (bannerBackfillResponses.size() < AppUtils.getSettings(AppUtils.getAppContext()).getBackfillMinCount()) {
                final DTBAdRequest loader = new DTBAdRequest(adNetworkInfo);
                loader.setSizes(bannerBackfill);
                loader.loadAd(new DTBAdCallback() {
                    @Override
                    public void onFailure(@NonNull AdError adError) {
                        new StringBuilder().append("Fail to load backfill ad: ").append(adError.getMessage());
                    }

                    @Override
                    public void onSuccess(@NonNull DTBAdResponse adResponse) {
                        final String pricePoint = SDKUtilities.getPricePoint(adResponse);
                        new StringBuilder().append("Backfill ad loaded: ").append(pricePoint).append(" - ")
                                .append(getCPM(pricePoint));
                        addBannerBackfillResponse(adResponse);
                        // ask the banner manager to show an ad once the first backfill response arrives
                        if (!backfillLoadedEventSent.get()) {
                            backfillLoadedEventSent.set(true);
                            // The response is cached before the repost, so the banner manager can
                            // find it when it asks again.
                            BannerManager.getInstance().repostAd();
                        }
                    }
                });
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Drops expired interstitial responses and requests a new one from the Amazon SDK while
     * fewer than the configured minimum are cached.
     */
    private void fetchInterstitial() {
        try {
            // collect expired items
            final List<DTBAdResponse> removeResponses = new ArrayList<>();
            interstitialResponses.iterate(item -> {
                @SuppressWarnings("unchecked")
                Map.Entry<DTBAdResponse, Long> entry = (Map.Entry<DTBAdResponse, Long>) item;
                if (entry.getValue() > 0 && System.currentTimeMillis() - entry.getValue() > EXPIRATION_INTERVAL_MS) {
                    removeResponses.add(entry.getKey());
                }
            });
            // remove the selected
            interstitialResponses.removeAll(removeResponses);
            // request new ad if minimum requirement not satisfied
            if (interstitialResponses.size() < AppUtils.getSettings(AppUtils.getAppContext()).getInterstitialMinCount()) {
                final DTBAdRequest loader = new DTBAdRequest(adNetworkInfo);
                loader.setSizes(interstitial);
                loader.loadAd(new DTBAdCallback() {
                    @Override
                    public void onFailure(@NonNull AdError adError) {
                        new StringBuilder().append("Fail to load FS ad: ").append(adError.getMessage());
                    }

                    @Override
                    public void onSuccess(@NonNull DTBAdResponse adResponse) {
                        final String pricePoint = SDKUtilities.getPricePoint(adResponse);
                        new StringBuilder().append("FS Ad loaded: ").append(pricePoint).append(" - ")
                                .append(getCPM(pricePoint));
                        addInterstitialResponse(adResponse);
                    }
                });
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Returns the static object of the Amazon service, creating it on first use.
     */
    public static AmazonService getInstance(Context context) {
        // This is not synchronized. The context is read only on the first call and ignored
        // afterwards.
        if (service == null) {
            service = new AmazonService(context);
        }
        return service;
    }

    /**
     * Checks if the response CPM is higher than the provided floor price.
     *
     * @param response Response to check the CPM.
     * @param floor    The floor price or a minimum targeted response price.
     * @return true if the response CPM is higher than the floor CPM.
     */
    private boolean isCPMHigher(final DTBAdResponse response, float floor) {
        try {
            final Float cpm = CPMMap.getCpmMap().get(SDKUtilities.getPricePoint(response));
            if (cpm == null) {
                return false;
            }
            // The CPM must be strictly greater, so one equal to the floor does not qualify.
            // Unknown price points return false here and never pass a floor.
            return Float.compare(cpm, floor) > 0;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Checks if the response CPM is higher than the CPM of the other response.
     *
     * @param response1 Response to check the CPM.
     * @param response2 Response to check the CPM over.
     * @return true if response1 CPM has greater value or either CPM is unknown, else false.
     */
    private boolean isCPMHigher(final DTBAdResponse response1, final DTBAdResponse response2) {
        try {
            final Float cpm1 = CPMMap.getCpmMap().get(SDKUtilities.getPricePoint(response1));
            final Float cpm2 = CPMMap.getCpmMap().get(SDKUtilities.getPricePoint(response2));
            // An unknown CPM counts as higher here, the opposite of the floor check. A response
            // with an unmapped price point can therefore replace the current pick during
            // selection, except under a "min-" floor, which it never passes.
            if (cpm1 == null || cpm2 == null) {
                return true;
            }
            return Float.compare(cpm1, cpm2) > 0;
        } catch (Throwable e) {
        }
        return true;
    }

    /**
     * Checks if the Amazon service has been created or not.
     */
    public static boolean isInitialized() {
        return service != null;
    }

    /**
     * Returns the best cached banner ad for the targeting strategy: an exact price point,
     * "min-" followed by a floor CPM, or "any". The returned response is removed from the cache.
     *
     * @param targetingStrategy The targeting strategy such as "min-1.41"
     * @return The response matching with the price.
     */
    public DTBAdResponse getBannerAd(String targetingStrategy) {
        // The public lookup always removes the returned response from the primary cache.
        return getBannerAd(targetingStrategy, true);
    }

    /**
     * Returns the better of the best cached primary and backfill banner ads for the targeting
     * strategy and removes it from its cache.
     *
     * @param targetingStrategy The targeting strategy such as "min-1.41"
     * @return The response matching with the price.
     */
    public DTBAdResponse getBannerBackfillAd(String targetingStrategy) {
        try {
            final DTBAdResponse primary = getBannerAd(targetingStrategy, false);
            // Both lookups pass remove=false, so neither cache loses its pick until the winner is
            // known, and only the chosen response is removed below. Expired entries in both caches
            // are still purged by these calls.
            final DTBAdResponse backfill = getBannerBackfillAd(targetingStrategy, false);
            if (primary != null && backfill != null) {
                // The pair check returns true when either CPM is missing from the map, so backfill
                // wins whenever a price point is unknown. When both CPMs are known and equal, the
                // primary wins.
                if (isCPMHigher(backfill, primary)) {
                    bannerBackfillResponses.remove(backfill);
                    return backfill;
                } else {
                    bannerResponses.remove(primary);
                    return primary;
                }
            } else if (primary != null){
                bannerResponses.remove(primary);
                return primary;
            } else if (backfill != null){
                bannerBackfillResponses.remove(backfill);
                return backfill;
            } else {
                return null;
            }
        } catch (Throwable e) {
        }
        // Reached only after an exception. It falls back to the best backfill response alone and
        // removes it.
        return getBannerBackfillAd(targetingStrategy, true);
    }

    /**
     * Returns the banner size instance used for requesting ad from the Amazon SDK.
     */
    @NonNull
    public DTBAdSize getBannerSize() {
        return banner;
    }

    /**
     * Gets the CPM from the given price point metadata.
     *
     * @param pricePointMetadata The price point metadata.
     * @return The CPM for the given price point, or 0 if unknown.
     */
    public float getCPM(String pricePointMetadata) {
        try {
            // Unknown price points and lookup failures both give 0.
            return AppUtils.valueOrDefault(CPMMap.getCpmMap().get(pricePointMetadata), 0f);
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * Returns the best cached interstitial ad for the targeting strategy: an exact price point,
     * "min-" followed by a floor CPM, or "any". The returned response is removed from the cache.
     *
     * @param targetingStrategy The targeting strategy such as "min-1.41" or "any"
     * @return The response matching with the price.
     */
    public DTBAdResponse getInterstitialAd(String targetingStrategy) {
        try {
            // The rules match getBannerAd, except that the chosen interstitial is always removed
            // from the cache.
            if (interstitialResponses.size() == 0 || targetingStrategy == null) {
                return null;
            }
            targetingStrategy = targetingStrategy.trim();
            if (targetingStrategy.length() == 0) {
                return null;
            }
            final AtomicReference<DTBAdResponse> retval = new AtomicReference<>();
            final List<DTBAdResponse> removeResponses = new ArrayList<>();
            if (targetingStrategy.toLowerCase().startsWith("min-")) {
                try {
                    final float floor = Float.parseFloat(targetingStrategy.substring(4).trim());
                    if (floor > 0) {
                        interstitialResponses.iterate(item -> {
                            @SuppressWarnings("unchecked")
                            final Map.Entry<DTBAdResponse, Long> entry = (Map.Entry<DTBAdResponse, Long>) item;
                            if (entry.getValue() > 0 && System.currentTimeMillis() - entry.getValue() > EXPIRATION_INTERVAL_MS) {
                                removeResponses.add(entry.getKey());
                            } else if (retval.get() == null) {
                                if (isCPMHigher(entry.getKey(), floor)) {
                                    retval.set(entry.getKey());
                                }
                            } else {
                                if (isCPMHigher(entry.getKey(), floor) && isCPMHigher(entry.getKey(), retval.get())) {
                                    retval.set(entry.getKey());
                                }
                            }
                        });
                        if (retval.get() != null) {
                            removeResponses.add(retval.get());
                        }
                    }
                } catch (Throwable e) {
                }
            } else if ("any".equalsIgnoreCase(targetingStrategy)) {
                interstitialResponses.iterate(item -> {
                    @SuppressWarnings("unchecked")
                    final Map.Entry<DTBAdResponse, Long> entry = (Map.Entry<DTBAdResponse, Long>) item;
                    if (entry.getValue() > 0 && System.currentTimeMillis() - entry.getValue() > EXPIRATION_INTERVAL_MS) {
                        removeResponses.add(entry.getKey());
                    } else if (retval.get() == null) {
                        retval.set(entry.getKey());
                    } else if (isCPMHigher(entry.getKey(), retval.get())) {
                        retval.set(entry.getKey());
                    }
                });
                if (retval.get() != null) {
                    removeResponses.add(retval.get());
                }
            } else {
                final String originalCode = targetingStrategy;
                interstitialResponses.iterate(new TaskQueue.ResponseCallback() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void process(Object object) {
                        process((Map.Entry<DTBAdResponse, Long>) object);
                    }

                    public void process(Map.Entry<DTBAdResponse, Long> entry) {
                        if (entry.getValue() > 0 && System.currentTimeMillis() - entry.getValue() > EXPIRATION_INTERVAL_MS) {
                            removeResponses.add(entry.getKey());
                        } else if (originalCode.equals(SDKUtilities.getPricePoint(entry.getKey()))) {
                            retval.set(entry.getKey());
                            removeResponses.add(entry.getKey());
                        }
                    }

                    @Override
                    public boolean isBreak() {
                        // Stops at the first exact match, so expired entries after it stay until a
                        // later call.
                        return retval.get() != null;
                    }
                });
            }
            interstitialResponses.removeAll(removeResponses);
            return retval.get();
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Checks if primary banner is there with CPM higher than the floor or not.
     *
     * @param floor The threshold.
     * @return True if primary cache has banner with CPM over the given floor.
     */
    public boolean hasAd(float floor) {
        // remove=false keeps the response cached, but the lookup still purges expired primary
        // banners.
        final DTBAdResponse response = getBannerAd("any", false);
        return response != null && isCPMHigher(response, floor);
    }

    /**
     * Starts the Amazon service that caches the request at regular intervals.
     *
     * @param purge If set true, clears all existing cache ads.
     */
    public synchronized void start(boolean purge) {
        try {
            // Cancelling first keeps at most one timer running. A cancelled Timer cannot be
            // rescheduled, so a new one is created on every start.
            stop(purge);
            timer = new Timer();
            // A refresh interval of zero or less falls back to 5 * 1000 = 5,000 ms.
            int fetchInterval = AppUtils.getSettings(AppUtils.getAppContext()).getRefreshInterval();
            if (fetchInterval <= 0) {
                fetchInterval = 5 * 1000;
            }
            TimerTask taskFetch = new TimerTask() {
                @Override
                public void run() {
                    fetch();
                }
            };
            // The zero delay runs the first fetch right away on the timer thread. At a fixed rate,
            // runs that start late are followed by catch-up runs.
            timer.scheduleAtFixedRate(taskFetch, 0, fetchInterval);
        } catch (Throwable e) {
        }
    }

    /**
     * Stops the Amazon service that caches the request at regular intervals.
     *
     * @param purge If set true, clears all existing cache ads.
     */
    public synchronized void stop(boolean purge) {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // Purging clears all three caches. Responses from requests already in flight can still
            // be added after the clear.
            if (purge) {
                bannerResponses.clear();
                bannerBackfillResponses.clear();
                interstitialResponses.clear();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Returns the best banner ad response matching with the provided price point.
     * Expired responses are removed from the cache along the way.
     *
     * @param targetingStrategy The targeting strategy such as "min-1.41"
     * @param remove            If set true, removes the matching response.
     * @return The matching response for the given price point.
     */
    private DTBAdResponse getBannerAd(String targetingStrategy, final boolean remove) {
        try {
            // The size check runs before expired entries are purged. A cache holding only expired
            // responses still gets past it, returns null and is emptied of them by this call.
            if (bannerResponses.size() == 0 || targetingStrategy == null) {
                return null;
            }
            targetingStrategy = targetingStrategy.trim();
            if (targetingStrategy.length() == 0) {
                return null;
            }
            final AtomicReference<DTBAdResponse> retval = new AtomicReference<>();
            final List<DTBAdResponse> removeResponses = new ArrayList<>();
            if (targetingStrategy.toLowerCase().startsWith("min-")) {
                try {
                    // For example, "MIN-1.41" gives a floor of 1.41, since the prefix match
                    // ignores case. A zero, negative or unparsable floor skips the scan entirely,
                    // so the call returns null and purges nothing.
                    final float floor = Float.parseFloat(targetingStrategy.substring(4).trim());
                    if (floor > 0) {
                        bannerResponses.iterate(item -> {
                            @SuppressWarnings("unchecked")
                            final Map.Entry<DTBAdResponse, Long> entry = (Map.Entry<DTBAdResponse, Long>) item;
                            if (entry.getValue() > 0 && System.currentTimeMillis() - entry.getValue() > EXPIRATION_INTERVAL_MS) {
                                removeResponses.add(entry.getKey());
                            } else if (retval.get() == null) {
                                if (isCPMHigher(entry.getKey(), floor)) {
                                    retval.set(entry.getKey());
                                }
                            } else {
                                if (isCPMHigher(entry.getKey(), floor) && isCPMHigher(entry.getKey(), retval.get())) {
                                    retval.set(entry.getKey());
                                }
                            }
                        });
                        // With remove=false the pick stays cached, but the expired entries
                        // collected above are still removed.
                        if (remove && retval.get() != null) {
                            removeResponses.add(retval.get());
                        }
                    }
                } catch (Throwable e) {
                }
            } else if ("any".equalsIgnoreCase(targetingStrategy)) {
                bannerResponses.iterate(item -> {
                    @SuppressWarnings("unchecked")
                    final Map.Entry<DTBAdResponse, Long> entry = (Map.Entry<DTBAdResponse, Long>) item;
                    if (entry.getValue() > 0 && System.currentTimeMillis() - entry.getValue() > EXPIRATION_INTERVAL_MS) {
                        removeResponses.add(entry.getKey());
                    } else if (retval.get() == null) {
                        retval.set(entry.getKey());
                    } else if (isCPMHigher(entry.getKey(), retval.get())) {
                        retval.set(entry.getKey());
                    }
                });
                if (remove && retval.get() != null) {
                    removeResponses.add(retval.get());
                }
            } else {
                // Any other text is compared exactly, case-sensitively and after trimming, with
                // each response's price point.
                final String originalCode = targetingStrategy;
                bannerResponses.iterate(new TaskQueue.ResponseCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void process(Object object) {
                        process((Map.Entry<DTBAdResponse, Long>) object);
                    }

                    public void process(Map.Entry<DTBAdResponse, Long> entry) {
                        if (entry.getValue() > 0 && System.currentTimeMillis() - entry.getValue() > EXPIRATION_INTERVAL_MS) {
                            removeResponses.add(entry.getKey());
                        } else if (originalCode.equals(SDKUtilities.getPricePoint(entry.getKey()))) {
                            retval.set(entry.getKey());
                            if (remove) {
                                removeResponses.add(entry.getKey());
                            }
                        }
                    }

                    @Override
                    public boolean isBreak() {
                        // Iteration stops at the first match, so entries after it are not checked
                        // for expiry in this call.
                        return retval.get() != null;
                    }
                });
            }
            bannerResponses.removeAll(removeResponses);
            return retval.get();
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Returns the best backfill banner ad response matching with the provided price point.
     * Expired responses are removed from the cache along the way.
     *
     * @param targetingStrategy The targeting strategy such as "min-1.41"
     * @param remove            If set true, removes the matching response.
     * @return The matching response for the given price point.
     */
    private DTBAdResponse getBannerBackfillAd(String targetingStrategy, final boolean remove) {
        // Same rules as getBannerAd, applied to the backfill cache.
        try {
            if (bannerBackfillResponses.size() == 0 || targetingStrategy == null) {
                return null;
            }
            targetingStrategy = targetingStrategy.trim();
            if (targetingStrategy.length() == 0) {
                return null;
            }
            final AtomicReference<DTBAdResponse> retval = new AtomicReference<>();
            final List<DTBAdResponse> removeResponses = new ArrayList<>();
            if (targetingStrategy.toLowerCase().startsWith("min-")) {
                try {
                    final float floor = Float.parseFloat(targetingStrategy.substring(4).trim());
                    if (floor > 0) {
                        bannerBackfillResponses.iterate(item -> {
                            @SuppressWarnings("unchecked")
                            final Map.Entry<DTBAdResponse, Long> entry = (Map.Entry<DTBAdResponse, Long>) item;
                            if (entry.getValue() > 0 && System.currentTimeMillis() - entry.getValue() > EXPIRATION_INTERVAL_MS) {
                                removeResponses.add(entry.getKey());
                            } else if (retval.get() == null) {
                                if (isCPMHigher(entry.getKey(), floor)) {
                                    retval.set(entry.getKey());
                                }
                            } else {
                                if (isCPMHigher(entry.getKey(), floor) && isCPMHigher(entry.getKey(), retval.get())) {
                                    retval.set(entry.getKey());
                                }
                            }
                        });
                        if (remove && retval.get() != null) {
                            removeResponses.add(retval.get());
                        }
                    }
                } catch (Throwable e) {
                }
            } else if ("any".equalsIgnoreCase(targetingStrategy)) {
                bannerBackfillResponses.iterate(item -> {
                    @SuppressWarnings("unchecked")
                    final Map.Entry<DTBAdResponse, Long> entry = (Map.Entry<DTBAdResponse, Long>) item;
                    if (entry.getValue() > 0 && System.currentTimeMillis() - entry.getValue() > EXPIRATION_INTERVAL_MS) {
                        removeResponses.add(entry.getKey());
                    } else if (retval.get() == null) {
                        retval.set(entry.getKey());
                    } else if (isCPMHigher(entry.getKey(), retval.get())) {
                        retval.set(entry.getKey());
                    }
                });
                if (remove && retval.get() != null) {
                    removeResponses.add(retval.get());
                }
            } else {
                final String originalCode = targetingStrategy;
                bannerBackfillResponses.iterate(new TaskQueue.ResponseCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void process(Object object) {
                        process((Map.Entry<DTBAdResponse, Long>) object);
                    }

                    public void process(Map.Entry<DTBAdResponse, Long> entry) {
                        if (entry.getValue() > 0 && System.currentTimeMillis() - entry.getValue() > EXPIRATION_INTERVAL_MS) {
                            removeResponses.add(entry.getKey());
                        } else if (originalCode.equals(SDKUtilities.getPricePoint(entry.getKey()))) {
                            retval.set(entry.getKey());
                            if (remove) {
                                removeResponses.add(entry.getKey());
                            }
                        }
                    }

                    @Override
                    public boolean isBreak() {
                        return retval.get() != null;
                    }
                });
            }
            bannerBackfillResponses.removeAll(removeResponses);
            return retval.get();
        } catch (Throwable e) {
        }
        return null;
    }
}
