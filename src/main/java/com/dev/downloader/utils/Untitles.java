/*
 * Stateless helpers for the downloader: named worker threads, lenient number parsing, recursive
 * directory creation, and percent-encoding of a URL's last path segment. Others switch domain
 * words for oversea mode, check URL patterns, build random digit strings and truncate decimals.
 * The only mutable shared state is the thread counter.
 */
package com.dev.downloader.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dev.downloader.model.BaseModel;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class Untitles {

    private static final String TAG = Untitles.class.getSimpleName();

    /**
     * Shared by every factory from threadFactory, so thread numbers are unique across all of them,
     * e.g. "a-1" and then "b-2".
     */
    private static final AtomicInteger threadCounter = new AtomicInteger(1);


    public static ThreadFactory threadFactory(final String name) {
        return new ThreadFactory() {
            public Thread newThread(Runnable r) {
                final Thread thr = new Thread(r, name + "-" + threadCounter.getAndIncrement());
                thr.setDaemon(false);
                return thr;
            }
        };
    }

    public static long getContentLength(final Response response) {
        long ret = 0;
        try {
            // A missing header passes null, which parseLong rejects like any non-number, so both
            // cases give 0.
            ret = Long.parseLong(response.header("content-length"));
        } catch (Exception e) {
            LogUtil.w(TAG, "" + e);
        }
        return ret;
    }

    /**
     * Same fallback: null, empty or non-numeric text yields 0.
     */
    public static long get(final String str) {
        long ret = 0;
        try {
            ret = Long.parseLong(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static void mkdir(final File dir) {
        if (null == dir) {
            return;
        }
        if (dir.exists()) {
            return;
        }
        // Creates parents first, recursing until it reaches a directory that exists. A failure is
        // only logged, and the caller gets no signal.
        mkdir(dir.getParentFile());
        if (!dir.mkdir()) {
            LogUtil.e(TAG, "mkdir [" + dir + "] fail");
            return;
        }
    }

    public static String getEncodedUrl(final String url) {
        final int pos = url.lastIndexOf("/");
        if (pos < 0) {
            return url;
        }
        String name = url.substring(pos + 1);
        try {
            // Only the last segment is encoded, and the listed characters, '%' included, are left
            // as they are. The URL is rewritten only when encoding changed something.
            String encodeName = Uri.encode(name, ":/\\?=&%@!$'`|~()*,-<>");
            if (!TextUtils.equals(name, encodeName)) {
                return url.replace("/" + name, "/" + encodeName);
            }
        } catch (Exception ignore) {
        }
        return url;
    }

    private static String encode(String url) {
        String encode = Uri.encode(url, ":/\\?=&%@!$'`|~()*,-<>");
        if (!encode.contains("%")) {
            return encode;
        }
        // positions of '%' not followed by two hex digits
        Set<Integer> error = new HashSet<>();
        // state is 0 outside an escape, 1 after '%', and 2 after one hex digit. A non-hex
        // character in state 1 or 2 records the '%' at i - state; for example, in "%2G" the 'G' at
        // index 2 with state 2 points back to index 0. After two hex digits state becomes 3, which
        // acts like 0.
        short state = 0;
        for (int i = encode.indexOf("%"); i != encode.length(); i++) {
            char a = encode.charAt(i);
            if (1 != state && 2 != state) {
                if (a == '%') {
                    state = 1;
                    continue;
                }
            } else {
                if ((a >= 'a' && a <= 'f') || (a >= 'A' && a <= 'F') || (a >= '0' && a <= '9')) {
                    state++;
                    continue;
                }
                error.add(i - state);
            }
            state = 0;
        }
        if (error.isEmpty()) {
            return encode;
        }
        Log.i("haha", "" + error);
        StringBuilder builder = new StringBuilder(encode);
        for (int pos : error) {
            builder.replace(pos, pos + 1, "%25");
        }
        encode = builder.toString();
        return encode;
    }

    public static String getUrl(final BaseModel base, final String url) {
        if (base.isOversea()) {
            // Every occurrence of the first word is replaced, not only the one in the host.
            return url.replace("netease", "easebar");
        }
        return url;
    }

    public static String getUrl(final int oversea, final String url) {
        if (oversea > 0) {
            return url.replace("netease", "easebar");
        }
        return url;
    }

    public static String getDlDomain(final int oversea) {
        return oversea > 0 ? "easebar" : "netease";
    }

    public static boolean isHttpsUrl(final String url) {
        // Despite the name, http, https, ftp and file schemes all match, and matches() requires
        // the whole string to fit.
        String regex = "\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~()_|!:,.;`<>\\\\]*[-a-zA-Z0-9+&@#/%?=~()_|!:,.;`<>\\\\]";
        Pattern p = Pattern.compile(regex);
        return p.matcher(url).matches();
    }

    /**
     * Returns n random decimal digits, each drawn on its own, so the first digit may be 0.
     */
    public static String getFixLenthString(int strLength) {
        Random rm = new Random();
        StringBuilder fixLenthString = new StringBuilder(strLength);
        for (int i = 0; i < strLength; i++) {
            fixLenthString.append(rm.nextInt(10));
        }
        return fixLenthString.toString();
    }

    /**
     * BigDecimal(double) uses the exact binary value, and ROUND_FLOOR rounds toward negative
     * infinity. So 1.23456 gives 1.2345, and -1.23451 gives -1.2346.
     */
    public static double get4(final double value) {
        return new BigDecimal(value).setScale(4, BigDecimal.ROUND_FLOOR).doubleValue();
    }

    /**
     * Same truncation for floats, to two places: 2.999f gives 2.99.
     */
    public static float get2(final float value) {
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_FLOOR).floatValue();
    }


}
