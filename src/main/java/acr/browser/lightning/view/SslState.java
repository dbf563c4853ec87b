package acr.browser.lightning.view;

import android.net.http.SslError;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The security of the page shown: no secure connection, a valid certificate, or a certificate
 * with an error (kept here).
 */
public class SslState {

    public enum Type {
        NONE,
        VALID,
        INVALID
    }

    @NonNull
    private final Type type;
    @Nullable
    private final SslError sslError;

    public SslState(@NonNull Type type) {
        this(type, null);
    }

    public SslState(@NonNull Type type, @Nullable SslError sslError) {
        this.type = type;
        this.sslError = sslError;
    }

    @NonNull
    public Type getType() {
        return type;
    }

    @Nullable
    public SslError getSslError() {
        return sslError;
    }
}
