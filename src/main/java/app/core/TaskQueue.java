package app.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A thread-safe queue of keyed entries in the order they were first added: downloads waiting for
 * a slot (key to DownloadInfo), parts waiting to be retried, cached ad responses (response to the
 * time it came). Adding under a key that is queued replaces the value and keeps the place.
 */
public class TaskQueue {
    private final LinkedHashMap<Object, Object> entries = new LinkedHashMap<>();

    /**
     * Told each entry in turn; stops the walk once isBreak answers true.
     */
    public interface ResponseCallback {
        void process(Object entry);

        default boolean isBreak() {
            return false;
        }
    }

    /**
     * Told each queued value in turn; stops the walk once isBreak answers true.
     */
    public interface Visitor {
        void process(Object value);

        default boolean isBreak() {
            return false;
        }
    }

    public synchronized void put(Object key, Object value) {
        entries.put(key, value);
    }

    public void add(Object key, Object value) {
        put(key, value);
    }

    public void enqueue(Object key, Object value) {
        put(key, value);
    }

    /**
     * Queues a key that carries no value; a key already queued keeps its value.
     */
    public synchronized void addTask(Object key) {
        if (!entries.containsKey(key)) {
            entries.put(key, null);
        }
    }

    public synchronized Object get(Object key) {
        return entries.get(key);
    }

    public synchronized Object remove(Object key) {
        return entries.remove(key);
    }

    public Object dequeue(Object key) {
        return remove(key);
    }

    public synchronized void removeAll(Collection<?> keys) {
        for (Object key : keys) {
            entries.remove(key);
        }
    }

    public synchronized boolean contains(Object key) {
        return entries.containsKey(key);
    }

    /**
     * Takes the oldest entry off the queue; null when it is empty.
     */
    public synchronized Map.Entry<Object, Object> pollEntry() {
        Iterator<Map.Entry<Object, Object>> iterator = entries.entrySet().iterator();
        if (!iterator.hasNext()) {
            return null;
        }
        Map.Entry<Object, Object> first = iterator.next();
        iterator.remove();
        return new AbstractMap.SimpleImmutableEntry<>(first.getKey(), first.getValue());
    }

    /**
     * A copy of the queued keys, in queue order.
     */
    public synchronized List<Object> getKeys() {
        return new ArrayList<>(entries.keySet());
    }

    /**
     * A copy of the queued values, in queue order.
     */
    public synchronized List<Object> getInfoList() {
        return new ArrayList<>(entries.values());
    }

    /**
     * Walks a copy of the entries, so the callback may change the queue.
     */
    public void iterate(ResponseCallback callback) {
        List<Map.Entry<Object, Object>> copy;
        synchronized (this) {
            copy = new ArrayList<>(entries.size());
            for (Map.Entry<Object, Object> entry : entries.entrySet()) {
                copy.add(new AbstractMap.SimpleImmutableEntry<>(entry.getKey(), entry.getValue()));
            }
        }
        for (Map.Entry<Object, Object> entry : copy) {
            callback.process(entry);
            if (callback.isBreak()) {
                break;
            }
        }
    }

    /**
     * Walks a copy of the values, so the visitor may change the queue.
     */
    public void visit(Visitor visitor) {
        for (Object value : getInfoList()) {
            visitor.process(value);
            if (visitor.isBreak()) {
                break;
            }
        }
    }

    public void forEach(Consumer<Object> action) {
        for (Object value : getInfoList()) {
            action.accept(value);
        }
    }

    public synchronized int size() {
        return entries.size();
    }

    public synchronized boolean isEmpty() {
        return entries.isEmpty();
    }

    public synchronized void clear() {
        entries.clear();
    }

    public void reset() {
        clear();
    }
}
