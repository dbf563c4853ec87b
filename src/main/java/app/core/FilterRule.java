/*
 * Turns one filter-list line into a network rule, stores it in a binary buffer, and matches it
 * against requests. parse strips "@@" and the "$" options, then folds type and option bits into
 * one mask and splits the rest into a host name, a pattern and anchors. writeTo and read exchange
 * the same fields behind one presence byte, and getSerializedSize must count exactly what writeTo
 * writes. matches checks type, party and page domain before matchesUrl looks at the URL itself.
 * The id, the index keys and the compiled regex are each computed on first use and cached, which
 * works because the fields they read are final.
 */
package app.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One network rule of an Adblock-Plus-style filter list: "@@" exceptions, "||host^" and "|"
 * anchors, "*" and "^" in the pattern, "/regex/", and the options after "$" (request types,
 * third-party / first-party, domain=, important, badfilter, redirect=, generichide...). Rules
 * with options the engine cannot apply (csp, removeparam, ...) are not parsed. The mask holds
 * FilterOption bits; the id is a hash of everything parsed, and is the key of the rule's row in
 * the filter database.
 */
public class FilterRule implements SerializableMessage {

    /**
     * Types a rule without type options applies to: all but whole pages, popups and downloads.
     */
    public static final int DEFAULT_TYPES = FilterOption.fromFont.getValue() | FilterOption.fromImage.getValue()
            | FilterOption.fromMedia.getValue() | FilterOption.fromObject.getValue() | FilterOption.fromOther.getValue()
            | FilterOption.fromScript.getValue() | FilterOption.fromStylesheet.getValue() | FilterOption.fromSubdocument.getValue()
            | FilterOption.fromWebsocket.getValue() | FilterOption.fromXmlHttpRequest.getValue();
    /**
     * Used by "$all", and by rules whose only options turn element hiding off.
     */
    public static final int ALL_TYPES = DEFAULT_TYPES | FilterOption.fromDocument.getValue() | FilterOption.fromPopup.getValue()
            | FilterOption.fromNewTab.getValue() | FilterOption.fromShouldOverrideUrlLoading.getValue() | FilterOption.fromDownload.getValue();

    /**
     * Request-type bits and option bits share this one int. matches tests its type bits against
     * the request's type mask.
     */
    public final int mask;
    public final String pattern;
    /**
     * Set only for "||" rules, and lowercased; it is empty when "||" is followed at once by a
     * separator.
     */
    public final String hostname;
    public final ClassFilter domains;
    public final String redirect;

    /**
     * raw is the parsed text and is written to the buffer when present. rule is text supplied
     * later through setRule. getRule prefers raw.
     */
    public String raw;
    public String rule;
    /**
     * Cached by getHash. The mask and fields it hashes are final, so the value never goes stale.
     */
    private Integer id;
    private int[][] hashKeys;
    private Pattern regex;

    public FilterRule(int mask, String pattern, String hostname, ClassFilter domains, String redirect) {
        this.mask = mask;
        // Storing "" instead of null lets writeTo, getSerializedSize and matchesUrl test the
        // length without a null check.
        this.pattern = pattern != null ? pattern : "";
        this.hostname = hostname;
        this.domains = domains;
        this.redirect = redirect;
    }

