/*
 * Callback contract for lifecycle and ad events concerning a Fetchable. Implementors must supply
 * all fourteen methods, and eight of them also receive a message string.
 */
package app.core;

public interface EventListener {
    void onCreated(Fetchable isCreated);
    void onStarted(Fetchable isStarted);
    void onRequested(Fetchable isRequested, String requestMsg);
    void onFailed(Fetchable isFailed, String failureMsg);
    void onResumed(Fetchable isResumed, String resumedMsg);
    void onPaused(Fetchable isPaused, String pausedMsg);
    void onClosed(Fetchable isClosed, String closedMsg);
    void onStopped(Fetchable isStopped);
    void onDestroyed(Fetchable isDes);
    /**
     * Ad callbacks name their Fetchable parameter network, while the others name it after the
     * event.
     */
    void onAdClicked(Fetchable network);
    void onAdFailed(Fetchable network, String failureMsg);
    void onAdShown(Fetchable network, String shownMsg);
    void onAdLoadFailed(Fetchable network, String failureMsg);
    void onAdOpened(Fetchable network);
}
