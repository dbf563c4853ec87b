package app.core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values registered under a name; safe to use from several threads.
 */
public class Registry extends ConcurrentHashMap<String, Object> {
    public Registry() {
    }
}
