/*
 * Decodes a network response into a String and hands it to a listener unless the request was
 * cancelled. parseNetworkResponse decodes the body with the charset found in the headers and
 * attaches the parsed cache headers. deliverResponse then passes the string on. cancel clears the
 * listener under a lock, so a response that arrives after cancellation is dropped.
 */
package app.core;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;

public abstract class ListenerStringRequest extends Request<String> {
    private final Object mLock;
    @GuardedBy("mLock")
    @Nullable
    private ParsedResponse.Listener<String> mListener;

    public ListenerStringRequest(int method, String url, ParsedResponse.Listener<String> listener, ParsedResponse.ErrorListener errorListener) {
        super(method, url, errorListener);
        mLock = new Object();
        mListener = listener;
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized(mLock) {
            mListener = null;
        }
    }

    @Override
    public void deliverResponse(String response) {
        ParsedResponse.Listener<String> listener;
        synchronized (mLock) {
            // The listener is read under the lock but called outside it, so a slow callback, or
            // one that calls cancel, does not hold the lock.
            listener = mListener;
        }

        if(listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public ParsedResponse<String> parseNetworkResponse(Response response) {
        String parsed;
        try {
            parsed = new String(response.data, HeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // If the header's charset is unsupported, the platform default charset decodes the
            // body instead.
            parsed = new String(response.data);
        }
        return ParsedResponse.success(parsed, HeaderParser.parseCacheHeaders(response));
    }
}
