/*
 * Captures one torrent peer from a jlibtorrent peer_info: its address, client name, byte totals,
 * progress, speeds and whether it is a seed. The number fields are volatile, so a write from one
 * thread is visible to readers on others. The object also travels in Parcels, and getSpeedText
 * renders progress and both speeds as styled text.
 */
package com.aspsine.multithreaddownload;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.frostwire.jlibtorrent.TcpEndpoint;
import com.frostwire.jlibtorrent.Vectors;
import com.frostwire.jlibtorrent.swig.peer_flags_t;
import com.frostwire.jlibtorrent.swig.peer_info;

import core.AppUtils;

public class Peer implements Parcelable {

    public String ip;

    public String client;

    public volatile long totalDownload;

    public volatile long totalUpload;

    public volatile int progressPercent;

    public volatile float progress;

    public volatile int downSpeed;

    public volatile int upSpeed;

    public volatile boolean seed;

    public Peer(peer_info peer) {
        // A null peer_info leaves every field at its default: null strings, zeros and false.
        if (peer != null) {
            this.client = Vectors.byte_vector2utf8(peer.get_client());
            this.ip = new TcpEndpoint(peer.getIp()).toString();
            this.totalDownload = peer.getTotal_download();
            this.totalUpload = peer.getTotal_upload();
            this.progress = peer.getProgress();
            // progress is a fraction, so 0.456 becomes 45 once the cast drops the decimals.
            this.progressPercent = (int) (this.progress * 100.0F);
            this.upSpeed = peer.getUp_speed();
            this.downSpeed = peer.getDown_speed();
            int flags = peer.get_flags();
            peer_flags_t f = peer_info.seed;
            // seed is true only when every bit of the library's seed flag is set in the peer's
            // flags.
            this.seed = (flags & f.to_int()) == f.to_int();
        }
    }

    @Override

    public int describeContents() {
        return 0;
    }

    @Override

    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in Peer(Parcel).
        dest.writeString(this.ip);
        dest.writeString(this.client);
        dest.writeLong(this.totalDownload);
        dest.writeLong(this.totalUpload);
        dest.writeInt(this.progressPercent);
        dest.writeFloat(this.progress);
        dest.writeInt(this.downSpeed);
        dest.writeInt(this.upSpeed);
        dest.writeByte((byte) (this.seed ? 1 : 0));
    }

    public float getProgress() {
        return progress;
    }

    public CharSequence getSpeedText() {
        // AppUtils.formatSize formats both speeds. Html.fromHtml turns the <big> tags into larger
        // arrows, with down before up.
        String text = progressPercent + "% | " + AppUtils.formatSize(true, downSpeed) + "/s<big>↓</big> " +
                AppUtils.formatSize(true, upSpeed) + "/s<big>↑</big>";
        return Html.fromHtml(text);
    }

    public boolean isSeed() {
        return seed;
    }

    public String getClient() {
        return client;
    }

    public String getIp() {
        return ip;
    }

    public Peer(Parcel in) {
        this.ip = in.readString();
        this.client = in.readString();
        this.totalDownload = in.readLong();
        this.totalUpload = in.readLong();
        this.progressPercent = in.readInt();
        this.progress = in.readFloat();
        this.downSpeed = in.readInt();
        this.upSpeed = in.readInt();
        this.seed = in.readByte() != 0;
    }

    public static final Creator<Peer> CREATOR = new Creator<Peer>() {
        @Override

        public Peer createFromParcel(Parcel source) {
            return new Peer(source);
        }

        @Override

        public Peer[] newArray(int size) {
            return new Peer[size];
        }
    };
}
