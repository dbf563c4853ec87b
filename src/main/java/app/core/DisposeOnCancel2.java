package app.core;

import kotlin.Unit;

public final class DisposeOnCancel2 extends AbstractTrack {

    public final Disposable handle;

    public DisposeOnCancel2(Disposable handle) {
        this.handle = handle;
    }

    @Override
    public Object invoke(Object o) {
        onCancel((Throwable) o);
        return Unit.INSTANCE;
    }

    @Override
    public void onCancel(Throwable cause) {
        handle.dispose();
    }

    @Override
    public String toString() {
        return "DisposeOnCancel[" + handle + "]";
    }
}
