/*
 * Turns JSON text into a MediaInfo by wrapping each object in the optional streams and chapters
 * arrays as StreamInfo and ChapterInfo. A missing array yields an empty list, and the parsed root
 * object is passed on together with both lists.
 */
package app.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MediaInfoParser {
    public static MediaInfo parse(String jsonString) throws JSONException {
        // Throws JSONException when the text is not a JSON object.
        JSONObject jsonData = new JSONObject(jsonString);

        JSONArray streams = jsonData.optJSONArray("streams");
        JSONArray chapters = jsonData.optJSONArray("chapters");

        ArrayList<StreamInfo> streamInfos = new ArrayList<>();
        ArrayList<ChapterInfo> chapterInfos = new ArrayList<>();

        for(int i = 0; streams != null && i < streams.length(); i++) {
            // Entries that are not objects are skipped, so list positions need not match array
            // positions.
            JSONObject s = streams.optJSONObject(i);
            if(s != null) streamInfos.add(new StreamInfo(s));
        }

        for(int i = 0; chapters != null && i < chapters.length(); i++) {
            JSONObject s = chapters.optJSONObject(i);
            if(s != null) chapterInfos.add(new ChapterInfo(s));
        }

        return new MediaInfo(jsonData, streamInfos, chapterInfos);
    }
}
