package app.core;

public abstract class RootCauses {
    /**
     * Follows getCause to the end: A caused by B caused by C gives C; no cause gives the argument.
     */
    public static final Throwable rootCause(Throwable throwable) {
        Preconditions2.checkNotNullParameter(throwable, "<this>");
        Throwable current = throwable;
        while ((current != null ? current.getCause() : null) != null) {
            current = current.getCause();
        }
        return current;
    }
}
