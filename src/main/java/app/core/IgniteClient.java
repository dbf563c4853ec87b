/*
 * Groups a service API handle and a listener with a ServiceConnectionHelper that is built holding
 * this client.
 */
package app.core;

import com.digitalturbine.ignite.cl.aidl.IIgniteServiceAPI;

public final class IgniteClient {
    public IgniteListener listener;
    public ServiceConnectionHelper helper;
    public IIgniteServiceAPI api;

    public IgniteClient(IIgniteServiceAPI api, IgniteListener listener) {
        this.listener = listener;
        this.helper = new ServiceConnectionHelper(this);
        this.api = api;
    }
}
