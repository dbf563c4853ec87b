/*
 * Gives every field definition the same fixed local-host base URL, ignoring its contents. Null
 * input throws.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class UrlDefaults {
    public static final String getBaseUrl(UrlHolder.FieldDefinition fieldDefinition) {
        Intrinsics.checkNotNullParameter(fieldDefinition, "<this>");
        return "http://localhost";
    }
}
