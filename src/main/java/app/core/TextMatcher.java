package app.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the links (scheme:... up to the next blank or quote) in a text one after another; group(1)
 * is the link found last.
 */
public class TextMatcher {
    public static final Pattern LINK_PATTERN =
            Pattern.compile("([a-zA-Z][a-zA-Z0-9+.-]*:(?://)?[^\\s\"'<>]+)");
    private final Matcher matcher;

    public TextMatcher(CharSequence text) {
        this.matcher = LINK_PATTERN.matcher(text == null ? "" : text);
    }

    public boolean find() {
        return matcher.find();
    }

    public String group(int group) {
        return matcher.group(group);
    }

    public int start() {
        return matcher.start();
    }

    public int end() {
        return matcher.end();
    }
}
