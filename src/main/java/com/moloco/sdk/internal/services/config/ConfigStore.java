/*
 * Configuration store filled from an SDK init response by load, then read by key or type.
 */
package com.moloco.sdk.internal.services.config;

import com.moloco.sdk.Init$SDKInitResponse;

public interface ConfigStore {
    boolean containsKey(String str);

    String getString(String str);

    Object getValue(Class cls, Object obj);

    void load(Init$SDKInitResponse response);
}
