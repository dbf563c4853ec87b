package app.core;

import java.util.NoSuchElementException;

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
public final class IntProgressionIterator extends IntIterator {
    public final int step;
    public final int last;
    public boolean canNext;
    public int nextValue;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        boolean z = true;
        // Empty when first lies past last in the step direction, e.g. 5 to 1 with step 1.
        if (step > 0 ? first > last : first < last) {
            z = false;
        }
        this.canNext = z;
        this.nextValue = z ? first : last;
    }

    @Override
    public boolean hasNext() {
        return canNext;
    }

    @Override
    public int nextInt() {
        int result = nextValue;
        // Last is returned once; it must be reachable by whole steps, e.g. 0, 2, 4 for last 4.
        if (result == last) {
            if (!canNext) throw new NoSuchElementException();
            canNext = false;
        } else {
            nextValue = step + result;
        }
        return result;
    }
}
