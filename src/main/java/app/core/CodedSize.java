package app.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Helpers of the ad-block engine: bit flags, sizes of what BinaryBuffer writes, hashes of
 * domains and URL tokens, and the classification of filter-list lines.
 */
public final class CodedSize {

    public static final int[][] EMPTY_KEYS = new int[0][];
    public static final int[] EMPTY_HASHES = new int[0];

    private CodedSize() {
    }

    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    public static int setFlag(int flags, int flag) {
        return flags | flag;
    }

    public static boolean startsWithAt(String text, String prefix, int index) {
        return text.startsWith(prefix, index);
    }

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean hasUnicode(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 127) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binary search in an array sorted ascending (ClassFilter sorts its arrays when parsing).
     */
    public static boolean contains(int[] sorted, int value) {
        return sorted != null && Arrays.binarySearch(sorted, value) >= 0;
    }

    /**
     * The id of a domain or entity name in a rule's domain list; getHostnameHashes and
     * getEntityHashes hash the page's names the same way.
     */
    public static int idOf(String name) {
        return AppUtils.hashOf(name.toLowerCase());
    }

    /**
     * The host and each of its parent domains down to the registrable domain, e.g.
     * a.b.example.com gives a.b.example.com, b.example.com and example.com.
     */
    public static int[] getHostnameHashes(String hostname, String domain) {
        List<Integer> hashes = new ArrayList<>();
        String name = hostname.toLowerCase();
        while (true) {
            hashes.add(idOf(name));
            int dot = name.indexOf('.');
            if (dot == -1 || name.equals(domain) || (domain != null && name.length() <= domain.length())) {
                break;
            }
            name = name.substring(dot + 1);
        }
        return toArray(hashes);
    }

    /**
     * The host's names without the public suffix, e.g. www.google.co.uk (domain google.co.uk)
     * gives www.google and google, which rules name as www.google.* and google.*.
     */
    public static int[] getEntityHashes(String hostname, String domain) {
        if (TextUtils.isEmpty(domain)) {
            return EMPTY_HASHES;
        }
        int dot = domain.indexOf('.');
        String suffix = dot == -1 ? "" : domain.substring(dot);
        String host = hostname.toLowerCase();
        if (suffix.length() == 0 || !host.endsWith(suffix)) {
            return EMPTY_HASHES;
        }
        String entity = host.substring(0, host.length() - suffix.length());
        List<Integer> hashes = new ArrayList<>();
        while (entity.length() > 0) {
            hashes.add(idOf(entity));
            int next = entity.indexOf('.');
            if (next == -1) {
                break;
            }
            entity = entity.substring(next + 1);
        }
        return toArray(hashes);
    }

    public static boolean isTokenChar(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '%' || ch > 127;
    }

    /**
     * Hashes of every run of token characters in the text, lower-cased: the keys a request is
     * looked up by in a rule index.
     */
    public static int[] tokenize(String text) {
        List<Integer> hashes = new ArrayList<>();
        int start = -1;
        for (int i = 0; i <= text.length(); i++) {
            boolean token = i < text.length() && isTokenChar(text.charAt(i));
            if (token && start == -1) {
                start = i;
            } else if (!token && start != -1) {
                if (i - start > 1) {
                    hashes.add(AppUtils.hashOf(text.substring(start, i).toLowerCase()));
                }
                start = -1;
            }
        }
        return toArray(hashes);
    }

    /**
     * Tokens of an href value that are whole in every link it matches: with atStart the first
     * token may be cut at its front, with atEnd the last may be cut at its back, so those are
     * left out.
     */
    public static int[] tokenizeHref(String href, boolean atStart, boolean atEnd) {
        List<Integer> hashes = new ArrayList<>();
        int start = -1;
        for (int i = 0; i <= href.length(); i++) {
            boolean token = i < href.length() && isTokenChar(href.charAt(i));
            if (token && start == -1) {
                start = i;
            } else if (!token && start != -1) {
                if (i - start > 1 && !(atStart && start == 0) && !(atEnd && i == href.length())) {
                    hashes.add(AppUtils.hashOf(href.substring(start, i).toLowerCase()));
                }
                start = -1;
            }
        }
        return toArray(hashes);
    }

