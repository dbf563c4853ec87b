/*
 * Declares get and set access for an IndexedHeap and an integer index.
 */
package app.core;

public interface Paginator {
   void setHeap(IndexedHeap val);

   IndexedHeap getHeap();

   void setIndex(int val);

   int getIndex();
}
