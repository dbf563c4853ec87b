/*
 * Models an HTTP call's outcome as one of two variants. Error wraps an HttpError, and Success
 * carries the body, response URL and headers.
 */
package com.appodeal.ads.network.httpclients;

import com.appodeal.ads.network.HttpError;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

public interface HttpResult {
    final class Error implements HttpResult {
        public final HttpError error;

        /**
         * The headers are null-checked but never stored, so an Error exposes only its HttpError.
         */
        public Error(Map<String, List<String>> headers, HttpError httpError) {
            Intrinsics.checkNotNullParameter(headers, "headers");
            Intrinsics.checkNotNullParameter(httpError, "httpError");
            error = httpError;
        }
    }

    final class Success implements HttpResult {
        public final byte[] body;
        public final String responseUrl;
        public final Map<String, List<String>> headers;

        /**
         * Only headers must be non-null; body and responseUrl may be null.
         */
        public Success(byte[] body, String responseUrl, Map<String, List<String>> headers) {
            Intrinsics.checkNotNullParameter(headers, "headers");
            this.body = body;
            this.responseUrl = responseUrl;
            this.headers = headers;
        }
    }
}
