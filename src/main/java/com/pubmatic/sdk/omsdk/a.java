/*
 * Runnable that starts the ad session held by the enclosing measurement object and logs the
 * session's id; if no session exists when it runs, it does nothing.
 */
package com.pubmatic.sdk.omsdk;

import com.iab.omid.library.pubmatic.adsession.AdSession;
import com.pubmatic.sdk.common.log.POBLog;

class a implements Runnable {

    final POBNativeMeasurement$a a;

    public a(POBNativeMeasurement$a measurement) {
        this.a = measurement;
    }

    @Override
    public void run() {
        AdSession adSession = a.this$0.adSession;
        if (adSession != null) {
            adSession.start();
            POBLog.debug("OMSDK", "Ad session started : %s", a.this$0.adSession.getAdSessionId());
            // Nothing further to do once the session has started
            return;
        }
    }
}
