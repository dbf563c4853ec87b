package app.core;

import android.adservices.customaudience.CustomAudience;

public abstract class CustomAudienceFactory {
    /**
     * Every call returns a fresh builder that has no fields set.
     */
    public static CustomAudience.Builder newBuilder() {
        return new CustomAudience.Builder();
    }
}
