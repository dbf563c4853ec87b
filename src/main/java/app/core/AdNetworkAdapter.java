/*
 * Wraps the ad-unit string in a QueryBundle to build one AdSession, which is kept in session and
 * also handed to the AdImpl stored in impl, so every load shares that session. Each load method
 * builds a banner, interstitial or native loader bound to the session, the inherited config and
 * the caller's listener, then defers the load call to a Runnable given to ThreadHelper.post.
 */
package app.core;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.Map;

public class AdNetworkAdapter extends AdAdapter implements AdNetworkAdapter2 {
    public AdSession session;

    public AdNetworkAdapter(ErrorHandler config, String adUnits) {
        super(config);
        AdSession adSession = new AdSession(new QueryBundle(adUnits));
        this.session = adSession;
        this.impl = new AdImpl(adSession);
    }

    /**
     * getAdMap and adMapOf both return the inherited adMap field itself, not a copy.
     */
    public static Map getAdMap(AdNetworkAdapter adapter) {
        return adapter.adMap;
    }

    public static Map adMapOf(AdNetworkAdapter adapter) {
        return adapter.adMap;
    }

    @Override // app.core.AdNetworkAdapter2
    public void loadBannerAd(Context context, RelativeLayout container, RuleParts key, int posXdp, int posYdp, BannerCallback2 listener) {
        BannerAdController controller = new BannerAdController(context, container, this.session, key, posXdp, posYdp, this.config, listener);
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                // The banner controller's load gets null here; the caller's listener reaches it
                // only through the constructor.
                controller.load(null);
            }
        });
    }

    @Override // app.core.AdNetworkAdapter2
    public void loadInterstitialAd(Context context, RuleParts key, RewardedAdOptions listener) {
        InterstitialAdLoader loader = new InterstitialAdLoader(context, this.session, key, this.config, listener);
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                // onAdLoaded is empty, so this listener does nothing on load; the caller's
                // listener was passed to the loader's constructor instead.
                loader.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                    }
                });
            }
        });
    }

    @Override // app.core.AdNetworkAdapter2
    public void loadNativeAd(Context context, RuleParts key, NativeCallback listener) {
        NativeAdLoader loader = new NativeAdLoader(context, this.session, key, this.config, listener);
        ThreadHelper.post(new Runnable() {
            @Override
            public void run() {
                loader.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                    }
                });
            }
        });
    }
}
