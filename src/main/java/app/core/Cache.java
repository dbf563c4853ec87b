package app.core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The known file names of each download folder, by folder; safe to use from several threads.
 */
public class Cache extends ConcurrentHashMap<Object, Object> {
    public Cache() {
    }
}
