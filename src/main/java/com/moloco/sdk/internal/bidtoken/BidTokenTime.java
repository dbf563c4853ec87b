/*
 * Holds one final long time value used by the bid token code.
 */
package com.moloco.sdk.internal.bidtoken;

public final class BidTokenTime {
    public final long value;

    public BidTokenTime(long value) {
        this.value = value;
    }

    public final long getValue() {
        return this.value;
    }
}
