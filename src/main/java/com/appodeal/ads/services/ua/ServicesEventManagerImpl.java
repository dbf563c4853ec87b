/*
 * Holds a shared flow of events and builds a two-stage handling chain over it in the constructor.
 * Values from events go through OnServiceEvent on the event dispatcher, and failures there go to
 * ServicesEventErrorLogger. That stage is then wrapped by MappedServiceEvents and goes through
 * OnMappedServiceEvent on the service dispatcher, with failures going to
 * ServicesEventErrorLogger2. The whole chain is handed to startIn with the given scope.
 */
package com.appodeal.ads.services.ua;

import com.appodeal.ads.AdsApi;
import com.appodeal.ads.services.ServicesSolution;

import app.core.DispatcherProvider;
import core.Flow2;
import app.core.FlowProducer;
import app.core.FlowUtilsKt;
import app.core.Preconditions2;
import core.SharedFlows;

import java.util.LinkedHashSet;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableSharedFlow;

import org.jetbrains.annotations.NotNull;

public final class ServicesEventManagerImpl {

    @NotNull
    public final ServicesSolution servicesSolution;

    @NotNull
    public final MutableSharedFlow events = SharedFlows.create(1, 0, FlowProducer.DROP_OLDEST, 2, (Object) null);

    @NotNull
    public final LinkedHashSet seenKeys = new LinkedHashSet();

    public ServicesEventManagerImpl(@NotNull CoroutineScope scope, @NotNull ServicesSolution servicesSolution) {
        AdsApi api = AdsApi.INSTANCE;
        Preconditions2.requireParam(scope, "scope");
        Preconditions2.requireParam(api, "api");
        Preconditions2.requireParam(servicesSolution, "servicesSolution");
        this.servicesSolution = servicesSolution;

        // The first-stage handler receives this manager, so it can reach its fields. The
        // second-stage handler gets no reference to the manager.
        Flow2 handledEvents = FlowUtilsKt.catchErrors(FlowUtilsKt.runOn(FlowUtilsKt.onEachValue(getEvents(), new OnServiceEvent(this, null)), DispatcherProvider.eventDispatcher()), new ServicesEventErrorLogger(null));
        FlowUtilsKt.startIn(FlowUtilsKt.catchErrors(FlowUtilsKt.runOn(FlowUtilsKt.onEachValue(new MappedServiceEvents(handledEvents), new OnMappedServiceEvent(null)), DispatcherProvider.serviceDispatcher()), new ServicesEventErrorLogger2(null)), scope);
    }

    @NotNull
    public final MutableSharedFlow getEvents() {
        return this.events;
    }
}
