/*
 * Holds an activity hash code paired with a PromoOffer and returns them unchanged; both fields are
 * final.
 */
package acr.browser.lightning.view;

import app.core.PromoOffer;

public class DefaultBannerCallback {

    /**
     * The value is an Integer, so it may be null.
     */
    private final Integer activityHashCode;
    private final PromoOffer bannerInfo;

    public DefaultBannerCallback(Integer activityHashCode, PromoOffer bannerInfo) {
        this.activityHashCode = activityHashCode;
        this.bannerInfo = bannerInfo;
    }

    public Integer getActivityHashCode() {
        return activityHashCode;
    }

    public PromoOffer getBannerInfo() {
        return bannerInfo;
    }
}
