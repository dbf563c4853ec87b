/*
 * Concatenates parts with a fixed separator placed only between parts. For example, "a", "b", "c"
 * with ", " give "a, b, c", and an empty iterator gives "". Parts that aren't CharSequences are
 * converted with toString, and a null part or separator throws NullPointerException.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.io.IOException;
import java.util.Iterator;
import java.util.Objects;

public class Joiner {
    public final String separator;

    public Joiner(String separator) {
        this.separator = Objects.requireNonNull(separator);
    }

    public CharSequence toCharSequence(Object part) {
        Objects.requireNonNull(part);
        // A CharSequence is appended as is, without calling toString.
        return part instanceof CharSequence ? (CharSequence)part : part.toString();
    }

    public static Joiner on(char separator) {
        return new Joiner(String.valueOf(separator));
    }

    public static Joiner on(String separator) {
        return new Joiner(separator);
    }

    public final String join(Iterable parts) {
        return this.join(parts.iterator());
    }

    public final String join(Iterator parts) {
        return appendToUnchecked((new StringBuilder()), parts).toString();
    }

    public final StringBuilder appendTo(StringBuilder builder, Iterable parts) {
        return appendToUnchecked(builder, parts.iterator());
    }

    /**
     * StringBuilder's append does not throw IOException, so the checked exception is rethrown as
     * an AssertionError here.
     */
    public final StringBuilder appendToUnchecked(StringBuilder builder, Iterator parts) {
        try {
            // This resolves to the Appendable overload, which declares IOException.
            appendTo(builder, parts);
            return builder;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public Appendable appendTo(Appendable appendable, Iterator parts) throws IOException {
        Intrinsics.checkNotNull(appendable);
        if (parts.hasNext()) {
            // The first part is written without a leading separator; each later part gets one
            // before it.
            appendable.append(this.toCharSequence(parts.next()));

            while(parts.hasNext()) {
                appendable.append(this.separator);
                appendable.append(this.toCharSequence(parts.next()));
            }
        }

        return appendable;
    }
}
