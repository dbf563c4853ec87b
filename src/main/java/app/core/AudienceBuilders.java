/*
 * Sets the expiration time on a custom audience builder and returns what the setter returns, so
 * calls can be chained.
 */
package app.core;

import android.adservices.customaudience.CustomAudience;

import java.time.Instant;

public abstract class AudienceBuilders {
    public static CustomAudience.Builder setExpiration(CustomAudience.Builder builder, Instant instant) {
        return builder.setExpirationTime(instant);
    }
}
