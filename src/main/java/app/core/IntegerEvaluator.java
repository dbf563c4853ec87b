/*
 * Linearly interpolates between two Integer values for a given fraction.
 */
package app.core;

public class IntegerEvaluator implements EvaluatorFunction {
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return evaluateInteger(fraction, (Integer) startValue, (Integer) endValue);
    }

    public Integer evaluateInteger(float fraction, Integer startValue, Integer endValue) {
        int startInt = startValue;
        // The cast truncates toward zero: fraction 0.5 from 0 to 5 gives 2.5, returned as 2.
        return (int) (startInt + fraction * (endValue - startInt));
    }
}
