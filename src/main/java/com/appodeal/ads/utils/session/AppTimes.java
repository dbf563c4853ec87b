/*
 * An immutable record of app-wide usage times: the number of sessions, two accumulated uptimes
 * (one wall-clock, one monotonic), and the first launch time. copy builds a changed instance
 * without touching the original. equals, hashCode and toString all work from the same four fields.
 */
package com.appodeal.ads.utils.session;

import com.appodeal.ads.networking.LongHash;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppTimes {

    public final int sessionsAmount;
    public final long appUptimeMs;
    public final long appUptimeMonoMs;
    public final long firstLaunchTime;

    // Each set bit of mask keeps the original value of the matching field
    public static AppTimes copy(AppTimes appTimes, int sessionsAmount, long appUptimeMs, long appUptimeMonoMs, int mask) {
        // firstLaunchTime has no parameter, so it always keeps the original value. Example: mask 1
        // keeps sessionsAmount and takes both uptimes from the arguments.
        int amount;
        int resolvedAmount;
        long uptimeMs;
        long uptimeMonoMs;
        // Bit 1 selects sessionsAmount, bit 2 appUptimeMs and bit 4 appUptimeMonoMs. A clear bit
        // takes the argument instead.
        if ((mask & 1) != 0) {
            amount = appTimes.sessionsAmount;
        } else {
            amount = sessionsAmount;
        }
        // resolvedAmount gets the same value in both branches, so bit 2 affects only appUptimeMs.
        if ((mask & 2) != 0) {
            resolvedAmount = amount;
            uptimeMs = appTimes.appUptimeMs;
        } else {
            resolvedAmount = amount;
            uptimeMs = appUptimeMs;
        }
        if ((mask & 4) != 0) {
            uptimeMonoMs = appTimes.appUptimeMonoMs;
        } else {
            uptimeMonoMs = appUptimeMonoMs;
        }
        return new AppTimes(resolvedAmount, uptimeMs, uptimeMonoMs, appTimes.firstLaunchTime);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The hash depends only on the four fields that equals compares, so objects that are equal
        // also hash the same. sessionsAmount is folded in first and firstLaunchTime is added last.
        int iHashCode = Integer.hashCode(this.sessionsAmount) * 31;
        return Long.hashCode(this.firstLaunchTime) + LongHash.combine(this.appUptimeMonoMs, LongHash.combine(this.appUptimeMs, iHashCode, 31), 31);
    }

    public AppTimes(int sessionsAmount, long appUptimeMs, long appUptimeMonoMs, long firstLaunchTime) {
        this.sessionsAmount = sessionsAmount;
        this.appUptimeMs = appUptimeMs;
        this.appUptimeMonoMs = appUptimeMonoMs;
        this.firstLaunchTime = firstLaunchTime;
    }

    @Override // java.lang.Object
    public final boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppTimes)) {
            return false;
        }
        AppTimes appTimes = (AppTimes) obj;
        // All four fields are primitives, so equality is a plain value comparison of each one.
        return this.sessionsAmount == appTimes.sessionsAmount && this.appUptimeMs == appTimes.appUptimeMs && this.appUptimeMonoMs == appTimes.appUptimeMonoMs && this.firstLaunchTime == appTimes.firstLaunchTime;
    }

    @Override // java.lang.Object
    @NotNull
    public final String toString() {
        return "AppTimes(sessionsAmount=" + this.sessionsAmount + ", appUptimeMs=" + this.appUptimeMs + ", appUptimeMonoMs=" + this.appUptimeMonoMs + ", firstLaunchTime=" + this.firstLaunchTime + ')';
    }
}
