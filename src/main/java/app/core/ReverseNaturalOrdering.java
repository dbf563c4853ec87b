package app.core;

import java.io.Serializable;

public final class ReverseNaturalOrdering extends Ordering implements Serializable {
  public static final ReverseNaturalOrdering INSTANCE = new ReverseNaturalOrdering();

  @Override
  public int compare(Object left, Object right) {
    return compareComparables((Comparable) left, (Comparable) right);
  }

  @Override
  public Ordering reverse() {
    return Ordering.natural();
  }

  public int compareComparables(Comparable a, Comparable b) {
    Preconditions4.checkNotNull(a);
    if (a == b) {
      return 0;
    }
    return b.compareTo(a);
  }

  private Object readResolve() {
    return INSTANCE;
  }

  @Override
  public String toString() {
    return "Ordering.natural().reverse()";
  }

  private static final long serialVersionUID = 0;
}
