/*
 * Immutable settings for user event reporting: two on/off flags and the foreground and background
 * URLs. Equality, hashing and the text form all cover the four fields, so configurations built
 * from the same values compare equal and hash alike.
 */
package com.moloco.sdk.internal.services.events;

import kotlin.jvm.internal.Intrinsics;


public final class UserEventConfig {
    public final boolean eventReportingEnabled;
    public final String appForegroundUrl;
    public final String appBackgroundUrl;
    public final boolean userTrackingEnabled;

    public final boolean getEventReportingEnabled() {
        return this.eventReportingEnabled;
    }

    public final boolean getUserTrackingEnabled() {
        return this.userTrackingEnabled;
    }

    public final String getAppForegroundUrl() {
        return this.appForegroundUrl;
    }

    public final String getAppBackgroundUrl() {
        return this.appBackgroundUrl;
    }

    /**
     * The constructor takes both flags first, an order that differs from the field declarations
     * above. Both URLs go through checkNotNullParameter, and hashCode calls their hashCode() with
     * no null guard, so they must be non-null, though an empty string is accepted.
     */
    public UserEventConfig(boolean eventReportingEnabled, boolean userTrackingEnabled, String appForegroundUrl, String appBackgroundUrl) {
        Intrinsics.checkNotNullParameter(appForegroundUrl, "appForegroundUrl");
        Intrinsics.checkNotNullParameter(appBackgroundUrl, "appBackgroundUrl");
        this.eventReportingEnabled = eventReportingEnabled;
        this.userTrackingEnabled = userTrackingEnabled;
        this.appForegroundUrl = appForegroundUrl;
        this.appBackgroundUrl = appBackgroundUrl;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UserEventConfig)) {
            return false;
        }
        UserEventConfig userEventConfig = (UserEventConfig) other;
        if (this.eventReportingEnabled != userEventConfig.eventReportingEnabled || this.userTrackingEnabled != userEventConfig.userTrackingEnabled || !Intrinsics.areEqual(this.appForegroundUrl, userEventConfig.appForegroundUrl) || !Intrinsics.areEqual(this.appBackgroundUrl, userEventConfig.appBackgroundUrl)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each flag counts as 1 or 0 in the 31-multiplier fold; with both flags true the prefix is
        // 1*31 = 31, then (31+1)*31 = 992, then the foreground URL's hash is added and the sum
        // multiplied by 31, and the background URL's hash is added last.
        int eventReportingHash = this.eventReportingEnabled ? 1 : 0;
        int result = eventReportingHash * 31;
        boolean userTracking = this.userTrackingEnabled;
        return ((((result + (userTracking ? 1 : 0)) * 31) + this.appForegroundUrl.hashCode()) * 31) + this.appBackgroundUrl.hashCode();
    }

    @Override
    public String toString() {
        return "UserEventConfig(eventReportingEnabled=" + this.eventReportingEnabled + ", userTrackingEnabled=" + this.userTrackingEnabled + ", appForegroundUrl=" + this.appForegroundUrl + ", appBackgroundUrl=" + this.appBackgroundUrl + ')';
    }
}
