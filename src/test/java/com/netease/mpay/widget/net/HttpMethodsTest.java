package com.netease.mpay.widget.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.ntunisdk.core.httpdns.HttpDnsAgent;
import com.netease.ntunisdk.core.httpdns.HttpDnsAgentTest;
import com.netease.ntunisdk.core.httpdns.HttpDnsService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpMethodsTest {
    private HttpServer server;
    private final StringBuilder received = new StringBuilder();
    private final List<String> hosts = new ArrayList<>();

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
            hosts.add(exchange.getRequestHeaders().getFirst("Host"));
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
        HttpDnsService.stop();
        HttpDnsAgentTest.forgetServiceState(RuntimeEnvironment.getApplication());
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

    @Test
    public void requestGoesToTheAddressHttpDnsGaveUnlessTurnedOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HttpDnsService.serve(0);
        HttpDnsAgentTest.forgetServiceState(context);
        HttpMethods.getInstance().init(context, "xyq");
        HttpDnsAgent.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        int port = server.getAddress().getPort();
        String url = "http://localhost:" + port + "/queue";
        assertTrue(HttpDnsAgent.switchDnsMode(context, url));

        Recorder resolved = new Recorder();
        HttpMethods.getInstance().execute(new HttpRequest(0, url, null, null).setCallback(resolved));
        assertTrue(resolved.done.await(10, TimeUnit.SECONDS));
        Recorder plain = new Recorder();
        HttpMethods.getInstance().execute((HttpRequest) new HttpRequest(0, url, null, null).setCallback(plain)
                .setHttpDnsEnabled(false));
        assertTrue(plain.done.await(10, TimeUnit.SECONDS));

        assertEquals("[localhost YOUR_AUTH_PROJECT null -> [127.0.0.1]]", HttpDnsService.lookups().toString());
        assertEquals("[127.0.0.1:" + port + ", localhost:" + port + "]", hosts.toString());
        assertEquals("200 {\"status\":\"enter\"};finish;", resolved.events.toString());
    }
}
