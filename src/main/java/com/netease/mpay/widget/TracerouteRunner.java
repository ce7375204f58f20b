package com.netease.mpay.widget;

import android.os.Handler;
import android.os.Looper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Traces the route to the account server's host with pings of growing TTL (1 to 30) on a
 * background thread; the listener gets the whole route on the main thread once it is done.
 */
public class TracerouteRunner {
    public interface Listener {
        void onResult(String content);
    }

    private static final int MAX_HOPS = 30;
    private static final Pattern FROM = Pattern.compile("(?i)from ([^\\s:]+)");
    private volatile boolean stopped;
    private volatile Thread thread;

    public void start(final Listener listener) {
        stopped = false;
        final Handler main = new Handler(Looper.getMainLooper());
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String host = NetDiagnostics.getHost();
                final StringBuilder route = new StringBuilder("traceroute ").append(host).append('\n');
                for (int ttl = 1; ttl <= MAX_HOPS && !stopped && thread == Thread.currentThread(); ttl++) {
                    String out = NetDiagnostics.run("ping", "-c", "1", "-W", "1", "-t", String.valueOf(ttl), host);
                    Matcher m = FROM.matcher(out);
                    route.append(ttl).append(' ').append(m.find() ? m.group(1) : "*").append('\n');
                    if (out.contains("time=")) {
                        break;
                    }
                }
                if (!stopped && thread == Thread.currentThread() && listener != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(route.toString().trim());
                        }
                    });
                }
            }
        }, "mpay-traceroute");
        thread.start();
    }

    public void stop() {
        stopped = true;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
