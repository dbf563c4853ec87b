/*
 * Keeps one RefCountedDispatcher per thread in a ThreadLocal, reached through the shared INSTANCE.
 * getDispatcher lazily creates and stores a dispatcher on first use in a thread,
 * getDispatcherOrNull only reads, and clear drops the value, so a later getDispatcher call on that
 * thread builds a fresh one.
 */
package app.core;

public final class EventLoopHolder {
    public static final EventLoopHolder INSTANCE = new EventLoopHolder();
    public static final ThreadLocal threadLocal = ThreadLocalFactory.create(new Symbol("ThreadLocalEventLoop"));
    
    public final void setDispatcher(RefCountedDispatcher eventLoop) {
        threadLocal.set(eventLoop);
    }

    public final RefCountedDispatcher getDispatcher() {
        ThreadLocal tl = threadLocal;
        RefCountedDispatcher eventLoop = (RefCountedDispatcher) tl.get();
        if (eventLoop == null) {
            eventLoop = DispatcherFactory.create();
            tl.set(eventLoop);
        }
        return eventLoop;
    }

    public final RefCountedDispatcher getDispatcherOrNull() {
        return (RefCountedDispatcher) threadLocal.get();
    }

    public final void clear() {
        threadLocal.set(null);
    }
}
