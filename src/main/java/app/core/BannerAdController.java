package app.core;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAdController extends AdLoader {

    public RelativeLayout layout;
    public AdView adView;
    public int adWidth = 0;
    public int adHeight = 0;



    public BannerAdController(Context context,RelativeLayout layout, AdRequestFactory AsyncWorker, RuleParts adUnit, int adWidth,
                              int adHeight, ErrorHandler errorHandler, BannerCallback2 callback)
    {
        super(context, adUnit, AsyncWorker, errorHandler);
        this.layout = layout;
        this.adWidth = adWidth;
        this.adHeight = adHeight;


        adView = new AdView(this.context);
        adHandler = new AdLoader2(callback, this);
    }


    public void removeAdView()
    {
        if(layout!=null && adView!=null)
        {
            layout.removeView(adView);
        }
    }

    @Override
    public void doLoad(AdRequest request, AdLoadListener2 callback)
    {
        if(layout!=null && adView!=null)
        {
            layout.addView(adView);
            adView.setAdSize(new AdSize(adWidth,adHeight));
            adView.setAdUnitId(this.adConfig.getAdUnitId());
            adView.setAdListener(((AdLoader2) this.adHandler).getAdListener());

            adView.loadAd(request);
        }

    }



}
