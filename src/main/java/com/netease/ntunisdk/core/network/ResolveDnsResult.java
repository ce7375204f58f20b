package com.netease.ntunisdk.core.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

/**
 * A host name resolved to an address by HTTP DNS: url is the request's URL with the address in
 * place of the host (null when the caller already has it). A connection to the address is made to
 * speak as the host: the Host header and, for HTTPS, the TLS server name and the certificate check.
 */
public final class ResolveDnsResult {
    public final boolean isHttps;
    public final String url;
    public final String host;
    public final String ip;

    public ResolveDnsResult(boolean isHttps, String url, String host, String ip) {
        this.isHttps = isHttps;
        this.url = url;
        this.host = host;
        this.ip = ip;
    }

    public void wrap(HttpURLConnection conn) {
        conn.setRequestProperty("Host", host);
        if (isHttps && conn instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) conn;
            https.setSSLSocketFactory(new HostSocketFactory(https.getSSLSocketFactory(), host));
            final HostnameVerifier verifier = https.getHostnameVerifier();
            https.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return verifier.verify(host, session);
                }
            });
        }
    }

    /** Opens TLS sockets that name the host (SNI) whatever address they connect to. */
    private static final class HostSocketFactory extends SSLSocketFactory {
        private final SSLSocketFactory base;
        private final String host;

        HostSocketFactory(SSLSocketFactory base, String host) {
            this.base = base;
            this.host = host;
        }

        @Override
        public Socket createSocket(Socket s, String ignored, int port, boolean autoClose) throws IOException {
            return base.createSocket(s, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return base.createSocket();
        }

        @Override
        public Socket createSocket(String h, int port) throws IOException {
            return base.createSocket(h, port);
        }

        @Override
        public Socket createSocket(String h, int port, InetAddress localHost, int localPort) throws IOException {
            return base.createSocket(h, port, localHost, localPort);
        }

        @Override
        public Socket createSocket(InetAddress address, int port) throws IOException {
            return base.createSocket(address, port);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return base.createSocket(address, port, localAddress, localPort);
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return base.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return base.getSupportedCipherSuites();
        }
    }
}
