/*
 * ResultException subclass constructed either empty or wrapping a given cause.
 */
package app.core;

public class WrappedException2 extends ResultException {
    public WrappedException2() {
    }

    public WrappedException2(Throwable th) {
        super(th);
    }
}
