/*
 * A LockFreeQueue subclass whose only constructor passes false upward.
 */
package app.core;

public final class DefaultDisabledOption
extends LockFreeQueue {


    public DefaultDisabledOption() {
        super(false);
    }

}
