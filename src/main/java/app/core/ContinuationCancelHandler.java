/*
 * Cancellation callback tied to one cancellable continuation. When it is invoked it ignores the
 * throwable it receives and hands the continuation a value that the continuation computes from
 * this handler's getState().
 */
package app.core;

import kotlin.Unit;

public final class ContinuationCancelHandler extends ReservedBaseC {
    public final kotlinx.coroutines.CancellableContinuationImpl continuation;

    public ContinuationCancelHandler(kotlinx.coroutines.CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }

    @Override
    public Object invoke(Object obj) {
        onCancellation((Throwable) obj);
        // The invoke result is Unit, which is what a Kotlin callback returning Unit gives back.
        return Unit.INSTANCE;
    }

    @Override
    public void onCancellation(Throwable th) {
        kotlinx.coroutines.CancellableContinuationImpl cont = this.continuation;
        cont.ۦۘۨ(cont.ۦۗۜ(getState()));
    }
}
