/*
 * Exposes an object array as a read-only Collection: every mutating method throws
 * UnsupportedOperationException, while the queries read the stored array reference, so later
 * writes by whoever holds that array show through. contains delegates to IntSearch, containsAll
 * checks each argument element through contains, size forwards to count (the array length), and
 * iteration goes through ArrayIterators. The copy flag matters only when producing an untyped
 * array.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.CollectionToArray;
import java.util.Collection;
import java.util.Iterator;

public final class ReadOnlyArrayCollection implements Collection, RandomAccessMarker {
   public final Object[] values;
   /**
    * Passed along with the values to ProxyListKt.toArray by the no-argument toArray; no other
    * method reads it.
    */
   public final boolean copy;

   public ReadOnlyArrayCollection(Object[] values, boolean copy) {
      super();
      Intrinsics.checkNotNullParameter(values, "values");
      this.values = values;
      this.copy = copy;
   }

   @Override
   public boolean add(Object element) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public boolean addAll(Collection elements) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public void clear() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public boolean contains(Object element) {
      return IntSearch.contains(this.values, element);
   }

   @Override
   public boolean containsAll(Collection elements) {
      Intrinsics.checkNotNullParameter(elements, "elements");
      Iterable iterable = (Iterable)elements;
      // An empty argument returns true at once; otherwise the first element not found ends the
      // scan with false, e.g. values [1, 2] checked against [2, 3] stops at 3.
      if (!((Collection)iterable).isEmpty()) {
         Iterator iterator = iterable.iterator();

         while(iterator.hasNext()) {
            Object element = iterator.next();
            if (!this.contains(element)) {
               return false;
            }
         }
      }

      return true;
   }

   @Override
   public boolean isEmpty() {
      return this.values.length == 0;
   }

   @Override
   public Iterator iterator() {
      return ArrayIterators.iterator(this.values);
   }

   @Override
   public boolean remove(Object element) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public boolean removeAll(Collection elements) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public boolean retainAll(Collection elements) {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   @Override
   public final int size() {
      return this.count();
   }

   @Override
   public Object[] toArray(Object[] array) {
      Intrinsics.checkNotNullParameter(array, "array");
      // Typed conversion goes through the Kotlin runtime helper using this collection itself, so
      // the copy flag plays no part here.
      return CollectionToArray.toArray((Collection)this, array);
   }

   public int count() {
      return this.values.length;
   }

   @Override
   public final Object[] toArray() {
      return ProxyListKt.toArray(this.values, this.copy);
   }
}
