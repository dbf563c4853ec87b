/*
 * Indexes WebsiteSettingsInfo rules by id and by the hash code of their text so a host string can
 * be matched to one rule. When wildcards are enabled, texts ending in .* go into the wildcard maps
 * keyed by the text without that suffix; all others go into the exact maps, and rules with flag
 * bit 0 also enter the flagged map of their kind. lookup tries an exact match, then parent domains
 * against flagged exact rules, then the wildcard maps, so infos and the four id maps must change
 * together through add, remove and clear.
 */
package app.core;

import android.text.TextUtils;

import com.aspsine.multithreaddownload.WebsiteSettingsInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SiteSettingsIndex {
    public final Map<Long, WebsiteSettingsInfo> infos = new HashMap<>();
    public final Map<Integer, Long> exactIds = new HashMap<>();
    public final Map<Integer, Long> exactFlaggedIds = new HashMap<>();
    public final Map<Integer, Long> wildcardIds = new HashMap<>();
    public final Map<Integer, Long> wildcardFlaggedIds = new HashMap<>();
    public final boolean wildcardEnabled;

    public SiteSettingsIndex(boolean enableWildcards) {
        this.wildcardEnabled = enableWildcards;
    }

    public void add(WebsiteSettingsInfo info) {
        if (info == null) {
            return;
        }
        // Re-adding a known id first drops its old entries; if the new text is empty the rule ends
        // up removed altogether.
        if (this.infos.containsKey(info.getId())) {
            this.remove(info);
        }
        if (TextUtils.isEmpty(info.getTextA())) {
            return;
        }
        // With wildcards off, a text such as example.* is stored as an exact pattern, suffix
        // included.
        if (this.wildcardEnabled && info.getTextA().endsWith(".*")) {
            // For example.* the key is the hash of example.
            int hash = info.getTextA().substring(0, info.getTextA().length() - 2).hashCode();
            this.wildcardIds.put(hash, info.getId());
            if (info.hasFlagBit0()) {
                this.wildcardFlaggedIds.put(hash, info.getId());
            }
        } else {
            int hash = info.getTextA().hashCode();
            this.exactIds.put(hash, info.getId());
            if (info.hasFlagBit0()) {
                this.exactFlaggedIds.put(hash, info.getId());
            }
        }
        this.infos.put(info.getId(), info);
    }

    public void remove(WebsiteSettingsInfo info) {
        if (info == null) {
            return;
        }
        try {
            this.infos.remove(info.getId());
            // Entries are found by scanning values, because these maps are keyed by hash and not
            // by id.
            Iterator<Map.Entry<Integer, Long>> iterator = this.exactIds.entrySet().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getValue() == info.getId()) {
                    iterator.remove();
                }
            }
            Iterator<Map.Entry<Integer, Long>> flaggedIterator = this.exactFlaggedIds.entrySet().iterator();
            while (flaggedIterator.hasNext()) {
                if (flaggedIterator.next().getValue() == info.getId()) {
                    flaggedIterator.remove();
                }
            }
            Iterator<Map.Entry<Integer, Long>> wildcardIterator = this.wildcardIds.entrySet().iterator();
            while (wildcardIterator.hasNext()) {
                if (wildcardIterator.next().getValue() == info.getId()) {
                    wildcardIterator.remove();
                }
            }
            Iterator<Map.Entry<Integer, Long>> wildcardFlaggedIterator = this.wildcardFlaggedIds.entrySet().iterator();
            while (wildcardFlaggedIterator.hasNext()) {
                if (wildcardFlaggedIterator.next().getValue() == info.getId()) {
                    wildcardFlaggedIterator.remove();
                }
            }
        }
        catch (Throwable throwable) {
            // failures during removal are ignored
        }
    }

    public void addAll(Collection<WebsiteSettingsInfo> rules) {
        // The index is cleared first, so this replaces the contents; a null collection leaves it
        // empty.
        this.clear();
        if (rules == null) {
            return;
        }
        for (WebsiteSettingsInfo rule : rules) {
            this.add(rule);
        }
    }

    public WebsiteSettingsInfo lookup(String url, boolean matchSubdomains) {
        int indexOfPeriod;
        // An exact rule for the whole url wins over every other kind of match.
        Long id = this.exactIds.get(url.hashCode());
        if (id != null) {
            return this.infos.get(id);
        }
        String u = url;
        // try each parent domain against the rules that also cover subdomains
        if (matchSubdomains && this.exactFlaggedIds.size() > 0) {
            // 46 is the '.' character; for a.b.example.com the loop tries b.example.com,
            // example.com and com in turn.
            indexOfPeriod = u.indexOf(46);
            while (indexOfPeriod != -1) {
                u = u.substring(indexOfPeriod + 1);
                // A suffix that fails isValidHost ends the search: it goes on to the wildcard step
                // if wildcard rules exist, otherwise it returns null.
                if (!StringHelper.isValidHost(u)) {
                    if (this.wildcardEnabled && (this.wildcardIds.size() > 0 || this.wildcardFlaggedIds.size() > 0)) break;
                    return null;
                }
                Long id2 = this.exactFlaggedIds.get(u.hashCode());
                if (id2 != null) {
                    return this.infos.get(id2);
                }
                indexOfPeriod = u.indexOf(46);
            }
        }
        if (!this.wildcardEnabled) return null;
        // The wildcard step restarts from the full url, not the shortened suffix, with
        // StringHelper.stripTopLevelDomain applied.
        u = StringHelper.stripTopLevelDomain(url);
        id = this.wildcardIds.get(u.hashCode());
        if (id != null) {
            return this.infos.get(id);
        }
        if (!matchSubdomains) return null;
        if (this.wildcardFlaggedIds.size() <= 0) return null;
        // Parent domains of the stripped url are then tried against wildcard rules flagged for
        // subdomains.
        indexOfPeriod = u.indexOf(46);
        while (indexOfPeriod != -1) {
            id = this.wildcardFlaggedIds.get((u = u.substring(indexOfPeriod + 1)).hashCode());
            if (id != null) {
                return this.infos.get(id);
            }
            indexOfPeriod = u.indexOf(46);
        }
        return null;
    }

    public void clear() {
        this.infos.clear();
        this.exactIds.clear();
        this.exactFlaggedIds.clear();
        this.wildcardIds.clear();
        this.wildcardFlaggedIds.clear();
    }

    public Map<Long, WebsiteSettingsInfo> getInfos() {
        return this.infos;
    }
}
