/*
 * Holds the outcome of checking one web request or page against ad-block filter lists, and turns
 * that outcome into android.webkit responses. A result starts in one of three ways: empty, from an
 * error, or as a cosmetic result with its text. The matcher then fills in the block rule, allow
 * rule, list type and flags through the setters. Rule texts may be missing at first:
 * loadFilterData (also reached through resolve, prepare and load) fills them from the filter
 * database, and isResolved reports whether that is still needed. createResponse maps a redirect
 * resource name to a bundled asset or a small inline body, each wrapped by
 * Utils.getCorsWebResourceResponse.
 */
package app.core;

import acr.browser.lightning.utils.Utils;

import android.content.Context;
import android.webkit.WebResourceResponse;

import idm.internet.download.manager.DownloadUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The fields are public and also reachable through accessors under several names. Both paths read
 * and write the same state, so a change made through either one is seen by every getter.
 */
public class AdBlockResult {
    /**
     * The block rule, set by setBlockRule and read by getBlockRule and getBlacklistFilter. Its
     * response name picks the replacement body in createDefaultResponse.
     */
    public FilterRule primaryFilter;
    /**
     * The allow rule. Its presence alone makes isWhitelisted true and makes getRule report the
     * allow text instead of the block text.
     */
    public FilterRule secondaryFilter;
    /**
     * The kind of list that matched. COSMETIC skips rule loading and counts as resolved, HOSTS
     * enables getHostsRule, and NETWORK enables getUrlRule.
     */
    public FilterListType filterType;
    /**
     * Whether the request is to be blocked. It is set by setShouldBlock and read by isBlocked and
     * by the redirect and rule getters.
     */
    public boolean flagged;
    public ResourceRequest requestInfo;
    /**
     * Set through setFinal. When true, isWhitelisted is true even with no allow rule.
     */
    public boolean matched;
    /**
     * The cosmetic text, returned by both getName and getCosmeticText.
     */
    public String name;
    public Throwable error;

    /**
     * Default result: not blocked, not final, network list, no rules. The matcher fills in the
     * rest through the setters.
     */
    public AdBlockResult() {
        this.flagged = false;
        this.filterType = FilterListType.NETWORK;
        this.matched = false;
    }

    /**
     * Error result. flagged and matched keep their false field defaults and the type is network.
     * No filter is set, so isWhitelisted is false.
     */
    public AdBlockResult(Throwable th) {
        this.filterType = FilterListType.NETWORK;
        this.error = th;
    }

