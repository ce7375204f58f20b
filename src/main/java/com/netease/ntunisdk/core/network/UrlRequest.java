package com.netease.ntunisdk.core.network;

import java.util.List;
import java.util.Map;

/**
 * A request for FetchUrl: the parameters go in the query for GET, and form-encoded in the body for
 * POST when no body is given. Timeouts are in milliseconds.
 */
public final class UrlRequest {
    public final UrlMethod method;
    public final String url;
    public final Map<String, String> headers;
    public final List<KeyValuePair> params;
    public final byte[] body;
    public final int connectionTimeout;
    public final int socketTimeout;
    public ResolveDnsResult resolveDnsResult;

    public UrlRequest(UrlMethod method, String url, Map<String, String> headers, List<KeyValuePair> params,
                      byte[] body, int connectionTimeout, int socketTimeout) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.params = params;
        this.body = body;
        this.connectionTimeout = connectionTimeout;
        this.socketTimeout = socketTimeout;
    }

    /** Sends the request to the resolved address (its url when given) under the original host name. */
    public UrlRequest setResolveDnsResult(ResolveDnsResult result) {
        this.resolveDnsResult = result;
        return this;
    }
}
