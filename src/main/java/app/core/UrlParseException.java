package app.core;

public final class UrlParseException extends IllegalStateException {
    public UrlParseException(String urlString, Throwable cause) {
        // The message is built before the null checks, so a null urlString appears as "null".
        super("Fail to parse url: " + urlString, cause);
        NullChecks.checkParameter(urlString, "urlString");
        NullChecks.checkParameter(cause, "cause");
    }
}
