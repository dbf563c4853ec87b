/*
 * Read-only, random-access view of a window into a backing list. setRange checks the range against
 * the backing list's current size and sets offset and size; get bounds-checks against size and
 * adds offset. The view is empty until setRange is called, because size starts at 0.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;
import java.util.RandomAccess;

public final class ListSlice extends AbstractReadOnlyList implements RandomAccess {
  public final List list;
  public int offset;
  public int size;

  public ListSlice(List list) {
    super();
    Intrinsics.checkNotNullParameter(list, "list");
    this.list = list;
  }

  @Override
  public int getSize() {
    return size;
  }

  @Override
  public Object get(int index) {
    AbstractReadOnlyList.Companion.checkElementIndex(index, size);
    return list.get(offset + index);
  }

  public final void setRange(int fromIndex, int toIndex) {
    AbstractReadOnlyList.Companion.checkRangeIndexes(fromIndex, toIndex, list.size());
    this.offset = fromIndex;
    // For example, fromIndex 2 and toIndex 5 give offset 2 and size 3, so get(0) reads
    // list.get(2).
    this.size = toIndex - fromIndex;
  }
}
