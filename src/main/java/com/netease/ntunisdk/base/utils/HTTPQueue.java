package com.netease.ntunisdk.base.utils;

/**
 * The UniSDK's queue of HTTP requests; what is signed of a request is its method and URL.
 */
public final class HTTPQueue {
    private HTTPQueue() {
    }

    public static final class QueueItem {
        public final String method;
        public final String url;

        public QueueItem(String method, String url) {
            this.method = method;
            this.url = url;
        }
    }
}
