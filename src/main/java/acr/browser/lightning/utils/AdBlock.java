package acr.browser.lightning.utils;

import acr.browser.lightning.app.BrowserApp;
import acr.browser.lightning.preference.PreferenceManager;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.AdBlockResult;
import app.core.AdFilterManager;
import app.core.AppUtils;
import app.core.BadFilterCollection;
import app.core.CancelSignal;
import app.core.CosmeticFilter;
import app.core.CosmeticFilterSet;
import app.core.CosmeticMatchResult;
import app.core.FilterDatabase;
import app.core.FilterRule;
import app.core.JsonHelper;
import app.core.ResourceRequest;

import com.squareup.otto.Subscribe;

import idm.internet.download.manager.DownloadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The browser's ad blocker: answers for each request of a page whether it is an ad. It holds two
 * filter engines of the app's AdFilterManager: the main one, read from the files the subscribed
 * filter lists were parsed into, and the manual one, built from the user's own filters in the
 * FilterDatabase. Rules the user adds while browsing go to a temporary list until the next
 * reload (a third, small engine); rules the user switches off ("bad filters") are skipped by both engines.
 * It reloads itself when the refresh events are posted on the app's bus.
 */
@Singleton
public class AdBlock implements IBadFilter {

    PreferenceManager mPreferenceManager;

    @NonNull
    private final Context mContext;
    @NonNull
    private final AdFilterManager mEngine;
    @NonNull
    private final AdFilterManager mManualEngine;
    private final Set<Integer> mBadFilters = Collections.synchronizedSet(new HashSet<>());
    private final List<FilterRule> mTempRules = new CopyOnWriteArrayList<>();
    @Nullable
    private volatile BadFilterCollection mTempEngine;

