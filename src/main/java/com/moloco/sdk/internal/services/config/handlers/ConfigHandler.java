/*
 * Parses one config value of type getType from an SDK init response.
 */
package com.moloco.sdk.internal.services.config.handlers;

import com.moloco.sdk.Init$SDKInitResponse;

public interface ConfigHandler {
    Object parse(Init$SDKInitResponse response);

    Class getType();
}
