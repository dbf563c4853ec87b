// Stand-in for com.appodeal.consent.ConsentStatus (Appodeal consent SDK), which no registry serves.
package com.appodeal.consent;

public enum ConsentStatus {
    Unknown, Required, NotRequired, Obtained
}
