/*
 * Singleton that maps a URL's host to IPs from the HTTP DNS service and rewrites URLs to them.
 * init must run first: it registers a network listener, restores the anycast IP and loads the
 * persisted host map, and until the map is loaded isReady is false so lookups return null. fetch
 * queries HttpDnsHandler through the anycast IP and persists the new entry, while the other
 * methods read or change live entries. A network type change empties the in-memory map.
 */
package com.netease.ntunisdk.core.httpdns.dns;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.netease.ntunisdk.core.httpdns.Consts;
import com.netease.ntunisdk.core.httpdns.HttpDnsEntry;
import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.httpdns.widget.NetUtils;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.security.Base64;
import com.netease.ntunisdk.core.security.DeviceInfoCache;

public class HttpDns {

    /**
     * Set by the first init; later calls only log and return.
     */
    public volatile boolean initialized;

    @Nullable
    public String jfGameId;
    public String anycastIp;
    /**
     * True only after a successful fetch, so failures are retried on the next call.
     */
    public volatile boolean anycastIpUpdated;

    public final HttpDnsNetworkListener networkListener = new HttpDnsNetworkListener();

    public static final class InstanceHolder {
        public static final HttpDns INSTANCE = new HttpDns();
    }

    public static HttpDns getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public HttpDnsMap dnsMap = null;
    public volatile boolean dnsMapLoaded = false;

    public void init(Context context) {
        Logging.detail("======>>> init HttpDns, " + getVersion());
        if (initialized) return;

        initialized = true;
        // Seeding the listener with the current type before registering keeps a later callback
        // with the same type from clearing the map.
        int networkType = DeviceInfoCache.getNetworkTypeInt();
        if (networkType != -1) {
            networkListener.onConnected(networkType);
        }
        DeviceInfoCache.NetworkManager.getInstance().registerListener(networkListener);

        String anycastIp = null;
        String cacheString;
        // Reads the Base64 IP saved by AnycastCache; an absent or empty value leaves null so the
        // default below applies.
        if (context != null && !TextUtils.isEmpty(cacheString = context.getSharedPreferences(AnycastCache.cacheName, Context.MODE_PRIVATE).getString(AnycastCache.cacheKey, ""))) {
            byte[] bytes = Base64.decode(cacheString, 0);
            anycastIp = new String(bytes);
        }
        this.anycastIp = anycastIp;

        if (TextUtils.isEmpty(this.anycastIp)) {
            this.anycastIp = Consts.DEFAULT_ANYCAST_IP;
        }
        Logging.detail("======>>> initial anycast ip : " + this.anycastIp);

        if (!dnsMapLoaded && dnsMap == null) {
            dnsMap = HttpDnsMap.load(context);
            dnsMapLoaded = true;
        }
    }

    /**
     * when url can be resolved, return respected resolve result.
     */
    @Nullable
    public ResolveDnsResult resolve(String url) {
        // when url is invalid, exception will be thrown.
        try {
            // True only for URLs starting with https in any case; passed as the first
            // ResolveDnsResult argument.
            boolean isHost = !TextUtils.isEmpty(url) && NetUtils.toLowerCase(url.trim()).startsWith(Consts.HTTPS_PROTOCOL);
            String hostname = NetUtils.getHost(url);

            HttpDnsEntry entry = getCachedEntry(url);
            if (entry != null && entry.isIpPrior && entry.currentIpValid()) {
                return new ResolveDnsResult(isHost, url.replaceFirst(hostname, entry.getCurrentIp()), hostname, entry.getCurrentIp());
            }
        } catch (NullPointerException e) {
            Logging.logStacktrace(e);
        }
        return null;
    }

    public final boolean isReady() {
        // getCachedEntry, remove and setIpPrior do nothing until this holds.
        return initialized && dnsMap != null && dnsMap.records != null;
    }

    public boolean fetch(Context context, final String url, final boolean setIpLocalFirst) {
        String host = NetUtils.getHost(url);
        if (TextUtils.isEmpty(host)) return false;

        // Refreshes the anycast IP first so the query uses the newest one; both are blocking
        // network calls on the caller's thread.
        updateAnycastIp(context);

        HttpDnsHandler dnsHandler = new HttpDnsHandler();
        HttpDnsHandler.HttpDnsResponse response = dnsHandler.fetchHostAddress(anycastIp, host, jfGameId);
        boolean hasHostAddress = response != null && response.addresses != null && !response.addresses.isEmpty();
        if (hasHostAddress) {
            if (dnsMap == null) dnsMap = new HttpDnsMap();
            // Replaces any earlier entry for the host, marked synced with the reply TTL and its
            // IP-prior flag set from setIpLocalFirst (switchDnsMode passes true).
            dnsMap.records.put(host, new HttpDnsEntry(response.addresses).setSyncState(true, response.ttl).setIpPrior(setIpLocalFirst));
            dnsMap.dump(context);
            Logging.detail("======>>> new ip : " + response.addresses + ", domain : " + host);
        }
        return hasHostAddress;
    }

