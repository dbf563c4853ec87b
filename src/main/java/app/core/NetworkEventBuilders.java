/*
 * Returns a new platform NetworkEvent.Builder on each call.
 */
package app.core;

public abstract class NetworkEventBuilders {
    public static android.media.metrics.NetworkEvent.Builder create()
    {
        return new android.media.metrics.NetworkEvent.Builder();
    }
}
