/*
 * A frame layout that reports each visibility change to the shared BannerManager under the current
 * ad network's name, as showing only for VISIBLE, unless ad data marks the app ad-free.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.BannerManager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import core.AppUtils;

public class AppodealBannerView extends FrameLayout {

    public AppodealBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {

        if(!AppUtils.getAdData(getContext()).isAdFree())
            BannerManager.getInstance().setNetworkAdShowingAndNotify(AppUtils.getAdNetworkName(getContext()), visibility == VISIBLE);

        super.setVisibility(visibility);
    }

    /**
     * Changes visibility without notifying BannerManager.
     */
    public void setVisibilitySuper(int visibility){
        super.setVisibility(visibility);
    }
}
