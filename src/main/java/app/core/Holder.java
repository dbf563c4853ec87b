/*
 * Abstract holder that keeps one replaceable AdLoadListener2 callback, set through setCallback.
 */
package app.core;

public abstract class Holder {
   public AdLoadListener2 callback;

   public void setCallback(AdLoadListener2 callback) {
      this.callback = callback;
   }
}
