/*
 * Contract for a channel that accepts sends, closes with an optional cause and can be watched for
 * closing; ChannelDefaults supplies the default-argument bridge for close.
 */
package app.core;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public interface Channel {
    boolean close(Throwable cause);

    void invokeOnClose(Function1 function1);

    boolean isClosed();

    Object send(Object obj);

    Object suspendSend(Object obj, Continuation continuation);

    abstract class ChannelDefaults {

        // Default-argument bridge for close: bit 0 of mask means the cause was omitted
        public static boolean close$default(Channel channel, Throwable cause, int mask, Object marker) {
            // A non-null marker is rejected; otherwise mask 1 turns any given cause into
            // close(null).
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: close");
            }
            if ((mask & 1) != 0) {
                cause = null;
            }
            return channel.close(cause);
        }
    }
}
