package com.moloco.sdk.internal.bidtoken;

import kotlin.coroutines.CoroutineContext;

/**
 * @suppress
 * Shared [io] coroutine context for bid token functions.
 */
public abstract class BidTokenDispatchers {
    /**
     * Resolved once at class initialization, so later changes to the provider are not picked up.
     */
    public static final CoroutineContext io = com.moloco.sdk.internal.scheduling.DispatcherProviders.getDispatcherProvider().getIo();

    public static final CoroutineContext getIo() {
        return io;
    }
}
