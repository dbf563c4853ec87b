/*
 * Holds one immutable HTTP header name and value, with equality by value. equals, hashCode and
 * toString each accept a null name or value.
 */
package app.core;

import android.text.TextUtils;

public final class HttpHeader {

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
    public final String name;
    public final String value;

    public final String getValue() {
        return this.value;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || HttpHeader.class != o.getClass()) return false;

        HttpHeader other = (HttpHeader)o;
        // TextUtils.equals treats two nulls as equal and compares case-sensitively, so "Accept"
        // and "accept" are different headers.
        return TextUtils.equals(name, other.name) && TextUtils.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        int result = name == null ? 0 : name.hashCode();
        // A null part hashes as 0, which keeps hashCode consistent with equals for null fields.
        return result * 31 + (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        return "Header[name=" + name + ",value=" + value + "]";
    }
}
