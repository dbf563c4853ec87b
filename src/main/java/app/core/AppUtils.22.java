package app.core;

import android.content.Context;
import android.text.TextUtils;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

public abstract class AppUtils {

    /**
     * Read only by the user-agent fallback, where any exception is swallowed.
     */
    public static Context appContext;
    /**
     * Group 1 captures the digits. For example, ", bandwidth=128000" yields "128000". The
     * separator class accepts ':', '|' and '='.
     */
    public static Pattern BANDWIDTH_PATTERN = Pattern.compile(",? *BANDWIDTH *[:|=] *([0-9]+)", Pattern.CASE_INSENSITIVE);
    public static final Object lock = new Object();

    /**
     * Sends a GET and follows redirects, consuming one unit of redirectCount per recursive step.
     * It may retry without the referer, the range, the user agent or the original credentials.
     * Responses replaced along the way are closed.
     */
    public static HttpResponse fetchWithRedirects(
            HttpResponse _currentResponse,
            StringBuilder prevHost,
            String url,
            boolean isResolve,
            String cookie,
            String authorization,
            String authUsername,
            String authPassword,
            String userAgent,
            String fallbackUserAgent,
            String referer,
            int timeout,
            String headerRange,
            int redirectCount,
            boolean canRedirectRefererAttempt,
            AtomicBoolean updateRefererFlag,
            AtomicInteger flagFs,
            AtomicReference<HttpCall> _reqRef,
            Map<String, String> requestMapHeaders) throws IOException {

        // Ends the recursion. With a budget of 0 or less, nothing is sent and the previous
        // response is returned, which may be null.
        if (redirectCount <= 0) {
            return _currentResponse;
        }

        HttpResponse _response = null;

        try {
            URL urlReq = AppUtils.toUrl(url);

            HttpRequest.RequestBuilder requestBuilder = new HttpRequest.RequestBuilder()
                    .url(urlReq);

            if (!TextUtils.isEmpty(cookie)) {
                requestBuilder.header("Cookie", cookie);
            }
            if (!TextUtils.isEmpty(authorization)) {
                requestBuilder.header("Authorization", authorization);
            }

            AppUtils.addHeaders(urlReq, requestBuilder, userAgent);

            requestBuilder.header("Accept", "*/*");

            if (!TextUtils.isEmpty(referer)) {
                requestBuilder.header("Referer", referer);
                requestBuilder.header("Origin", AppUtils.originOf(referer));
            }

            if (flagFs != null && flagFs.get() == 1) {
                requestBuilder.header("fs", "1");
            }

            if (requestMapHeaders != null) {
                for (Map.Entry<String, String> entry : requestMapHeaders.entrySet()) {
                    // Range and Accept-Encoding from the caller's map are skipped. Range comes
                    // only from headerRange, and Accept-Encoding is always "identity", so lengths
                    // refer to the unencoded body.
                    if ("Range".equalsIgnoreCase(entry.getKey()) || "Accept-Encoding".equalsIgnoreCase(entry.getKey())) {
                        continue;
                    }
                    requestBuilder.header(entry.getKey(), entry.getValue());
                }
            }

            String _timeout = String.valueOf(timeout);
            // The timeout travels as header values. For example, 15000 is sent as "15000" in both
            // headers.
            requestBuilder.header("CONNECT_TIMEOUT", _timeout);
            requestBuilder.header("READ_TIMEOUT", _timeout);
            requestBuilder.header("Cache-Control", "no-cache, no-store, must-revalidate");
            requestBuilder.header("Pragma", "no-cache");
            requestBuilder.header("Accept-Encoding", "identity");

            if (!TextUtils.isEmpty(headerRange)) {
                requestBuilder.header("Range", headerRange);
            }

            // Trusted or allowed hosts skip both the referer-free retry and the user-agent
            // fallback.
            boolean isTrusted = AppUtils.isTrustedHost(url, referer);
            if (!isTrusted) {
                isTrusted = AppUtils.isAllowedHost(url, referer);
            }

            // User agent and range actually in effect, handed on to follow-up requests
            String usedUserAgent = userAgent;
            String usedRange = headerRange;

            try {
                // The call is stored before it executes, so the holder of _reqRef can reach the
                // call while it runs. Each later request replaces the stored call.
                if (_reqRef != null) {
                    HttpCall call = AppUtils.getClient(isResolve).newCall(requestBuilder.build());
                    _reqRef.set(call);
                    _response = call.execute();
                } else {
                    _response = AppUtils.getClient(isResolve).newCall(requestBuilder.build()).execute();
                }

                // A range request answered with HTML or an error is retried without the range
                if (!TextUtils.isEmpty(headerRange)
                        && (AppUtils.getContentType(urlReq, _response, AppUtils.getContentLength(_response, _response.code() == 206)).contains("text/html")
                        || !_response.isSuccessful())) {
                    HttpRequest request = requestBuilder.build();
                    request.removeHeader("Range");

                    HttpResponse response;
                    if (_reqRef != null) {
                        HttpCall call = AppUtils.getClient(isResolve).newCall(request);
                        _reqRef.set(call);
                        response = call.execute();
                    } else {
                        response = AppUtils.getClient(isResolve).newCall(request).execute();
                    }

                    String agent = request.header("User-agent");
                    boolean agentRemoved;

                    // A failing range-free retry is sent a third time without the User-agent
                    // header, unless isUnknownAgent holds for the agent it carried.
                    if (!response.isSuccessful() && !isUnknownAgent(agent)) {
                        AppUtils.closeResponse(response);
                        request.removeHeader("User-agent");
                        if (_reqRef != null) {
                            HttpCall call = AppUtils.getClient(isResolve).newCall(request);
                            _reqRef.set(call);
                            response = call.execute();
                        } else {
                            response = AppUtils.getClient(isResolve).newCall(request).execute();
                        }
                        agentRemoved = true;
                    } else {
                        agentRemoved = false;
                    }

                    if (!AppUtils.getContentType(urlReq, response, AppUtils.getContentLength(response, response.code() == 206)).contains("text/html")
                            && response.isSuccessful()) {
                        // The range is cleared so that later requests built from usedRange no
                        // longer ask for one. When the agent was dropped, later requests use an
                        // empty agent.
                        usedRange = null;
                        if (agentRemoved) {
                            response.setUserAgent("null");
                            usedUserAgent = "";
                        }
                        AppUtils.closeResponse(_response);
                        _response = response;
                    } else {
                        AppUtils.closeResponse(response);
                    }
                }
            } catch (IOException e) {
                // On a network failure, retry once without the referer before giving up
                if (!isTrusted && updateRefererFlag != null) {
                    try {
                        if (!isEmptyString(referer)) {
                            updateRefererFlag.set(true);
                            return fetchWithRedirects(
                                    _response,
                                    prevHost,
                                    url,
                                    isResolve,
                                    cookie,
                                    authorization,
                                    authUsername,
                                    authPassword,
                                    usedUserAgent,
                                    fallbackUserAgent,
                                    "",
                                    timeout,
                                    usedRange,
                                    redirectCount - 1,
                                    canRedirectRefererAttempt,
                                    null,
                                    flagFs,
                                    _reqRef,
                                    requestMapHeaders);
                        }
                    } catch (Throwable ignored) {
                    }
                }
                throw e;
            }

            try {
                // Tried only when the status is neither 200 nor 206 and both credentials are
                // present. The request is rebuilt with the current agent and range, and with an
                // Authorization value from the resolver in place of the one given. Any error in
                // this block is ignored.
                if (_response.code() != 200 && _response.code() != 206 && !TextUtils.isEmpty(authUsername) && !TextUtils.isEmpty(authPassword)) {
                    RedirectResolver redirector = RedirectResolver.create(_response.body().contentType());
                    redirector.setUsername(authUsername).setPassword(authPassword);

                    if (redirector.isAuthRequired()) {
                        AppUtils.closeResponse(_response);
                        requestBuilder = new HttpRequest.RequestBuilder().url(urlReq);

                        if (!TextUtils.isEmpty(cookie)) {
                            requestBuilder.header("Cookie", cookie);
                        }

                        requestBuilder.header("Authorization", redirector.authorizationHeader("GET", urlReq.getPath()));

                        AppUtils.addHeaders(urlReq, requestBuilder, usedUserAgent);
                        requestBuilder.header("Accept", "*/*");

                        if (!TextUtils.isEmpty(referer)) {
                            requestBuilder.header("Referer", referer);
                            requestBuilder.header("Origin", AppUtils.originOf(referer));
                        }

                        if (flagFs != null && flagFs.get() == 1) {
                            requestBuilder.header("fs", "1");
                        }

                        if (requestMapHeaders != null) {
                            for (Map.Entry<String, String> entry : requestMapHeaders.entrySet()) {
                                if ("Range".equalsIgnoreCase(entry.getKey()) || "Accept-Encoding".equalsIgnoreCase(entry.getKey())) {
                                    continue;
                                }
                                requestBuilder.header(entry.getKey(), entry.getValue());
                            }
                        }

                        requestBuilder.header("Cache-Control", "no-cache, no-store, must-revalidate");
                        requestBuilder.header("Pragma", "no-cache");
                        requestBuilder.header("Accept-Encoding", "identity");
                        requestBuilder.header("CONNECT_TIMEOUT", _timeout);
                        requestBuilder.header("READ_TIMEOUT", _timeout);

                        if (!TextUtils.isEmpty(usedRange)) {
                            requestBuilder.header("Range", usedRange);
                        }

                        if (_reqRef != null) {
                            HttpCall call = AppUtils.getClient(isResolve).newCall(requestBuilder.build());
                            _reqRef.set(call);
                            _response = call.execute();
                        } else {
                            _response = AppUtils.getClient(isResolve).newCall(requestBuilder.build()).execute();
                        }
                    }
                }
            } catch (Throwable ignored) {
            }

            try {
                if (_response.code() == 200) {
                    // Only a "bytes=0-" request that came back 200 with "Accept-Ranges: bytes" is
                    // probed. Any failure inside the probes is ignored and leaves the 200 response
                    // as it is.
                    if (!isEmptyString(usedRange) && usedRange.equals("bytes=0-")) {
                        long bodyTotalLength = getContentLength(_response, false);

                        if (bodyTotalLength > 0) {
                            String acceptRanges = _response.header("Accept-Ranges");

                            if (!isEmptyString(acceptRanges) && acceptRanges.trim().equals("bytes")) {
                                // Probe a range ending before the last byte to confirm partial content support
                                String strRangeMid = "bytes=1-" + (bodyTotalLength > 3L ? String.valueOf(bodyTotalLength - 2L) : "2");
                                // Probes get a redirect budget of 1 and no error rethrow, so a
                                // redirect is returned as is and a failure yields the null passed
                                // in.
                                HttpResponse responseRangeMid = fetchWithRedirects(
                                        null,
                                        new StringBuilder(),
                                        urlReq.toString(),
                                        isResolve,
                                        cookie,
                                        authorization,
                                        authUsername,
                                        authPassword,
                                        usedUserAgent,
                                        fallbackUserAgent,
                                        referer,
                                        timeout,
                                        strRangeMid,
                                        1,
                                        false,
                                        updateRefererFlag,
                                        flagFs,
                                        _reqRef,
                                        requestMapHeaders);

                                if (responseRangeMid.code() == 206) {
                                    // The 206 code and headers are copied onto the 200 response
                                    // only when the Content-Range total equals the full length.
                                    // The body stays that of the 200 response.
                                    if (bodyTotalLength == getRangeTotal(responseRangeMid)) {
                                        _response.setCode(responseRangeMid.code());
                                        _response.setHeaders(responseRangeMid.headers());
                                    }
                                } else {
                                    // When the bounded probe is not answered with 206, an
                                    // open-ended range from byte 1 is tried instead. Only this
                                    // path marks the response as partial.
                                    HttpResponse responseRangeOpen = fetchWithRedirects(
                                            null,
                                            new StringBuilder(),
                                            urlReq.toString(),
                                            isResolve,
                                            cookie,
                                            authorization,
                                            authUsername,
                                            authPassword,
                                            usedUserAgent,
                                            fallbackUserAgent,
                                            referer,
                                            timeout,
                                            "bytes=1-",
                                            1,
                                            false,
                                            updateRefererFlag,
                                            flagFs,
                                            _reqRef,
                                            requestMapHeaders);

                                    if (responseRangeOpen.code() == 206 && bodyTotalLength == AppUtils.getRangeTotal(responseRangeOpen)) {
                                        _response.setPartial(true);
                                        _response.setCode(responseRangeOpen.code());
                                        _response.setHeaders(responseRangeOpen.headers());
                                    }

                                    AppUtils.closeResponse(responseRangeOpen);
                                }

                                AppUtils.closeResponse(responseRangeMid);
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {
            }

            String bodyType = AppUtils.getContentType(urlReq, _response, AppUtils.getContentLength(_response, _response.code() == 206));

            // An HTML page or a redirect may be caused by the referer; try again without it
            if (!isTrusted && updateRefererFlag != null) {
                try {
                    // This retry reuses the same previous response and a budget lowered by one. A
                    // 200 or 206 reply that is not HTML wins: the flag is set to true, both
                    // earlier responses are closed, and the reply is returned. Otherwise the flag
                    // is set to false and the reply is closed.
                    if (!isEmptyString(referer)
                            && ((!isEmptyString(bodyType) && bodyType.contains("text/html")) || _response.hasLocation() || _response.code() == 301 || _response.code() == 302 || _response.code() == 307 || _response.code() == 308)) {
                        redirectCount--;

                        HttpResponse responseTmp = fetchWithRedirects(
                                _currentResponse,
                                prevHost,
                                url,
                                isResolve,
                                cookie,
                                authorization,
                                authUsername,
                                authPassword,
                                usedUserAgent,
                                fallbackUserAgent,
                                "",
                                timeout,
                                usedRange,
                                redirectCount,
                                canRedirectRefererAttempt,
                                updateRefererFlag,
                                flagFs,
                                _reqRef,
                                requestMapHeaders);

                        String bodyTypeTmp = AppUtils.getContentType(urlReq, responseTmp, AppUtils.getContentLength(responseTmp, responseTmp.code() == 206));

                        if ((isEmptyString(bodyTypeTmp) || !bodyTypeTmp.contains("text/html")) && (responseTmp.code() == 200 || responseTmp.code() == 206)) {
                            updateRefererFlag.set(true);
                            AppUtils.closeResponse(_currentResponse);
                            AppUtils.closeResponse(_response);
                            return responseTmp;
                        }

                        updateRefererFlag.set(false);
                        AppUtils.closeResponse(responseTmp);
                    }
                } catch (Throwable ignored) {
                }
            }

            // For the codes listed, a Location header is resolved against the base URL and
            // followed with one less redirect. A redirect response without a Location header falls
            // through and is handled like any other reply.
            switch (_response.code()) {
                case 300:
                case 301:
                case 302:
                case 303:
                case 307:
                case 308:
                    String newLocation = _response.header("Location");
                    if (!isEmptyString(newLocation)) {
                        String urlBase = resolveBaseUrl(_response.requestUrl(), _response.requestUrlString(), url);
                        newLocation = resolveLocation(urlBase, newLocation);
                        // The caller's builder ends up holding the last absolute location
                        // followed.
                        prevHost.setLength(0);
                        prevHost.append(newLocation);

                        String prevRef = referer;
                        CharSequence[] exclusions = new CharSequence[] {
                                url
                        };
                        // A referer that contains the current URL is replaced by the new location.
                        // Any other referer is passed on unchanged.
                        if (containsAny(referer, exclusions)) {
                            prevRef = newLocation;
                        }

                        // This response becomes the previous response of the next step. That step
                        // closes it once it returns a final response. When the budget runs out,
                        // the redirect response itself is returned.
                        return fetchWithRedirects(
                                _response,
                                prevHost,
                                newLocation,
                                isResolve,
                                cookie,
                                authorization,
                                authUsername,
                                authPassword,
                                usedUserAgent,
                                fallbackUserAgent,
                                prevRef,
                                timeout,
                                usedRange,
                                redirectCount - 1,
                                canRedirectRefererAttempt,
                                updateRefererFlag,
                                flagFs,
                                _reqRef,
                                requestMapHeaders);
                    }
            }

            // An error or HTML page with the default user agent is retried once with the fallback one
            if (!isTrusted) {
                try {
                    // The fallback applies when the reply is 400 or above, or is HTML. The current
                    // agent must be non-empty and in the same domain as the session cookie, and
                    // the fallback agent must be empty or in a different domain.
                    if ((_response.code() >= 400 || (!isEmptyString(bodyType) && bodyType.contains("text/html")))
                            && !TextUtils.isEmpty(usedUserAgent) && sameDomain(usedUserAgent, getSessionCookie(AppUtils.appContext))
                            && (TextUtils.isEmpty(fallbackUserAgent) || !sameDomain(usedUserAgent, fallbackUserAgent))) {
                        AppUtils.closeResponse(_currentResponse);

                        // The chosen agent is passed as both agent and fallback, with a redirect
                        // budget of 1.
                        return fetchWithRedirects(
                                _response,
                                prevHost,
                                url,
                                isResolve,
                                cookie,
                                authorization,
                                authUsername,
                                authPassword,
                                chooseValue(fallbackUserAgent, getFallbackValue(AppUtils.appContext)),
                                chooseValue(fallbackUserAgent, getFallbackValue(AppUtils.appContext)),
                                referer,
                                timeout,
                                usedRange,
                                1,
                                canRedirectRefererAttempt,
                                updateRefererFlag,
                                flagFs,
                                _reqRef,
                                requestMapHeaders);
                    }
                } catch (Throwable ignored) {
                }
            }

            // Once a response is final, the previous response of the chain is closed here.
            AppUtils.closeResponse(_currentResponse);
            return _response;

        } catch (Throwable e) {
            AppUtils.closeResponse(_response);
            if (canRedirectRefererAttempt) {
                throw rethrowUnchecked(e);
            }
            return _currentResponse;
        }
    }

    /**
     * Sends a POST and follows redirects with the same body, referer and headers. Code 308 is not
     * followed and is returned as is. Failures propagate to the caller without closing the
     * previous response.
     */
    public static HttpResponse postWithRedirects(
            HttpResponse _currentResponse,
            String url,
            String formData,
            String contentType,
            boolean isResolve,
            String cookie,
            String authorization,
            String userAgent,
            String referer,
            int timeout,
            int redirectCount,
            Map<String, String> requestMapHeaders) throws IOException {

        if (redirectCount <= 0) {
            return _currentResponse;
        }

        URL urlReq = AppUtils.toUrl(url);

        HttpRequest.RequestBuilder requestBuilder = new HttpRequest.RequestBuilder()
                .url(urlReq);

        requestBuilder.header("Cache-Control", "no-cache, no-store, must-revalidate");
        requestBuilder.header("Pragma", "no-cache");

        if (!isEmptyString(cookie)) {
            requestBuilder.header("Cookie", cookie);
        }
        if (!isEmptyString(authorization)) {
            requestBuilder.header("Authorization", authorization);
        }

        AppUtils.addHeaders(urlReq, requestBuilder, userAgent);

        requestBuilder.header("Accept", "*/*");

        if (!TextUtils.isEmpty(referer)) {
            requestBuilder.header("Referer", referer);
            requestBuilder.header("Origin", AppUtils.originOf(referer));
        }

        requestBuilder.header("Accept-Encoding", "identity");

        String _timeout = String.valueOf(timeout);
        requestBuilder.header("CONNECT_TIMEOUT", _timeout);
        requestBuilder.header("READ_TIMEOUT", _timeout);

        // Unlike the GET path, caller entries are not filtered. They are applied after the fixed
        // headers, and null values become empty strings.
        if (requestMapHeaders != null && requestMapHeaders.size() > 0) {
            for (Map.Entry<String, String> entry : requestMapHeaders.entrySet()) {
                requestBuilder.header(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }

        RequestBody requestBody = null;

        // An empty or missing form still sends an empty form-urlencoded body. A non-empty form
        // uses contentType, or form-urlencoded when that is empty.
        if (isEmptyString(formData)) {
            requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), new byte[0]);
        } else {
            String mimeType = TextUtils.isEmpty(contentType) ? "application/x-www-form-urlencoded" : contentType;
            requestBody = RequestBody.create(MediaType.parse(mimeType), formData);
        }

        requestBuilder.body(requestBody);

        HttpResponse response = AppUtils.getClient(isResolve).newCall(requestBuilder.build()).execute();

        switch (response.code()) {
            case 300:
            case 301:
            case 302:
            case 303:
            case 307:
                String newLocation = response.header("Location");
                if (!isEmptyString(newLocation)) {
                    String urlBase = resolveBaseUrl(response.requestUrl(), response.requestUrlString(), url);
                    newLocation = resolveLocation(urlBase, newLocation);
                    return postWithRedirects(response, newLocation, formData, contentType, isResolve, cookie, authorization, userAgent, referer, timeout, redirectCount - 1, requestMapHeaders);
                }
        }
        AppUtils.closeResponse(_currentResponse);
        return response;
    }

    /**
     * Delegates with no extra value and the flag off.
     */
    public static String formatRangeHeader(boolean isResolve, long mediaLength, int segment) {
        return buildRangeString(isResolve, mediaLength, segment, null, false);
    }

    /**
     * Each key is a list of JSON objects joined by "`~>". Keys match only when both have the same
     * number of parts and every pair of parts agrees on the listed fields. Any parse or lookup
     * error makes the result false.
     */
    public static boolean isSameVariant(String lastVariantKey, String currentVariantKey) {
        try {
            if (TextUtils.isEmpty(lastVariantKey) || TextUtils.isEmpty(currentVariantKey)) {
                return false;
            }

            String[] leftParts = lastVariantKey.split(Pattern.quote("`~>"));
            String[] rightParts = currentVariantKey.split(Pattern.quote("`~>"));
            TypeToken<Map<String, String>> typeToken = new TypeToken<Map<String, String>>() {};
            int matchedCount = 0;

            // A key made only of separators splits into zero parts and never matches.
            if (leftParts.length <= 0 || leftParts.length != rightParts.length) {
                return false;
            }

            for (int index = 0; index < leftParts.length; index++) {
                Map<String, String> leftMap = gson().fromJson(leftParts[index], typeToken.getType());
                Map<String, String> rightMap = gson().fromJson(rightParts[index], typeToken.getType());

                if (sameValue(leftMap.get("mdur"), rightMap.get("mdur"))
                        && sameValue(leftMap.get("pdur"), rightMap.get("pdur"))
                        && sameValue(leftMap.get("repid"), rightMap.get("repid"))
                        && sameValue(leftMap.get("actype"), rightMap.get("actype"))
                        && sameValue(leftMap.get("rctype"), rightMap.get("rctype"))
                        && sameValue(leftMap.get("cctype"), rightMap.get("cctype"))
                        && sameValue(leftMap.get("width"), rightMap.get("width"))
                        && sameValue(leftMap.get("height"), rightMap.get("height"))
                        && (!TextUtils.isEmpty(leftMap.get("repid")) || sameValue(leftMap.get("bandwidth"), rightMap.get("bandwidth")))
                        && sameValue(leftMap.get("tcount"), rightMap.get("tcount"))) {
                    matchedCount++;
                }
            }

            return matchedCount == leftParts.length;
        } catch (Throwable ignored) {
        }

        return false;
    }

}
