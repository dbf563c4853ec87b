package app.core;

/**
 * Receives the events of an interstitial loaded by InterstitialAdWrapper.
 */
public interface NativeCallback {
    void onAdFailedToLoad(int code, String message);

    void onAdClicked();

    void onAdClosed();

    void onAdFailedToShow(int code, String message);

    void onAdImpression();

    void onAdOpened();
}
