/*
 * Caches one serializer per Java class: the first request for a KClass computes it with the
 * supplied function, and later requests reuse the stored holder. The ConcurrentHashMap is keyed by
 * the Java class the KClass maps to.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;

public final class SerializerCache2 implements Cache {
   public final Function1<KClass<?>, KSerializer<?>> compute;
   public final ConcurrentHashMap<Class<?>, SerializerHolder> cache = new ConcurrentHashMap<>();

   public SerializerCache2(Function1 compute) {
      super();
      Intrinsics.checkNotNullParameter(compute, "compute");
      this.compute = compute;
   }

   @Override
   public KSerializer<?> get(KClass key) {
      Intrinsics.checkNotNullParameter(key, "key");
      ConcurrentHashMap<Class<?>, SerializerHolder> map = this.cache;
      Class<?> javaClass = JvmClassMapping.getJavaClass(key);
      SerializerHolder holder = map.get(javaClass);
      SerializerHolder result;
      if (holder == null) {
         holder = new SerializerHolder(this.compute.invoke(key));
         // On a race, both threads may compute a serializer, but putIfAbsent keeps the holder
         // stored first and both callers return that one, so the function can run more than once
         // per class while only one result is kept.
         result = map.putIfAbsent(javaClass, holder);
         if (result != null) {
            holder = result;
         }

         result = holder;
      } else {
         result = holder;
      }

      return result.serializer;
   }
}
