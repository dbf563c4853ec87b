/*
 * Value object for an adapter version paired with its SDK version, with equality, hashing and text
 * form all built from both strings.
 */
package com.appodeal.ads.networking.binders;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ModuleInfo {
    @NotNull
    public final String adapterVersion;
    @NotNull
    public final String adapterSdkVersion;

    /**
     * Both strings must be non-null, and the checks reject null before any field is set.
     */
    public ModuleInfo(@NotNull String adapterVersion, @NotNull String adapterSdkVersion) {
        Intrinsics.checkNotNullParameter(adapterVersion, "adapterVersion");
        Intrinsics.checkNotNullParameter(adapterSdkVersion, "adapterSdkVersion");
        this.adapterVersion = adapterVersion;
        this.adapterSdkVersion = adapterSdkVersion;
    }

    @Override
    public final boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without a cast.
        if (!(o instanceof ModuleInfo)) {
            return false;
        }
        ModuleInfo other = (ModuleInfo) o;
        if (!Intrinsics.areEqual(adapterVersion, other.adapterVersion)) {
            return false;
        }
        if (!Intrinsics.areEqual(adapterSdkVersion, other.adapterSdkVersion)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the two hashes as 31 times the first plus the second, overflowing silently;
        // hashes of 1 and 2 give 31 + 2 = 33.
        int result = adapterVersion.hashCode() * 31;
        return adapterSdkVersion.hashCode() + result;
    }

    @Override
    @NotNull
    public final String toString() {
        // Both fields appear inside parentheses, for example ModuleInfo(adapterVersion=a,
        // adapterSdkVersion=b).
        return "ModuleInfo(adapterVersion=" + adapterVersion + ", adapterSdkVersion=" + adapterSdkVersion + ")";
    }
}
