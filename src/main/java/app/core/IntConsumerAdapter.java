/*
 * Adapts a Consumer to the int-specialized IntConsumer, boxing each int to Integer before passing
 * it on.
 */
package app.core;

import com.smaato.sdk.core.util.IntConsumer;
import com.smaato.sdk.core.util.fi.Consumer;

public final  class IntConsumerAdapter implements IntConsumer {

    public final Consumer consumer;

    public IntConsumerAdapter(Consumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public final void accept(final int i) {
        consumer.accept(i);
    }
}
