package app.core;

/**
 * Receives the events of a banner loaded by BannerAdController.
 */
public interface BannerCallback2 {
    void onAdClicked();

    void onAdClosed();

    void onAdFailedToLoad(int code, String message);

    void onAdImpression();

    void onAdOpened();
}
