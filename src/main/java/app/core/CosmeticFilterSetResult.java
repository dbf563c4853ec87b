package app.core;

/**
 * The outcome of probing a stream: the stream found (first) or, when the link led to a playlist,
 * the name that playlist goes by (second). The clipboard reader keeps its last text (value) with
 * the time of its clip (timestamp, an AtomicLong) in one as well.
 */
public class CosmeticFilterSetResult<F, S> extends UrlResult<F, S> {
    public CosmeticFilterSetResult(F first, S second) {
        super(first, second);
    }

    public F getStream() {
        return first;
    }

    public S getUrlValue() {
        return second;
    }

    public F getValue() {
        return first;
    }

    public void setValue(F value) {
        first = value;
    }

    public S getTimestamp() {
        return second;
    }
}
