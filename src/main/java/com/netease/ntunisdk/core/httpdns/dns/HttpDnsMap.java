/*
 * Holds the host-to-entry records shared by HttpDns and persists them in SharedPreferences as one
 * Base64 string of "host%entry" pairs joined by ";", each entry text produced by
 * HttpDnsEntry.dumpEntry and read back by loadEntry. load rebuilds a map from that string, dump
 * overwrites it with the current records, and invalidateDnsMap empties memory only.
 */
package com.netease.ntunisdk.core.httpdns.dns;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.netease.ntunisdk.core.httpdns.HttpDnsEntry;
import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.httpdns.widget.NetUtils;
import com.netease.ntunisdk.core.security.Base64;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsMap {

    public static final String cacheName = NetUtils.base64Encode("httpdns.dns.cache");
    public static final String cacheKey = NetUtils.base64Encode("httpdns.dns.cache.key");
    /**
     * A ConcurrentHashMap, so records can be read and replaced from several threads; it rejects
     * null keys and values.
     */
    public final Map<String, HttpDnsEntry> records;

    public HttpDnsMap() {
        records = new ConcurrentHashMap<>();
    }

    @NonNull
    public static HttpDnsMap load(@NonNull Context context) {
        // read dns map string from sharedPreference
        SharedPreferences prefs = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
        String loadString = prefs.getString(cacheKey, "");

        // deserialize the dns map string to http dns entry.
        HttpDnsMap map = new HttpDnsMap();
        if (!TextUtils.isEmpty(loadString)) {
            try {
                byte[] bytes = Base64.decode(loadString, 0);
                loadString = new String(bytes);
                Logging.detail("loadString = " + loadString);

                // Pairs without a "%" are skipped; for "a.example.com%X;b.example.com" only
                // a.example.com is restored. A parse error stops the loop but keeps the records
                // read so far, so load always returns a map.
                String[] pairs = loadString.split(";");
                for (String pair : pairs) {
                    String[] entry = pair.trim().split("%");
                    if (entry.length > 1) {
                        map.records.put(entry[0].trim(), HttpDnsEntry.loadEntry(entry[1].trim()));
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                Logging.logStacktrace(e);
            } catch (Exception e) {
                Logging.logStacktrace(e);
            }
        }

        return map;
    }

    public void dump(Context context) {
        // serialize http dns entry to dns map string.
        try {
            StringBuilder sb = new StringBuilder();
            for (final Map.Entry<String, HttpDnsEntry> entry : records.entrySet()) {
                String key = entry.getKey();
                HttpDnsEntry value = entry.getValue();
                // Entries with an empty host, a null value or no addresses are left out, so they
                // vanish from storage on the next dump.
                if (!TextUtils.isEmpty(key) && value != null && !value.isIpsEmpty()) {
                    if (sb.length() > 0) {
                        sb.append(";");
                    }
                    sb.append(key);
                    sb.append("%");
                    sb.append(value.dumpEntry());
                }
            }

            // write dns map string into sharedPreference.
            SharedPreferences.Editor editor = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE).edit();
            String dumpString = sb.toString();
            Logging.detail("dumpString = " + dumpString);
            // The whole stored string is replaced each time, not merged.
            editor.putString(cacheKey, Base64.encodeToString(dumpString.getBytes(), 0));
            editor.apply();
        } catch (NullPointerException e) {
            Logging.logStacktrace(e);
        } catch (Exception e) {
            Logging.logStacktrace(e);
        }
    }

    public void invalidateDnsMap() {
        // Clears memory only; the persisted string stays until the next dump.
        if (records != null) {
            records.clear();
        }
    }
}
