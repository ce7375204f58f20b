package com.netease.ntunisdk.core.httpdns;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The addresses HTTP DNS gave for one host, which one is in use, and whether requests use them
 * (isIpPrior) instead of the local DNS. An entry holds for ttl seconds after its sync.
 */
public class HttpDnsEntry {
    private final List<String> ips;
    private int current;
    public volatile boolean isIpPrior;
    public volatile boolean syncSuccess;
    private int ttl;
    /** Wall-clock time of the sync, so that a stored entry keeps its age. */
    private long syncTime;

    public HttpDnsEntry(List<String> ips) {
        this.ips = ips == null ? new ArrayList<String>() : new ArrayList<>(ips);
    }

    public HttpDnsEntry setSyncState(boolean success, int ttl) {
        this.syncSuccess = success;
        this.ttl = ttl;
        this.syncTime = System.currentTimeMillis();
        return this;
    }

    public HttpDnsEntry setIpPrior(boolean ipPrior) {
        this.isIpPrior = ipPrior;
        return this;
    }

    public boolean isIpsEmpty() {
        return ips.isEmpty();
    }

    /** Has addresses and its ttl has not run out. */
    public boolean isEntryValid() {
        long age = System.currentTimeMillis() - syncTime;
        return !isIpsEmpty() && age >= 0 && age < ttl * 1000L;
    }

    public synchronized boolean currentIpValid() {
        return current < ips.size() && !TextUtils.isEmpty(ips.get(current));
    }

    public synchronized boolean nextIpValid() {
        return current + 1 < ips.size() && !TextUtils.isEmpty(ips.get(current + 1));
    }

    public synchronized String getCurrentIp() {
        return current < ips.size() ? ips.get(current) : null;
    }

    public synchronized boolean switchNextIp() {
        if (!nextIpValid()) {
            return false;
        }
        current++;
        return true;
    }

    /** "ip,ip|current|ttl|syncTime|syncSuccess|isIpPrior"; free of the map's ';' and '%'. */
    public synchronized String dumpEntry() {
        return TextUtils.join(",", ips) + "|" + current + "|" + ttl + "|" + syncTime + "|" + syncSuccess + "|" + isIpPrior;
    }

    /** Reads dumpEntry's form; a broken one gives an entry without addresses (never valid). */
    public static HttpDnsEntry loadEntry(String dump) {
        String[] parts = dump == null ? new String[0] : dump.split("\\|");
        if (parts.length != 6 || parts[0].isEmpty()) {
            return new HttpDnsEntry(null);
        }
        try {
            HttpDnsEntry entry = new HttpDnsEntry(Arrays.asList(parts[0].split(",")));
            entry.current = Integer.parseInt(parts[1]);
            entry.ttl = Integer.parseInt(parts[2]);
            entry.syncTime = Long.parseLong(parts[3]);
            entry.syncSuccess = Boolean.parseBoolean(parts[4]);
            entry.isIpPrior = Boolean.parseBoolean(parts[5]);
            return entry;
        } catch (NumberFormatException e) {
            return new HttpDnsEntry(null);
        }
    }

    @Override
    public synchronized String toString() {
        return "HttpDnsEntry{ips=" + ips + ", current=" + getCurrentIp() + ", ttl=" + ttl
                + ", syncSuccess=" + syncSuccess + ", isIpPrior=" + isIpPrior + "}";
    }
}