    public WebResourceResponse createDefaultResponse() {
        // Falls back to "empty" only when there is no block rule. If the rule's response name is
        // null, the switch in createResponse throws and the catch block answers instead.
        return createResponse(this.primaryFilter != null ? this.primaryFilter.getResponseName() : "empty");
    }
    /**
     * Maps a resource name, and each of its listed aliases, to a response. Bundled assets are
     * opened through AdblockAssets.open, while the empty and JSON bodies are built inline from
     * bytes. Every switch branch passes true to Utils.getCorsWebResourceResponse. Example:
     * "2x2-transparent-png" opens the 2x2.png asset with type image/png and an empty encoding.
     */
    public WebResourceResponse createResponse(String str) {
        WebResourceResponse webResourceResponse;
        InputStream inputStream;
        WebResourceResponse webResourceResponse2;
        WebResourceResponse webResourceResponse3;
        InputStream inputStream2;
        WebResourceResponse webResourceResponse4;
        byte[] bArr2;
        try {
            // A switch on a String throws NullPointerException for a null name, and that exception
            // lands in the catch below.
            switch (str) {
                case "empty":
                    // A zero-length body served as UTF-8 plain text.
                    bArr2 = new byte[0];
                    webResourceResponse4 = new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(bArr2));
                    return Utils.getCorsWebResourceResponse(webResourceResponse4, true);
                case "1x1.gif":
                case "1x1-transparent.gif":
                case "1x1-transparent-gif":
                    // AdblockAssets.open may throw. The catch below turns any such failure into an
                    // empty body.
                    inputStream = AdblockAssets.open("1x1.gif");
                    // Binary image and media assets pass an empty encoding string because their
                    // bodies are not text.
                    webResourceResponse = new WebResourceResponse("image/gif", "", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "2x2.png":
                case "2x2-transparent.png":
                case "2x2-transparent-png":
                    inputStream = AdblockAssets.open("2x2.png");
                    webResourceResponse = new WebResourceResponse("image/png", "", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "3x2.png":
                case "3x2-transparent.png":
                case "3x2-transparent-png":
                    inputStream = AdblockAssets.open("3x2.png");
                    webResourceResponse = new WebResourceResponse("image/png", "", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "32x32.png":
                case "32x32-transparent.png":
                case "32x32-transparent-png":
                    inputStream = AdblockAssets.open("32x32.png");
                    webResourceResponse = new WebResourceResponse("image/png", "", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "amazon_apstag.js":
                case "amazon-apstag":
                    inputStream = AdblockAssets.open("amazon_apstag.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "google-analytics_analytics.js":
                case "google-analytics":
                    inputStream = AdblockAssets.open("google-analytics_analytics.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "google-analytics_ga.js":
                case "google-analytics-ga":
                    inputStream = AdblockAssets.open("google-analytics_ga.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "googlesyndication_adsbygoogle.js":
                case "googlesyndication-adsbygoogle":
                    inputStream = AdblockAssets.open("googlesyndication_adsbygoogle.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "googletagmanager_gtm.js":
                case "googletagmanager-gtm":
                    inputStream = AdblockAssets.open("googletagmanager_gtm.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "googletagservices_gpt.js":
                case "googletagservices-gpt":
                    inputStream = AdblockAssets.open("googletagservices_gpt.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "noeval-silent.js":
                case "noeval":
                    inputStream = AdblockAssets.open("noeval-silent.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "noop.css":
                case "noopcss":
                case "blank-css":
                    // Each stub is served with the media type of the kind of resource it replaces:
                    // CSS, HTML or plain text.
                    webResourceResponse3 = new WebResourceResponse("text/css", "utf-8", AdblockAssets.open("noop.css"));
                    return Utils.getCorsWebResourceResponse(webResourceResponse3, true);
                case "noop.html":
                case "noopframe":
                case "blank-html":
                    webResourceResponse3 = new WebResourceResponse("text/html", "utf-8", AdblockAssets.open("noop.html"));
                    return Utils.getCorsWebResourceResponse(webResourceResponse3, true);
                case "noop.js":
                case "noopjs":
                case "blank-js":
                    inputStream = AdblockAssets.open("noop.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "noop.txt":
                case "nooptext":
                case "blank-text":
                    inputStream2 = AdblockAssets.open("noop.txt");
                    webResourceResponse2 = new WebResourceResponse("text/plain", "utf-8", inputStream2);
                    return Utils.getCorsWebResourceResponse(webResourceResponse2, true);
                case "noop-0.1s.mp3":
                case "noopmp3-0.1s":
                case "blank-mp3":
                    inputStream = AdblockAssets.open("noop-0.1s.mp3");
                    webResourceResponse = new WebResourceResponse("audio/mp3", "", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "noop-1s.mp4":
                case "noopmp4-1s":
                case "blank-mp4":
                    inputStream = AdblockAssets.open("noop-1s.mp4");
                    webResourceResponse = new WebResourceResponse("video/mp4", "", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                // The VMAP and VAST names have no file-style alias. Each maps to its own XML
                // asset, served as text/xml.
                case "noopvmap-1.0":
                    inputStream = AdblockAssets.open("noopvmap01.xml");
                    webResourceResponse = new WebResourceResponse("text/xml", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "noopvast-2.0":
                    inputStream = AdblockAssets.open("noopvast02.xml");
                    webResourceResponse = new WebResourceResponse("text/xml", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "noopvast-3.0":
                    inputStream = AdblockAssets.open("noopvast03.xml");
                    webResourceResponse = new WebResourceResponse("text/xml", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "nofab.js":
                case "prevent-fab-3.2.0":
                    inputStream = AdblockAssets.open("nofab.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "popads.js":
                case "prevent-popads-net":
                    inputStream = AdblockAssets.open("popads.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "scorecardresearch_beacon.js":
                case "scorecardresearch-beacon":
                    inputStream = AdblockAssets.open("scorecardresearch_beacon.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "popads-dummy.js":
                case "set-popads-dummy":
                    inputStream = AdblockAssets.open("popads-dummy.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "addthis_widget.js":
                    inputStream = AdblockAssets.open("addthis_widget.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "amazon_ads.js":
                    inputStream = AdblockAssets.open("amazon_ads.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "ampproject_v0.js":
                    inputStream = AdblockAssets.open("ampproject_v0.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "chartbeat.js":
                    inputStream = AdblockAssets.open("chartbeat.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "doubleclick_instream_ad_status.js":
                    inputStream = AdblockAssets.open("doubleclick_instream_ad_status.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "google-analytics_cx_api.js":
                    inputStream = AdblockAssets.open("google-analytics_cx_api.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "google-analytics_inpage_linkid.js":
                    inputStream = AdblockAssets.open("google-analytics_inpage_linkid.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "hd-main.js":
                    inputStream = AdblockAssets.open("hd-main.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "ligatus_angular-tag.js":
                    inputStream = AdblockAssets.open("ligatus_angular-tag.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "monkeybroker.js":
                    inputStream = AdblockAssets.open("monkeybroker.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "outbrain-widget.js":
                    inputStream = AdblockAssets.open("outbrain-widget.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "nobab.js":
                    inputStream = AdblockAssets.open("nobab.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "noeval.js":
                    inputStream = AdblockAssets.open("noeval.js");
                    webResourceResponse = new WebResourceResponse("application/javascript", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "click2load.html":
                    inputStream = AdblockAssets.open("click2load.html");
                    webResourceResponse = new WebResourceResponse("text/html", "utf-8", inputStream);
                    return Utils.getCorsWebResourceResponse(webResourceResponse, true);
                case "json-object":
                    // The JSON bodies are ASCII, so getBytes yields the same bytes under any
                    // default charset: "{}" is 2 bytes and "[{}]" is 4.
                    bArr2 = "{}".getBytes();
                    webResourceResponse4 = new WebResourceResponse("application/json", "utf-8", new ByteArrayInputStream(bArr2));
                    return Utils.getCorsWebResourceResponse(webResourceResponse4, true);
                case "json-array-empty":
                    bArr2 = "[]".getBytes();
                    webResourceResponse4 = new WebResourceResponse("application/json", "utf-8", new ByteArrayInputStream(bArr2));
                    return Utils.getCorsWebResourceResponse(webResourceResponse4, true);
                case "json-array-dummy":
                    bArr2 = "[{}]".getBytes();
                    webResourceResponse4 = new WebResourceResponse("application/json", "utf-8", new ByteArrayInputStream(bArr2));
                    return Utils.getCorsWebResourceResponse(webResourceResponse4, true);
            }

            // Names that match no case reach this line and pass a null response to the CORS
            // wrapper. Failures get an empty body instead.
            WebResourceResponse webResourceResponse5 = null;
            return Utils.getCorsWebResourceResponse(webResourceResponse5, true);
        } catch (Throwable unused) {
            // Any failure falls back to an empty plain-text response
            byte[] bArr3 = new byte[0];
            webResourceResponse = new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(bArr3));
            // This fallback passes false, where every switch branch passes true.
            return Utils.getCorsWebResourceResponse(webResourceResponse, false);
        }
    }

    /**
     * Fluent setter that returns this, so a request can be attached in the same expression that
     * returns the result.
     */
    public AdBlockResult setRequest(ResourceRequest resourceRequest) {
        this.requestInfo = resourceRequest;
        return this;
    }

    /**
     * True when nothing is left to look up. Cosmetic results always count as resolved; otherwise
     * each filter that is present must already have rule text. Example: a block rule with null
     * text and no allow rule gives false until loadFilterData fills in the text.
     */
    public boolean isResolved() {
        if (this.filterType == FilterListType.COSMETIC) {
            return true;
        }
        return (this.primaryFilter == null || this.primaryFilter.getRule() != null) && (this.secondaryFilter == null || this.secondaryFilter.getRule() != null);
    }


    /**
     * True when the result was marked final through setFinal or an allow rule is attached,
     * whatever flagged holds.
     */
    public boolean isWhitelisted() {
        return this.matched || this.secondaryFilter != null;
    }

    public boolean isBlocked() {
        return this.flagged;
    }

    /**
     * True only for a blocked result whose block rule reports isException. Both conditions must
     * hold, and a missing block rule gives false.
     */
    public boolean isFlaggedBlocking() {
        return this.flagged && this.primaryFilter != null && this.primaryFilter.isException();
    }

    /**
     * Fills in missing rule text by looking up each filter's URL in the filter database; cosmetic
     * results are left alone. Filters that already have text are skipped, so once both are loaded
     * a repeat call does no lookups.
     */
    public void loadFilterData(Context context) {
        if (this.filterType == FilterListType.COSMETIC) {
            return;
        }
        if (this.primaryFilter != null && this.primaryFilter.getRule() == null) {
            // A failure while getting the database or during the lookup is swallowed. setRule is
            // then never called, the text stays null, and isResolved stays false.
            try {
                FilterDatabase filterDatabase = DownloadUtils.getFilterDatabase(context);
                if (filterDatabase != null) {
                    this.primaryFilter.setRule(filterDatabase.lookup(this.primaryFilter.getUrl()));
                }
            } catch (Throwable unused) {
            }
        }
        // The allow rule is looked up on its own, so a failure on the block rule does not stop
        // this lookup.
        if (this.secondaryFilter != null && this.secondaryFilter.getRule() == null) {
            try {
                FilterDatabase filterDatabase2 = DownloadUtils.getFilterDatabase(context);
                if (filterDatabase2 != null) {
                    this.secondaryFilter.setRule(filterDatabase2.lookup(this.secondaryFilter.getUrl()));
                }
            } catch (Throwable unused2) {
            }
        }
    }

    public String getName() {
        return this.name;
    }

    /**
     * Cosmetic result: the text goes into name, and the request is built by ResourceRequest.create
     * from the int and the first string.
     */
    public AdBlockResult(int i, String str, String str2) {
        this.flagged = false;
        this.filterType = FilterListType.COSMETIC;
        this.name = str2;
        // Overrides the false set above, so a cosmetic result built here always starts flagged.
        this.flagged = true;
        this.requestInfo = ResourceRequest.create(i, str);
    }

    /**
     * Null when there is no block rule, and also when the rule's text has not been loaded yet.
     */
    public String getPrimaryRule() {
        if (this.primaryFilter != null) {
            return this.primaryFilter.getRule();
        }
        return null;
    }

    public String getSecondaryRule() {
        if (this.secondaryFilter != null) {
            return this.secondaryFilter.getRule();
        }
        return null;
    }

    public FilterListType getFilterType() {
        return this.filterType;
    }

    public ResourceRequest getRequest() {
        return this.requestInfo;
    }

    /**
     * Setting COSMETIC here makes isResolved true and makes loadFilterData do nothing, whatever
     * rules are attached.
     */
    public void setFilterType(FilterListType filterListType) {
        this.filterType = filterListType;
    }

    public void setShouldBlock(boolean z) {
        this.flagged = z;
    }

    /**
     * Replaces any earlier block rule. The new rule's text may still be null, which isResolved
     * detects.
     */
    public void setBlockRule(FilterRule networkFilter) {
        this.primaryFilter = networkFilter;
    }

    public void setAllowRule(FilterRule networkFilter) {
        this.secondaryFilter = networkFilter;
    }

    public FilterRule getBlockRule() {
        return this.primaryFilter;
    }

    public FilterRule getAllowRule() {
        return this.secondaryFilter;
    }

    public void setFinal(boolean z) {
        this.matched = z;
    }

    // Under the names the page-resource list, the block page and the filter dialogs use

    /**
     * The element hiding rules or scripts applied to the page (cosmetic results).
     */
    public String getCosmeticText() {
        return this.name;
    }

    public FilterListType getType() {
        return this.filterType;
    }

    /**
     * The rule the filter dialogs start from: the block rule, else the hosts entry, else a rule
     * for the request's URL.
     */
    public FilterRule getFilter() {
        // Order of priority: the block rule, then a rule derived from the hosts entry, then a rule
        // parsed from the request URL.
        if (this.primaryFilter != null) {
            return this.primaryFilter;
        }
        FilterRule hostsRule = getHostsRule();
        // With no hosts rule and no request there is nothing to parse, so null is returned.
        if (hostsRule != null || this.requestInfo == null) {
            return hostsRule;
        }
        // The parsed rule's raw text is replaced by the plain URL. If parse returns null, null is
        // returned.
        FilterRule urlRule = FilterRule.parse(this.requestInfo.getUrl());
        if (urlRule != null) {
            urlRule.setRaw(this.requestInfo.getUrl());
        }
        return urlRule;
    }

    /**
     * The text of the rule that blocked the request (the block page shows it).
     */
    public String getFilterRule() {
        return getPrimaryRule();
    }

    public FilterRule getBlacklistFilter() {
        return this.primaryFilter;
    }

    public FilterRule getWhitelistFilter() {
        return this.secondaryFilter;
    }

    /**
     * The text of the rule that decided: the allow rule when there is one, else the block rule.
     */
    public String getRule() {
        // If an allow rule exists but its text is not loaded yet, this returns null rather than
        // falling back to the block text.
        return this.secondaryFilter != null ? getSecondaryRule() : getPrimaryRule();
    }

    public String getSourceRule() {
        return getRule();
    }

    /**
     * The text of the network rule that blocked the request, null when none did.
     */
    public String getUrlRule() {
        // Null for hosts and cosmetic results, and for network results that are not blocked, even
        // when a block rule is set.
        return this.filterType == FilterListType.NETWORK && this.flagged ? getPrimaryRule() : null;
    }

    /**
     * The hosts-list entry that blocked the request, as the rule "||host^"; null when the hosts
     * lists did not block it.
     */
    public FilterRule getHostsRule() {
        // Requires a blocked hosts result whose request has a non-empty hostname.
        if (this.filterType != FilterListType.HOSTS || !this.flagged || this.requestInfo == null || this.requestInfo.getHostname().length() == 0) {
            return null;
        }
        // Example: hostname "x.test" is parsed as "||x.test^", and the raw text is then set back
        // to "x.test".
        FilterRule rule = FilterRule.parse("||" + this.requestInfo.getHostname() + "^");
        if (rule != null) {
            rule.setRaw(this.requestInfo.getHostname());
        }
        return rule;
    }

    /**
     * The filter list a rule came from is not kept with the rule, so there is no label.
     */
    public String getSourceLabel() {
        return null;
    }

    /**
     * Blocked and answered with a redirect resource instead of an empty response.
     */
    public boolean isRedirected() {
        // A redirect rule whose options are exactly "none" does not count. Because equals is
        // called on the literal, null options still count as redirected.
        return this.flagged && this.primaryFilter != null && this.primaryFilter.isRedirect() && !"none".equals(this.primaryFilter.getOptions());
    }

    /**
     * hasCustomResponse and hasWebResponse both apply the same test as isRedirected.
     */
    public boolean hasCustomResponse() {
        return isRedirected();
    }

    public boolean hasWebResponse() {
        return isRedirected();
    }

    /**
     * Each call builds a new response and calls AdblockAssets.open again, so two calls never share
     * a stream.
     */
    public WebResourceResponse getResponse() {
        return createDefaultResponse();
    }

    public WebResourceResponse getWebResponse() {
        return createDefaultResponse();
    }

    /**
     * Looks up the texts of the rules (see loadFilterData) and returns this.
     */
    public AdBlockResult resolve(Context context) {
        // The database lookups run on the calling thread before this returns.
        loadFilterData(context);
        return this;
    }

    /**
     * prepare and load are aliases of resolve and have the same effect.
     */
    public AdBlockResult prepare(Context context) {
        return resolve(context);
    }

    public AdBlockResult load(Context context) {
        return resolve(context);
    }
}
