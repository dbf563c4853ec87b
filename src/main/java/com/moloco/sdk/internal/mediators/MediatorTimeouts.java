/*
 * Maps a mediator SDK name to timeout durations, giving one mediator-specific timeout, a short and
 * a long timeout, and a supported-name check. Matching is exact and case-sensitive, and any other
 * name, null included, gets a fallback value. Each getter returns a Kotlin Duration in its packed
 * long form, so callers must treat the result as a Duration, not as a count of seconds.
 */
package com.moloco.sdk.internal.mediators;

import kotlin.time.DurationUnit;
import kotlin.time.DurationKt;
import kotlin.jvm.internal.Intrinsics;



/**
 * Provides mediator-specific timeout values.
 */
public abstract class MediatorTimeouts {

    /**
     * AdMob gets 58 seconds, while MAX and every other name, LevelPlay and null included, get 8
     * seconds.
     */
    public static final long getMediatorTimeout(String mediatorSdkName) {
        if (Intrinsics.areEqual(mediatorSdkName, "MAX")) {
            return DurationKt.toDuration(8, DurationUnit.SECONDS);
        }
        if (Intrinsics.areEqual(mediatorSdkName, "AdMob")) {
            return DurationKt.toDuration(58, DurationUnit.SECONDS);
        }
        return DurationKt.toDuration(8, DurationUnit.SECONDS);
    }

    /**
     * Null or differently cased names, such as "max", return false.
     */
    public static final boolean isSupportedMediator(String mediatorSdkName) {
        return Intrinsics.areEqual(mediatorSdkName, "MAX")
                || Intrinsics.areEqual(mediatorSdkName, "LevelPlay")
                || Intrinsics.areEqual(mediatorSdkName, "AdMob");
    }

    public static final long getShortTimeout(String mediatorSdkName) {
        if (mediatorSdkName != null) {
            // Cases are keyed on String.hashCode and each one confirms with equals, so a different
            // name with the same hash falls through to the default.
            switch (mediatorSdkName.hashCode()) {
                case 76100:
                    if (mediatorSdkName.equals("MAX")) {
                        return DurationKt.toDuration(8, DurationUnit.SECONDS);
                    }
                    break;
                case 347625656:
                    if (mediatorSdkName.equals("LevelPlay")) {
                        return DurationKt.toDuration(8, DurationUnit.SECONDS);
                    }
                    break;
                case 63085501:
                    if (mediatorSdkName.equals("AdMob")) {
                        return DurationKt.toDuration(8, DurationUnit.SECONDS);
                    }
                    break;
            }
        }
        // Any unrecognised or null name gets 9 seconds, one more than the three listed mediators.
        return DurationKt.toDuration(9, DurationUnit.SECONDS);
    }

    public static final long getLongTimeout(String mediatorSdkName) {
        if (mediatorSdkName != null) {
            switch (mediatorSdkName.hashCode()) {
                case 76100:
                    if (mediatorSdkName.equals("MAX")) {
                        return DurationKt.toDuration(26, DurationUnit.SECONDS);
                    }
                    break;
                case 347625656:
                    if (mediatorSdkName.equals("LevelPlay")) {
                        return DurationKt.toDuration(26, DurationUnit.SECONDS);
                    }
                    break;
                case 63085501:
                    if (mediatorSdkName.equals("AdMob")) {
                        return DurationKt.toDuration(26, DurationUnit.SECONDS);
                    }
                    break;
            }
        }
        // Unrecognised or null names get 14 seconds, shorter than the 26 given to the listed
        // mediators.
        return DurationKt.toDuration(14, DurationUnit.SECONDS);
    }
}
