/*
 * Zero-argument Kotlin function singleton that returns a new empty ArrayList on each call;
 * CookieParser uses it to create its result list lazily.
 */
package app.core;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ArrayListFactory extends Lambda implements Function0 {
   public static final ArrayListFactory INSTANCE = new ArrayListFactory();

   public ArrayListFactory() {
      super(0);
   }

   @Override
   public final ArrayList invoke() {
      return new ArrayList();
   }
}
