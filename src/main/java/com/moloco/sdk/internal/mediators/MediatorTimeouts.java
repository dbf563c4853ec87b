package com.moloco.sdk.internal.mediators;

import app.core.Durations;
import app.core.Preconditions2;

import app.core.ix1;

/**
 * Provides mediator-specific timeout values.
 */
public abstract class MediatorTimeouts {

    /**
     * Only AdMob gets 58 seconds. MAX and every other name get 8.
     */
    public static final long getMediatorTimeout(String mediatorSdkName) {
        if (Preconditions2.areEqual(mediatorSdkName, "MAX")) {
            return Durations.of(8, ix1.SECONDS);
        }
        if (Preconditions2.areEqual(mediatorSdkName, "AdMob")) {
            return Durations.of(58, ix1.SECONDS);
        }
        return Durations.of(8, ix1.SECONDS);
    }

    /**
     * LevelPlay is supported but has no branch in getMediatorTimeout, so it gets the 8 second
     * default there.
     */
    public static final boolean isSupportedMediator(String mediatorSdkName) {
        return Preconditions2.areEqual(mediatorSdkName, "MAX")
                || Preconditions2.areEqual(mediatorSdkName, "LevelPlay")
                || Preconditions2.areEqual(mediatorSdkName, "AdMob");
    }

    public static final long getShortTimeout(String mediatorSdkName) {
        if (mediatorSdkName != null) {
            // The hash switch only narrows the candidates. equals confirms the match, so a
            // different name with a colliding hash still reaches the default.
            switch (mediatorSdkName.hashCode()) {
                case 76100:
                    if (mediatorSdkName.equals("MAX")) {
                        return Durations.of(8, ix1.SECONDS);
                    }
                    break;
                case 347625656:
                    if (mediatorSdkName.equals("LevelPlay")) {
                        return Durations.of(8, ix1.SECONDS);
                    }
                    break;
                case 63085501:
                    if (mediatorSdkName.equals("AdMob")) {
                        return Durations.of(8, ix1.SECONDS);
                    }
                    break;
            }
        }
        // Null and unknown names get 9 seconds, one more than the supported mediators.
        return Durations.of(9, ix1.SECONDS);
    }

    public static final long getLongTimeout(String mediatorSdkName) {
        if (mediatorSdkName != null) {
            switch (mediatorSdkName.hashCode()) {
                case 76100:
                    if (mediatorSdkName.equals("MAX")) {
                        return Durations.of(26, ix1.SECONDS);
                    }
                    break;
                case 347625656:
                    if (mediatorSdkName.equals("LevelPlay")) {
                        return Durations.of(26, ix1.SECONDS);
                    }
                    break;
                case 63085501:
                    if (mediatorSdkName.equals("AdMob")) {
                        return Durations.of(26, ix1.SECONDS);
                    }
                    break;
            }
        }
        // Null and unknown names get 14 seconds, less than the 26 given to supported mediators.
        return Durations.of(14, ix1.SECONDS);
    }
}
