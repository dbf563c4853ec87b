/*
 * Cancels a receive channel once its consumer is done and passes on the consumer's failure as the
 * cause. A CancellationException is passed through as is, any other throwable is wrapped with a
 * message, and null cancels with no cause.
 */
package app.core;

import java.util.concurrent.CancellationException;

public abstract class ChannelCancellationKt {
    public static final void cancelConsumed(ReceiveChannel receiveChannel, Throwable th) {
        CancellationException cancellationException = null;
        if (th != null) {
            if (th instanceof CancellationException) {
                cancellationException = (CancellationException) th;
            }
            if (cancellationException == null) {
                cancellationException = ExceptionFactory.create("Channel was consumed, consumer had failed", th);
            }
        }
        receiveChannel.cancel(cancellationException);
    }
}
