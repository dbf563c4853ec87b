package app.core;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The statements the filter parser hands to the database writer thread (AdFilterManager.runSqlWriter).
 */
public class SqlQueue {
    private final ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();

    public void add(String sql) {
        queue.add(sql);
    }

    /**
     * The next statement, or null when none is waiting.
     */
    public String poll() {
        return queue.poll();
    }

    public int size() {
        return queue.size();
    }

    /**
     * Drops what was not written.
     */
    public void flush() {
        queue.clear();
    }
}
