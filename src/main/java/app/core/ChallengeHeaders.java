package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The challenges of a reply's WWW-Authenticate headers, one string per challenge (a header may
 * carry several, separated by commas before the next scheme name).
 */
public final class ChallengeHeaders {
    private ChallengeHeaders() {
    }

    public static List<String> extractChallenges(Map responseHeaders) {
        List<String> challenges = new ArrayList<>();
        if (responseHeaders == null) {
            return challenges;
        }
        for (Object item : responseHeaders.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            if (entry.getKey() == null || !"WWW-Authenticate".equalsIgnoreCase(String.valueOf(entry.getKey()))) {
                continue;
            }
            Object value = entry.getValue();
            if (value instanceof Collection) {
                for (Object header : (Collection) value) {
                    split(String.valueOf(header), challenges);
                }
            } else if (value != null) {
                split(String.valueOf(value), challenges);
            }
        }
        return challenges;
    }

    // A new challenge starts where a comma outside quotes is followed by "Scheme name=".
    private static void split(String header, List<String> out) {
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < header.length(); i++) {
            char c = header.charAt(i);
            if (c == '"' && (i == 0 || header.charAt(i - 1) != '\\')) {
                quoted = !quoted;
            } else if (c == ',' && !quoted && header.substring(i + 1).matches("(?s)\\s*[A-Za-z][\\w-]*\\s+[\\w-]+\\s*=.*")) {
                out.add(header.substring(start, i).trim());
                start = i + 1;
            }
        }
        String last = header.substring(start).trim();
        if (!last.isEmpty()) {
            out.add(last);
        }
    }
}
