/*
 * Declares a service that returns a configuration and takes an endpoint string. The nested
 * BidonConfig is a value holder whose equality, hash code and text form all depend only on its
 * nullable endpoint, so two configs with the same endpoint, or both with none, behave as the same
 * value.
 */
package com.appodeal.ads.bidon;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BidonService {

    @NotNull BidonConfig getConfig();

    void setEndpoint(@NotNull String endpoint);

    final class BidonConfig {

        @Nullable
        public final String endpoint;

        public BidonConfig() {
            // The no-argument constructor passes through the int constructor, so a default config
            // always ends up with a null endpoint.
            this(0);
        }

        // The argument is ignored; the endpoint is left unset.
        public BidonConfig(int flags) {
            this(null);
        }

        public BidonConfig(@Nullable String endpoint) {
            this.endpoint = endpoint;
        }

        @Override
        public final boolean equals(@Nullable Object other) {
            if (this == other)
                return true;
            if (!(other instanceof BidonConfig))
                return false;

            BidonConfig bidonConfig = (BidonConfig) other;
            // Intrinsics.areEqual treats two null endpoints as equal and otherwise compares the
            // strings with equals.
            if (!Intrinsics.areEqual(this.endpoint, bidonConfig.endpoint))
                return false;

            return true;
        }

        @Override
        public final int hashCode() {
            String str = this.endpoint;
            // A null endpoint hashes to 0, which keeps hashCode consistent with equals for configs
            // without an endpoint.
            return str == null ? 0 : str.hashCode();
        }

        @Override
        @NotNull
        public final String toString() {
            return "BidonConfig(endpoint=" + this.endpoint + ')';
        }
    }
}
