package com.netease.mpay;

import android.content.Context;
import android.os.Build;

/**
 * The network check's findings, filled in by the checks as they finish (each sets its done flag)
 * and read as one text by the result dialog, the share action and the upload.
 */
public class NetTestReport {
    /** One finished DNS or HTTP check (NetDiagnostics.resolveDns / checkHttp). */
    public static class Result {
        public final boolean dns;
        public final String text;

        public Result(boolean dns, String text) {
            this.dns = dns;
            this.text = text;
        }
    }

    public volatile boolean localTimeChecked;
    public volatile boolean dnsChecked;
    public volatile boolean httpChecked;
    public volatile boolean tracerouteChecked;
    public volatile boolean pingChecked;

    private final String header;
    private String time = "";
    private String dns = "";
    private String http = "";
    private final StringBuilder traceroute = new StringBuilder();
    private String ping = "";

    public NetTestReport(Context context) {
        header = context.getPackageName() + ", Android " + Build.VERSION.RELEASE + ", " + Build.MODEL;
    }

    public synchronized void setTimeResult(long localTime, long serverTime) {
        time = "local " + localTime + ", server " + serverTime + ", offset " + (localTime - serverTime) + " ms";
        localTimeChecked = true;
    }

    public synchronized void addResult(Result result) {
        if (result.dns) {
            dns = result.text;
            dnsChecked = true;
        } else {
            http = result.text;
            httpChecked = true;
        }
    }

    /** TracerouteRunner reports the route it traced; later reports are added below. */
    public synchronized void appendTraceroute(String content) {
        traceroute.append(content).append('\n');
        tracerouteChecked = true;
    }

    public synchronized void setPingResult(String result) {
        ping = result;
        pingChecked = true;
    }

    public synchronized String getContent() {
        return header + "\n[time]\n" + time + "\n[dns]\n" + dns + "\n[http]\n" + http
                + "\n[traceroute]\n" + traceroute + "[ping]\n" + ping + "\n";
    }
}
