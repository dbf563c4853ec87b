/*
 * Single-method interface that yields an object from a float and two objects.
 */
package app.core;

public interface EvaluatorFunction {
    Object evaluate(float f, Object obj, Object obj2);
}
