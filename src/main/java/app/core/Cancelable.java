package app.core;

import java.io.IOException;

/**
 * One HTTP call that has not run yet: execute runs it on the calling thread and returns the
 * response; cancel, from any thread, aborts it.
 */
public interface Cancelable {
    HttpResponse execute() throws IOException;

    void cancel();

    boolean isCanceled();
}
