package app.core;

import java.util.List;

/**
 * The rules a MessageIndex filed under one key, and the generation of the last lookup that
 * tested them.
 */
public class MessageBucket {
    public final List<SerializableMessage> items;
    public int generation;

    public MessageBucket(List<SerializableMessage> items, int generation) {
        this.items = items;
        this.generation = generation;
    }
}
