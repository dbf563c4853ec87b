/*
 * A function that supplies the services callback by returning the object held in
 * ServicesModule.implLazy. ServicesSolutionProvider returns that same object, so the callback and
 * the solution are one instance.
 */
package com.appodeal.ads.services;

import app.core.kf3;

import kotlin.jvm.functions.Function0;

public final class ServicesCallbackProvider extends kf3 implements Function0<ServicesSolution.ServiceCallback> {

    public static final ServicesCallbackProvider instance = new ServicesCallbackProvider();

    public ServicesCallbackProvider() {
        super(0);
    }

    @Override
    public final ServicesSolution.ServiceCallback invoke() {
        return (ServicesSolutionImpl) ServicesModule.implLazy.getValue();
    }
}
