package app.core;

import android.content.Context;

import com.google.gson.Gson;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * The list of download schedules, stored as JSON in the app's private file "schedules.json".
 */
public final class ScheduleStore {
    public static final String FILE_NAME = "schedules.json";

    private ScheduleStore() {
    }

    public static void save(Context context, List schedules) throws Exception {
        try (Writer writer = new OutputStreamWriter(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE), "UTF-8")) {
            writer.write(new Gson().toJson(schedules));
        }
    }
}
