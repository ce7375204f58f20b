// Stand-in for the Sina Weibo SDK's asynchronous HTTP runner.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs each request on its own thread and gives the listener the reply body, or a WeiboException for a
 * failed connection or a status other than 200. {@link #setServerUrl} points the Weibo API host elsewhere.
 */
public class AsyncWeiboRunner {
    private static final String API_HOST = "https://api.weibo.com";
    private static volatile String serverUrl = API_HOST;

    /** The setting for the Weibo API host: requests to https://api.weibo.com go to this scheme, host and port. */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static void requestAsync(final String url, final WeiboParameters params, final String httpMethod,
                                    final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = request(url, params, httpMethod);
                } catch (WeiboException e) {
                    listener.onWeiboException(e);
                    return;
                } catch (IOException e) {
                    listener.onWeiboException(new WeiboException(e.toString()));
                    return;
                }
                listener.onComplete(body);
            }
        }, "AsyncWeiboRunner").start();
    }

    private static String request(String url, WeiboParameters params, String httpMethod) throws IOException {
        if (url.startsWith(API_HOST)) {
            url = serverUrl + url.substring(API_HOST.length());
        }
        String form = params.encode();
        boolean post = "POST".equals(httpMethod);
        if (!post && form.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + form;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(httpMethod);
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = conn.getOutputStream();
                os.write(form.getBytes(StandardCharsets.UTF_8));
                os.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : read(in);
            if (status != HttpURLConnection.HTTP_OK) {
                throw new WeiboException("HTTP " + status + " " + body);
            }
            return body;
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
