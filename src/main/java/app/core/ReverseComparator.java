/*
 * Wraps a SortOrder that must not be null and reverses it by swapping the arguments of each
 * comparison.
 */
package app.core;

import java.io.Serializable;

public final class ReverseComparator extends SortOrder implements Serializable {

    public final SortOrder forward;
    private static final long serialVersionUID = 0L;

    public ReverseComparator(SortOrder forward) {
        this.forward = (SortOrder) Validate.checkNotNull(forward);
    }

    @Override
    public int compare(Object a, Object b) {
        // Swapping a and b rather than negating the result stays correct even when forward returns
        // Integer.MIN_VALUE, which has no positive negation.
        return forward.compare(b, a);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof ReverseComparator) {
            ReverseComparator that = (ReverseComparator) object;
            return this.forward.equals(that.forward);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash is negated so a reversal hashes apart from its forward order, while two
        // reversals of equal orders still hash alike.
        return -forward.hashCode();
    }

    @Override
    public String toString() {
        return forward + ".reverse()";
    }

    @Override
    public SortOrder reverse() {
        // Reversing twice hands back the wrapped order itself instead of stacking another wrapper.
        return forward;
    }
}
