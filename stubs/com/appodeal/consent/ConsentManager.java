// Stand-in for com.appodeal.consent.ConsentManager (Appodeal consent SDK), which no registry serves: consent is
// not required, so no form is ever shown and the dismissed listener is told so at once (no error).
package com.appodeal.consent;

import android.app.Activity;

public final class ConsentManager {
    private ConsentManager() {
    }

    public static ConsentStatus getStatus() {
        return ConsentStatus.NotRequired;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        if (listener != null) {
            listener.onConsentFormDismissed(null);
        }
    }
}
