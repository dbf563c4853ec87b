/*
 * A function that supplies ServicesSolution by returning the ServicesSolutionImpl from
 * ServicesModule.implLazy, which ServicesModule.solutionLazy then holds.
 */
package com.appodeal.ads.services;

import app.core.kf3;

import kotlin.jvm.functions.Function0;

public final class ServicesSolutionProvider extends kf3 implements Function0<ServicesSolution> {

    public static final ServicesSolutionProvider instance = new ServicesSolutionProvider();

    public ServicesSolutionProvider() {
        super(0);
    }

    @Override
    public final ServicesSolution invoke() {
        return (ServicesSolutionImpl) ServicesModule.implLazy.getValue();
    }
}
