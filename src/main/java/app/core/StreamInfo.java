package app.core;

import org.json.JSONObject;

/**
 * One stream of a media file as ffprobe describes it (an entry of its "streams" array): its type
 * (video, audio, subtitle) and codec.
 */
public class StreamInfo {
    public final JSONObject json;

    public StreamInfo(JSONObject json) {
        this.json = json;
    }

    public String getCodecType() {
        return json.optString("codec_type", null);
    }

    public String getCodecName() {
        return json.optString("codec_name", null);
    }

    public long getIndex() {
        return json.optLong("index", -1);
    }

    public JSONObject getJson() {
        return json;
    }
}
