/*
 * Base for handlers that turn a request and its parameters into a CachedResponse or throw.
 */
package app.core;

import java.io.IOException;
import java.util.Map;

public abstract class RequestHandler implements TaskListener {
    public abstract CachedResponse execute(Request initiatingRequest, Map parameters) throws RequestException, IOException;
}
