/*
 * Contract for the services layer as called from Kotlin coroutines. validatePurchase, sendEvent,
 * logEvent and reportRevenue each take a Continuation last and return Object, which is either the
 * result or the coroutine suspension marker. getServicesData returns a raw list. The nested
 * ServiceCallback reports ready services and completion.
 */
package com.appodeal.ads.services;

import com.appodeal.ads.PurchaseSource;
import com.appodeal.ads.inapp.InAppPurchase;
import com.appodeal.ads.inapp.InAppPurchaseValidateCallback;
import com.appodeal.ads.modules.common.internal.service.Service;
import com.appodeal.ads.revenue.RevenueInfo;

import app.core.fy6;

import java.util.ArrayList;
import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ServicesSolution {

    /**
     * Resumes with a Boolean validity result; the callback may be null.
     */
    @Nullable
    Object validatePurchase(@NotNull InAppPurchase purchase, @Nullable InAppPurchaseValidateCallback callback, @NotNull PurchaseSource source, @NotNull Continuation<? super Boolean> continuation);

    @Nullable
    Object sendEvent(@NotNull String eventName, @NotNull String priceFloor, @Nullable Map<String, ? extends Object> params, @NotNull Continuation<? super fy6> continuation);

    @Nullable
    Object logEvent(@NotNull String analyticName, @Nullable Map<String, ? extends Object> values, @NotNull Continuation<? super fy6> continuation);

    @Nullable
    Object reportRevenue(@NotNull RevenueInfo revenueInfo, @NotNull Continuation<? super fy6> continuation);

    @NotNull
    ArrayList getServicesData();

    interface ServiceCallback {
        @Nullable
        fy6 onServiceReady(@NotNull Service service);

        void onFinished();
    }
}
