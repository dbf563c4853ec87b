/*
 * Holds filter rules behind a MessageIndex keyed by request target, plus a set of excluded ids,
 * and answers which rules match a resource request. read and writeTo move it through a
 * BinaryBuffer as a flags byte followed by optional index, rule-list and id-array sections, and
 * serializedSize adds up the same sections. match and matchRules walk the index candidates for the
 * request's target and drop any rule that isBad rejects through the id set or the optional
 * IBadFilter.
 */
package app.core;

import acr.browser.lightning.utils.IBadFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class BadFilterCollection {
    public final List filters;
    public final IBadFilter badFilter;
    public final Set ids;
    public final MessageIndex messageIndex;

    public BadFilterCollection(MessageIndex messageIndex, List filters, Set ids, IBadFilter badFilter) {
        this.messageIndex = messageIndex;
        this.filters = filters;
        this.ids = ids;
        this.badFilter = badFilter;
    }

    /**
     * The filters list is handed to the MessageIndex constructor together with list, and ids are
     * then gathered from whatever filters holds afterwards. A null list, or a signal already
     * cancelled, gives an empty index instead.
     */
    public BadFilterCollection(List list, CancelSignal cancelSignal, IBadFilter iBadFilter) {
        this.filters = new ArrayList<>();
        this.badFilter = iBadFilter;
        if (list != null) {
            if (cancelSignal.isCancelled()) {
                this.filters.clear();
                this.messageIndex = new MessageIndex(new ArrayList(0), new ArrayList(0), cancelSignal);
            } else {
                this.messageIndex = new MessageIndex(list, this.filters, cancelSignal);
            }
        } else {
            this.messageIndex = new MessageIndex(new ArrayList(0), new ArrayList(0), cancelSignal);
        }
        // The set is presized to the rule count. The loop checks cancelSignal before each element,
        // so cancelling mid-way leaves ids holding only the target ids seen so far.
        this.ids = new HashSet(this.filters.size());
        Iterator it = this.filters.iterator();
        while (true) {
            if (it.hasNext()) {
                if (cancelSignal.isCancelled()) {
                    break;
                } else {
                    this.ids.add(((FilterRule) it.next()).getTargetId());
                }
            } else {
                break;
            }
        }
    }

    /**
     * Used as the cancel signal for the empty index that read builds, so that index is never
     * treated as cancelled.
     */
    public static boolean neverCancelled() {
        return false;
    }

    public static BadFilterCollection read(BinaryBuffer buffer, IBadFilter iBadFilter) {
        // Flag bits: 1 = index present, 2 = filter list present, 4 = excluded ids present
        int flags = buffer.readFlags();
        // For example, flags 5 (binary 101) reads an index and an id array but no rule list, and
        // the rule list becomes an empty ArrayList.
        MessageIndex readList = (flags & 1) == 1 ? MessageIndex.read(buffer, FilterRule::read) : new MessageIndex(new ArrayList(0), new ArrayList(0), () -> neverCancelled());
        List arrayList;
        if ((flags & 2) == 2) {
            int count = buffer.readCount();
            arrayList = new ArrayList(count);
            for (int i = 0; i < count; i++) {
                arrayList.add(FilterRule.read(buffer));
            }
        } else {
            arrayList = new ArrayList(0);
        }
        Set hashSet;
        if ((flags & 4) == 4) {
            // Duplicate ints in the array collapse into one set entry.
            int[] values = buffer.readIntArray();
            hashSet = new HashSet(values.length);
            for (int i2 = 0; i2 < values.length; i2++) {
                hashSet.add(values[i2]);
            }
        } else {
            hashSet = new HashSet(0);
        }
        return new BadFilterCollection(readList, arrayList, hashSet, iBadFilter);
    }

    public void writeTo(BinaryBuffer buffer) {
        // The int returned here is handed back to finishLengthPrefix together with the final flags
        // byte b.
        int flags = buffer.beginLengthPrefix();
        byte b = 0;
        // A placeholder flags byte goes first. Sections go in index, rules, ids order, the order read expects.
        buffer.writeFlags(b);
        if (this.messageIndex != null && this.messageIndex.hasItems()) {
            // 0 | 1 sets just the index bit, and the later ORs add 2 and 4. An index plus ids with
            // no rules gives 5.
            b = (byte) (0 | 1);
            this.messageIndex.writeTo(buffer);
        }
        if (this.filters != null && this.filters.size() > 0) {
            b = (byte) (b | 2);
            buffer.writeCount(this.filters.size());
            for (FilterRule filterRule : (List<FilterRule>) this.filters) {
                filterRule.write(buffer);
            }
        }
        if (this.ids != null && this.ids.size() > 0) {
            b = (byte) (b | 4);
            // Ids go out as a plain int array, which read turns back into a set.
            buffer.writeIntArray(((Set<Integer>) this.ids).stream().mapToInt(Integer::intValue).toArray());
        }
        buffer.finishLengthPrefix(flags, b);
    }

    /**
     * Returns null when no candidate passes. matchAndStore returns true for each rejected
     * candidate, and stores the rule and returns false for the first acceptable one.
     */
    public FilterRule match(ResourceRequest request) {
        AtomicReference reference = new AtomicReference();
        this.messageIndex.filter(request.getTarget(), rule -> matchAndStore(request, reference, (FilterRule) rule));
        return (FilterRule) reference.get();
    }

    /**
     * collectMatching always returns true, so every candidate for the target is tested. Each
     * acceptable one is added in the order the index offers it.
     */
    public List matchRules(ResourceRequest request) {
        ArrayList arrayList = new ArrayList();
        this.messageIndex.filter(request.getTarget(), rule -> collectMatching(request, arrayList, (FilterRule) rule));
        return arrayList;
    }

    /**
     * The three clears run in order, and a throw from one skips the rest. Any Throwable is
     * swallowed, so release itself never throws.
     */
    public void release() {
        try {
            if (this.messageIndex != null) {
                this.messageIndex.clear();
            }
            if (this.filters != null) {
                this.filters.clear();
            }
            if (this.ids != null) {
                this.ids.clear();
            }
        } catch (Throwable e) {
        }
    }

    public int serializedSize() {
        // Starts at 1 for the flags byte that writeTo always emits. Each section is counted under
        // the same non-empty tests that writeTo uses.
        int i = 1;
        if (this.messageIndex != null && this.messageIndex.hasItems()) {
            i = 1 + this.messageIndex.getSerializedSize();
        }
        if (this.filters != null && this.filters.size() > 0) {
            i += CodedSize.computeCountSize(this.filters.size());
            for (FilterRule filterRule : (List<FilterRule>) this.filters) {
                i += filterRule.getSerializedSize();
            }
        }
        // With ids null or empty no array bytes are added, matching the section writeTo skips.
        return (this.ids == null || this.ids.size() <= 0) ? i : i + CodedSize.computeArraySize(((Set<Integer>) this.ids).stream().mapToInt(Integer::intValue).toArray());
    }

    public final boolean matchAndStore(ResourceRequest request, AtomicReference reference, FilterRule rule) {
        // A rule that does not match, or that is bad, returns true so the walk moves on to the
        // next candidate.
        if (!rule.matches(request) || isBad(rule)) {
            return true;
        }
        reference.set(rule);
        return false;
    }

    public final boolean collectMatching(ResourceRequest request, List list, FilterRule rule) {
        if (rule.matches(request) && !isBad(rule)) {
            list.add(rule);
        }
        return true;
    }

    public final boolean isBad(FilterRule rule) {
        // The ids check runs first and short-circuits. The badFilter is consulted only when it is
        // non-null.
        return this.ids.contains(rule.getUrl()) || (this.badFilter != null && this.badFilter.isBadFilter(rule.getUrl()));
    }
}
