/*
 * Wraps one immutable int; isEmpty compares it with the static emptyValue, which every instance
 * shares and which stays zero unless reassigned.
 */
package app.core;

public class IndexValue {
    public final int value;
    public static int emptyValue;
    public IndexValue(int i) {
        this.value = i;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    public boolean isEmpty() {
        return value == emptyValue;
    }

    public int getValue() {
        return value;
    }
}
