package app.core;

public abstract class HeaderUtils {

    public static final void setHeader(HeadersProvider headersProvider, String key, Object value) {
        Preconditions2.checkNotNullParameter(headersProvider, "<this>");
        Preconditions2.checkNotNullParameter(key, "key");
        // A null value adds nothing. Other values are appended as their toString() text.
        if (value != null) {
            headersProvider.getHeaders().append(key, value.toString());
        }
    }
}
