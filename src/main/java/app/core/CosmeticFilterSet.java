package app.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The cosmetic (element hiding and scriptlet) rules of the loaded filter lists, indexed by the
 * keys CosmeticFilter.getHashKeys gives: the hashes of the domains a rule names, or, for generic
 * rules, of the class, id or link its selector starts with. Generic rules without such a key are
 * kept in a list of their own.
 */
public class CosmeticFilterSet {
    public final List<CosmeticFilter> filters;
    public final Map<Integer, List<CosmeticFilter>> index = new HashMap<>();
    public final List<CosmeticFilter> unkeyed = new ArrayList<>();

    public CosmeticFilterSet(List list, CancelSignal cancelSignal) {
        this.filters = new ArrayList<>(list != null ? list.size() : 0);
        if (list != null) {
            for (Object item : list) {
                if (cancelSignal.isCancelled()) {
                    break;
                }
                add((CosmeticFilter) item);
            }
        }
    }

    public final void add(CosmeticFilter filter) {
        filters.add(filter);
        int[][] keys = filter.getHashKeys();
        if (keys.length == 0) {
            unkeyed.add(filter);
            return;
        }
        for (int[] group : keys) {
            for (int key : group) {
                List<CosmeticFilter> bucket = index.get(key);
                if (bucket == null) {
                    bucket = new ArrayList<>(1);
                    index.put(key, bucket);
                }
                bucket.add(filter);
            }
        }
    }

    /**
     * Reads what writeTo wrote: the rule count, then each rule.
     */
    public static CosmeticFilterSet read(BinaryBuffer buffer) {
        int count = buffer.readCount();
        List<CosmeticFilter> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(CosmeticFilter.readFrom(buffer));
        }
        return new CosmeticFilterSet(list, () -> false);
    }

    public void writeTo(BinaryBuffer buffer) {
        buffer.writeCount(filters.size());
        for (CosmeticFilter filter : filters) {
            filter.writeTo(buffer);
        }
    }

    public int serializedSize() {
        int size = CodedSize.varIntSize(filters.size());
        for (CosmeticFilter filter : filters) {
            size += filter.getSerializedSize();
        }
        return size;
    }

    public void release() {
        filters.clear();
        index.clear();
        unkeyed.clear();
    }

    private void collect(int[] keys, Set<CosmeticFilter> out, boolean generic) {
        if (keys == null) {
            return;
        }
        for (int key : keys) {
            List<CosmeticFilter> bucket = index.get(key);
            if (bucket != null) {
                for (CosmeticFilter filter : bucket) {
                    if (filter.isGeneric() == generic) {
                        out.add(filter);
                    }
                }
            }
        }
    }

    private static int[] hashAll(String[] names, boolean tokens) {
        if (names == null) {
            return null;
        }
        List<Integer> hashes = new ArrayList<>();
        for (String name : names) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (tokens) {
                for (int token : CodedSize.tokenize(name)) {
                    hashes.add(token);
                }
            } else {
                hashes.add(AppUtils.hashOf(name));
            }
        }
        return CodedSize.toArray(hashes);
    }

    /**
     * The rules that apply to a page of the host: the ones naming the host or one of its parent
     * domains, and the generic ones keyed by the page's classes, ids or links (or with no key),
     * less those an unhide rule for the page turns off. When the page's classes, ids and links
     * are all unknown (null), every generic rule applies. Generic rules need allowGeneric,
     * specific rules allowSpecific, scriptlets allowScripts, rules with a :style() allowStyles.
     * genericHideOff and specificHideOff (a $generichide or $specifichide exception matched the
     * page) leave out the generic or the specific hiding rules. Returns the rules and the
     * stylesheet they make.
     */
    public UrlResult<List<CosmeticFilter>, String> match(String domain, String host, String[] classes, String[] ids, String[] hrefs, boolean genericHideOff, boolean specificHideOff, boolean allowGeneric, boolean allowSpecific, boolean allowScripts, boolean allowStyles) {
        Set<CosmeticFilter> candidates = new LinkedHashSet<>();
        // The rules name registrable domains and their subdomains, whatever form the caller's domain has.
        domain = TextUtils.isEmpty(host) ? domain : ResourceRequest.registrableDomain(host);
        if (!TextUtils.isEmpty(host) && !specificHideOff) {
            collect(CodedSize.getHostnameHashes(host, domain), candidates, false);
            collect(CodedSize.getEntityHashes(host, domain), candidates, false);
        }
        if (allowGeneric && !genericHideOff) {
            if (classes == null && ids == null && hrefs == null) {
                for (CosmeticFilter filter : filters) {
                    if (filter.isGeneric()) {
                        candidates.add(filter);
                    }
                }
            } else {
                collect(hashAll(classes, false), candidates, true);
                collect(hashAll(ids, false), candidates, true);
                collect(hashAll(hrefs, true), candidates, true);
                candidates.addAll(unkeyed);
            }
        }
        Set<String> unhidden = new HashSet<>();
        for (CosmeticFilter filter : candidates) {
            if (filter.isUnhide() && filter.matchesDomain(host, domain)) {
                unhidden.add(filter.getSelector());
            }
        }
        List<CosmeticFilter> items = new ArrayList<>();
        StringBuilder style = new StringBuilder();
        for (CosmeticFilter filter : candidates) {
            if (filter.isUnhide() || unhidden.contains(filter.getSelector()) || !filter.matchesDomain(host, domain)) {
                continue;
            }
            if ((filter.isGeneric() ? !allowGeneric : !allowSpecific) || (filter.isScriptInject() && !allowScripts) || (filter.hasStyle() && !allowStyles)) {
                continue;
            }
            items.add(filter);
            if (!filter.isScriptInject()) {
                style.append(filter.getSelector()).append(" { ").append(filter.getCssRule()).append(" }\n");
            }
        }
        return new UrlResult<>(items, style.toString());
    }
}
