/*
 * Callbacks a VastView raises for an ad: completion, finish, errors, clicks with a callback to
 * report the outcome, playback progress and mute changes.
 */
package app.core;

import com.explorestack.iab.vast.activity.VastView;

public interface VastViewListener {


    void onComplete(VastView vastView, VastAdModel vastAd);

    void onFinish(VastView vastView, VastAdModel vastAd);

    void onError(VastView vastView, VastAdModel vastAd, VastError2 vastError2);

    void onClick(VastView vastView, VastAdModel vastAd,ClickCallback clickCallback, String clickThrough);

    void onProgress(VastView vastView, VastAdModel vastAd, int duration);

    void onMuteChanged(VastView vastView, VastAdModel vastAd, boolean muted);
}
