package app.core;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Thread-safe list of running work (futures, cancelables) that a service or task walks to see
 * whether anything is still busy.
 */
public class Disposables {
    /**
     * Called for each item in turn; the walk stops as soon as isBreak answers true.
     */
    public interface TaskCallback {
        boolean isBreak();

        void process(Object item);
    }

    private final CopyOnWriteArrayList<Object> items = new CopyOnWriteArrayList<>();

    /**
     * Null is ignored.
     */
    public void add(Object item) {
        if (item != null) {
            items.add(item);
        }
    }

    public boolean remove(Object item) {
        return items.remove(item);
    }

    public void clear() {
        items.clear();
    }

    public int size() {
        return items.size();
    }

    /**
     * Walks a snapshot of the items, so items added meanwhile are not visited.
     */
    public void iterate(TaskCallback callback) {
        for (Object item : items) {
            if (callback.isBreak()) {
                return;
            }
            callback.process(item);
        }
    }

    /**
     * Hands every item, as the type the action takes, to the action.
     */
    @SuppressWarnings("unchecked")
    public <T> void forEach(Consumer<T> action) {
        for (Object item : items) {
            action.accept((T) item);
        }
    }
}
