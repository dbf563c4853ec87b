/*
 * Carries two public long values across Android Parcels; writeToParcel writes first then second,
 * and the Parcel constructor reads them back in that same order, which both must keep.
 */
package com.aspsine.multithreaddownload.util;

import android.os.Parcel;
import android.os.Parcelable;

public class LongPair implements Parcelable {
    public long first;
    public long second;

    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }

    public LongPair(Parcel in) {
        first = in.readLong();
        second = in.readLong();
    }

    public long getSecond() {
        return second;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(first);
        dest.writeLong(second);
    }

    /**
     * Lets Android rebuild a LongPair from a Parcel and allocate arrays of them.
     */
    public static final Creator<LongPair> CREATOR = new Creator<LongPair>() {
        @Override
        public LongPair createFromParcel(Parcel in) {
            return new LongPair(in);
        }

        @Override
        public LongPair[] newArray(int size) {
            return new LongPair[size];
        }
    };
}
