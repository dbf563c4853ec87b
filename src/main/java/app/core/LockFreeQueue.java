/*
 * A queue whose current QueueNode sits in the volatile field _cur, which changes only by
 * compare-and-set through UPDATER rather than by locks. Each public operation reads the current
 * node and delegates to it. When the node's answer shows it can no longer serve the call, the
 * operation moves _cur to cur.next() and retries.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import org.jetbrains.annotations.Nullable;

public class LockFreeQueue {

    public static final AtomicReferenceFieldUpdater UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(LockFreeQueue.class,
                    Object.class, "_cur");

    private volatile @Nullable Object _cur;

    public LockFreeQueue(boolean singleConsumer) {
        _cur = new QueueNode(8, singleConsumer);
    }

    public final Object removeFirstOrNull() {
        while (true) {
            QueueNode cur = (QueueNode)UPDATER.get(this);
            Object result = cur.removeFirstOrNull();
            if (result != QueueNode.CLOSED) return result;
            // A failed compareAndSet means another thread already moved _cur, so the loop simply
            // reads the new node and tries again.
            UPDATER.compareAndSet(this, cur, cur.next());
        }
    }

    public final void close() {
        while (true) {
            QueueNode cur = (QueueNode)UPDATER.get(this);
            if (cur.close()) return;
            UPDATER.compareAndSet(this, cur, cur.next());
        }
    }

    public final boolean addLast(Object element) {
        while (true) {
            QueueNode cur = (QueueNode)UPDATER.get(this);
            int result = cur.addLast(element);
            switch (result) {
                case 0: return true;
                case 1: {
                    UPDATER.compareAndSet(this, cur, cur.next());
                    continue; // retry
                } // 复制 cur.next() 到 _cur
                // Code 2 ends the attempt with false and does not advance; any other code keeps
                // the loop running.
                case 2: return false;
            }
        }
    }

    /**
     * Asks only the node currently held in _cur for its size.
     */
    public final int size() {
        QueueNode tail = (QueueNode)UPDATER.get(this);
        return tail.size();
    }
}
