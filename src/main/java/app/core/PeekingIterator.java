/*
 * Base iterator that pulls elements lazily from computeNext and caches one computed value until
 * next() hands it out. A subclass returns each element from computeNext and calls endOfData when
 * it runs out. hasNext computes at most once per element, and next resets the state so that the
 * following hasNext computes again.
 */
package app.core;

import java.util.NoSuchElementException;

public abstract class PeekingIterator extends ObjectIterator {
   public State state = PeekingIterator.State.NOT_READY;
   public Object nextValue;

   public abstract Object computeNext();

   public final Object endOfData() {
      this.state = PeekingIterator.State.DONE;
      return null;
   }

   @Override
   public final boolean hasNext() {
      Preconditions4.checkState(this.state != PeekingIterator.State.FAILED);
      switch (this.state) {
         case DONE:
            return false;
         case READY:
            return true;
         default:
            return this.tryToComputeNext();
      }
   }

   public final boolean tryToComputeNext() {
      // The state is set to FAILED before computing, so an exception from computeNext leaves the
      // iterator failed. Any later hasNext then fails its state check.
      this.state = PeekingIterator.State.FAILED;
      this.nextValue = this.computeNext();
      if (this.state == PeekingIterator.State.DONE) {
         return false;
      } else {
         this.state = PeekingIterator.State.READY;
         return true;
      }
   }

   @Override
   public final Object next() {
      if (!this.hasNext()) {
         throw new NoSuchElementException();
      } else {
         this.state = PeekingIterator.State.NOT_READY;
         Object out = Nulls.requireNonNull(this.nextValue);
         this.nextValue = null;
         return out;
      }
   }

   public static enum State {
      READY,
      NOT_READY,
      DONE,
      FAILED;

   }
}
