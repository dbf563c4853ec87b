/*
 * Zero-argument Kotlin function singleton that returns a new empty ArrayList on each call;
 * CookieParser uses it to create each item's parameter list lazily.
 */
package app.core;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PairListFactory extends Lambda implements Function0 {
   public static final PairListFactory INSTANCE = new PairListFactory();

   public PairListFactory() {
      super(0);
   }

   @Override
   public final ArrayList invoke() {
      return new ArrayList();
   }
}
