/*
 * Holds one tracker's display state, filled directly, from a jlibtorrent announce entry, or from a
 * Parcel. The update method folds all of the entry's endpoints into one set of values, and it can
 * be called again on the same object to refresh it. The Parcel constructor and writeToParcel must
 * keep the same field order.
 */
package com.aspsine.multithreaddownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.frostwire.jlibtorrent.AnnounceEndpoint;
import com.frostwire.jlibtorrent.AnnounceEntry;
import com.frostwire.jlibtorrent.swig.announce_entry;

/**
 * One tracker of a torrent as the torrent screens show it: its address, whether it answers
 * (status 1 working, 2 updating, 3 not working or not contacted yet), the last message it sent and
 * the peer counts of its last scrape.
 */
public class Tracker implements Parcelable {
    /**
     * Android calls this when unparcelling; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Tracker> CREATOR = new Parcelable.Creator<Tracker>() {
        @Override
        public Tracker createFromParcel(Parcel in) {
            return new Tracker(in);
        }

        @Override
        public Tracker[] newArray(int size) {
            return new Tracker[size];
        }
    };

    public String url;
    public int status;
    public String message;
    public int tier;
    public int fails;
    public int seeds;
    public int peers;
    public boolean working;

    /**
     * Tier, fails, seeds and peers stay 0 and working stays false; isWorking still reports true
     * when status is 1.
     */
    public Tracker(String url, int status, String message) {
        this.url = url;
        this.status = status;
        this.message = message;
    }

    public Tracker(AnnounceEntry entry) {
        this(entry.swig());
    }

    public Tracker(announce_entry entry) {
        this.status = 3;
        update(entry);
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering one side shifts every later
     * field.
     */
    public Tracker(Parcel in) {
        url = in.readString();
        status = in.readInt();
        message = in.readString();
        tier = in.readInt();
        fails = in.readInt();
        seeds = in.readInt();
        peers = in.readInt();
        working = in.readByte() != 0;
    }

    // Takes the state the session reports for this tracker.
    public void update(announce_entry entry) {
        AnnounceEntry announce = new AnnounceEntry(entry);
        url = announce.url();
        tier = announce.tier();
        // Reset first so values from an earlier update do not survive; with no endpoints the
        // result is working false, zero counts, an empty message and status 3.
        working = false;
        boolean updating = false;
        fails = 0;
        seeds = 0;
        peers = 0;
        message = "";
        // Any working endpoint makes the tracker working; the counts keep the largest endpoint
        // value, so scrapes of 5 and 12 seeds give 12; the message is the last non-empty one.
        for (AnnounceEndpoint endpoint : announce.endpoints()) {
            working |= endpoint.isWorking();
            updating |= endpoint.updating();
            fails = Math.max(fails, endpoint.fails());
            seeds = Math.max(seeds, endpoint.scrapeComplete());
            peers = Math.max(peers, endpoint.scrapeIncomplete());
            if (endpoint.message() != null && !endpoint.message().isEmpty()) {
                message = endpoint.message();
            }
        }
        // Working wins over updating: one updating endpoint and none working gives 2.
        status = working ? 1 : updating ? 2 : 3;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public int getTier() {
        return tier;
    }

    public int getFails() {
        return fails;
    }

    public int getSeeds() {
        return seeds;
    }

    public int getPeers() {
        return peers;
    }

    public boolean isWorking() {
        return working || status == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(status);
        dest.writeString(message);
        dest.writeInt(tier);
        dest.writeInt(fails);
        dest.writeInt(seeds);
        dest.writeInt(peers);
        dest.writeByte(working ? (byte) 1 : (byte) 0);
    }
}
