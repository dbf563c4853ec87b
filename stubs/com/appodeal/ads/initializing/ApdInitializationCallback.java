// Stand-in for com.appodeal.ads.initializing.ApdInitializationCallback (Appodeal SDK), which no registry serves.
package com.appodeal.ads.initializing;

import java.util.List;

public interface ApdInitializationCallback {
    void onInitializationFinished(List<ApdInitializationError> errors);
}
