// Stand-in for com.smaato.sdk.core.SmaatoSdk (Smaato SDK), which no registry serves: initialising it does nothing,
// no ad is ever requested.
package com.smaato.sdk.core;

import android.app.Application;

public final class SmaatoSdk {
    private SmaatoSdk() {
    }

    public static void init(Application application, String publisherId) {
    }
}
