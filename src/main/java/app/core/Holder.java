package app.core;

public abstract class Holder {
   public Callback callback;

   /**
    * A later call replaces any earlier callback.
    */
   public void setCallback(Callback callback) {
      this.callback = callback;
   }
}
