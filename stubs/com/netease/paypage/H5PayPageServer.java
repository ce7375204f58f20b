// Stand-in for the H5 pay page server (the cashier pages the game opens through sdkpay_start), on 127.0.0.1.
package com.netease.paypage;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Serves GET /pay: a cashier page that reports notifyLoadFinish once loaded and closes the native page
 * through the JS bridge. No payment is possible here, so closing reports code 1 (not paid).
 */
public class H5PayPageServer {
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Cashier</title></head>\n"
            + "<body><p>Order not paid.</p><button id=\"close\">Close</button>\n<script>\n"
            + "window.addEventListener('load', function () {\n"
            + "  NTWKJSBridge.executeExtendFunc('notifyLoadFinish', {});\n"
            + "});\n"
            + "document.getElementById('close').onclick = function () {\n"
            + "  NTWKJSBridge.executeExtendFunc('closeNativePay', {code: 1, transParams: ''});\n"
            + "};\n"
            + "</script></body></html>\n";
    private static HttpServer server;

    /** Starts the server once on a free port; returns the page URL to pass as the pay URL. */
    public static String start() throws IOException {
        return start(0);
    }

    /** Starts the server once on port (0: a free one); returns the page URL. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/pay", exchange -> {
                byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders("GET".equals(exchange.getRequestMethod()) ? 200 : 405, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
