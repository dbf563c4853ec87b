package com.appodeal.ads.analytics.breadcrumbs;

import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlin.jvm.internal.Intrinsics;
import com.appodeal.ads.modules.common.internal.service.Service;


import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

/**
 * One shared instance routes all service registration and provider launches to its single
 * pipeline.
 */
public final class BreadcrumbCollector implements BreadcrumbSource {

    @NotNull
    public static final BreadcrumbCollector instance = new BreadcrumbCollector();

    /**
     * withServices and startProvider both use this one pipeline.
     */
    public final BreadcrumbPipeline pipeline = new BreadcrumbPipeline(0);

    @Override
    @NotNull
    public BreadcrumbPipeline withServices(@NotNull Service... service) {
        Intrinsics.checkNotNullParameter(service, "service");
        return pipeline.withServices(service);
    }

    public void startProvider(@NotNull Function0 provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
        BreadcrumbPipeline pipeline = this.pipeline;
        Intrinsics.checkNotNullParameter(provider, "provider");
        // Launches the provider task in the pipeline's coroutine scope
        BuildersKt.launch(pipeline.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProviderTask(pipeline, provider, null));
    }
}
