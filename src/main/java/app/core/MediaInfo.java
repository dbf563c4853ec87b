/*
 * Wraps a parsed media description, made of a JSON root plus lists of tracks and chapters, and
 * reads values from the root's format object.
 */
package app.core;

import java.util.List;

import org.json.JSONObject;

public class MediaInfo {

    public final JSONObject root;
    public final List tracks, chapters;

    public MediaInfo(JSONObject root, List tracks, List chapters) {
        this.root = root;
        this.tracks = tracks;
        this.chapters = chapters;
    }

    /**
     * Returns null when the format object is missing or lacks the key. Otherwise optString gives
     * the value as text; for example, a number 12.5 becomes "12.5".
     */
    public String getFormatValue(String key) {
        JSONObject format = getFormat();
        if (format == null) {
            return null;
        } else if (format.has(key)) {
            return format.optString(key);
        } else {
            return null;
        }
    }

    public JSONObject getFormat() {
        return root.optJSONObject("format");
    }

    public String getDuration() {
        return getFormatValue("duration");
    }

    public List getTracks() {
        return tracks;
    }
}
