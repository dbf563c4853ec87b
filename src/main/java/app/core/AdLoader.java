/*
 * Base class for ad loaders. load builds an AdRequest from the config's ad string through the
 * request factory, registers a non-null callback on adHandler, and then passes the request and
 * callback to the subclass's doLoad. setAd stores the ad object that results.
 */
package app.core;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public abstract class AdLoader {
   public Holder adHandler;
   public Context context;
   public RuleParts adConfig;
   public Object ad;
   public AdRequestFactory requestFactory;
   public ErrorHandler errorHandler;

   public AdLoader(Context context, RuleParts adConfig, AdRequestFactory requestFactory, ErrorHandler errorHandler) {
      this.context = context;
      this.adConfig = adConfig;
      this.requestFactory = requestFactory;
      this.errorHandler = errorHandler;
   }

   public void load(AdLoadListener2 callback) {
      AdRequest request = this.requestFactory.build(this.adConfig.getAdString());
      if (callback != null) {
         // adHandler must be assigned before load is called with a non-null callback. A null
         // callback skips this step and still reaches doLoad.
         this.adHandler.setCallback(callback);
      }

      this.doLoad(request, callback);
   }

   public abstract void doLoad(AdRequest request, AdLoadListener2 callback);

   public void setAd(Object ad) {
      this.ad = ad;
   }
}
