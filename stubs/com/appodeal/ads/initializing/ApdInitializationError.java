// Stand-in for com.appodeal.ads.initializing.ApdInitializationError (Appodeal SDK), which no registry serves.
package com.appodeal.ads.initializing;

public class ApdInitializationError extends Exception {
    public ApdInitializationError(String message) {
        super(message);
    }
}
