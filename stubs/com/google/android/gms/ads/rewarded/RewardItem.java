// Stand-in for com.google.android.gms.ads.rewarded.RewardItem (Google Mobile Ads SDK), which no registry serves: the reward of a
// rewarded ad (none is ever earned here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
