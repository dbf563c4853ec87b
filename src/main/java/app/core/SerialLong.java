package app.core;

import java.io.Serializable;

/**
 * A "boxed" value of primitive <code>long</code> that can be serialized.
 */
public final class SerialLong implements Serializable {

    /**
     * The boxed value.
     */
    public long value;

    /**
     * Prints only the number, e.g. a value of 42 gives "42".
     */
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
