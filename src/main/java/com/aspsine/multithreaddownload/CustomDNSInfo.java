/*
 * Holds DNS settings: a custom flag, a type number, IPv4 and IPv6 switches, one resolver string
 * per family and a list of host names. They are carried through Gson under the keys a to g and
 * through Android Parcels. init fills every field with defaults, and the two HostInfo getters
 * split an optional "~number" suffix off a resolver string. equals and hashCode compare the hosts
 * array by content.
 */
package com.aspsine.multithreaddownload;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import core.AppUtils;
import app.core.HostInfo;

import java.util.Arrays;
import java.util.Objects;

public class CustomDNSInfo implements Parcelable {

    /**
     * Gives default settings with the custom flag off. createCustom gives the same defaults with
     * the flag on.
     */
    public static CustomDNSInfo createDefault(Context context) {
        return new CustomDNSInfo().init(context, false);
    }

    @Expose
    @SerializedName("a")
    private boolean custom;

    @Expose
    @SerializedName("b")
    private int type;

    @Expose
    @SerializedName("c")
    private boolean ipv4;

    @Expose
    @SerializedName("d")
    private boolean ipv6;

    @Expose
    @SerializedName("e")
    private String[] hosts;

    @Expose
    @SerializedName("f")
    private String ipv4Host;

    @Expose
    @SerializedName("g")
    private String ipv6Host;

    public CustomDNSInfo() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        CustomDNSInfo that = (CustomDNSInfo) obj;
        // deepEquals compares hosts element by element, so two objects with distinct but equal
        // arrays are equal. hashCode matches this through Arrays.hashCode.
        return custom == that.custom
                && ipv4 == that.ipv4
                && ipv6 == that.ipv6
                && type == that.type
                && Objects.deepEquals(hosts, that.hosts)
                && Objects.equals(ipv4Host, that.ipv4Host)
                && Objects.equals(ipv6Host, that.ipv6Host);
    }

    @Override
    public int hashCode() {
        return Objects.hash(custom, ipv4, ipv6, Arrays.hashCode(hosts), ipv4Host, ipv6Host, type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in CustomDNSInfo(Parcel). Each boolean is one byte,
        // 1 or 0.
        dest.writeByte((byte) (this.custom ? 1 : 0));
        dest.writeInt(this.type);
        dest.writeByte((byte) (this.ipv4 ? 1 : 0));
        dest.writeByte((byte) (this.ipv6 ? 1 : 0));
        dest.writeStringArray(this.hosts);
        dest.writeString(this.ipv4Host);
        dest.writeString(this.ipv6Host);
    }

    public CustomDNSInfo createCustom(Context context) {
        // Overwrites whatever this object held with the defaults and returns the same object.
        return init(context, true);
    }

    /**
     * Sets all seven fields. type becomes 1, both families are on, and hosts becomes a new
     * one-element array holding the context's package name.
     */
    public final CustomDNSInfo init(Context context, boolean custom) {
        this.custom = custom;
        this.type = 1;
        this.ipv4 = true;
        this.ipv6 = true;
        this.ipv4Host = "1.1.1.1";
        this.ipv6Host = "2606:4700:4700::1111";
        this.hosts = new String[]{context.getPackageName()};
        return this;
    }

    public void setCustom(boolean isCustom) {
        this.custom = isCustom;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIpv4Enabled(boolean isIpv4) {
        this.ipv4 = isIpv4;
    }

    public void setIpv6Enabled(boolean isIpv6) {
        this.ipv6 = isIpv6;
    }

    public void setIpv4Host(String ipv4Host) {
        this.ipv4Host = ipv4Host;
    }

    public void setIpv6Host(String ipv6Host) {
        this.ipv6Host = ipv6Host;
    }

    public void setHosts(String[] hosts) {
        this.hosts = hosts;
    }

    public boolean isCustom() {
        return custom;
    }

    public int getType() {
        return type;
    }

    public boolean isIpv4Enabled() {
        return ipv4;
    }

    public boolean isIpv6Enabled() {
        return ipv6;
    }

    public String getIpv4Host() {
        return ipv4Host;
    }

    public String getIpv6Host() {
        return ipv6Host;
    }

    public CharSequence getTypeName(Context ctx) {
        // Type 2 gets its own label. Every other value, including the default 1, gets the default
        // label.
        return type == 2 ? ctx.getString(R.string.custom_dns_type_two) : ctx.getString(R.string.custom_dns_type_default);
    }

    // Host entries have the form "host~number"; the number part is optional.
    public HostInfo getIpv6HostInfo(boolean safeParse) {
        if (TextUtils.isEmpty(ipv6Host)) return null;
        String[] parts = ipv6Host.split("~");
        int limit = 0;
        if (parts.length > 1) {
            // With safeParse, AppUtils.parseInt is called with 0 as its second argument. Otherwise
            // Integer.parseInt throws NumberFormatException on text that is not a number.
            limit = safeParse ? AppUtils.parseInt(parts[1], 0) : Integer.parseInt(parts[1]);
        }
        return new HostInfo(parts[0], limit);
    }

    public HostInfo getIpv4HostInfo(boolean safeParse) {
        // This works the same way as getIpv6HostInfo but reads ipv4Host. A null or empty string
        // returns null.
        if (TextUtils.isEmpty(ipv4Host)) return null;
        String[] parts = ipv4Host.split("~");
        int limit = 0;
        if (parts.length > 1) {
            limit = safeParse ? AppUtils.parseInt(parts[1], 0) : Integer.parseInt(parts[1]);
        }
        return new HostInfo(parts[0], limit);
    }

    public String[] getHosts() {
        return hosts;
    }

    public String joinHosts(String dlm) {
        // A null array gives "", and so does an empty array through TextUtils.join.
        return hosts == null ? "" : TextUtils.join(dlm, hosts);
    }

    /**
     * Copies field by field. hosts refers to the same array object, so changing an element through
     * one copy shows in the other.
     */
    public CustomDNSInfo(CustomDNSInfo other) {
        this.custom = other.custom;
        this.ipv4 = other.ipv4;
        this.ipv6 = other.ipv6;
        this.hosts = other.hosts;
        this.ipv4Host = other.ipv4Host;
        this.ipv6Host = other.ipv6Host;
        this.type = other.type;
    }

    public CustomDNSInfo(Parcel in) {
        // Reads in the order writeToParcel writes. A nonzero byte counts as true.
        this.custom = in.readByte() != 0;
        this.type = in.readInt();
        this.ipv4 = in.readByte() != 0;
        this.ipv6 = in.readByte() != 0;
        this.hosts = in.createStringArray();
        this.ipv4Host = in.readString();
        this.ipv6Host = in.readString();
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<CustomDNSInfo> CREATOR = new Creator<CustomDNSInfo>() {
        @Override
        public CustomDNSInfo createFromParcel(Parcel in) {
            return new CustomDNSInfo(in);
        }

        @Override
        public CustomDNSInfo[] newArray(int size) {
            return new CustomDNSInfo[size];
        }
    };
}
