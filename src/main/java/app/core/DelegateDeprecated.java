/*
 * Marker annotation with no elements, kept at runtime, so only its presence counts.
 */
package app.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DelegateDeprecated {
}
