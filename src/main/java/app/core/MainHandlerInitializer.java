/*
 * Zero-argument function that creates a Handler bound to the main looper; its shared INSTANCE
 * feeds the lazy handler in DrawableUtilsKt.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;

public final class MainHandlerInitializer extends LambdaBase implements Function0 {
   public static final MainHandlerInitializer INSTANCE = new MainHandlerInitializer();

   public MainHandlerInitializer() {
      super(0);
   }

   @Override
   public final Handler invoke() {
      return new Handler(Looper.getMainLooper());
   }
}
