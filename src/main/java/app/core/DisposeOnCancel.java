/*
 * Wraps a Disposable as a one-argument Kotlin function, so invoking it with any cause disposes
 * that Disposable and returns Unit.
 */
package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Cancel listener that disposes a disposable on cancel.
 *
 */
public final class DisposeOnCancel extends Lambda implements Function1 {
    public final Disposable disposable;

    public DisposeOnCancel(Disposable disposable) {
        // Arity 1 marks this lambda as taking one argument.
        super(1);
        this.disposable = disposable;
    }
	
	@Override
	public Object invoke(Object p1) {
		invoke((Throwable)p1);
		return Unit.INSTANCE;
	}

    public final void invoke(Throwable it) {
        disposable.dispose();
    }
}
