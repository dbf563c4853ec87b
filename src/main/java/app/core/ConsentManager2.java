/*
 * Keeps one shared consent state, created lazily by the synchronized getInstance, and maps the
 * consent library's status onto it through updateStatus.
 */
package app.core;

import android.content.Context;

import com.appodeal.consent.ConsentStatus;

public class ConsentManager2 {
    public static ConsentManager2 instance;

    public ConsentState consentState = ConsentState.UNKNOWN;

    public static synchronized ConsentManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager2();
        }
        return instance;
    }

    /**
     * Obtained and NotRequired both count as personalized and Required as non-personalized; any
     * other status, null included, resets the state to UNKNOWN.
     */
    public void updateStatus(ConsentStatus status) {
        if (status == ConsentStatus.Obtained || status == ConsentStatus.NotRequired) {
            consentState = ConsentState.PERSONALIZED;
        } else if (status == ConsentStatus.Required) {
            consentState = ConsentState.NON_PERSONALIZED;
        } else {
            consentState = ConsentState.UNKNOWN;
        }
    }
}
