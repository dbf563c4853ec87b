/*
 * Holds four sorted int id lists, allowed and denied, each as exact names and as prefixes, built
 * from text patterns, and decides whether a pair of id arrays passes them. parse turns patterns
 * into ids through CodedSize.idOf; writeTo and read move the lists through a BinaryBuffer behind a
 * presence byte, and getSerializedSize adds up their encoded sizes. Any list may be null, meaning
 * no entries of that kind; matches, hash and writeTo all treat null as absent.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;


public class ClassFilter {
    /**
     * When built by parse, each array is null if it has no entries and is never empty.
     */
    public int[] allowedExact;
    public int[] allowedPrefixes;
    public int[] deniedExact;
    public int[] deniedPrefixes;

    public ClassFilter(int[] allowedPrefixes, int[] allowedExact, int[] deniedPrefixes, int[] deniedExact) {
        this.allowedPrefixes = allowedPrefixes;
        this.allowedExact = allowedExact;
        this.deniedPrefixes = deniedPrefixes;
        this.deniedExact = deniedExact;
    }

    // A leading '~' denies the entry, a trailing ".*" makes it a prefix
    public static ClassFilter parse(String[] classes) {
        String name;
        int id;
        // Null or empty input yields null rather than a filter with no lists.
        if (classes == null || classes.length == 0) {
            return null;
        }
        ArrayList<Integer> allowedPrefixList = new ArrayList<>();
        ArrayList<Integer> deniedPrefixList = new ArrayList<>();
        ArrayList<Integer> allowedExactList = new ArrayList<>();
        ArrayList<Integer> deniedExactList = new ArrayList<>();
        for (String pattern : classes) {
            // Patterns shorter than three characters are skipped silently.
            if (pattern.length() >= 3) {
                boolean negated = pattern.charAt(0) == '~';
                boolean wildcard = pattern.charAt(pattern.length() - 1) == '*' && pattern.charAt(pattern.length() - 2) == '.';
                int length = pattern.length();
                if (wildcard) {
                    length -= 2;
                }
                if (negated || wildcard) {
                    int start = negated ? 1 : 0;
                    // Example: "~foo.bar.*" is both negated and wildcard, so name is the substring
                    // from 1 to length-2, "foo.bar", and its id goes to the denied prefixes; "foo"
                    // alone stays whole and goes to allowed exact.
                    name = pattern.substring(start, length);
                } else {
                    name = pattern;
                }
                id = CodedSize.idOf(name);
                if (negated) {
                    if (wildcard) {
                        deniedPrefixList.add(Integer.valueOf(id));
                    } else {
                        deniedExactList.add(Integer.valueOf(id));
                    }
                } else if (wildcard) {
                    allowedPrefixList.add(Integer.valueOf(id));
                } else {
                    allowedExactList.add(Integer.valueOf(id));
                }
            }
        }
        // Each list is sorted ascending before it becomes an array, so the stored order, and with
        // it the written bytes and the hash, does not depend on pattern order.
        if (allowedPrefixList.size() > 1) {
            Collections.sort(allowedPrefixList);
        }
        if (deniedPrefixList.size() > 1) {
            Collections.sort(deniedPrefixList);
        }
        if (allowedExactList.size() > 1) {
            Collections.sort(allowedExactList);
        }
        if (deniedExactList.size() > 1) {
            Collections.sort(deniedExactList);
        }
        // Empty lists become null fields, which writeTo encodes as cleared presence bits.
        return new ClassFilter(allowedPrefixList.size() > 0 ? allowedPrefixList.stream().mapToInt(Integer::intValue).toArray() : null, allowedExactList.size() > 0 ? allowedExactList.stream().mapToInt(Integer::intValue).toArray() : null, deniedPrefixList.size() > 0 ? deniedPrefixList.stream().mapToInt(Integer::intValue).toArray() : null, deniedExactList.size() > 0 ? deniedExactList.stream().mapToInt(Integer::intValue).toArray() : null);
    }

    public static ClassFilter read(BinaryBuffer stream) {
        // Bits 1, 2, 4 and 8 select allowed prefixes, allowed exact, denied prefixes and denied
        // exact, in the order writeTo writes them; an array is read only when its bit is set.
        int presence = stream.readByte();
        return new ClassFilter((presence & 1) == 1 ? stream.readIntArray() : null, (presence & 2) == 2 ? stream.readIntArray() : null, (presence & 4) == 4 ? stream.readIntArray() : null, (presence & 8) == 8 ? stream.readIntArray() : null);
    }

    public int[] getAllowedExact() {
        return this.allowedExact;
    }

    public int[] getAllowedPrefix() {
        return this.allowedPrefixes;
    }

    public int[] getDeniedExact() {
        return this.deniedExact;
    }

    public int[] getDeniedPrefix() {
        return this.deniedPrefixes;
    }

    /**
     * The domains a rule names in full (its hostnames).
     */
    public int[] getHostnames() {
        return this.allowedExact;
    }

    /**
     * The domains a rule names as "name.*" (its entities).
     */
    public int[] getEntities() {
        return this.allowedPrefixes;
    }

    public int getSerializedSize() {
        // One byte for the presence flags plus CodedSize.sizeOf for each non-null array; null
        // arrays add nothing.
        int size = this.allowedPrefixes != null ? 1 + CodedSize.sizeOf(this.allowedPrefixes) : 1;
        int[] exactValues = this.allowedExact;
        if (exactValues != null) {
            size += CodedSize.sizeOf(exactValues);
        }
        int[] deniedExactValues = this.deniedExact;
        if (deniedExactValues != null) {
            size += CodedSize.sizeOf(deniedExactValues);
        }
        int[] deniedPrefixValues = this.deniedPrefixes;
        return deniedPrefixValues != null ? size + CodedSize.sizeOf(deniedPrefixValues) : size;
    }

    // Bits 1, 2, 4 and 8 of the flag byte mark which arrays are present
    public void writeTo(BinaryBuffer stream) {
        // Marks the flag byte, which is reserved with a zero and overwritten once all arrays are
        // written and the flags are known, because the flags come before the arrays in the stream.
        int position = stream.getPosition();
        byte flags = 0;
        stream.writeByte(0);
        int[] prefixValues = this.allowedPrefixes;
        if (prefixValues != null) {
            flags = (byte) 1;
            stream.writeIntArray(prefixValues);
        }
        int[] exactValues = this.allowedExact;
        if (exactValues != null) {
            flags = (byte) (flags | 2);
            stream.writeIntArray(exactValues);
        }
        int[] deniedPrefixValues = this.deniedPrefixes;
        if (deniedPrefixValues != null) {
            flags = (byte) (flags | 4);
            stream.writeIntArray(deniedPrefixValues);
        }
        int[] deniedExactValues = this.deniedExact;
        if (deniedExactValues != null) {
            flags = (byte) (flags | 8);
            stream.writeIntArray(deniedExactValues);
        }
        stream.setByte(position, flags);
    }

    /**
     * Folds every id into seed as seed*31 xor id, taking allowed exact, allowed prefixes, denied
     * exact, then denied prefixes; seed 0 with allowed exact {5} and prefixes {2} gives 5, then
     * 155 xor 2 = 153.
     */
    public int hash(int seed) {
        int[] exactValues = this.allowedExact;
        if (exactValues != null) {
            int length = exactValues.length;
            for (int i = 0; i < length; i++) {
                seed = (seed * 31) ^ exactValues[i];
            }
        }
        int[] prefixValues = this.allowedPrefixes;
        if (prefixValues != null) {
            int length = prefixValues.length;
            for (int i = 0; i < length; i++) {
                seed = (seed * 31) ^ prefixValues[i];
            }
        }
        int[] deniedExactValues = this.deniedExact;
        if (deniedExactValues != null) {
            int length = deniedExactValues.length;
            for (int i = 0; i < length; i++) {
                seed = (seed * 31) ^ deniedExactValues[i];
            }
        }
        int[] deniedPrefixValues = this.deniedPrefixes;
        if (deniedPrefixValues != null) {
            int length = deniedPrefixValues.length;
            for (int i = 0; i < length; i++) {
                seed = (seed * 31) ^ deniedPrefixValues[i];
            }
        }
        return seed;
    }

    /**
     * exact and prefix must be non-null whenever the filter has a list of the matching kind,
     * because they are iterated directly.
     */
    public boolean matches(int[] exact, int[] prefix) {
        // Denials win: any id of exact found in the denied exact list, or of prefix found in the
        // denied prefixes, rejects at once, before any allow list is consulted.
        if (this.deniedExact != null) {
            for (int value : exact) {
                if (CodedSize.contains(this.deniedExact, value)) {
                    return false;
                }
            }
        }
        if (this.deniedPrefixes != null) {
            for (int value : prefix) {
                if (CodedSize.contains(this.deniedPrefixes, value)) {
                    return false;
                }
            }
        }
        // With no allow lists, everything not denied passes.
        if (this.allowedExact == null && this.allowedPrefixes == null) {
            return true;
        }
        // Otherwise a single hit in either allow list is enough; exact ids are checked only
        // against the exact list and prefix ids only against the prefix list.
        if (this.allowedExact != null) {
            for (int value : exact) {
                if (CodedSize.contains(this.allowedExact, value)) {
                    return true;
                }
            }
        }
        // The allowed exact list gave no hit and no prefix list exists, so the candidate fails.
        if (this.allowedPrefixes == null) {
            return false;
        }
        for (int value : prefix) {
            if (CodedSize.contains(this.allowedPrefixes, value)) {
                return true;
            }
        }
        return false;
    }
}
