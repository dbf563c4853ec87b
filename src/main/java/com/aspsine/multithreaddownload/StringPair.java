/*
 * Holds a key, a value and a boolean flag, stored in JSON under "key", "val" and "bol" through
 * Gson and passed between Android components as a Parcel. Each constructor sets as many of the
 * three as it is given and leaves the rest null or false.
 */
package com.aspsine.multithreaddownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StringPair implements Parcelable {

    @Expose
    @SerializedName("key")
    private String key;

    @Expose
    @SerializedName("val")
    private String value;

    @Expose
    @SerializedName("bol")
    private boolean flag;

    public StringPair() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order key, value, flag must match the reads in StringPair(Parcel).
        dest.writeString(this.key);
        dest.writeString(this.value);
        dest.writeByte(this.flag ? (byte) 1 : (byte) 0);
    }

    public void setFlag(boolean enabled) {
        this.flag = enabled;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public StringPair(String key) {
        this.key = key;
    }

    public StringPair(String key, String val) {
        this.key = key;
        this.value = val;
    }

    public StringPair(String key, String val, boolean flag) {
        this.key = key;
        this.value = val;
        this.flag = flag;
    }

    public StringPair(Parcel in) {
        // Reads the three back in the order they were written. Any nonzero byte gives a true flag.
        this.key = in.readString();
        this.value = in.readString();
        this.flag = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<StringPair> CREATOR = new Creator<StringPair>() {
        @Override
        public StringPair createFromParcel(Parcel source) {
            return new StringPair(source);
        }

        @Override
        public StringPair[] newArray(int size) {
            return new StringPair[size];
        }
    };
}
