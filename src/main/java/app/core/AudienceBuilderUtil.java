/*
 * Sets an activation time on a custom audience builder and returns that builder for further
 * chaining.
 */
package app.core;

import android.adservices.customaudience.CustomAudience;

import java.time.Instant;

public abstract class AudienceBuilderUtil {


    public static CustomAudience.Builder withActivationTime(CustomAudience.Builder builder, Instant activationTime) {
        return builder
                .setActivationTime(activationTime);
    }
}
