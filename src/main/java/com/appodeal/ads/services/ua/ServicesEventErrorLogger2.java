/*
 * Error handler passed to catchErrors on the second stage of the pipeline in
 * ServicesEventManagerImpl, the stage running OnMappedServiceEvent on the service dispatcher. It
 * logs the throwable that ended that stage. Like the first-stage logger, each invoke makes a new
 * instance, stores the cause in it and runs the logging body straight away.
 */
package com.appodeal.ads.services.ua;

import com.appodeal.ads.utils.Log;

import core.Done;
import core.ResultChecks;
import core.SuspendBlock;
import core.SuspendDebugInfo;
import core.Suspension;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuspendDebugInfo(c = "com.appodeal.ads.services.ua.ServicesEventManagerImpl$5", f = "ServicesEventManager.kt", l = {}, m = "invokeSuspend")
public final class ServicesEventErrorLogger2 extends SuspendBlock implements Function3 {
    public Throwable error;

    public ServicesEventErrorLogger2(Continuation continuation) {
        super(3, continuation);
    }

    @Override
    public final Object invoke(Object collector, Object cause, Object continuation) {
        Throwable throwable = (Throwable) cause;
        ServicesEventErrorLogger2 logger = new ServicesEventErrorLogger2((Continuation) continuation);
        logger.error = throwable;
        return logger.invokeSuspend(Done.INSTANCE);
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object result) {
        Suspension.suspendedMarker();
        ResultChecks.rethrowFailure(result);
        Log.log(this.error);
        return Done.INSTANCE;
    }
}