    @Nullable
    public HttpDnsEntry getCachedEntry(String url) {
        String hostname = NetUtils.getHost(url);
        // Returns the live entry, so callers' changes alter the map in place; null when the host
        // is empty, the map isn't ready, no record exists or isEntryValid fails.
        HttpDnsEntry entry = TextUtils.isEmpty(hostname) || !isReady() ? null : dnsMap.records.get(hostname);
        return entry == null || !entry.isEntryValid() ? null : entry;
    }

    public String getVersion() {
        return Consts.SDK_VERSION;
    }

    public boolean remove(Context context, String url) {
        boolean result = false;
        if (context != null && isReady()) {
            HttpDnsEntry entry = getCachedEntry(url);
            if (entry != null) {
                String msgPrefix = "======>>> ";
                if (entry.isEntryValid()) {
                    result = true;
                    // Only IP mode is cleared, keeping the addresses; the change is not persisted.
                    entry.setIpPrior(false);
                    msgPrefix += "remain ip : ";
                } else {
                    result = true;
                    dnsMap.records.remove(NetUtils.getHost(url));
                    dnsMap.dump(context);
                    msgPrefix += "delete ip : ";
                }
                Logging.detail(msgPrefix + entry);
            }
        }
        return result;
    }

    public boolean setIpPrior(Context context, String url) {
        boolean result = false;
        if (context != null && isReady()) {
            HttpDnsEntry entry = getCachedEntry(url);
            // False when already in IP mode or without addresses; the flag change stays in memory.
            if (entry != null && !entry.isIpPrior && !entry.isIpsEmpty()) {
                result = true;
                entry.isIpPrior = true;
            }
        }
        return result;
    }

    public boolean switchNextIp(Context context, String url) {
        if (context != null) {
            HttpDnsEntry entry = getCachedEntry(url);
            if (entry != null && entry.isIpPrior && entry.nextIpValid()) {
                return entry.switchNextIp();
            }
        }
        return false;
    }

    public void updateAnycastIp(Context context) {
        if (!anycastIpUpdated) {
            HttpDnsServer server = new HttpDnsServer();
            String ip = server.fetchAnycastIp(Consts.HTTP_DNS_ENTRY_URL);
            if (!TextUtils.isEmpty(ip)) {
                anycastIp = ip;
                AnycastCache.saveAnycastIp(context, ip);
                // Saved so the next init starts from this IP instead of the default.
                anycastIpUpdated = true;
                Logging.detail("======>>> updated anycast ip : " + ip);
            }
        }
    }

    public void setJfGameId(String id) {
        Logging.detail("setJfGameId: " + id);
        this.jfGameId = id;
    }

    // cache anycast ip from http-dns-service into sharePreference with cache name & key.
    public static final class AnycastCache {

        /**
         * Name and key are Base64 encoded through NetUtils; init reads the IP back with the same
         * pair.
         */
        public static final String cacheName = NetUtils.base64Encode("httpdns.anycast.cache");
        public static final String cacheKey = NetUtils.base64Encode("httpdns.anycast.cache.key");

        public static void saveAnycastIp(Context context, String ip) {
            if (context == null) return;

            SharedPreferences.Editor editor = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE).edit();
            // The IP is stored Base64 encoded; apply writes asynchronously.
            editor.putString(cacheKey, Base64.encodeToString(ip.getBytes(), 0));
            editor.apply();
        }
    }

    public class HttpDnsNetworkListener implements DeviceInfoCache.NetworkManager.NetworkChangeListener {
        public int networkType = -1;

        @Override
        public void onConnected(int networkType) {
            Logging.detail("onConnected: " + networkType);
            // Starting from -1, the first real type counts as a change; any change clears all
            // in-memory records, so IPs need a fresh fetch.
            if (this.networkType != networkType) {
                Logging.detail("networkType before: " + this.networkType + ", after: " + networkType);
                if (dnsMap != null) dnsMap.invalidateDnsMap();
            }
            this.networkType = networkType;
        }

        @Override
        public void onDisconnected() {
            Logging.detail("onDisconnected");
        }
    }
}
