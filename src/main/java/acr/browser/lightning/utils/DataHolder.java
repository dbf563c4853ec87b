/*
 * Process-wide singleton that passes objects between callers by string id. save stores a soft
 * reference and returns the id, and retrieve removes the entry and returns the object.
 */
package acr.browser.lightning.utils;

import androidx.annotation.NonNull;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DataHolder {
    private static DataHolder INSTANCE = new DataHolder();
    private Map<String, SoftReference<Object>> data = new HashMap<>();

    public static DataHolder getInstance() {
        return INSTANCE;
    }

    /**
     * One-shot: the entry is removed on read, so a second call returns null, as does an id whose
     * object the garbage collector has cleared.
     */
    public <T> T retrieve(String id) {
        try {
            SoftReference<Object> reference = data.remove(id);
            return (T) (reference != null ? reference.get() : null);
        } catch (Throwable ignored) {
        }
        return null;
    }

    public <T> String save(T data) {
        return save(UUID.randomUUID().toString(), data);
    }

    /**
     * Reusing an id overwrites the earlier object.
     */
    public <T> String save(@NonNull String id, T data) {
        this.data.put(id, new SoftReference<>(data));
        return id;
    }
}
