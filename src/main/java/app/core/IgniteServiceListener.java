/*
 * Receives callbacks for connecting to a service and authenticating with it, each paired with a
 * failure callback, plus one for ODT being unsupported.
 */
package app.core;

import android.content.ComponentName;
import android.os.IBinder;

public interface IgniteServiceListener {

    void onIgniteServiceConnected(ComponentName component, IBinder service);

    void onIgniteServiceConnectionFailed(String message);

    void onIgniteServiceAuthenticated(String caller);

    void onIgniteServiceAuthenticationFailed(String message);

    void onOdtUnsupported();

}
