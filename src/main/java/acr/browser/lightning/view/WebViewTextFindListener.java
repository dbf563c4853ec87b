package acr.browser.lightning.view;

/**
 * Receives the result of a find in page: the match shown, the number of matches, and whether
 * the search has finished.
 */
public interface WebViewTextFindListener {
    void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);
}
