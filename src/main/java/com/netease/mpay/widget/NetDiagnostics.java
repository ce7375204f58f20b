package com.netease.mpay.widget;

import android.content.Context;
import android.net.Uri;

import com.netease.mpay.NetTestReport;
import com.netease.mpay.ServerAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/** The checks of the network test, each against the account server's host. */
public class NetDiagnostics {
    private static final int TIMEOUT_MS = 5000;

    public static long getLocalTime() {
        return System.currentTimeMillis();
    }

    static String getHost() {
        return Uri.parse(ServerAddress.getApiPrefix()).getHost();
    }

    /** The host's addresses and how long the lookup took. */
    public static NetTestReport.Result resolveDns() {
        String host = getHost();
        long start = System.currentTimeMillis();
        try {
            StringBuilder sb = new StringBuilder(host).append(" ->");
            for (InetAddress address : InetAddress.getAllByName(host)) {
                sb.append(' ').append(address.getHostAddress());
            }
            return new NetTestReport.Result(true, sb.append(" (").append(System.currentTimeMillis() - start).append(" ms)").toString());
        } catch (IOException e) {
            return new NetTestReport.Result(true, host + " -> " + e);
        }
    }

    /** The HTTP status of the API address and how long the answer took. */
    public static NetTestReport.Result checkHttp() {
        String url = ServerAddress.getApiPrefix();
        long start = System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            return new NetTestReport.Result(false, url + " -> HTTP " + code + " (" + (System.currentTimeMillis() - start) + " ms)");
        } catch (IOException e) {
            return new NetTestReport.Result(false, url + " -> " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The output of four pings of the host, or the reason they could not run. */
    public static String ping(Context context) {
        return run("ping", "-c", "4", "-W", "2", getHost());
    }

    /** Runs the command and returns its output (standard and error); waits at most 20 s. */
    static String run(String... command) {
        Process process = null;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
            process.waitFor(20, TimeUnit.SECONDS);
            return out.toString().trim();
        } catch (IOException e) {
            return e.toString();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return e.toString();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