    /**
     * Null for comments, cosmetic rules and rules with unsupported options.
     */
    public static FilterRule parse(String line) {
        if (line == null) {
            return null;
        }
        String text = line.trim();
        // Comments ("!"), section headers ("[") and cosmetic rules ("##", "#@#") are not network
        // rules.
        if (text.length() == 0 || text.charAt(0) == '!' || text.charAt(0) == '[' || text.contains("##") || text.contains("#@#")) {
            return null;
        }
        int mask = 0;
        // The exception bit is set first and "@@" removed, so the rest of the line parses like a
        // blocking rule.
        if (text.startsWith("@@")) {
            mask |= FilterOption.isException.getValue();
            text = text.substring(2);
        }
        int types = 0;
        int negatedTypes = 0;
        boolean matchCase = false;
        ClassFilter domains = null;
        String redirect = null;
        // The options begin after the last "$". For a /regex/ pattern, a "$" before the last "/"
        // belongs to the regex. For example, "/ab$/" keeps its "$", while in "/ad/$script" the "$"
        // at index 4 follows the slash at index 3, so "script" is read as options.
        int dollar = text.lastIndexOf('$');
        boolean regexPattern = text.length() > 1 && text.charAt(0) == '/' && text.lastIndexOf('/') > 0;
        if (dollar != -1 && (!regexPattern || text.lastIndexOf('/') < dollar)) {
            String options = text.substring(dollar + 1);
            text = text.substring(0, dollar);
            for (String option : options.split(",")) {
                option = option.trim();
                if (option.length() == 0) {
                    continue;
                }
                // A leading "~" negates the option: for types it removes them, for party options
                // it selects the opposite party.
                boolean negated = option.charAt(0) == '~';
                String name = negated ? option.substring(1) : option;
                String value = null;
                // Only the name is lowercased here. The value keeps its case until the option that
                // uses it decides what to do with it.
                int equals = name.indexOf('=');
                if (equals != -1) {
                    value = name.substring(equals + 1);
                    name = name.substring(0, equals);
                }
                name = name.toLowerCase(Locale.ROOT);
                int type = typeOf(name);
                // Type options only collect bits here. How they combine is settled after the loop,
                // once every option has been seen.
                if (type != 0) {
                    if (negated) {
                        negatedTypes |= type;
                    } else {
                        types |= type;
                    }
                    continue;
                }
                switch (name) {
                    case "third-party":
                    case "3p":
                        // "~third-party" means first-party, and the first-party case below mirrors
                        // this.
                        mask |= negated ? FilterOption.firstParty.getValue() : FilterOption.thirdParty.getValue();
                        break;
                    case "first-party":
                    case "1p":
                        mask |= negated ? FilterOption.thirdParty.getValue() : FilterOption.firstParty.getValue();
                        break;
                    case "important":
                        mask |= FilterOption.isImportant.getValue();
                        break;
                    case "badfilter":
                        mask |= FilterOption.isBadFilter.getValue();
                        break;
                    case "match-case":
                        matchCase = true;
                        break;
                    case "domain":
                    case "from":
                        // A "domain=" option with no value drops the whole rule instead of
                        // dropping just that option.
                        if (TextUtils.isEmpty(value)) {
                            return null;
                        }
                        // The domains are split on "|" and may carry "~" for exclusion, which
                        // ClassFilter.parse handles.
                        domains = ClassFilter.parse(value.toLowerCase(Locale.ROOT).split("\\|"));
                        break;
                    case "redirect":
                    case "redirect-rule":
                    case "rewrite":
                        if (TextUtils.isEmpty(value)) {
                            return null;
                        }
                        // The "abp-resource:" prefix is removed, then a trailing ":priority" is
                        // cut off. For example, "noopjs:10" becomes "noopjs". A value whose only
                        // ":" is at index 0 is kept whole, because priority must be greater than
                        // 0.
                        if (value.startsWith("abp-resource:")) {
                            value = value.substring("abp-resource:".length());
                        }
                        int priority = value.lastIndexOf(':');
                        redirect = priority > 0 ? value.substring(0, priority) : value;
                        mask |= FilterOption.isRedirectRule.getValue();
                        break;
                    case "generichide":
                    case "ghide":
                        mask |= FilterOption.isGenericHide.getValue();
                        break;
                    case "elemhide":
                    case "ehide":
                        mask |= FilterOption.isGenericHide.getValue() | FilterOption.isSpecificHide.getValue();
                        break;
                    case "specifichide":
                    case "shide":
                        mask |= FilterOption.isSpecificHide.getValue();
                        break;
                    case "all":
                        types |= ALL_TYPES;
                        break;
                    // Any option not listed here, including misspelled ones, makes parse return
                    // null, so the rule is never applied only in part.
                    default:
                        // csp, removeparam, header, sitekey, replace, ...: the engine cannot apply them
                        return null;
                }
            }
        }
        // With only negated types, the rule covers the default types minus those. For example,
        // "$~script" covers every default type except scripts.
        if (types == 0 && negatedTypes != 0) {
            types = DEFAULT_TYPES & ~negatedTypes;
        } else if (types != 0) {
            // Explicit types minus any negated ones. For example, "$script,image,~image" leaves
            // only scripts.
            types &= ~negatedTypes;
        } else if (!CodedSize.hasFlag(mask, FilterOption.isGenericHide.getValue()) && !CodedSize.hasFlag(mask, FilterOption.isSpecificHide.getValue())) {
            // With no type options and no hiding options, the rule covers DEFAULT_TYPES.
            types = DEFAULT_TYPES;
        } else {
            // A rule that only turns element hiding off applies to the pages it names, whatever
            // the request that asks.
            types = ALL_TYPES;
        }
        // The type bits are merged into the option mask, so the rule carries a single int.
        mask |= types;

        String hostname = null;
        String pattern;
        // regexPattern was decided on the text before the options were cut off. It becomes a full
        // regex only if the remaining text still ends with "/" and is longer than 2 characters, so
        // "/" and "//" stay plain patterns.
        if (regexPattern && text.length() > 2 && text.charAt(text.length() - 1) == '/') {
            mask |= FilterOption.isFullRegex.getValue();
            pattern = text.substring(1, text.length() - 1);
        } else {
            // The host name runs up to the first of "/^*|?:=". For example, "||ads.example.com^"
            // gives the hostname "ads.example.com" and the pattern "^".
            if (text.startsWith("||")) {
                mask |= FilterOption.isHostnameAnchor.getValue();
                text = text.substring(2);
                int end = 0;
                while (end < text.length() && "/^*|?:=".indexOf(text.charAt(end)) == -1) {
                    end++;
                }
                hostname = text.substring(0, end).toLowerCase(Locale.ROOT);
                text = text.substring(end);
            } else if (text.startsWith("|")) {
                mask |= FilterOption.isLeftAnchor.getValue();
                text = text.substring(1);
            }
            if (text.endsWith("|")) {
                mask |= FilterOption.isRightAnchor.getValue();
                text = text.substring(0, text.length() - 1);
            }
            // A leading "*" makes a left anchor meaningless, so it is dropped. This applies only
            // without a host name, where "*" would follow the host.
            while (text.startsWith("*") && hostname == null) {
                mask &= ~FilterOption.isLeftAnchor.getValue();
                text = text.substring(1);
            }
            // A trailing "*" cancels the right anchor, unless it is an escaped "\*".
            while (text.endsWith("*") && !text.endsWith("\\*")) {
                mask &= ~FilterOption.isRightAnchor.getValue();
                text = text.substring(0, text.length() - 1);
            }
            // Without match-case the pattern is lowercased, and matchesUrl then compares it with
            // the lowercased URL.
            pattern = matchCase ? text : text.toLowerCase(Locale.ROOT);
            // "*" or "^" means plain string comparison is not enough, so matchesUrl goes through
            // getRegex.
            if (pattern.indexOf('*') != -1 || pattern.indexOf('^') != -1) {
                mask |= FilterOption.isRegex.getValue();
            }
            // A rule with no pattern, no host name and no domains has nothing left to match on, so
            // it is dropped.
            if (TextUtils.isEmpty(pattern) && TextUtils.isEmpty(hostname) && domains == null) {
                return null;
            }
        }
        // getRegex reads this bit to add Unicode case folding to full regexes.
        if (CodedSize.hasUnicode(pattern)) {
            mask |= FilterOption.isUnicode.getValue();
        }
        return new FilterRule(mask, pattern, hostname, domains, redirect);
    }

