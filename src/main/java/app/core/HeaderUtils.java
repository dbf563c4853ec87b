/*
 * Appends the toString form of a value to a provider's headers under a key; a null value adds
 * nothing.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class HeaderUtils {

    public static final void setHeader(HeadersProvider headersProvider, String key, Object value) {
        Intrinsics.checkNotNullParameter(headersProvider, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        if (value != null) {
            headersProvider.getHeaders().append(key, value.toString());
        }
    }
}
