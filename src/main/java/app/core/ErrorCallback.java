/*
 * Abstract one-argument Kotlin function over Throwable; subclasses must provide both invoke and
 * onError.
 */
package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class ErrorCallback implements Function1<Throwable, Unit> {
    public abstract void onError(Throwable throwable);
}