    public static int typeOf(String name) {
        switch (name) {
            case "script":
                return FilterOption.fromScript.getValue();
            case "image":
                return FilterOption.fromImage.getValue();
            case "stylesheet":
            case "css":
                return FilterOption.fromStylesheet.getValue();
            case "xmlhttprequest":
            case "xhr":
                return FilterOption.fromXmlHttpRequest.getValue();
            case "subdocument":
            case "frame":
                return FilterOption.fromSubdocument.getValue();
            case "object":
            case "object-subrequest":
                return FilterOption.fromObject.getValue();
            case "media":
                return FilterOption.fromMedia.getValue();
            case "font":
                return FilterOption.fromFont.getValue();
            case "websocket":
                return FilterOption.fromWebsocket.getValue();
            case "other":
            case "ping":
            case "beacon":
                return FilterOption.fromOther.getValue();
            case "document":
            case "doc":
                return FilterOption.fromDocument.getValue() | FilterOption.fromShouldOverrideUrlLoading.getValue();
            case "popup":
                return FilterOption.fromPopup.getValue() | FilterOption.fromNewTab.getValue() | FilterOption.fromShouldOverrideUrlLoading.getValue();
            default:
                return 0;
        }
    }

    /**
     * Reads the fields back in the order writeTo wrote them. A missing pattern becomes "", and raw
     * is set only when it was stored.
     */
    public static FilterRule read(BinaryBuffer buffer) {
        int mask = buffer.readInt();
        int present = buffer.readByte();
        String pattern = (present & 1) == 1 ? buffer.readString() : "";
        String hostname = (present & 2) == 2 ? buffer.readString() : null;
        ClassFilter domains = (present & 4) == 4 ? ClassFilter.read(buffer) : null;
        String redirect = (present & 8) == 8 ? buffer.readString() : null;
        FilterRule filterRule = new FilterRule(mask, pattern, hostname, domains, redirect);
        if ((present & 16) == 16) {
            filterRule.raw = buffer.readString();
        }
        return filterRule;
    }

