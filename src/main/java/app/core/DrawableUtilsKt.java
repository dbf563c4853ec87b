/*
 * Supplies a main-looper Handler, created on first request through MainHandlerInitializer, and
 * measures a drawable's intrinsic size as a Compose Size packed into a long. getHandler and
 * getMainHandler return the same lazily built instance.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.compose.ui.geometry.Size;
import androidx.compose.ui.geometry.SizeKt;

import kotlin.Lazy;

public abstract class DrawableUtilsKt {
   // Main-looper handler, created on first use.
   public static final Lazy handlerLazy = LazyFactory.lazy(LazySafetyMode.NONE, MainHandlerInitializer.INSTANCE);

   public static final Handler getHandler() {
      return (Handler) handlerLazy.getValue();
   }

   public static final Handler getMainHandler() {
      return getHandler();
   }

   /**
    * Delegates to computeIntrinsicSize; the returned long is Compose's packed Size, not a pixel
    * count.
    */
   public static final long intrinsicSizeOf(Drawable $this$intrinsicSizeOf) {
      return computeIntrinsicSize($this$intrinsicSizeOf);
   }

   public static final long computeIntrinsicSize(Drawable $this$computeIntrinsicSize) {
      // Both dimensions must be non-negative, since Android drawables report -1 when they have no
      // intrinsic size; a 24 by -1 drawable therefore yields Unspecified instead of a size.
      if (($this$computeIntrinsicSize.getIntrinsicWidth() >= 0 && $this$computeIntrinsicSize.getIntrinsicHeight() >= 0) == true) {
         return SizeKt.Size($this$computeIntrinsicSize.getIntrinsicWidth(), $this$computeIntrinsicSize.getIntrinsicHeight());
      } else {
         return Size.Companion.getUnspecified_NH_jbRc();
      }
   }
}
