package com.netease.ntunisdk.core.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.netease.ntunisdk.core.httpdns.dns.HttpDns;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTP DNS against servers on this machine: the anycast list over HTTP, the lookup over HTTPS with
 * a certificate for "localhost" (the service's host name here).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HttpDnsAgentTest {
    private static final char[] PASS = "changeit".toCharArray();

    private HttpServer anycastServer;
    private HttpsServer dnsServer;
    private final List<String> lookups = new ArrayList<>();
    private final List<String> verifiedNames = new ArrayList<>();
    private SSLSocketFactory oldFactory;
    private HostnameVerifier oldVerifier;

    @Before
    public void startServers() throws Exception {
        SSLContext ssl = localhostTls();
        dnsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        dnsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        dnsServer.createContext("/v2", ex -> {
            String domain = ex.getRequestURI().getQuery().replace("domain=", "");
            lookups.add(domain + " " + ex.getRequestHeaders().getFirst("AUTH-PROJECT") + " "
                    + ex.getRequestHeaders().getFirst("X-NTES-PROJECT"));
            reply(ex, "{\"domain\":\"" + domain + "\",\"ttl\":600,\"addrs\":[\"10.0.0.7\",\"10.0.0.8\"]}");
        });
        dnsServer.start();

        anycastServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String list = "{\"mainland\":[\"127.0.0.1:" + dnsServer.getAddress().getPort() + "\"],\"oversea\":[]}";
        anycastServer.createContext("/hdserver", ex -> reply(ex,
                Base64.encodeToString(list.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
        anycastServer.start();

        Consts.HTTP_DNS_ENTRY_URL = "http://127.0.0.1:" + anycastServer.getAddress().getPort() + "/hdserver";
        Consts.DEFAULT_ANYCAST_IP = "127.0.0.1:1";
        Consts.DNS_SERVICE_HOST = "localhost";

        oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        oldVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((name, session) -> verifiedNames.add(name) && "localhost".equals(name));
    }

    @After
    public void stopServers() {
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(oldVerifier);
        anycastServer.stop(0);
        dnsServer.stop(0);
    }

    @Test
    public void resolvesThroughTheServiceAndSwitchesAddresses() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = "https://api.game.test/login?x=1";
        HttpDnsAgent.initHttpDns(context, url);
        HttpDnsAgent.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        HttpDnsAgent.setJfGameId("g1");
        assertNull(HttpDnsAgent.resolveDnsResult(url));

        assertTrue(HttpDnsAgent.switchDnsMode(context, url));
        assertEquals("[api.game.test YOUR_AUTH_PROJECT g1]", lookups.toString());
        assertTrue(verifiedNames.contains("localhost"));
        ResolveDnsResult first = HttpDnsAgent.resolveDnsResult(url);
        assertEquals("api.game.test", first.host);
        assertEquals("https://" + first.ip + "/login?x=1", first.url);
        assertTrue(HttpDnsAgent.isUsingHttpDns(url));

        assertTrue(HttpDnsAgent.switchDnsMode(context, url));
        ResolveDnsResult second = HttpDnsAgent.resolveDnsResult(url);
        assertNotEquals(first.ip, second.ip);

        assertTrue(HttpDnsAgent.switchDnsMode(context, url));
        assertNull(HttpDnsAgent.resolveDnsResult(url));
        assertFalse(HttpDnsAgent.isUsingHttpDns(url));
        assertTrue(HttpDnsAgent.switchDnsMode(context, url));
        assertEquals(1, lookups.size());
        assertTrue(HttpDnsAgent.isUsingHttpDns(url));
    }

    @Test
    public void storedEntryKeepsItsAddressAndExpiresWithItsTtl() {
        List<String> ips = new ArrayList<>();
        ips.add("10.0.0.7");
        ips.add("10.0.0.8");
        HttpDnsEntry entry = new HttpDnsEntry(ips).setSyncState(true, 600).setIpPrior(true);
        entry.switchNextIp();

        HttpDnsEntry loaded = HttpDnsEntry.loadEntry(entry.dumpEntry());
        assertTrue(loaded.isEntryValid());
        assertTrue(loaded.isIpPrior);
        assertEquals("10.0.0.8", loaded.getCurrentIp());
        assertFalse(loaded.nextIpValid());

        assertFalse(new HttpDnsEntry(ips).setSyncState(true, 0).isEntryValid());
        assertFalse(HttpDnsEntry.loadEntry("garbage").isEntryValid());
    }

    private static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A TLS context holding (and trusting) a new self-signed certificate for "localhost". */
    private static SSLContext localhostTls() throws Exception {
        File store = File.createTempFile("dns", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "dns", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, PASS);
        }
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ssl;
    }
}
