/*
 * Holds the mobile network details of one bid-token signal as an immutable value: two nullable
 * integer codes, a restriction flag and a required NetworkType. Equality, hashing and the text
 * form all cover the same four fields, so two instances built from equal inputs compare equal and
 * hash alike.
 */
package com.moloco.sdk.internal.services.bidtoken.providers;

import com.moloco.sdk.internal.services.NetworkType;

import app.core.Preconditions2;

public final class NetworkInfoSignal {
    public final Integer mobileCountryCode;
    public final Integer mobileNetworkCode;
    public final boolean networkRestricted;
    public final NetworkType networkType;

    public final Integer getMobileNetworkCode() {
        return this.mobileNetworkCode;
    }

    public final Integer getMobileCountryCode() {
        return this.mobileCountryCode;
    }

    public final boolean getNetworkRestricted() {
        return this.networkRestricted;
    }

    /**
     * Either code may be null, but networkType goes through checkNotNullParameter, and hashCode
     * later calls networkType.hashCode() with no null guard, so that field must be non-null.
     */
    public NetworkInfoSignal(Integer mobileCountryCode, Integer mobileNetworkCode, boolean networkRestricted, NetworkType networkType) {
        Preconditions2.checkNotNullParameter(networkType, "networkType");
        this.mobileCountryCode = mobileCountryCode;
        this.mobileNetworkCode = mobileNetworkCode;
        this.networkRestricted = networkRestricted;
        this.networkType = networkType;
    }

    public final NetworkType getNetworkType() {
        return this.networkType;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NetworkInfoSignal)) {
            return false;
        }
        NetworkInfoSignal networkInfoSignal = (NetworkInfoSignal) other;
        if (!Preconditions2.areEqual(this.mobileCountryCode, networkInfoSignal.mobileCountryCode) || !Preconditions2.areEqual(this.mobileNetworkCode, networkInfoSignal.mobileNetworkCode) || this.networkRestricted != networkInfoSignal.networkRestricted || !Preconditions2.areEqual(this.networkType, networkInfoSignal.networkType)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Integer countryCode = this.mobileCountryCode;
        // Each field is folded in with the 31-multiplier scheme, and a null code counts as 0; with
        // both codes null and networkRestricted true this gives (0*31+0)*31 = 0, then (0+1)*31 =
        // 31, and the result is 31 plus networkType's hash.
        int hashCode = (countryCode == null ? 0 : countryCode.hashCode()) * 31;
        Integer networkCode = this.mobileNetworkCode;
        int hashCode2 = (hashCode + (networkCode != null ? networkCode.hashCode() : 0)) * 31;
        int restricted = this.networkRestricted ? 1 : 0;
        int hashCode3 = (hashCode2 + restricted) * 31;
        NetworkType networkType = this.networkType;
        return hashCode3 + networkType.hashCode();
    }

    @Override
    public String toString() {
        return "NetworkInfoSignal(mobileCountryCode=" + this.mobileCountryCode + ", mobileNetworkCode=" + this.mobileNetworkCode + ", networkRestricted=" + this.networkRestricted + ", networkType=" + this.networkType + ')';
    }
}
