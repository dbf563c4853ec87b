// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK), which no registry serves: what an ad is requested with.
// No request is ever sent.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the SDK's class, it gives no getter such as getNetworkExtrasBundle, and its builder keys
 * extras by any class, not only a MediationExtrasReceiver.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final String requestAgent;
    private final String adString;
    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Builder builder) {
        this.requestAgent = builder.requestAgent;
        this.adString = builder.adString;
        this.networkExtras = new HashMap<>(builder.networkExtras);
    }

    public static class Builder {
        private String requestAgent;
        private String adString;
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder setRequestAgent(String requestAgent) {
            this.requestAgent = requestAgent;
            return this;
        }

        public Builder setAdString(String adString) {
            this.adString = adString;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
