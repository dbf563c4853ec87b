/*
 * Represents one element-hiding or script-injection rule. parse turns rule text of the form
 * domains##selector (#@# for exceptions, +js(...) for scriptlets, :style(...) for custom CSS) into
 * flags, a selector, an optional domain filter and an optional style, or returns null when the
 * rule is rejected. The flags mark simple class, id and href selectors so getHashKeys can index
 * the rule by a domain hash, a name hash or an href token array. writeTo and readFrom share one
 * binary layout, and getSerializedSize counts the same bytes. At match time matchesDomain checks
 * the page host, and getRule builds either the CSS text or, through getTemplateStyle, the
 * filled-in scriptlet.
 */
package app.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class CosmeticFilter implements SerializableMessage {
    /**
     * Bits from CosmeticFilterOption, tested through CodedSize.hasFlag; parse sets them and the
     * boolean accessors below read them.
     */
    public final int    flags;
    public final String selector;
    public final ClassFilter domains;
    public final String style;

    /**
     * Built on the first getHashKeys call and reused afterward.
     */
    public int[][] hashKeys;
    /**
     * Null until getHash first runs, then holds the computed hash.
     */
    public Integer cachedHashCode;

    /**
     * Set only through setRawText; parse leaves it null.
     */
    public String rawText;

    public CosmeticFilter(int flags, String selector, ClassFilter domains, String style) {
        this.flags = flags;
        this.selector = selector;
        this.domains = domains;
        this.style = style;
    }

    /**
     * Checks for href^=", href*=" or href=" starting at index, which marks an attribute selector
     * on href.
     */
    public static boolean isHrefAt(String text, int index) {
        return text.startsWith("href^=\"", index) || text.startsWith("href*=\"", index)
                || text.startsWith("href=\"", index);
    }

    /**
     * Reports whether the selector starts with a plain name. Characters from index 1 must be
     * letters, digits, '-' or '_' until the first other character, which ends the name only if it
     * is '[', '.', ':' or a space followed by '>', '+', '~', '.' or '#', and is not the last
     * character. For example ".ad-box" and ".ad[x]" give true, while ".ad box" and ".ad[" give
     * false.
     */
    public static boolean isSimpleSelector(String label) {
        for (int i = 1; i < label.length(); i++) {
            char ch = label.charAt(i);
            if ((ch == '-') || (ch == '_') || ((ch >= '0') && (ch <= '9'))
                    || ((ch >= 'A') && (ch <= 'Z'))
                    || ((ch >= 'a') && (ch <= 'z'))) {
                continue;
            }
            if (i < (label.length() - 1)) {
                char next = label.charAt(i + 1);
                if ((ch == '[') || (ch == '.') || (ch == ':')
                        || (ch == ' ' && (next == '>' || next == '+' || next == '~'
                        || next == '.' || next == '#'))) {
                    return true;
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Reads fields in writeTo's order: flags, the options byte, the selector in the encoding the
     * isUnicode flag names, then domains if bit 1 is set and style if bit 2 is set.
     */
    public static CosmeticFilter readFrom(BinaryBuffer input) {
        int flags = input.readInt();
        boolean isUnicode = CodedSize.hasFlag(flags, CosmeticFilterOption.isUnicode.getValue());
        int extras = input.readByte();
        String selector = isUnicode ? input.readUtf8() : input.readAscii();

        ClassFilter domains = (extras & 1) == 1 ? ClassFilter.read(input) : null;
        String style = (extras & 2) == 2 ? input.readString() : null;

        return new CosmeticFilter(flags, selector, domains, style);
    }

    /**
     * Returns null for rejected rules and whenever any exception is thrown, so callers must handle
     * null. For example "example.com##.ad" gives sharp 11, domains from "example.com", selector
     * ".ad" and the class-selector flag.
     */
    public static CosmeticFilter parse(String text) {
        try {
            // A '#' at index 0, as in "##.ad", leaves domains null, which makes the rule generic.
            int sharp = text.indexOf('#');
            int suffix = sharp + 1;
            int start = sharp + 2;
            int flags = 0;
            int len = text.length();

            // "#@#" marks an exception rule: set unhide and move the selector start past the '@'.
            if (len > suffix && text.charAt(suffix) == '@') {
                flags = CodedSize.setFlag(flags, CosmeticFilterOption.unhide.getValue());
                start = sharp + 3;
            }

            // The text before the '#' is split on commas and handed to ClassFilter.parse.
            ClassFilter domains =(sharp > 0) ? ClassFilter.parse(
                    text.substring(0, sharp).split(",")) : null;

            // Rules written as ##^script:has-text(...) do not become filters; parse returns null
            // for them.
            if (text.charAt(start) == '^' && CodedSize.startsWithAt(text, "script:has-text(", start + 1)
                    && text.charAt(text.length() - 1) == ')') {
                CodedSize.setFlag(flags, CosmeticFilterOption.htmlFiltering.getValue());
                return null;
            }

            String style = null;
            String selector;

            // For +js(...) the selector is the text between "+js(" and the final character, so
            // "a.com##+js(name, arg)" gives "name, arg".
            if (((text.length() - start) > 4) && text.charAt(start) == '+'
                    && CodedSize.startsWithAt(text, "+js(", start)) {
                // Ignore js unless it's unhide or has domains
                if ((domains == null || (domains.getHostnames() == null && domains.getEntities() == null))
                        && !CodedSize.hasFlag(flags, CosmeticFilterOption.unhide.getValue())) {
                    return null;
                }

                flags = CodedSize.setFlag(flags, CosmeticFilterOption.scriptInject.getValue());
                selector = text.substring(start + 4, text.length() - 1);
                // A non-exception scriptlet rule with empty arguments, "+js()", is dropped.
                if (!CodedSize.hasFlag(flags, CosmeticFilterOption.unhide.getValue()) && (selector.length() == 0)) {
                    return null;
                }
            } else {
                selector = null;
                // Each ':' after the selector start is checked: ':style(...)' splits off the CSS,
                // any pseudo-class checkPseudoName recognises, such as ':has' or ':xpath', rejects
                // the whole rule, and other pseudo-classes like ':hover' stay in the selector.
                int colon = text.indexOf(':', start);
                while (colon != -1) {
                    suffix = colon + 1;
                    if (CodedSize.startsWithAt(text, "style", suffix)) {
                        // ':style' must be followed by '(' and the rule must end with ')';
                        // "##.ad:style(color: red)" gives selector ".ad" and style "color: red".
                        if (text.charAt(colon + 6) != '(' || text.charAt(text.length() - 1) != ')') {
                            return null;
                        }
                        selector = text.substring(start, colon);
                        style = text.substring(colon + 7, text.length() - 1);
                    } else if (checkPseudoName(text, suffix) == null) {
                        return null;
                    }
                    // Later colons, including ones inside the style text, go through the same
                    // checks.
                    colon = text.indexOf(':', suffix);
                }
                // Without ':style' the whole rest of the text is the selector; an empty one
                // rejects the rule.
                if (selector == null && start < text.length()) selector = text.substring(start);
                if (TextUtils.isEmpty(selector)) {
                    return null;
                }
            }

            if (selector != null) {
                // Non-ASCII selectors are flagged so writeTo and readFrom use UTF-8 instead of
                // ASCII.
                if (CodedSize.hasUnicode(selector)) {
                    flags = CodedSize.setFlag(flags, CosmeticFilterOption.isUnicode.getValue());
                }
                // Extended CSS selectors are not classified
                if (!CodedSize.hasFlag(flags, CosmeticFilterOption.htmlFiltering.getValue())) {
                    // Missing characters read as 0, so short selectors fail the prefix tests
                    // instead of throwing.
                    final char char0 = selector.length() > 0 ? selector.charAt(0) : 0;
                    final char char1 = selector.length() > 1 ? selector.charAt(1) : 0;
                    final char char2 = selector.length() > 2 ? selector.charAt(2) : 0;
                    // Scriptlet rules are never classified, so they get no selector-based hash
                    // keys.
                    if (!CodedSize.hasFlag(flags, CosmeticFilterOption.scriptInject.getValue())) {
                        if (char0 == '.' && isSimpleSelector(selector)) {
                            flags = CodedSize.setFlag(flags, CosmeticFilterOption.isClassSelector.getValue());
                        } else if (char0 == '#' && isSimpleSelector(selector)) {
                            flags = CodedSize.setFlag(flags, CosmeticFilterOption.isIdSelector.getValue());
                        } else if (char0 == 'a' && char1 == '[' && char2 == 'h' && isHrefAt(selector, 2)) {
                            flags = CodedSize.setFlag(flags, CosmeticFilterOption.isHrefSelector.getValue());
                        } else if (char0 == '[' && char1 == 'h' && isHrefAt(selector, 1)) {
                            flags = CodedSize.setFlag(flags, CosmeticFilterOption.isHrefSelector.getValue());
                        }
                    }
                }
            }

            return new CosmeticFilter(flags, selector, domains, style);
        } catch (Throwable ignored) {
            return null;
        }
    }

    // Returns null when a known extended pseudo-class starts at the given index
    public static String checkPseudoName(String text, int start) {
        // Names are matched as prefixes, so "has" also covers "has-text" and "if" covers "if-not";
        // the order of the tests does not change the result.
        if (CodedSize.startsWithAt(text, "-abp-", start)
                || CodedSize.startsWithAt(text, "contains", start)
                || CodedSize.startsWithAt(text, "has-text", start)
                || CodedSize.startsWithAt(text, "has", start)
                || CodedSize.startsWithAt(text, "if-not", start)
                || CodedSize.startsWithAt(text, "if", start)
                || CodedSize.startsWithAt(text, "matches-css-after", start)
                || CodedSize.startsWithAt(text, "matches-css-before", start)
                || CodedSize.startsWithAt(text, "matches-css", start)
                || CodedSize.startsWithAt(text, "matches-attr", start)
                || CodedSize.startsWithAt(text, "matches-property", start)
                || CodedSize.startsWithAt(text, "min-text-length", start)
                || CodedSize.startsWithAt(text, "nth-ancestor", start)
                || CodedSize.startsWithAt(text, "nth-of-type", start)
                || CodedSize.startsWithAt(text, "remove", start)
                || CodedSize.startsWithAt(text, "upward", start)
                || CodedSize.startsWithAt(text, "watch-attrs", start)
                || CodedSize.startsWithAt(text, "watch-attr", start)
                || CodedSize.startsWithAt(text, "xpath", start)) {
            return null;
        }
        return text;
    }

    @Override
    public int getSerializedSize() {
        // This must stay in step with writeTo: the int flags and the options byte, the selector,
        // then domains and style when present.
        int serializedSize = isUnicode() ? CodedSize.sizeOfUtf8(selector) : CodedSize.sizeOfAscii(selector);
        // 5 bytes: the 4-byte flags int plus the single options byte.
        serializedSize += 5;
        if (this.domains != null) serializedSize += this.domains.getSerializedSize();
        if (this.style != null) serializedSize += CodedSize.sizeOfString(style);
        return serializedSize;
    }

    public boolean isScriptInject() {
        return CodedSize.hasFlag(flags, CosmeticFilterOption.scriptInject.getValue());
    }

    /**
     * Generic means it applies on any site: no domains, or a domain filter with neither hostname
     * nor entity hashes.
     */
    public boolean isGeneric() {
        return domains == null ? true : domains.getHostnames() != null || domains.getEntities() != null  ? false : true;
    }

    public boolean isHrefSelector() {
        return CodedSize.hasFlag(flags, CosmeticFilterOption.isHrefSelector.getValue());
    }

    public boolean hasDomains() {
        return domains != null;
    }

    public boolean isClassSelector() {
        return CodedSize.hasFlag(flags, CosmeticFilterOption.isClassSelector.getValue());
    }

    public boolean isIdSelector() {
        return CodedSize.hasFlag(flags, CosmeticFilterOption.isIdSelector.getValue());
    }

    public boolean isHtmlFiltering() {
        return CodedSize.hasFlag(flags, CosmeticFilterOption.htmlFiltering.getValue());
    }

    /**
     * Computed once from flags, selector, domains and style, then served from cachedHashCode.
     */
    public int getHash() {
        if (cachedHashCode == null) cachedHashCode = computeHash(flags, selector, domains, style);
        return cachedHashCode;
    }

    /**
     * Seeds with h XOR a fixed constant, folds in each selector character as (31 * h) ^ char, then
     * the domain filter's hash, then each style character the same way; getHash passes the flags
     * as the seed.
     */
    public int computeHash(int h, String selector, ClassFilter domains, String style) {
        h ^= 0x29263;

        if (selector != null) {
            for (int r = 0; r < selector.length(); r++) h = 31 * h ^ selector.charAt(r);
        }

        if (domains != null) h = domains.hash(h);

        if (style != null) {
            for (int r = 0; r < style.length(); r++) h = 31 * h ^ style.charAt(r);
        }

        return h;
    }

    /**
     * A rule without :style hides the elements it matches.
     */
    public String getCssRule() {
        return AppUtils.defaultIfNull(style, "display: none !important;");
    }

    /**
     * What the page gets: the scriptlet for a script rule, else the CSS rule.
     */
    public String getRule() {
        // For example selector ".ad" with no style gives ".ad { display: none !important; }".
        return isScriptInject() ? getTemplateStyle() : selector + " { " + getCssRule() + " }";
    }

    public boolean hasStyle() {
        return this.style != null;
    }

    /**
     * Treats the selector as a scriptlet call: the part before the first unescaped comma names a
     * resource from AdblockAssets, and later parts, with "\," turned back into commas and trimmed,
     * fill {{1}}, {{2}} and so on. For example "x.js, a\, b, c" looks up "x.js" and substitutes
     * "a, b" and "c". Returns null when the name or resource is empty or anything throws.
     */
    public String getTemplateStyle() {
        try {
            String selector = getSelector();
            List<String> params = new ArrayList<>();

            int separator = selector.indexOf(',');
            if (separator != -1) {
                String[] split = selector.split("(?<!\\\\),");
                if (split.length == 0) return null;

                selector = split[0];
                if (TextUtils.isEmpty(selector)) return null;
                for (int r = 1; r < split.length; r++) {
                    params.add(split[r].replace("\\,", ",").trim());
                }
            }

            String style = AdblockAssets.getResource(selector);
            if (TextUtils.isEmpty(style)) return null;
            for (int r = 0; r < params.size(); r++) {
                // Each placeholder is replaced once, using quoteReplacement so '$' and '\' in
                // arguments stay literal; placeholders left without an argument are then removed.
                style = style.replaceFirst("\\{\\{" + (r + 1) + "\\}\\}", Matcher.quoteReplacement(params.get(r)));
            }
            return style.replaceAll("\\{\\{[\\d]+\\}\\}", "");
        } catch (Throwable ignored) {}
        return null;
    }

    public String getSelector() {
        return selector;
    }

    /**
     * One key per hostname and entity hash when domains are present; otherwise, for non-exception
     * rules, the hash of the class or id name or an href token array. The result, EMPTY_KEYS
     * included, is cached in hashKeys.
     */
    @Override
    public int[][] getHashKeys() {
        if (hashKeys == null) {
            List<int[]> list = new ArrayList<>();
            if (domains != null) {
                if (domains.getHostnames() != null) {
                    for (int domainHash : domains.getHostnames()) list.add(new int[]{domainHash});
                }
                if (domains.getEntities() != null) {
                    for (int domainHash : domains.getEntities()) list.add(new int[]{domainHash});
                }
            }
            if (list.size() == 0 && !isUnhide()) {
                if (isIdSelector() || isClassSelector()) {
                    String selector = this.selector;

                    // The name runs from index 1 to the first space, '.', ':' or '['; ".ad-box .x"
                    // hashes "ad-box", characters 1 to 7.
                    int last = 1;
                    while (last < selector.length() && selector.charAt(last) != ' '
                            && selector.charAt(last) != '.'
                            && selector.charAt(last) != ':'
                            && selector.charAt(last) != '[') {
                        last++;
                    }

                    int hash = AppUtils.hashRange(selector, 1, last);
                    list.add(new int[]{hash});
                } else if (isHrefSelector()) {
                    boolean atStart = false;
                    boolean atEnd = false;
                    String selector = getSelector();
                    int index;
                    if ((index = selector.indexOf("href")) == -1) return hashKeys = CodedSize.EMPTY_KEYS;

                    // index now points just after "href": '*' sets both atStart and atEnd, '^'
                    // only atEnd, and a plain '=' neither, before both go to tokenizeHref.
                    index += 4;
                    if (selector.charAt(index) == '*') {
                        atStart = true;
                        atEnd = true;
                        index++;
                    } else if (selector.charAt(index) == '^') {
                        atEnd = true;
                        index++;
                    }

                    // Skip the '=' and the opening quote
                    int next;
                    if ((next = selector.indexOf('"', index + 2)) == -1) return hashKeys = CodedSize.EMPTY_KEYS;

                    String href = this.selector.substring(index + 2, next);
                    list.add(CodedSize.tokenizeHref(href, atStart, atEnd));
                }
            }
            // Generic exception rules and unclassified selectors end up with no keys.
            if (list.size() == 0) return hashKeys = CodedSize.EMPTY_KEYS;
            hashKeys = list.toArray(new int[0][]);
        }
        return hashKeys;
    }

    @Override
    public boolean isNetworkFilter() {
        return false;
    }

    @Override
    public void writeTo(BinaryBuffer cos) {
        // Layout: flags int, options byte, selector, then domains and style when present; readFrom
        // and getSerializedSize follow the same order.
        cos.writeInt(flags);
        int flagsPos = cos.getPosition();
        byte options = 0;
        // Written as 0 here and patched at flagsPos once the optional parts are written: bit 1 for
        // domains, bit 2 for style.
        cos.writeByte(options);
        if (isUnicode()) cos.writeUtf8(selector);
        else cos.writeAscii(selector);

        if (this.domains != null) {
            options |= (byte) 1;
            this.domains.writeTo(cos);
        }

        if (this.style != null) {
            options |= (byte) 2;
            cos.writeString(style);
        }

        cos.setByte(flagsPos, options);
    }

    /**
     * Rules without domains match every page; with domains, a null hostname never matches and an
     * empty one is checked against empty hash arrays.
     */
    public boolean matchesDomain(String hostname, String domain) {
        if (!hasDomains()) return true;
        if (hostname == null && hasDomains()) return false;
        if (this.domains != null) {
            return this.domains.matches(
                    TextUtils.isEmpty(hostname) ? CodedSize.EMPTY_HASHES : CodedSize.getHostnameHashes(hostname, domain),
                    TextUtils.isEmpty(hostname) ? CodedSize.EMPTY_HASHES : CodedSize.getEntityHashes(hostname, domain));
        }
        return true;
    }

    /**
     * Returns this so it can be chained after parse or readFrom.
     */
    public CosmeticFilter setRawText(String text) {
        this.rawText = text;
        return this;
    }

    /**
     * Keeps the text the rule was parsed from and returns this (rules added while browsing).
     */
    public CosmeticFilter toAdBlockRule(String text) {
        return setRawText(text);
    }

    public boolean isUnhide() {
        return CodedSize.hasFlag(flags, CosmeticFilterOption.unhide.getValue());
    }

    public boolean isUnicode() {
        return CodedSize.hasFlag(flags, CosmeticFilterOption.isUnicode.getValue());
    }
}
