/*
 * Appends one element to an Appendable. A supplied transform takes priority; otherwise char
 * sequences and chars go in directly, and anything else is converted with String.valueOf.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.io.IOException;

import kotlin.jvm.functions.Function1;

public abstract class AppendableUtils {
    public static void appendElement(Appendable appendable, Object element, Function1 transform) throws IOException {
        Intrinsics.checkNotNullParameter(appendable, "<this>");
        if (transform != null) {
            appendable.append((CharSequence) transform.invoke(element));
        } else if (element == null ? true : element instanceof CharSequence) {
            appendable.append((CharSequence) element);
        } else if (element instanceof Character) {
            appendable.append(((Character) element).charValue());
        } else {
            appendable.append(String.valueOf(element));
        }
    }
}
