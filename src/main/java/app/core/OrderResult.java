/*
 * Builds a comparison chain. A caller starts from zero(), calls compare methods in priority order,
 * and then reads getSign() for -1, 0 or 1. ZERO evaluates each comparison and switches to one of
 * two SignedOrder singletons at the first non-zero result. Those singletons return themselves, so
 * later comparisons cost nothing and cannot change the outcome.
 */
package app.core;

import java.util.Comparator;

public abstract class OrderResult {

    // Active state: every comparison decides the result until one is non-zero.
    public static final OrderResult ZERO = new OrderResult() {
        // Collapses any int to a singleton: a comparator result of -5 becomes NEGATIVE, 7 becomes
        // POSITIVE, and 0 keeps ZERO so the next comparison still counts.
        public OrderResult classify(int result) {
            return result < 0 ? OrderResult.negative() : result > 0 ? OrderResult.positive() : OrderResult.zeroOrder();
        }

        @Override
        public OrderResult compareLong(long left, long right) {
            return classify(LongOrdering.compare(left, right));
        }

        @Override
        public OrderResult compareWith(Object left, Object right,
                Comparator comparator) {
            // If cmp.compare(a, b) returns 0 the chain stays ZERO, and a following compareInt then
            // decides the order.
            return classify(comparator.compare(left, right));
        }

        @Override
        public OrderResult compareInt(int left, int right) {
            return classify(IntOrdering.compare(left, right));
        }

        @Override
        public int getSign() {
            return 0;
        }

        @Override
        public OrderResult compareBoolean(boolean left, boolean right) {
            return classify(BooleanOrdering.compare(left, right));
        }

        @Override
        public OrderResult compareBooleanReversed(boolean left, boolean right) {
            // Swaps the arguments, so this comparison yields the opposite order to compareBoolean
            // for the same inputs.
            return classify(BooleanOrdering.compare(right, left));
        }
    };
    public static final OrderResult NEGATIVE = new SignedOrder(-1);

    public static final OrderResult POSITIVE = new SignedOrder(1);


    public static OrderResult zero() {
        return ZERO;
    }

    public static OrderResult positive() {
        return POSITIVE;
    }

    public static OrderResult negative() {
        return NEGATIVE;
    }

    /**
     * Returns the same instance as zero(); both names give ZERO.
     */
    public static OrderResult zeroOrder() {
        return ZERO;
    }

    public abstract OrderResult compareLong(long left, long right);
    public abstract OrderResult compareWith(Object left, Object right,
            Comparator comparator);

    public abstract OrderResult compareInt(int left, int right);
    public abstract int getSign();

    public abstract OrderResult compareBoolean(boolean left, boolean right);

    public abstract OrderResult compareBooleanReversed(boolean left, boolean right);


    // Decided state: further comparisons are ignored.
    public static final class SignedOrder extends OrderResult {
        /**
         * Fixed at construction: NEGATIVE holds -1 and POSITIVE holds 1, and getSign reports it
         * unchanged.
         */
        public final int sign;

        public SignedOrder(int sign) {
            this.sign = sign;
        }

        @Override
        public OrderResult compareLong(long left, long right) {
            return this;
        }

        @Override
        public OrderResult compareWith(Object left, Object right,
                Comparator comparator) {
            return this;
        }

        @Override
        public OrderResult compareInt(int left, int right) {
            return this;
        }

        @Override
        public int getSign() {
            return this.sign;
        }

        @Override
        public OrderResult compareBoolean(boolean left, boolean right) {
            return this;
        }

        @Override
        public OrderResult compareBooleanReversed(boolean left, boolean right) {
            return this;
        }
    }
}
