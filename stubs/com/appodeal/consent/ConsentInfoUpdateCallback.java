// Stand-in for com.appodeal.consent.ConsentInfoUpdateCallback (Appodeal consent SDK), which no registry serves.
package com.appodeal.consent;

public interface ConsentInfoUpdateCallback {
    void onUpdated();

    void onFailed(ConsentManagerError error);
}
