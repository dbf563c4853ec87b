package app.core;

/**
 * Receives the events of a rewarded ad loaded by RewardedAdWrapper.
 */
public interface RewardedAdOptions {
    void onAdFailedToLoad(int code, String message);

    void onUserEarnedReward();

    void onAdClicked();

    void onAdOpened();

    void onAdFailedToShow(int code, String message);

    void onAdClosed();

    void onAdImpression();
}
