/*
 * Static coroutine entry points that pass each call unchanged to CoroutineBuilders or
 * ContextRunners. withContext, async and launch go to CoroutineBuilders, and runInContext goes to
 * ContextRunners. Each method's result is whatever its delegate returns.
 */
package app.core;

import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Job;

public abstract class ScopeLaunchers {
   public static final Object withContext(CoroutineContext context, Function2 block, Continuation continuation) {
      return CoroutineBuilders.withContext(context, block, continuation);
   }

   public static final Object runInContext(CoroutineContext context, Function2 block) {
      return ContextRunners.runInContext(context, block);
   }

   /**
    * async returns a Deferred that carries the block's result, while launch returns a Job with no
    * result value.
    */
   public static final Deferred async(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block) {
      return CoroutineBuilders.async(scope, context, start, block);
   }

   public static final Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block) {
      return CoroutineBuilders.launch(scope, context, start, block);
   }

   /**
    * The Default variants pass flags and o through untouched, leaving the callee to decide which
    * arguments take their defaults.
    */
   public static Deferred asyncDefault(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int flags, Object o) {
      return CoroutineBuilders.asyncDefault(scope, context, start, block, flags, o);
   }

   public static Job launchDefault(CoroutineScope scope, CoroutineContext context, CoroutineStart start, Function2 block, int flags, Object o) {
      return CoroutineBuilders.launchDefault(scope, context, start, block, flags, o);
   }

   public static Object runInContextDefault(CoroutineContext context, Function2 block, int flags, Object o) {
      return ContextRunners.runInContextDefault(context, block, flags, o);
   }
}
