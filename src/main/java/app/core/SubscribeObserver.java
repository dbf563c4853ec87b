/*
 * Declares one callback, onSubscribe, that receives a Subscription.
 */
package app.core;

public interface SubscribeObserver {
    public void onSubscribe(Subscription subscription);
}
