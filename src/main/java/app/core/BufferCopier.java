/*
 * Copies length bytes from a SegmentBuffer into a byte array starting at offset, walking its
 * segments from the head and taking from each the bytes between pos and limit. The loop copies,
 * advances the counters, fetches the next segment while bytes remain, and recycles the segment it
 * stops on. If the segments run out with bytes still owed, the shortfall goes to
 * ReadErrors.checkRemaining. Every throwable, checked or not, leaves the method undeclared through
 * rethrow.
 */
package app.core;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public abstract class BufferCopier {
    public static final void copyTo(SegmentBuffer from, byte[] to, int offset, int length) {
        try {
            Intrinsics.checkNotNullParameter(from, "<this>");
            Intrinsics.checkNotNullParameter(to, "dst");
            int remaining = length;
            int toOffset = offset;
            // The current segment is released on failure unless fetching the next one failed
            boolean release = true;
            BufferPool s = SegmentsKt2.head(
                    from,
                    1);
            if (s != null) {
                while (true) {
                    Throwable error;
                    copy: {
                        int min;
                        try {
                            // Example: with segments of 3 and 5 readable bytes and a length of 6,
                            // this copies 3 bytes, then 3 from the second segment, leaving
                            // remaining at 0 so that segment is recycled.
                            min = Math.min(remaining, s.getLimit() - s.getPos());
                            ByteReadUtils.copyBytes(s, to, toOffset, min);
                        } catch (Throwable throwable) {
                            error = throwable;
                            break copy;
                        }
                        remaining -= min;
                        toOffset += min;

                        // A length of zero still makes one zero-byte copy from the head before
                        // recycling it.
                        if (remaining > 0) {
                            try {
                                s = SegmentsKt2.next(from, s);
                            } catch (Throwable throwable) {
                                error = throwable;
                                release = false;
                                break copy;
                            }
                            // A null next segment ends the loop with remaining above zero, which
                            // the check below handles.
                            if (s == null) {
                                break;
                            }
                            continue;
                        }
                        SegmentsKt2.recycle(from, s);
                        break;
                    }
                    if (release) {
                        SegmentsKt2.recycle(from, s);
                    }
                    throw error;
                }
            }
            // Also reached with nothing copied when head returns null.
            if (remaining > 0) {
                // NoWhenBranchMatchedException is thrown only if checkRemaining returns normally.
                ReadErrors.checkRemaining(remaining);
                throw new NoWhenBranchMatchedException();
            }
        } catch (Throwable undeclared) {
            // The returned exception type only lets the compiler accept a throw statement here;
            // rethrow itself throws the original throwable unchanged.
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
