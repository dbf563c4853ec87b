package acr.browser.lightning.utils;

/**
 * Tells the filter engine which rules the user has switched off ("bad filters"), by rule id.
 */
public interface IBadFilter {
    boolean isBadFilter(int id);
}
