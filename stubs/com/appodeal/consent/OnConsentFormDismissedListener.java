// Stand-in for com.appodeal.consent.OnConsentFormDismissedListener (Appodeal consent SDK), which no registry serves.
package com.appodeal.consent;

public interface OnConsentFormDismissedListener {
    void onConsentFormDismissed(ConsentManagerError error);
}
