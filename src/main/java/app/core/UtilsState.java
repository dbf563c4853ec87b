package app.core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values the helpers keep between calls, by name; safe to use from several threads.
 */
public class UtilsState extends ConcurrentHashMap<String, Object> {
    public UtilsState() {
    }
}
