/*
 * Abstract property-reference base that also implements Kotlin's KProperty2.
 */
package app.core;

import kotlin.reflect.KProperty2;

public abstract class KPropertyBase extends PropertyRefBase implements KProperty2 {
}
