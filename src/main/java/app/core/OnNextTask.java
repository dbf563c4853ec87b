/*
 * Holds one value and a subscriber, so that running the task passes that value to the subscriber's
 * onNext.
 */
package app.core;

public class OnNextTask implements Runnable {
   public final Subscriber subscriber;
   public final Object value;

   public OnNextTask(Subscriber subscriber, Object value) {
      this.subscriber = subscriber;
      this.value = value;
   }

   @Override
   public void run() {
      this.subscriber.onNext(this.value);
   }
}
