/*
 * Eagerly created singleton that owns one ServicesEventManagerImpl. It builds that object from a
 * coroutine scope on the manager dispatcher, tagged "ApdServicesEventManager", and from the
 * solution returned by ServicesModule.getSolution. Creating INSTANCE therefore builds the event
 * pipeline in the impl constructor.
 */
package com.appodeal.ads.services.ua;

import com.appodeal.ads.AdsApi;
import com.appodeal.ads.services.ServicesModule;
import com.appodeal.ads.services.ServicesSolution;

import core.AttributeKey;
import app.core.DispatcherProvider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import org.jetbrains.annotations.NotNull;

public final class ServicesEventManager {

    @NotNull
    public static final ServicesEventManager INSTANCE = new ServicesEventManager();

    public final ServicesEventManagerImpl manager;

    public ServicesEventManager() {
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(DispatcherProvider.managerDispatcher().plus(new AttributeKey("ApdServicesEventManager")));
        AdsApi api = AdsApi.INSTANCE;
        ServicesSolution servicesSolution = ServicesModule.getSolution();
        this.manager = new ServicesEventManagerImpl(scope, servicesSolution);
    }
}
