// Stand-in for the HTTP DNS service: its anycast list (HTTP) and its host lookup (HTTPS, a certificate for "localhost"), on 127.0.0.1.
package com.netease.ntunisdk.core.httpdns;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GET /hdserver: Base64 of {"mainland":["127.0.0.1:PORT"],"oversea":[]}, the lookup's address. GET
 * /v2?domain=HOST: {"domain","ttl":600,"addrs"}, the IPv4 addresses of a host added here, else of
 * this machine's resolver. serve points the SDK's settings (Consts) at the service and makes the
 * device trust its certificate.
 */
public class HttpDnsService {
    private static final String NAME = "localhost";
    private static final char[] PASS = "changeit".toCharArray();
    private static final Map<String, List<String>> hosts = new HashMap<>();
    private static final List<String> lookups = new ArrayList<>();
    private static HttpServer anycastServer;
    private static HttpsServer dnsServer;
    private static SSLSocketFactory deviceFactory;
    private static HostnameVerifier deviceVerifier;

    /** Starts the service once, the anycast list on the port (0: a free one); returns the list's URL. */
    public static synchronized String serve(int port) throws Exception {
        if (anycastServer == null) {
            SSLContext ssl = localhostTls();
            dnsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            dnsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
            dnsServer.createContext("/v2", HttpDnsService::lookup);
            dnsServer.start();
            anycastServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            anycastServer.createContext("/hdserver", HttpDnsService::anycast);
            anycastServer.start();
            deviceFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            deviceVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier((name, session) -> NAME.equals(name));
        }
        Consts.HTTP_DNS_ENTRY_URL = "http://127.0.0.1:" + anycastServer.getAddress().getPort() + "/hdserver";
        Consts.DEFAULT_ANYCAST_IP = "127.0.0.1:" + dnsServer.getAddress().getPort();
        Consts.DNS_SERVICE_HOST = NAME;
        return Consts.HTTP_DNS_ENTRY_URL;
    }

    public static synchronized void stop() {
        if (anycastServer != null) {
            anycastServer.stop(0);
            dnsServer.stop(0);
            anycastServer = null;
            dnsServer = null;
            HttpsURLConnection.setDefaultSSLSocketFactory(deviceFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(deviceVerifier);
        }
        hosts.clear();
        lookups.clear();
    }

    /** The service answers the host with this address (after any added before). */
    public static synchronized void addHost(String host, String ip) {
        hosts.computeIfAbsent(host, h -> new ArrayList<>()).add(ip);
    }

    /** The lookups asked: "HOST AUTH-PROJECT X-NTES-PROJECT -> ADDRESSES", oldest first. */
    public static synchronized List<String> lookups() {
        return new ArrayList<>(lookups);
    }

    private static void anycast(HttpExchange ex) throws IOException {
        String list = "{\"mainland\":[\"127.0.0.1:" + dnsServer.getAddress().getPort() + "\"],\"oversea\":[]}";
        reply(ex, Base64.encodeToString(list.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    private static void lookup(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String domain = query == null ? "" : query.replace("domain=", "");
        List<String> addrs = new ArrayList<>();
        synchronized (HttpDnsService.class) {
            if (hosts.containsKey(domain)) {
                addrs.addAll(hosts.get(domain));
            }
        }
        if (addrs.isEmpty()) {
            try {
                for (InetAddress address : InetAddress.getAllByName(domain)) {
                    if (address instanceof Inet4Address) {
                        addrs.add(address.getHostAddress());
                    }
                }
            } catch (UnknownHostException ignored) {
            }
        }
        synchronized (HttpDnsService.class) {
            lookups.add(domain + " " + ex.getRequestHeaders().getFirst("AUTH-PROJECT") + " "
                    + ex.getRequestHeaders().getFirst("X-NTES-PROJECT") + " -> " + addrs);
        }
        try {
            reply(ex, new JSONObject().put("domain", domain).put("ttl", 600).put("addrs", new JSONArray(addrs)).toString());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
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
                "-alias", "dns", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + NAME,
                "-ext", "SAN=dns:" + NAME, "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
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
