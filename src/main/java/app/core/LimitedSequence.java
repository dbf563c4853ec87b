/*
 * Extends IterableSource with drop and take operations, each taking an element count and returning
 * another IterableSource.
 */
package app.core;

public interface LimitedSequence extends IterableSource {
    IterableSource drop(int count);

    IterableSource take(int count);
}
