/*
 * Fetches the Google Play services app set ID once per instance and caches it for later reads.
 * updateIfv starts one lookup on the background executor, guarded by an atomic flag. The success
 * listener stores the ID only when its scope is developer. Until that callback runs, or if the
 * scope is different, getIfv returns null.
 */
package app.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;

import io.bidmachine.internal.utils.LogSafeRunnable;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppSetIdHelper {

    /**
     * Volatile so that a value written by the success callback is visible to any thread calling
     * getIfv.
     */
    @Nullable
    private volatile String ifv;
    private final @NonNull AtomicBoolean isUpdateExecuted = new AtomicBoolean(false);

    public @Nullable String getIfv() {
        return this.ifv;
    }

    public void updateIfv(@NonNull final Context context) {
        // Only the first call on this instance flips the flag and goes on; every later call
        // returns at once, whatever became of the first lookup.
        if (!isUpdateExecuted.compareAndSet(false, true)) {
            return;
        }
        BackgroundExecutor.get().execute((LogSafeRunnable) () -> AppSet.getClient(context)
                .getAppSetIdInfo()
                .addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                    @UiThread
                    @Override
                    public void onSuccess(AppSetIdInfo appSetIdInfo) {
                        if (appSetIdInfo.getScope() == AppSetIdInfo.SCOPE_DEVELOPER) {
                            ifv = appSetIdInfo.getId();
                        }
                    }
                }));
    }
}
