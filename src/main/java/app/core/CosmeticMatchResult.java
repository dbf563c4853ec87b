package app.core;

/**
 * What AdFilterManager.matchCosmetic found for a page: whether the cosmetic rules were loaded,
 * the rules to apply (CSS rules and scriptlets, null when none) and the page's stylesheet.
 */
public class CosmeticMatchResult {
    public final boolean loaded;
    public final String[] rules;
    public final String style;

    public CosmeticMatchResult(boolean loaded, String[] rules, String style) {
        this.loaded = loaded;
        this.rules = rules;
        this.style = style;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String[] getRules() {
        return rules;
    }

    public String getStyle() {
        return style;
    }
}
