/*
 * Abstract task that is also a one-argument Kotlin function and must handle a Throwable.
 */
package app.core;

import kotlin.jvm.functions.Function1;

public abstract class ThrowableCallback extends BaseTask implements Function1 {
    public abstract void invokeThrowable(Throwable th);
}