    public static int[] toArray(List<Integer> list) {
        int[] values = new int[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i);
        }
        return values;
    }

    // Sizes of what BinaryBuffer writes
    public static int varIntSize(int count) {
        return count < 255 ? 1 : 5;
    }

    public static int computeCountSize(int count) {
        return varIntSize(count);
    }

    public static int intArraySize(int[] values) {
        return varIntSize(values.length) + values.length * 4;
    }

    public static int computeArraySize(int[] values) {
        return intArraySize(values);
    }

    public static int sizeOf(int[] values) {
        return intArraySize(values);
    }

    public static int sizeOfString(String text) {
        int length = text.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
        return varIntSize(length) + length;
    }

    public static int sizeOfAscii(String text) {
        return sizeOfString(text);
    }

    public static int sizeOfUtf8(String text) {
        return sizeOfString(text);
    }

    /**
     * The 4-byte version header of abnhp.bin, most significant byte first.
     */
    public static byte[] encodeVersion(int version) {
        return new byte[]{(byte) (version >>> 24), (byte) (version >>> 16), (byte) (version >>> 8), (byte) version};
    }

    /**
     * One byte below 255, else 0xFF and the count in 4 bytes.
     */
    public static byte[] encodeCount(int count) {
        if (count < 255) {
            return new byte[]{(byte) count};
        }
        byte[] value = encodeVersion(count);
        return new byte[]{(byte) 255, value[0], value[1], value[2], value[3]};
    }

    public static int decodeInt(byte[] bytes) {
        return bytesToInt(bytes[0], bytes[1], bytes[2], bytes[3]);
    }

    public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return ((b0 & 0xFF) << 24) | ((b1 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | (b3 & 0xFF);
    }

    /**
     * Sorts a filter-list line: comments, headers and empty lines are not supported; "##" and
     * "#@#" rules are cosmetic; hosts-file lines ("0.0.0.0 host", "127.0.0.1 host") and bare
     * host names are hosts entries, whose host is left in hostOut; anything else is a network
     * rule.
     */
    public static FilterListType parseLine(String line, StringBuilder hostOut) {
        hostOut.setLength(0);
        // A '#' line is a comment, but for the generic element-hiding rules ("##.ad", "#@#.ad").
        if (line.length() == 0 || line.charAt(0) == '!' || line.charAt(0) == '[' || (line.charAt(0) == '#' && !line.startsWith("##") && !line.startsWith("#@#"))) {
            return FilterListType.NOT_SUPPORTED;
        }
        int sharp = line.indexOf('#');
        if (sharp != -1 && !line.startsWith("@@")) {
            if (line.startsWith("##", sharp) || line.startsWith("#@#", sharp)) {
                return FilterListType.COSMETIC;
            }
            if (line.startsWith("#?#", sharp) || line.startsWith("#$#", sharp) || line.startsWith("#%#", sharp) || line.startsWith("#@", sharp)) {
                return FilterListType.NOT_SUPPORTED;
            }
        }
        String host = null;
        if (line.startsWith("0.0.0.0 ") || line.startsWith("127.0.0.1 ") || line.startsWith("0.0.0.0\t") || line.startsWith("127.0.0.1\t")) {
            String rest = line.substring(line.indexOf(line.charAt(0) == '0' ? "0.0.0.0" : "127.0.0.1") + (line.charAt(0) == '0' ? 7 : 9)).trim();
            int end = 0;
            while (end < rest.length() && !Character.isWhitespace(rest.charAt(end)) && rest.charAt(end) != '#') {
                end++;
            }
            host = rest.substring(0, end);
            if (host.length() == 0 || host.equals("localhost") || host.equals("0.0.0.0") || host.indexOf('.') == -1) {
                return FilterListType.NOT_SUPPORTED;
            }
        } else if (line.indexOf('.') > 0 && isHostName(line)) {
            host = line;
        }
        if (host != null) {
            hostOut.append(host.toLowerCase());
            return FilterListType.HOSTS;
        }
        return FilterListType.NETWORK;
    }

    public static boolean isHostName(String text) {
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (!((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '.' || ch == '-' || ch == '_')) {
                return false;
            }
        }
        return text.charAt(0) != '.' && text.charAt(text.length() - 1) != '.';
    }

    // For the filter dialogs and the cosmetic scripts

    public static FilterListType getFilterType(String line, StringBuilder hostOut) {
        return parseLine(line, hostOut);
    }

    /**
     * The path of a URL, from the "/" after the host up to the query or fragment.
     */
    public static String getUrlPath(String url) {
        return ResourceRequest.create(0, url).getPath();
    }

    /**
     * Percent-encodes what may not stand in a URL path as it is (spaces, quotes, non-ASCII).
     */
    public static String encode(String path) {
        return android.net.Uri.encode(path, "/:@!$&()*+,;=-._~%");
    }

    /**
     * The choices of a dropdown: the rule's own value (when it has one) and the "any" label.
     */
    public static String[] buildTypeOptions(String ruleValue, String anyLabel) {
        return TextUtils.isEmpty(ruleValue) ? new String[]{anyLabel} : new String[]{ruleValue, anyLabel};
    }

    public static String[] buildDomainOptions(String ruleValue, String anyLabel) {
        return buildTypeOptions(ruleValue, anyLabel);
    }
}
