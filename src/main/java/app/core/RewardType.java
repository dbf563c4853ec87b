/*
 * Two-value enum, NonRewarded (ordinal 0) and Rewarded (ordinal 1).
 */
package app.core;

    public enum RewardType {
        NonRewarded, Rewarded
    }
