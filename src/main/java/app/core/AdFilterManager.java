/*
 * Matches browser resource requests against ad-block network rules and a set of hashed host names,
 * and matches pages against cosmetic rules. loadFilters parses every enabled subscription file,
 * sorts each rule into one of five BadFilterCollection buckets, a cosmetic list or a host-hash
 * set, can mirror the raw rule text into a SQLite table through a background writer, and writes
 * three cache files into the app files directory. loadFromFiles reads those files back, and
 * loadFromDatabase rebuilds from one subscription plus manual database rules. The ready and
 * cosmeticReady flags gate matchRequest, matchSpecialRequest and matchCosmetic, which return null
 * while their flag is false, except that matchRequest still answers for a disabled site.
 * loadFilters ends with reset, so matching stays off until one of the load methods runs again.
 */
package app.core;

import acr.browser.lightning.utils.IBadFilter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import idm.internet.download.manager.DownloadUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipInputStream;

/**
 * Load methods write the public fields while the match methods read them. The ready flags tell the
 * matchers when the collections are complete, and both flags are cleared before any field is
 * replaced.
 */
public class AdFilterManager {

    /**
     * Called once for each rule that a parse run keeps, with the rule's hash and its trimmed
     * source line. loadFilters uses it to feed appendFilterRow.
     */
    public interface FilterParseListener {
        void onFilterParsed(int id, String rule);
    }

    /**
     * May be null. It is passed to every BadFilterCollection, and matchRequest also asks it before
     * treating a host hash as blocked.
     */
    public final IBadFilter badFilter;

    /**
     * ready gates network and host matching, and cosmeticReady gates matchCosmetic. Each is set to
     * false when a load starts and to true only after every field it covers is non-null.
     */
    public final AtomicBoolean ready = new AtomicBoolean(false);
    public final AtomicBoolean cosmeticReady = new AtomicBoolean(false);

    /**
     * Buckets as filled by parseSubscription: special holds rules with a hiding option, script
     * holds exceptions, style holds important rules, image holds redirect rules, and default holds
     * the rest.
     */
    public BadFilterCollection specialFilter;
    public BadFilterCollection scriptFilter;
    public BadFilterCollection styleFilter;
    public BadFilterCollection imageFilter;
    public BadFilterCollection defaultFilter;
    /**
     * Integer hashes from AppUtils.hashOf of hosts-format lines. matchRequest compares them with
     * the hash of the request's own hostname.
     */
    public Set hostHashes;
    public CosmeticFilterSet cosmeticFilters;
    /**
     * Hashes of website-settings keys whose status is 0, filled by loadDisabledHosts and emptied
     * by reset.
     */
    public final Set disabledHosts = new HashSet<>();

    /**
     * True once any parsed rule has a hiding option. It is stored as a one-byte flag in the
     * network cache file and restored from there.
     */
    public boolean specialRuleFound = false;
    /**
     * Rule hashes already kept during one parse run. It persists across all sources of a
     * loadFilters call, so a rule found in two lists is kept only once, and it is cleared at the
     * start and end of each run.
     */
    public final Set seenRules = new HashSet<>();

    /**
     * Header values written at the front of each cache file. loadFromFiles overwrites them with
     * the values it reads.
     */
    public int version = 1;
    public int cosmeticVersion = 1;
    public int hostsVersion = 1;

    public AdFilterManager(IBadFilter badFilter) {
        this.badFilter = badFilter;
    }

