/*
 * Adapts a loaded LevelPlay native ad to the unified native ad. Title, description, call to action
 * and media assets go to the superclass, while view binding waits for registration. obtainIconView
 * and obtainMediaView create views and keep them in fields. onRegisterForInteraction hands those
 * views, with the asset views of NativeAdView, to the ad's view binder and then drops its
 * references. So the obtain methods must run before registration for the icon and media to be
 * bound; otherwise null is bound in their place.
 */
package com.appodeal.ads.adapters.level_play.native_ad;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.appodeal.ads.MediaAssets;
import com.appodeal.ads.nativead.NativeAdView;
import com.appodeal.ads.unified.UnifiedNativeAd;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView;
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd;
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout;
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LevelPlayNativeAdWrapper extends UnifiedNativeAd {
    public final LevelPlayNativeAd nativeAd;

    /**
     * Set by obtainIconView and cleared after registration or destroy.
     */
    @Nullable
    public ImageView iconView;

    @Nullable
    public LevelPlayMediaView mediaView;

    public LevelPlayNativeAdWrapper(LevelPlayNativeAd levelPlayNativeAd,
                                    String title,
                                    String description,
                                    String callToAction,
                                    MediaAssets assets) {
        super(title, description, callToAction, assets, null);
        this.nativeAd = levelPlayNativeAd;
    }

    @Override
    public boolean containsVideo() {
        return false;
    }

    @Override
    public void onDestroy() {
        iconView = null;
        mediaView = null;
        nativeAd.destroyAd();
    }

    @Override
    public void onRegisterForInteraction(@NotNull NativeAdView nativeAdView) {
        // The new LevelPlay layout becomes the parent of the inner container and is later
        // installed into nativeAdView through configureContainer.
        NativeAdLayout adLayout = new NativeAdLayout(nativeAdView.getContext());

        adLayout.addView(nativeAdView.getInnerContainer(), 0);

        AdapterNativeAdViewBinder nativeAdViewBinder = nativeAd.getNativeAdViewBinder();

        // Without a binder no views are bound, but the layout is still registered and installed.
        if (nativeAdViewBinder != null) {
            nativeAdViewBinder.setNativeAdView(adLayout);
            nativeAdViewBinder.setAdvertiserView(nativeAdView.getAdAttributionView());
            nativeAdViewBinder.setTitleView(nativeAdView.getTitleView());
            nativeAdViewBinder.setBodyView(nativeAdView.getDescriptionView());
            nativeAdViewBinder.setCallToActionView(nativeAdView.getCallToActionView());
            nativeAdViewBinder.setIconView(iconView);
            nativeAdViewBinder.setMediaView(mediaView);
        }

        // Dropped once bound, so the wrapper keeps no view references after registration.
        iconView = null;
        mediaView = null;

        // Registration comes after binding, and the layout is installed as the container last.
        adLayout.registerNativeAdViews(nativeAd);
        nativeAdView.configureContainer(adLayout);
    }

    @Nullable
    @Override
    public View obtainAdChoice(@NotNull Context context) {
        // No separate AdChoices view is supplied.
        return null;
    }

    @Override
    public @NotNull View obtainMediaView(@NotNull Context context) {
        // Each call replaces the stored view, so only the last one created gets bound.
        mediaView = new LevelPlayMediaView(context);
        return mediaView;
    }

    @Override
    public @NotNull View obtainIconView(@NotNull Context context) {
        iconView = new ImageView(context);
        return iconView;
    }
}
