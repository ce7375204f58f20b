/*
 * Resolves host names from the address lists held in HttpDnsModel2 and falls back to the system
 * resolver, moving the system's first address to the end. A lazily created single instance
 * configures the inherited useHistory and timeout fields.
 */
package com.dev.downloader.interceptor;

import com.dev.downloader.model.HttpDnsModel2;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.Dns;

import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;

public class OrbitClientBackupDns extends OrbitClientDns {
    private static final String TAG = OrbitClientBackupDns.class.getSimpleName();
    private static OrbitClientBackupDns instance;

    public static OrbitClientBackupDns getInstance() {
        if (null == instance) {
            instance = new OrbitClientBackupDns();
        }
        return instance;
    }

    /**
     * Turns off the inherited useHistory flag and sets timeout to 30 * 1000.
     */
    private OrbitClientBackupDns() {
        useHistory = false;
        timeout = 30 * 1000;
    }

    @Override
    protected List<InetAddress> innerLookup(String host) throws Exception {
        LogUtil.i(TAG, "innerLookup: " + host);
        List<InetAddress> addressList = new LinkedList<>();

        List<InetAddress> targetList = (List<InetAddress>) HttpDnsModel2.get(host);
        if (null != targetList && !targetList.isEmpty()) {
            // The result is a new list, so changes by the caller do not touch the list held by
            // HttpDnsModel2.
            addressList.addAll(targetList);
            return addressList;
        }

        LogUtil.e(TAG, "no resolved ip address for ["  + host + "]");
        // Rotates the system result so its first address is tried last, e.g. [a, b, c] becomes [b,
        // c, a]; a failed system lookup throws out of this method.
        List<InetAddress> systemDnsList = new LinkedList<>(Dns.SYSTEM.lookup(host));
        systemDnsList.add(systemDnsList.remove(0));
        return systemDnsList;
    }
}
