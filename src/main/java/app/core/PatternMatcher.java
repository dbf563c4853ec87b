package app.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A regular expression that a whole value must match, giving the value's groups
 * (IpAddressValidator reads the four numbers of an IPv4 address with it).
 */
public class PatternMatcher {

    public final Pattern pattern;

    public PatternMatcher(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    /** The groups of the value when all of it matches; null for null or no match. */
    public String[] matchGroups(String value) {
        if (value == null) {
            return null;
        }
        Matcher matcher = pattern.matcher(value);
        if (!matcher.matches()) {
            return null;
        }
        String[] groups = new String[matcher.groupCount()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = matcher.group(i + 1);
        }
        return groups;
    }
}
