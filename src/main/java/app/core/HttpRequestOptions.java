package app.core;

/**
 * The settings a request takes its headers from: the user agent and the accepted languages.
 */
public interface HttpRequestOptions {
    String getUserAgent();

    String getAcceptLanguage();
}
