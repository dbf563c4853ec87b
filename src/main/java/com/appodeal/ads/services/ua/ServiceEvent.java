/*
 * Immutable value holding an event's id, name, payload map and service string. equals, hashCode
 * and toString all use the same four fields, so equal events hash alike.
 */
package com.appodeal.ads.services.ua;

import kotlin.jvm.internal.Intrinsics;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ServiceEvent {

    @NotNull
    public final String id;

    @NotNull
    public final String name;

    @NotNull
    public final Map<String, Object> payload;

    @NotNull
    public final String service;

    /**
     * Each checkNotNullParameter throws if its argument is null, so no field is ever null. The
     * payload map is stored by reference, so later changes to the caller's map alter equals and
     * hashCode.
     */
    public ServiceEvent(@NotNull String id, @NotNull String name, @NotNull Map<String, ? extends Object> payload, @NotNull String service) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(payload, "payload");
        Intrinsics.checkNotNullParameter(service, "service");
        this.id = id;
        this.name = name;
        this.payload = (Map<String, Object>) payload;
        this.service = service;
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof ServiceEvent)) return false;
        ServiceEvent self = this;
        ServiceEvent otherEvent = (ServiceEvent) other;
        if (!Intrinsics.areEqual(self.id, otherEvent.id)) return false;
        if (!Intrinsics.areEqual(self.name, otherEvent.name)) return false;
        if (!Intrinsics.areEqual(self.payload, otherEvent.payload)) return false;
        if (!Intrinsics.areEqual(self.service, otherEvent.service)) return false;
        return true;
    }

    @Override
    @NotNull
    public final String toString() {
        return "ServiceEvent(id=" + this.id + ", name=" + this.name + ", payload=" + this.payload + ", service=" + this.service + ")";
    }

    @Override
    public final int hashCode() {
        // Folds the fields with factor 31 in the order id, name, payload, service. If every field
        // hash were 1, the result is ((1*31+1)*31+1)*31+1 = 30784.
        int result = 0;
        result += this.id.hashCode();
        result *= 31;
        result += this.name.hashCode();
        result *= 31;
        result += this.payload.hashCode();
        result *= 31;
        return result + this.service.hashCode();
    }
}
