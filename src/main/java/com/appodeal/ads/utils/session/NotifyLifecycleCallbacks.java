/*
 * A coroutine body that delivers one activity lifecycle state to every registered callback. It
 * takes the current callback set from the holder and checks which of four states it has. It then
 * calls the matching method on each callback. Destroyed, Paused and Resumed pass the state's
 * activity, and ConfigurationChanged passes the new configuration. Any other state is delivered to
 * no one.
 */
package com.appodeal.ads.utils.session;

import android.app.Activity;

import com.appodeal.ads.modules.common.internal.context.ActivityProvider;

import app.core.CoroutineMetadata;
import app.core.SuspendKt;
import app.core.ResultKt;
import app.core.SuspendLambda;
import app.core.Unit;

import java.util.Iterator;
import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@CoroutineMetadata(c = "com.appodeal.ads.utils.session.LifecycleCallbacksHolderImpl$notifyCallbacks$2", f = "LifecycleCallbacksHolder.kt", l = {}, m = "invokeSuspend")
public final class NotifyLifecycleCallbacks extends SuspendLambda implements Function2 {
    public final LifecycleCallbacksHolder holder;
    // This is the single event this coroutine delivers. A new instance is created for each event.
    public final ActivityProvider.State state;

    public NotifyLifecycleCallbacks(LifecycleCallbacksHolder lifecycleCallbacksHolder, ActivityProvider.State state, Continuation continuation) {
        super(2, continuation);
        this.holder = lifecycleCallbacksHolder;
        this.state = state;
    }

    @Override
    @NotNull
    public final Continuation create(@Nullable Object obj, @NotNull Continuation continuation) {
        return new NotifyLifecycleCallbacks(this.holder, this.state, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((NotifyLifecycleCallbacks) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object obj) {
        SuspendKt.getCoroutineSuspended();
        ResultKt.throwOnFailure(obj);
        // The set is read once, when the body runs. Callbacks added or removed during delivery do
        // not change who receives this event.
        Iterator it = ((Set) this.holder.callbacks.getValue()).iterator();
        ActivityProvider.State state = this.state;
        if (state instanceof ActivityProvider.State.Destroyed) {
            while (it.hasNext()) {
                ((ActivityProvider.LifecycleCallback) it.next()).onActivityDestroyed((Activity) ((ActivityProvider.State.Destroyed) this.state).getActivity().get());
            }
        } else if (state instanceof ActivityProvider.State.Paused) {
            while (it.hasNext()) {
                ((ActivityProvider.LifecycleCallback) it.next()).onActivityPaused((Activity) ((ActivityProvider.State.Paused) this.state).getActivity().get());
            }
        } else if (state instanceof ActivityProvider.State.Resumed) {
            while (it.hasNext()) {
                ((ActivityProvider.LifecycleCallback) it.next()).onActivityResumed((Activity) ((ActivityProvider.State.Resumed) this.state).getActivity().get());
            }
        } else if (state instanceof ActivityProvider.State.ConfigurationChanged) {
            while (it.hasNext()) {
                ((ActivityProvider.LifecycleCallback) it.next()).onAppConfigurationChanged(((ActivityProvider.State.ConfigurationChanged) this.state).getNewConfig());
            }
        }
        return Unit.INSTANCE;
    }
}
