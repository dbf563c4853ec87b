/*
 * Declares one operation that builds an object of a Kotlin class from an argument list.
 */
package app.core;

import java.util.List;

import kotlin.reflect.KClass;

public interface InstanceFactory2 {
   Object create(KClass type, List arguments);
}