    @Override
    public void writeTo(BinaryBuffer buffer) {
        buffer.writeInt(mask);
        // A placeholder byte is written first, then patched through setByte once all present
        // fields are known.
        int position = buffer.getPosition();
        int present = 0;
        buffer.writeByte(0);
        if (pattern.length() > 0) {
            present |= 1;
            buffer.writeString(pattern);
        }
        if (hostname != null) {
            present |= 2;
            buffer.writeString(hostname);
        }
        if (domains != null) {
            present |= 4;
            domains.writeTo(buffer);
        }
        if (redirect != null) {
            present |= 8;
            buffer.writeString(redirect);
        }
        if (raw != null) {
            present |= 16;
            buffer.writeString(raw);
        }
        buffer.setByte(position, present);
    }

    public void write(BinaryBuffer buffer) {
        writeTo(buffer);
    }

    @Override
    public int getSerializedSize() {
        // The base of 5 covers the mask and the presence byte that writeTo always writes. Each
        // optional field counts only when writeTo writes it, so these two methods must change
        // together.
        int size = 5;
        if (pattern.length() > 0) {
            size += CodedSize.sizeOfString(pattern);
        }
        if (hostname != null) {
            size += CodedSize.sizeOfString(hostname);
        }
        if (domains != null) {
            size += domains.getSerializedSize();
        }
        if (redirect != null) {
            size += CodedSize.sizeOfString(redirect);
        }
        if (raw != null) {
            size += CodedSize.sizeOfString(raw);
        }
        return size;
    }

    /**
     * The mask is a parameter so getTargetId can hash with the badfilter bit cleared. The raw text
     * is left out, so two lines that parse to the same fields get the same id. For example,
     * "||a.com^$badfilter" targets the id of "||a.com^".
     */
    public int computeId(int mask) {
        int h = 7907 ^ mask;
        h = 31 * h ^ AppUtils.hashOf(pattern);
        if (hostname != null) {
            h = 31 * h ^ AppUtils.hashOf(hostname);
        }
        if (domains != null) {
            h = domains.hash(h);
        }
        if (redirect != null) {
            h = 31 * h ^ AppUtils.hashOf(redirect);
        }
        return h;
    }

    /**
     * The rule's id.
     */
    public int getHash() {
        if (id == null) {
            id = computeId(mask);
        }
        return id;
    }

    /**
     * The id, as the filter database and the bad-filter list know the rule.
     */
    public int getUrl() {
        return getHash();
    }

