// Stand-in for com.appodeal.consent.ConsentManagerError (Appodeal consent SDK), which no registry serves.
package com.appodeal.consent;

public class ConsentManagerError extends Exception {
    public ConsentManagerError(String message) {
        super(message);
    }
}
