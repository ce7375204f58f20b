package com.netease.mpay.widget.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpMethodsTest {
    private HttpServer server;
    private final StringBuilder received = new StringBuilder();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/queue", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
            received.append(exchange.getRequestMethod()).append(' ').append(body.toString("UTF-8"));
            byte[] reply = "{\"status\":\"enter\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static class Recorder implements HttpMethods.HttpCallback {
        final CountDownLatch done = new CountDownLatch(1);
        final StringBuilder events = new StringBuilder();

        @Override
        public boolean hasResult() {
            return false;
        }

        @Override
        public void onResponse(int statusCode, String body) {
            events.append(statusCode).append(' ').append(body).append(';');
        }

        @Override
        public void onFinish() {
            events.append("finish;");
            done.countDown();
        }

        @Override
        public void onError() {
            events.append("error;");
            done.countDown();
        }
    }

    @Test
    public void postSendsTheFormAndAPollWithoutResultFinishes() throws Exception {
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("key", "a b"));
        params.add(new NameValuePair("group", "g1"));
        Recorder recorder = new Recorder();

        HttpMethods.getInstance().execute(new HttpRequest(1, "http://127.0.0.1:" + server.getAddress().getPort() + "/queue",
                null, params).setCallback(recorder));

        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        assertEquals("POST key=a+b&group=g1", received.toString());
        assertEquals("200 {\"status\":\"enter\"};finish;", recorder.events.toString());
    }

    @Test
    public void unreachableServerReportsAnError() throws Exception {
        int port = server.getAddress().getPort();
        server.stop(0);
        Recorder recorder = new Recorder();

        HttpMethods.getInstance().execute(new HttpRequest(0, "http://127.0.0.1:" + port + "/queue", null, null)
                .setConnectTimeout(2000).setCallback(recorder));

        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        assertEquals("error;", recorder.events.toString());
    }
}
