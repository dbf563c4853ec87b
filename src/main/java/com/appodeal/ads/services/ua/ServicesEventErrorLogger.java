/*
 * Error handler passed to catchErrors on the first stage of the pipeline in
 * ServicesEventManagerImpl, the stage running OnServiceEvent on the event dispatcher; it logs the
 * throwable that ended that stage. Each invoke builds its own instance holding the cause and runs
 * its body at once, so separate calls never share the error field.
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

@SuspendDebugInfo(c = "com.appodeal.ads.services.ua.ServicesEventManagerImpl$2", f = "ServicesEventManager.kt", l = {}, m = "invokeSuspend")
public final class ServicesEventErrorLogger extends SuspendBlock implements Function3 {
    public Throwable error;

    public ServicesEventErrorLogger(Continuation continuation) {
        super(3, continuation);
    }

    @Override
    public final Object invoke(Object collector, Object cause, Object continuation) {
        Throwable throwable = (Throwable) cause;
        ServicesEventErrorLogger logger = new ServicesEventErrorLogger((Continuation) continuation);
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