    @Inject
    public AdBlock(@NonNull Context context) {
        mContext = context.getApplicationContext();
        mEngine = new AdFilterManager(this);
        mManualEngine = new AdFilterManager(this);
        reload(mContext);
        try {
            BrowserApp.getBus(mContext).register(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The filter lists or the hosts lists changed.
     */
    @Subscribe
    public void onAdBlockRefresh(AdBlockRefreshEvent event) {
        reload(mContext);
    }

    /**
     * The user's own filters changed.
     */
    @Subscribe
    public void onManualAdBlockRefresh(ManualAdBlockRefreshEvent event) {
        reload(mContext);
    }

    /**
     * The hosts whitelist or the bad filters changed.
     */
    @Subscribe
    public void onWhitelistRefresh(AdBlockWhitelistRefreshEvent event) {
        reload(mContext);
    }

    @Subscribe
    public void onBadFilterRefresh(AdBlockBadFilterRefreshEvent event) {
        reload(mContext);
    }

    /**
     * Reloads both engines, the whitelist and the bad filters on a worker thread; until then the
     * engines answer null (nothing blocked).
     */
    public void reload(@NonNull Context context) {
        final Context appContext = context.getApplicationContext();
        JsonHelper.getInstance().execute(() -> {
            CancelSignal never = () -> false;
            try {
                FilterDatabase database = DownloadUtils.getFilterDatabase(appContext);
                Set ids = database != null ? database.getBadFilterIds() : null;
                synchronized (mBadFilters) {
                    mBadFilters.clear();
                    if (ids != null) {
                        for (Object id : ids) {
                            mBadFilters.add(((Number) id).intValue());
                        }
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            mTempRules.clear();
            mTempEngine = null;
            try {
                AdFilterManager.loadFromFiles(appContext, mEngine, false);
                mEngine.loadDisabledHosts();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                mManualEngine.loadFromDatabase(appContext, never);
                mManualEngine.loadDisabledHosts();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    public boolean isBadFilter(int id) {
        return mBadFilters.contains(id);
    }

    /**
     * True when ads are to be blocked on the given page: ad blocking is on and the page's host is
     * not whitelisted.
     */
    public boolean isBlockAd(@Nullable String pageUrl) {
        if (mPreferenceManager != null && !mPreferenceManager.isAdBlockEnabled()) {
            return false;
        }
        if (pageUrl == null) {
            return true;
        }
        String domain = AppUtils.getDomainName(pageUrl);
        return !mEngine.isDisabledHost(AppUtils.hashOf(domain != null ? domain : pageUrl));
    }

    /**
     * True when element hiding rules are loaded and apply to the given page.
     */
    public boolean isCosmeticFilterEnabled(@Nullable String pageUrl) {
        return (mEngine.cosmeticReady.get() || mManualEngine.cosmeticReady.get()) && isBlockAd(pageUrl);
    }

    /**
     * The element hiding rules and scriptlets for a page, the user's own first, then the
     * subscribed lists'. Null when ads are not blocked on the page or no cosmetic rules are
     * loaded.
     */
    @Nullable
    public CosmeticMatchResult getCosmeticFilters(int tabId, @Nullable String pageUrl) {
        if (pageUrl == null || !isCosmeticFilterEnabled(pageUrl)) {
            return null;
        }
        List<String> rules = new ArrayList<>();
        StringBuilder style = new StringBuilder();
        for (AdFilterManager engine : new AdFilterManager[]{mManualEngine, mEngine}) {
            try {
                CosmeticMatchResult result = engine.matchCosmetic(tabId, pageUrl, null, null, null, true, true, true, true, true);
                if (result != null) {
                    if (result.getRules() != null) {
                        Collections.addAll(rules, result.getRules());
                    }
                    if (result.getStyle() != null) {
                        style.append(result.getStyle());
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return new CosmeticMatchResult(true, rules.isEmpty() ? null : rules.toArray(new String[0]), style.toString());
    }

    /**
     * Checks a request the page makes. Returns null when the page is not blocked or no engine
     * is loaded yet.
     */
    @Nullable
    public AdBlockResult getNetworkResponse(boolean enabled, int tabId, String pageUrl, String url, boolean special,
                                            boolean blockAd, @Nullable Map<String, String> headers, @Nullable Boolean thirdParty,
                                            @Nullable Object unused1, @Nullable Object unused2) {
        if (!enabled || !blockAd) {
            return null;
        }
        return match(ResourceRequest.create(tabId, pageUrl, url, null, null, null, null, null, null, null, null, null), special);
    }

    /**
     * Checks a page the WebView is about to load in place of the current one.
     */
    @Nullable
    public AdBlockResult getLoadUrlResponse(boolean enabled, int tabId, String pageUrl, String url, boolean blockAd) {
        if (!enabled || !blockAd || !isBlockAd(pageUrl)) {
            return null;
        }
        return match(ResourceRequest.create(tabId, pageUrl, url, null, null, null, null, null, null, null, null, true), false);
    }

    /**
     * Checks a link the page wants downloaded.
     */
    @Nullable
    public AdBlockResult getDownloadResponse(boolean enabled, int tabId, String pageUrl, String url, boolean blockAd) {
        if (!enabled || !blockAd) {
            return null;
        }
        return match(ResourceRequest.create(tabId, pageUrl, url, null, null, null, null, null, null, true, null, null), false);
    }

    /**
     * The rules added while browsing answer first (the newest of the user's rules, an allow rule
     * before a block rule), then the manual engine (the user's own rules), then the subscribed lists.
     */
    @Nullable
    private AdBlockResult match(@NonNull ResourceRequest request, boolean special) {
        BadFilterCollection tempEngine = mTempEngine;
        FilterRule tempRule = null;
        for (Object rule : tempEngine != null ? tempEngine.matchRules(request) : Collections.emptyList()) {
            if (tempRule == null || ((FilterRule) rule).isException()) tempRule = (FilterRule) rule;
        }
        if (tempRule != null) {
            AdBlockResult temp = new AdBlockResult();
            temp.setBlockRule(tempRule);
            temp.setShouldBlock(!tempRule.isException());
            return temp.setRequest(request);
        }
        AdBlockResult result = special ? mManualEngine.matchSpecialRequest(request, false) : mManualEngine.matchRequest(request, false);
        if (result != null && (result.isBlocked() || result.getAllowRule() != null)) {
            return result.setRequest(request);
        }
        AdBlockResult main = special ? mEngine.matchSpecialRequest(request, false) : mEngine.matchRequest(request, false);
        if (main != null) {
            return main.setRequest(request);
        }
        return result != null ? result.setRequest(request) : null;
    }

    /**
     * Blocks the host from now on (the caller has stored it in the filter database).
     */
    public void addDomainToManualEngineHosts(@NonNull String host) {
        mManualEngine.addHostHash(host);
    }

    /**
     * Stops blocking the host: drops it from the manual engine and its row from the database.
     */
    public void removeDomainFromManualEngineHosts(@NonNull Activity activity, @NonNull FilterDatabase database, int filterId, @NonNull String host) {
        try {
            if (mManualEngine.hostHashes != null) {
                mManualEngine.hostHashes.remove(AppUtils.hashOf(host));
            }
        } catch (Throwable ignored) {
        }
        database.removeFilter(filterId, host);
    }

    /**
     * Applies a rule the user just added until the next reload picks it up from the database.
     */
    public void addFilterToTempEngine(@Nullable FilterRule rule) {
        if (rule != null) {
            mTempRules.add(rule);
            mTempEngine = new BadFilterCollection(new ArrayList<>(mTempRules), () -> false, this);
        }
    }

    /**
     * Applies an element hiding rule the user just added until the next reload.
     */
    public void addFilterToTempEngine(@Nullable CosmeticFilter rule) {
        CosmeticFilterSet cosmeticFilters = mManualEngine.cosmeticFilters;
        if (rule != null && cosmeticFilters != null) {
            synchronized (cosmeticFilters) {
                cosmeticFilters.add(rule);
            }
        }
    }

    /**
     * Switches a rule off in both engines (the caller has stored it as a bad filter).
     */
    public void addBadFilterToManualEngine(int filterId) {
        mBadFilters.add(filterId);
    }
}
