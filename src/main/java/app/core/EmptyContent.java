/*
 * Shared singleton request body with no content; it reports a content length of zero and prints as
 * EmptyContent.
 */
package app.core;

public final class EmptyContent extends RequestContent.EmptySource {
    public static final long ZERO;
    public static final EmptyContent INSTANCE;

    @Override
    public String toString() {
        return "EmptyContent";
    }


    @Override
    public Long getContentLength() {
        return ZERO;
    }

    static {
        ZERO = 0L;
        INSTANCE = new EmptyContent();
    }
}
