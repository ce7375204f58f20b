/*
 * Holds process-wide download settings in static fields: the speed limit, the thread mode, the
 * HTTP/2 switch, the response cache, host overrides and background keep-alive. init() must run
 * first, since it reads the marker file that turns off HTTP/2 and sets the default cache folder.
 * set() then applies each "options" JSON block. Network code reads getProtocols() and getCache().
 * The cacheChanged flag lets callers tell that the cache was swapped: isCacheChanged() reports it,
 * and getCache() clears it.
 */
package com.dev.downloader.model;

import android.content.Context;
import android.text.TextUtils;

import com.dev.downloader.constant.Version;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.ContextRef;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.kas.DaemonUtil;
import com.netease.ntunisdk.okhttp3.Cache;
import com.netease.ntunisdk.okhttp3.Protocol;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalOptions {
    private static final String TAG = "GlobalOptions";
    private static final String H2CloseFileName = "orbit_h2_close";
    private static final int MIN_NETLIMIR = 512 * 1024;//lowest accepted non-zero netlimit

    public static int netlimit;
    public static Mode mode = Mode.Default;
    private static boolean h2Enable = true;
    private static final List<Protocol> both = Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1);
    private static final List<Protocol> h1_1 = Collections.singletonList(Protocol.HTTP_1_1);

    private static boolean cacheChanged = false;
    private static Cache cacheInternal = null;
    private static String defaultCacheFolderPath = null;

    public static boolean kasEnable = false;

    public static void init(Context context) {
        // A file with this name in the app's external files folder turns HTTP/2 off at startup.
        File file = new File(context.getExternalFilesDir(null), H2CloseFileName);
        if (file.exists()) {
            h2Enable = false;
        }

        defaultCacheFolderPath = new File(context.getExternalCacheDir(), "orbit.response.cache").getPath();
    }

    public static void set(JSONObject object) throws JSONException {
        JSONObject options = object.optJSONObject("options");
        if (null == options) return;

        // -999 marks an absent key, so the current limit is kept. A value of 0 is accepted, and
        // any other value below 512 KiB is replaced by 0: 100000 becomes 0, and 600000 is kept.
        int optnetlimit = options.optInt("netlimit", -999);
        if (-999 != optnetlimit) {
            if (0 != optnetlimit && MIN_NETLIMIR > optnetlimit) {
                LogUtil.w(TAG, "netlimit should not be less than " + MIN_NETLIMIR
                        + ", but passed " + optnetlimit + ". netlimit reset to 0 now");
                netlimit = 0;
            } else {
                netlimit = optnetlimit;
            }
        }
        // The mode is matched in lowercase against the enum values. Unknown text, and "none"
        // itself, leave the current mode and the worker unchanged.
        String optmode = options.optString("mode").toLowerCase();
        if (!TextUtils.isEmpty(optmode)) {
            Mode tmp = Mode.None;
            for (Mode mode : Mode.values()) {
                if (TextUtils.equals(mode.value, optmode)) {
                    tmp = mode;
                }
            }
            if (Mode.None != tmp) {
                mode = tmp;
                Worker.changeMode(mode);
            }
        }
        // A set() call without an "h2" key turns HTTP/2 back on, overriding what the marker file
        // set in init().
        h2Enable = options.optBoolean("h2", true);

        JSONObject cacheEntity = options.optJSONObject("cache");
        if (null != cacheEntity) {
            long capacity = cacheEntity.optLong("capacity");
            // The cache is on only when enabled and given a positive capacity. The path defaults
            // to the folder chosen in init().
            boolean enable = cacheEntity.optBoolean("enable") && 0 < capacity;
            boolean clean = cacheEntity.optBoolean("clean");
            File file = new File(cacheEntity.optString("path", defaultCacheFolderPath));

            if (enable) {
                changeIfNeed(file, capacity, clean);
            } else {
                if (null != cacheInternal) {
                    if (clean) {
                        cleanCache(cacheInternal);
                    }
                    cacheInternal = null;
                    cacheChanged = true;
                } else if (clean) {
                    // With no active cache but clean requested, a 1-byte cache is opened on the
                    // folder only to evict its entries, then closed.
                    Cache tmpCache = new Cache(file, 1);
                    cleanCache(tmpCache);
                    try {
                        tmpCache.close();
                    } catch (IOException e) {
                        LogUtil.w(TAG, "cache.close: " + e);
                    }
                }
            }
        }

        JSONObject resolve = options.optJSONObject("resolve");
        if (null != resolve) {
            Iterator<String> iterator = resolve.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String ip = resolve.optString(key);
                // Each key is a host mapped to one IP string, pushed as a one-element address
                // list.
                HttpDnsModel2.update(key, new String[]{ip});
            }
        }

        if (options.has("backgroundalive")) {
            boolean backgroundalive = options.optBoolean("backgroundalive");
            // Start or stop happens only when the flag actually changes, so repeated identical
            // options do nothing.
            if (kasEnable != backgroundalive) {
                kasEnable = backgroundalive;
                if (kasEnable) {
                    Context context = ContextRef.getInstance(null).get();
                    DaemonUtil.init(context);
                } else {
                    DaemonUtil.disable();
                }
            }
        }

        print();
    }

    /**
     * Evicts the old cache first when clean is set. A new cache replaces it when there is none,
     * when the folder differs (compared ignoring case) or when the capacity differs, and the new
     * one is evicted too when clean is set. A change raises cacheChanged.
     */
    private static void changeIfNeed(File file, long capacity, boolean clean) {
        if (clean && null != cacheInternal) {
            cleanCache(cacheInternal);
        }
        if (null == cacheInternal || !cacheInternal.directory().getPath().equalsIgnoreCase(file.getPath()) || cacheInternal.maxSize() != capacity) {
            cacheInternal = new Cache(file, capacity);
            if (clean) {
                cleanCache(cacheInternal);
            }
            cacheChanged = true;
        }
    }

    private static void cleanCache(Cache cache) {
        try {
            if (null != cache) {
                cache.evictAll();
            }
        } catch (IOException e) {
            LogUtil.w(TAG, "cache.evict: " + e);
        }
    }

    /**
     * Fills the caller's object with a fixed descriptor and the current netlimit and mode; the h2
     * and cache settings are not reported.
     */
    public static void get(JSONObject obj) throws JSONException {
        if (null == obj) return;
        obj.putOpt("filename", "__DOWNLOAD_OPTIONS__");
        obj.putOpt("filepath", "__DOWNLOAD_OPTIONS__");
        obj.putOpt("type", "global");
        obj.putOpt("code", 0);
        obj.putOpt("version", "3.4.6");
        obj.putOpt("error", "");
        JSONObject options = new JSONObject();
        options.putOpt("netlimit", netlimit);
        options.putOpt("mode", mode.value);
        obj.putOpt("options", options);
    }

    public static void print() {
        String log = "netlimit: " + netlimit + ", mode: " + mode + ", h2: " + h2Enable + ", version: 3.4.6" + ", cache: " + cache2String() + ", backgroundalive: " + kasEnable;
        // An active speed limit is logged as a warning so that it stands out.
        if (0 < netlimit) {
            LogUtil.w(TAG, log);
        } else {
            LogUtil.i(TAG, log);
        }
        LogUtil.i(TAG, "UA: " + Version.UA);
    }

    public static List<Protocol> getProtocols() {
        return h2Enable ? both : h1_1;
    }

    /**
     * Format "true#<maxSize>#<folder>", or "false##" when no cache is set.
     */
    public static String cache2String() {
        if (null == cacheInternal) {
            return "false#" + "#";
        } else {
            return true + "#" + cacheInternal.maxSize() + "#" + cacheInternal.directory();
        }
    }

    public static Cache getCache() {
        cacheChanged = false;
        return cacheInternal;
    }

    public static boolean isCacheChanged() {
        return cacheChanged;
    }

    public enum Mode {
        None("none"), Low("low"), Default("default"), High("high"), Extreme("extreme");

        public String value;

        Mode(String mode) {
            this.value = mode;
        }
    }
}
