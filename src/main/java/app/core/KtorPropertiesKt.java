/*
 * Reads an int tuning value from the system property "io.ktor.utils.io." plus the given name,
 * returning the default when the property is absent, blocked by a SecurityException, or not a
 * valid int.
 */
package app.core;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class KtorPropertiesKt {
    public static final int getIntProperty(String str, int i) {
        String systemProperty;
        Intrinsics.checkNotNullParameter(str, "name");
        try {
            systemProperty = System.getProperty("io.ktor.utils.io." + str);
        } catch (SecurityException unused) {
            systemProperty = null;
        }
        if (systemProperty == null) {
            return i;
        }
        // For example, with a default of 4096, a value of "abc" or a number too large for an int
        // yields 4096.
        Integer intOrNull = StringsKt.toIntOrNull(systemProperty);
        return intOrNull != null ? intOrNull.intValue() : i;
    }
}