    /**
     * Rebuilds the set from scratch each call. A failure part-way through is swallowed and leaves
     * the entries added before it.
     */
    public void loadDisabledHosts() {
        try {
            disabledHosts.clear();
            // Sites whose ad-block setting is 0 (whitelisted), keyed by AppUtils.getDomainName.
            for (Object entry : DownloadManager2.getInstance(AppUtils.getAppContext()).getWebsiteSettings().entrySet()) {
                if (((com.aspsine.multithreaddownload.WebsiteSettingsInfo) ((java.util.Map.Entry) entry).getValue()).getStatus() == 0) {
                    disabledHosts.add(AppUtils.hashOf((String) ((java.util.Map.Entry) entry).getKey()));
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The host stage runs for every non-document request, and for documents only when the
     * idm_pref_adblock_hosts_document setting is on. Otherwise the request goes straight to rule
     * matching. A request to a listed host with no matching exception returns a HOSTS result with
     * shouldBlock true, and the rule buckets are never consulted.
     */
    public AdBlockResult matchRequest(ResourceRequest request, boolean isDiff) {
        if (request.getType() != RequestType.document || AppUtils.getSettings(AppUtils.getAppContext()).getBoolean("idm_pref_adblock_hosts_document", false)) {
            // urlHash is taken from the domain of the full URL, which is the key the disabled-site
            // set uses. hostHash is taken from the request's own hostname, which is what
            // hostHashes holds.
            int urlHash = AppUtils.hashOf(AppUtils.getDomainName(request.getUrl()));
            int hostHash = AppUtils.hashOf(request.getHostname());
            // This check comes before the ready check, so a disabled site gets a final HOSTS
            // result even while filters are loading.
            if (isDisabledHost(urlHash)) {
                AdBlockResult result = new AdBlockResult();
                result.setFilterType(FilterListType.HOSTS);
                result.setFinal(true);
                return result;
            }
            if (!ready.get()) {
                return null;
            }
            // On a host hit, the exception bucket can still allow the request, and shouldBlock
            // follows whether an allow rule was found.
            if (hostHashes.contains(hostHash) && (badFilter == null || !badFilter.isBadFilter(hostHash))) {
                AdBlockResult result = new AdBlockResult();
                result.setFilterType(FilterListType.HOSTS);
                result.setAllowRule(scriptFilter.match(request));
                result.setShouldBlock(result.getAllowRule() == null);
                return result;
            }
        }
        if (!ready.get()) {
            return null;
        }
        AdBlockResult result = new AdBlockResult();
        FilterRule exceptionRule = null;
        // Important rules are checked first. If one matches, the redirect, default and exception
        // lookups are skipped, allowRule stays null, and the request is blocked whatever
        // exceptions exist.
        result.setBlockRule(styleFilter.match(request));
        if (result.getBlockRule() == null) {
            // All matching redirect-bucket rules are scanned, and the last rule of each kind wins.
            // A rule whose options are exactly "none" is set aside, an exception is remembered,
            // and anything else becomes the block rule.
            List list = imageFilter.matchRules(request);
            FilterRule noneRule = null;
            if (list.size() != 0) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    FilterRule filterRule = (FilterRule) it.next();
                    if ("none".equals(filterRule.getOptions())) {
                        noneRule = filterRule;
                    } else if (filterRule.isException()) {
                        exceptionRule = filterRule;
                    } else {
                        result.setBlockRule(filterRule);
                    }
                }
            }
            // With no redirect block, the default bucket decides. If a default rule matched and a
            // redirect exception was seen, that exception rule replaces it as the block rule.
            if (result.getBlockRule() == null) {
                result.setBlockRule(defaultFilter.match(request));
                if (exceptionRule != null && result.getBlockRule() != null) {
                    result.setBlockRule(exceptionRule);
                }
            }
            // Exceptions are looked up only when something would block, unless isDiff asks for the
            // allow rule on every request.
            if (result.getBlockRule() != null || isDiff) {
                result.setAllowRule(scriptFilter.match(request));
            }
            // exceptionRule now carries the "none" rule into the check below. When an important
            // rule matched, it stays null and that check is skipped.
            exceptionRule = noneRule;
        }
        // A redirect block with no exception is cancelled by a matched "none" rule, which becomes
        // the allow rule and turns shouldBlock false.
        if (result.getBlockRule() != null && result.getAllowRule() == null && result.getBlockRule().isRedirect() && exceptionRule != null) {
            result.setAllowRule(exceptionRule);
        }
        result.setShouldBlock(result.getAllowRule() == null && result.getBlockRule() != null);
        return result;
    }

    /**
     * Same layering as matchRequest, but with no host stage and no redirect bucket: important
     * rules first, then default rules, then exceptions.
     */
    public AdBlockResult matchSpecialRequest(ResourceRequest request, boolean isDiff) {
        if (!ready.get()) {
            return null;
        }
        AdBlockResult result = new AdBlockResult();
        result.setBlockRule(styleFilter.match(request));
        if (result.getBlockRule() == null) {
            result.setBlockRule(defaultFilter.match(request));
            if (result.getBlockRule() != null || isDiff) {
                if (scriptFilter != null) {
                    result.setAllowRule(scriptFilter.match(request));
                }
                // A redirect block on a disabled site returns a final result that does not block,
                // skipping the final decision below.
                if (result.getAllowRule() == null && result.getBlockRule() != null && result.getBlockRule().isRedirect() && isDisabledHost(AppUtils.hashOf(AppUtils.getDomainName(request.getUrl())))) {
                    result.setShouldBlock(false);
                    result.setFinal(true);
                    return result;
                }
            }
        }
        result.setShouldBlock(result.getAllowRule() == null && result.getBlockRule() != null);
        return result;
    }

    public boolean isReady() {
        return this.ready.get();
    }

    public boolean hasSpecialRule() {
        return this.specialRuleFound;
    }

    /**
     * The parsed rules end up in the cache files rather than in memory: the save methods clear the
     * input lists, and the final reset releases and nulls every collection. Cancellation is
     * checked between sources and before any file is written, and the method returns early while
     * still running reset.
     */
    public void loadFilters(Context context, List sourceList, CancelSignal cancelSignal) throws InterruptedException {
        try {
            setBackgroundPriority();
            this.ready.set(false);
            this.cosmeticReady.set(false);
            AppSettings autoDownloadSettings = AppUtils.getSettings(context);
            this.specialRuleFound = false;
            seenRules.clear();
            ArrayList defaultList = new ArrayList();
            ArrayList scriptList = new ArrayList();
            ArrayList styleList = new ArrayList();
            ArrayList imageList = new ArrayList();
            ArrayList specialList = new ArrayList();
            ArrayList cosmeticList = new ArrayList();
            HashSet hostSet = new HashSet();
            if (sourceList.size() > 0) {
                // sqlCancelled is set by the writer when it fails, and it stops appendFilterRow
                // from adding rows. sqlCancelledRef is this thread's request for the writer to
                // stop. sqlLatch opens when the writer thread ends.
                AtomicBoolean sqlCancelled = new AtomicBoolean(false);
                AtomicBoolean sqlCancelledRef = new AtomicBoolean(false);
                CountDownLatch sqlLatch = new CountDownLatch(1);
                SqlQueue sqlQueue = new SqlQueue();
                FilterParseListener sqlObserver = null;
                try {
                    // The SQL mirror runs only when idm_pref_adblock_filter_text is on (it
                    // defaults to on) and a database is available. Otherwise sqlObserver stays
                    // null and parsing has no listener.
                    if (autoDownloadSettings.getBoolean("idm_pref_adblock_filter_text", true)) {
                        FilterDatabase filterDatabase = DownloadUtils.getFilterDatabase(context);
                        if (filterDatabase != null) {
                            StringBuilder sqlBuilder = new StringBuilder();
                            AtomicInteger sqlCounter = new AtomicInteger(0);
                            ExecutorService sqlExecutor = Executors.newSingleThreadExecutor();
                            // The writer runs on its own thread. shutdown only stops new tasks, so
                            // this writer keeps running until it is told to stop.
                            sqlExecutor.execute(() -> runSqlWriter(filterDatabase, sqlCancelledRef, sqlCancelled, cancelSignal, sqlQueue, sqlBuilder, sqlLatch));
                            sqlExecutor.shutdown();
                            // The observer runs on this parsing thread. It is the only code
                            // appending to sqlBuilder until parsing ends, and the writer reads the
                            // builder only after sqlCancelledRef is set.
                            sqlObserver = (id, rule) -> appendFilterRow(sqlCancelled, sqlBuilder, sqlCounter, sqlQueue, id, rule);
                        }
                    }
                } catch (Throwable exception) {
                    exception.printStackTrace();
                }
                // Disabled sources are skipped, and a cancel stops the loop. Rules gathered so far
                // are then dropped by the cancel check that follows.
                for (AdblockFilterSource filterSource : (List<AdblockFilterSource>) sourceList) {
                    if (filterSource.isDisabled()) {
                        continue;
                    }
                    if (cancelSignal.isCancelled()) {
                        break;
                    }
                    parseSubscription(context, filterSource, cancelSignal, defaultList, scriptList, styleList, imageList, specialList, cosmeticList, hostSet, false, autoDownloadSettings, sqlObserver);
                }
                // Cleared only after the last source, which is what lets duplicates between
                // different lists be dropped.
                this.seenRules.clear();
                if (sqlObserver != null) {
                    // Order matters: wait for the queued statements, then request a stop, then
                    // wait for the writer to insert the final partial batch and commit. On cancel,
                    // nothing is awaited.
                    if (!sqlCancelled.get()) {
                        // let the writer drain the queue before telling it to stop
                        while (!cancelSignal.isCancelled() && !sqlCancelled.get() && sqlQueue.size() > 0) {
                            SystemClock.sleep(50);
                        }
                        sqlCancelledRef.set(true);
                        if (!cancelSignal.isCancelled()) {
                            sqlLatch.await();
                        }
                    }
                    sqlQueue.flush();
                }
            }
            if (cancelSignal.isCancelled()) {
                return;
            }
            // The host, network and cosmetic cache files all go into this directory.
            File directory = ((Context) AppUtils.getLocalizedContext(context, AppUtils.getAppContext())).getFilesDir();
            try {
                // Written first. saveHostHashes empties hostSet when it is done.
                saveHostHashes(directory, hostSet);
            } catch (Throwable exception) {
                exception.printStackTrace();
            }
            // The cosmetic set is built and written on a second thread while this thread builds
            // and writes the network buckets. The latch holds this method until both are done.
            CountDownLatch cosmeticLatch = new CountDownLatch(1);
            ExecutorService executor = Executors.newFixedThreadPool(1);
            try {
                executor.execute(() -> saveCosmeticFiltersAsync(directory, cosmeticList, cancelSignal, cosmeticLatch));
                try {
                    saveNetworkFilters(directory, defaultList, scriptList, styleList, imageList, specialList, cancelSignal);
                } catch (Throwable exception) {
                    exception.printStackTrace();
                }
                cosmeticLatch.await();
            } finally {
                try {
                    // shutdownNow runs even if the await is interrupted, so the worker thread does
                    // not outlive the call.
                    executor.shutdownNow();
                } catch (Throwable exception) {
                    exception.printStackTrace();
                }
            }
        } finally {
            try {
                // Runs even after a successful parse, which leaves the manager empty with both
                // flags false.
                reset();
            } catch (Throwable exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Fields are not cleared first, so a bucket that cancellation stops from being rebuilt keeps
     * the object it held before. The finally block always leaves every field non-null and both
     * flags true, even after an exception or a cancel.
     */
    public void loadFromDatabase(Context context, CancelSignal cancelSignal) {
        this.ready.set(false);
        this.cosmeticReady.set(false);
        try {
            this.specialRuleFound = false;
            seenRules.clear();
            ArrayList defaultArrayList = new ArrayList();
            ArrayList scriptArrayList = new ArrayList();
            ArrayList styleArrayList = new ArrayList();
            ArrayList imageArrayList = new ArrayList();
            ArrayList specialArrayList = new ArrayList();
            ArrayList cosmeticArrayList = new ArrayList();
            HashSet hostSet = new HashSet();
            // Only the subscription stored under AppUtils.uuidKey is used. It is parsed with
            // isDiff true so each rule keeps its raw text, and with no SQL listener.
            AdblockFilterSource filterSource = DownloadManager2.getInstance(context).getFilterSubscription(AppUtils.uuidKey);
            if (filterSource != null && filterSource.isEnabled()) {
                this.parseSubscription(context, filterSource, cancelSignal, defaultArrayList, scriptArrayList, styleArrayList, imageArrayList, specialArrayList, cosmeticArrayList, hostSet, true, AppUtils.getSettings(context), null);
                this.seenRules.clear();
            }
            try {
                if (AppUtils.isManualFilterEnabled()) {
                    FilterDatabase filterDatabase = DownloadUtils.getFilterDatabase(context);
                    if (filterDatabase != null) {
                        try {
                            // These callbacks do not consult seenRules, so a manual rule that
                            // repeats a subscription rule is added again. Each entry that fails to
                            // parse is logged and skipped, and the total count is ignored.
                            filterDatabase.readFilters(new FilterCallback() {
                                @Override
                                public void totalCount(int totalCount) {
                                }

                                @Override
                                public void processCosmeticFilter(String filter) {
                                    try {
                                        CosmeticFilter cosmeticFilter = CosmeticFilter.parse(filter);
                                        if (cosmeticFilter != null) {
                                            cosmeticFilter.setRawText(filter);
                                            cosmeticArrayList.add(cosmeticFilter);
                                        }
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }

                                @Override
                                public void processNetworkFilter(String filter) {
                                    try {
                                        FilterRule filterRule = FilterRule.parse(filter);
                                        if (filterRule != null) {
                                            filterRule.setRaw(filter);
                                            // Same routing as parseSubscription: hiding options
                                            // take precedence over exception, important and redirect,
                                            // and everything else goes to the default list.
                                            if (filterRule.hasSpecialOption()) {
                                                specialArrayList.add(filterRule);
                                            } else if (filterRule.isException()) {
                                                scriptArrayList.add(filterRule);
                                            } else if (filterRule.isImportant()) {
                                                styleArrayList.add(filterRule);
                                            } else if (filterRule.isRedirect()) {
                                                imageArrayList.add(filterRule);
                                            } else {
                                                defaultArrayList.add(filterRule);
                                            }
                                            if (filterRule.hasSpecialOption()) {
                                                AdFilterManager.this.specialRuleFound = true;
                                            }
                                        }
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }

                                @Override
                                public void processNetworkHost(String host) {
                                    try {
                                        hostSet.add(AppUtils.hashOf(host));
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }
                            }, cancelSignal);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
                if (!cancelSignal.isCancelled()) {
                    // Each bucket is built only if no cancel was seen after the previous one, so a
                    // cancel leaves the later fields as they were. The finally block below then
                    // fills any that are null.
                    this.specialFilter = new BadFilterCollection(specialArrayList, cancelSignal, badFilter);
                    if (!cancelSignal.isCancelled()) {
                        this.scriptFilter = new BadFilterCollection(scriptArrayList, cancelSignal, badFilter);
                        if (!cancelSignal.isCancelled()) {
                            this.styleFilter = new BadFilterCollection(styleArrayList, cancelSignal, badFilter);
                            if (!cancelSignal.isCancelled()) {
                                this.imageFilter = new BadFilterCollection(imageArrayList, cancelSignal, badFilter);
                                if (!cancelSignal.isCancelled()) {
                                    this.defaultFilter = new BadFilterCollection(defaultArrayList, cancelSignal, badFilter);
                                    if (!cancelSignal.isCancelled()) {
                                        // The local set itself becomes the live host set, with no
                                        // copy made.
                                        this.hostHashes = hostSet;
                                        if (!cancelSignal.isCancelled()) {
                                            this.cosmeticFilters = new CosmeticFilterSet(cosmeticArrayList, cancelSignal);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } finally {
                // Emptied whether or not the cosmetic set was built.
                cosmeticArrayList.clear();
            }
        } finally {
            // Guarantees non-null collections before the flags go up, so the matchers never find a
            // missing bucket.
            if (this.specialFilter == null) {
                ArrayList newFilters = new ArrayList(0);
                this.specialFilter = new BadFilterCollection(newFilters, cancelSignal, badFilter);
            }
            if (this.scriptFilter == null) {
                ArrayList newFilters2 = new ArrayList(0);
                this.scriptFilter = new BadFilterCollection(newFilters2, cancelSignal, badFilter);
            }
            if (this.styleFilter == null) {
                ArrayList newFilters3 = new ArrayList(0);
                this.styleFilter = new BadFilterCollection(newFilters3, cancelSignal, badFilter);
            }
            if (this.imageFilter == null) {
                ArrayList newFilters4 = new ArrayList(0);
                this.imageFilter = new BadFilterCollection(newFilters4, cancelSignal, badFilter);
            }
            if (this.defaultFilter == null) {
                ArrayList newFilters5 = new ArrayList(0);
                this.defaultFilter = new BadFilterCollection(newFilters5, cancelSignal, badFilter);
            }
            if (this.hostHashes == null) {
                this.hostHashes = new HashSet(0);
            }
            if (this.cosmeticFilters == null) {
                ArrayList newFilters6 = new ArrayList(0);
                this.cosmeticFilters = new CosmeticFilterSet(newFilters6, cancelSignal);
            }
            this.ready.set(true);
            this.cosmeticReady.set(true);
        }
    }

    /**
     * Reads the three cache files written by loadFilters. The network and host fields are
     * finalized and ready is set before the cosmetic file is read, so network matching can start
     * first. An exception from the network file still sets ready, then propagates and skips the
     * cosmetic stage, leaving cosmeticReady false.
     */
    public static void loadFromFiles(Context context, AdFilterManager manager, boolean isDiff) throws Exception {
        manager.ready.set(false);
        manager.cosmeticReady.set(false);
        File filesDir = ((Context) AppUtils.getLocalizedContext(context, AppUtils.getAppContext())).getFilesDir();
        File networkFile = new File(filesDir, "abnfp.bin");
        File hostsFile = new File(filesDir, "abnhp.bin");
        File cosmeticFile = new File(filesDir, "abcfp.bin");
        // Used only when building empty collections, which have nothing to cancel.
        CancelSignal cancelSignal = () -> neverCancelled();
        boolean loadedAny = false;
        try {
            // File.length is 0 both for an empty file and for a missing one, so either case skips
            // this stage.
            if (networkFile.length() > 0) {
                RandomAccessFile randomAccessFile = new RandomAccessFile(networkFile, "r");
                byte[] data = new byte[(int) randomAccessFile.length()];
                randomAccessFile.readFully(data);
                AppUtils.closeQuietly(randomAccessFile);
                BinaryBuffer buffer = BinaryBuffer.wrap(data);
                // The read order must mirror saveNetworkFilters: version, flag, then special,
                // script, style, image and default.
                manager.version = buffer.readInt();
                manager.specialRuleFound = buffer.readFlag() == 1;
                manager.specialFilter = BadFilterCollection.read(buffer, manager.badFilter);
                manager.scriptFilter = BadFilterCollection.read(buffer, manager.badFilter);
                manager.styleFilter = BadFilterCollection.read(buffer, manager.badFilter);
                manager.imageFilter = BadFilterCollection.read(buffer, manager.badFilter);
                manager.defaultFilter = BadFilterCollection.read(buffer, manager.badFilter);
                buffer.close();
                loadedAny = true;
            }
            // The first attempt reads through BinaryBuffer: a version, a count, then that many
            // ints. Any failure falls through to the byte-level reader below.
            if (hostsFile.length() > 0) {
                int readVersion = 1;
                Set hashSet = null;
                ReadFullyFile input = null;
                boolean parsed = false;
                try {
                    input = new ReadFullyFile(hostsFile, "r");
                    byte[] data = new byte[(int) input.length()];
                    input.readFully(data);
                    AppUtils.closeQuietly(input);
                    BinaryBuffer buffer = BinaryBuffer.wrap(data);
                    readVersion = buffer.readInt();
                    int readCount = buffer.readCount();
                    hashSet = new HashSet(readCount);
                    for (int i = 0; i < readCount; i++) {
                        hashSet.add(buffer.readInt());
                    }
                    buffer.close();
                    parsed = true;
                } catch (Throwable ignored) {
                }
                if (!parsed) {
                    // Fallback: read the header and the raw 4-byte hashes directly
                    try {
                        AppUtils.closeQuietly(input);
                        input = new ReadFullyFile(hostsFile, "r");
                        byte[] versionBytes = new byte[4];
                        input.readBytes(versionBytes);
                        readVersion = CodedSize.decodeInt(versionBytes);
                        // One count byte is read. Read back as a byte, the value 0xFF is -1 and
                        // means that the real count follows in four bytes. For example, a byte of
                        // 0x2A means 42 hashes follow directly.
                        int count = input.read();
                        // 0xFF marks a count stored in the following 4 bytes
                        if (((byte) count) == -1) {
                            byte[] countBytes = new byte[4];
                            input.readBytes(countBytes);
                            count = CodedSize.decodeInt(countBytes);
                        }
                        // The set may hold hashes from the failed first attempt, so it is emptied
                        // before the second read.
                        if (hashSet != null) {
                            hashSet.clear();
                        } else {
                            hashSet = new HashSet(count);
                        }
                        byte[] chunk = new byte[8192];
                        while (true) {
                            int length = input.readBytes(chunk);
                            if (length == -1) {
                                break;
                            }
                            // Each four consecutive bytes become one hash, the same grouping that
                            // saveHostHashes writes.
                            for (int i = 0; i < length; i += 4) {
                                hashSet.add(CodedSize.bytesToInt(chunk[i], chunk[i + 1], chunk[i + 2], chunk[i + 3]));
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    } finally {
                        AppUtils.closeQuietly(input);
                    }
                }
                // If both attempts failed, hashSet may still be null. The finally block below then
                // replaces it with an empty set.
                manager.hostsVersion = readVersion;
                manager.hostHashes = hashSet;
                loadedAny = true;
            }
        } finally {
            if (manager.specialFilter == null) {
                ArrayList newFilters = new ArrayList(0);
                manager.specialFilter = new BadFilterCollection(newFilters, cancelSignal, manager.badFilter);
            }
            if (manager.scriptFilter == null) {
                ArrayList newFilters2 = new ArrayList(0);
                manager.scriptFilter = new BadFilterCollection(newFilters2, cancelSignal, manager.badFilter);
            }
            if (manager.styleFilter == null) {
                ArrayList newFilters3 = new ArrayList(0);
                manager.styleFilter = new BadFilterCollection(newFilters3, cancelSignal, manager.badFilter);
            }
            if (manager.imageFilter == null) {
                ArrayList newFilters4 = new ArrayList(0);
                manager.imageFilter = new BadFilterCollection(newFilters4, cancelSignal, manager.badFilter);
            }
            if (manager.defaultFilter == null) {
                ArrayList newFilters5 = new ArrayList(0);
                manager.defaultFilter = new BadFilterCollection(newFilters5, cancelSignal, manager.badFilter);
            }
            if (manager.hostHashes == null) {
                manager.hostHashes = new HashSet(0);
            }
            manager.ready.set(true);
        }
        try {
            if (cosmeticFile.length() > 0) {
                RandomAccessFile randomAccessFile = new RandomAccessFile(cosmeticFile, "r");
                byte[] data = new byte[(int) randomAccessFile.length()];
                randomAccessFile.readFully(data);
                AppUtils.closeQuietly(randomAccessFile);
                BinaryBuffer buffer = BinaryBuffer.wrap(data);
                manager.cosmeticVersion = buffer.readInt();
                manager.cosmeticFilters = CosmeticFilterSet.read(buffer);
                buffer.close();
                loadedAny = true;
            }
        } finally {
            // Same guarantee as above for the cosmetic set, so cosmeticReady never goes up over a
            // null set.
            if (manager.cosmeticFilters == null) {
                ArrayList newFilters6 = new ArrayList(0);
                manager.cosmeticFilters = new CosmeticFilterSet(newFilters6, cancelSignal);
            }
            manager.cosmeticReady.set(true);
        }
        // When no cache file had data and isDiff is set, the exception tells the caller to parse
        // the sources. Both flags are already true with empty collections at that point.
        if (!loadedAny && isDiff) {
            throw new Exception("Source files parsing required");
        }
    }

    /**
     * Any throwable reads as not disabled, so a lookup failure never blocks matching.
     */
    public final boolean isDisabledHost(int hash) {
        try {
            return this.disabledHosts.contains(hash);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Builds the five buckets into the fields, then writes them to the network cache file. A
     * cancel after any build returns before the file is opened. The finally block clears every
     * input list and releases every bucket, so the fields end up holding released collections
     * until reset nulls them.
     */
    public final void saveNetworkFilters(File outputDir, List defaultRules, List scriptRules, List styleRules, List imageRules, List specialRules, CancelSignal cancelSignal) {
        RandomAccessFile outputFile = null;
        try {
            specialFilter = new BadFilterCollection(specialRules, cancelSignal, badFilter);
            if (cancelSignal.isCancelled()) {
                return;
            }
            scriptFilter = new BadFilterCollection(scriptRules, cancelSignal, badFilter);
            if (cancelSignal.isCancelled()) {
                return;
            }
            styleFilter = new BadFilterCollection(styleRules, cancelSignal, badFilter);
            if (cancelSignal.isCancelled()) {
                return;
            }
            imageFilter = new BadFilterCollection(imageRules, cancelSignal, badFilter);
            if (cancelSignal.isCancelled()) {
                return;
            }
            defaultFilter = new BadFilterCollection(defaultRules, cancelSignal, badFilter);
            if (cancelSignal.isCancelled()) {
                return;
            }
            // The buffer is sized as the sum of the five serialized sizes plus fixed headroom for
            // the header.
            BinaryBuffer output = BinaryBuffer.allocate(specialFilter.serializedSize() + 5 + scriptFilter.serializedSize() + styleFilter.serializedSize() + imageFilter.serializedSize() + defaultFilter.serializedSize() + 10240);
            // The write order is the contract that loadFromFiles reads back: version, flag, then
            // special, script, style, image and default. Each bucket is released right after it is
            // written.
            output.writeInt(version);
            output.writeFlag(specialRuleFound ? 1 : 0);
            specialFilter.writeTo(output);
            specialFilter.release();
            scriptFilter.writeTo(output);
            scriptFilter.release();
            styleFilter.writeTo(output);
            styleFilter.release();
            imageFilter.writeTo(output);
            imageFilter.release();
            defaultFilter.writeTo(output);
            defaultFilter.release();
            File finalFile = new File(outputDir, "abnfp.bin");
            outputFile = new RandomAccessFile(finalFile, "rw");
            // A wrapped buffer writes only its first size() bytes. Otherwise the whole backing
            // array is written.
            if (output.isWrapped()) {
                outputFile.write(output.output.buffer, 0, output.size());
            } else {
                outputFile.write(output.output.buffer);
            }
            output.close();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            specialRules.clear();
            scriptRules.clear();
            styleRules.clear();
            imageRules.clear();
            defaultRules.clear();
            if (specialFilter != null) {
                specialFilter.release();
            }
            if (scriptFilter != null) {
                scriptFilter.release();
            }
            if (styleFilter != null) {
                styleFilter.release();
            }
            if (imageFilter != null) {
                imageFilter.release();
            }
            if (defaultFilter != null) {
                defaultFilter.release();
            }
            AppUtils.closeQuietly(outputFile);
        }
    }

    /**
     * Runs on the executor thread at background priority. The latch is counted down in finally, so
     * loadFilters' await returns even when saving fails or is cancelled.
     */
    public final void saveCosmeticFiltersAsync(File outputDir, List cosmeticRules, CancelSignal cancelSignal, CountDownLatch latch) {
        try {
            setBackgroundPriority();
            saveCosmeticFilters(outputDir, cosmeticRules, cancelSignal);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            latch.countDown();
        }
    }

    /**
     * Mirrors saveNetworkFilters for the cosmetic file: the cosmetic version, then the set. The
     * input list is cleared and the set released whatever happens.
     */
    public final void saveCosmeticFilters(File outputDir, List cosmeticRules, CancelSignal cancelSignal) {
        RandomAccessFile outputFile = null;
        try {
            cosmeticFilters = new CosmeticFilterSet(cosmeticRules, cancelSignal);
            if (cancelSignal.isCancelled()) {
                return;
            }
            BinaryBuffer output = BinaryBuffer.allocate(cosmeticFilters.serializedSize() + 10244);
            output.writeInt(cosmeticVersion);
            cosmeticFilters.writeTo(output);
            cosmeticFilters.release();
            File finalFile = new File(outputDir, "abcfp.bin");
            outputFile = new RandomAccessFile(finalFile, "rw");
            if (output.isWrapped()) {
                outputFile.write(output.output.buffer, 0, output.size());
            } else {
                outputFile.write(output.output.buffer);
            }
            output.close();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            cosmeticRules.clear();
            if (cosmeticFilters != null) {
                cosmeticFilters.release();
            }
            AppUtils.closeQuietly(outputFile);
        }
    }

    /**
     * Writes the header through CodedSize, then four bytes per hash, high byte first. For example,
     * 0x01020304 is written as 01 02 03 04. The caller's set is cleared in finally.
     */
    public final void saveHostHashes(File outputDir, Set hostHashes) {
        RandomAccessFile outputFile = null;
        try {
            File output = new File(outputDir, "abnhp.bin");
            outputFile = new RandomAccessFile(output, "rw");
            outputFile.write(CodedSize.encodeVersion(hostsVersion));
            outputFile.write(CodedSize.encodeCount(hostHashes.size()));
            if (hostHashes.size() > 0) {
                try {
                    // One buffer holds every hash, so 1000 hosts take 4000 bytes. index starts at
                    // -1 because every store pre-increments it.
                    byte[] buffer = new byte[hostHashes.size() * 4];
                    int index = -1;
                    Iterator iterator = hostHashes.iterator();
                    while (iterator.hasNext()) {
                        Integer hostHash = (Integer) iterator.next();
                        buffer[++index] = (byte) (hostHash >>> 24);
                        buffer[++index] = (byte) (hostHash >>> 16);
                        buffer[++index] = (byte) (hostHash >>> 8);
                        buffer[++index] = hostHash.byteValue();
                    }
                    outputFile.write(buffer);
                } catch (Throwable throwable) {
                    // one large buffer failed, rewrite the file in fixed-size chunks
                    AppUtils.closeQuietly(outputFile);
                    AppUtils.deleteFile(output);
                    outputFile = new RandomAccessFile(new File(outputDir, "abnhp.bin"), "rw");
                    outputFile.write(CodedSize.encodeVersion(hostsVersion));
                    outputFile.write(CodedSize.encodeCount(hostHashes.size()));
                    byte[] buffer = new byte[8192];
                    int index = -1;
                    Iterator iterator = hostHashes.iterator();
                    while (iterator.hasNext()) {
                        Integer hostHash = (Integer) iterator.next();
                        // After 2048 hashes, index sits at 8191, the buffer is full and is
                        // written, and index goes back to -1. The last partial buffer is written
                        // as index + 1 bytes.
                        if (index >= 8191) {
                            outputFile.write(buffer);
                            index = -1;
                        }
                        int i = index + 1;
                        buffer[i] = (byte) (hostHash >>> 24);
                        buffer[++i] = (byte) (hostHash >>> 16);
                        buffer[++i] = (byte) (hostHash >>> 8);
                        buffer[++i] = hostHash.byteValue();
                        index = i;
                    }
                    if (index != -1) {
                        outputFile.write(buffer, 0, index + 1);
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            hostHashes.clear();
            AppUtils.closeQuietly(outputFile);
        }
    }

    /**
     * The file is read as a zip, and only its first entry is read. Each trimmed line is classified
     * by CodedSize.parseLine, which also fills lineBuilder with the text that is hashed for hosts
     * lines. Duplicates by hash are dropped from the lists and from the listener but still
     * counted. A cancel returns without storing the rule count or updating the subscription.
     */
    public final void parseSubscription(Context context, AdblockFilterSource filterSource, CancelSignal cancelSignal, List defaultRules, List scriptRules, List styleRules, List imageRules, List specialRules, List cosmeticRules, Set hostHashes, boolean isDiff, AppSettings settings, FilterParseListener parseListener) {
        SmartFile file = new SmartFile(filterSource.getFile(true));
        if (!file.exists()) {
            return;
        }
        int index = 0;
        BufferedReader reader = null;
        try {
            try {
                ZipInputStream zipInput = new ZipInputStream(file.openInputStream());
                reader = new BufferedReader(new InputStreamReader(zipInput));
                zipInput.getNextEntry();
                StringBuilder lineBuilder = new StringBuilder();
                String rawLine;
                while ((rawLine = reader.readLine()) != null) {
                    try {
                        if (cancelSignal.isCancelled()) {
                            return;
                        }
                        rawLine = rawLine.trim();
                        FilterListType filterType = CodedSize.parseLine(rawLine, lineBuilder);
                        if (filterType == FilterListType.HOSTS) {
                            hostHashes.add(AppUtils.hashOf(lineBuilder));
                            index++;
                        } else if (filterType == FilterListType.NETWORK) {
                            FilterRule filterRule = FilterRule.parse(rawLine);
                            if (filterRule != null) {
                                if (!seenRules.contains(filterRule.getHash())) {
                                    // Raw text is kept on the rule only when isDiff asks for it.
                                    if (isDiff) {
                                        filterRule.setRaw(rawLine);
                                    }
                                    seenRules.add(filterRule.getHash());
                                    // Element-hiding options win over the other kinds, so an
                                    // exception with $generichide goes to specialRules.
                                    if (filterRule.hasSpecialOption()) {
                                        specialRules.add(filterRule);
                                    } else if (filterRule.isException()) {
                                        scriptRules.add(filterRule);
                                    } else if (filterRule.isImportant()) {
                                        styleRules.add(filterRule);
                                    } else if (filterRule.isRedirect()) {
                                        imageRules.add(filterRule);
                                    } else {
                                        defaultRules.add(filterRule);
                                    }
                                    if (filterRule.hasSpecialOption()) {
                                        specialRuleFound = true;
                                    }
                                    // The hash doubles as the database row id. Duplicates never
                                    // reach this call, so one run never inserts the same id twice.
                                    if (parseListener != null) {
                                        parseListener.onFilterParsed(filterRule.getHash(), rawLine);
                                    }
                                }
                                index++;
                            }
                        } else if (filterType == FilterListType.COSMETIC) {
                            CosmeticFilter cosmeticFilter = CosmeticFilter.parse(rawLine);
                            if (cosmeticFilter != null) {
                                if (!seenRules.contains(cosmeticFilter.getHash())) {
                                    if (isDiff) {
                                        cosmeticFilter.setRawText(rawLine);
                                    }
                                    seenRules.add(cosmeticFilter.getHash());
                                    cosmeticRules.add(cosmeticFilter);
                                    if (parseListener != null) {
                                        parseListener.onFilterParsed(cosmeticFilter.getHash(), rawLine);
                                    }
                                }
                                index++;
                            }
                        }
                    } catch (Throwable throwable) {
                        // A line that fails is logged with its text and skipped, and parsing
                        // continues with the next line.
                        Log.e("ABParserError", rawLine + " -> " + throwable.getMessage());
                        throwable.printStackTrace();
                    }
                }
                // The count covers hosts lines and every parsed rule, duplicates included. After a
                // read failure, it is the count reached so far.
                filterSource.setRuleCount(index);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                filterSource.setRuleCount(index);
            }
            try {
                // Saves the updated rule count, and a failure here is only logged.
                DownloadManager2.getInstance(context).updateSubscription(filterSource);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } finally {
            AppUtils.closeQuietly(reader);
        }
    }

    /**
     * Parses the sources into the cache files (see loadFilters).
     */
    public void parseSources(Context context, List sourceList, CancelSignal cancelSignal) throws InterruptedException {
        // Runs the full loadFilters pass, so results land in the cache files and the in-memory
        // state is reset afterwards.
        loadFilters(context, sourceList, cancelSignal);
    }

    public void update(Context context, List sourceList, CancelSignal cancelSignal) throws InterruptedException {
        // Same call as parseSources.
        loadFilters(context, sourceList, cancelSignal);
    }

    /**
     * Serves as the cancel signal in loadFromFiles, which has nothing to cancel.
     */
    public static boolean neverCancelled() {
        return false;
    }

    /**
     * 0 is Android's default thread priority. A failure to set it is ignored.
     */
    public static void setBackgroundPriority() {
        try {
            android.os.Process.setThreadPriority(0);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Empties the filters table and then, inside one batch, polls the queue and runs each
     * statement, sleeping 50 ms whenever the queue is empty. The loop ends on a stop request, on
     * cancel, or on the first failure, which sets sqlCancelled and makes appendFilterRow stop
     * adding rows. The latch is always counted down.
     */
    public static void runSqlWriter(FilterDatabase filterDatabase, AtomicBoolean sqlCancelledRef, AtomicBoolean sqlCancelled, CancelSignal cancelSignal, SqlQueue sqlQueue, StringBuilder sqlBuilder, CountDownLatch sqlLatch) {
        try {
            SQLiteDatabase db = filterDatabase.getWritableDatabase();
            boolean transactionStarted = filterDatabase.beginBatch();
            try {
                db.delete("filters", null, null);
                while (!sqlCancelledRef.get() && !sqlCancelled.get() && !cancelSignal.isCancelled()) {
                    try {
                        String sql = (String) sqlQueue.poll();
                        if (!TextUtils.isEmpty(sql)) {
                            db.execSQL(sql);
                        } else {
                            SystemClock.sleep(50);
                        }
                    } catch (Throwable throwable) {
                        sqlCancelled.set(true);
                        throwable.printStackTrace();
                    }
                }
                try {
                    // Runs only after a clean stop. It inserts the partial batch left in
                    // sqlBuilder and commits. For example, "select 5 as _id, 'a' as filter union
                    // all select " is cut to end at "as filter".
                    if (!sqlCancelled.get() && !cancelSignal.isCancelled()) {
                        if (sqlBuilder.length() > 0) {
                            db.execSQL(sqlBuilder.substring(0, sqlBuilder.length() - 18));
                            sqlBuilder.setLength(0);
                        }
                        filterDatabase.commitBatch(transactionStarted);
                    }
                } catch (Throwable throwable) {
                    sqlCancelled.set(true);
                    throwable.printStackTrace();
                }
            } finally {
                // The batch is always ended. Whether the rows stay depends on whether commitBatch
                // ran.
                filterDatabase.endBatch(transactionStarted);
            }
        } catch (Throwable throwable) {
            sqlCancelled.set(true);
            throwable.printStackTrace();
        } finally {
            sqlLatch.countDown();
        }
    }

    // Rows are batched into one multi-row insert; the trailing " union all select " (18 chars) is cut off before queueing.
    public static void appendFilterRow(AtomicBoolean sqlCancelled, StringBuilder sqlBuilder, AtomicInteger sqlCounter, SqlQueue sqlQueue, int filterId, String ruleText) {
        // Once the writer has failed, rows are dropped.
        if (sqlCancelled.get()) {
            return;
        }
        if (sqlBuilder.length() == 0) {
            sqlBuilder.append("insert into filters(_id, filter) select ");
        }
        sqlBuilder.append(filterId);
        sqlBuilder.append(" as _id, '");
        // Single quotes are doubled for the SQL literal, so it's becomes 'it''s'.
        sqlBuilder.append(ruleText.replace("'", "''"));
        sqlBuilder.append("' as filter union all select ");
        // The counter passes 450 on the 451st row, so each queued statement carries 451 rows. The
        // counter and builder are then reset for the next statement.
        if (sqlCounter.incrementAndGet() > 450) {
            sqlCounter.set(0);
            sqlQueue.add(sqlBuilder.substring(0, sqlBuilder.length() - 18));
            sqlBuilder.setLength(0);
        }
    }

    /**
     * Adds to the live set. Before any load, hostHashes is null, and the resulting exception is
     * ignored.
     */
    public void addHostHash(String host) {
        try {
            this.hostHashes.add(AppUtils.hashOf(host));
        } catch (Throwable ignored) {
        }
    }

    public void removeDisabledHost(int hash) {
        try {
            this.disabledHosts.remove(hash);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The rules in the special bucket that match a request built from the URL decide the two
     * booleans passed to the cosmetic match. The first is true only when booleanFlag5 is set and
     * at least one $generichide rule matched. The second is true only when a $specifichide rule
     * matched. An unsupported rule forces both to false.
     */
    public CosmeticMatchResult matchCosmetic(int requestHash, String url, String[] selectors, String[] specificSelectors, String[] highSelectors, boolean booleanFlag1, boolean booleanFlag2, boolean booleanFlag3, boolean booleanFlag4, boolean booleanFlag5) {
        String domain;
        String host;
        if (!cosmeticReady.get()) {
            return null;
        }
        ResourceRequest request = null;
        try {
            // If the request cannot be built, no special rules are checked, so both values passed
            // on are false.
            request = ResourceRequest.create(requestHash, "", url, null, null, null, null, null, null, null, null, null);
        } catch (Throwable ignored) {
        }
        List matchingRules = request != null ? specialFilter.matchRules(request) : new ArrayList(0);
        List thirdPartyRules = new ArrayList();
        List firstPartyRules = new ArrayList();
        Iterator iterator = matchingRules.iterator();
        boolean thirdPartyEnabled = booleanFlag5;
        boolean firstPartyEnabled = true;
        while (iterator.hasNext()) {
            FilterRule filterRule = (FilterRule) iterator.next();
            // A hiding option on a rule that is no exception is unsupported: it turns off both
            // paths and stops the scan. Otherwise $specifichide and $generichide are collected.
            if (filterRule.isUnsupported()) {
                thirdPartyEnabled = false;
                firstPartyEnabled = false;
                break;
            }
            if (filterRule.isSpecificHide()) {
                firstPartyRules.add(filterRule);
            }
            if (filterRule.isGenericHide()) {
                thirdPartyRules.add(filterRule);
            }
        }
        // Generic hiding is turned off when booleanFlag5 is set and a $generichide rule matched;
        // specific hiding when a $specifichide rule matched.
        if (thirdPartyEnabled) {
            thirdPartyEnabled = !CodedSize.isEmpty(thirdPartyRules);
        }
        if (firstPartyEnabled) {
            firstPartyEnabled = !CodedSize.isEmpty(firstPartyRules);
        }
        // A URL with no host matches with empty host and domain strings.
        if (!TextUtils.isEmpty(url) && Uri.parse(url).getHost() != null) {
            host = Uri.parse(url).getHost().toLowerCase();
            domain = AppUtils.getDomainName(host);
        } else {
            host = "";
            domain = "";
        }
        UrlResult cosmeticResult = cosmeticFilters.match(AppUtils.toCacheKey(domain), host, selectors, specificSelectors, highSelectors, thirdPartyEnabled, firstPartyEnabled, booleanFlag1, booleanFlag2, booleanFlag3, booleanFlag4);
        // Rule strings are deduplicated in match order and empty ones are dropped. With none left,
        // a null array is returned rather than an empty one.
        LinkedHashSet rules = new LinkedHashSet(((List) cosmeticResult.getItems()).size());
        for (CosmeticFilter cosmeticFilter : (List<CosmeticFilter>) cosmeticResult.getItems()) {
            String rule = cosmeticFilter.getRule();
            if (!TextUtils.isEmpty(rule)) {
                rules.add(rule);
            }
        }
        return new CosmeticMatchResult(true, rules.size() > 0 ? (String[]) rules.toArray(new String[0]) : null, (String) cosmeticResult.getData());
    }

    /**
     * Releases and nulls every collection, empties both hash sets and lowers both flags. It is
     * synchronized, but the match methods are not, so they rely on the flags to see the cleared
     * state. The disabled-site set must be refilled with loadDisabledHosts afterwards.
     */
    public synchronized void reset() {
        seenRules.clear();

        if (specialFilter != null) specialFilter.release();
        if (scriptFilter != null) scriptFilter.release();
        if (styleFilter != null) styleFilter.release();
        if (imageFilter != null) imageFilter.release();
        if (defaultFilter != null) defaultFilter.release();
        if (hostHashes != null) hostHashes.clear();
        if (cosmeticFilters != null) cosmeticFilters.release();

        disabledHosts.clear();

        specialFilter = null;
        scriptFilter = null;
        styleFilter = null;
        imageFilter = null;
        defaultFilter = null;
        hostHashes = null;
        cosmeticFilters = null;

        ready.set(false);
        cosmeticReady.set(false);
    }
}