    /**
     * For a $badfilter rule, the id of the rule it switches off.
     */
    public int getTargetId() {
        // Clearing the badfilter bit gives the mask that the rule being switched off has, as long
        // as the other options are the same.
        return computeId(mask & ~FilterOption.isBadFilter.getValue());
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    /**
     * The rule's text: kept from parsing, or looked up in the filter database.
     */
    public String getRule() {
        return raw != null ? raw : rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    private boolean has(FilterOption option) {
        return CodedSize.hasFlag(mask, option.getValue());
    }

    public boolean isException() {
        return has(FilterOption.isException);
    }

    public boolean isImportant() {
        return has(FilterOption.isImportant);
    }

    public boolean isRedirect() {
        return redirect != null;
    }

    public boolean isBadFilter() {
        return has(FilterOption.isBadFilter);
    }

    public boolean isThirdParty() {
        return has(FilterOption.thirdParty);
    }

    public boolean isFirstParty() {
        return has(FilterOption.firstParty);
    }

    public boolean hasPartyOption() {
        return isThirdParty() || isFirstParty();
    }

    public boolean hasDomains() {
        return domains != null;
    }

    public boolean hasResource() {
        return redirect != null;
    }

    /**
     * Rules that switch element hiding off for the pages they match ($generichide,
     * $specifichide, $elemhide). They take no part in blocking requests.
     */
    public boolean hasSpecialOption() {
        return isGenericHide() || isSpecificHide();
    }

    public boolean isGenericHide() {
        return has(FilterOption.isGenericHide);
    }

    public boolean isSpecificHide() {
        return has(FilterOption.isSpecificHide);
    }

    /**
     * A hiding option on a rule that is no exception: the engine does not apply it.
     */
    public boolean isUnsupported() {
        // Such rules are parsed and kept, but the engine applies them only as exceptions.
        return hasSpecialOption() && !isException();
    }

    /**
     * The redirect resource named by the rule ("none" turns redirects off).
     */
    public String getOptions() {
        return redirect;
    }

    /**
     * The resource a blocked request is answered with.
     */
    public String getResponseName() {
        return redirect != null ? redirect : "empty";
    }

    @Override
    public boolean isNetworkFilter() {
        return true;
    }

    @Override
    public boolean isUnindexable() {
        return isBadFilter();
    }

    /**
     * One group of keys: the tokens of the host name and pattern that appear whole in every URL
     * the rule matches. A rule without such tokens gets an empty group (filed under key 0).
     */
    @Override
    public int[][] getHashKeys() {
        if (hashKeys == null) {
            List<Integer> keys = new ArrayList<>();
            // A full regex has no literal tokens, so it is left with the empty group.
            if (!has(FilterOption.isFullRegex)) {
                if (hostname != null) {
                    for (int key : CodedSize.tokenize(hostname)) {
                        keys.add(key);
                    }
                }
                String text = pattern.toLowerCase(Locale.ROOT);
                int start = -1;
                // The loop runs one step past the end so that a token reaching the end of the
                // pattern is still closed.
                for (int i = 0; i <= text.length(); i++) {
                    boolean token = i < text.length() && CodedSize.isTokenChar(text.charAt(i));
                    if (token && start == -1) {
                        start = i;
                    } else if (!token && start != -1) {
                        // A token counts only if no "*" can stretch it. At index 0 it needs a left
                        // anchor, or a host name ending in a non-token character. For example, in
                        // "/ads/banner" both "ads" and "banner" count, but in "x*ads" the token
                        // "ads" does not.
                        boolean wholeStart = start > 0 ? text.charAt(start - 1) != '*' : (has(FilterOption.isLeftAnchor) || (hostname != null && hostname.length() > 0 && !CodedSize.isTokenChar(hostname.charAt(hostname.length() - 1))));
                        boolean wholeEnd = i < text.length() ? text.charAt(i) != '*' : has(FilterOption.isRightAnchor);
                        // Tokens of a single character are skipped.
                        if (i - start > 1 && wholeStart && wholeEnd) {
                            keys.add(AppUtils.hashOf(text.substring(start, i)));
                        }
                        start = -1;
                    }
                }
            }
            // All the keys form one group, which is empty when no token qualified.
            hashKeys = new int[][]{CodedSize.toArray(keys)};
        }
        return hashKeys;
    }

    /**
     * True when the request's type, party, page domain and URL all fit the rule.
     */
    public boolean matches(ResourceRequest request) {
        if ((mask & request.getTypeMask()) == 0) {
            return false;
        }
        // The party is checked only when exactly one party flag is set. With both flags or
        // neither, the rule applies to either party.
        if (isThirdParty() != isFirstParty() && request.isThirdParty() != isThirdParty()) {
            return false;
        }
        if (domains != null) {
            String source = request.getSourceHostname();
            // A rule limited to domains fails when the request names no source page.
            if (TextUtils.isEmpty(source) || !domains.matches(CodedSize.getHostnameHashes(source, request.getSourceDomain()), CodedSize.getEntityHashes(source, request.getSourceDomain()))) {
                return false;
            }
        }
        return matchesUrl(request);
    }

    public boolean matchesUrl(ResourceRequest request) {
        // The original URL is used for a full regex or a pattern with capitals, which only
        // match-case keeps. Otherwise the lowercased URL is used.
        String url = has(FilterOption.isFullRegex) || !pattern.equals(pattern.toLowerCase(Locale.ROOT)) ? request.getUrl() : request.lowerUrl;
        if (has(FilterOption.isFullRegex)) {
            try {
                return getRegex().matcher(url).find();
            } catch (Throwable ignored) {
                return false;
            }
        }
        int start = 0;
        boolean anchored = has(FilterOption.isLeftAnchor);
        if (hostname != null) {
            String host = request.getHostname();
            if (hostname.length() > 0) {
                // The host must equal hostname, or end with it at a label boundary. For example,
                // "example.com" matches "ads.example.com" but not "badexample.com". A hostname
                // that starts with "." matches any host ending in it.
                if (!(host.equals(hostname) || (host.endsWith(hostname) && (hostname.charAt(0) == '.' || host.charAt(host.length() - hostname.length() - 1) == '.')))) {
                    return false;
                }
            }
            // Matching continues right after the host's first occurrence in the URL, and is
            // anchored there. If the host cannot be found, matching starts at 0.
            int index = request.lowerUrl.indexOf(host);
            start = index == -1 ? 0 : index + host.length();
            anchored = true;
        }
        // An empty pattern matches at once, unless a right anchor requires the URL to end where
        // the host ends.
        if (pattern.length() == 0) {
            return !has(FilterOption.isRightAnchor) || start == url.length();
        }
        if (has(FilterOption.isRegex)) {
            // The region starts at start. An anchored rule must match right there (lookingAt),
            // while others may match anywhere after it (find).
            Matcher matcher = getRegex().matcher(url);
            matcher.region(start, url.length());
            return anchored ? matcher.lookingAt() : matcher.find();
        }
        if (anchored) {
            // An anchored plain pattern must begin at start. With a right anchor, it must also
            // reach the exact end of the URL.
            return has(FilterOption.isRightAnchor) ? url.length() == start + pattern.length() && url.startsWith(pattern, start) : url.startsWith(pattern, start);
        }
        // An unanchored plain pattern only has to appear in the URL, or end it when
        // right-anchored.
        return has(FilterOption.isRightAnchor) ? url.endsWith(pattern) : url.contains(pattern);
    }

    /**
     * "*" is any text, "^" a separator (anything but a letter, digit or _-.%) or the end.
     */
    public Pattern getRegex() {
        if (regex == null) {
            if (has(FilterOption.isFullRegex)) {
                // A full regex is compiled case-insensitive, whatever the case of the URL
                // matchesUrl gives it.
                regex = Pattern.compile(pattern, has(FilterOption.isUnicode) ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : Pattern.CASE_INSENSITIVE);
            } else {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < pattern.length(); i++) {
                    char ch = pattern.charAt(i);
                    if (ch == '*') {
                        builder.append(".*");
                    } else if (ch == '^') {
                        builder.append("(?:[^\\w\\-.%]|$)");
                    } else {
                        builder.append(Pattern.quote(String.valueOf(ch)));
                    }
                }
                if (has(FilterOption.isRightAnchor)) {
                    builder.append('$');
                }
                // This is compiled case-sensitive. matchesUrl already chose the lowercased URL
                // unless match-case kept capitals in the pattern.
                regex = Pattern.compile(builder.toString());
            }
        }
        return regex;
    }

    // Under the names the filter dialogs and the export use

    public int getId() {
        return getHash();
    }

    public String getName() {
        return getRule();
    }

    public String getHost() {
        return hostname;
    }

    /**
     * False for a $badfilter rule, which only switches another rule off.
     */
    public boolean isEnabled() {
        return !isBadFilter();
    }

    public boolean hasExceptions() {
        return isException();
    }

    /**
     * Options beyond the request types: important, badfilter, generichide, ...
     */
    public boolean hasModifiers() {
        // Type options count as modifiers when they change the type bits from DEFAULT_TYPES. For
        // example, a "$script" rule has modifiers, and so does "$~image".
        return isImportant() || isBadFilter() || hasSpecialOption() || (mask & ALL_TYPES) != DEFAULT_TYPES;
    }

    /**
     * Keeps the text the rule was parsed from and returns this (rules added while browsing).
     */
    public FilterRule toAdBlockRule(String text) {
        setRaw(text);
        return this;
    }

    public FilterRule toEngineRule(String text) {
        return toAdBlockRule(text);
    }
}
