/*
 * Chooses ClassValue-backed caches when java.lang.ClassValue loads, and the other cache classes
 * when it does not. The check runs once in the static initializer. For example, if the class is
 * found, the successful Result is replaced by true; if Class.forName throws, the failed Result
 * falls back to false.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public abstract class ClassValueSupport {
    public static final boolean hasClassValue;

    public static final SerializerCache createSerializerCache(Function2 factory) {
        Intrinsics.checkNotNullParameter(factory, "factory");
        // The same factory is passed to whichever implementation the flag selects.
        return hasClassValue ? new ClassValueSerializerCache(factory) : new SynchronizedSerializerCache(factory);
    }

    public static final Cache createCache(Function1 factory) {
        Intrinsics.checkNotNullParameter(factory, "factory");
        return hasClassValue ? new ClassValueCache(factory) : new SerializerCache2(factory);
    }

    // ClassValue-based caches are used only when java.lang.ClassValue can be loaded.
    static {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            result = Result.constructorImpl(Class.forName("java.lang.ClassValue"));
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            result = Result.constructorImpl(Result2.createFailure(e));
        }
        if (Result.isSuccess(result)) {
            Class classValueClass = (Class) result;
            // Only the success case is mapped to true; a failure keeps its captured exception
            // until it becomes the fallback below.
            Object present = true;
            result = present;
        }
        Object mapped = Result.constructorImpl(result);
        Boolean fallback = false;
        hasClassValue = (Boolean) (Result.isFailure(mapped) ? fallback : mapped);
    }
}
