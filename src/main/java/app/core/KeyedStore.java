package app.core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Sets of names by key (folder, list name); safe to use from several threads.
 */
public class KeyedStore extends ConcurrentHashMap<Object, Object> {
    public KeyedStore() {
    }
}
