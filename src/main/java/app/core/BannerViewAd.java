/*
 * Creates ad objects for banner ads. The generic createAdObject override casts the request to
 * BannerRequest and passes it to the typed overload. That overload asks the network adapter for a
 * banner and wraps it in a ViewAdObject sized from the request.
 */
package app.core;

import android.content.Context;

import androidx.annotation.NonNull;

import io.bidmachine.AdProcessCallback;
import io.bidmachine.AdRequest;
import io.bidmachine.AdsType;
import io.bidmachine.ContextProvider;
import io.bidmachine.NetworkAdapter;
import io.bidmachine.ViewAd;
import io.bidmachine.ViewAdObject;
import io.bidmachine.banner.BannerRequest;
import io.bidmachine.banner.BannerSize;
import io.bidmachine.models.AdObject;
import io.bidmachine.models.AdObjectParams;
import io.bidmachine.unified.UnifiedBannerAd;
import io.bidmachine.unified.UnifiedBannerAdRequestParams;

public final class BannerViewAd extends ViewAd {

	public BannerViewAd(@NonNull Context context) {
		super(context, AdsType.Banner);
	}

	public ViewAdObject<BannerRequest, UnifiedBannerAd, UnifiedBannerAdRequestParams> createAdObject(@NonNull ContextProvider contextProvider,
																										@NonNull BannerRequest request, @NonNull NetworkAdapter adNetwork,
																										@NonNull AdObjectParams adObjectParams, @NonNull AdProcessCallback callback) {

		UnifiedBannerAd unifiedNativeAd = adNetwork.createBanner();
		// When the adapter returns no banner, the result is null and no ad object is built for
		// that network.
		if (unifiedNativeAd == null) return null;

		ViewAdObject<BannerRequest, UnifiedBannerAd, UnifiedBannerAdRequestParams> adObject = new ViewAdObject<>(contextProvider, callback, request, adObjectParams, unifiedNativeAd);
		BannerSize size = request.getSize();
		// Width and height come straight from the requested BannerSize, so a 320x50 size gives a
		// 320 by 50 object.
		adObject.setWidth(size.width);
		adObject.setHeight(size.height);
		return adObject;
	}

	@Override
	public AdObject createAdObject(
			@NonNull ContextProvider contextProvider,
			@NonNull AdRequest request,
			@NonNull NetworkAdapter adNetwork,
			@NonNull AdObjectParams adObjectParams,
			@NonNull AdProcessCallback callback) {
		// A request that is not a BannerRequest fails this cast with ClassCastException.
		return createAdObject(contextProvider, (BannerRequest) request, adNetwork, adObjectParams, callback);
	}
}
