/*
 * Executes each command by posting it to a Handler bound to the given Looper, so commands run on
 * that Looper's thread in posting order.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

public class HandlerExecutor implements Executor2 {

    public final Handler handler;

    public HandlerExecutor(Looper looper) {
        this.handler = new Handler(looper);
    }

    @Override
    public synchronized void execute(Runnable cmd) {
        this.handler.post(cmd);
    }
}
