/*
 * Callbacks reporting whether a VAST ad loaded or failed, and with which error.
 */
package app.core;

public interface VastListener {

    void onVastLoaded(VastAd vastAd);

    void onVastLoadFailed(VastAd vastAd, VastError2 vastError);

}
