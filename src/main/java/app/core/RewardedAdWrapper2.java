/*
 * Adapts Google Mobile Ads rewarded-ad events to a RewardedAdOptions callback. The constructor
 * builds three SDK listeners, a load callback, a reward listener and a full-screen content
 * callback. Each of them forwards its events to the callback stored in this object, and getters
 * expose all three. Load and show failures pass on the SDK error's code and its string form. The
 * RewardedAdWrapper given to the constructor is kept in adUnit and is reachable only through a
 * static accessor.
 */
package app.core;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdWrapper2 extends Holder {
   public final RewardedAdOptions callback;
   public final RewardedAdWrapper adUnit;
   public final RewardedAdLoadCallback loadCallback;
   public final OnUserEarnedRewardListener rewardListener;
   public final FullScreenContentCallback fullScreenCallback;

   public RewardedAdWrapper2(final RewardedAdOptions cb, final RewardedAdWrapper u) {
      // The listeners look up the callback through getCallback only when an event fires. None of
      // them leaves the constructor before callback is assigned below.
      this.loadCallback = new RewardedAdLoadCallback() {
         @Override
         public void onAdLoaded(RewardedAd ad) {
         }

         @Override
         public void onAdFailedToLoad(LoadAdError error) {
            super.onAdFailedToLoad(error);
            // Forwards the numeric error code and the error's toString text.
            RewardedAdWrapper2.getCallback(RewardedAdWrapper2.this).onAdFailedToLoad(error.getCode(), error.toString());
         }
      };
      this.rewardListener = new OnUserEarnedRewardListener() {
         @Override
         public void onUserEarnedReward(RewardItem rewardItem) {
            // Only the fact of the reward is forwarded; the RewardItem's contents are dropped.
            RewardedAdWrapper2.getCallback(RewardedAdWrapper2.this).onUserEarnedReward();
         }
      };
      this.fullScreenCallback = new FullScreenContentCallback() {
         @Override
         public void onAdClicked() {
            super.onAdClicked();
            RewardedAdWrapper2.getCallback(RewardedAdWrapper2.this).onAdClicked();
         }

         @Override
         public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            // The full-screen show event is reported as onAdOpened.
            RewardedAdWrapper2.getCallback(RewardedAdWrapper2.this).onAdOpened();
         }

         @Override
         public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            RewardedAdWrapper2.getCallback(RewardedAdWrapper2.this).onAdFailedToShow(adError.getCode(), adError.toString());
         }

         @Override
         public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // Dismissal of the full-screen content is reported as onAdClosed.
            RewardedAdWrapper2.getCallback(RewardedAdWrapper2.this).onAdClosed();
         }

         @Override
         public void onAdImpression() {
            super.onAdImpression();
            RewardedAdWrapper2.getCallback(RewardedAdWrapper2.this).onAdImpression();
         }
      };
      this.callback = cb;
      this.adUnit = u;
   }

   /**
    * Static accessors read the private state of a given wrapper instance.
    */
   public static RewardedAdWrapper getAdUnit(RewardedAdWrapper2 wrapper) {
      return wrapper.adUnit;
   }

   public static RewardedAdOptions getCallback(RewardedAdWrapper2 wrapper) {
      return wrapper.callback;
   }

   public static FullScreenContentCallback getFullScreenCallback(RewardedAdWrapper2 wrapper) {
      return wrapper.fullScreenCallback;
   }

   public RewardedAdLoadCallback getLoadCallback() {
      return this.loadCallback;
   }

   public OnUserEarnedRewardListener getRewardListener() {
      return this.rewardListener;
   }
}
