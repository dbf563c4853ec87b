/*
 * Holds download settings that Gson maps to and from JSON: an id, a domain, an int limit and two
 * boolean flags for download and referer links. Apart from id, fields are set only by Gson or the
 * full constructor.
 */
package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DownloadConfig {
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("domain")
    @Expose
    private String domain;
    @SerializedName("limit")
    @Expose
    private int limit;
    @SerializedName("downloadLink")
    @Expose
    private boolean downloadLink;
    @SerializedName("refererLink")
    @Expose
    private boolean refererLink;

    /**
     * No-argument constructor lets Gson create the object before filling fields; any key absent
     * from the JSON keeps its default of 0, null or false.
     */
    public DownloadConfig() {
    }

    public boolean isRefererLink() {
        return refererLink;
    }

    public void setId(long id){
        this.id = id;
    }

    public boolean isDownloadLink() {
        return downloadLink;
    }

    public long getId() {
        return id;
    }

    public String getDomain() {
        return domain;
    }

    public int getLimit() {
        return limit;
    }

    public DownloadConfig(long id,String domain,int limit,boolean downloadLink,boolean refererLink) {
        this.id=id;
        this.domain=domain;
        this.limit=limit;
        this.downloadLink=downloadLink;
        this.refererLink=refererLink;
    }
}
