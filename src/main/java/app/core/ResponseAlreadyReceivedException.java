package app.core;

public final class ResponseAlreadyReceivedException extends IllegalStateException {
    
    public final String message;

    public ResponseAlreadyReceivedException(HttpClientCall call) {
        super();

        Preconditions2.checkNotNullParameter(call, "call");

        this.message = "Response already received: " + call;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
