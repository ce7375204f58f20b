package com.netease.ntunisdk.core.httpdns;

import android.content.Context;

import androidx.annotation.Nullable;

import com.netease.ntunisdk.core.httpdns.dns.HttpDns;
import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.network.ResolveDnsResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDnsAgent {
    /**
     * A single worker thread, so anycast refreshes queued by repeated initHttpDns calls run one
     * after another and never in parallel.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * enable http dns service, anycast ip is updated in asynchronous manner.
     */
    public static void initHttpDns(final Context context, String url) {
        Logging.detail("initHttpDns: " + url);
        HttpDns.getInstance().init(context);
        HttpDnsEntry entry = HttpDns.getInstance().getCachedEntry(url);
        // An unknown host, or a host whose last sync failed, schedules a background anycast
        // refresh. updateAnycastIp skips the network call once a refresh has succeeded in this
        // process.
        if (entry == null || !entry.syncSuccess) { // when ip sync failed last time, update anycast ip again.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    HttpDns.getInstance().updateAnycastIp(context);
                }
            });
        }
    }

    /**
     * replace the original ip to http dns service controlled ip for given url.
     *
     * @param url url need to be translated.
     */
    @Nullable
    public static ResolveDnsResult resolveDnsResult(String url) {
        return HttpDns.getInstance().resolve(url);
    }

    /**
     * check if given url is controlled by http dns service.
     */
    public static boolean isUsingHttpDns(String url) {
        HttpDnsEntry entry = HttpDns.getInstance().getCachedEntry(url);
        return entry != null && entry.isIpPrior;
    }

    /**
     * switch dns mode for given url: local -> http dns ip -> next ip -> local.
     */
    public static boolean switchDnsMode(Context context, String url) {
        Logging.detail("switchDnsMode: " + url);
        boolean result = false;
        HttpDnsEntry entry = HttpDns.getInstance().getCachedEntry(url);
        // A null entry covers both an unknown host and a map that is not ready yet.
        if (entry == null || entry.isIpPrior == false) {
            if (entry != null && !entry.isIpsEmpty()) {
                // cached ips -> ip
                Logging.detail("switchDnsMode: -> local to ip");
                result = HttpDns.getInstance().setIpPrior(context, url);
            } else {
                // no cached ips -> fetch -> ip
                Logging.detail("switchDnsMode: -> fetch & use ip");
                // fetch runs the anycast refresh and the DNS query on the calling thread, then
                // stores the entry with isIpPrior set.
                result = HttpDns.getInstance().fetch(context, url, true);
            }
        } else {
            // Moves through the cached ips one by one until no next ip is left, then falls back to
            // local DNS.
            if (entry.nextIpValid()) {
                // ip -> next ip
                Logging.detail("switchDnsMode: -> use next ip");
                result = HttpDns.getInstance().switchNextIp(context, url);
            } else {
                // ip -> local
                Logging.detail("switchDnsMode: -> ip to local");
                // getCachedEntry only returns valid entries, so remove just clears isIpPrior. The
                // next switch then re-enables the cached ips without a new fetch.
                result = HttpDns.getInstance().remove(context, url);
            }
        }
        return result;
    }

    /**
     * set jf game id to http dns service for dns management.
     *
     * @param id jf game id will used in http dns service
     */
    public static void setJfGameId(String id) {
        HttpDns.getInstance().setJfGameId(id);
    }

    /**
     * get http dns version info.
     */
    public static String getVersion() {
        return HttpDns.getInstance().getVersion();
    }
}
