/*
 * Reads IP block lists line by line through SmartFile and adds each range it can parse to the
 * given ip_filter as a blocked rule. The two public loaders differ only in where they find the
 * range on a line; both trim lines, skip comment lines, and share the same range and address
 * parsing. Any exception ends a load with false, but rules added before it stay in the filter. A
 * load that reads the whole file yet adds no rule also returns false.
 */
package app.core;

import com.frostwire.jlibtorrent.swig.address;
import com.frostwire.jlibtorrent.swig.error_code;
import com.frostwire.jlibtorrent.swig.ip_filter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads IP block lists into a torrent ip_filter: eMule's ipfilter.dat ("first - last , access ,
 * description") and the PeerGuardian text format ("description:first-last"). A load succeeds when
 * the file could be read and gave at least one range.
 */
public final class IpFilterParser {
    /** The access flag of a blocked range (ip_filter's "blocked"). */
    public static final long BLOCKED = 1;

    private IpFilterParser() {
    }

    /** ipfilter.dat: ranges with an access level of 127 or less are blocked. */
    public static boolean loadDat(String path, ip_filter filter) {
        // Counts only rules really added, so a file holding nothing but comments or unparsable
        // lines gives false.
        int added = 0;
        try (BufferedReader reader = open(path)) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (isComment(line)) {
                    continue;
                }
                String[] parts = line.split(",");
                int dash = parts[0].indexOf('-');
                if (dash < 0) {
                    continue;
                }
                // A line with no access field is blocked, and an access field that is not a number
                // skips the line; a level of 128, for example, passes this check and the range is
                // left out.
                if (parts.length > 1) {
                    try {
                        if (Integer.parseInt(parts[1].trim()) > 127) {
                            continue;
                        }
                    } catch (NumberFormatException e) {
                        continue;
                    }
                }
                // Both halves keep their surrounding spaces; parseAddress trims them.
                if (addRange(filter, parts[0].substring(0, dash), parts[0].substring(dash + 1))) {
                    added++;
                }
            }
        } catch (Throwable e) {
            // Covers an unreadable path as well as runtime errors from the filter; rules already
            // added are not removed.
            return false;
        }
        return added > 0;
    }

    /** PeerGuardian text lists: the description may hold colons, the range follows the last one. */
    public static boolean loadP2p(String path, ip_filter filter) {
        int added = 0;
        try (BufferedReader reader = open(path)) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (isComment(line)) {
                    continue;
                }
                String range = line.substring(line.lastIndexOf(':') + 1);
                int dash = range.indexOf('-');
                if (dash < 0) {
                    continue;
                }
                if (addRange(filter, range.substring(0, dash), range.substring(dash + 1))) {
                    added++;
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return added > 0;
    }

    /**
     * The caller's try-with-resources closes the reader, and with it the stream.
     */
    private static BufferedReader open(String path) throws Exception {
        InputStream in = new SmartFile(path).openInputStream();
        return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    private static boolean isComment(String line) {
        return line.isEmpty() || line.startsWith("#") || line.startsWith("//");
    }

    private static boolean addRange(ip_filter filter, String first, String last) {
        address from = parseAddress(first);
        address to = parseAddress(last);
        // A range is dropped when either end fails to parse or when one end is IPv4 and the other
        // IPv6.
        if (from == null || to == null || from.is_v4() != to.is_v4()) {
            return false;
        }
        filter.add_rule(from, to, BLOCKED);
        return true;
    }

    // IPv4 lists pad the parts with zeros ("001.009.096.105"), which the address parser refuses.
    private static address parseAddress(String text) {
        text = text.trim();
        // Text without a colon is taken as IPv4 and rebuilt from its four numbers; text with a
        // colon goes to the address parser unchanged, as IPv6.
        if (text.indexOf(':') < 0) {
            String[] parts = text.split("\\.");
            if (parts.length != 4) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (String part : parts) {
                try {
                    int value = Integer.parseInt(part.trim());
                    if (value < 0 || value > 255) {
                        return null;
                    }
                    if (sb.length() > 0) {
                        sb.append('.');
                    }
                    sb.append(value);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            text = sb.toString();
        }
        error_code ec = new error_code();
        address result = address.from_string(text, ec);
        // A non-zero error code means the parser refused the text.
        return ec.value() != 0 ? null : result;
    }
}
