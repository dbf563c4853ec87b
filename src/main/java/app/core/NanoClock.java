/*
 * Singleton LengthSource whose now() returns System.nanoTime, a monotonic nanosecond counter.
 */
package app.core;

public final class NanoClock extends LengthSource {
    public static final NanoClock INSTANCE = new NanoClock();

    @Override // app.core.LengthSource
    public long now() {
        return System.nanoTime();
    }
}
