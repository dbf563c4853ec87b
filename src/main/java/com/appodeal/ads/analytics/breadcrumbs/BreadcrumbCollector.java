/*
 * Gives the process one shared collector whose single BreadcrumbPipeline handles both service
 * registration and provider tasks. withServices forwards to that pipeline and returns whatever the
 * pipeline returns.
 */
package com.appodeal.ads.analytics.breadcrumbs;

import com.appodeal.ads.modules.common.internal.service.Service;

import app.core.ea3;
import app.core.r80;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class BreadcrumbCollector implements BreadcrumbSource {

    @NotNull
    public static final BreadcrumbCollector instance = new BreadcrumbCollector();

    public final BreadcrumbPipeline pipeline = new BreadcrumbPipeline(0);

    @Override
    @NotNull
    public BreadcrumbPipeline withServices(@NotNull Service... service) {
        ea3.ۦۖۤ(service, "service");
        return pipeline.withServices(service);
    }

    /**
     * The provider is handed to a ProviderTask bound to this same pipeline rather than being
     * called directly here.
     */
    public void startProvider(@NotNull Function0 provider) {
        ea3.ۦۖۤ(provider, "provider");
        BreadcrumbPipeline pipeline = this.pipeline;
        ea3.ۦۖۤ(provider, "provider");
        // Launches the provider task in the pipeline's coroutine scope
        r80.ۦۖۢ(pipeline.scope, null, null, new ProviderTask(pipeline, provider, null), 3, null);
    }
}
