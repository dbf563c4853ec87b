/*
 * Adapts an ads SDK AdListener to the app's BannerCallback2. The listener built in the constructor
 * forwards click, close, impression, open and load-failure events to the stored callback. Before a
 * load failure is forwarded, it is also counted in the FailureTracker. Successful loads are not
 * passed on.
 */
package app.core;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class AdListenerWrapper extends Holder {
  public final AdListener listener;

  public final BannerCallback2 callback;
  public final FailureTracker failureTracker;

  public AdListenerWrapper(BannerCallback2 callback, FailureTracker failureTracker) {
    // The listener is built before the fields are assigned, but it reads callback and
    // failureTracker through the static getters only when an event arrives.
    listener = new AdListener() {
      @Override
      public void onAdClicked() {
        super.onAdClicked();
        getCallback(AdListenerWrapper.this).onAdClicked();
      }

      @Override
      public void onAdClosed() {
        super.onAdClosed();
        getCallback(AdListenerWrapper.this).onAdClosed();
      }

      @Override
      public void onAdFailedToLoad(LoadAdError adError) {
        super.onAdFailedToLoad(adError);
        // The failure is counted before the callback runs, and only load failures are counted.
        getFailureTracker(AdListenerWrapper.this).recordFailure();
        // The callback gets the error's code and message, not the LoadAdError itself.
        getCallback(AdListenerWrapper.this).onAdFailedToLoad(adError.getCode(), adError.getMessage());
      }

      @Override
      public void onAdImpression() {
        super.onAdImpression();
        getCallback(AdListenerWrapper.this).onAdImpression();
      }

      // Load events are not forwarded to the callback.
      @Override
      public void onAdLoaded() {
      }

      @Override
      public void onAdOpened() {
        super.onAdOpened();
        getCallback(AdListenerWrapper.this).onAdOpened();
      }
    };
    this.callback = callback;
    this.failureTracker = failureTracker;
  }

  /**
   * Static accessor that the anonymous listener uses to reach the enclosing wrapper's callback.
   */
  public static BannerCallback2 getCallback(AdListenerWrapper wrapper) {
    return wrapper.callback;
  }

  public static FailureTracker getFailureTracker(AdListenerWrapper wrapper) {
    return wrapper.failureTracker;
  }

  public AdListener getListener() {
    return listener;
  }
}
