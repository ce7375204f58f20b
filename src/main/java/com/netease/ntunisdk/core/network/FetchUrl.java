package com.netease.ntunisdk.core.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Runs a UrlRequest on the calling thread with HttpURLConnection.
 */
public final class FetchUrl {
    private FetchUrl() {
    }

    /** The reply; an HTTP status other than 2xx is an IOException. */
    public static UrlResponse fetchUrl(UrlRequest request) throws IOException {
        String url = request.url;
        ResolveDnsResult resolved = request.resolveDnsResult;
        if (resolved != null && resolved.url != null) {
            url = resolved.url;
        }
        String query = encode(request.params);
        byte[] body = request.body;
        if (request.method == UrlMethod.GET || body != null) {
            if (!query.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
        } else if (!query.isEmpty()) {
            body = query.getBytes(StandardCharsets.UTF_8);
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (resolved != null) {
                resolved.wrap(conn);
            }
            conn.setRequestMethod(request.method.name());
            conn.setConnectTimeout(request.connectionTimeout);
            conn.setReadTimeout(request.socketTimeout);
            conn.setUseCaches(false);
            if (request.headers != null) {
                for (Map.Entry<String, String> h : request.headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
                return new UrlResponse(code, buf.toByteArray());
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(List<KeyValuePair> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (KeyValuePair p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.value == null ? "" : p.value, "UTF-8"));
            }
        }
        return sb.toString();
    }
}
