/*
 * Adapts the Google Mobile Ads interstitial callbacks to a NativeCallback. The constructor builds
 * one FullScreenContentCallback and one InterstitialAdLoadCallback, and each overridden event
 * calls its SDK superclass method before the matching NativeCallback method. The NativeCallback,
 * the AdListener and both SDK callbacks are fixed at construction, and the AdListener is only
 * stored and handed out. Callers obtain the load callback with getLoadCallback and the full-screen
 * callback with the static getFullScreenCallback.
 */
package app.core;

public class InterstitialAdBridge extends AdBridgeBase
{
    public final com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback loadCallback;
    public final com.google.android.gms.ads.FullScreenContentCallback fullScreenCallback;
    public final NativeCallback callback;
    public final AdListener listener;

    public InterstitialAdBridge (final NativeCallback callback, final AdListener listener)
    {
        // The anonymous classes below capture the constructor parameter rather than the field, but
        // both refer to the same object, so the object they call is the one the field holds.
        this.callback = callback;
        this.listener = listener;

        // All ad events are forwarded to the callback
        fullScreenCallback = new com.google.android.gms.ads.FullScreenContentCallback()
        {
            @Override
            public void onAdClicked ()
            {
                super.onAdClicked();
                callback.onAdClicked();
            }

            @Override
            public void onAdDismissedFullScreenContent ()
            {
                super.onAdDismissedFullScreenContent();
                // A dismissed full-screen ad is reported to the callback as closed.
                callback.onAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent (final com.google.android.gms.ads.AdError adError)
            {
                super.onAdFailedToShowFullScreenContent(adError);
                // The error is reduced to the SDK's numeric code and the error's string form, so
                // NativeCallback never receives the AdError object itself.
                callback.onAdFailedToShow(adError.getCode(), adError.toString());
            }

            @Override
            public void onAdImpression ()
            {
                super.onAdImpression();
                callback.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent ()
            {
                super.onAdShowedFullScreenContent();
                // Shown full-screen content is reported to the callback as opened.
                callback.onAdOpened();
            }
        };

        loadCallback = new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback()
        {
            @Override
            public void onAdFailedToLoad (final com.google.android.gms.ads.LoadAdError loadAdError)
            {
                super.onAdFailedToLoad(loadAdError);
                // A load failure is reduced the same way, to the LoadAdError's code and its string
                // form.
                callback.onAdFailedToLoad(loadAdError.getCode(), loadAdError.toString());
            }

            @Override
            public void onAdLoaded (final com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd)
            {
            }
        };
    }

    /**
     * Three of the accessors are static and take the bridge explicitly, so passing a null bridge
     * throws a NullPointerException. Only getLoadCallback is an instance method.
     */
    public static AdListener getListener (final InterstitialAdBridge bridge)
    {
        return bridge.listener;
    }

    public static NativeCallback getCallback (final InterstitialAdBridge bridge)
    {
        return bridge.callback;
    }

    public static com.google.android.gms.ads.FullScreenContentCallback getFullScreenCallback (final InterstitialAdBridge bridge)
    {
        return bridge.fullScreenCallback;
    }

    public com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback getLoadCallback ()
    {
        return loadCallback;
    }
}
