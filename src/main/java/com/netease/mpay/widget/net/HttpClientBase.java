package com.netease.mpay.widget.net;

import android.content.Context;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * A way of fetching HttpRequests (with HTTP DNS, on a chosen network) that a WebView can also
 * route its page loads through.
 */
public abstract class HttpClientBase {
    protected Context context;

    /** A fetched reply: status line, headers, content type split into MIME type and encoding, body. */
    public static class Response {
        public int statusCode;
        public String reasonPhrase;
        public HashMap<String, String> headers;
        public String mimeType;
        public String encoding;
        public InputStream inputStream;
    }

    /** No connection could be opened on the network the request asked for. */
    public static class ConnectionException extends IOException {
    }

    public abstract void init(String keyId);

    public abstract void release();

    public abstract boolean isIpPrior(String url);

    public abstract boolean switchDnsMode(String mode);

    public abstract Response fetch(HttpRequest request) throws IOException;

    /** The reply for a WebView request, or null to let the WebView load it itself. */
    public abstract WebResourceResponse shouldInterceptRequest(HttpRequest webRequest);
}
