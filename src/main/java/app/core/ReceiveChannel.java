/*
 * Declares the receive side of a coroutine channel: cancellation, iteration, Continuation-taking
 * receive calls and a non-suspending poll.
 */
package app.core;

import kotlinx.coroutines.channels.ChannelIterator;
import java.util.concurrent.CancellationException;

import kotlin.coroutines.Continuation;

public interface ReceiveChannel {

    void cancel(CancellationException cause);

    ChannelIterator iterator();

    Object receive(Continuation continuation);

    Object poll();

    Object receiveOrNull(Continuation continuation);
}
