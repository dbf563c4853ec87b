/*
 * Models breadcrumbs as a key plus a string-to-string parameter map, with four final
 * implementations for generic events, mediation steps, screen navigation and network requests.
 * Each implementation keeps its inputs in public final fields and derives its parameter map from
 * those fields in getParams. EventBreadcrumb takes its key from the caller, while the other three
 * fix theirs in the constructor. Optional inputs are left out of the map when null rather than
 * stored as empty values.
 */
package com.appodeal.ads.analytics.breadcrumbs;

import com.appodeal.ads.AdNetwork;
import com.appodeal.ads.AdRequestItem;
import com.appodeal.ads.modules.common.internal.adtype.AdType;

import app.core.ea3;
import app.core.kz3;
import app.core.lz3;
import app.core.nv6;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Breadcrumb {

    /**
     * Map keys are display labels such as "Event" or "Ad type"; which keys appear depends on the
     * implementation and on which optional fields are set.
     */
    @NotNull
    Map<String, String> getParams();

    @NotNull
    String getKey();

    // region Breadcrumb types

    final class EventBreadcrumb implements Breadcrumb {

        @NotNull
        public final String key;

        @NotNull
        public final String event;

        @Nullable
        public final String message;

        /**
         * The key is chosen by the caller, unlike the other implementations, and message is the
         * only optional input.
         */
        public EventBreadcrumb(
                @NotNull String key,
                @NotNull String event,
                @Nullable String message) {

            ea3.ۦۖۤ(key, "key");
            ea3.ۦۖۤ(event, "event");

            this.key = key;
            this.event = event;
            this.message = message;
        }

        @Override
        @NotNull
        public Map<String, String> getParams() {
            Map<String, String> params = kz3.ۦۖ۬();

            params.put("Event", event);

            String message = this.message;
            // With message null the result holds only Event, e.g. event "init" gives {Event=init};
            // otherwise it also holds Message.
            if (message != null) {
                params.put("Message", message);
            }
            return kz3.ۦۖۨ(params);
        }

        @Override
        @NotNull
        public String getKey() {
            return key;
        }
    }

    final class MediationBreadcrumb implements Breadcrumb {

        @NotNull
        public final String key;

        @NotNull
        public final String event;

        @NotNull
        public final AdType adType;

        @Nullable
        public final AdRequestItem<?, ?, ?, ?> adapter;

        /**
         * Takes the same inputs as the two-argument constructor below, in swapped order; both
         * leave adapter null, so such breadcrumbs never carry an Ad network entry.
         */
        public MediationBreadcrumb(@NotNull AdType adType, @NotNull String event) {
            this(event, adType);
        }

        public MediationBreadcrumb(String event, AdType adType) {
            this(event, adType, null);
        }

        public MediationBreadcrumb(
                @NotNull String event,
                @NotNull AdType adType,
                @Nullable AdRequestItem<?, ?, ?, ?> adapter) {

            ea3.ۦۖۤ(event, "event");
            ea3.ۦۖۤ(adType, "adType");

            this.key = "Mediation Core";
            this.event = event;
            this.adType = adType;
            this.adapter = adapter;
        }

        @Override
        @NotNull
        public Map<String, String> getParams() {
            Map<String, String> params = kz3.ۦۖ۬();

            params.put("Event", event);
            // Ad type is filled from getDisplayName of the required adType, so this entry is
            // always present.
            params.put("Ad type", adType.getDisplayName());

            AdRequestItem<?, ?, ?, ?> adapter = this.adapter;
            // Ad network is added only when adapter, its adNetwork and that network's name are all
            // non-null; a null anywhere in this chain silently drops the entry.
            if (adapter != null) {
                AdNetwork network = adapter.adNetwork;
                if (network != null) {
                    String name = network.getName();
                    if (name != null) {
                        params.put("Ad network", name);
                    }
                }
            }
            return kz3.ۦۖۨ(params);
        }

        @Override
        @NotNull
        public String getKey() {
            return key;
        }
    }

    final class NavigationBreadcrumb implements Breadcrumb {

        @NotNull
        public final String key;

        @NotNull
        public final String state;

        @NotNull
        public final String screen;

        public NavigationBreadcrumb(@NotNull String state, @NotNull String screen) {
            ea3.ۦۖۤ(state, "state");
            ea3.ۦۖۤ(screen, "screen");

            // The key is fixed, and state and screen are both required before they are paired with
            // the State and Screen labels.
            this.key = "Navigation";
            this.state = state;
            this.screen = screen;
        }

        @Override
        @NotNull
        public Map<String, String> getParams() {
            return lz3.ۦۖۙ(
                    nv6.ۦۖ۫("State", state),
                    nv6.ۦۖ۫("Screen", screen));
        }

        @Override
        @NotNull
        public String getKey() {
            return key;
        }
    }

    final class NetworkBreadcrumb implements Breadcrumb {

        @NotNull
        public final String key;

        @NotNull
        public final String request;

        @Nullable
        public final AdType adType;

        /**
         * adType may be null; then getParams holds only Request, otherwise Request plus Ad type.
         */
        public NetworkBreadcrumb(@Nullable AdType adType, @NotNull String request) {
            ea3.ۦۖۤ(request, "request");

            this.key = "Network API";
            this.request = request;
            this.adType = adType;
        }

        @Override
        @NotNull
        public Map<String, String> getParams() {
            Map<String, String> params = kz3.ۦۖ۬();
            params.put("Request", request);

            AdType adType = this.adType;
            if (adType != null) {
                params.put("Ad type", adType.getDisplayName());
            }
            return kz3.ۦۖۨ(params);
        }

        @Override
        @NotNull
        public String getKey() {
            return key;
        }
    }

    // endregion
}
