/*
 * Adapts a task success callback: each result passed to onSuccess is forwarded to the handler
 * together with the list stored at construction.
 */
package app.core;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.my.tracker.obfuscated.d;

import java.util.List;

public final class SuccessHandler implements OnSuccessListener {
    public final d handler;
    public final List items;

    public SuccessHandler(d handler, List items) {
        this.handler = handler;
        this.items = items;
    }

    @Override
    public final void onSuccess(Object it) {
        this.handler.onSuccess(it, this.items);
    }
}
