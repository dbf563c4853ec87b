package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class ResponseAlreadyReceivedException extends IllegalStateException {
    
    public final String message;

    public ResponseAlreadyReceivedException(HttpClientCall call) {
        super();

        Intrinsics.checkNotNullParameter(call, "call");

        this.message = "Response already received: " + call;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
