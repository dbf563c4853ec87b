/*
 * Holds two mutable ints that travel through an Android Parcel, written and read back in the same
 * order, first then second. Setters return the instance for chaining, and the index-named
 * accessors read and write the same two fields.
 */
package idm.internet.download.manager;

import android.os.Parcel;
import android.os.Parcelable;

public class IntegerPair implements Parcelable {


  public int first;
  public int second;


  /**
   * Rebuilds instances from a parcel through the Parcel constructor below.
   */
  public static final Creator<IntegerPair> CREATOR = new Creator<IntegerPair>() {
    public IntegerPair[] newArray(int size) {
      return new IntegerPair[size];
    }


    public IntegerPair createFromParcel(Parcel source) {
      return new IntegerPair(source);
    }
  };


  public IntegerPair(int first, int second) {
    this.first = first;
    this.second = second;
  }


  /**
   * The read order must match writeToParcel; reading second first would swap the two values on
   * restore.
   */
  public IntegerPair(Parcel source) {
    first = source.readInt();
    second = source.readInt();
  }


  public int describeContents() {
    return 0;
  }


  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(first);
    dest.writeInt(second);
  }


  /**
   * Returns this so calls can chain, e.g. new IntegerPair(0, 0).setFirst(3).setSecond(5) gives
   * first 3 and second 5.
   */
  public IntegerPair setSecond(int second) {
    this.second = second;
    return this;
  }


  public IntegerPair setFirst(int first) {
    this.first = first;
    return this;
  }


  public int getFirst() {
    return first;
  }


  public int getSecond() {
    return second;
  }



  /** Used by the settings list: first is the index in all items, second the visible index (-1 when hidden). */
  public int getIndex() {
    return first;
  }

  public int getVisibleIndex() {
    return second;
  }

  /**
   * Writes through setSecond, so it stays chainable.
   */
  public IntegerPair setVisibleIndex(int visibleIndex) {
    return setSecond(visibleIndex);
  }
}
