/*
 * Pairs the consent status with the CMP type from an info update; both are required and fixed
 * after construction.
 */
package com.appodeal.consent.networking;

import com.appodeal.consent.CmpType;
import com.appodeal.consent.ConsentStatus;

import org.jetbrains.annotations.NotNull;

public final class InfoUpdateResponse {

    @NotNull
    public final ConsentStatus status;
    @NotNull
    public final CmpType type;

    public InfoUpdateResponse(@NotNull ConsentStatus status, @NotNull CmpType type) {
        this.status = status;
        this.type = type;
    }

    @Override
    @NotNull
    public final String toString() {
        // Produces text such as InfoUpdateResponse(status=A, type=B), using each value's own
        // toString.
        return new StringBuilder().append("InfoUpdateResponse(status=").append(status).append(", type=").append(type).append(')').toString();
    }

}
